/*
 * Persists where analytics collects log files: a path, optional blacklist globs, an optional grok
 * pattern for fields taken from the path, and whether reading starts at the end of the file. The
 * glob list is stored in one comma-joined column and split again when read. The other values are
 * copied as they are, after the base class has handled the shared fields.
 */
package com.fenvetra.ee.controller.entity.analytics.config;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFileCollectionConfigDTO;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AConfigEntity;

import java.util.Arrays;
import java.util.List;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Entity
@Table(name = "analytics_file_collection_configuration")
@Access(AccessType.FIELD)
@EqualsAndHashCode(callSuper = false)
@ToString
@FieldDefaults(level= AccessLevel.PRIVATE)
public class AnalyticsFileCollectionConfigEntity extends AConfigEntity<AnalyticsFileCollectionConfigDTO> {

    @TableGenerator(
            name = "analytics_file_collection_configuration",
            table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value",
            pkColumnValue = "analytics_file_collection_configuration", allocationSize = 1
    )
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "analytics_file_collection_configuration")
    @Getter @Setter
    private Long id;

    /**
     * Required, up to 500 characters.
     */
    @Column(name = "path",  nullable = false, length = 500)
    @Getter @Setter
    private String path;

    /**
     * Comma-joined globs, for example *.gz,*.tmp; the comma is the separator, so a single glob
     * must not contain one.
     */
    @Column(name="blacklist_globs", length = 65535)
    @Getter @Setter
    private String blacklistGlobs;

    @Column(name="path_extracted_fields_grok", length = 1000)
    @Getter @Setter
    private String pathExtractedFieldsGrok;

    /**
     * False for new entities; the column does not allow null.
     */
    @Column(name="start_at_end", nullable = false)
    @Getter @Setter
    private boolean startAtEnd = false;

    @Override
    protected AnalyticsFileCollectionConfigDTO doToDTO() {
        AnalyticsFileCollectionConfigDTO dto = new AnalyticsFileCollectionConfigDTO();
        super.populate(dto);
        dto.setPath(getPath());
        dto.setPathExtractedFieldsGrok(getPathExtractedFieldsGrok());
        dto.setStartAtEnd(isStartAtEnd());

        // A null column leaves the DTO's glob list unset.
        if(getBlacklistGlobs() != null){
            // String.split drops trailing empty pieces, so a,b, reads as [a, b]; Arrays.asList
            // returns a fixed-size list, so adding to or removing from it throws.
            List<String> blList = Arrays.asList(getBlacklistGlobs().split(","));
            dto.setBlacklistGlobs(blList);
        }

        return dto;
    }

    @Override
    protected void doFromDTO(AnalyticsFileCollectionConfigDTO dto, EntityManager em, Optional optional) throws IllegalObjectStateException {

        // Writes a default name into the caller's DTO before the base mapping runs.
        if(dto.getName() == null || dto.getName().isEmpty()) {
            dto.setName("analytics file collection config");
        }

        super.doFromDTO(dto, em, optional);
        setPath(dto.getPath());
        setPathExtractedFieldsGrok(dto.getPathExtractedFieldsGrok());

        // A null list keeps the entity's current globs rather than clearing them, so an update
        // that sends no globs leaves the old ones in place.
        if(dto.getBlacklistGlobs() != null){
            // For example, [*.gz, *.tmp] is stored as *.gz,*.tmp.
            String blGlobList = String.join(",", dto.getBlacklistGlobs());
            setBlacklistGlobs(blGlobList);
        }

        setStartAtEnd(dto.isStartAtEnd());
    }
}
