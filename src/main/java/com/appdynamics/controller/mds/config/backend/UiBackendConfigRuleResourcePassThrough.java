/*
 * Declares UI-facing backend config operations keyed by numeric application, tier and account ids,
 * with UUID scope and config ids. The deprecated createOrUpdate, getByScope over a collection, and
 * delete have the same parameter lists as createOrUpdateMany, getByScopes and deleteMany.
 */
package com.appdynamics.controller.mds.config.backend;

import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.config.ui.model.BackendConfig;

import java.util.Collection;
import java.util.UUID;

public interface UiBackendConfigRuleResourcePassThrough extends MdsIntercepted {
    Collection<BackendConfig> getByApplicationId(long applicationId, long accountId);
    Collection<BackendConfig> getByTierId(long tierId, long accountId);
    @Deprecated
    void createOrUpdate(Collection<BackendConfig> dtos, long applicationId, long accountId);
    void createOrUpdateMany(Collection<BackendConfig> dtos, long applicationId, long accountId);
    void createOrUpdateOne(BackendConfig dto, UUID backendConfigId, long applicationId, long accountId);
    @Deprecated
    Collection<BackendConfig> getByScope(Collection<UUID> scopeIds, long accountId);
    Collection<BackendConfig> getByScopes(Collection<UUID> scopeIds, long accountId);
    /**
     * Overloads the deprecated getByScope: this form takes a single scope UUID rather than a
     * collection.
     */
    Collection<BackendConfig> getByScope(UUID scopeId, long accountId);
    @Deprecated
    void delete(Collection<UUID> ids, long accountId);
    void deleteMany(Collection<UUID> ids, long accountId);
    void deleteOne(UUID id, long accountId);
}
