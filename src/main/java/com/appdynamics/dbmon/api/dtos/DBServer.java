/*
 * Mutable bean describing one database server: identity, owning node and config, role, type,
 * timestamps, an internal name and a set of backend ids. The constructors chain down to the full
 * one, filling in id 0 and a null internal name when these are omitted. equals and hashCode cover
 * identity, role, type, backend ids and internal name but leave out both timestamps. toString
 * prints every field.
 */
package com.appdynamics.dbmon.api.dtos;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.base.MoreObjects;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

@UiCodeGen
public class DBServer {

    private long id;
    private String name;
    private long nodeId;
    private long configId;
    private DBServerRole role;
    private DBServerType type;
    private Date createdOn;
    private Date modifiedOn;
    /**
     * Starts as an empty set that no constructor replaces, so callers can add ids without a null
     * check unless setBackendIds has stored null.
     */
    private Set<Long> backendIds = new HashSet<>();
    private String internalName;

    public DBServer() {
    }

    public DBServer(long id, String name, String internalName, long nodeId, long configId, DBServerRole role, DBServerType type, Date createdOn, Date modifiedOn) {
        this.id = id;
        this.name = name;
        this.internalName = internalName;
        this.nodeId = nodeId;
        this.configId = configId;
        this.role = role;
        this.type = type;
        this.createdOn = createdOn;
        this.modifiedOn = modifiedOn;

    }

    public DBServer(long id, String name, long nodeId, long configId, DBServerRole role, DBServerType type, Date createdOn, Date modifiedOn) {
        this(id, name, null, nodeId, configId, role, type, createdOn, modifiedOn);
    }

    /**
     * This constructor passes id 0 to the eight-argument one, which passes a null internalName to
     * the full one, so new DBServer(name, ...) ends with id 0 and internalName null.
     */
    public DBServer(String name, long nodeId, long configId, DBServerRole role, DBServerType type, Date createdOn, Date modifiedOn) {
        this(0, name, nodeId, configId, role, type, createdOn, modifiedOn);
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

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public long getConfigId() {
        return configId;
    }

    public void setConfigId(long configId) {
        this.configId = configId;
    }

    public DBServerRole getRole() {
        return role;
    }

    public void setRole(DBServerRole role) {
        this.role = role;
    }

    public DBServerType getType() {
        return type;
    }

    public void setType(DBServerType type) {
        this.type = type;
    }

    /**
     * Returns the live set typed as Collection, so changes made through it alter this server and
     * its hash code.
     */
    public Collection<Long> getBackendIds() {
        return backendIds;
    }

    /**
     * Replaces the set reference outright, so the set passed in is then shared with the caller.
     */
    public void setBackendIds(Set<Long> backendIds) {
        this.backendIds = backendIds;
    }

    public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public Date getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("name", name)
                .add("nodeId", nodeId)
                .add("configId", configId)
                .add("role", role)
                .add("type", type)
                .add("backendIds", backendIds)
                .add("internalName", internalName)
                .add("createdOn", createdOn)
                .add("modifiedOn", modifiedOn)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets subclass instances compare equal when these fields match.
        if (!(o instanceof DBServer)) return false;
        DBServer dbServer = (DBServer) o;
        // createdOn and modifiedOn are excluded, so two servers that differ only in timestamps are
        // equal; role and type are enums and compare by identity.
        return id == dbServer.id &&
                nodeId == dbServer.nodeId &&
                configId == dbServer.configId &&
                Objects.equals(name, dbServer.name) &&
                role == dbServer.role &&
                type == dbServer.type &&
                Objects.equals(backendIds, dbServer.backendIds) &&
                Objects.equals(internalName, dbServer.internalName);
    }

    @Override
    public int hashCode() {

        // Hashes exactly the fields that equals compares. Mutating any of them, including the
        // backend id set, while the object is held in a HashSet or as a HashMap key makes it
        // unfindable.
        return Objects.hash(id, name, nodeId, configId, role, type, backendIds, internalName);
    }
}
