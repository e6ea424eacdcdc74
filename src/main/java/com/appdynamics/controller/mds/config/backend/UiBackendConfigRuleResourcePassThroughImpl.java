/*
 * Serves backend config rules by turning the controller's numeric account, application and tier
 * ids into UUIDs and forwarding each call to the UI backend config rule resource. Each public
 * method first resolves its ids through the mapping row manager, then makes exactly one resource
 * call with the resolved values. Scope ids and config ids are already UUIDs, so they pass through
 * unchanged and only the account id is resolved. The createOrUpdate, collection getByScope and
 * delete methods hold no logic of their own and forward to createOrUpdateMany, getByScopes and
 * deleteMany. The class keeps no state beyond the two injected collaborators.
 */
package com.appdynamics.controller.mds.config.backend;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.config.ui.model.BackendConfig;
import com.appdynamics.platform.services.config.ui.resource.UiBackendConfigRuleResource;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.Collection;
import java.util.UUID;

public class UiBackendConfigRuleResourcePassThroughImpl implements UiBackendConfigRuleResourcePassThrough {

    private final UiBackendConfigRuleResource uiBackendConfigRuleResource;
    private final MdsMappingRowManager mdsMappingRowManager;

    @Inject
    public UiBackendConfigRuleResourcePassThroughImpl(UiBackendConfigRuleResource uiBackendConfigRuleResource, MdsMappingRowManager mdsMappingRowManager) {
        this.uiBackendConfigRuleResource = uiBackendConfigRuleResource;
        this.mdsMappingRowManager = mdsMappingRowManager;
    }

    @MdsRequestContext
    @Override
    public Collection<BackendConfig> getByApplicationId(long applicationId, long accountId) {
        // The account is resolved before the application, so a failed lookup for either one stops
        // the call before the resource is reached.
        UUID mdsAccountId = getMdsAccountId(accountId);
        UUID mdsApplicationId = getApplicationId(applicationId);
        return uiBackendConfigRuleResource.getByApplicationId(mdsApplicationId, mdsAccountId);
    }

    @MdsRequestContext
    @Override
    public Collection<BackendConfig> getByTierId(long tierId, long accountId) {
        UUID mdsAccountId = getMdsAccountId(accountId);
        UUID mdsTierId = getMdsTierId(tierId);
        return uiBackendConfigRuleResource.getByTierId(mdsTierId, mdsAccountId);
    }

    @Override
    public void createOrUpdate(Collection<BackendConfig> dtos, long applicationId, long accountId) {
        // Forwards the same arguments to createOrUpdateMany, so both entry points resolve ids the
        // same way.
        createOrUpdateMany(dtos, applicationId, accountId);
    }

    @MdsRequestContext
    @Override
    public void createOrUpdateMany(Collection<BackendConfig> dtos, long applicationId, long accountId) {
        UUID mdsAccountId = getMdsAccountId(accountId);
        UUID mdsApplicationId = getApplicationId(applicationId);
        uiBackendConfigRuleResource.createOrUpdateMany(dtos, mdsApplicationId, mdsAccountId);
    }

    @MdsRequestContext
    @Override
    public void createOrUpdateOne(BackendConfig dto, UUID backendConfigId, long applicationId, long accountId) {
        UUID mdsAccountId = getMdsAccountId(accountId);
        UUID mdsApplicationId = getApplicationId(applicationId);
        // backendConfigId is already a UUID and is passed on unchanged; only the application and
        // account ids go through the mapping.
        uiBackendConfigRuleResource.createOrUpdateOne(dto, backendConfigId, mdsApplicationId, mdsAccountId);
    }

    @MdsRequestContext
    @Override
    public Collection<BackendConfig> getByScope(Collection<UUID> scopeIds, long accountId) {
        // The collection form of getByScope is an alias, and its results match getByScopes for the
        // same input.
        return getByScopes(scopeIds, accountId);
    }

    @MdsRequestContext
    @Override
    public Collection<BackendConfig> getByScopes(Collection<UUID> scopeIds, long accountId) {
        UUID mdsAccountId = getMdsAccountId(accountId);
        // Scope ids are used exactly as given; the account id is the only one translated.
        return uiBackendConfigRuleResource.getByScopes(scopeIds, mdsAccountId);
    }

    @MdsRequestContext
    @Override
    public Collection<BackendConfig> getByScope(UUID scopeId, long accountId) {
        UUID mdsAccountId = getMdsAccountId(accountId);
        return uiBackendConfigRuleResource.getByScope(scopeId, mdsAccountId);
    }

    @MdsRequestContext
    @Override
    public void delete(Collection<UUID> ids, long accountId) {
        // Alias of deleteMany; the ids are config UUIDs and need no mapping.
        deleteMany(ids, accountId);
    }

    @MdsRequestContext
    @Override
    public void deleteMany(Collection<UUID> ids, long accountId) {
        UUID mdsAccountId = getMdsAccountId(accountId);
        uiBackendConfigRuleResource.deleteMany(ids, mdsAccountId);
    }

    @MdsRequestContext
    @Override
    public void deleteOne(UUID id, long accountId) {
        UUID mdsAccountId = getMdsAccountId(accountId);
        uiBackendConfigRuleResource.deleteOne(id, mdsAccountId);
    }

    /**
     * All three helpers share one pattern: look up the mapped GUID string for an entity type and
     * numeric id, then parse it. UUID.fromString throws IllegalArgumentException if the returned
     * string is not in UUID form.
     */
    private UUID getMdsAccountId(long accountId) {
        return UUID.fromString(mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, accountId));
    }

    private UUID getApplicationId(long applicationId) {
        return UUID.fromString(mdsMappingRowManager.getMdsGuidForEntity(EntityType.APPLICATION, applicationId));
    }

    private UUID getMdsTierId(long tierId) {
        // A tier is looked up under the APPLICATION_COMPONENT entity type.
        return UUID.fromString(mdsMappingRowManager.getMdsGuidForEntity(EntityType.APPLICATION_COMPONENT, tierId));
    }
}
