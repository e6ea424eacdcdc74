/*
 * A JPA entity that stores one log source configuration row and converts it to and from its DTO.
 * Enum values are kept as their names in string columns. The optional file and network collection
 * settings and the field configurations are owned child entities. Agent scopes are linked through
 * a join table. doToDTO starts from the base class's populate, then copies the columns and
 * converts each child. doFromDTO runs the base conversion first, then overwrites the columns,
 * reuses or creates the collection children and rebuilds the field list.
 */
package com.fenvetra.ee.controller.entity.analytics.config;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsFieldConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.CollectionType;
import com.fenvetra.ee.controller.api.dto.analytics.log.MultiLineType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AScopedConfigEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Entity
@Table(name = "analytics_logsource_configuration")
@Access(AccessType.FIELD)
@ToString
@EqualsAndHashCode
public class AnalyticsLogSourceConfigEntity extends AScopedConfigEntity<AnalyticsLogSourceConfigDTO> {
    /**
     * With allocationSize 1, each new id is taken from the sequence table row keyed by this table
     * name, one id at a time.
     */
    @TableGenerator(name = "analytics_logsource_configuration", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "analytics_logsource_configuration", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "analytics_logsource_configuration")
    @Getter
    @Setter
    private Long id;

    /**
     * A new entity starts enabled until doFromDTO or a setter changes it.
     */
    @Column(name = "enabled", nullable = false)
    @Getter
    @Setter
    boolean enabled = true;

    /**
     * Holds a CollectionType name, because doToDTO passes it to CollectionType.valueOf, which
     * throws for any other text. With updatable false, JPA writes it only on insert, so later
     * changes are not saved.
     */
    @Column(name = "collection_type", nullable = false, length = 20, updatable = false)
    @Getter
    @Setter
    private String collectionType;

    @Column(name = "source_type", nullable = false, length = 100)
    @Getter
    @Setter
    private String sourceType;

    /**
     * Holds a MultiLineType name. doToDTO reads a blank value as NONE.
     */
    @Column(name = "multiline_type", nullable = false, length = 20)
    @Getter
    @Setter
    private String multilineType;

    @Column(name = "multiline_parameter", nullable = true, length = 200)
    @Getter
    @Setter
    private String multilineParameter;

    @Column(name = "event_timestamp_pattern")
    @Getter
    @Setter
    private String eventTimestampPattern;

    @Column(name = "event_timestamp_timezone")
    @Getter
    @Setter
    private String eventTimestampTimeZone;

    @Column(name = "imported_from_source_id", nullable = true, length = 255)
    @Getter
    @Setter
    private String importedFromSourceId;

    @Column(name = "disable_imported_source_id", nullable = false)
    @Getter
    @Setter
    private boolean disableImportedSourceId;

    @Column(name = "correct_duplicate_timestamps", nullable = false)
    @Getter
    @Setter
    private boolean correctDuplicateTimestamps;

    @Column(name = "collect_last_n_hours", nullable = false)
    @Getter
    @Setter
    private int collectLastNHours;

    @Column(name = "collect_compressed_logs", nullable = false)
    @Getter
    @Setter
    private boolean collectCompressedLogs;

    @Column(name = "collect_num_threads", nullable = false)
    @Getter
    @Setter
    private int collectNumThreads;

    @Column(name = "seq_order_num", nullable = false)
    @Getter
    @Setter
    private int seqOrderNum;

    /**
     * With cascade ALL and orphanRemoval, setting this to null, as doFromDTO does when the DTO has
     * no file settings, deletes the old child row.
     */
    @OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true) @JoinColumn(name =
            "file_collection_configuration_id", nullable = true, updatable = true) @Getter @Setter
    private AnalyticsFileCollectionConfigEntity fileCollectionConfigEntity;

    @OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true) @JoinColumn(name =
            "network_collection_configuration_id", nullable = true, updatable = true) @Getter @Setter
    private AnalyticsNetworkCollectionConfigEntity networkCollectionConfigEntity;

    /**
     * The foreign key lives on the field configuration table and cannot be null, so each field row
     * belongs to exactly one log source. orphanRemoval deletes rows that are dropped from this
     * list.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true) @JoinColumn(name =
            "logsource_configuration_id", nullable = false) @Getter @Setter
    private List<AnalyticsFieldConfigEntity> fieldConfigEntities = new ArrayList<AnalyticsFieldConfigEntity>();

    /**
     * Unlike the other relations, this has no orphanRemoval, so unlinking a scope removes only the
     * join table row. Neither conversion method in this class reads or writes this list.
     */
    @ManyToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL) @JoinTable(name =
            "analytics_lsc_agent_scope_mapping",
            joinColumns = @JoinColumn(
                    name = "analytics_logsource_configuration_id",
                    referencedColumnName = "id"
            ),
            inverseJoinColumns = @JoinColumn(
                    name = "analytics_agent_scope_id",
                    referencedColumnName = "id"
            )
    ) @Getter @Setter
    private List<AnalyticsAgentScopeEntity> agentScopeEntities = new ArrayList<AnalyticsAgentScopeEntity>();

    @Override
    protected AnalyticsLogSourceConfigDTO doToDTO() {
        AnalyticsLogSourceConfigDTO dto = new AnalyticsLogSourceConfigDTO();
        super.populate(dto);
        dto.setCollectionType(CollectionType.valueOf(getCollectionType()));
        dto.setSourceType(getSourceType());
        dto.setEnabled(isEnabled());
        final String multiLineType = getMultilineType();
        // A null or blank stored value maps to NONE instead of reaching valueOf, which would
        // throw. For example, "" becomes NONE.
        dto.setMultiLineType(StringUtils.isBlank(multiLineType) ? MultiLineType.NONE : MultiLineType
                .valueOf(getMultilineType()));
        dto.setMultiLineParameter(getMultilineParameter());
        dto.setImportedFromSourceId(getImportedFromSourceId());
        dto.setDisableImportedSourceId(isDisableImportedSourceId());
        dto.setEventTimestampPattern(getEventTimestampPattern());
        dto.setEventTimestampTimeZone(getEventTimestampTimeZone());
        dto.setCorrectDuplicateTimestamps(isCorrectDuplicateTimestamps());
        dto.setCollectLastNHours(getCollectLastNHours());
        dto.setCollectCompressedLogs(isCollectCompressedLogs());
        dto.setCollectNumThreads(getCollectNumThreads());

        // Each child is converted only if it exists. A missing child gives a null configuration,
        // which doFromDTO reads back as "remove the child".
        if (getFileCollectionConfigEntity() != null) {
            dto.setFileCollectionConfiguration(getFileCollectionConfigEntity().toDTO());
        } else {
            dto.setFileCollectionConfiguration(null);
        }

        if (getNetworkCollectionConfigEntity() != null) {
            dto.setNetworkCollectionConfiguration(getNetworkCollectionConfigEntity().toDTO());
        } else {
            dto.setNetworkCollectionConfiguration(null);
        }

        List<AnalyticsFieldConfigDTO> fieldConfigurations = new ArrayList<AnalyticsFieldConfigDTO>();
        // Each field entity is converted on its own. The list order from the database is then
        // replaced by the sort below.
        for (AnalyticsFieldConfigEntity fieldConfigEntity : getFieldConfigEntities()) {
            fieldConfigurations.add(fieldConfigEntity.toDTO());
        }
        // Sort field configurations by descending sequence order number.
        fieldConfigurations.sort(new Comparator<AnalyticsFieldConfigDTO>() {
            @Override
            public int compare(AnalyticsFieldConfigDTO o1, AnalyticsFieldConfigDTO o2) {
                // o2 minus o1 puts larger numbers first. For o1 = 3 and o2 = 1, the result is 1 -
                // 3 = -2, so 3 sorts ahead of 1.
                return o2.getSeqOrderNum() - o1.getSeqOrderNum();
            }
        });

        dto.setFieldConfigurations(fieldConfigurations);

        return dto;
    }

    @Override
    protected void doFromDTO(AnalyticsLogSourceConfigDTO dto, EntityManager entityManager,
                             Optional entityForBatchImport) throws IllegalObjectStateException {
        // entityForBatchImport goes only to the base class. Every child below is converted with
        // Optional.absent().
        super.doFromDTO(dto, entityManager, entityForBatchImport);

        CollectionType collectionType = dto.getCollectionType();
        // A null collection type is stored as an empty string, which the non-null column accepts.
        setCollectionType(collectionType == null ? "" : collectionType.toString());

        setSourceType(dto.getSourceType());
        setEnabled(dto.isEnabled());

        MultiLineType multiLineType = dto.getMultiLineType();
        // A null multiline type is stored as "NONE", which matches what doToDTO reads for blank
        // values.
        setMultilineType(multiLineType == null ? MultiLineType.NONE.toString() : multiLineType.toString());
        setMultilineParameter(dto.getMultiLineParameter());
        setImportedFromSourceId(dto.getImportedFromSourceId());
        setDisableImportedSourceId(dto.isDisableImportedSourceId());
        setEventTimestampPattern(dto.getEventTimestampPattern());
        setEventTimestampTimeZone(dto.getEventTimestampTimeZone());
        setCorrectDuplicateTimestamps(dto.isCorrectDuplicateTimestamps());
        setCollectLastNHours(dto.getCollectLastNHours());
        setCollectCompressedLogs(dto.isCollectCompressedLogs());
        setCollectNumThreads(dto.getCollectNumThreads());

        if (dto.getFileCollectionConfiguration() != null) {
            // The existing child is reused so that it keeps its id and row. Creating a new one
            // every time would make orphanRemoval delete the old row and insert a fresh one.
            AnalyticsFileCollectionConfigEntity entity = getFileCollectionConfigEntity();
            if (entity == null) {
                entity = new AnalyticsFileCollectionConfigEntity();
            }
            entity.doFromDTO(dto.getFileCollectionConfiguration(), entityManager, Optional.<AnalyticsFileCollectionConfigEntity>absent());
            // The child is persisted before it is attached, so a newly created child is managed by
            // the time this entity refers to it.
            entityManager.persist(entity);
            setFileCollectionConfigEntity(entity);
        } else {
            // Clearing the reference makes orphanRemoval delete the previous file collection row,
            // if there was one.
            setFileCollectionConfigEntity(null);
        }

        if (dto.getNetworkCollectionConfiguration() != null) {
            AnalyticsNetworkCollectionConfigEntity entity = getNetworkCollectionConfigEntity();
            if (entity == null) {
                entity = new AnalyticsNetworkCollectionConfigEntity();
            }
            entity.doFromDTO(dto.getNetworkCollectionConfiguration(), entityManager, Optional.<AnalyticsNetworkCollectionConfigEntity>absent());
            // Works the same way as the file collection branch: reuse or create the child, fill it
            // from the DTO, persist it, then attach it.
            entityManager.persist(entity);
            setNetworkCollectionConfigEntity(entity);
        } else {
            setNetworkCollectionConfigEntity(null);
        }

        // Field entities are always built new from the DTO list and keep its order. A null DTO
        // list gives an empty result, which removes every existing field row.
        ImmutableList.Builder<AnalyticsFieldConfigEntity> fieldConfigurations = ImmutableList.builder();
        if (dto.getFieldConfigurations() != null) {
            for (AnalyticsFieldConfigDTO fieldConfigDto : dto.getFieldConfigurations()) {
                AnalyticsFieldConfigEntity entity = new AnalyticsFieldConfigEntity();
                entity.doFromDTO(fieldConfigDto, entityManager, Optional.<AnalyticsFieldConfigEntity>absent());
                fieldConfigurations.add(entity);
            }
        }
        List<AnalyticsFieldConfigEntity> configEntities = getFieldConfigEntities();
        // The managed list is cleared and refilled in place instead of being replaced. This lets
        // the persistence provider see which old elements are gone and delete them through
        // orphanRemoval.
        configEntities.clear();
        configEntities.addAll(fieldConfigurations.build());
    }
}
