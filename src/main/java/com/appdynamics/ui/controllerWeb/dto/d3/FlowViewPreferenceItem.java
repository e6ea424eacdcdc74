/*
 * Associates a flow view member preference value with the entity it belongs to and the id of its
 * flow map. There is no constructor, so a new instance has null references and a mapId of 0 until
 * the setters are called.
 */
package com.appdynamics.ui.controllerWeb.dto.d3;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewMember;

@UiCodeGen
@TSCodeGen(exclude = true)
public class FlowViewPreferenceItem {

    /**
     * Zero until setMapId is called, so a 0 here may simply mean the id was never assigned.
     */
    private long mapId;
    private EntityDefinition parentEntity;
    private FlowViewMember preferenceValue;

    public EntityDefinition getParentEntity() {
        return parentEntity;
    }

    public void setParentEntity(EntityDefinition parentEntity) {
        this.parentEntity = parentEntity;
    }

    public FlowViewMember getPreferenceValue() {
        return preferenceValue;
    }

    public void setPreferenceValue(FlowViewMember preferenceValue) {
        this.preferenceValue = preferenceValue;
    }

    public long getMapId() {
        return mapId;
    }

    public void setMapId(long mapId) {
        this.mapId = mapId;
    }
}
