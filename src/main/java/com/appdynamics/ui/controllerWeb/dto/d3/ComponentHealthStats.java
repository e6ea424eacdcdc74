/*
 * Counts of nodes in each of four health states: normal, warning, critical and unknown. The counts
 * are set together through the constructor and can later be changed one at a time. Nothing checks
 * that they are non-negative or that they add up to any total.
 */
package com.appdynamics.ui.controllerWeb.dto.d3;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ComponentHealthStats {
    private long normalNodes;
    private long warningNodes;
    private long criticalNodes;
    private long unknownNodes;

    /**
     * Arguments are positional in the order normal, warning, critical, unknown. The getters below
     * are declared in a different order, so callers must follow this signature rather than the
     * getter order.
     */
    public ComponentHealthStats(long normalNodes, long warningNodes, long criticalNodes, long unknownNodes) {
        this.normalNodes = normalNodes;
        this.warningNodes = warningNodes;
        this.criticalNodes = criticalNodes;
        this.unknownNodes = unknownNodes;
    }

    public long getUnknownNodes() {
        return unknownNodes;
    }

    public void setUnknownNodes(long unknownNodes) {
        this.unknownNodes = unknownNodes;
    }

    public long getNormalNodes() {
        return normalNodes;
    }

    public void setNormalNodes(long normalNodes) {
        this.normalNodes = normalNodes;
    }

    public long getWarningNodes() {
        return warningNodes;
    }

    public void setWarningNodes(long warningNodes) {
        this.warningNodes = warningNodes;
    }

    public long getCriticalNodes() {
        return criticalNodes;
    }

    public void setCriticalNodes(long criticalNodes) {
        this.criticalNodes = criticalNodes;
    }
}
