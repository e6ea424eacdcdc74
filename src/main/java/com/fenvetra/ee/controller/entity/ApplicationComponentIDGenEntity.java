/*
 * Allocates ids for application components from the row keyed application_component in the
 * sequence table, drawing one value per persist because allocationSize is 1. It maps to its own
 * table and returns null from doToDTO, so it has no DTO form.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "application_component_id_gen")
@MappedEntityType(EntityType.APPLICATION_COMPONENT)
public class ApplicationComponentIDGenEntity extends AAppConfigEntity<ApplicationComponent> {

    private static final long serialVersionUID = 1L;

    @TableGenerator(
            name="application_component",
            table="sequence",
            pkColumnName="seq_name",
            valueColumnName="seq_value",
            pkColumnValue="application_component",
            allocationSize=1
    )
    @Id
    @GeneratedValue(strategy=GenerationType.TABLE, generator="application_component")
    private Long id;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns null, so callers get no DTO from this entity.
     */
    @Override
    protected ApplicationComponent doToDTO() {
        return null;
    }

}
