/*
 * Describes a node selection by tiers, node ids, node types, a name match and name/value pairs for
 * node metadata, environment variables and VM system properties, and turns it into a cache key.
 * Unlike the entity criteria classes, getCacheKey does not filter by type: it writes every
 * populated field in a fixed order, each as a labelled section ending in a comma, and closes with
 * the type.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.NodeMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.util.Arrays;

/**
 * Selects the nodes a policy applies to.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class NodeMatchCriteria extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private NodeMatchCriteriaType type;
    /**
     * Written into the key under the label "tierIds:".
     */
    private long[] componentIds;
    private long[] nodeIds;
    private String[] nodeTypes;
    private StringMatch nodeNameMatchCriteria;
    /**
     * Metadata pairs; the key writes them under "meta:".
     */
    private NameValuePair[] nodeMetaInfoMatchCritera;
    private NameValuePair[] latestEnvironmentVariables;
    private NameValuePair[] latestVmSystemProperties;

    public NodeMatchCriteriaType getType() {
        return type;
    }

    public void setType(NodeMatchCriteriaType type) {
        this.type = type;
    }

    public long[] getComponentIds() {
        return componentIds;
    }

    public void setComponentIds(long[] componentIds) {
        this.componentIds = componentIds;
    }

    public long[] getNodeIds() {
        return nodeIds;
    }

    public void setNodeIds(long[] nodeIds) {
        this.nodeIds = nodeIds;
    }

    public String[] getNodeTypes() {
        return nodeTypes;
    }

    public void setNodeTypes(String[] nodeTypes) {
        this.nodeTypes = nodeTypes;
    }

    public StringMatch getNodeNameMatchCriteria() {
        return nodeNameMatchCriteria;
    }

    public void setNodeNameMatchCriteria(StringMatch nodeNameMatchCriteria) {
        this.nodeNameMatchCriteria = nodeNameMatchCriteria;
    }

    public NameValuePair[] getNodeMetaInfoMatchCritera() {
        return nodeMetaInfoMatchCritera;
    }

    public void setNodeMetaInfoMatchCritera(NameValuePair[] nodeMetaInfoMatchCritera) {
        this.nodeMetaInfoMatchCritera = nodeMetaInfoMatchCritera;
    }

    public NameValuePair[] getLatestEnvironmentVariables() {
        return latestEnvironmentVariables;
    }

    public void setLatestEnvironmentVariables(NameValuePair[] latestEnvironmentVariables) {
        this.latestEnvironmentVariables = latestEnvironmentVariables;
    }

    public NameValuePair[] getLatestVmSystemProperties() {
        return latestVmSystemProperties;
    }

    public void setLatestVmSystemProperties(NameValuePair[] latestVmSystemProperties) {
        this.latestVmSystemProperties = latestVmSystemProperties;
    }

    @JsonIgnore
    public String getCacheKey() {
        StringBuilder cacheKey = new StringBuilder("nmc:");
        // Arrays are skipped when null or empty, so both cases give the same key.
        if (componentIds != null && componentIds.length > 0) {
            // For componentIds {3, 8}, no other fields set and a null type, the key is
            // "nmc:tierIds:[3, 8],type:null".
            cacheKey.append("tierIds:").append(Arrays.toString(componentIds)).append(",");
        }
        if (nodeIds != null && nodeIds.length > 0) {
            cacheKey.append("nodeIds:").append(Arrays.toString(nodeIds)).append(",");
        }
        if (nodeTypes != null && nodeTypes.length > 0) {
            cacheKey.append("nodeTypes:").append(Arrays.toString(nodeTypes)).append(",");
        }
        // The name match has no emptiness check: any non-null StringMatch is written through its
        // string form.
        if (nodeNameMatchCriteria != null) {
            cacheKey.append("sm:").append(nodeNameMatchCriteria).append(",");
        }
        if (nodeMetaInfoMatchCritera != null && nodeMetaInfoMatchCritera.length > 0) {
            // Pairs are written through Arrays.toString, so the key depends on each
            // NameValuePair's string form and on the order of the array; the same pairs in another
            // order give another key.
            cacheKey.append("meta:").append(Arrays.toString(nodeMetaInfoMatchCritera)).append(",");
        }
        if (latestEnvironmentVariables != null && latestEnvironmentVariables.length > 0) {
            cacheKey.append("env:").append(Arrays.toString(latestEnvironmentVariables)).append(",");
        }
        if (latestVmSystemProperties != null && latestVmSystemProperties.length > 0) {
            cacheKey.append("sys:").append(Arrays.toString(latestVmSystemProperties)).append(",");
        }
        // The type comes last and is written even when null.
        cacheKey.append("type:").append(type);
        return cacheKey.toString();
    }
}
