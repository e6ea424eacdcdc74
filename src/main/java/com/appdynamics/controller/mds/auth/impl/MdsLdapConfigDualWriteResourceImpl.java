/*
 * Mirrors each controller LDAP configuration into the auth service's LDAP configuration resource,
 * one MDS entity per controller row. Create gives the entity a fresh random GUID under the MDS
 * account the loader names, and saves that GUID in the mapping row once the resource accepted it.
 * Update reuses the stored GUID through mappedReference and falls back to create when there is
 * none. Writes and deletes act as the root of the owning account, and toMds flattens the
 * connection, user query and groups query into one flat model.
 */
package com.appdynamics.controller.mds.auth.impl;

import com.appdynamics.controller.mds.auth.LdapConfigEntityLoader;
import com.appdynamics.controller.mds.auth.MdsLdapConfigDualWriteResource;
import com.appdynamics.controller.mds.base.BaseDualWriteResource;
import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.dto.LDAPConnectionConfig;
import com.fenvetra.ee.controller.api.dto.LDAPGroupsQuery;
import com.fenvetra.ee.controller.api.dto.LDAPUserQuery;

/**
 * Writes the LDAP configurations of the controller's accounts to the auth service and keeps their
 * MDS GUIDs.
 */
@Singleton
public class MdsLdapConfigDualWriteResourceImpl extends BaseDualWriteResource implements MdsLdapConfigDualWriteResource {

    private final LdapConfigurationResource ldapConfigurationResource;
    private final LdapConfigEntityLoader ldapConfigEntityLoader;

    @Inject
    public MdsLdapConfigDualWriteResourceImpl(RequestContextSessionService requestContextSessionService,
                                              MdsMappingRowManager mdsMappingRowManager,
                                              LdapConfigurationResource ldapConfigurationResource,
                                              LdapConfigEntityLoader ldapConfigEntityLoader) {
        super(requestContextSessionService, mdsMappingRowManager);
        this.ldapConfigurationResource = ldapConfigurationResource;
        this.ldapConfigEntityLoader = ldapConfigEntityLoader;
    }

    @Override
    public void createMdsEntity(LDAPConfiguration legacyDTO) {
        // The loader decides the owning account; with a null id the call is not impersonated and
        // the reference carries no account id.
        String mdsAccountId = ldapConfigEntityLoader.getMdsAccountIdForEntity(legacyDTO.getId());
        // A new GUID is drawn on each attempt, so a create that failed before its row was saved
        // gets a different one on the next try.
        String guid = newMdsGuid();
        Model.LdapConfiguration config = toMds(legacyDTO,
                reference(guid, AuthMetadata.LdapConfig_ENTITY_TYPE_ID, mdsAccountId));
        // The config is created inside the owning account, acting as its root, before any mapping
        // row exists.
        callMds(() -> ldapConfigurationResource.createLdapConfig(config), mdsAccountId);
        // Because the row is saved after the create, a failed create leaves no row and sync treats
        // the config as new again.
        saveMapping(EntityType.LDAP_CONFIGURATION, legacyDTO.getId(), mdsAccountId, guid);
    }

    @Override
    public void updateMdsEntity(LDAPConfiguration legacyDTO) {
        String mdsAccountId = ldapConfigEntityLoader.getMdsAccountIdForEntity(legacyDTO.getId());
        // The GUID comes from the row, and the reference is rebuilt with the account id looked up
        // now; the result is null when no row exists.
        CommonModel.ObjectReference ref = mappedReference(EntityType.LDAP_CONFIGURATION, legacyDTO.getId(),
                AuthMetadata.LdapConfig_ENTITY_TYPE_ID, mdsAccountId);
        if (ref == null) {
            // No row means MDS never got this config, so it is created, which also saves the row.
            createMdsEntity(legacyDTO);
            return;
        }
        Model.LdapConfiguration config = toMds(legacyDTO, ref);
        callMds(() -> ldapConfigurationResource.updateLdapConfig(config), mdsAccountId);
        // Only the row's update time moves; the GUID is unchanged.
        touchMapping(EntityType.LDAP_CONFIGURATION, legacyDTO.getId(), mdsAccountId);
    }

    @Override
    public EntityDataSyncSummary syncAllEntities(boolean forceUpdate) {
        // Unmapped ids are created and mapped ones are updated only when forceUpdate is set; each
        // failing id is counted and the loop goes on.
        return syncEntities(EntityType.LDAP_CONFIGURATION, ldapConfigEntityLoader.getAllIds(), forceUpdate,
                id -> createMdsEntity(ldapConfigEntityLoader.getById(id)),
                id -> updateMdsEntity(ldapConfigEntityLoader.getById(id)));
    }

    @Override
    public void deleteMdsEntity(LegacyEntityReference legacyEntityReference) {
        // The GUID is looked up by entity id alone; without one there is nothing in MDS to delete.
        String guid = mdsMappingRowManager.getMdsGuidForEntity(EntityType.LDAP_CONFIGURATION,
                legacyEntityReference.getEntityId());
        if (guid != null) {
            // Acts as root of the account given by the reference's account key; the row is removed
            // only after the delete returned, so a failing delete keeps it.
            runMds(() -> ldapConfigurationResource.deleteLdapConfig(guid), legacyEntityReference.getAccountKey());
            removeMapping(EntityType.LDAP_CONFIGURATION, legacyEntityReference.getEntityId());
        }
    }

    private static Model.LdapConfiguration toMds(LDAPConfiguration config, CommonModel.ObjectReference ref) {
        // Scalar fields are always copied; nullable strings and enums are set only when present,
        // since protobuf setters reject null.
        Model.LdapConfiguration.Builder builder = Model.LdapConfiguration.newBuilder()
                .setObjectReference(ref)
                .setVersion(config.getVersion())
                .setEnablePaging(config.isEnablePaging())
                .setPageSize(config.getPageSize())
                .setLastSyncTime(config.getLastSyncTime())
                .setSyncInterval(config.getSyncInterval());
        if (config.getEncryptionScheme() != null) {
            builder.setEncryptionScheme(config.getEncryptionScheme());
        }
        if (config.getPagingControlType() != null) {
            // The paging control type goes as its enum constant name.
            builder.setPagingType(config.getPagingControlType().name());
        }
        LDAPConnectionConfig connection = config.getConnectionConfig();
        // Without a connection config, none of the host, port, bind DN, password, timeout or
        // referral fields are set; useSSL becomes secure.
        if (connection != null) {
            builder.setConnectionTimeOut(connection.getConnectionTimeOut())
                    .setEnableReferrals(connection.isEnableReferrals())
                    .setMaxReferralHops(connection.getMaxReferralHops())
                    .setPort(connection.getPort())
                    .setSecure(connection.isUseSSL());
            if (connection.getHost() != null) {
                builder.setHost(connection.getHost());
            }
            if (connection.getBindDN() != null) {
                builder.setBindDn(connection.getBindDN());
            }
            if (connection.getPassword() != null) {
                builder.setPassword(connection.getPassword());
            }
        }
        LDAPUserQuery userQuery = config.getUserQuery();
        // Each query block is optional; a missing block leaves all of its fields at their
        // defaults.
        if (userQuery != null) {
            setIfPresent(userQuery.getBaseDN(), builder::setUserQueryBaseDn);
            setIfPresent(userQuery.getDisplayNameAttribute(), builder::setUserQueryDisplayNameAttr);
            setIfPresent(userQuery.getEmailAttribute(), builder::setUserQueryEmailAttr);
            setIfPresent(userQuery.getFilter(), builder::setUserQueryFilter);
            setIfPresent(userQuery.getGroupsMembershipAttribute(), builder::setUserQueryGroupsMembershipAttr);
            setIfPresent(userQuery.getLoginAttribute(), builder::setUserQueryLoginAttr);
        }
        LDAPGroupsQuery groupsQuery = config.getGroupsQuery();
        if (groupsQuery != null) {
            // The nesting flag is a boolean and is set whenever a groups query exists.
            builder.setGroupsQueryNestingEnabled(groupsQuery.isNestingEnabled());
            setIfPresent(groupsQuery.getBaseDN(), builder::setGroupsQueryBaseDn);
            setIfPresent(groupsQuery.getDescriptionAttribute(), builder::setGroupsQueryDescriptionAttr);
            setIfPresent(groupsQuery.getDynamicGroupsFilter(), builder::setGroupsQueryDynGroupsFilter);
            setIfPresent(groupsQuery.getDynamicGroupsMemberAttribute(), builder::setGroupsQueryDynGroupsMemberAttr);
            setIfPresent(groupsQuery.getFilter(), builder::setGroupsQueryFilter);
            setIfPresent(groupsQuery.getNameAttribute(), builder::setGroupsQueryNameAttr);
            setIfPresent(groupsQuery.getReferencedUserMembershipAttribute(),
                    builder::setGroupsQueryReferenceUserMembershipAttr);
            setIfPresent(groupsQuery.getUserMembershipAttribute(), builder::setGroupsQueryUserMembershipAttr);
            setIfPresent(groupsQuery.getNestedGroupsMemberAttribute(), builder::setNestedGroupsMemberAttr);
        }
        return builder.build();
    }

    /**
     * Calls the setter only for a non-null value, so an absent string keeps the builder's default
     * instead of throwing.
     */
    private static void setIfPresent(String value, java.util.function.Consumer<String> setter) {
        if (value != null) {
            setter.accept(value);
        }
    }
}
