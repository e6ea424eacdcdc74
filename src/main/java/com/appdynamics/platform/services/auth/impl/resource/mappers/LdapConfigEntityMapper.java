/*
 * Converts LDAP configurations between LdapConfigurationEntity and Model.LdapConfiguration. Flags
 * and numeric settings are always copied in both directions. String settings are copied to the DTO
 * only when non-null and become null on the entity when the DTO leaves them unset. Only the bind
 * password passes through MapperSupport: it is decrypted toward the DTO and encrypted toward the
 * entity. Several names differ between the two sides (DN against Dn, Dynamic against Dyn,
 * Referenced against Reference, Attribute against Attr), so a new field needs its pairing written
 * in both directions.
 */
package com.appdynamics.platform.services.auth.impl.resource.mappers;

import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AuthEntityToDtoMapper;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.LdapConfigurationEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Converts LDAP configurations between the persistence entity and the DTO.
 *
 * <p>The bind password is a secret: converting a DTO encrypts it with SCS when SCS is initialized;
 * converting an entity decrypts it again, so the DTO always carries the plain password. Without SCS
 * the password is stored as given, as the controller's own LDAP configuration does. The encryption
 * scheme of the configuration is kept as given.
 */
public final class LdapConfigEntityMapper {

    private LdapConfigEntityMapper() {
    }

    public static Model.LdapConfiguration convert(LdapConfigurationEntity entity,
                                                  IScsDecryptionUtilityManager decryptionUtilityManager) {
        // Only the reference and version are set up front; a configuration has no name field.
        Model.LdapConfiguration.Builder builder = Model.LdapConfiguration.newBuilder()
                .setObjectReference(AuthEntityToDtoMapper.toObjectReference(entity))
                .setVersion(entity.getVersion());
        // Booleans and numbers are copied unconditionally, so false and zero values are carried
        // over as well.
        builder.setSecure(entity.isSecure());
        builder.setEnablePaging(entity.isEnablePaging());
        if (entity.getPagingControlType() != null) {
            builder.setPagingType(entity.getPagingControlType());
        }
        // Page size, port, referral hops, sync interval and timeout are copied as they are; no
        // range is checked here.
        builder.setPageSize(entity.getPageSize());
        if (entity.getHost() != null) {
            builder.setHost(entity.getHost());
        }
        builder.setPort(entity.getPort());
        builder.setEnableReferrals(entity.isEnableReferrals());
        builder.setMaxReferralHops(entity.getMaxReferralHops());
        if (entity.getBindDN() != null) {
            builder.setBindDn(entity.getBindDN());
        }
        builder.setSyncInterval(entity.getSyncInterval());
        builder.setConnectionTimeOut(entity.getConnectionTimeOut());
        // Last sync time goes to the DTO unchanged and comes back from it unchanged in the other
        // direction.
        builder.setLastSyncTime(entity.getLastSyncTime());
        if (entity.getUserQueryBaseDN() != null) {
            builder.setUserQueryBaseDn(entity.getUserQueryBaseDN());
        }
        if (entity.getUserQueryDisplayNameAttr() != null) {
            builder.setUserQueryDisplayNameAttr(entity.getUserQueryDisplayNameAttr());
        }
        if (entity.getUserQueryEmailAttr() != null) {
            builder.setUserQueryEmailAttr(entity.getUserQueryEmailAttr());
        }
        if (entity.getUserQueryFilter() != null) {
            builder.setUserQueryFilter(entity.getUserQueryFilter());
        }
        if (entity.getUserQueryGroupsMembershipAttr() != null) {
            builder.setUserQueryGroupsMembershipAttr(entity.getUserQueryGroupsMembershipAttr());
        }
        if (entity.getUserQueryLoginAttr() != null) {
            builder.setUserQueryLoginAttr(entity.getUserQueryLoginAttr());
        }
        if (entity.getGroupsQueryBaseDN() != null) {
            builder.setGroupsQueryBaseDn(entity.getGroupsQueryBaseDN());
        }
        if (entity.getGroupsQueryDescriptionAttr() != null) {
            builder.setGroupsQueryDescriptionAttr(entity.getGroupsQueryDescriptionAttr());
        }
        if (entity.getGroupsQueryDynamicGroupsFilter() != null) {
            // The entity's "Dynamic" fields pair with the DTO's "Dyn" fields.
            builder.setGroupsQueryDynGroupsFilter(entity.getGroupsQueryDynamicGroupsFilter());
        }
        if (entity.getGroupsQueryDynamicGroupsMemberAttribute() != null) {
            builder.setGroupsQueryDynGroupsMemberAttr(entity.getGroupsQueryDynamicGroupsMemberAttribute());
        }
        if (entity.getGroupsQueryFilter() != null) {
            builder.setGroupsQueryFilter(entity.getGroupsQueryFilter());
        }
        if (entity.getGroupsQueryNameAttr() != null) {
            builder.setGroupsQueryNameAttr(entity.getGroupsQueryNameAttr());
        }
        builder.setGroupsQueryNestingEnabled(entity.isGroupsQueryNestingEnabled());
        if (entity.getGroupsQueryReferencedUserMembershipAttr() != null) {
            // The entity's "Referenced" pairs with the DTO's "Reference".
            builder.setGroupsQueryReferenceUserMembershipAttr(entity.getGroupsQueryReferencedUserMembershipAttr());
        }
        if (entity.getGroupsQueryUserMembershipAttr() != null) {
            builder.setGroupsQueryUserMembershipAttr(entity.getGroupsQueryUserMembershipAttr());
        }
        if (entity.getNestedGroupsMemberAttribute() != null) {
            builder.setNestedGroupsMemberAttr(entity.getNestedGroupsMemberAttribute());
        }
        if (entity.getPassword() != null) {
            // Unlike AccountEntityMapper, decrypt is called here without the entity's encryption
            // scheme.
            builder.setPassword(MapperSupport.decrypt(decryptionUtilityManager, entity.getPassword()));
        }
        if (entity.getEncryptionScheme() != null) {
            // The scheme is copied back as stored and is not used by the decryption above.
            builder.setEncryptionScheme(entity.getEncryptionScheme());
        }
        return builder.build();
    }

    public static LdapConfigurationEntity convert(Model.LdapConfiguration dto,
                                                  IScsDecryptionUtilityManager decryptionUtilityManager) {
        // Both the id and the account id come from the object reference.
        LdapConfigurationEntity entity = new LdapConfigurationEntity(MapperSupport.idOf(dto.getObjectReference()),
                MapperSupport.accountIdOf(dto.getObjectReference()));
        entity.setVersion(dto.getVersion());
        entity.setSecure(dto.getSecure());
        entity.setEnablePaging(dto.getEnablePaging());
        entity.setPagingControlType(dto.hasPagingType() ? dto.getPagingType() : null);
        entity.setPageSize(dto.getPageSize());
        entity.setHost(dto.hasHost() ? dto.getHost() : null);
        entity.setPort(dto.getPort());
        entity.setEnableReferrals(dto.getEnableReferrals());
        entity.setMaxReferralHops(dto.getMaxReferralHops());
        entity.setBindDN(dto.hasBindDn() ? dto.getBindDn() : null);
        entity.setSyncInterval(dto.getSyncInterval());
        entity.setConnectionTimeOut(dto.getConnectionTimeOut());
        // The entity takes the last sync time the caller sends.
        entity.setLastSyncTime(dto.getLastSyncTime());
        entity.setUserQueryBaseDN(dto.hasUserQueryBaseDn() ? dto.getUserQueryBaseDn() : null);
        entity.setUserQueryDisplayNameAttr(dto.hasUserQueryDisplayNameAttr() ? dto.getUserQueryDisplayNameAttr() : null);
        entity.setUserQueryEmailAttr(dto.hasUserQueryEmailAttr() ? dto.getUserQueryEmailAttr() : null);
        entity.setUserQueryFilter(dto.hasUserQueryFilter() ? dto.getUserQueryFilter() : null);
        entity.setUserQueryGroupsMembershipAttr(dto.hasUserQueryGroupsMembershipAttr() ? dto.getUserQueryGroupsMembershipAttr() : null);
        entity.setUserQueryLoginAttr(dto.hasUserQueryLoginAttr() ? dto.getUserQueryLoginAttr() : null);
        entity.setGroupsQueryBaseDN(dto.hasGroupsQueryBaseDn() ? dto.getGroupsQueryBaseDn() : null);
        entity.setGroupsQueryDescriptionAttr(dto.hasGroupsQueryDescriptionAttr() ? dto.getGroupsQueryDescriptionAttr() : null);
        entity.setGroupsQueryDynamicGroupsFilter(dto.hasGroupsQueryDynGroupsFilter() ? dto.getGroupsQueryDynGroupsFilter() : null);
        entity.setGroupsQueryDynamicGroupsMemberAttribute(dto.hasGroupsQueryDynGroupsMemberAttr() ? dto.getGroupsQueryDynGroupsMemberAttr() : null);
        entity.setGroupsQueryFilter(dto.hasGroupsQueryFilter() ? dto.getGroupsQueryFilter() : null);
        entity.setGroupsQueryNameAttr(dto.hasGroupsQueryNameAttr() ? dto.getGroupsQueryNameAttr() : null);
        entity.setGroupsQueryNestingEnabled(dto.getGroupsQueryNestingEnabled());
        entity.setGroupsQueryReferencedUserMembershipAttr(dto.hasGroupsQueryReferenceUserMembershipAttr() ? dto.getGroupsQueryReferenceUserMembershipAttr() : null);
        entity.setGroupsQueryUserMembershipAttr(dto.hasGroupsQueryUserMembershipAttr() ? dto.getGroupsQueryUserMembershipAttr() : null);
        entity.setNestedGroupsMemberAttribute(dto.hasNestedGroupsMemberAttr() ? dto.getNestedGroupsMemberAttr() : null);
        // Set from the DTO and left as is when the password is encrypted below, unlike the access
        // key of an account.
        entity.setEncryptionScheme(dto.hasEncryptionScheme() ? dto.getEncryptionScheme() : null);
        if (dto.hasPassword()) {
            // encrypt is given a null scheme; a null result means the password is stored as given.
            String encrypted = MapperSupport.encrypt(decryptionUtilityManager, dto.getPassword(), null);
            // When the DTO carries no password, setPassword is never called.
            entity.setPassword(encrypted != null ? encrypted : dto.getPassword());
        }
        return entity;
    }

    /**
     * Converts every entity, keeping the iteration order of the input.
     */
    public static List<Model.LdapConfiguration> convertAll(Collection<LdapConfigurationEntity> entities,
                                                           IScsDecryptionUtilityManager decryptionUtilityManager) {
        // Sized to the input.
        List<Model.LdapConfiguration> result = new ArrayList<>(entities.size());
        for (LdapConfigurationEntity entity : entities) {
            result.add(convert(entity, decryptionUtilityManager));
        }
        return result;
    }
}
