/*
 * Persists one link between a custom dashboard and another entity, recorded as the other entity's
 * type plus its id. The target is a plain id column, not a mapped relationship, so nothing here
 * loads or checks it. Both DTO mappings carry only that type and id, so the owning dashboard never
 * comes from a DTO and must be set through setDashboard before the row is flushed, since
 * dashboard_id is non-null.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardAssociatedObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AAppConfigEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "custom_dashboard_associated_object")
public class CustomDashboardAssociatedObjectEntity extends AAppConfigEntity<CustomDashboardAssociatedObject> {

    /**
     * Ids come from the row named custom_dashboard_associated_object in the shared sequence table,
     * one per insert.
     */
    @TableGenerator(name = "custom_dashboard_associated_object", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "custom_dashboard_associated_object", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "custom_dashboard_associated_object")
    private Long id;

    /**
     * Many links can point at one dashboard; lazy fetch means loading a link does not load its
     * dashboard.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "dashboard_id",  nullable = false)
    private CustomDashboardEntity dashboard;
    
    /**
     * Stored by constant name, so renaming an entity type constant breaks rows that still hold the
     * old name.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "associated_entity_type", nullable = false)
    private EntityType associatedEntityType;

    @Column(name = "associated_entity_id", nullable = false)
    private Long associatedEntityId;
    
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Null is rejected here with IllegalArgumentException, matching the non-null dashboard_id
     * column, so a missing owner fails at this call rather than at flush.
     */
    public void setDashboard(CustomDashboardEntity dashboardEntity) {
        if (dashboardEntity == null) {
            throw new IllegalArgumentException("dashboard specified is NULL");
        }
        this.dashboard = dashboardEntity;
    }

    public CustomDashboardEntity getDashboard() {
        return dashboard;
    }

    public EntityType getAssociatedEntityType() {
        return associatedEntityType;
    }

    public void setAssociatedEntityType(EntityType entityType) {
        this.associatedEntityType = entityType;
    }

    public Long getAssociatedEntityId() {
        return associatedEntityId;
    }

    public void setAssociatedEntityId(Long entityId) {
        this.associatedEntityId = entityId;
    }

    /**
     * Only the id and type are written onto the DTO after populate, and the owning dashboard is
     * left out.
     */
    @Override
    protected CustomDashboardAssociatedObject doToDTO() {
        CustomDashboardAssociatedObject dto = new CustomDashboardAssociatedObject();
        populate(dto);

        dto.setAssociatedId(associatedEntityId);
        dto.setAssociatedType(associatedEntityType);

        return dto;
    }

    @Override
    protected void doFromDTO(CustomDashboardAssociatedObject dto, EntityManager em, Optional parentEntity) throws IllegalObjectStateException {
        super.doFromDTO(dto, em, parentEntity);
        setAssociatedEntityId(dto.getAssociatedId());
        setAssociatedEntityType(dto.getAssociatedType());
    }
}
