/*
 * Builds an immutable lookup from affected entity to its policy once, at construction, and serves
 * reads from it.
 */
package com.appdynamics.alerting.healthrules.metadata;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A loaded health rule with the policy of each entity it affects.
 */
public class PolicyTemplateCacheImpl implements PolicyTemplateCache {

    private final PolicyTemplate policy;
    private final Map<EntityDefinition, AffectedEntityPolicy> affectedEntityPolicies;

    public PolicyTemplateCacheImpl(PolicyTemplate policy, Collection<? extends AffectedEntityPolicy> affectedEntityPolicies) {
        this.policy = policy;
        // LinkedHashMap keeps input order. If two policies name the same entity, the later one
        // replaces the earlier but takes its position.
        Map<EntityDefinition, AffectedEntityPolicy> byEntity = new LinkedHashMap<>();
        for (AffectedEntityPolicy aep : affectedEntityPolicies) {
            byEntity.put(aep.getAffectedEntity(), aep);
        }
        // The wrapped map cannot be changed, so getAffectedEntityPolicies returns a read-only
        // values view.
        this.affectedEntityPolicies = Collections.unmodifiableMap(byEntity);
    }

    @Override
    public Collection<AffectedEntityPolicy> getAffectedEntityPolicies() {
        return affectedEntityPolicies.values();
    }

    @Override
    public PolicyTemplate getPolicy() {
        return policy;
    }

    @Override
    public AffectedEntityPolicy getAffectedEntityPolicy(EntityDefinition affectedEntity) {
        // Null for an entity this health rule does not affect.
        return affectedEntityPolicies.get(affectedEntity);
    }
}
