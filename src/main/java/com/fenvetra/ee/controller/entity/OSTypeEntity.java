/*
 * Read-only mapping of the os_type table. Hibernate's @Immutable marks its rows as never updated,
 * and doFromDTO always throws IllegalObjectStateException. As a result, OS types can only be
 * loaded and turned into OSType DTOs. doToDTO fills a new OSType through populate from
 * AConfigEntity.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.OSType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.Immutable;

@Entity
@Immutable
@Table(name="os_type")
public class OSTypeEntity extends AConfigEntity<OSType> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Ids come from the sequence table row whose seq_name is os_type, one value per insert.
     */
    @Id
    @GeneratedValue(strategy= GenerationType.TABLE, generator="os_type")
    @TableGenerator(
            name="os_type",
            table="sequence",
            pkColumnName="seq_name",
            valueColumnName="seq_value",
            pkColumnValue="os_type",
            allocationSize=1
    )
    private Long id;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }


    @Override
    protected OSType doToDTO() {
        OSType dto = new OSType();
        populate(dto);
        return dto;
    }

    @Override
    protected void doFromDTO(OSType dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // Rejects every DTO regardless of its contents, matching the @Immutable mapping above.
        throw new IllegalObjectStateException("os type state is immutable");
    }

    @Override
    public String toString() {

        // Returns the name alone, so log lines and displays show only the OS type's name.
        return getName();
    }
}
