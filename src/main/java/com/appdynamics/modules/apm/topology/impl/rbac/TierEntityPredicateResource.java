/*
 * Resolves an entity predicate to the set of tier ids that match it, for permission-scope
 * filtering of the TIER entity type. The tier lookup runs in a root request context, so the query
 * itself is not narrowed by the caller's permissions, and each matching tier is reduced to the id
 * of its object reference.
 */
package com.appdynamics.modules.apm.topology.impl.rbac;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.service.TierResource;
import com.appdynamics.platform.identityaccess.scope.PermissionScopeEntityPredicateResource;
import com.appdynamics.platform.services.common.BackgroundRequestContextSessionService;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Implementation for Entity Resource which gives list of IDs for Tier Entity.
 */
@Singleton
public class TierEntityPredicateResource implements PermissionScopeEntityPredicateResource {

    private final TierResource tierResource;
    private final BackgroundRequestContextSessionService requestContextService;

    @Inject
    public TierEntityPredicateResource(TierResource tierResource, BackgroundRequestContextSessionService
            requestContextService) {
        this.tierResource = tierResource;
        this.requestContextService = requestContextService;
    }

    @Override
    public Set<String> getEntityIdsByPredicate(final String entityPredicate) throws Exception {
        // The query is wrapped in a Callable so that runAsRootContext can run it under the root
        // context and hand its result back; any exception from the tier query propagates out of
        // this method.
        Callable<Collection<Model.Tier>> callable = new Callable<Collection<Model.Tier>>() {
            @Override
            public Collection<Model.Tier> call() throws Exception {
                return tierResource.getAllTierMatchingPredicate(entityPredicate);
            }
        };

        Collection<Model.Tier> tiers = requestContextService.runAsRootContext(callable);
        // The set is sized to the tier count; tiers sharing an id collapse into one entry, so the
        // set can be smaller than the collection.
        Set<String> entityIdSet = new HashSet<>(tiers.size());
        for (Model.Tier tier : tiers) {
            entityIdSet.add(tier.getObjectReference().getId());
        }

        return entityIdSet;
    }

    @Override
    public AccessibleEntityType getAccessibleEntityType() {
        return AccessibleEntityType.TIER;
    }
}
