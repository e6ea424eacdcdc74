/*
 * Builds a list row for one application component from an ApplicationComponent, adding the
 * component's id, type and node count to the fields shared through AppInfraListEntry. The
 * constructor fills the inherited entity type, component type name and string id. Child node rows
 * are not built here; they are attached afterwards through setChildren.
 */
package com.appdynamics.ui.controllerWeb.dto.appInfrastructure;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AppInfraListComponentEntry extends AppInfraListEntry {
    private long componentId;
    private int numberOfAppNodes;
    private ComponentType componentType;
    /**
     * Child node rows; this stays null until setChildren is called, because the constructor never
     * assigns it.
     */
    private AppInfraListNodeEntry children[];

    public AppInfraListComponentEntry(ApplicationComponent componenet) {
        super(componenet.getName());
        this.entityType = EntityType.APPLICATION_COMPONENT;
        this.componentId = componenet.getId();
        this.componentType = componenet.getComponentType();
        // A null component type leaves the inherited componentTypeName null rather than calling
        // getName on null.
        if (componentType!= null) {
            this.componentTypeName = componentType.getName();
        }
        this.numberOfAppNodes = componenet.getNumberOfApplicationComponentNodes();

        // The id is derived last because entityType and componentId must already be set to feed
        // the EntityDefinition; a later setComponentId call does not rebuild it.
        setId(new EntityDefinition(entityType, componentId).toString());
    }

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public AppInfraListNodeEntry[] getChildren() {
        return children;
    }

    public void setChildren(AppInfraListNodeEntry[] children) {
        this.children = children;
    }

    public ComponentType getComponentType() {
        return componentType;
    }

    public void setComponentType(ComponentType componentType) {
        this.componentType = componentType;
    }

    public int getNumberOfAppNodes() {
        return numberOfAppNodes;
    }

    public void setNumberOfAppNodes(int numberOfAppNodes) {
        this.numberOfAppNodes = numberOfAppNodes;
    }
}
