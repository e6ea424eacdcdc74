/*
 * Gathers constant entity-type ids for the license service's stored entities, each a NameEntityId
 * built from a fully qualified class name given as a string. As interface fields they are
 * implicitly public static final, created once when the interface initializes and shared by every
 * reader.
 */
package com.appdynamics.platform.services.license.model;

import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;

public interface LicenseEntityMetadata {
    /**
     * Each id is keyed by a class name written as a plain string, so the compiler does not check
     * it against the named class, and a rename of that class is not caught here.
     */
    NameEntityId LICENSE_RULE_ENTITY_TYPE_ID = new NameEntityId("com.appdynamics.platform.services.license.impl.persistenceapi.model.LicenseRuleEntity");
    NameEntityId ACCOUNT_LICENSE_USAGE_PERSISTABLE_TYPE_ID = new NameEntityId("com.appdynamics.platform.services.license.impl.persistenceapi.model.AccountLicenseUsagePersistable");
    NameEntityId AGG_ACCOUNT_LICENSE_USAGE_PERSISTABLE_TYPE_ID = new NameEntityId("com.appdynamics.platform.services.license.impl.persistenceapi.model.AggAccountLicenseUsagePersistable");
    NameEntityId LICENSE_RULE_LICENSE_USAGE_PERSISTABLE_TYPE_ID = new NameEntityId("com.appdynamics.platform.services.license.impl.persistenceapi.model.LicenseRuleLicenseUsagePersistable");
    NameEntityId AGG_LICENSE_RULE_LICENSE_USAGE_PERSISTABLE_TYPE_ID = new NameEntityId("com.appdynamics.platform.services.license.impl.persistenceapi.model.AggLicenseRuleLicenseUsagePersistable");
    NameEntityId ACCOUNT_LICENSE_ENTITY_TYPE_ID = new NameEntityId("com.appdynamics.platform.services.license.impl.persistenceapi.model.AccountLicenseEntity");
    NameEntityId ENTERPRISE_LICENSE_ENTITY_TYPE_ID = new NameEntityId("com.appdynamics.platform.services.license.impl.persistenceapi.model.EnterpriseLicenseEntity");
}
