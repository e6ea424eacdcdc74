/*
 * Decides whether the select clause of an ADQL query can be published as a metric, and which time
 * rollup that metric gets. parse first runs the base request check, then has the analytics library
 * extract the select string and lower-cases it. It then tries two shapes in order: a single
 * aggregate call, whose function name is mapped to a rollup through a fixed table, and a ratio of
 * two parenthesised expressions, which is reported as avg. Every outcome, exceptions included,
 * comes back as a ScheduledQueryParseResult rather than being thrown. Callers share one instance
 * through getInstance, and it holds no per-call state.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery.parsers;

import com.appdynamics.analytics.shared.rest.client.adql.EventAccessFilterQueryMetadata;
import com.google.common.collect.ImmutableMap;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.analytics.query.AnalyticsScheduledQueryRequest;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.ScheduledQueryParseResult;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.ScheduledQueryValidationStatus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdqlScheduledQueryRequestParser extends ScheduledQueryRequestParserBase {

    private static final Logger log = LoggerFactory.getLogger(AdqlScheduledQueryRequestParser.class);
    /**
     * Select field meaning all fields; only count may take it.
     */
    private static final String STAR_PATTERN = "*";
    // Pattern to find single field aggregation.
    // e.g. sum(responsetime), avg(responsetime), min(responsetime), distinctcount(statuscode)
    private static final Pattern SINGLE_AGGREGATE_PATTERN = Pattern.compile("^([A-Za-z0-9\\_]+)\\s*\\(([^,\\\\]+)\\)\\s*$");
    // Pattern to find ratio aggregation of two parenthesized expressions.
    // e.g. (count(responsetime))/(sum(responsetime))
    private static final Pattern RATIO_PATTERN = Pattern.compile("^(\\(.+\\))\\s*/\\s*(\\(.+\\))\\s*$");
    /**
     * Maps each supported aggregate function name, in lower case, to the rollup used when the
     * metric is combined over time: count and sum add up, and the others average. A function name
     * missing from this table makes parse return VALID_ADQL_UNSUPPORTED_AGGR_QUERY rather than
     * INVALID_SCHEDULED_QUERY.
     */
    @SuppressWarnings("squid:S1192")
    private static final ImmutableMap<String, MetricTimeRollupType> AGGR_FUNCTION_TO_METRIC_TIME_ROLLUP_MAPPING =
            new ImmutableMap.Builder<String, MetricTimeRollupType>()
                    .put("avg", MetricTimeRollupType.AVERAGE)
                    .put("count", MetricTimeRollupType.SUM)
                    .put("distinctcount", MetricTimeRollupType.AVERAGE)
                    .put("max", MetricTimeRollupType.AVERAGE)
                    .put("min", MetricTimeRollupType.AVERAGE)
                    .put("sum", MetricTimeRollupType.SUM)
                    .build();
    /**
     * Sole instance, created eagerly; the parser keeps only static constant data, so one object
     * serves every caller.
     */
    private static final AdqlScheduledQueryRequestParser INSTANCE =
            new AdqlScheduledQueryRequestParser();

    /**
     * Private, so callers go through getInstance.
     */
    private AdqlScheduledQueryRequestParser() {
    }

    public static AdqlScheduledQueryRequestParser getInstance() {
        return INSTANCE;
    }

    // Open parentheses should precede close parentheses
    // e.g. (A+B)+C is OK but A+B) or A+B)*(C+D) is not OK
    private boolean validateField(String fields) {
        // Running depth of open parentheses. A ')' before its '(' drives the depth below zero, but
        // extra '(' left open still pass, e.g. "(a" returns true.
        int counter = 0;
        for (int i = 0; i < fields.length(); i++) {
            char c = fields.charAt(i);
            if (c == '(') {
                counter++;
            } else if (c == ')') {
                counter--;
            }
            // Checked inside the loop, so the first close parenthesis without a matching open one
            // fails at once.
            if (counter < 0) {
                return false;
            }
        }
        return true;
    }

    // Each open parenthesis '(' must have a corresponding close parenthesis ')'
    private boolean validateParenthesis(String fields) {
        // Only the final count is compared, so order is not checked here: ")a(" goes to -1 and
        // then back to 0, and passes.
        int counter = 0;
        for (int i = 0; i < fields.length(); i++) {
            char c = fields.charAt(i);
            if (c == '(') {
                counter++;
            } else if (c == ')') {
                counter--;
            }
        }
        return counter == 0;
    }

    /**
     * Parse and find whether the given analytics metric query can be converted to an AppDynamics metric.
     * If the analytics metric query is similar to "SELECT fn(field) FROM eventType" or "SELECT (exp1)/(exp2) FROM eventType".
     * And also convertible to an AppDynamics metric, returns with a {@link ScheduledQueryParseResult} instance.
     * Otherwise, returns with {@link ScheduledQueryValidationStatus#INVALID_SCHEDULED_QUERY} validation status along
     * with a reason description.
     */
    @Override
    public ScheduledQueryParseResult parse(AnalyticsScheduledQueryRequest queryRequest) {
        // Everything runs inside the try so that a library parse error turns into a result instead
        // of propagating to the caller.
        try {
            // Name and account checks come first; their message is passed through unchanged with
            // the request-param status.
            Pair<Boolean, String> requestValidation = validateRequest(queryRequest);
            if (!requestValidation.getKey()) {
                return new ScheduledQueryParseResult(
                        ScheduledQueryValidationStatus.INVALID_SCHEDULED_QUERY_REQUEST_PARAM,
                        requestValidation.getValue());
            }

            String adqlQueryString = queryRequest.getAdqlQueryString();
            // isBlank also covers empty and whitespace-only strings, not only null.
            if (StringUtils.isBlank(adqlQueryString)) {
                return new ScheduledQueryParseResult(
                        ScheduledQueryValidationStatus.INVALID_SCHEDULED_QUERY_REQUEST_PARAM,
                        "Analytics metric query cannot be null");
            }

            // This parsing is part of library.
            // This step can throw IllegalArgumentException if the query is unparsable.
            EventAccessFilterQueryMetadata queryMetadata =
                    EventAccessFilterQueryMetadata.getEventAccessFilterQueryMetadata(queryRequest.getAdqlQueryString());
            // Lower-casing here makes the function lookup case-insensitive, e.g. "SUM(x)" finds
            // the "sum" entry.
            String selectParam = StringUtils.lowerCase(queryMetadata.getSelectString());
            log.debug("Analytics metric query : [{}], select clause : [{}]", adqlQueryString, selectParam);

            // Group 1 is the function name and group 2 is everything between the first '(' and the
            // final ')', with commas and backslashes excluded. "sum(responsetime)" gives "sum" and
            // "responsetime", while "sum(a, b)" does not match and falls through to the ratio
            // check.
            Matcher matcher = SINGLE_AGGREGATE_PATTERN.matcher(selectParam);
            if (matcher.matches() && matcher.groupCount() == 2) {
                String aggregateFn = StringUtils.lowerCase(matcher.group(1));
                String fields = matcher.group(2);
                // Needed because group 2 is greedy: "sum(a)+max(b)" matches with fields
                // "a)+max(b", and the early ')' sends the depth negative, so it is rejected here.
                if (!validateField(fields)) {
                    return new ScheduledQueryParseResult(
                            ScheduledQueryValidationStatus.INVALID_SCHEDULED_QUERY,
                            String.format("Following fields [%s] in the select clause are not supported", selectParam));
                }

                // "count(*)" passes this check, while "sum(*)" is rejected.
                if (StringUtils.equals(STAR_PATTERN, fields) && !StringUtils.equals("count", aggregateFn)) {
                    // Only count may be applied to '*'
                    return new ScheduledQueryParseResult(
                            ScheduledQueryValidationStatus.INVALID_SCHEDULED_QUERY,
                            String.format("Invalid analytics metric query", selectParam));
                }

                // Example: "percentile(x)" matches the pattern but has no entry, so it is reported
                // as valid ADQL with an unsupported aggregate.
                MetricTimeRollupType metricTimeRollupType = AGGR_FUNCTION_TO_METRIC_TIME_ROLLUP_MAPPING.get(aggregateFn);
                if (metricTimeRollupType == null) {
                    return new ScheduledQueryParseResult(
                            ScheduledQueryValidationStatus.VALID_ADQL_UNSUPPORTED_AGGR_QUERY,
                            String.format("Following aggregate [%s] is not supported for analytics metric query", aggregateFn));
                }

                // Carries the function name and the rollup enum name, e.g. "count" with "SUM".
                return new ScheduledQueryParseResult(
                        ScheduledQueryValidationStatus.VALID_SCHEDULED_QUERY,
                        "Valid analytics metric query",
                        aggregateFn,
                        metricTimeRollupType.name());
            }

            // Matches with (exp1)/(exp2) format.
            matcher = RATIO_PATTERN.matcher(selectParam);
            // The first group is greedy, so it runs up to the last "/" that is followed by '(';
            // "(count(a))/(sum(b))" gives "(count(a))" and "(sum(b))".
            if (matcher.matches()) {
                // Each expression is loosely validated: check for only balanced parenthesis and return
                // the 'avg' aggregate function result.
                String exp1 = matcher.group(1);
                String exp2 = matcher.group(2);
                // Example: "(a))/((b)" gives exp1 "(a))", whose count ends at -1, so the query is
                // rejected.
                if (!validateParenthesis(exp1) || !validateParenthesis(exp2)) {
                    return new ScheduledQueryParseResult(
                            ScheduledQueryValidationStatus.INVALID_SCHEDULED_QUERY,
                            String.format("Following fields [%s] in the select clause are not supported", selectParam));
                } else {
                    // Any balanced ratio is reported as avg, and so gets the AVERAGE rollup,
                    // whatever aggregates appear inside it.
                    return new ScheduledQueryParseResult(
                            ScheduledQueryValidationStatus.VALID_SCHEDULED_QUERY,
                            "Valid analytics metric query",
                            "avg",
                            AGGR_FUNCTION_TO_METRIC_TIME_ROLLUP_MAPPING.get("avg").name());
                }
            } else {
                // Neither a single aggregate nor a ratio, e.g. a select listing two fields.
                return new ScheduledQueryParseResult(
                        ScheduledQueryValidationStatus.INVALID_SCHEDULED_QUERY,
                        String.format("Following fields [%s] in the select clause are not supported", selectParam));
            }
        } catch (IllegalArgumentException ex) {
            // Unparsable ADQL from the library lands here and gets a fixed message.
            log.error("Error while validating the analytics metric query", ex);
            return new ScheduledQueryParseResult(
                    ScheduledQueryValidationStatus.INVALID_SCHEDULED_QUERY,
                    "Invalid analytics metric query");
        } catch (Exception ex) {
            // Any other exception passes its own message through, which can be null.
            log.error("Error while validating the analytics metric query", ex);
            return new ScheduledQueryParseResult(
                    ScheduledQueryValidationStatus.INVALID_SCHEDULED_QUERY,
                    ex.getMessage());
        }
    }
}
