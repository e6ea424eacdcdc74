package com.appdynamics.analytics.framework.adql.statement;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The LIMIT part of a statement. One limit applies to the results; each further limit applies to
 * the next level of grouping.
 */
public class LimitClause {

    private final List<Integer> limits;

    private LimitClause(List<Integer> limits) {
        this.limits = ImmutableList.copyOf(limits);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<Integer> getLimits() {
        return limits;
    }

    public String serializeToString() {
        if (limits.isEmpty()) {
            return "";
        }
        return "LIMIT " + limits.stream().map(String::valueOf).collect(Collectors.joining(", "));
    }

    public static class Builder {

        private final List<Integer> limits = new ArrayList<>();

        public Builder addLimit(int limit) {
            limits.add(limit);
            return this;
        }

        public LimitClause build() {
            return new LimitClause(limits);
        }
    }
}
