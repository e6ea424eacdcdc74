/*
 * Shared request checks for query parsers. validateRequest rejects a missing query name or account
 * name, and names containing ':' or, unless the request is hidden, '|'. It reports a pass flag and
 * a message as a pair instead of throwing.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery.parsers;

import com.fenvetra.ee.controller.api.dto.analytics.query.AnalyticsScheduledQueryRequest;

import org.apache.commons.lang3.tuple.Pair;

abstract class ScheduledQueryRequestParserBase implements ScheduledQueryRequestParser {

    Pair<Boolean,String> validateRequest(AnalyticsScheduledQueryRequest request) {
        String queryName = request.getQueryName();
        String globalAccountName = request.getGlobalAccountName();

        // Stays empty when the request passes; otherwise only the first failing check, in the
        // order below, sets the message.
        String errorDescription = "";
        boolean isValidQuery = false;
        if (queryName == null) {
            errorDescription = "Query name cannot be null for creating analytics metric query";
        } else if (globalAccountName == null) {
            errorDescription = String.format("Global account name is null while creating analytics metric query [%s]", queryName);
        } else if (queryName.contains(":")) {
            errorDescription = "Query name cannot contain the character ':'. Please modify the name of the query";
        } else if (queryName.contains("|") && !request.isHidden()) {
            errorDescription = "Query name cannot contain the character '|'. Please modify the name of the query";
        } else {
            isValidQuery = true;
        }

        return Pair.of(isValidQuery, errorDescription);
    }
}
