/*
 * Parameter object carrying the DBObject kinds an operation is asked about, printable through
 * toString.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.objects;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public final class DBObjects implements ITransientOperationParameters {
    private static final long serialVersionUID = 1;

    private DBObject[] objects;

    /**
     * Varargs: calling with no arguments stores an empty array, and passing an existing array
     * stores that same array rather than a copy.
     */
    public DBObjects(DBObject... object) {
        this.objects = object;
    }

    public DBObject[] getObjects() {
        return objects;
    }

    public void setObjects(DBObject[] objects) {
        this.objects = objects;
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder("DBObjects{");
        sb.append("objects=").append(java.util.Arrays.toString(objects));
        sb.append('}');
        return sb.toString();
    }
}
