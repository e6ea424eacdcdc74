/*
 * Names a database application under one database server. Its id and name are held in
 * AConfigObject and the server id is kept here. toString prints this class's field first, then
 * appends the superclass's text.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AConfigObject;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBAppName extends AConfigObject
{
    private static final long serialVersionUID = 1L;

    private long dbServerId;

    public DBAppName()
    {
    }

    public DBAppName(long id, String name, long dbServerId)
    {
        setId(id);
        setName(name);
        setDbServerId(dbServerId);
    }


    public long getDbServerId()
    {
        return dbServerId;
    }

    public void setDbServerId(long dbServerId)
    {
        this.dbServerId = dbServerId;
    }


    /**
     * For dbServerId 7 the output starts "DBAppName{dbServerId=7} " and continues with whatever
     * super.toString() returns.
     */
    @Override public String toString()
    {
        final StringBuilder sb = new StringBuilder("DBAppName{");
        sb.append("dbServerId=").append(dbServerId);
        sb.append("} ");
        sb.append(super.toString());
        return sb.toString();
    }
}
