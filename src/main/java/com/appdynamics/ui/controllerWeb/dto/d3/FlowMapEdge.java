/*
 * Abstract base for a flow map edge. An edge names its endpoints by string ids and carries a link
 * type. It also holds object references to the endpoint nodes and to an adjacent edge, all marked
 * transient for persistence. The string ids and the object references are set separately, and
 * setting one never updates the other.
 */
package com.appdynamics.ui.controllerWeb.dto.d3;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.npm.LinkType;

import javax.persistence.Transient;

@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class FlowMapEdge {

    private String sourceNode;
    private String targetNode;
    private LinkType linkType;

    /**
     * Public fields, though getters and setters exist as well. A subclass that declares fields
     * with the same names hides these, so the field read depends on the static type used.
     */
    @Transient
    public FlowMapNode source;
    @Transient
    public FlowMapNode target;
    /**
     * Not set by the constructor; stays null until setAdjacentEdge is called.
     */
    @Transient
    private FlowMapEdge adjacentEdge;

    /**
     * Goes through the setters rather than the fields, so any subclass override of these setters
     * runs during construction, before the subclass's own fields are initialised.
     */
    public FlowMapEdge(LinkType linkType, String sourceNode, String targetNode) {
        setLinkType(linkType);
        setSourceNode(sourceNode);
        setTargetNode(targetNode);
    }

    public String getSourceNode() {
        return sourceNode;
    }

    public void setSourceNode(String sourceNode) {
        this.sourceNode = sourceNode;
    }

    public String getTargetNode() {
        return targetNode;
    }

    public void setTargetNode(String targetNode) {
        this.targetNode = targetNode;
    }

    public LinkType getLinkType() {
        return linkType;
    }

    public void setLinkType(LinkType linkType) {
        this.linkType = linkType;
    }

    public FlowMapNode getSource() {
        return source;
    }

    public void setSource(FlowMapNode source) {
        this.source = source;
    }

    public FlowMapNode getTarget() {
        return target;
    }

    public void setTarget(FlowMapNode target) {
        this.target = target;
    }

    public FlowMapEdge getAdjacentEdge() {
        return adjacentEdge;
    }

    public void setAdjacentEdge(FlowMapEdge adjacentEdge) {
        this.adjacentEdge = adjacentEdge;
    }

}
