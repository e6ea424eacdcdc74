/*
 * Carries one row of a database query list: the inherited duration, hits and weight, plus the
 * query's id, hash code, text and display name, all filled through setters. Equality and hashing
 * cover all seven values, so two rows are equal only when every statistic and every string match.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Objects;

/**
 * One query of a query list with its duration, hit count and weight.
 */
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
@UiCodeGen
public class DBQueryListEntry extends DBListEntry {

    private long id;
    private String queryHashCode;
    private String queryText;
    private String displayName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getQueryHashCode() {
        return queryHashCode;
    }

    public void setQueryHashCode(String queryHashCode) {
        this.queryHashCode = queryHashCode;
    }

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DBQueryListEntry)) {
            return false;
        }
        DBQueryListEntry other = (DBQueryListEntry) o;
        // Asking the other object whether it accepts this one keeps equals symmetric when a
        // subclass overrides canEqual to reject plain entries.
        if (!other.canEqual(this)) {
            return false;
        }
        // Duration and weight go through Double.compare, so two NaN values count as equal while
        // 0.0 and -0.0 do not; Objects.equals lets a null string match only null.
        return id == other.id
                && Double.compare(getDuration(), other.getDuration()) == 0
                && getHits() == other.getHits()
                && Double.compare(getWeight(), other.getWeight()) == 0
                && Objects.equals(queryHashCode, other.queryHashCode)
                && Objects.equals(queryText, other.queryText)
                && Objects.equals(displayName, other.displayName);
    }

    /**
     * A subclass that adds fields to equals should override this to accept only its own type.
     */
    protected boolean canEqual(Object other) {
        return other instanceof DBQueryListEntry;
    }

    @Override
    public int hashCode() {
        // Uses the same seven values as equals, so equal entries always get equal hash codes; a
        // null string hashes as 0.
        return Objects.hash(id, getDuration(), getHits(), getWeight(), queryHashCode, queryText, displayName);
    }
}
