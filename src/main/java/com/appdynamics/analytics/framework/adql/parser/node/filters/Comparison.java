package com.appdynamics.analytics.framework.adql.parser.node.filters;

/**
 * Comparison operators of ADQL, with the text each is written as.
 */
public enum Comparison {
    EQ("="),
    NEQ("!="),
    GT(">"),
    GTE(">="),
    LT("<"),
    LTE("<=");

    private final String stringValue;

    Comparison(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    /**
     * @throws IllegalArgumentException if the text is no comparison operator
     */
    public static Comparison fromStringValue(String stringValue) {
        String trimmed = stringValue == null ? null : stringValue.trim();
        for (Comparison comparison : values()) {
            if (comparison.stringValue.equals(trimmed)) {
                return comparison;
            }
        }
        if ("<>".equals(trimmed)) {
            return NEQ;
        }
        throw new IllegalArgumentException("Unknown comparison operator: " + stringValue);
    }
}
