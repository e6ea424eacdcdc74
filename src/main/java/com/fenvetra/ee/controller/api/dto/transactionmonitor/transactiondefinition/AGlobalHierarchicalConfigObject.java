/*
 * Abstract hierarchical config that adds an override flag and a timestamp, and extends deepCopy so
 * that both are carried along.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A hierarchical configuration that overrides the one of the parent entity when override is set.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class AGlobalHierarchicalConfigObject extends AHierarchicalConfigObject {
    private static final long serialVersionUID = 1L;

    private boolean override;
    private long timestamp;

    public boolean isOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void deepCopy(AGlobalHierarchicalConfigObject dto) {
        // The superclass copies the id, and a new key when this object has one; override and
        // timestamp are then set, so the target receives all of these values.
        super.deepCopy(dto);
        dto.setOverride(override);
        dto.setTimestamp(timestamp);
    }
}
