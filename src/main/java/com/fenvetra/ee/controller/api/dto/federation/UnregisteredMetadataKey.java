/*
 * Immutable identifier made of an account key, a string id and an entity type, used as the key
 * half of RegisteredMetadata. Value equality over all three fields lets two separately built keys
 * match, for example when one is used to look up the other in a hash-based collection.
 */
package com.fenvetra.ee.controller.api.dto.federation;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

@AS3CodeGen(exclude = true) @GenProto(needsList = true) @UiCodeGen @TSCodeGen(exclude = true)
public class UnregisteredMetadataKey implements SingularitySerializable {

    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    @FieldPosition(1)
    private final String accountKey;

    @FieldPosition(2)
    private final String id;

    @FieldPosition(3)
    private final EntityType entityType;

    public UnregisteredMetadataKey(String accountKey, String id, EntityType entityType) {
        this.accountKey = accountKey;
        this.id = id;
        this.entityType = entityType;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public String getId() {
        return id;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    @Override
    public String toString() {
        return "UnregisteredMetadataKey{" +
                "accountKey='" + accountKey + '\'' +
                ", id='" + id + '\'' +
                ", entityType=" + entityType +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof accepts subclasses as well, and a null argument fails the test and returns
        // false.
        if (!(o instanceof UnregisteredMetadataKey)) return false;

        UnregisteredMetadataKey that = (UnregisteredMetadataKey) o;

        // Strings are compared by content, while entityType is compared with ==, by identity.
        if (!accountKey.equals(that.accountKey)) return false;
        if (!id.equals(that.id)) return false;
        return entityType == that.entityType;

    }

    @Override
    public int hashCode() {
        // The three field hashes are combined with the usual 31 multiplier in the same order
        // equals checks them, so equal keys always hash equally; each field must be non-null here
        // or a NullPointerException is thrown.
        int result = accountKey.hashCode();
        result = 31 * result + id.hashCode();
        result = 31 * result + entityType.hashCode();
        return result;
    }
}
