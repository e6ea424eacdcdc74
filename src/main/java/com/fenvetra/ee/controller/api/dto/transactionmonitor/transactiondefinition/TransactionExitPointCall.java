/*
 * Identifies an exit call either by an exit point type string or by the id of a custom exit point
 * definition, with customExitPoint choosing which one counts. equals, hashCode and toString all
 * read only the field the flag selects, so the other field and synchronous never affect identity.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointTypeHelper;

import java.io.Serializable;

/**
 * The kind of an exit call: an exit point type or a custom exit point definition.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransactionExitPointCall implements Serializable {
    private static final long serialVersionUID = 1L;

    private String exitPointType;
    private boolean customExitPoint;
    private long customExitPointDefinitionId;
    /**
     * Stays true for the no-arg and custom-id constructors; only the type constructor or the
     * setter changes it.
     */
    private boolean synchronous = true;

    public String getExitPointType() {
        return exitPointType;
    }

    public void setExitPointType(String exitPointType) {
        this.exitPointType = exitPointType;
    }

    public boolean isCustomExitPoint() {
        return customExitPoint;
    }

    public void setCustomExitPoint(boolean customExitPoint) {
        this.customExitPoint = customExitPoint;
    }

    public long getCustomExitPointDefinitionId() {
        return customExitPointDefinitionId;
    }

    public void setCustomExitPointDefinitionId(long customExitPointDefinitionId) {
        this.customExitPointDefinitionId = customExitPointDefinitionId;
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }

    public TransactionExitPointCall() {
    }

    public TransactionExitPointCall(String exitPointType) {
        this.exitPointType = exitPointType;
        // Replaces the default true with the helper's answer for this type.
        this.synchronous = TransactionExitPointTypeHelper.isSynchronous(exitPointType);
    }

    public TransactionExitPointCall(long customExitPointDefinitionId) {
        this.customExitPoint = true;
        // exitPointType stays null and synchronous stays true, so toString and equality rest on
        // the id alone.
        this.customExitPointDefinitionId = customExitPointDefinitionId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TransactionExitPointCall)) {
            return false;
        }
        TransactionExitPointCall that = (TransactionExitPointCall) obj;
        // Example: two custom calls with id 7 are equal even when their types or synchronous flags
        // differ; a custom and a typed call never are.
        if (customExitPoint != that.customExitPoint) {
            return false;
        }
        if (customExitPoint) {
            return customExitPointDefinitionId == that.customExitPointDefinitionId;
        }
        return exitPointType == null ? that.exitPointType == null : exitPointType.equals(that.exitPointType);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does, e.g. 5 gives 5, so hashing
        // follows the same field choice as equals.
        return customExitPoint ? (int) (customExitPointDefinitionId ^ (customExitPointDefinitionId >>> 32))
                : (exitPointType == null ? 0 : exitPointType.hashCode());
    }

    @Override
    public String toString() {
        // Returns null for a non-custom call whose type is null.
        return customExitPoint ? "CUSTOM:" + customExitPointDefinitionId : exitPointType;
    }
}
