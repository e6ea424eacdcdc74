/*
 * Runs a scope string as a query on the entity manager and returns each result row as text. The
 * scope check runs first, and a failed check gives an empty set. Otherwise each row goes through
 * String.valueOf, so a null row becomes "null" and equal rows collapse into one entry. The
 * returned set cannot be modified.
 */
package com.appdynamics.platform.mds.rbac;

import com.appdynamics.controller.mds.rbac.ControllerPermissionScopeLoader;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.validation.constraints.NotNull;

@Singleton
public class ControllerPermissionScopeLoaderImpl implements ControllerPermissionScopeLoader {

    /**
     * A provider, so the EntityManager is fetched through get() on each call rather than held by
     * this singleton.
     */
    protected final Provider<EntityManager> emProvider;

    private static Logger logger = Logger.getLogger(ControllerPermissionScopeLoaderImpl.class.getName());

    @Inject
    public ControllerPermissionScopeLoaderImpl(Provider<EntityManager> emProvider) {
        this.emProvider = emProvider;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Set<String> getIdsFromPermissionScope(EntityType entityType, @NotNull String scope) {
        if (!verifyScope(entityType, scope)) {
            logger.log(Level.WARNING, "Invalid Parameter error. Scope :" + scope + ". is invalid.");
            return Collections.emptySet();
        }

        // The scope itself is the query text, given to createQuery; entityType is used only by the
        // scope check.
        Query query = emProvider.get().createQuery(scope);
        @SuppressWarnings("unchecked")
        List<Object> rawResults = (List<Object>) query.getResultList();
        // A null list is treated like an empty one, and both give an empty set.
        if (rawResults == null) {
            return Collections.emptySet();
        }

        // Sized to the row count; for example, rows 7, 7 and 9 give the set {"7", "9"}.
        Set<String> result = new HashSet<String>(rawResults.size());
        for (Object row : rawResults) {
            result.add(String.valueOf(row));
        }

        return Collections.unmodifiableSet(result);
    }

    private boolean verifyScope(EntityType entityType, String scope) {
        // no validation yet; every scope is accepted
        return true;
    }

}
