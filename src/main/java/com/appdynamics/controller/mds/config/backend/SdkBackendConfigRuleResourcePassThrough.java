/*
 * Declares SDK backend config operations: reads by application, tier or scope, single and bulk
 * create-or-update and delete, default config creation for an application, and migration. Most
 * methods take numeric application, tier and account ids. getByScopes and
 * createDefaultBackendConfigsForApplication take account and application ids as strings instead.
 * Scope and config ids are always UUIDs.
 */
package com.appdynamics.controller.mds.config.backend;

import com.appdynamics.controller.mds.base.MdsBridgeService;
import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.config.sdk.model.BackendConfig;
import com.appdynamics.platform.services.config.sdk.model.BackendConfigsMigrationDataContainer;

import java.util.Collection;
import java.util.UUID;

public interface SdkBackendConfigRuleResourcePassThrough extends MdsIntercepted, MdsBridgeService {
    Collection<BackendConfig> getByApplicationId(long applicationId, long accountId);
    Collection<BackendConfig> getByTierId(long tierId, long accountId);
    void createOrUpdateMany(Collection<BackendConfig> dtos, long applicationId, long accountId);
    void createOrUpdateOne(BackendConfig dto, UUID backendConfigId, long applicationId, long accountId);
    /**
     * The account id comes first here and as a string, unlike getByScope, which takes a numeric
     * account id last.
     */
    Collection<BackendConfig> getByScopes(String accountId, Collection<UUID> scopeIds);
    Collection<BackendConfig> getByScope(UUID scopeId, long accountId);
    void deleteMany(Collection<UUID> ids, long accountId);
    void deleteOne(UUID id, long accountId);
    void createDefaultBackendConfigsForApplication(String accountId, String applicationId);
    void migrateBackendConfigs(BackendConfigsMigrationDataContainer backendConfigsMigrationDataContainer, long accountId);
}
