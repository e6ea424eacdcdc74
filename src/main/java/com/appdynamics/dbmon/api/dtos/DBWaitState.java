/*
 * Represents one wait state by id, name and database type, converting the type from its constant
 * name when the object is built from strings.
 */
package com.appdynamics.dbmon.api.dtos;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Objects;

/**
 * A wait state of one database type, e.g. a lock or I/O wait reported by the database.
 */
@UiCodeGen
public class DBWaitState {

    private long id;
    private String name;
    private DBServerType dbType;

    public DBWaitState() {
    }

    /**
     * dbType is the name of a DBServerType constant.
     */
    public DBWaitState(long id, String name, String dbType) {
        this.id = id;
        this.name = name;
        // valueOf needs the exact, case-sensitive constant name. A null string gives a null type,
        // but an empty or unmatched string throws IllegalArgumentException, and no object is
        // created.
        this.dbType = dbType == null ? null : DBServerType.valueOf(dbType);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DBServerType getDbType() {
        return dbType;
    }

    public void setDbType(DBServerType dbType) {
        this.dbType = dbType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DBWaitState)) return false;
        DBWaitState that = (DBWaitState) o;
        // dbType is filled through the enum's valueOf, and enum constants are singletons, so == on
        // dbType is enough here.
        return id == that.id && Objects.equals(name, that.name) && dbType == that.dbType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, dbType);
    }
}
