/*
 * Holds the settings of a flow map widget. The constructor fixes the type to FLOWMAP, and the
 * entity and map identifiers are plain fields with a getter and setter each, none of them checked.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class FlowMapWidget extends Widget {

	/**
	 * Starts at 0, unlike the four ids below, which start at -1.
	 */
	private long entityId;
	private EntityType entityType;

	/**
	 * Each of these ids starts at -1 rather than 0, so a reader sees -1 when the setter was never
	 * called. The setters accept any long, including -1 itself, so -1 can also be set explicitly.
	 */
	private long flowMapId = -1;
	private long baselineId = -1;
	private long rootEntityId = -1;
	private long parentEntityId = -1;

	public FlowMapWidget() {
		setType(WidgetType.FLOWMAP);
	}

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
