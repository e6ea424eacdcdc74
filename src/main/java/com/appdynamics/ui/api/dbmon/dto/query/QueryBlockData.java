/*
 * Holds what blocks a query: the blocking session, client and user identifiers, the locked object,
 * and how long the block lasted. Values come in through the five-argument constructor, or through
 * the no-argument constructor followed by setters. Equality is defined over the four string fields
 * only.
 */
package com.appdynamics.ui.api.dbmon.dto.query;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Contains information about the blocker information for a query
 *
 */
@UiCodeGen
@TSCodeGen(exclude=true)
public class QueryBlockData {

    private String blockerSessionId;

    private String blockerClientId;

    private String blockerUserId;

    private String lockObject;

    /**
     * A nullable boxed Long that the no-argument constructor leaves null; it takes no part in
     * equals or hashCode.
     */
    private Long duration;

    public QueryBlockData(String blockerSessionId, String blockerClientId, String blockerUserId, String lockObject, Long duration) {
        this.blockerSessionId = blockerSessionId;
        this.blockerClientId = blockerClientId;
        this.blockerUserId = blockerUserId;
        this.lockObject = lockObject;
        this.duration = duration;
    }

    /**
     * Leaves every field null, and equals() counts a null field as matching another object whose
     * same field is also null.
     */
    public QueryBlockData(){}

    public String getBlockerSessionId() {
        return blockerSessionId;
    }

    public void setBlockerSessionId(final String blockerSessionId) {
        this.blockerSessionId = blockerSessionId;
    }

    public String getBlockerClientId() {
        return blockerClientId;
    }

    public void setBlockerClientId(final String blockerClientId) {
        this.blockerClientId = blockerClientId;
    }

    public String getBlockerUserId() {
        return blockerUserId;
    }

    public void setBlockerUserId(final String blockerUserId) {
        this.blockerUserId = blockerUserId;
    }

    public String getLockObject() {
        return lockObject;
    }

    public void setLockObject(final String lockObject) {
        this.lockObject = lockObject;
    }

    public Long getDuration()
    {
        return duration;
    }

    public void setDuration(final Long duration)
    {
        this.duration = duration;
    }

    /**
     * Two objects with the same session, client, user and lock object are equal even when their
     * durations differ. A subclass instance never equals a QueryBlockData, because getClass() must
     * match exactly.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final QueryBlockData that = (QueryBlockData) o;

        if (blockerSessionId != null ? !blockerSessionId.equals(that.blockerSessionId) : that.blockerSessionId != null)
            return false;
        if (blockerClientId != null ? !blockerClientId.equals(that.blockerClientId) : that.blockerClientId != null)
            return false;
        if (blockerUserId != null ? !blockerUserId.equals(that.blockerUserId) : that.blockerUserId != null)
            return false;
        return lockObject != null ? lockObject.equals(that.lockObject) : that.lockObject == null;

    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals(), so equal objects get equal hashes. With every
        // field null the result is 0. With only lockObject set to "x", the result is
        // "x".hashCode(), because the earlier zeros stay zero through each multiply by 31.
        int result = blockerSessionId != null ? blockerSessionId.hashCode() : 0;
        result = 31 * result + (blockerClientId != null ? blockerClientId.hashCode() : 0);
        result = 31 * result + (blockerUserId != null ? blockerUserId.hashCode() : 0);
        result = 31 * result + (lockObject != null ? lockObject.hashCode() : 0);
        return result;
    }
}
