/*
 * Immutable pairing of an unregistered metadata key with the numeric id it was registered under.
 * equals and hashCode cover both fields and tolerate a null key, so instances can serve as set
 * members or map keys.
 */
package com.fenvetra.ee.controller.api.dto.federation;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

@AS3CodeGen(exclude = true) @GenProto(needsList = true) @UiCodeGen @TSCodeGen(exclude = true)
public class RegisteredMetadata implements SingularitySerializable {
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    @FieldPosition(1)
    private final UnregisteredMetadataKey unregisteredMetadataKey;

    @FieldPosition(2)
    private final long registeredId;

    public RegisteredMetadata(UnregisteredMetadataKey unregisteredMetadataKey, long registeredId) {
        this.unregisteredMetadataKey = unregisteredMetadataKey;
        this.registeredId = registeredId;
    }

    public UnregisteredMetadataKey getUnregisteredMetadataKey() {
        return unregisteredMetadataKey;
    }

    public long getRegisteredId() {
        return registeredId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RegisteredMetadata that = (RegisteredMetadata) o;

        if (registeredId != that.registeredId) return false;
        // A null key equals only another null key; otherwise the comparison goes to
        // UnregisteredMetadataKey.equals.
        return unregisteredMetadataKey != null ? unregisteredMetadataKey.equals(that.unregisteredMetadataKey) : that.unregisteredMetadataKey == null;
    }

    @Override
    public int hashCode() {
        // A null key contributes 0, and registeredId is first folded to an int by XOR-ing its high
        // and low halves, so a null key with registeredId 7 hashes to 31 * 0 + 7 = 7.
        int result = unregisteredMetadataKey != null ? unregisteredMetadataKey.hashCode() : 0;
        result = 31 * result + (int) (registeredId ^ (registeredId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "RegisteredMetadata{" +
                "unregisteredMetadataKey=" + unregisteredMetadataKey +
                ", registeredId=" + registeredId +
                '}';
    }
}
