/*
 * Mirrors each controller SAML authentication config into the auth service's SAML configuration
 * resource. Create builds the MDS model with a fresh random GUID under the account the loader
 * names, and records that GUID in the mapping row after the resource accepted it. Update finds the
 * GUID through mappedReference and creates instead when there is none. Writes and deletes act as
 * root of the owning account, and toMds copies flags always and strings only when set.
 */
package com.appdynamics.controller.mds.auth.impl;

import com.appdynamics.controller.mds.auth.MdsSamlConfigDualWriteResource;
import com.appdynamics.controller.mds.auth.SamlConfigEntityLoader;
import com.appdynamics.controller.mds.base.BaseDualWriteResource;
import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.SamlConfigurationResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;

import java.util.function.Consumer;

/**
 * Writes the SAML settings of the controller's accounts to the auth service and keeps their MDS
 * GUIDs.
 */
@Singleton
public class MdsSamlConfigDualWriteResourceImpl extends BaseDualWriteResource implements MdsSamlConfigDualWriteResource {

    private final SamlConfigurationResource samlConfigurationResource;
    private final SamlConfigEntityLoader samlConfigEntityLoader;

    @Inject
    public MdsSamlConfigDualWriteResourceImpl(RequestContextSessionService requestContextSessionService,
                                              MdsMappingRowManager mdsMappingRowManager,
                                              SamlConfigurationResource samlConfigurationResource,
                                              SamlConfigEntityLoader samlConfigEntityLoader) {
        super(requestContextSessionService, mdsMappingRowManager);
        this.samlConfigurationResource = samlConfigurationResource;
        this.samlConfigEntityLoader = samlConfigEntityLoader;
    }

    @Override
    public void createMdsEntity(SAMLAuthenticationConfig legacySAMLDTO) {
        // The owning MDS account comes from the loader; with null the call is not impersonated and
        // the reference has no account id.
        String mdsAccountId = samlConfigEntityLoader.getMdsAccountIdForEntity(legacySAMLDTO.getId());
        // A fresh UUID is drawn per attempt, so a create that failed before its row was saved
        // retries under a new GUID.
        String guid = newMdsGuid();
        Model.SamlAuthConfiguration config = toMds(legacySAMLDTO,
                reference(guid, AuthMetadata.SamlAuthConfig_ENTITY_TYPE_ID, mdsAccountId));
        callMds(() -> samlConfigurationResource.createSamlConfig(config), mdsAccountId);
        // The row is written only once the create returned, so a failed create stays unmapped and
        // sync will create it again.
        saveMapping(EntityType.SAML_CONFIGURATION, legacySAMLDTO.getId(), mdsAccountId, guid);
    }

    @Override
    public void updateMdsEntity(SAMLAuthenticationConfig legacySAMLDTO) {
        String mdsAccountId = samlConfigEntityLoader.getMdsAccountIdForEntity(legacySAMLDTO.getId());
        // Null when the config has no row; otherwise the stored GUID with the account id looked up
        // now.
        CommonModel.ObjectReference ref = mappedReference(EntityType.SAML_CONFIGURATION, legacySAMLDTO.getId(),
                AuthMetadata.SamlAuthConfig_ENTITY_TYPE_ID, mdsAccountId);
        if (ref == null) {
            // An unmapped config is created instead, and create saves its row.
            createMdsEntity(legacySAMLDTO);
            return;
        }
        Model.SamlAuthConfiguration config = toMds(legacySAMLDTO, ref);
        callMds(() -> samlConfigurationResource.updateSamlConfig(config), mdsAccountId);
        // Only the update time of the row changes; the GUID stays the same.
        touchMapping(EntityType.SAML_CONFIGURATION, legacySAMLDTO.getId(), mdsAccountId);
    }

    @Override
    public EntityDataSyncSummary syncAllEntities(boolean forceUpdate) {
        // Unmapped ids are created and mapped ones are updated only with forceUpdate; a failing id
        // is counted and the rest still run.
        return syncEntities(EntityType.SAML_CONFIGURATION, samlConfigEntityLoader.getAllIds(), forceUpdate,
                id -> createMdsEntity(samlConfigEntityLoader.getById(id)),
                id -> updateMdsEntity(samlConfigEntityLoader.getById(id)));
    }

    @Override
    public void deleteMdsEntity(LegacyEntityReference legacyEntityReference) {
        // Looked up by entity id only; a config with no row is skipped without a remote call.
        String guid = mdsMappingRowManager.getMdsGuidForEntity(EntityType.SAML_CONFIGURATION,
                legacyEntityReference.getEntityId());
        if (guid != null) {
            // Acts as root of the account named by the reference's account key; the row goes only
            // after the delete returned, so a failed delete keeps it.
            runMds(() -> samlConfigurationResource.deleteSamlConfig(guid), legacyEntityReference.getAccountKey());
            removeMapping(EntityType.SAML_CONFIGURATION, legacyEntityReference.getEntityId());
        }
    }

    private static Model.SamlAuthConfiguration toMds(SAMLAuthenticationConfig config, CommonModel.ObjectReference ref) {
        // The version and the two boolean switches are always copied;
        // enableAttributeBasedAccessControl lands in supportAttributeBasedAccessControl.
        Model.SamlAuthConfiguration.Builder builder = Model.SamlAuthConfiguration.newBuilder()
                .setObjectReference(ref)
                .setVersion(config.getVersion())
                .setGroupValueInLdapFormat(config.isGroupValueInLdapFormat())
                .setSupportAttributeBasedAccessControl(config.isEnableAttributeBasedAccessControl());
        // Each string goes through setIfPresent because protobuf setters reject null; a missing
        // URL, certificate or attribute keeps the default.
        setIfPresent(config.getSamlLoginUrl(), builder::setLoginUrl);
        setIfPresent(config.getSamlLogoutUrl(), builder::setLogoutUrl);
        setIfPresent(config.getIdpCertificate(), builder::setCertificate);
        setIfPresent(config.getIdpCertificateFingerprint(), builder::setCertificateFingerprint);
        setIfPresent(config.getUserNameAttribute(), builder::setUserNameAttribute);
        setIfPresent(config.getDisplayNameAttribute(), builder::setDisplayNameAttribute);
        setIfPresent(config.getEmailAddressAttribute(), builder::setEmailAddressAttribute);
        setIfPresent(config.getGroupAttributeName(), builder::setGroupNameAttribute);
        setIfPresent(config.getSingularGroupValueDelimiter(), builder::setGroupValueDelimiter);
        setIfPresent(config.getSingularGroupValueRegEx(), builder::setGroupValueRegex);
        setIfPresent(config.getAccessControlAttribute(), builder::setAccessControlAttribute);
        setIfPresent(config.getAccessControlComparisonValue(), builder::setAccessControlComparisonValue);
        // Enum settings go as their constant names, and only when set.
        if (config.getGroupAttributeType() != null) {
            builder.setGroupAttributeType(config.getGroupAttributeType().name());
        }
        if (config.getAccessControlComparisonType() != null) {
            builder.setAccessControlComparisonType(config.getAccessControlComparisonType().name());
        }
        return builder.build();
    }

    /**
     * Skips null values, so an absent string neither throws nor overwrites the builder's default.
     */
    private static void setIfPresent(String value, Consumer<String> setter) {
        if (value != null) {
            setter.accept(value);
        }
    }
}
