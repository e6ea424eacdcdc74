/*
 * Declares permission checks for configuring backend detection on an application, on a tier, or on
 * every tier reached by a set of scopes.
 */
package com.appdynamics.platform.services.configuration.impl.business;

import java.util.Collection;
import java.util.UUID;

public interface BackendValidationManager {
    void validateConfigureBackendDetectionConfigOnApp(final UUID appId, final UUID accountId);

    void validateConfigureBackendDetectionConfigOnTier(final UUID tierId, final UUID accountId);

    void validateConfigureBackendDetectionOnAllTiersOfAllScopes(final Collection<UUID> scopeId, final UUID accountId);
}
