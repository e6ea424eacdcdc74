/*
 * Persists an entry match point configuration in entry_match_point_config and leaves all field
 * mapping to AGlobalHierarchicalConfigEntity; this class adds only its own table-generated id.
 * doFromDTO passes straight to the superclass, and doToDTO creates an empty DTO for the superclass
 * to populate.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.EntryMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "entry_match_point_config")
public class EntryMatchPointConfigEntity extends AGlobalHierarchicalConfigEntity<EntryMatchPointConfig> {

    /**
     * Ids are drawn one at a time from the entry_match_point_config row of the shared sequence
     * table.
     */
    @TableGenerator(name = "entry_match_point_config", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "entry_match_point_config", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "entry_match_point_config")
    private Long id;

    @Override
    protected void doFromDTO(EntryMatchPointConfig dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
    }

    @Override
    protected EntryMatchPointConfig doToDTO() {
        // The DTO is created here because the superclass fills only an instance it is handed
        // through populate.
        EntryMatchPointConfig config = new EntryMatchPointConfig();
        super.populate(config);
        return config;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }
}
