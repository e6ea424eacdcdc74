/*
 * Holds backend-to-node resolution data for one application and node, as a serializable value
 * filled by setters. The data comes as two nested maps, each going from a tier id to an inner map
 * of id to NodeResolutionInfo arrays, or as a CompressedObject. One map has node ids as its inner
 * keys and the other has unresolved backend ids. No code here converts between the forms or keeps
 * them consistent.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.util.compress.CompressedObject;

import java.util.Map;

/**
 * How the backends (IP and port) an agent calls resolve to tiers and nodes of the application:
 * per tier id, backend (or node) id to resolution info, or the same compressed for agents
 * supporting it, with the time it last changed.
 */
public class MachinesIPPortConfig implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    private long applicationId;
    /**
     * Defaults to 0 until set, like the other long fields.
     */
    private long currentNodeComponentId;
    private long timestamp;
    /**
     * The outer key is a tier id and the inner key a node id. Both maps may be null and are stored
     * by reference.
     */
    private Map<Long, Map<Long, NodeResolutionInfo[]>> componentIdVsNodeIdVsResolutionInfo;
    /**
     * Same shape as the map above, but its inner keys are unresolved backend ids.
     */
    private Map<Long, Map<Long, NodeResolutionInfo[]>> componentIdVsUnresolvedIdVsResolutionInfo;
    private CompressedObject compressedIpInfo;

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public long getCurrentNodeComponentId() {
        return currentNodeComponentId;
    }

    public void setCurrentNodeComponentId(long currentNodeComponentId) {
        this.currentNodeComponentId = currentNodeComponentId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Map<Long, Map<Long, NodeResolutionInfo[]>> getComponentIdVsNodeIdVsResolutionInfo() {
        return componentIdVsNodeIdVsResolutionInfo;
    }

    public void setComponentIdVsNodeIdVsResolutionInfo(Map<Long, Map<Long, NodeResolutionInfo[]>> info) {
        this.componentIdVsNodeIdVsResolutionInfo = info;
    }

    public Map<Long, Map<Long, NodeResolutionInfo[]>> getComponentIdVsUnresolvedIdVsResolutionInfo() {
        return componentIdVsUnresolvedIdVsResolutionInfo;
    }

    public void setComponentIdVsUnresolvedIdVsResolutionInfo(Map<Long, Map<Long, NodeResolutionInfo[]>> info) {
        this.componentIdVsUnresolvedIdVsResolutionInfo = info;
    }

    public CompressedObject getCompressedIpInfo() {
        return compressedIpInfo;
    }

    public void setCompressedIpInfo(CompressedObject compressedIpInfo) {
        this.compressedIpInfo = compressedIpInfo;
    }

    @Override
    public String toString() {
        // Leaves out both maps and prints only whether the compressed form is present, so the text
        // stays short however large the maps are.
        return "MachinesIPPortConfig{applicationId=" + applicationId + ", currentNodeComponentId=" + currentNodeComponentId
                + ", timestamp=" + timestamp + ", compressed=" + (compressedIpInfo != null) + "}";
    }
}
