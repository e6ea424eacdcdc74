/*
 * Maps query tokens to comparison operators and groups them: a lookup keyed by token is built once
 * when the class loads, and three sets classify each operator as negated, pattern-matching or
 * list-valued, so callers can branch on a category rather than on single constants.
 */
package com.fenvetra.ee.controller.beans.analytics.slm;

import com.google.common.collect.ImmutableMap;

import java.util.EnumSet;
import java.util.Map;

/**
 * Comparison operators for SLM criteria filters; each constant keeps its token from the query
 * text.
 */
public enum Operator {

    EQUALS("=="),
    NOT_EQUALS("!="),
    LIKE("like"),
    IN("in"),
    NOT("not"),
    REGEX("regexp"),
    NOT_LIKE("not like"),
    NOT_IN("not in");

    private static final Map<String, Operator> OPERATOR_LOOKUP;
    /**
     * A constant may sit in more than one set: NOT_LIKE is both negated and pattern-matching,
     * NOT_IN both negated and list-valued.
     */
    private static final EnumSet<Operator> NOT_OPERATORS = EnumSet.of(NOT_EQUALS, NOT, NOT_LIKE, NOT_IN);
    private static final EnumSet<Operator> LIKE_OPERATORS = EnumSet.of(LIKE, NOT_LIKE);
    private static final EnumSet<Operator> LIST_OPERATORS = EnumSet.of(IN, NOT_IN);

    private final String value;

    Operator(String operator) {
        this.value = operator;
    }

    static {
        // ImmutableMap.Builder fails at build on duplicate keys, so every token must be unique.
        final ImmutableMap.Builder<String, Operator> mapBuilder = ImmutableMap.builder();
        for (Operator op : Operator.values()) {
            mapBuilder.put(op.value, op);
        }
        OPERATOR_LOOKUP = mapBuilder.build();
    }

    /**
     * A null argument yields false, since EnumSet.contains does not throw on null.
     */
    public static boolean isNotOperator(Operator operator) {
        return NOT_OPERATORS.contains(operator);
    }

    public static boolean isLikeOperator(Operator operator) {
        return LIKE_OPERATORS.contains(operator);
    }

    public static boolean isListOperator(Operator operator) {
        return LIST_OPERATORS.contains(operator);
    }
}
