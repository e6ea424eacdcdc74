/*
 * Collects select expressions as plain text through a builder and freezes them into an
 * unmodifiable list when built.
 */
package com.appdynamics.analytics.framework.adql.statement;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * Select expressions given as ADQL text, each with an optional alias.
 */
public class RawSelectClause {

    private final List<String> fields;

    private RawSelectClause(List<String> fields) {
        this.fields = ImmutableList.copyOf(fields);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * @return the select expressions as written, aliases included
     */
    public List<String> getFields() {
        return fields;
    }

    public String serializeToString() {
        // Statement reads the list through getFields and joins it itself, so this result is used
        // only when called directly.
        return String.join(", ", fields);
    }

    public static class Builder {

        private final List<String> fields = new ArrayList<>();

        public Builder addField(String expression) {
            fields.add(expression);
            return this;
        }

        public Builder addAliasedField(String expression, String alias) {
            // The alias is glued on as text, so ("count(*)", "n") is stored as "count(*) AS n".
            fields.add(expression + " AS " + alias);
            return this;
        }

        public RawSelectClause build() {
            // Each build copies the current list, so adding fields after build leaves the built
            // clause unchanged.
            return new RawSelectClause(fields);
        }
    }
}
