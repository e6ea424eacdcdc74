package com.appdynamics.analytics.shared.rest.dto.auth.apikey;

/**
 * Named as KeyPermission: DefaultApiKeyManager converts between them by name.
 */
public enum ApiType {
    QUERY, PUBLISH, MANAGE_SCHEMA
}
