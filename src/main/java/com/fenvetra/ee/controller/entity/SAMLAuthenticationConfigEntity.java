/*
 * Holds an account's SAML login settings and converts them to and from the
 * SAMLAuthenticationConfig DTO. The setters check their input: login and logout URLs must parse as
 * URLs, and certificates and the encryption key must load through the SAML library's Util helpers.
 * Group-to-role mappings arriving before the entity has an id go into a transient set, and
 * postPersistUpdateSamlGroupToAccountRoleMapping later copies them into the persisted set with the
 * assigned id. doToDTO builds on doToSummaryDTO, which reports whether SAML is enabled by asking
 * the owning account for its security provider type.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.entity.ThreadLocalEntityManager;
import com.google.common.base.Optional;
import com.google.common.primitives.Longs;
import com.onelogin.saml2.util.Util;
import com.fenvetra.ee.controller.api.dto.SAMLAttributeBasedAccessControlComparisonType;
import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;
import com.fenvetra.ee.controller.api.dto.SAMLGroupAttributeType;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.util.FingerprintUtil;

import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;

/**
 * Entity to store the SAML authentication configuration of an account.
 * 
 */
@Entity
@Table(name = "saml_authentication_config")
public class SAMLAuthenticationConfigEntity extends AEntity<SAMLAuthenticationConfig> {
    private static final long serialVersionUID = 1L;

    /**
     * The JPQL looks up the security provider type of the account whose SAML config has this id,
     * so the enabled flag lives on the account and not on this entity.
     */
    private static final String FIND_IF_SAML_AUTH_ENABLED = "select e.securityProviderType from AccountEntity e join e.samlAuthenticationConfig s where s.id = :id";
    private static final Logger logger = Logger.getLogger(SAMLAuthenticationConfigEntity.class.getName());

    /**
     * With an allocation size of 1, every new id is read from this entity's own row in the shared
     * sequence table.
     */
    @TableGenerator(name = "saml_authentication_config", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "saml_authentication_config", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "saml_authentication_config")
    private Long id;

    @Column(name = "login_url", nullable = false)
    private String loginUrl;

    @Column(name = "logout_url", nullable = true)
    private String logOutUrl;

    @Column(name = "certificate", nullable = false)
    private String idpCertificate;

    @Column(name = "saml_encryption_certificate", nullable = true)
    private String samlEncryptionCertificate;

    @Column(name = "saml_encryption_key", nullable = true)
    private String samlEncryptionKey;

    @Column(name = "user_name_attribute", nullable = true)
    private String userNameAttribute;

    @Column(name = "display_name_attribute", nullable = true)
    private String displayNameAttribute;

    @Column(name = "email_address_attribute", nullable = true)
    private String emailAddressAttribute;

    @Column(name = "group_name_attribute", nullable = true)
    private String groupAttributeName;

    /**
     * The enum is stored by its name() and read back with valueOf in doToDTO; a stored string that
     * matches no constant makes that conversion throw IllegalArgumentException.
     */
    @Column(name = "group_attribute_type", nullable = true)
    private String groupAttributeType;

    @Column(name = "group_value_delimiter", nullable = true)
    private String singularGroupValueDelimiter;

    @Column(name = "group_value_regex", nullable = true)
    private String singularGroupValueRegEx;

    @Column(name = "group_value_in_ldap_format", nullable = true)
    private boolean groupValueInLdapFormat;

    @Column(name = "support_attribute_based_access_control", nullable = true)
    private boolean enableAttributeBasedAccessControl;

    @Column(name = "access_control_attribute", nullable = true)
    private String accessControlAttribute;

    /**
     * Stored as an enum name, the same way as the group attribute type.
     */
    @Column(name = "access_control_comparison_type", nullable = true)
    private String accessControlComparisonType;

    @Column(name = "access_control_comparison_value", nullable = true)
    private String accessControlComparisonValue;

    @OneToMany
    @JoinTable(name = "saml_authentication_config_account_role_mapping", joinColumns = @JoinColumn(name = "saml_authentication_config_id"), inverseJoinColumns = @JoinColumn(name = "account_role_id"))
    private Set<AccountRoleEntity> defaultAccountRoles = new HashSet<AccountRoleEntity>();

    /**
     * Because orphanRemoval is set, a pair removed from this set, for example by the clear() in
     * doFromDTO, is deleted together with its row.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "samlAuthenticationConfigEntity", orphanRemoval = true)
    private Set<SAMLGroupToAccountRolePairEntity> samlGroupToAccountRoleMappings = new HashSet<SAMLGroupToAccountRolePairEntity>();

    // Mappings collected before the entity has an id; moved over after persist.
    @Transient
    private Set<SAMLGroupToAccountRolePairEntity> prePresistSamlGroupToAccountRoleMappings = new HashSet<SAMLGroupToAccountRolePairEntity>();

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public boolean isEnabled() {
        // The query goes through the thread-local entity manager, not the one passed to doFromDTO.
        // Since doToSummaryDTO calls this method, every DTO conversion runs the query, and
        // getSingleResult throws if no account row or more than one matches.
        Query query = ThreadLocalEntityManager.getEntityManager().createQuery(FIND_IF_SAML_AUTH_ENABLED);
        query.setParameter("id", getId());
        SecurityProviderType providerType = (SecurityProviderType) query.getSingleResult();
        return providerType == SecurityProviderType.SAML;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        // Blank means null, empty or whitespace only; the URL is then checked for form before it
        // is stored.
        if (StringUtils.isBlank(loginUrl)) {
            throw new IllegalArgumentException("login url is not specified");
        }
        validateUrl(loginUrl, "login url");
        this.loginUrl = loginUrl;
    }

    public String getLogOutUrl() {
        return logOutUrl;
    }

    public void setLogOutUrl(String logOutUrl) {
        // A blank logout URL is ignored and the previous value is kept, so this setter cannot
        // clear the logout URL.
        if (!StringUtils.isBlank(logOutUrl)) {
            validateUrl(logOutUrl, "logout url");
            this.logOutUrl = logOutUrl;
        }
    }

    /**
     * A string must both parse as a URI and convert to a URL. A relative string such as "login"
     * parses, but toURL rejects it because it is not absolute; any such failure becomes an
     * IllegalArgumentException naming the field.
     */
    private void validateUrl(String urlString, String variableName) {
        try {
            URI uri = new URI(urlString);
            uri.toURL();
        } catch (Exception e) {
            throw new IllegalArgumentException(variableName + " is malformed");
        }
    }

    public String getIdpCertificate() {
        return idpCertificate;
    }

    public void setIdpCertificate(String idpCertificate) {
        if (StringUtils.isBlank(idpCertificate)) {
            throw new IllegalArgumentException("Identity Provider Certificate is not specified");
        }
        try {
            // A null result from the loader and a CertificateException are reported with the same
            // message.
            if (Util.loadCert(idpCertificate) == null) {
                throw new IllegalArgumentException("Identity Provider Certificate is not a valid X509 certificate");
            }
        } catch (CertificateException e) {
            throw new IllegalArgumentException("Identity Provider Certificate is not a valid X509 certificate");
        }
        this.idpCertificate = idpCertificate;
    }

    public String getSamlEncryptionCertificate() {
        return samlEncryptionCertificate;
    }

    public void setSamlEncryptionCertificate(String samlEncryptionCertificate) {
        try {
            // A blank certificate skips the check and is stored as given, so this field may be
            // cleared.
            if (StringUtils.isNotBlank(samlEncryptionCertificate)) {
                if (Util.loadCert(samlEncryptionCertificate) == null) {
                    throw new IllegalArgumentException("Encryption Certificate is not a valid X509 certificate");
                }
            }
        } catch (CertificateException e) {
            throw new IllegalArgumentException("Encryption Certificate is not a valid X509 certificate");
        }
        this.samlEncryptionCertificate = samlEncryptionCertificate;
    }

    public String getSamlEncryptionKey() {
        return samlEncryptionKey;
    }

    public void setSamlEncryptionKey(String samlEncryptionKey) {
        try {
            // Same pattern as the encryption certificate: a blank value is stored as given, and a
            // non-blank one must load as a private key.
            if (StringUtils.isNotBlank(samlEncryptionKey)) {
                if (Util.loadPrivateKey(samlEncryptionKey) == null) {
                    throw new IllegalArgumentException("Encryption Key is not a valid PKCS8 key");
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Encryption Key is not a valid PKCS8 key");
        }
        this.samlEncryptionKey = samlEncryptionKey;
    }

    /**
     * Stores the value with no key validation, for a key that is already in ciphered form.
     */
    public void setCipheredSamlEncryptionKey(String cipheredSamlEncryptionKey) {
        this.samlEncryptionKey = cipheredSamlEncryptionKey;
    }

    public Set<AccountRoleEntity> getDefaultAccountRoles() {
        return defaultAccountRoles;
    }


    /**
     * Existing roles are cleared before the input is checked, so a null or empty array leaves the
     * set empty and then throws. If an unknown id appears partway through the array, the roles
     * found before it stay in the set when the exception is thrown.
     */
    private void setDefaultRoles(long[] accountRoleIds, EntityManager entityManager) throws IllegalObjectStateException {
        Set<AccountRoleEntity> defaultAccountRoles = getDefaultAccountRoles();
        // Clear all the existing roles.
        defaultAccountRoles.clear();
        if (accountRoleIds == null || accountRoleIds.length == 0) {
            throw new IllegalObjectStateException("At least one default role must be specified");
        }

        for (Long accountRoleId : accountRoleIds) {
            AccountRoleEntity accountRole = entityManager.find(AccountRoleEntity.class, accountRoleId);
            if (accountRole == null) {
                throw new IllegalObjectStateException("invalid role id:" + accountRoleId);
            }
            defaultAccountRoles.add(accountRole);
        }
    }

    @Override
    protected void doFromDTO(SAMLAuthenticationConfig dto, EntityManager entityManager,
            Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // Setters run in this order and throw on bad input, so a failure, for example in the
        // certificate check, leaves the fields set before it already updated.
        setLoginUrl(dto.getSamlLoginUrl());
        setLogOutUrl(dto.getSamlLogoutUrl());
        setIdpCertificate(dto.getIdpCertificate());
        setSamlEncryptionCertificate(dto.getSamlEncryptionCertificate());
        setSamlEncryptionKey(dto.getSamlEncryptionKey());
        setDefaultRoles(dto.getDefaultAccountRoleIds(), entityManager);

        this.userNameAttribute = dto.getUserNameAttribute();
        this.displayNameAttribute = dto.getDisplayNameAttribute();
        this.emailAddressAttribute = dto.getEmailAddressAttribute();
        this.groupAttributeName = dto.getGroupAttributeName();
        this.groupAttributeType = dto.getGroupAttributeType() != null ? dto.getGroupAttributeType().name() : null;
        this.singularGroupValueDelimiter = dto.getSingularGroupValueDelimiter();
        this.singularGroupValueRegEx = dto.getSingularGroupValueRegEx();
        this.groupValueInLdapFormat = dto.isGroupValueInLdapFormat();
        this.enableAttributeBasedAccessControl = dto.isEnableAttributeBasedAccessControl();
        this.accessControlAttribute = dto.getAccessControlAttribute();
        this.accessControlComparisonType = dto.getAccessControlComparisonType() != null ? dto
                .getAccessControlComparisonType().name() : null;
        this.accessControlComparisonValue = dto.getAccessControlComparisonValue();

        // A null or empty samlRoles array leaves the existing mappings untouched; they are not
        // cleared.
        if ((dto.getSamlRoles() != null) && (dto.getSamlRoles().length > 0)) {
            // Once the entity has a positive id, the persisted set is rebuilt; before that,
            // mappings go into the transient set until the post-persist step.
            Set<SAMLGroupToAccountRolePairEntity> refSamlGroupToAccountRoleMappings = ((getId() != null)
                    && (getId() > 0)) ? this.samlGroupToAccountRoleMappings
                    : this.prePresistSamlGroupToAccountRoleMappings;
            refSamlGroupToAccountRoleMappings.clear();

            String[] samlGroups = dto.getSamlRoles();
            // accountRoles is read at the same index as samlRoles, so it must be at least as long;
            // a shorter or null array throws when indexed.
            long[][] accountRoles = dto.getAccountRoles();
            for (int idx = 0; idx < samlGroups.length; idx++) {
                if (accountRoles[idx] != null) {
                    for (int accRoleIdx = 0; accRoleIdx < accountRoles[idx].length; accRoleIdx++) {
                        // One pair is created for each role id of each group. For example, groups
                        // ["admins","ops"] with roles [[1,2], null] give (admins,1) and
                        // (admins,2), and ops is skipped. A missing id is recorded as 0.
                        refSamlGroupToAccountRoleMappings.add(new SAMLGroupToAccountRolePairEntity(
                                (getId() != null) ? getId() : 0, samlGroups[idx], accountRoles[idx][accRoleIdx]));
                    }
                }
            }
        }
    }

    @Override
    protected SAMLAuthenticationConfig doToDTO() {
        // The summary DTO provides id, enabled flag and URLs, so this call also runs the enabled
        // query.
        SAMLAuthenticationConfig dto = doToSummaryDTO();
        dto.setIdpCertificate(getIdpCertificate());
        dto.setSamlEncryptionCertificate(getSamlEncryptionCertificate());
        dto.setSamlEncryptionKey(getSamlEncryptionKey());
        dto.setDefaultAccountRoleIds(AEntity.getIds(getDefaultAccountRoles()));
        dto.setIdpCertificateFingerprint(FingerprintUtil.calculateCertificateFingerprint(getIdpCertificate()));
        dto.setSamlEncryptionCertificateFingerprint(FingerprintUtil.calculateCertificateFingerprint(getSamlEncryptionCertificate()));
        dto.setSamlEncryptionKeyFingerprint(FingerprintUtil.calculateKeyFingerprint(getSamlEncryptionKey()));

        dto.setUserNameAttribute(this.userNameAttribute);
        dto.setDisplayNameAttribute(this.displayNameAttribute);
        dto.setEmailAddressAttribute(this.emailAddressAttribute);
        dto.setGroupAttributeName(this.groupAttributeName);
        dto.setGroupAttributeType((this.groupAttributeType != null) ? SAMLGroupAttributeType
                .valueOf(this.groupAttributeType) : null);
        dto.setSingularGroupValueDelimiter(this.singularGroupValueDelimiter);
        dto.setSingularGroupValueRegEx(this.singularGroupValueRegEx);
        dto.setGroupValueInLdapFormat(this.groupValueInLdapFormat);
        dto.setEnableAttributeBasedAccessControl(this.enableAttributeBasedAccessControl);
        dto.setAccessControlAttribute(this.accessControlAttribute);
        dto.setAccessControlComparisonType((this.accessControlComparisonType != null) ? SAMLAttributeBasedAccessControlComparisonType
                .valueOf(this.accessControlComparisonType) : null);
        dto.setAccessControlComparisonValue(this.accessControlComparisonValue);
        // The persisted set is read only when the id is positive and the set is non-empty;
        // otherwise the transient set is used, which may also be empty.
        Set<SAMLGroupToAccountRolePairEntity> refSamlGroupToAccountRoleMappings = (((getId() != null) && (getId() > 0)) && (this.samlGroupToAccountRoleMappings
                .size() > 0)) ? this.samlGroupToAccountRoleMappings : this.prePresistSamlGroupToAccountRoleMappings;
        // Pairs are grouped by SAML group, reversing the flattening done in doFromDTO. For
        // example, (admins,1), (admins,2) and (ops,3) become admins to [1,2] and ops to [3].
        Map<String, ArrayList<Long>> map = new HashMap<String, ArrayList<Long>>();
        for (SAMLGroupToAccountRolePairEntity samlGroupAndRolePair : refSamlGroupToAccountRoleMappings) {
            String samlGroup = samlGroupAndRolePair.getSamlGroup();
            Long accountRole = samlGroupAndRolePair.getAccountRoleId();
            if (!map.containsKey(samlGroup)) {
                map.put(samlGroup, new ArrayList<Long>());
            }
            map.get(samlGroup).add(accountRole);
        }
        int noOfMappings = map.size();
        String[] samlGroups = new String[noOfMappings];
        long[][] accountRoles = new long[noOfMappings][];
        int idx = 0;
        // idx advances with the iterator, so each group and its role array share the same index.
        // Their order follows HashMap iteration, not the order of the original input.
        for (Iterator<Map.Entry<String, ArrayList<Long>>> it = map.entrySet().iterator(); it.hasNext(); idx++) {
            Map.Entry<String, ArrayList<Long>> pair = it.next();
            samlGroups[idx] = pair.getKey();
            accountRoles[idx] = Longs.toArray(pair.getValue());
        }
        dto.setSamlRoles(samlGroups);
        dto.setAccountRoles(accountRoles);
        return dto;
    }

    @Override
    protected SAMLAuthenticationConfig doToSummaryDTO() {
        SAMLAuthenticationConfig dto = new SAMLAuthenticationConfig();
        dto.setId(getId());
        dto.setEnabled(isEnabled());
        dto.setSamlLoginUrl(getLoginUrl());
        dto.setSamlLogoutUrl(getLogOutUrl());
        return dto;
    }

    /**
     * Must run after persist has assigned an id, because each copied pair takes getId(). The
     * transient set is then cleared so that later conversions read the persisted set.
     */
    public void postPersistUpdateSamlGroupToAccountRoleMapping() {
        logger.info("Creating saml-group to AccountRole mapping after SAML-Config created.");
        for (SAMLGroupToAccountRolePairEntity samlGroupToAccountRolePair : prePresistSamlGroupToAccountRoleMappings) {
            samlGroupToAccountRoleMappings.add(new SAMLGroupToAccountRolePairEntity(getId(), samlGroupToAccountRolePair
                    .getSamlGroup(), samlGroupToAccountRolePair.getAccountRoleId()));
        }
        prePresistSamlGroupToAccountRoleMappings.clear();
    }

}
