/*
 * Contract for turning a scheduled analytics query request into a parse result that carries a
 * validation status and a message.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery.parsers;

import com.fenvetra.ee.controller.api.dto.analytics.query.AnalyticsScheduledQueryRequest;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.ScheduledQueryParseResult;

public interface ScheduledQueryRequestParser {
    ScheduledQueryParseResult parse(AnalyticsScheduledQueryRequest queryRequest);
}
