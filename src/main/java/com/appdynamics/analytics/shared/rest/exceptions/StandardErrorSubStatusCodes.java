package com.appdynamics.analytics.shared.rest.exceptions;

/**
 * Error codes the analytics services put in an error response next to the HTTP status.
 */
public enum StandardErrorSubStatusCodes {
    INVALID_EVENT_TYPE("Invalid.EventType"),
    MISSING_EVENT_TYPE("Missing.EventType"),
    INVALID_REGEX_PATTERN("Invalid.RegexPattern");

    private final String subStatusCode;

    StandardErrorSubStatusCodes(String subStatusCode) {
        this.subStatusCode = subStatusCode;
    }

    public String getSubStatusCode() {
        return subStatusCode;
    }
}
