/*
 * Shared message texts for scheduled analytics queries. Many are String.format patterns, so the
 * arguments passed must match their placeholders in number and order.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery;

public interface ErrorMessages {
    /**
     * %s takes the name of the JSON element whose syntax is wrong.
     */
    String INVALID_JSON_STRUCTURE_MSG = "Invalid JSON syntax found for element [%s] in the query string ";
    String EMPTY_JSON_FIELD_MSG = "Empty child field naming hierarchy passed to the validation method";
    String MISSING_JSON_ELEMENT_MSG = "Invalid JSON format: no [%s] element found in query string";
    String INCORRECT_PLACEHOLDER_MSG = "Incorrect placeholder found in [%s] element inside eventTimeStamp in the query string ";
    String QUERY_NAME_NULL_ERROR_MSG = "Query name cannot be null for creating analytics metric query";
    /**
     * %s takes the query name.
     */
    String ACCOUNT_NAME_NULL_ERROR_MSG = "Global account name is null while creating analytics metric query [%s]";
    String QUERY_NAME_COLON_ERROR_MSG = "Query name cannot contain the character ':'. Please modify the name of the query";
    String QUERY_NAME_PIPE_ERROR_MSG = "Query name cannot contain the character '|'. Please modify the name of the query";
    /**
     * Takes two arguments: %d is the count of eventTimeStamp elements found, then %s is the JSON
     * query.
     */
    String TIMESTAMP_FIELD_MISMATCH = "Expected exactly one eventTimeStamp within range element in query" +
            "but found %d eventTimeStamp elements in json query: %s";
    String NO_ANALYTICS_APP_ERROR_MSG = "No analytics application was associated with the account [%s] and the attempt to create the analytics application did not succeed";
    String APP_CREATION_ERROR_MSG = "Problem occurred during analytics application creation";
    String QUERY_ALREADY_EXISTS_ERROR_MSG = "Analytics metric query with the name %s already exists.";
    String METRICS_REGISTRATION_FAILURE_MSG = "Some of the metrics resulting from the analytics metric query failed to register";
    /**
     * Takes three %s arguments in order: the account name, the query name and the operation name.
     */
    String ACCOUNT_OR_QUERY_NAME_NULL_MSG = "Neither global account name: [%s] nor query name: [%s] can be null in [%s] operation for analytics metric queries";
    String ACCOUNT_NULL_DELETE_ERROR_MSG = "Global account name must not be null in deleteAllQueriesForAccount operation for analytics metric queries";
    /**
     * Takes two %s arguments: whether the query string changed, then whether the event type
     * changed.
     */
    String UPDATE_FIELDS_ERROR_MSG = "Update operation is only supported for description and enabled flag" +
            " queryStringChanged = [%s], eventTypeChanged = [%s]";

    /**
     * The texts from here down describe the result of parsing a query. The first three are fixed,
     * and the last two each take one %s argument.
     */
    String VALID_SCHEDULED_METRIC_MSG = "Valid analytics metric query";
    String EMPTY_SCHEDULED_METRIC_ERROR_MSG = "Analytics metric query cannot be null";
    String INVALID_SCHEDULED_METRIC_ERROR_MSG = "Invalid analytics metric query";
    /**
     * %s takes the aggregate named in the query.
     */
    String UNSUPPORTED_AGGREGATE_SCHEDULED_METRIC_ERROR_MSG = "Following aggregate [%s] is not supported for analytics metric query";
    /**
     * %s takes the select-clause fields that were rejected.
     */
    String INVALID_SCHEDULED_METRIC_FIELDS_ERROR_MSG = "Following fields [%s] in the select clause are not supported";
}
