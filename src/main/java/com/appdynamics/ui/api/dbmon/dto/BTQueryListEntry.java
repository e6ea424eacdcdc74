/*
 * Extends DBQueryListEntry with a database id, a cluster flag and a backend name, and folds all
 * three into equality and hashing on top of the parent's own comparison.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
@UiCodeGen
public class BTQueryListEntry extends DBQueryListEntry {
    private long dbId;
    private boolean isCluster;
    private String backendName;

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public boolean isCluster() {
        return isCluster;
    }

    public void setCluster(boolean cluster) {
        isCluster = cluster;
    }

    public String getBackendName() {
        return backendName;
    }

    public void setBackendName(String backendName) {
        this.backendName = backendName;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BTQueryListEntry)) {
            return false;
        }
        final BTQueryListEntry other = (BTQueryListEntry) o;
        // canEqual is asked of the other object rather than this one, so a subclass that narrows
        // canEqual can refuse equality with a plain BTQueryListEntry and keep equals symmetric.
        if (!other.canEqual((Object) this)) {
            return false;
        }
        // The parent's fields must match before the three fields added here are compared.
        if (!super.equals(o)) {
            return false;
        }
        if (this.getDbId() != other.getDbId()) {
            return false;
        }
        if (this.isCluster() != other.isCluster()) {
            return false;
        }
        final Object this$backendName = this.getBackendName();
        final Object other$backendName = other.getBackendName();
        if (this$backendName == null ? other$backendName != null : !this$backendName.equals(other$backendName)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof BTQueryListEntry;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + super.hashCode();
        final long $dbId = this.getDbId();
        // The long id is folded to an int by XOR of its high and low halves; dbId 5 contributes 5,
        // while 2^32+1 becomes 2^32 after the XOR with 1, which casts to 0.
        result = result * PRIME + (int) ($dbId >>> 32 ^ $dbId);
        // Booleans contribute 79 for true and 97 for false, and a null backend name contributes
        // 43.
        result = result * PRIME + (this.isCluster() ? 79 : 97);
        final Object $backendName = this.getBackendName();
        result = result * PRIME + ($backendName == null ? 43 : $backendName.hashCode());
        return result;
    }
}
