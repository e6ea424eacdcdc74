package com.appdynamics.limits;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Set;

/**
 * Used for checking if a create/delete operation is allowed and updating the count for limits.
 */
public interface EntityLifecycle {

    /**
     * Returns false, or throws when asked, once any limit for the new entity is reached.
     */
    boolean checkCreate(Set<EntityDefinition> scopes, boolean throwExceptionOnLimitIsReached) throws ServerException;

    void onAfterCreate(Set<EntityDefinition> scopes);

    void onBeforeDelete(Set<EntityDefinition> scopes);

    /**
     * Like onBeforeDelete, but reports no churn metric.
     */
    void onBeforeDeleteParent(Set<EntityDefinition> scopes);

    void onDeactivate(Set<EntityDefinition> scopes);

    void onActivate(Set<EntityDefinition> scopes);
}
