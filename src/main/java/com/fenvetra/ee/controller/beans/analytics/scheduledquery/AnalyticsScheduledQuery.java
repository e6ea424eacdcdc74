/*
 * A Lombok @Data bean for a stored scheduled analytics query. It holds the account, name, status,
 * event type, the query text in several forms, the metric ids, the version and the creation time.
 * Lombok generates getters, setters, equals, hashCode and toString.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery;

import com.appdynamics.analytics.scheduledquery.QueryStatus;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.joda.time.DateTime;

@Data
public class AnalyticsScheduledQuery {

    @NotNull String accountName;
    @NotNull String queryName;
    String description;
    String createdBy;
    @NotNull QueryStatus queryStatus;
    @NotNull String eventType;
    String rawString;
    String queryString;
    String optTransformedQueryString;
    Integer stallDurationInSeconds;
    boolean hidden;
    @NotNull List<Long> metricIds;
    int queryVersion;
    @NotNull DateTime queryCreationTime;
}
