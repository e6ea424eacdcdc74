/*
 * Wraps the array of name-value entries that make up one object-details answer. Equality and
 * hashing go through each entry rather than the array's identity.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.objectdetails;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;

import java.util.Arrays;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ObjectDetailsResult implements ITransientOperationResult {
    private static final long serialVersionUID = 1;

    /**
     * May be null. The array is stored and returned as given, so changes made through getData are
     * seen by this object.
     */
    private ObjectDetailsNameValue[] data;

    public ObjectDetailsResult() {
    }

    public ObjectDetailsResult(ObjectDetailsNameValue[] data) {
        this.data = data;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public ObjectDetailsNameValue[] getData() {
        return data;
    }

    public void setData(ObjectDetailsNameValue[] data) {
        this.data = data;
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder("ObjectDetailsResult{");
        sb.append("data=").append(Arrays.toString(data));
        sb.append('}');
        return sb.toString();
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ObjectDetailsResult)) {
            return false;
        }
        final ObjectDetailsResult other = (ObjectDetailsResult) o;
        if (!other.canEqual((Object) this)) {
            return false;
        }
        // deepEquals compares entries pairwise with ObjectDetailsNameValue.equals. Two null arrays
        // count as equal, but a null and an empty array do not.
        if (!Arrays.deepEquals(this.getData(), other.getData())) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ObjectDetailsResult;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // deepHashCode gives 0 for a null array and 1 for an empty one, so those cases hash to 59
        // and 60.
        result = result * PRIME + Arrays.deepHashCode(this.getData());
        return result;
    }
}
