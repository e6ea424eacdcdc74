/*
 * Declares scope persistence on the generic EntityDao keyed by UuidEntityId and an
 * application-scoped name key. It adds lookups from rules to their scopes, from scopes to tier and
 * rule references, type-filtered scope queries, a name-existence check and a batch delete.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.dao;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationIdScopedNameNaturalKey;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeEntity;
import com.appdynamics.platform.services.entitystore.dao.EntityDao;
import com.appdynamics.platform.services.entitystore.mappers.EntityRelMappingWithEntityRef;
import com.appdynamics.platform.services.entitystore.mappers.EntityRelMappingWithShortSummary;
import com.appdynamics.platform.services.entitystore.model.entity.EntityShortSummary;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.List;

public interface ConfigurationScopeDao extends EntityDao<UuidEntityId, ApplicationIdScopedNameNaturalKey, ConfigScopeEntity> {

    /**
     * Single-rule form; the batch form below returns relation mappings so that each summary stays
     * tied to its rule.
     */
    List<EntityShortSummary> getScopeSummaryForRule(String ruleId);

    List<EntityRelMappingWithShortSummary> getScopeSummaryForRules(List<String> ruleIds);

    /**
     * Batch form; its results are relation mappings, while the single-scope form returns bare
     * references.
     */
    List<EntityRelMappingWithEntityRef> getTierRefForScopes(List<String> scopeIds, String accountId);

    List<EntityReference<?>> getTierRefForScope(String scopeId, String accountId);

    /**
     * Like the tier lookup, this takes an account id next to the scope id.
     */
    List<EntityReference<?>> getRuleRefForScope(String scopeId, String accountId);

    /**
     * Takes the same filters as getScopesByTypes but returns only ids, not whole entities.
     */
    List<String> getScopeIdsByTypes(List<String> scopeTypes, List<EntityReference<?>> tierReferences, EntityReference<?> appEntityRef);

    List<ConfigScopeEntity> getScopesByTypes(List<String> scopeTypes, List<EntityReference<?>> tierReferences, EntityReference<?> appEntityRef);
    /**
     * Checks by scope name alone, with no application or account argument.
     */
    boolean checkIfScopeExists(String scopeName);

    void delete(List<String> scopeUUIDList);
}
