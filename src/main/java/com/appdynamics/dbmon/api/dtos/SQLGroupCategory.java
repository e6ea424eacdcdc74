/*
 * Links a query hash string to a group by groupId, with value equality over id, groupId and
 * queryHashCode; it has no name and no configId of its own.
 */
package com.appdynamics.dbmon.api.dtos;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import java.util.Objects;

/**
 * Assigns a query, by its hash code, to a SQL group.
 */
@UiCodeGen
public class SQLGroupCategory {

    private long id;
    private long groupId;
    /**
     * Stored as a String, so two entries match only on identical text; a difference in case or in
     * padding makes them unequal.
     */
    private String queryHashCode;

    public SQLGroupCategory() {
    }

    public SQLGroupCategory(long id, long groupId, String queryHashCode) {
        this.id = id;
        this.groupId = groupId;
        this.queryHashCode = queryHashCode;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getQueryHashCode() {
        return queryHashCode;
    }

    public void setQueryHashCode(String queryHashCode) {
        this.queryHashCode = queryHashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SQLGroupCategory)) return false;
        SQLGroupCategory that = (SQLGroupCategory) o;
        // Two categories with the same groupId and queryHashCode but different ids are unequal, so
        // a set can hold both.
        return id == that.id &&
                groupId == that.groupId &&
                Objects.equals(queryHashCode, that.queryHashCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, groupId, queryHashCode);
    }
}
