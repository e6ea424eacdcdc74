package com.appdynamics.controller.piidelete.builder;

/**
 * A query written against a table family token (for example EVENTDATA), from which the query on
 * the regular tables (eventdata_min ...) and the one on the archive tables
 * (eventdata_archive_min ...) are made.
 */
public class QueryTokenizer {

    private static final String ARCHIVE_SUFFIX = "_archive";

    private final String query;
    private final String token;

    public QueryTokenizer(String query, String token) {
        this.query = query;
        this.token = token;
    }

    public String regular() {
        return query.replace(token, token.toLowerCase());
    }

    public String archive() {
        return query.replace(token, token.toLowerCase() + ARCHIVE_SUFFIX);
    }

    @Override
    public String toString() {
        return regular();
    }
}
