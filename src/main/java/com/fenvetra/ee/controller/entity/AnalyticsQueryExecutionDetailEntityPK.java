/*
 * Composite key for a query execution row, made of the scheduled-query id and a bucket number.
 * equals and hashCode both use these two fields, so keys with equal values identify the same row.
 */
package com.fenvetra.ee.controller.entity;

import java.io.Serializable;

import javax.persistence.Column;

public class AnalyticsQueryExecutionDetailEntityPK implements Serializable{

    private static final long serialVersionUID = 1L;

    @Column(name = "scheduled_query_id", nullable = false)
    private Long scheduledQueryId;

    @Column(name = "bucket", nullable = false)
    private int bucket;

    public Long getScheduledQueryId() {
        return scheduledQueryId;
    }

    public int getBucket() {
        return bucket;
    }

    public void setScheduledQueryId(Long scheduledQueryId) {
        this.scheduledQueryId = scheduledQueryId;
    }

    public void setBucket(int bucket) {
        this.bucket = bucket;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AnalyticsQueryExecutionDetailEntityPK)) return false;
        AnalyticsQueryExecutionDetailEntityPK other = (AnalyticsQueryExecutionDetailEntityPK) o;
        // canEqual lets a subclass refuse equality, which keeps equals symmetric between this
        // class and subclasses.
        if (!other.canEqual(this)) return false;
        Object this$scheduledQueryId = getScheduledQueryId();
        Object other$scheduledQueryId = other.getScheduledQueryId();
        // A null id equals only another null id. The buckets must match as well.
        if (this$scheduledQueryId == null ? other$scheduledQueryId != null : !this$scheduledQueryId.equals(other$scheduledQueryId)) return false;
        if (getBucket() != other.getBucket()) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof AnalyticsQueryExecutionDetailEntityPK;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $scheduledQueryId = getScheduledQueryId();
        result = result * 59 + ($scheduledQueryId == null ? 43 : $scheduledQueryId.hashCode());
        result = result * 59 + getBucket();
        return result;
    }
}
