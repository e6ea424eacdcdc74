/*
 * Holds one blocking record: a waiting session with its client, user, query and lock object, and
 * the blocking session with its own client, user and query. It also carries the block duration and
 * an array of event timestamps. Instances are built through the eleven-argument constructor, as
 * there is no no-argument one, and can be adjusted through setters afterwards. Equality and
 * hashing use only the eight ids and the lock object.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class BlockingListEntry {
    private long sessionId;
    private long blockDuration;
    private long queryId;
    private String lockObject;
    private long clientId;
    private long userId;
    private long blockerSessionId;
    private long blockerClientId;
    private long blockerUserId;
    private long blockerQueryId;
    private String[] eventTimestampArray;

    /**
     * Parameter order differs from field order: the waiting side comes first as session, client,
     * user, query and lock object, then the blocker's session, client, user and query.
     * blockDuration comes only tenth, just before the timestamps, so swapping two long arguments
     * compiles without complaint.
     */
    public BlockingListEntry(
            long sessionId,
            long clientId,
            long userId,
            long queryId,
            String lockObject,
            long blockerSessionId,
            long blockerClientId,
            long blockerUserId,
            long blockerQueryId,
            long blockDuration,
            String[] eventTimestampArray) {
        this.sessionId = sessionId;
        this.clientId = clientId;
        this.userId = userId;
        this.queryId = queryId;
        this.lockObject = lockObject;
        this.blockerSessionId = blockerSessionId;
        this.blockerClientId = blockerClientId;
        this.blockerUserId = blockerUserId;
        this.blockerQueryId = blockerQueryId;
        this.blockDuration = blockDuration;
        // The array is stored as passed, not copied, so later changes by the caller show through
        // getEventTimestampArray.
        this.eventTimestampArray = eventTimestampArray;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getBlockDuration() {
        return blockDuration;
    }

    public void setBlockDuration(long blockDuration) {
        this.blockDuration = blockDuration;
    }

    public long getQueryId() {
        return queryId;
    }

    public void setQueryId(long queryId) {
        this.queryId = queryId;
    }

    public String getLockObject() {
        return lockObject;
    }

    public void setLockObject(String lockObject) {
        this.lockObject = lockObject;
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getBlockerSessionId() {
        return blockerSessionId;
    }

    public void setBlockerSessionId(long blockerSessionId) {
        this.blockerSessionId = blockerSessionId;
    }

    public long getBlockerClientId() {
        return blockerClientId;
    }

    public void setBlockerClientId(long blockerClientId) {
        this.blockerClientId = blockerClientId;
    }

    public long getBlockerUserId() {
        return blockerUserId;
    }

    public void setBlockerUserId(long blockerUserId) {
        this.blockerUserId = blockerUserId;
    }

    public String[] getEventTimestampArray() {
        return eventTimestampArray;
    }

    public void setEventTimestampArray(String[] eventTimestampArray) {
        this.eventTimestampArray = eventTimestampArray;
    }

    public long getBlockerQueryId() {
        return blockerQueryId;
    }

    public void setBlockerQueryId(long blockerQueryId) {
        this.blockerQueryId = blockerQueryId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, an instance of a subclass never equals a
        // BlockingListEntry, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        BlockingListEntry listEntry = (BlockingListEntry) o;

        // blockDuration and eventTimestampArray are not compared, so two entries differing only in
        // duration or timestamps are equal and hash alike.
        if (sessionId != listEntry.sessionId) return false;
        if (queryId != listEntry.queryId) return false;
        if (clientId != listEntry.clientId) return false;
        if (userId != listEntry.userId) return false;
        if (blockerSessionId != listEntry.blockerSessionId) return false;
        if (blockerClientId != listEntry.blockerClientId) return false;
        if (blockerUserId != listEntry.blockerUserId) return false;
        if (blockerQueryId != listEntry.blockerQueryId) return false;
        return (lockObject != null ? lockObject.equals(listEntry.lockObject) : listEntry.lockObject == null);
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XOR of its halves; sessionId 2^32+1 gives 2^32, which
        // casts to 0. Fields are then mixed with factor 31 in an order that differs from equals,
        // which changes hash values but not which entries are equal.
        int result = (int) (sessionId ^ (sessionId >>> 32));
        result = 31 * result + (int) (queryId ^ (queryId >>> 32));
        // A null lockObject contributes 0, matching the null-safe comparison at the end of equals.
        result = 31 * result + (lockObject != null ? lockObject.hashCode() : 0);
        result = 31 * result + (int) (clientId ^ (clientId >>> 32));
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + (int) (blockerSessionId ^ (blockerSessionId >>> 32));
        result = 31 * result + (int) (blockerClientId ^ (blockerClientId >>> 32));
        result = 31 * result + (int) (blockerUserId ^ (blockerUserId >>> 32));
        result = 31 * result + (int) (blockerQueryId ^ (blockerQueryId >>> 32));
        return result;
    }
}
