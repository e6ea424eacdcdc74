/*
 * Abstract base for a flow map node. It carries an id, a node type, a display name, a
 * view-permission flag and a flow view preference value. It also carries layout data marked
 * transient for persistence: a degree, an array of attached edges and x/y positions. The
 * constructor sets only the type and id; everything else is filled in later through setters.
 */
package com.appdynamics.ui.controllerWeb.dto.d3;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewMember;

import javax.persistence.Transient;

@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class FlowMapNode {

    private String id;
    private FlowMapNodeType flowMapNodeType;
    private String name;
    /**
     * Starts true, so a node is viewable unless something explicitly sets it false.
     */
    private boolean viewPermission = true;
    private FlowViewMember preferenceValue;
    @Transient
    private int nodeDegree;
    /**
     * Array of edges, set and returned as the same array object with no copy. It is null until
     * set, so callers must check before iterating.
     */
    @Transient
    private FlowMapEdge[] $$edges;
    /**
     * Layout coordinates default to 0 until assigned.
     */
    @Transient
    private int x;
    @Transient
    private int y;

    /**
     * name and preferenceValue stay null and nodeDegree stays 0 until set.
     */
    public FlowMapNode(FlowMapNodeType flowMapNodeType, String id) {
        this.flowMapNodeType = flowMapNodeType;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public FlowMapNodeType getFlowMapNodeType() {
        return flowMapNodeType;
    }

    public void setFlowMapNodeType(FlowMapNodeType flowMapNodeType) {
        this.flowMapNodeType = flowMapNodeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FlowViewMember getPreferenceValue() {
        return preferenceValue;
    }

    public void setPreferenceValue(FlowViewMember preferenceValue) {
        this.preferenceValue = preferenceValue;
    }

    public boolean isViewPermission() {
        return viewPermission;
    }

    public void setViewPermission(boolean viewPermission) {
        this.viewPermission = viewPermission;
    }

    public int getNodeDegree() {
        return nodeDegree;
    }

    public void setNodeDegree(int nodeDegree) {
        this.nodeDegree = nodeDegree;
    }

    public FlowMapEdge[] get$$edges() {
        return $$edges;
    }

    public void set$$edges(FlowMapEdge[] $$edges) {
        this.$$edges = $$edges;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
