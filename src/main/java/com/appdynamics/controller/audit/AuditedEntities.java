package com.appdynamics.controller.audit;

import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The entity types whose changes are written to the audit log: the configuration that users
 * create, change and delete. A new auditable entity type must be added here.
 */
public final class AuditedEntities {

    private static final Set<EntityType> AUDITED_ENTITY_TYPES = Collections.unmodifiableSet(EnumSet.of(
            EntityType.ACCOUNT,
            EntityType.USER,
            EntityType.GROUP,
            EntityType.ACCOUNT_ROLE,
            EntityType.LDAP_CONFIGURATION,
            EntityType.SAML_CONFIGURATION,
            EntityType.LICENSE_RULE,
            EntityType.GLOBAL_CONFIGURATION,
            EntityType.APPLICATION,
            EntityType.APPLICATION_COMPONENT,
            EntityType.APPLICATION_COMPONENT_NODE,
            EntityType.APPLICATION_CONFIGURATION,
            EntityType.BUSINESS_TRANSACTION,
            EntityType.POLICY,
            EntityType.ACTION,
            EntityType.ACTION_SUPPRESSION,
            EntityType.ACTION_SUPPRESSION_WINDOW,
            EntityType.EVENT_REACTOR,
            EntityType.DASHBOARD,
            EntityType.SCHEDULED_REPORT));

    private AuditedEntities() {
    }

    public static boolean needsAudit(EntityType entityType) {
        return entityType != null && AUDITED_ENTITY_TYPES.contains(entityType);
    }
}
