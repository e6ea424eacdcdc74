package com.appdynamics.platform.services.config.ui.model;

/**
 * How a match condition compares the property with its match string.
 */
public enum MatchType {
    EQUALS,
    STARTS_WITH,
    ENDS_WITH,
    CONTAINS,
    REGEX
}
