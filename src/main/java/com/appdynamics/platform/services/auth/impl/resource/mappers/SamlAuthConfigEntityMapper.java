/*
 * Converts SAML authentication configurations in both directions, with no shared state between the
 * two methods. Entity to DTO copies the entity's non-null fields into a builder and adds the
 * certificate fingerprint. DTO to entity builds an entity keyed by the object reference's id and
 * optional account id, and stores null for every optional field the DTO leaves unset. Because the
 * entity side keeps nulls and the DTO side keeps fields unset, a configuration that goes to the
 * DTO and back keeps the same set of filled fields.
 */
package com.appdynamics.platform.services.auth.impl.resource.mappers;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AuthEntityToDtoMapper;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.SamlAuthenticationConfigurationEntity;
import com.appdynamics.platform.services.auth.impl.saml.util.FingerprintUtil;

/**
 * Converts SAML authentication configurations between the persistence entity and the DTO. The DTO
 * carries the identity provider certificate with its fingerprint; the service provider's own
 * encryption certificate and key are not part of it.
 */
public final class SamlAuthConfigEntityMapper {

    private SamlAuthConfigEntityMapper() {
    }

    public static Model.SamlAuthConfiguration convert(SamlAuthenticationConfigurationEntity entity) {
        // The version and the two boolean flags are always copied. Every string after this is
        // copied only when the entity holds a non-null value, so a missing entity field stays
        // unset on the DTO.
        Model.SamlAuthConfiguration.Builder builder = Model.SamlAuthConfiguration.newBuilder()
                .setObjectReference(AuthEntityToDtoMapper.toObjectReference(entity))
                .setVersion(entity.getVersion())
                .setGroupValueInLdapFormat(entity.isGroupValueInLdapFormat())
                .setSupportAttributeBasedAccessControl(entity.isEnableAttributeBasedAccessControl());
        if (entity.getLoginUrl() != null) {
            builder.setLoginUrl(entity.getLoginUrl());
        }
        if (entity.getLogOutUrl() != null) {
            builder.setLogoutUrl(entity.getLogOutUrl());
        }
        // The certificate is set whenever it is stored. The fingerprint is computed from that
        // stored text each time and is never read from the entity. When the text cannot be parsed
        // as an X.509 certificate, the fingerprint call returns null, so the DTO carries the
        // certificate but no fingerprint.
        if (entity.getIdpCertificate() != null) {
            builder.setCertificate(entity.getIdpCertificate());
            String fingerprint = FingerprintUtil.calculateCertificateFingerprint(entity.getIdpCertificate());
            if (fingerprint != null) {
                builder.setCertificateFingerprint(fingerprint);
            }
        }
        if (entity.getUserNameAttribute() != null) {
            builder.setUserNameAttribute(entity.getUserNameAttribute());
        }
        if (entity.getDisplayNameAttribute() != null) {
            builder.setDisplayNameAttribute(entity.getDisplayNameAttribute());
        }
        if (entity.getEmailAddressAttribute() != null) {
            builder.setEmailAddressAttribute(entity.getEmailAddressAttribute());
        }
        if (entity.getGroupAttributeName() != null) {
            builder.setGroupNameAttribute(entity.getGroupAttributeName());
        }
        if (entity.getGroupAttributeType() != null) {
            builder.setGroupAttributeType(entity.getGroupAttributeType());
        }
        if (entity.getSingularGroupValueDelimiter() != null) {
            builder.setGroupValueDelimiter(entity.getSingularGroupValueDelimiter());
        }
        if (entity.getSingularGroupValueRegEx() != null) {
            builder.setGroupValueRegex(entity.getSingularGroupValueRegEx());
        }
        if (entity.getAccessControlAttribute() != null) {
            builder.setAccessControlAttribute(entity.getAccessControlAttribute());
        }
        if (entity.getAccessControlComparisonType() != null) {
            builder.setAccessControlComparisonType(entity.getAccessControlComparisonType());
        }
        if (entity.getAccessControlComparisonValue() != null) {
            builder.setAccessControlComparisonValue(entity.getAccessControlComparisonValue());
        }
        return builder.build();
    }

    /**
     * MapperSupport.idOf throws IllegalArgumentException when the reference is missing or has no
     * id, so a DTO without an id cannot become an entity. The account id becomes null when it is
     * absent or empty.
     */
    public static SamlAuthenticationConfigurationEntity convert(Model.SamlAuthConfiguration dto) {
        SamlAuthenticationConfigurationEntity entity = new SamlAuthenticationConfigurationEntity(
                MapperSupport.idOf(dto.getObjectReference()), MapperSupport.accountIdOf(dto.getObjectReference()));
        entity.setVersion(dto.getVersion());
        // Each has-check turns an unset DTO field into null rather than the getter's default. This
        // keeps unset fields unset again on the next entity to DTO conversion.
        entity.setLoginUrl(dto.hasLoginUrl() ? dto.getLoginUrl() : null);
        entity.setLogOutUrl(dto.hasLogoutUrl() ? dto.getLogoutUrl() : null);
        entity.setIdpCertificate(dto.hasCertificate() ? dto.getCertificate() : null);
        entity.setUserNameAttribute(dto.hasUserNameAttribute() ? dto.getUserNameAttribute() : null);
        entity.setDisplayNameAttribute(dto.hasDisplayNameAttribute() ? dto.getDisplayNameAttribute() : null);
        entity.setEmailAddressAttribute(dto.hasEmailAddressAttribute() ? dto.getEmailAddressAttribute() : null);
        entity.setGroupAttributeName(dto.hasGroupNameAttribute() ? dto.getGroupNameAttribute() : null);
        entity.setGroupAttributeType(dto.hasGroupAttributeType() ? dto.getGroupAttributeType() : null);
        entity.setSingularGroupValueDelimiter(dto.hasGroupValueDelimiter() ? dto.getGroupValueDelimiter() : null);
        entity.setSingularGroupValueRegEx(dto.hasGroupValueRegex() ? dto.getGroupValueRegex() : null);
        // The two flags are copied without a has-check, so the entity always takes whatever the
        // DTO getters return.
        entity.setGroupValueInLdapFormat(dto.getGroupValueInLdapFormat());
        entity.setEnableAttributeBasedAccessControl(dto.getSupportAttributeBasedAccessControl());
        entity.setAccessControlAttribute(dto.hasAccessControlAttribute() ? dto.getAccessControlAttribute() : null);
        entity.setAccessControlComparisonType(
                dto.hasAccessControlComparisonType() ? dto.getAccessControlComparisonType() : null);
        entity.setAccessControlComparisonValue(
                dto.hasAccessControlComparisonValue() ? dto.getAccessControlComparisonValue() : null);
        return entity;
    }
}
