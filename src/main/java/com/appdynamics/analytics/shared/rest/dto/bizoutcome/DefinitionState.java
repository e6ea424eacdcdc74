package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

/**
 * Where a business outcome definition is in its life: a draft, a validated draft, enabled,
 * disabled by a user or by the system, or deleted.
 */
public enum DefinitionState {
    DRAFT,
    VALID_DRAFT,
    ENABLED,
    USER_DISABLED,
    SYSTEM_DISABLED,
    DELETED
}
