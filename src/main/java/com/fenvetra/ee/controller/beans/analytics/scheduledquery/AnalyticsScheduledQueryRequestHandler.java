/*
 * Validates a scheduled query request once, in the constructor, with the ADQL parser and keeps the
 * time rollup and aggregate type that the parse yields. build() turns the query name and that
 * rollup into metric registration parameters. transform() may rewrite the ADQL text so that its
 * aggregate is replaced by a mapped one.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.fenvetra.ee.controller.api.dto.analytics.query.AnalyticsQueryType;
import com.fenvetra.ee.controller.api.dto.analytics.query.AnalyticsScheduledQueryRequest;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.parsers.AdqlScheduledQueryRequestParser;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.parsers.ScheduledQueryRequestParser;

import org.apache.commons.lang3.StringUtils;

public class AnalyticsScheduledQueryRequestHandler {

    /**
     * Only "avg" has a mapping, to "stats"; any other aggregate leaves the query unchanged.
     */
    private static final ImmutableMap<String, String> ADQL_AGGREGATE_TRANSFORM_MAP = ImmutableMap.of("avg", "stats");

    private final AnalyticsScheduledQueryRequest request;

    private final String metricTimeRollupType;
    private final String queryAggregateType;

    public AnalyticsScheduledQueryRequestHandler(AnalyticsScheduledQueryRequest request) throws ServerException {
        this.request = request;
        ScheduledQueryRequestParser queryValidator = AdqlScheduledQueryRequestParser.getInstance();
        ScheduledQueryParseResult scheduledQueryParseResult = queryValidator.parse(request);

        // Any status other than VALID_SCHEDULED_QUERY throws with the parser's description, so an
        // instance exists only for a request that parsed as valid.
        if (scheduledQueryParseResult.getValidationStatus() !=
                ScheduledQueryValidationStatus.VALID_SCHEDULED_QUERY) {
            throw new InternalServerException(scheduledQueryParseResult.getDescription());
        }

        this.metricTimeRollupType = scheduledQueryParseResult.getMetricTimeRollupType();
        this.queryAggregateType = scheduledQueryParseResult.getAggregateType();
    }

    public MetricRegistrationParameters build() {
        return AnalyticsMetricsHelper.buildMetricRegistrationParams(request.getQueryName(), metricTimeRollupType);
    }

    public Optional<String> transform() {
        // Requests of any other query type are never rewritten.
        if (request.getQueryType() != AnalyticsQueryType.ADQL_QUERY) {
            return Optional.absent();
        }

        String transformedQueryAggregateType = ADQL_AGGREGATE_TRANSFORM_MAP.get(queryAggregateType);

        if (transformedQueryAggregateType != null) {
            // replaceOnce swaps only the first occurrence of the aggregate text. Example: "SELECT
            // avg(responseTime) FROM transactions" becomes "SELECT stats(responseTime) FROM
            // transactions".
            String transformedQueryString = StringUtils.replaceOnce(request.getAdqlQueryString(), queryAggregateType, transformedQueryAggregateType);
            return Optional.of(transformedQueryString);
        }

        return Optional.absent();
    }
}
