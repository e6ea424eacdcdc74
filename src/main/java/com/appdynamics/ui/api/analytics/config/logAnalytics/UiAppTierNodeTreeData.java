/*
 * Node of an entity tree. Each node records its own name, id, entity type and agent type, its
 * parent by name, id and type, and a list of nested child nodes.
 */
package com.appdynamics.ui.api.analytics.config.logAnalytics;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.config.UiAgentType;
import com.appdynamics.ui.common.api.entity.UiEntityType;

import java.util.List;

@UiCodeGen
public class UiAppTierNodeTreeData {
    public String name;
    public Long id;
    public UiEntityType type;
    public UiAgentType agentType;
    public String parentName;
    public Long parentId;
    public UiEntityType parentType;
    /**
     * The constructor does not set this list, so it stays null until a caller assigns one.
     */
    public List<UiAppTierNodeTreeData> children;

    public UiAppTierNodeTreeData(String name, Long id, UiEntityType type, UiAgentType agentType, String parentName, Long parentId, UiEntityType parentType) {
        this.name = name;
        this.id = id;
        this.type = type;
        this.agentType = agentType;
        this.parentName = parentName;
        this.parentId = parentId;
        this.parentType = parentType;
    }
}
