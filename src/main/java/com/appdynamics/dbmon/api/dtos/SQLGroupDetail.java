/*
 * Pairs an SQLGroup with a list of category names and defines equality over both. Two details are
 * equal only when their groups are equal and their lists hold the same names in the same order.
 */
package com.appdynamics.dbmon.api.dtos;

import com.google.common.base.MoreObjects;

import java.util.List;
import java.util.Objects;

public class SQLGroupDetail {

    public SQLGroupDetail() {

    }

    public SQLGroupDetail(SQLGroup sqlGroup, List<String> categoryNames) {
        this.categoryNames = categoryNames;
        this.sqlGroup = sqlGroup;
    }

    private List<String> categoryNames;

    private SQLGroup sqlGroup;


    public List<String> getCategoryNames() {
        return categoryNames;
    }

    public void setCategoryNames(List<String> categoryNames) {
        this.categoryNames = categoryNames;
    }

    public SQLGroup getSqlGroup() {
        return sqlGroup;
    }

    public void setSqlGroup(SQLGroup sqlGroup) {
        this.sqlGroup = sqlGroup;
    }


    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("categoryNames",categoryNames)
                .add("sqlGroup",sqlGroup)
                .toString();
    }

    /**
     * Dereferences this object's categoryNames and sqlGroup without checks, so both must be set
     * before comparing. hashCode, through Objects.hash, accepts nulls.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SQLGroupDetail that = (SQLGroupDetail) o;

        if (!categoryNames.equals(that.categoryNames)) return false;
        return sqlGroup.equals(that.sqlGroup);

    }

    @Override
    public int hashCode() {
        return Objects.hash(categoryNames, sqlGroup);
    }
}
