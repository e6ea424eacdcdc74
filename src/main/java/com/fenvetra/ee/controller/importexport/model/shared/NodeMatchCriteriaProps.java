/*
 * Enumerates three node match property kinds, each carrying a fixed lowercase key string that
 * getProperty returns.
 */
package com.fenvetra.ee.controller.importexport.model.shared;

public enum NodeMatchCriteriaProps {
    ENVIRONMENT_VARIABLES("environment"),
    META_INFO("meta-info"),
    SYSTEM("system"),

    ;

    private final String property;

    NodeMatchCriteriaProps(String property) {
        this.property = property;
    }

    public String getProperty() {
        return property;
    }
}
