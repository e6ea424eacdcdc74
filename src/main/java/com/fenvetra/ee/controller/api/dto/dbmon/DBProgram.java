/*
 * Represents a named program belonging to a database server and stored as an inherited config
 * object. The three-argument constructor fills the inherited id and name, and sets dbServerId
 * through its own setter. toString puts dbServerId before the superclass's text.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AConfigObject;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBProgram extends AConfigObject {
    private static final long serialVersionUID = 1L;

    private long dbServerId;

    public DBProgram() {
    }

    /**
     * Unlike DBNamespace and DBSchema, this constructor routes dbServerId through setDbServerId.
     * Logic added to that setter later would therefore also run on construction.
     */
    public DBProgram(long id, String programName, long dbServerId) {
        setId(id);
        setName(programName);
        setDbServerId(dbServerId);
    }

    /**
     * Returns 0 for an instance made with the no-argument constructor when the setter has not been
     * called.
     */
    public long getDbServerId() {
        return dbServerId;
    }

    public void setDbServerId(long dbServerId) {
        this.dbServerId = dbServerId;
    }

    /**
     * For example, with dbServerId 5 the output begins "DBProgram{dbServerId=5} " and continues
     * with the superclass's toString.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DBProgram{");
        sb.append("dbServerId=").append(dbServerId);
        sb.append("} ");
        sb.append(super.toString());
        return sb.toString();
    }
}
