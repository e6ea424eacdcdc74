/*
 * Stores one run of a scheduled query under a composite key of scheduled-query id and bucket,
 * recording its account, query name, times, error and status. Times are kept as Long millisecond
 * instants. convertToPOJO turns them into UTC Joda DateTime values and copies the error and status
 * into a QueryExecutionDetail. Account name, query name and the key are not carried into that
 * object.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.analytics.controller.dto.scheduledquery.QueryExecutionStatus;
import com.appdynamics.analytics.scheduledquery.QueryExecutionDetail;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@Entity
@Table(name = AnalyticsQueryExecutionDetailEntity.TABLE_NAME)
public class AnalyticsQueryExecutionDetailEntity implements Serializable{

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "analytics_query_execution_detail";

    public static final int ERROR_LENGTH = 500;

    /**
     * The key's two columns come from the embedded key object and live in this same table.
     */
    @EmbeddedId
    private AnalyticsQueryExecutionDetailEntityPK entityPK;

    @Column(name = "account_name", nullable = false)
    private String accountName;

    @Column(name = "query_name", nullable = false)
    private String queryName;

    /**
     * The schedule and actual start and end times are millisecond instants. convertToPOJO reads
     * them as epoch milliseconds.
     */
    @Column(name = "schedule_time", nullable = false)
    private Long scheduleTime;

    @Column(name = "actual_start_time", nullable = false)
    private Long actualStartTime;

    @Column(name = "actual_end_time", nullable = false)
    private Long actualEndTime;

    /**
     * The only nullable column here, so a run can be stored without error text.
     */
    @Column(name = "error")
    private String error;

    /**
     * The status is stored by enum constant name. Renaming a constant stops existing rows from
     * mapping, while reordering constants does not affect them.
     */
    @Column(name = "status", nullable = false)
    @Enumerated(EnumType.STRING)
    private QueryExecutionStatus status;

    public static QueryExecutionDetail convertToPOJO(AnalyticsQueryExecutionDetailEntity analyticsQueryExecutionDetailEntity){

        QueryExecutionDetail executionDetail = new QueryExecutionDetail();
        // Each instant is read in UTC. For example, 0 becomes 1970-01-01T00:00:00Z, whatever the
        // server's default zone.
        executionDetail.setActualStartTime(new DateTime(analyticsQueryExecutionDetailEntity.getActualStartTime(), DateTimeZone.UTC));
        executionDetail.setActualEndTime(new DateTime(analyticsQueryExecutionDetailEntity.getActualEndTime(), DateTimeZone.UTC));
        executionDetail.setScheduledAt(new DateTime(analyticsQueryExecutionDetailEntity.getScheduleTime(), DateTimeZone.UTC));
        executionDetail.setError(analyticsQueryExecutionDetailEntity.getError());
        executionDetail.setStatus(analyticsQueryExecutionDetailEntity.getStatus());

        return executionDetail;
    }

    public AnalyticsQueryExecutionDetailEntityPK getEntityPK() {
        return entityPK;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getQueryName() {
        return queryName;
    }

    public Long getScheduleTime() {
        return scheduleTime;
    }

    public Long getActualStartTime() {
        return actualStartTime;
    }

    public Long getActualEndTime() {
        return actualEndTime;
    }

    public String getError() {
        return error;
    }

    public QueryExecutionStatus getStatus() {
        return status;
    }

    public void setEntityPK(AnalyticsQueryExecutionDetailEntityPK entityPK) {
        this.entityPK = entityPK;
    }
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }

    public void setScheduleTime(Long scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public void setActualStartTime(Long actualStartTime) {
        this.actualStartTime = actualStartTime;
    }

    public void setActualEndTime(Long actualEndTime) {
        this.actualEndTime = actualEndTime;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setStatus(QueryExecutionStatus status) {
        this.status = status;
    }
}
