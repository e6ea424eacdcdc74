/*
 * Represents a monitored database server as an inherited config object. Beyond the inherited id
 * and name, it adds node and config ids, a role, a type, an array of backend ids, an internal name
 * and creation and modification dates. equals and hashCode both call the superclass first, then
 * compare the same six fields: nodeId, configId, role, type, backendIds and internalName. The two
 * dates are left out, so two servers that differ only in their timestamps are equal and share a
 * hash code. toString does print the dates. The full constructor starts backendIds as an empty
 * array. The no-argument constructor leaves it null, which equals, hashCode and toString all
 * handle.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AConfigObject;

import java.util.Arrays;
import java.util.Date;

@UiCodeGen
@TSCodeGen(exclude = true)
public class DBServer extends AConfigObject {
    private static final long serialVersionUID = 1L;

    private long nodeId;
    private long configId;
    private DBServerRole role;
    private DBServerType type;
    /**
     * This stays null after the no-argument constructor and becomes an empty array after the full
     * constructor. Both values pass through Arrays.equals, Arrays.hashCode and Arrays.toString
     * without error.
     */
    private long[] backendIds;
    private String internalName;
    private Date createdOn;
    private Date modifiedOn;

    public DBServer() {
    }

    /**
     * Only the id and name go through the inherited setters. The other fields are assigned
     * directly, and backendIds is set to a new zero-length array rather than taken as a parameter.
     */
    public DBServer(long id, String name, String internalName, long nodeId, long configId, DBServerRole role, DBServerType type, Date createdOn, Date modifiedOn) {
        this.setId(id);
        this.setName(name);
        this.internalName = internalName;
        this.nodeId = nodeId;
        this.configId = configId;
        this.role = role;
        this.type = type;
        this.createdOn = createdOn;
        this.modifiedOn = modifiedOn;
        this.backendIds = new long[0];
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
     * Returns the stored array itself. Changing its elements changes equals and hashCode, which
     * breaks lookups if the server is already a key in a hash-based collection.
     */
    public long[] getBackendIds() {
        return backendIds;
    }

    public void setBackendIds(long[] backendIds) {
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
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass values rather than using instanceof means a subclass instance is
        // never equal to a plain DBServer, even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass check runs before any local field, so its notion of equality must also
        // hold for two servers to be equal.
        if (!super.equals(o)) return false;

        final DBServer dbServer = (DBServer) o;

        if (nodeId != dbServer.nodeId) return false;
        if (configId != dbServer.configId) return false;
        // Role and type are enums, so identity comparison is exact and also treats two null values
        // as equal.
        if (role != dbServer.role) return false;
        if (type != dbServer.type) return false;
        // Arrays.equals compares contents, so {1, 2} equals a separate {1, 2} but not {2, 1}. Two
        // null arrays also compare as equal.
        if (!Arrays.equals(backendIds, dbServer.backendIds)) return false;
        // Comparison is null-safe: two null internal names are equal, while a null name and a
        // non-null name are not.
        return !(internalName != null ? !internalName.equals(dbServer.internalName) : dbServer.internalName != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // XOR-ing the long with itself shifted right by 32 folds the high half into the low half
        // before the cast to int. nodeId 5 becomes 5, while nodeId 2^32 becomes 1 rather than 0.
        result = 31 * result + (int) (nodeId ^ (nodeId >>> 32));
        result = 31 * result + (int) (configId ^ (configId >>> 32));
        result = 31 * result + (role != null ? role.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        // Arrays.hashCode hashes the contents, which matches the content comparison in equals.
        // Null contributes 0.
        result = 31 * result + (backendIds != null ? Arrays.hashCode(backendIds) : 0);
        result = 31 * result + (internalName != null ? internalName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The dates appear here even though equals ignores them, so two equal servers can print
        // differently.
        return "DBServer{" +
                "nodeId=" + nodeId +
                ", configId=" + configId +
                ", role=" + role +
                ", type=" + type +
                ", createdOn=" + createdOn +
                ", modifiedOn=" + modifiedOn +
                ", backendIds=" + Arrays.toString(backendIds) +
                ", internalName='" + internalName + '\'' +
                '}' + " " + super.toString();
    }

}
