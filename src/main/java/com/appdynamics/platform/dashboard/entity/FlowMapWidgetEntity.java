/*
 * Stores a flow map widget as a row of flowmap_widget, marked FLOWMAP among the widget types, and
 * converts it to and from the FlowMapWidget DTO. doFromDTO first lets the base class read the
 * shared widget fields, then copies the six flow map fields. doToDTO builds a fresh DTO, calls
 * populate for the inherited part, then sets the same six fields. The two methods mirror each
 * other field for field, so a field added to one must also be added to the other.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.FlowMapWidget;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

@Entity
@DiscriminatorValue("FLOWMAP")
@Table(name = "flowmap_widget")
public class FlowMapWidgetEntity extends WidgetEntity<FlowMapWidget> {
    @Column(name = "entity_id")
    private long entityId;

    @Column(name = "entity_type")
    @Enumerated(EnumType.STRING)
    private EntityType entityType;

    /**
     * This id and the next three start at -1, while entityId starts at 0. doFromDTO overwrites all
     * of them, so these defaults stay only on an entity filled through the setters alone.
     */
    @Column(name = "flowmap_id")
    private long flowMapId = -1;

    @Column(name = "baseline_id")
    private long baselineId = -1;

    @Column(name = "root_entity_id")
    private long rootEntityId = -1;

    @Column(name = "parent_entity_id")
    private long parentEntityId = -1;

    public long getEntityId() {
        return this.entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public EntityType getEntityType() {
        return this.entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public long getFlowMapId() {
        return this.flowMapId;
    }

    public void setFlowMapId(long flowMapId) {
        this.flowMapId = flowMapId;
    }

    public long getBaselineId() {
        return this.baselineId;
    }

    public void setBaselineId(long baselineId) {
        this.baselineId = baselineId;
    }

    public long getRootEntityId() {
        return this.rootEntityId;
    }

    public void setRootEntityId(long rootEntityId) {
        this.rootEntityId = rootEntityId;
    }

    public long getParentEntityId() {
        return this.parentEntityId;
    }

    public void setParentEntityId(long parentEntityId) {
        this.parentEntityId = parentEntityId;
    }

    /**
     * The base class reads the shared fields before any flow map field is copied, and the optional
     * argument is passed through unchanged. Every value is taken from the DTO as is, with no
     * check, so a DTO id of -1 is stored as -1.
     */
    @Override
    protected void doFromDTO(FlowMapWidget dto, EntityManager entityManager,
            Optional IDBasedAppOrCompBackedEntity)
            throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, IDBasedAppOrCompBackedEntity);
        this.entityId = dto.getEntityId();
        this.entityType = dto.getEntityType();
        this.flowMapId = dto.getFlowMapId();
        this.baselineId = dto.getBaselineId();
        this.rootEntityId = dto.getRootEntityId();
        this.parentEntityId = dto.getParentEntityId();
    }

    /**
     * A new DTO is built on each call, so nothing later done to it touches this entity. populate
     * runs before the flow map fields are set on it.
     */
    @Override
    protected FlowMapWidget doToDTO() {
        FlowMapWidget widget = new FlowMapWidget();
        populate(widget);

        widget.setEntityId(this.entityId);
        widget.setEntityType(this.entityType);
        widget.setFlowMapId(this.flowMapId);
        widget.setBaselineId(this.baselineId);
        widget.setRootEntityId(this.rootEntityId);
        widget.setParentEntityId(this.parentEntityId);

        return widget;
    }
}
