/*
 * Names a database client tied to one database server id. Id and name go through AConfigObject's
 * setters, while the constructor assigns the server id field directly rather than through its
 * setter.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AConfigObject;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBClient extends AConfigObject
{
    private static final long serialVersionUID = 1L;

    private long dbServerId;

    public DBClient()
    {
    }

    public DBClient(long id, String name, long dbServerId)
    {
        setId(id);
        setName(name);
        this.dbServerId = dbServerId;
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
     * For dbServerId 3 this gives "DBClient{dbServerId=3} " followed by super.toString(), with a
     * space before the superclass text.
     */
    @Override public String toString()
    {
        final StringBuilder sb = new StringBuilder("DBClient{");
        sb.append("dbServerId=").append(dbServerId);
        sb.append("} ");
        sb.append(super.toString());
        return sb.toString();
    }
}
