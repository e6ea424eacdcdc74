/*
 * Ties a named config object to a database server through dbServerId. The three-argument
 * constructor fills the inherited id and name through their setters and assigns the server id
 * directly. The no-argument constructor leaves dbServerId at 0.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AConfigObject;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBNamespace extends AConfigObject {
    private static final long serialVersionUID = 1L;

    private long dbServerId;

    public DBNamespace() {
    }

    /**
     * The id and name go through the inherited setters, so any behavior in those setters applies
     * here too. dbServerId is stored without any check, so 0 or a negative value is accepted.
     */
    public DBNamespace(long id, String name, long dbServerId) {
        setId(id);
        setName(name);
        this.dbServerId = dbServerId;
    }

    public long getDbServerId() {
        return dbServerId;
    }

    public void setDbServerId(long dbServerId) {
        this.dbServerId = dbServerId;
    }

    /**
     * For example, new DBNamespace(3, "ns", 9).toString() starts with "DBNamespace{dbServerId=9} "
     * and then appends the superclass's toString.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DBNamespace{");
        sb.append("dbServerId=").append(dbServerId);
        sb.append("} ");
        sb.append(super.toString());
        return sb.toString();
    }
}
