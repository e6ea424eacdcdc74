/*
 * Assembles an ADQL query string from separately built clauses. A builder gathers any number of
 * select clauses plus one optional FROM, WHERE, ORDER BY and LIMIT clause. serializeToString then
 * writes them in fixed order, asks each present clause for its own text and skips clauses that are
 * absent or write nothing. toString gives the same text.
 */
package com.appdynamics.analytics.framework.adql.statement;

import java.util.ArrayList;
import java.util.List;

/**
 * An ADQL query built in code: SELECT ... FROM ... [WHERE ...] [ORDER BY ...] [LIMIT ...].
 */
public class Statement {

    private final List<RawSelectClause> selectClauses;
    private final FromClause fromClause;
    private final WhereClause whereClause;
    private final OrderByClause orderByClause;
    private final LimitClause limitClause;

    private Statement(Builder builder) {
        // The select list is copied so later builder calls do not change a built statement; the
        // other clauses are shared references.
        this.selectClauses = new ArrayList<>(builder.selectClauses);
        this.fromClause = builder.fromClause;
        this.whereClause = builder.whereClause;
        this.orderByClause = builder.orderByClause;
        this.limitClause = builder.limitClause;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String serializeToString() {
        StringBuilder query = new StringBuilder("SELECT ");
        // Fields from every select clause are merged into one list, in the order the clauses were
        // added.
        List<String> fields = new ArrayList<>();
        for (RawSelectClause selectClause : selectClauses) {
            fields.addAll(selectClause.getFields());
        }
        // With no fields at all the query selects "*"; for example, a FROM of "logs" and a limit
        // of 10 give "SELECT * FROM logs LIMIT 10".
        query.append(fields.isEmpty() ? "*" : String.join(", ", fields));
        if (fromClause != null) {
            query.append(' ').append(fromClause.serializeToString());
        }
        // A null clause is mapped to an empty string, so appendIfPresent treats missing and empty
        // clauses alike.
        appendIfPresent(query, whereClause == null ? "" : whereClause.serializeToString());
        appendIfPresent(query, orderByClause == null ? "" : orderByClause.serializeToString());
        appendIfPresent(query, limitClause == null ? "" : limitClause.serializeToString());
        return query.toString();
    }

    /**
     * The leading space is added only for non-empty parts, which keeps single spaces between
     * keywords.
     */
    private static void appendIfPresent(StringBuilder query, String part) {
        if (!part.isEmpty()) {
            query.append(' ').append(part);
        }
    }

    @Override
    public String toString() {
        return serializeToString();
    }

    public static class Builder {

        private final List<RawSelectClause> selectClauses = new ArrayList<>();
        private FromClause fromClause;
        private WhereClause whereClause;
        private OrderByClause orderByClause;
        private LimitClause limitClause;

        /**
         * Can be called repeatedly; each select clause adds to the list instead of replacing
         * earlier ones.
         */
        public Builder addAllSelectFields(RawSelectClause selectClause) {
            selectClauses.add(selectClause);
            return this;
        }

        public Builder fromClause(FromClause fromClause) {
            this.fromClause = fromClause;
            return this;
        }

        public Builder whereClause(WhereClause whereClause) {
            this.whereClause = whereClause;
            return this;
        }

        public Builder orderByClause(OrderByClause orderByClause) {
            this.orderByClause = orderByClause;
            return this;
        }

        public Builder limitClause(LimitClause limitClause) {
            this.limitClause = limitClause;
            return this;
        }

        public Statement build() {
            return new Statement(this);
        }
    }
}
