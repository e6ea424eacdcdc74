/*
 * Holds one account's SAML sign-in settings as a versioned entity: the identity provider URLs,
 * certificates and key, the attribute names that carry user name, display name, email and groups,
 * and the attribute-based access control settings. Only the id and account come through the JSON
 * creator, and every other value is filled through its setter. A freshly built instance therefore
 * has null strings and false flags until they are set. The natural key depends on the account
 * alone, which lets the store find an account's configuration without knowing its id. isValueEqual
 * compares every one of these settings plus the entity state, so any single changed setting makes
 * two copies unequal.
 */
package com.appdynamics.platform.services.auth.impl.persistenceapi.model;

import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.VersionedEntity;
import com.appdynamics.platform.services.entitystore.model.features.Auditable;
import com.appdynamics.platform.services.entitystore.model.features.Cacheable;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.features.PubSubSupport;
import com.appdynamics.platform.services.entitystore.model.features.SearchInclude;
import com.appdynamics.platform.services.entitystore.model.features.Searchable;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.AccountAndNameNaturalKey;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * The SAML identity provider configuration of an account; an account has at most one, so the natural
 * key is the account with the fixed name {@link #NATURAL_KEY_NAME}.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class SamlAuthenticationConfigurationEntity extends VersionedEntity<UuidEntityId, AccountAndNameNaturalKey> implements Cacheable<UuidEntityId, AccountAndNameNaturalKey>, PubSubSupport, Auditable {

    /**
     * Login and logout endpoints of the identity provider, kept as plain strings; this class does
     * no URL check on them.
     */
    private String loginUrl;
    private String logOutUrl;
    /**
     * Certificate and key material are held as strings; nothing here parses or validates their
     * format, so a malformed value is stored and compared exactly as given.
     */
    private String idpCertificate;
    private String samlEncryptionCertificate;
    private String samlEncryptionKey;
    /**
     * Names of the assertion attributes to read user details from; each is null until set, and in
     * isValueEqual a null matches only another null.
     */
    private String userNameAttribute;
    private String displayNameAttribute;
    private String emailAddressAttribute;
    /**
     * Group settings: the attribute name and type, plus the delimiter and regular expression for a
     * single group value; this class only stores them and neither splits nor matches anything.
     */
    private String groupAttributeName;
    private String groupAttributeType;
    private String singularGroupValueDelimiter;
    private String singularGroupValueRegEx;
    /**
     * Primitive flags default to false, so JSON without them deserializes with LDAP-format group
     * values off and attribute-based access control off.
     */
    private boolean groupValueInLdapFormat;
    private boolean enableAttributeBasedAccessControl;
    /**
     * Attribute, comparison type and comparison value for access control; they are stored even
     * while enableAttributeBasedAccessControl is false.
     */
    private String accessControlAttribute;
    private String accessControlComparisonType;
    private String accessControlComparisonValue;

    /** The name part of the natural key; the same for every account. */
    public static final String NATURAL_KEY_NAME = "SAML";

    /**
     * Jackson calls this with id and accountId, then fills the remaining properties through the
     * public setters.
     */
    @JsonCreator
    public SamlAuthenticationConfigurationEntity(@JsonProperty("id") UuidEntityId id,
                                                 @JsonProperty("accountId") UuidEntityId accountId) {
        // The entity type id is fixed, so every instance is stored under the SAML configuration
        // type whatever JSON it came from.
        super(id, AuthMetadata.SamlAuthConfig_ENTITY_TYPE_ID, accountId);
    }

    @Override
    @JsonIgnore
    public AccountAndNameNaturalKey getNaturalKey() {
        // Built fresh on each call from the current account id. Two configurations of one account,
        // say with different login URLs, give keys built from the same two values, which is how
        // the one-per-account rule maps onto the store.
        return new AccountAndNameNaturalKey(getAccountId(), NATURAL_KEY_NAME);
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getLogOutUrl() {
        return logOutUrl;
    }

    public void setLogOutUrl(String logOutUrl) {
        this.logOutUrl = logOutUrl;
    }

    public String getIdpCertificate() {
        return idpCertificate;
    }

    public void setIdpCertificate(String idpCertificate) {
        this.idpCertificate = idpCertificate;
    }

    public String getSamlEncryptionCertificate() {
        return samlEncryptionCertificate;
    }

    public void setSamlEncryptionCertificate(String samlEncryptionCertificate) {
        this.samlEncryptionCertificate = samlEncryptionCertificate;
    }

    public String getSamlEncryptionKey() {
        return samlEncryptionKey;
    }

    public void setSamlEncryptionKey(String samlEncryptionKey) {
        this.samlEncryptionKey = samlEncryptionKey;
    }

    public String getUserNameAttribute() {
        return userNameAttribute;
    }

    public void setUserNameAttribute(String userNameAttribute) {
        this.userNameAttribute = userNameAttribute;
    }

    public String getDisplayNameAttribute() {
        return displayNameAttribute;
    }

    public void setDisplayNameAttribute(String displayNameAttribute) {
        this.displayNameAttribute = displayNameAttribute;
    }

    public String getEmailAddressAttribute() {
        return emailAddressAttribute;
    }

    public void setEmailAddressAttribute(String emailAddressAttribute) {
        this.emailAddressAttribute = emailAddressAttribute;
    }

    public String getGroupAttributeName() {
        return groupAttributeName;
    }

    public void setGroupAttributeName(String groupAttributeName) {
        this.groupAttributeName = groupAttributeName;
    }

    public String getGroupAttributeType() {
        return groupAttributeType;
    }

    public void setGroupAttributeType(String groupAttributeType) {
        this.groupAttributeType = groupAttributeType;
    }

    public String getSingularGroupValueDelimiter() {
        return singularGroupValueDelimiter;
    }

    public void setSingularGroupValueDelimiter(String singularGroupValueDelimiter) {
        this.singularGroupValueDelimiter = singularGroupValueDelimiter;
    }

    public String getSingularGroupValueRegEx() {
        return singularGroupValueRegEx;
    }

    public void setSingularGroupValueRegEx(String singularGroupValueRegEx) {
        this.singularGroupValueRegEx = singularGroupValueRegEx;
    }

    public boolean isGroupValueInLdapFormat() {
        return groupValueInLdapFormat;
    }

    public void setGroupValueInLdapFormat(boolean groupValueInLdapFormat) {
        this.groupValueInLdapFormat = groupValueInLdapFormat;
    }

    public boolean isEnableAttributeBasedAccessControl() {
        return enableAttributeBasedAccessControl;
    }

    public void setEnableAttributeBasedAccessControl(boolean enableAttributeBasedAccessControl) {
        this.enableAttributeBasedAccessControl = enableAttributeBasedAccessControl;
    }

    public String getAccessControlAttribute() {
        return accessControlAttribute;
    }

    public void setAccessControlAttribute(String accessControlAttribute) {
        this.accessControlAttribute = accessControlAttribute;
    }

    public String getAccessControlComparisonType() {
        return accessControlComparisonType;
    }

    public void setAccessControlComparisonType(String accessControlComparisonType) {
        this.accessControlComparisonType = accessControlComparisonType;
    }

    public String getAccessControlComparisonValue() {
        return accessControlComparisonValue;
    }

    public void setAccessControlComparisonValue(String accessControlComparisonValue) {
        this.accessControlComparisonValue = accessControlComparisonValue;
    }


    /**
     * Same class, same reference, and equal values in every field, the active flag, the version and the tags.
     * The modification time is not compared, since storing an entity touches it.
     */
    @Override
    public boolean isValueEqual(Persistable obj) {
        // Exact class match rather than instanceof, so a subclass instance never compares
        // value-equal to this class, nor the reverse.
        if (obj == null || obj.getClass() != SamlAuthenticationConfigurationEntity.class) {
            return false;
        }
        SamlAuthenticationConfigurationEntity other = (SamlAuthenticationConfigurationEntity) obj;
        // Short-circuits in order: identity and entity state first, then each setting.
        // Objects.equals treats two nulls as equal, so an unset field matches an unset field but
        // not an empty string. Example: same id, version and tags, but logOutUrl null on one and
        // "" on the other, gives false.
        return this.equals(other)
            && this.isActive() == other.isActive()
            && this.getVersion() == other.getVersion()
            && tagsMatch(other)
            && Objects.equals(this.loginUrl, other.loginUrl)
            && Objects.equals(this.logOutUrl, other.logOutUrl)
            && Objects.equals(this.idpCertificate, other.idpCertificate)
            && Objects.equals(this.samlEncryptionCertificate, other.samlEncryptionCertificate)
            && Objects.equals(this.samlEncryptionKey, other.samlEncryptionKey)
            && Objects.equals(this.userNameAttribute, other.userNameAttribute)
            && Objects.equals(this.displayNameAttribute, other.displayNameAttribute)
            && Objects.equals(this.emailAddressAttribute, other.emailAddressAttribute)
            && Objects.equals(this.groupAttributeName, other.groupAttributeName)
            && Objects.equals(this.groupAttributeType, other.groupAttributeType)
            && Objects.equals(this.singularGroupValueDelimiter, other.singularGroupValueDelimiter)
            && Objects.equals(this.singularGroupValueRegEx, other.singularGroupValueRegEx)
            && this.groupValueInLdapFormat == other.groupValueInLdapFormat
            && this.enableAttributeBasedAccessControl == other.enableAttributeBasedAccessControl
            && Objects.equals(this.accessControlAttribute, other.accessControlAttribute)
            && Objects.equals(this.accessControlComparisonType, other.accessControlComparisonType)
            && Objects.equals(this.accessControlComparisonValue, other.accessControlComparisonValue);
    }
}
