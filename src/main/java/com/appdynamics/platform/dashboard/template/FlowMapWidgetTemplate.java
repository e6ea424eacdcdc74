/*
 * Extends WidgetTemplate with the identifiers of a flow map widget, namely an entity id and type
 * plus flow map, baseline, root entity and parent entity ids. Each accessor reads or writes its
 * field with no checks.
 */
package com.appdynamics.platform.dashboard.template;

import com.fenvetra.ee.controller.api.constants.EntityType;

public class FlowMapWidgetTemplate extends WidgetTemplate{
	/**
	 * entityId starts at 0, while the four ids below start at -1, so code that tests for "not set"
	 * must compare against -1 for those ids but against 0 for this one.
	 */
	private long entityId;
	private EntityType entityType;
	private long flowMapId = -1;
	private long baselineId = -1;
	private long rootEntityId = -1;
	private long parentEntityId = -1;

	public long getEntityId() {
		return entityId;
	}

	public void setEntityId(long entityId) {
		this.entityId = entityId;
	}

	public EntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	public long getFlowMapId() {
		return flowMapId;
	}

	public void setFlowMapId(long flowMapId) {
		this.flowMapId = flowMapId;
	}

	public long getBaselineId() {
		return baselineId;
	}

	public void setBaselineId(long baselineId) {
		this.baselineId = baselineId;
	}

	public long getRootEntityId() {
		return rootEntityId;
	}

	public void setRootEntityId(long rootEntityId) {
		this.rootEntityId = rootEntityId;
	}

	public long getParentEntityId() {
		return parentEntityId;
	}

	public void setParentEntityId(long parentEntityId) {
		this.parentEntityId = parentEntityId;
	}
}
