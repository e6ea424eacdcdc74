package com.appdynamics.analytics.shared.rest.client.adql;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventAccessFilterQueryMetadata {

    private static final Pattern QUERY_PATTERN =
            Pattern.compile("^\\s*SELECT\\s+(.*?)\\s+FROM\\s+([\\w.]+)(.*)$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern WHERE_PATTERN = Pattern.compile("^\\s*WHERE\\s+(.*)$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern TRAILING_CLAUSE_PATTERN = Pattern.compile(
            "\\s(ORDER\\s+BY|GROUP\\s+BY|HAVING|LIMIT|SINCE|UNTIL)\\b", Pattern.CASE_INSENSITIVE);

    private String normalizedEventType;
    private String originalQuery;
    private String selectString;
    private String eventTypeName;
    private String whereString;
    private String trailingClauses;

    public String getNormalizedEventType() {
        return normalizedEventType;
    }

    public String getOriginalQuery() {
        return originalQuery;
    }

    public String getSelectString() {
        return selectString;
    }

    /**
     * @return the event type as the query names it
     */
    public String getEventTypeName() {
        return eventTypeName;
    }

    /**
     * @return the condition of the WHERE clause, or null when the query has none
     */
    public String getWhereString() {
        return whereString;
    }

    /**
     * @return the clauses after the WHERE clause, such as ORDER BY or LIMIT, with their leading
     * space, or an empty string
     */
    public String getTrailingClauses() {
        return trailingClauses;
    }

    /**
     * Splits a query of the form SELECT ... FROM eventType [WHERE ...] [other clauses].
     *
     * @throws IllegalArgumentException when the query has no SELECT ... FROM part
     */
    public static EventAccessFilterQueryMetadata getEventAccessFilterQueryMetadata(String query) {
        if (query == null) {
            throw new IllegalArgumentException("The query is missing");
        }
        Matcher matcher = QUERY_PATTERN.matcher(query);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Cannot parse the query: " + query);
        }
        EventAccessFilterQueryMetadata metadata = new EventAccessFilterQueryMetadata();
        metadata.originalQuery = query;
        metadata.selectString = matcher.group(1).trim();
        metadata.eventTypeName = matcher.group(2);
        String lowerCaseName = metadata.eventTypeName.toLowerCase(Locale.ROOT);
        metadata.normalizedEventType =
                SchemaNameConstants.SCHEMA_NAME_FRIENDLY_MAPPINGS.getOrDefault(lowerCaseName, lowerCaseName);

        String rest = matcher.group(3);
        Matcher whereMatcher = WHERE_PATTERN.matcher(rest);
        String afterWhere = whereMatcher.matches() ? " " + whereMatcher.group(1) : rest;
        Matcher trailing = TRAILING_CLAUSE_PATTERN.matcher(afterWhere);
        int trailingStart = trailing.find() ? trailing.start() : afterWhere.length();
        metadata.trailingClauses = afterWhere.substring(trailingStart).replaceAll("\\s+$", "");
        if (whereMatcher.matches()) {
            String where = afterWhere.substring(0, trailingStart).trim();
            metadata.whereString = where.isEmpty() ? null : where;
        }
        return metadata;
    }
}
