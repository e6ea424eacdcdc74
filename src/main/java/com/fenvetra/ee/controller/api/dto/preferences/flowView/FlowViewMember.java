/*
 * Keeps per-item flow map state as mutable serializable fields that subclasses extend with their
 * own ids. None of the three constructors sets a position, so position always starts null and has
 * to be set separately.
 */
package com.fenvetra.ee.controller.api.dto.preferences.flowView;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import java.io.Serializable;

/**
 * Saved state of one item on a flow map: its id, its position and whether it is hidden or groupable.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class FlowViewMember implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    /**
     * Null until setPosition is called, so readers must handle a member that has no saved
     * position.
     */
    private Position3D position;
    private boolean hidden;
    private boolean groupable;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Position3D getPosition() {
        return position;
    }

    public void setPosition(Position3D position) {
        this.position = position;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isGroupable() {
        return groupable;
    }

    public void setGroupable(boolean groupable) {
        this.groupable = groupable;
    }

    /**
     * Leaves uid null and both flags false.
     */
    public FlowViewMember() {
    }

    /**
     * Sets only the uid, so hidden and groupable stay false.
     */
    public FlowViewMember(String uid) {
        this.uid = uid;
    }

    public FlowViewMember(String uid, boolean hidden, boolean groupable) {
        this.uid = uid;
        this.hidden = hidden;
        this.groupable = groupable;
    }
}
