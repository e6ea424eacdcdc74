/*
 * Parameter object naming one database object by four parts: name, type, owner and database. All
 * four are stored as given and each may be null, because neither the constructor nor the setters
 * check them.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.objectdetails;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.DBObjectType;

/**
 * Asks for the details of one database object. The type may be null when the caller does not know it.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBObjectDetailsParameters implements ITransientOperationParameters {
    private static final long serialVersionUID = 1L;

    private String objectName;
    /**
     * A DBObjectType constant, or null when the caller leaves it unset.
     */
    private DBObjectType objectType;
    private String ownerName;
    private String databaseName;

    public DBObjectDetailsParameters() {
    }

    /**
     * The three string arguments share a type, so swapping any two of them still compiles. For
     * example, new DBObjectDetailsParameters("orders", DBObjectType.TABLE, "sales", "shop") gives
     * owner "sales" and database "shop"; swapping the last two silently inverts them.
     */
    public DBObjectDetailsParameters(String objectName, DBObjectType objectType, String ownerName, String databaseName) {
        this.objectName = objectName;
        this.objectType = objectType;
        this.ownerName = ownerName;
        this.databaseName = databaseName;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public DBObjectType getObjectType() {
        return objectType;
    }

    public void setObjectType(DBObjectType objectType) {
        this.objectType = objectType;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }
}
