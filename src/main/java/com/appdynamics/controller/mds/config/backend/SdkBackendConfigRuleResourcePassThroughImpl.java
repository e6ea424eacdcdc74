/*
 * Bridges calls that use numeric controller ids to the SDK backend config resource, which is keyed
 * by UUIDs. Most methods first turn the numeric account id into a UUID through the mapping-row
 * manager. Where needed they then map the application or tier id the same way and forward the call
 * with those UUIDs. Methods that already receive string ids parse them directly, with no mapping
 * lookup. Every public method is marked with @MdsRequestContext; one also has
 * elevateToRootIfSystem and autoImpersonate set.
 */
package com.appdynamics.controller.mds.config.backend;

import com.appdynamics.controller.mds.base.MdsBridgeServiceImpl;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.config.sdk.model.BackendConfig;
import com.appdynamics.platform.services.config.sdk.model.BackendConfigsMigrationDataContainer;
import com.appdynamics.platform.services.config.sdk.resource.SdkBackendConfigRuleResource;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.Collection;
import java.util.UUID;

public class SdkBackendConfigRuleResourcePassThroughImpl extends MdsBridgeServiceImpl implements SdkBackendConfigRuleResourcePassThrough {

    private final SdkBackendConfigRuleResource sdkBackendConfigRuleResource;
    private final MdsMappingRowManager mdsMappingRowManager;

    @Inject
    public SdkBackendConfigRuleResourcePassThroughImpl(RequestContextSessionService requestContextService,
                                                       SdkBackendConfigRuleResource sdkBackendConfigRuleResource,
                                                       MdsMappingRowManager mdsMappingRowManager) {
        // The mapping-row manager goes both to the superclass and into this class's own field,
        // which the private id helpers below use.
        super(requestContextService, mdsMappingRowManager);
        this.sdkBackendConfigRuleResource = sdkBackendConfigRuleResource;
        this.mdsMappingRowManager = mdsMappingRowManager;
    }

    @Override
    @MdsRequestContext
    public Collection<BackendConfig> getByApplicationId(long applicationId, long accountId) {
        // If no mapping exists and the manager returns null, UUID.fromString throws, so the
        // resource is never reached.
        UUID mdsAccountId = getMdsAccountId(accountId);
        // The application UUID is looked up only by the numeric application id, through the
        // APPLICATION mapping.
        final UUID mdsApplicationId = getApplicationId(applicationId, mdsAccountId);
        return sdkBackendConfigRuleResource.getByApplicationId(mdsApplicationId, mdsAccountId);
    }

    @Override
    @MdsRequestContext
    public Collection<BackendConfig> getByTierId(long tierId, long accountId) {
        UUID mdsAccountId = getMdsAccountId(accountId);
        // Tiers are mapped under the APPLICATION_COMPONENT entity type, the same type the agent
        // pass-through uses for tier ids.
        final UUID mdsTierId = getMdsTierId(tierId, mdsAccountId);
        return sdkBackendConfigRuleResource.getByTierId(mdsTierId, mdsAccountId);
    }

    @Override
    @MdsRequestContext
    public void createOrUpdateMany(Collection<BackendConfig> dtos, long applicationId, long accountId) {
        UUID mdsAccountId = getMdsAccountId(accountId);
        final UUID mdsApplicationId = getApplicationId(applicationId, mdsAccountId);
        sdkBackendConfigRuleResource.createOrUpdateMany(dtos, mdsApplicationId, mdsAccountId);
    }

    @Override
    @MdsRequestContext
    public void createOrUpdateOne(BackendConfig dto, UUID backendConfigId, long applicationId, long accountId) {
        UUID mdsAccountId = getMdsAccountId(accountId);
        final UUID mdsApplicationId = getApplicationId(applicationId, mdsAccountId);
        sdkBackendConfigRuleResource.createOrUpdateOne(dto, backendConfigId, mdsApplicationId, mdsAccountId);
    }

    @Override
    @MdsRequestContext
    public Collection<BackendConfig> getByScope(UUID scopeId, long accountId) {
        UUID mdsAccountId = getMdsAccountId(accountId);
        // Only the account is mapped; the scope UUID is forwarded as given.
        return sdkBackendConfigRuleResource.getByScope(scopeId, mdsAccountId);
    }

    @Override
    @MdsRequestContext
    public Collection<BackendConfig> getByScopes(String accountId, Collection<UUID> scopeIds) {
        // The account id is already a UUID string, so it is parsed rather than looked up; a
        // malformed string throws IllegalArgumentException.
        UUID mdsAccountId = UUID.fromString(accountId);
        return sdkBackendConfigRuleResource.getByScopes(scopeIds, mdsAccountId);
    }

    @Override
    @MdsRequestContext
    public void deleteMany(Collection<UUID> ids, long accountId) {
        UUID mdsAccountId = getMdsAccountId(accountId);
        sdkBackendConfigRuleResource.deleteMany(ids, mdsAccountId);
    }

    @Override
    @MdsRequestContext
    public void deleteOne(UUID id, long accountId) {
        UUID mdsAccountId = getMdsAccountId(accountId);
        sdkBackendConfigRuleResource.deleteOne(id, mdsAccountId);
    }

    @Override
    @MdsRequestContext(elevateToRootIfSystem = true, autoImpersonate = true)
    public void createDefaultBackendConfigsForApplication(String accountId, String applicationId) {
        // Both ids arrive as UUID strings and are parsed directly, so this path needs no mapping
        // rows.
        UUID mdsAccountId = UUID.fromString(accountId);
        UUID mdsApplicationId = UUID.fromString(applicationId);
        sdkBackendConfigRuleResource.createDefaultBackendConfigsForApplication(mdsApplicationId, mdsAccountId);
    }

    @Override
    @MdsRequestContext
    public void migrateBackendConfigs(BackendConfigsMigrationDataContainer backendConfigsMigrationDataContainer, long accountId) {
        UUID mdsAccountId = getMdsAccountId(accountId);
        // The resource method has a different name, migrateAutodiscoveryBackendConfig, and
        // receives the migration container unchanged.
        sdkBackendConfigRuleResource.migrateAutodiscoveryBackendConfig(backendConfigsMigrationDataContainer, mdsAccountId);
    }

    /**
     * Looks up the account's UUID string under the ACCOUNT entity type and parses it.
     */
    private UUID getMdsAccountId(long accountId) {
        return UUID.fromString(mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, accountId));
    }

    private UUID getApplicationId(long applicationId, UUID accountKey) {
        return UUID.fromString(mdsMappingRowManager.getMdsGuidForEntity(EntityType.APPLICATION, applicationId));
    }

    private UUID getMdsTierId(long tierId, UUID accountKey) {
        return UUID.fromString(mdsMappingRowManager.getMdsGuidForEntity(EntityType.APPLICATION_COMPONENT, tierId));
    }

    protected Object getMdsEntity(CommonModel.ObjectReference reference) {
        return null;
    }

    public Object getByLegacyId(long entityId) {
        return null;
    }

    protected String getMdsTypeName() {
        return null;
    }
}
