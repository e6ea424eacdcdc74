/*
 * Holds one scheduled query's definition, status, version and target metric ids. Lombok's @Data
 * generates accessors, equals, hashCode and toString from every field.
 */
package com.appdynamics.analytics.scheduledquery;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.joda.time.DateTime;

/**
 * Class representing an AnalyticsScheduledQuery.
 *
 */
@Data
public class AnalyticsScheduledQuery {

    @NotNull
    String accountName;

    @NotNull
    String queryName;

    String description;

    String createdBy;

    @NotNull
    QueryStatus queryStatus;

    @NotNull
    String eventType;

    String rawString;

    String queryString;

    String optTransformedQueryString;

    /**
     * The not-null constraints take effect only when a validator checks the object.
     */
    @NotNull
    List<Long> metricIds;

    int queryVersion;

    @NotNull
    DateTime queryCreationTime;

}
