package com.appdynamics.analytics.framework.adql.parser;

/**
 * Maps an event type as written in a query to the event type it stands for.
 */
public interface FuzzyEventTypeResolver {

    String resolve(String eventType);

    /**
     * @return a resolver that keeps every event type as written
     */
    static FuzzyEventTypeResolver noOpResolver() {
        return eventType -> eventType;
    }
}
