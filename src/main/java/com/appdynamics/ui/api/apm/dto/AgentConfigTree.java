/*
 * Models one entry of an application, tier and node hierarchy for agent configuration. The
 * constructor takes id and name from the given config object. Children are nodes of the same type,
 * while the parent is stored only as a reduced BaseAgentConfigTree. Callers build the links
 * themselves through setChildren and setParentObject.
 */
package com.appdynamics.ui.api.apm.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AConfigObject;

import java.util.List;

/**
 * Represent a app/tier/node hierarchy for an application.
 */
@TSCodeGen(exclude = true)
@UiCodeGen
public class AgentConfigTree extends BaseAgentConfigTree {

    /**
     * Separate from the inherited long agentConfigId, and stays null until setId is called.
     */
    private String id;
    private String componentType;
    private List<AgentConfigTree> children;
    private Boolean customized;
    private Boolean expanded;
    private BaseAgentConfigTree parentObject;

    /**
     * Only customized gets a default, false; children, expanded, parentObject and id start null.
     */
    public AgentConfigTree(AConfigObject app, EntityType entityType,  AgentType agentType,String componentType) {
        super(app.getId(), app.getName(),entityType, agentType);
        this.componentType = componentType;
        this.setEntityType(entityType);
        this.customized = false;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    public Boolean getCustomized() {
        return customized;
    }

    public void setCustomized(Boolean customized) {
        this.customized = customized;
    }

    public List<AgentConfigTree> getChildren() {
        return children;
    }

    public void setChildren(List<AgentConfigTree> children) {
        this.children = children;
    }

    public BaseAgentConfigTree getParentObject() {
        return parentObject;
    }

    /**
     * Builds a new base object from the parent's four fields, so the parent's children are not
     * carried and later changes to the parent do not reach this copy; a null argument throws
     * NullPointerException.
     */
    public void setParentObject(AgentConfigTree parentObject) {
        this.parentObject = new BaseAgentConfigTree(parentObject.getAgentConfigId(), parentObject.getName(), parentObject.getEntityType(), parentObject.getAgentType());
    }

    public Boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(Boolean expanded) {
        this.expanded = expanded;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
