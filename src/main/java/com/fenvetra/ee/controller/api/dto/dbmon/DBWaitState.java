/*
 * Represents a named wait state for one database server type, stored as an inherited config
 * object. One constructor takes the type as a DBServerType. The other takes its name as a String
 * and converts it, which fails if the name matches no constant. toString puts dbType before the
 * superclass's text.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AConfigObject;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class DBWaitState extends AConfigObject {
    private static final long serialVersionUID = 1L;

    private DBServerType dbType;

    public DBWaitState() {
    }

    /**
     * All three values go through setters, so logic in setDbType, or in the inherited setId or
     * setName, also runs on construction.
     */
    public DBWaitState(long id, String waitStateName, DBServerType dbType) {
        setId(id);
        setName(waitStateName);
        setDbType(dbType);
    }

    /**
     * DBServerType.valueOf needs the exact, case-sensitive constant name. "MYSQL" works, but
     * "mysql" throws IllegalArgumentException and null throws NullPointerException, so the object
     * is never created.
     */
    public DBWaitState(long id, String waitStateName, String dbType) {
        setId(id);
        setName(waitStateName);
        setDbType(DBServerType.valueOf(dbType));
    }

    public DBServerType getDbType() {
        return dbType;
    }

    public void setDbType(DBServerType dbType) {
        this.dbType = dbType;
    }

    /**
     * With dbType ORACLE the output begins "DBWaitState{dbType=ORACLE} ". An unset type prints as
     * "null".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DBWaitState{");
        sb.append("dbType=").append(dbType);
        sb.append("} ");
        sb.append(super.toString());
        return sb.toString();
    }
}
