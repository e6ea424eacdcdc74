package com.appdynamics.entity.impl;

import java.util.Objects;

/**
 * Immutable pair of join-table name and parent-id column. Equality covers both fields so that two
 * links with the same join table compare equal.
 */
class MappingJoinTable {
    private final String tableName;
    private final String parentObjectColumnId;
    /**
     * Constructor for a {@link MappingJoinTable}
     *
     * @param tableName            The name of the join table
     * @param parentObjectColumnId The column in the join table that contains the Ids of the parent objects
     */
    MappingJoinTable(String tableName, String parentObjectColumnId) {
        this.tableName = tableName;
        this.parentObjectColumnId = parentObjectColumnId;
    }
    /**
     * @return The name of the join table
     */
    public String getTableName() {
        return tableName;
    }
    /**
     * @return The column in the join table that contains the Ids of the parent objects
     */
    public String getParentObjectColumnId() {
        return parentObjectColumnId;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "MappingJoinTable{" +
                "tableName='" + tableName + '\'' +
                ", parentObjectColumnId='" + parentObjectColumnId +
                '}';
    }
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MappingJoinTable that = (MappingJoinTable) o;
        return Objects.equals(tableName, that.tableName) &&
                Objects.equals(parentObjectColumnId, that.parentObjectColumnId);
    }
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal instances hash alike; either field may be
        // null.
        return Objects.hash(tableName, parentObjectColumnId);
    }
}
