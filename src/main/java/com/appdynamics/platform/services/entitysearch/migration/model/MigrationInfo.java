/*
 * Holds the migration progress of one entity type within one account. The account and type are
 * fixed at construction and form the toString label. The start time, status and try count change
 * through their setters and incrementTries, while the end time is set only by the constructor.
 */
package com.appdynamics.platform.services.entitysearch.migration.model;

import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

/**
 * Migration state of one entity type within an account.
 */
public class MigrationInfo {
    private final UuidEntityId accountId;

    private final String entityType;
    private long fromTime = 0;
    private long endTime = Long.MAX_VALUE;
    private MigrationStatus status;
    /**
     * Counts attempts; it only grows, by one per incrementTries call, and is never reset here.
     */
    private int tries = 0;

    public MigrationInfo(UuidEntityId accountId,
                         String entityType,
                         long fromTime,
                         long endTime,
                         MigrationStatus status, int tries) {
        this.accountId = accountId;
        this.entityType = entityType;
        this.fromTime = fromTime;
        this.endTime = endTime;
        this.status = status;
        this.tries = tries;
    }

    public String getEntityType() {
        return entityType;
    }

    public UuidEntityId getAccountId() {
        return accountId;
    }

    public long getFromTime() {
        return fromTime;
    }

    public void setFromTime(long fromTime) {
        this.fromTime = fromTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public MigrationStatus getStatus() {
        return status;
    }

    public void setStatus (MigrationStatus status) {
        this.status = status;
    }

    @Override
    public String toString () {
        // Renders as "[accountId:entityType]"; a null accountId makes this throw a
        // NullPointerException rather than print "null".
        return "["+accountId.toString()+":"+entityType+"]";
    }

    public int getTries() {
        return tries;
    }

    public void incrementTries() {
        tries += 1;
    }
}
