/*
 * Persistent settings for SAML sign-in. They cover the login and logout URLs, the certificates and
 * the encryption key with their fingerprints, default account role ids, the names of the assertion
 * attributes for user, display name, email and groups, optional attribute-based access control,
 * and SAML role names alongside account role ids. Every member except toString is a plain accessor
 * that stores or returns the reference unchanged, so arrays are shared with callers.
 * IgnoreProtoGen keeps the whole class out of proto generation.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import java.util.Arrays;

@IgnoreProtoGen
@UiCodeGen
@TSCodeGen(exclude = true)
public class SAMLAuthenticationConfig extends APersistentObject {

    private static final long serialVersionUID = 1L;

    //standard saml integration properties
    private boolean enabled;
    /**
     * The URLs are stored as given; nothing in this class checks their format.
     */
    private String samlLoginUrl;
    private String samlLogoutUrl;
    /**
     * Each certificate and the key has its own fingerprint field. The setters do not compute
     * fingerprints, so callers must set both the value and its fingerprint.
     */
    private String idpCertificate;
    private String samlEncryptionCertificate;
    private String samlEncryptionKey;
    private String idpCertificateFingerprint;
    private String samlEncryptionCertificateFingerprint;
    private String samlEncryptionKeyFingerprint;
    /**
     * May be null or empty, and toString prints null for a null array.
     */
    private long[] defaultAccountRoleIds;

    //saml attribute mapping section
    private String userNameAttribute;
    /**
     * These attribute-name fields are independent strings; none of them is required by this class.
     */
    private String displayNameAttribute;
    private String emailAddressAttribute;
    private String groupAttributeName;
    /**
     * The delimiter, the regex and the LDAP-format flag sit beside the group attribute type. This
     * class does not enforce any combination of them.
     */
    private SAMLGroupAttributeType groupAttributeType;
    private String singularGroupValueDelimiter;
    private String singularGroupValueRegEx;
    /**
     * false until set.
     */
    private boolean groupValueInLdapFormat;

    //saml attribute based access control
    private boolean enableAttributeBasedAccessControl;
    /**
     * These three fields are stored whether or not enableAttributeBasedAccessControl is true;
     * nothing here clears them when the flag is off.
     */
    private String accessControlAttribute;
    private SAMLAttributeBasedAccessControlComparisonType accessControlComparisonType;
    private String accessControlComparisonValue;

    //saml role mapping section
    private String[] samlRoles;
    /**
     * samlRoles and accountRoles are held as separate arrays, and this class does not check their
     * lengths against each other.
     */
    private long[][] accountRoles;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getSamlLoginUrl() {
        return samlLoginUrl;
    }

    public void setSamlLoginUrl(String samlLoginUrl) {
        this.samlLoginUrl = samlLoginUrl;
    }

    public String getSamlLogoutUrl() {
        return samlLogoutUrl;
    }

    public void setSamlLogoutUrl(String samlLogoutUrl) {
        this.samlLogoutUrl = samlLogoutUrl;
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

    public String getIdpCertificateFingerprint() {
        return idpCertificateFingerprint;
    }

    public void setIdpCertificateFingerprint(String idpCertificateFingerprint) {
        this.idpCertificateFingerprint = idpCertificateFingerprint;
    }

    public String getSamlEncryptionCertificateFingerprint() {
        return samlEncryptionCertificateFingerprint;
    }

    public void setSamlEncryptionCertificateFingerprint(String samlEncryptionCertificateFingerprint) {
        this.samlEncryptionCertificateFingerprint = samlEncryptionCertificateFingerprint;
    }

    public String getSamlEncryptionKeyFingerprint() {
        return samlEncryptionKeyFingerprint;
    }

    public void setSamlEncryptionKeyFingerprint(String samlEncryptionKeyFingerprint) {
        this.samlEncryptionKeyFingerprint = samlEncryptionKeyFingerprint;
    }

    public long[] getDefaultAccountRoleIds() {
        return defaultAccountRoleIds;
    }

    /**
     * Stores the caller's array itself, so later changes to it show through
     * getDefaultAccountRoleIds.
     */
    public void setDefaultAccountRoleIds(long[] defaultAccountRoleIds) {
        this.defaultAccountRoleIds = defaultAccountRoleIds;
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

    public SAMLGroupAttributeType getGroupAttributeType() {
        return groupAttributeType;
    }

    public void setGroupAttributeType(SAMLGroupAttributeType groupAttributeType) {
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

    public SAMLAttributeBasedAccessControlComparisonType getAccessControlComparisonType() {
        return accessControlComparisonType;
    }

    public void setAccessControlComparisonType(SAMLAttributeBasedAccessControlComparisonType accessControlComparisonType) {
        this.accessControlComparisonType = accessControlComparisonType;
    }

    public String getAccessControlComparisonValue() {
        return accessControlComparisonValue;
    }

    public void setAccessControlComparisonValue(String accessControlComparisonValue) {
        this.accessControlComparisonValue = accessControlComparisonValue;
    }

    public String[] getSamlRoles() {
        return samlRoles;
    }

    /**
     * Stores the array reference, so the caller and this object share it.
     */
    public void setSamlRoles(String[] samlRoles) {
        this.samlRoles = samlRoles;
    }

    public long[][] getAccountRoles() {
        return accountRoles;
    }

    /**
     * Stores the outer array reference; the inner arrays are shared with the caller as well.
     */
    public void setAccountRoles(long[][] accountRoles) {
        this.accountRoles = accountRoles;
    }

    // the encryption key is masked so it does not end up in logs
    @Override
    public String toString() {

        // String fields are wrapped in single quotes, so a null value prints as 'null'. The
        // encryption key prints as a fixed mask when set and as null when unset, so a log shows
        // only whether a key exists. Arrays go through Arrays.toString, which prints null for a
        // null array instead of throwing.
        return "SAMLAuthenticationConfig{" +
                "enabled=" + enabled +
                ", samlLoginUrl='" + samlLoginUrl + '\'' +
                ", samlLogoutUrl='" + samlLogoutUrl + '\'' +
                ", idpCertificate='" + idpCertificate + '\'' +
                ", samlEncryptionCertificate='" + samlEncryptionCertificate + '\'' +
                ", samlEncryptionKey='" + (samlEncryptionKey != null ? "******" : null) + '\'' +
                ", idpCertificateFingerprint='" + idpCertificateFingerprint + '\'' +
                ", samlEncryptionCertificateFingerprint='" + samlEncryptionCertificateFingerprint + '\'' +
                ", samlEncryptionKeyFingerprint='" + samlEncryptionKeyFingerprint + '\'' +
                ", defaultAccountRoleIds=" + Arrays.toString(defaultAccountRoleIds) +
                ", userNameAttribute='" + userNameAttribute + '\'' +
                ", displayNameAttribute='" + displayNameAttribute + '\'' +
                ", emailAddressAttribute='" + emailAddressAttribute + '\'' +
                ", groupAttributeName='" + groupAttributeName + '\'' +
                ", groupAttributeType=" + groupAttributeType +
                ", singularGroupValueDelimiter='" + singularGroupValueDelimiter + '\'' +
                ", singularGroupValueRegEx='" + singularGroupValueRegEx + '\'' +
                ", groupValueInLdapFormat=" + groupValueInLdapFormat +
                ", enableAttributeBasedAccessControl=" + enableAttributeBasedAccessControl +
                ", accessControlAttribute='" + accessControlAttribute + '\'' +
                ", accessControlComparisonType=" + accessControlComparisonType +
                ", accessControlComparisonValue='" + accessControlComparisonValue + '\'' +
                ", samlRoles=" + Arrays.toString(samlRoles) +
                ", accountRoles=" + Arrays.toString(accountRoles) +
                '}';
    }
}
