/*
 * Holds the single event type a statement reads from and writes it as "FROM " plus that name, with
 * no quoting or checks.
 */
package com.appdynamics.analytics.framework.adql.statement;

public class FromClause {

    private final String eventType;

    private FromClause(String eventType) {
        this.eventType = eventType;
    }

    public static FromClause from(String eventType) {
        return new FromClause(eventType);
    }

    public String getEventType() {
        return eventType;
    }

    public String serializeToString() {
        // A null event type yields the text "FROM null".
        return "FROM " + eventType;
    }
}
