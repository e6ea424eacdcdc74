/*
 * A JPA entity that adds only its own table-generated id to AGlobalHierarchicalConfigEntity. All
 * other persisted state and its conversion come from that superclass. doFromDTO passes straight to
 * the superclass. doToDTO creates an empty BackendMatchPointConfig and lets populate fill in the
 * inherited fields.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "backend_match_point_config")
public class BackendMatchPointConfigEntity extends AGlobalHierarchicalConfigEntity<BackendMatchPointConfig>
{

    /**
     * Ids come from the "backend_match_point_config" row of the shared sequence table, one id per
     * update.
     */
    @Id
    @TableGenerator(
            name = "backend_match_point_config",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "backend_match_point_config",
            allocationSize = 1)
    @GeneratedValue(generator = "backend_match_point_config", strategy = GenerationType.TABLE)
    private Long id;

    @Override
    protected void doFromDTO(BackendMatchPointConfig dto, EntityManager em,
            Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException
    {
        // Reading a DTO only delegates, so this entity's behaviour matches its superclass.
        super.doFromDTO(dto, em, AppOrComponentEntityForBatchInsert);
    }

    @Override
    protected BackendMatchPointConfig doToDTO()
    {
        // The DTO starts empty, and everything in it comes from the superclass populate.
        final BackendMatchPointConfig newDTO = new BackendMatchPointConfig();
        super.populate(newDTO);
        return newDTO;
    }

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

}
