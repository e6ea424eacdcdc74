/*
 * Describes a saved flow map view. It holds the entity it belongs to, the flow view preference
 * value, sharing and default flags, whether the current user owns it, its name and its id. The
 * three-argument constructor copies all of these from a UserPreference and the current user. The
 * no-argument constructor leaves an empty instance: null references, false flags and a mapId of 0.
 */
package com.appdynamics.ui.controllerWeb.dto.d3;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.HTMLFlowViewPreferenceValue;

@UiCodeGen
@TSCodeGen(exclude = true)
public class FlowMapGraphProperties {

    private EntityDefinition definition;
    private HTMLFlowViewPreferenceValue preference;
    private boolean shared;
    private boolean defaultValue;
    private boolean ownsFlow;
    private String name;
    private long mapId;

    /**
     * userPreference, its owner and currentUser must be non-null, because methods are called on
     * each of them. The preference value is cast to HTMLFlowViewPreferenceValue, so a non-null
     * value of another type throws ClassCastException. ownsFlow comes from comparing the current
     * user's id with the owner's id. mapId is taken from the preference id.
     */
    public FlowMapGraphProperties(EntityDefinition entityDefinition, UserPreference userPreference, User currentUser) {
        setDefinition(entityDefinition);
        setPreference((HTMLFlowViewPreferenceValue) userPreference.getValue());
        setOwnsFlow(currentUser.getId() == userPreference.getOwner().getId());
        setDefault(userPreference.isDefaultPreference());
        setName(userPreference.getName());
        setShared(userPreference.isShared());
        setMapId(userPreference.getId());
    }

    /**
     * Explicitly nulls the definition and preference. MainDashboardGraph's constructor relies on
     * this state as its initial, blank properties.
     */
    public FlowMapGraphProperties() {
        setDefinition(null);
        setPreference(null);
    }

    public EntityDefinition getDefinition() {
        return definition;
    }

    public void setDefinition(EntityDefinition definition) {
        this.definition = definition;
    }

    public HTMLFlowViewPreferenceValue getPreference() {
        return preference;
    }

    public void setPreference(HTMLFlowViewPreferenceValue preference) {
        this.preference = preference;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Boolean read with a get prefix rather than is.
     */
    public boolean getShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    /**
     * The reader is named getDefaultValue but the writer is setDefault, so bean tooling sees two
     * differently named properties for this one field.
     */
    public boolean getDefaultValue() {
        return defaultValue;
    }

    public void setDefault(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean getOwnsFlow() {
        return ownsFlow;
    }

    public void setOwnsFlow(boolean ownsFlow) {
        this.ownsFlow = ownsFlow;
    }

    public long getMapId() {
        return mapId;
    }

    public void setMapId(long mapId) {
        this.mapId = mapId;
    }
}
