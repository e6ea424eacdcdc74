/*
 * Declares constant type ids the configuration service uses in the entity store: entity types for
 * scopes, rules and transaction match rules, and the relationship types linking rules, scopes,
 * tiers, applications and accounts. Entity ids are built from fully qualified class-name strings,
 * and relationship ids from two type ids plus a relationship name through
 * MdsMetadata.createRelationshipId. Interface fields are implicitly public static final and
 * initialize in textual order, so the entity ids must stay above the relationship constants that
 * read them.
 */
package com.appdynamics.platform.services.config.model;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;

public interface ConfigMetadata {

    NameEntityId CONFIG_SCOPE_ENTITY_TYPE_ID =
            EntityId.createEntityId("com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeEntity",
                    NameEntityId.class);

    NameEntityId CONFIG_RULE_ENTITY_TYPE_ID =
            EntityId.createEntityId("com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigRuleEntity",
                    NameEntityId.class);
    NameEntityId TX_MATCH_RULE_ENTITY_TYPE_ID =
            EntityId.createEntityId("com.appdynamics.platform.services.configuration.impl.persistenceapi.model.txdetection.TxMatchRuleEntity",
                    NameEntityId.class);

    NameEntityId RULE_SCOPE_ENTITY_RELATIONSHIP_TYPE_ID =
            MdsMetadata.createRelationshipId(CONFIG_RULE_ENTITY_TYPE_ID,
                    CONFIG_SCOPE_ENTITY_TYPE_ID, "configRuleScope");

    /**
     * Unlike the other relationships here, this one passes the tier type first and the rule type
     * second.
     */
    NameEntityId TIER_RULE_ENTITY_RELATIONSHIP_TYPE_ID =
            MdsMetadata.createRelationshipId(TopologyMetadata.TIER_ENTITY_TYPE_ID,
                    CONFIG_RULE_ENTITY_TYPE_ID, "tierRule");

    NameEntityId RULE_APP_ENTITY_RELATIONSHIP_TYPE_ID =
            MdsMetadata.createRelationshipId(CONFIG_RULE_ENTITY_TYPE_ID,
                    TopologyMetadata.APPLICATION_ENTITY_TYPE_ID, "configRuleApp");

    NameEntityId SCOPE_APP_ENTITY_RELATIONSHIP_TYPE_ID =
            MdsMetadata.createRelationshipId(CONFIG_SCOPE_ENTITY_TYPE_ID,
                    TopologyMetadata.APPLICATION_ENTITY_TYPE_ID, "configScopeApp");

    /**
     * Include and exclude link the same pair of types, scope and tier, and differ only by name,
     * which alone tells them apart.
     */
    NameEntityId SCOPE_TIER_INCLUDE_ENTITY_RELATIONSHIP_TYPE_ID =
            MdsMetadata.createRelationshipId(CONFIG_SCOPE_ENTITY_TYPE_ID,
                    TopologyMetadata.TIER_ENTITY_TYPE_ID, "configScopeTierInclude");

    NameEntityId SCOPE_TIER_EXCLUDE_ENTITY_RELATIONSHIP_TYPE_ID =
            MdsMetadata.createRelationshipId(CONFIG_SCOPE_ENTITY_TYPE_ID,
                    TopologyMetadata.TIER_ENTITY_TYPE_ID, "configScopeTierExclude");

    /**
     * Ties a scope to an account type from the auth metadata rather than to an application.
     */
    NameEntityId DEFAULT_SCOPE_ACCOUNT_ENTITY_RELATIONSHIP_TYPE_ID =
            MdsMetadata.createRelationshipId(CONFIG_SCOPE_ENTITY_TYPE_ID,
                    AuthMetadata.Account_ENTITY_TYPE_ID, "defaultConfigScopeAccount");

}
