package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;

/**
 * Parses ADQL query text into a {@link ParsedQuery}.
 */
public final class ADQLQueryParser {

    private ADQLQueryParser() {
    }

    /**
     * @throws ADQLParsingException if the text is no ADQL query
     */
    public static ParsedQuery parseQuery(String adqlQuery, FuzzyEventTypeResolver eventTypeResolver) {
        ParsedQuery.Builder builder = (ParsedQuery.Builder) ADQLQueryParserVisitor
                .createADQLQueryParserVisitor(eventTypeResolver)
                .visit(ADQLAntlrParser.adqlToParseTree(adqlQuery));
        return builder.build();
    }
}
