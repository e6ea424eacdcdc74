/*
 * Turns a bare ADQL where clause into a flat list of SlmFilter objects: the clause is wrapped in a
 * full query, parsed, and its filter tree is walked by SlmFilterVisitor.
 */
package com.fenvetra.ee.controller.beans.analytics.slm;

import com.appdynamics.analytics.framework.adql.parser.ADQLQueryParser;
import com.appdynamics.analytics.framework.adql.parser.FuzzyEventTypeResolver;
import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SlmMapper {
    /**
     * The where clause fills %s, so "a = 1" becomes "select * from some_event_type where a = 1",
     * which the parser accepts as a whole query.
     */
    private static final String ADQL_QUERY_FORMAT = "select * from some_event_type where %s";

    @VisibleForTesting
    public static List<SlmFilter> whereClauseToFilters(String whereClause) {
        // Null, empty or whitespace-only clauses return an immutable empty list without parsing.
        if (StringUtils.isBlank(whereClause)) {
            return Collections.emptyList();
        }
        String adqlQuery = String.format(ADQL_QUERY_FORMAT, whereClause);
        ParsedQuery parsedQuery = ADQLQueryParser.parseQuery(adqlQuery, FuzzyEventTypeResolver.noOpResolver());
        Filter filter = parsedQuery.getFilter();
        // A parsed query without a filter fails here with NullPointerException before any
        // visiting.
        Preconditions.checkNotNull(filter);

        SlmFilterVisitor slmFilterVisitor = new SlmFilterVisitor();
        return filter.accept(slmFilterVisitor);
    }
}
