/*
 * Persists a scheduled ADQL query in the analytics_scheduled_query table and converts it to and
 * from the AnalyticsScheduledQuery bean. createEntityFromPOJO and convertToPOJO are mirror-image
 * static mappers. The status enum is stored as its integer code, the metric id list as one
 * comma-joined string, and the Joda creation time as a java.util.Date. Neither mapper touches id
 * or executionCount, so a new entity gets its id from the table generator on insert, and the
 * execution count is reached only through its own getter and setter.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.analytics.scheduledquery.QueryStatus;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.AnalyticsScheduledQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * A scheduled ADQL query.
 *
 */

@Entity
@Table(name = AnalyticsScheduledQueryEntity.TABLE_NAME)
public class AnalyticsScheduledQueryEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "analytics_scheduled_query";

    /**
     * Ids come from the sequence table row whose seq_name is analytics_scheduled_query; with an
     * allocation size of 1, each insert reads and bumps that row.
     */
    @TableGenerator(name = "analytics_scheduled_query",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "analytics_scheduled_query",
            allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "analytics_scheduled_query")
    private Long id;

    /**
     * Mapped as non-nullable, like query_name, query_status, event_type, csv_metric_ids and
     * query_creation_time.
     */
    @Column(name="account_name", nullable=false)
    private String accountName;

    @Column(name="query_name", nullable=false)
    private String queryName;


    /**
     * Description provided for the ADQL query.
     */
    @Column(name="description")
    @Lob
    private String description;

    /**
     * Name of the User who created the query.
     */
    @Column(name="created_by")
    private String createdBy;

    /**
     * Status code of the query.
     */
    @Column(name="query_status", nullable=false)
    private Integer queryStatus;

    @Column(name="event_type", nullable=false)
    private String eventType;

    /**
     * A comma separated list of metric ids.
     */
    @Column(name="csv_metric_ids", nullable=false)
    private String csvMetricIds;

    @Column(name="query_version")
    private int queryVersion;


    /**
     * Mapped as a large object, unlike query_string and transformed_query_string, which are
     * ordinary string columns.
     */
    @Column(name="raw_string")
    @Lob
    private String rawString;


    @Column(name="query_string")
    private String queryString;

    @Column(name="transformed_query_string")
    private String optTransformedQueryString;

    @Column(name="query_creation_time", nullable=false)
    private Date creationTime;

    /**
     * A wrapper Integer, so the column may hold null when no stall duration is set; the value is
     * in seconds.
     */
    @Column(name="stall_duration")
    private Integer stallDurationInSeconds;

    /**
     * Primitive boolean, so an entity that is never flagged stores false.
     */
    @Column(name="hidden")
    private boolean hidden;

    /**
     * Neither mapper sets this, so it stays null on entities built by createEntityFromPOJO and is
     * not copied into the bean by convertToPOJO.
     */
    @Column(name = "execution_count")
    private Long executionCount;

    /**
     * Returns null for null input. The status is reduced to its code through getQueryStatusCode,
     * the metric ids are joined by listToCsvString, and the Joda creation time becomes a Date
     * holding the same epoch milliseconds; id and executionCount are left null.
     */
    public static AnalyticsScheduledQueryEntity createEntityFromPOJO(AnalyticsScheduledQuery scheduledQuery) {
        if(scheduledQuery ==null) {
            return null;
        }
        AnalyticsScheduledQueryEntity queryEntity = new AnalyticsScheduledQueryEntity();
        queryEntity.setAccountName(scheduledQuery.getAccountName());
        queryEntity.setQueryName(scheduledQuery.getQueryName());
        queryEntity.setDescription(scheduledQuery.getDescription());
        queryEntity.setCreatedBy(scheduledQuery.getCreatedBy());
        queryEntity.setQueryStatus(scheduledQuery.getQueryStatus().getQueryStatusCode());
        queryEntity.setEventType(scheduledQuery.getEventType());
        queryEntity.setCsvMetricIds(listToCsvString(scheduledQuery.getMetricIds()));
        queryEntity.setQueryVersion(scheduledQuery.getQueryVersion());
        queryEntity.setRawString(scheduledQuery.getRawString());
        queryEntity.setQueryString(scheduledQuery.getQueryString());
        queryEntity.setOptTransformedQueryString(scheduledQuery.getOptTransformedQueryString());
        queryEntity.setCreationTime(new Date(scheduledQuery.getQueryCreationTime().getMillis()));
        queryEntity.setStallDurationInSeconds(scheduledQuery.getStallDurationInSeconds());
        queryEntity.setHidden(scheduledQuery.isHidden());
        return queryEntity;
    }

    /**
     * Appends every id followed by a comma, then cuts the final character, so [3, 17, 42] gives
     * "3,17,42" with no trailing comma.
     */
    private static String listToCsvString(List<Long> metricIds) {
        StringBuilder sb = new StringBuilder();
        for(Long l : metricIds){
            sb.append(l);
            sb.append(",");
        }
        return sb.toString().substring(0, sb.length()-1);
    }


    /**
     * Reverses createEntityFromPOJO: null yields null, and the stored code is turned back into a
     * QueryStatus. The creation Date is wrapped as a Joda DateTime in UTC, which keeps the same
     * instant whatever zone the bean originally used.
     */
    public static AnalyticsScheduledQuery convertToPOJO(AnalyticsScheduledQueryEntity entity)
    {
        if(entity == null) {
            return null;
        }
        AnalyticsScheduledQuery scheduledQuery = new AnalyticsScheduledQuery();
        scheduledQuery.setAccountName(entity.getAccountName());
        scheduledQuery.setQueryName(entity.getQueryName());
        scheduledQuery.setDescription(entity.getDescription());
        scheduledQuery.setCreatedBy(entity.getCreatedBy());
        scheduledQuery.setQueryStatus(QueryStatus.getQueryStatusFromCode(entity.getQueryStatus()));
        scheduledQuery.setEventType(entity.getEventType());
        scheduledQuery.setMetricIds(csvStringToList(entity.getCsvMetricIds()));
        scheduledQuery.setQueryVersion(entity.getQueryVersion());
        scheduledQuery.setRawString(entity.getRawString());
        scheduledQuery.setQueryString(entity.getQueryString());
        scheduledQuery.setOptTransformedQueryString(entity.getOptTransformedQueryString());
        scheduledQuery.setQueryCreationTime(new DateTime(entity.getCreationTime().getTime(), DateTimeZone.UTC));
        scheduledQuery.setStallDurationInSeconds(entity.stallDurationInSeconds);
        scheduledQuery.setHidden(entity.isHidden());
        return scheduledQuery;
    }

    /**
     * Splits on commas and parses each part as a decimal Long, so "3,17,42" becomes [3, 17, 42]. A
     * part that is not a plain number, including one with spaces around it, makes new Long throw
     * NumberFormatException.
     */
    private static List<Long> csvStringToList(String csvMetricIds) {
        List<Long> result = new ArrayList<>();
        for(String s: csvMetricIds.split(",")){
            result.add(new Long(s));
        }
        return result;
    }

    public Long getId() {
        return id;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getQueryName() {
        return queryName;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Integer getQueryStatus() {
        return queryStatus;
    }

    public String getEventType() {
        return eventType;
    }

    public String getCsvMetricIds() {
        return csvMetricIds;
    }

    public int getQueryVersion() {
        return queryVersion;
    }

    public String getRawString() {
        return rawString;
    }

    public String getQueryString() {
        return queryString;
    }

    public String getOptTransformedQueryString() {
        return optTransformedQueryString;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public Integer getStallDurationInSeconds() {
        return stallDurationInSeconds;
    }

    public boolean isHidden() {
        return hidden;
    }

    public Long getExecutionCount() {
        return executionCount;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setQueryStatus(Integer queryStatus) {
        this.queryStatus = queryStatus;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setCsvMetricIds(String csvMetricIds) {
        this.csvMetricIds = csvMetricIds;
    }

    public void setQueryVersion(int queryVersion) {
        this.queryVersion = queryVersion;
    }

    public void setRawString(String rawString) {
        this.rawString = rawString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public void setOptTransformedQueryString(String optTransformedQueryString) {
        this.optTransformedQueryString = optTransformedQueryString;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public void setStallDurationInSeconds(Integer stallDurationInSeconds) {
        this.stallDurationInSeconds = stallDurationInSeconds;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setExecutionCount(Long executionCount) {
        this.executionCount = executionCount;
    }
}
