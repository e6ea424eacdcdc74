/*
 * Maps one account row to and from the Account DTO, a protobuf message and a read-only connector
 * view, and keeps the access key encrypted at rest when the shared SCS utility manager is
 * initialized. doFromDTO validates and copies DTO fields, derives the global account name and
 * encrypts the incoming plaintext key; doToDTO and toProto read the plaintext from the transient
 * decodedAccessKey. That transient value is filled after a load by the @PostLoad hook, which also
 * re-encrypts keys still stored as plaintext. Deletion is a soft flag toggled through the
 * lazy-delete methods.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.licensing.file.LicenseUtils;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.dashboard.entity.CustomTimeRangeEntity;
import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.fenvetra.ee.connectors.entity.api.IAccount;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.NotificationConfig;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.connectors.IConnectorDTOTransformable;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.clock.ClockUtilsHelper;
import com.fenvetra.ee.util.scs.SCSDecryptionUtilityManager;
import com.fenvetra.ee.util.time.TimeUtil;

import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PostLoad;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Marker;

/**
 * Persistent account record whose access_key column holds ciphertext once encryptionScheme is
 * "scs", with the matching plaintext cached only in memory; metadata change events go through
 * MetadataChangeListenerProxy.
 */
@Entity
@EntityListeners(MetadataChangeListenerProxy.class)
@Table(name = "account")
@MappedEntityType(EntityType.ACCOUNT)
public class AccountEntity extends AConfigEntity<Account> implements IConnectorDTOTransformable<IAccount>,
                                                                     ILazyDeleteEntity
{
    /**
     * Joins name and key into the global account name, so name "prod" and key "abc" give
     * "prod_abc".
     */
    private static final String GLOBAL_ACCOUNT_NAME_DELIMITER = "_";
    private static final long serialVersionUID = 1L;

    /**
     * Ids come from the "account" row of the "sequence" table; allocationSize 1 means each insert
     * takes exactly one value from that row.
     */
    @TableGenerator(
            name = "account",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "account",
            allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "account")
    private Long id;

    @Column(name = "display_name")
    private String displayName;

    @Column(name = "controller_url")
    private String controllerURL;

    /**
     * Not updatable, so JPA writes the key only on insert; calling setKey on a loaded entity
     * changes the in-memory value but not the stored column.
     */
    @Column(name = "account_key",
            nullable = false,
            updatable = false)
    private String accountKey;

    /**
     * Also fixed after insert; doFromDTO derives it from name and key rather than copying it from
     * the DTO.
     */
    @Column(name = "global_account_name",
            nullable = false,
            updatable = false)
    private String globalAccountName;

    /**
     * Cascade ALL means persisting or removing the account does the same to its notification
     * config; being lazy, it is loaded on first access.
     */
    @OneToOne(cascade = CascadeType.ALL,
            fetch = FetchType.LAZY)
    @JoinColumn(name = "notification_config_id")
    private NotificationConfigEntity notificationConfig;

    @OneToOne(cascade = CascadeType.ALL,
            fetch = FetchType.LAZY)
    @JoinColumn(name = "saml_authentication_config_id")
    private SAMLAuthenticationConfigEntity samlAuthenticationConfig;

    @OneToOne(cascade = CascadeType.ALL,
            fetch = FetchType.LAZY)
    @JoinColumn(name = "ldap_configuration_id")
    private LDAPConfigurationEntity ldapConfiguration;

    /**
     * Owned by the account field of CustomTimeRangeEntity; only removal cascades, so new time
     * ranges must be persisted on their own.
     */
    @OneToMany(cascade = CascadeType.REMOVE,
            fetch = FetchType.LAZY,
            mappedBy = "account")
    private List<CustomTimeRangeEntity> customTimeRangeEntities;

    @Column(name = "purge_error_occurred")
    private boolean purgeErrorOccurred;

    @Column(name = "purge_error_message")
    private String purgeErrorMessage;

    @Column(name = "purge_task_retry_count")
    private int purgeTaskRetryCount;

    /**
     * Holds ciphertext when encryptionScheme is "scs"; otherwise the key as given, trimmed and at
     * least 10 characters.
     */
    @Column(name = "access_key",
            nullable = false)
    private String accessKey;

    /**
     * Epoch milliseconds taken from Date.getTime(); isExpired compares it with
     * ClockUtils.getCurrentTime().
     */
    @Column(name = "expiration_date",
            nullable = true)
    private Long expirationDate;

    /**
     * Soft-delete flag driven by markAsDeleted and reenable; the row itself stays.
     */
    @Column(nullable = false)
    private boolean deleted;

    @Column(name = "coradiant_integration_url",
            nullable = true)
    private String coradiantIntegrationUrl;

    @Column(name = "coradiant_integration_enabled",
            nullable = false)
    private boolean coradiantIntegrationEnabled;

    /**
     * Set only through setTimestamp and exported by toProto; doFromDTO does not touch it.
     */
    @Column(name = "timestamp",
            nullable = false)
    private long timestamp;

    @Column(name = "start_date_of_trial")
    private Long startDateOfTrial;

    @Column(name = "end_date_of_trial")
    private Long endDateOfTrial;

    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    private AccountEdition edition;

    @Column(name = "original_email",
            nullable = true)
    private String originalEmail;

    @Column(name = "original_first_name",
            nullable = true)
    private String originalFirstName;

    @Column(name = "original_last_name",
            nullable = true)
    private String originalLastName;

    @Column(name = "original_company_name",
            nullable = true)
    private String originalCompanyName;

    @Column(name = "eum_account_name",
            nullable = true,
            updatable = true)
    private String eumAccountName;

    @Column(name = "eum_cloud_license_key",
            nullable = true,
            updatable = true)
    private String eumCloudLicenseKey;

    @Column(name = "eum_event_service_key",
            nullable = true,
            updatable = true)
    private String eumEventServiceKey;

    @Enumerated(EnumType.STRING)
    @Column(name = "security_provider_type",
            nullable = false)
    private SecurityProviderType securityProviderType;

    @Column(name = "marked_for_purge", nullable = false)
    private boolean markedForPurge;

    @Column(name = "initialized_with_licenses", nullable = false)
    private boolean initializedWithLicenses;

    @Column(name = "require_strong_passwords", nullable = false)
    private boolean requireStrongPasswords;

    /**
     * Null until an encryption succeeds, then "scs"; both decryption and encryption paths branch
     * on this value.
     */
    @Column(name = "encryption_scheme", nullable = true)
    private String encryptionScheme;

    @Column(name = "created_on", nullable = false)
    private long createdOn;

    /**
     * Plaintext access key, never persisted; filled by doFromDTO, setAccessKeyInPlainText and the
     * post-load hook, and read by doToDTO and toProto.
     */
    @Transient
    private String decodedAccessKey;

    @Transient
    private boolean postLoadPerformed;

    private static final Logger logger = Logger.getLogger(AccountEntity.class.getName());

    /**
     * Crypto failures are logged through this RepetitiveMessageLogManager logger tagged with the
     * access-key encryptor marker, not through the plain logger.
     */
    private static final org.slf4j.Logger repetitiveMessageLogger = RepetitiveMessageLogManager.getLogger(logger.getName(), 1, 5 * 60 * 1000, new Marker[] { Markers.ACCOUNT_ACCESSKEY_ENCRYPTOR });

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        // Blank or null display names are rejected, so doFromDTO throws IllegalArgumentException
        // at this point when the DTO lacks one, before the key and access key are set.
        if (StringUtils.isBlank(displayName))
        {
            throw new IllegalArgumentException("display name is not specified");
        }

        this.displayName = displayName;
    }

    public String getControllerURL()
    {
        return controllerURL;
    }

    public String getPurgeErrorMessage()
    {
        return purgeErrorMessage;
    }

    public boolean getPurgeErrorOccurred()
    {
        return purgeErrorOccurred;
    }

    public void setControllerURL(String controllerURL)
    {
        this.controllerURL = controllerURL;
    }

    public void setPurgeErrorOccurred(boolean purgeErrorOccurred)
    {
        this.purgeErrorOccurred = purgeErrorOccurred;
    }

    public void setPurgeErrorMessage(String purgeErrorMessage)
    {
        this.purgeErrorMessage = purgeErrorMessage;
    }

    public int getPurgeTaskRetryCount()
    {
        return purgeTaskRetryCount;
    }

    public void setPurgeTaskRetryCount(int purgeTaskRetryCount)
    {
        this.purgeTaskRetryCount = purgeTaskRetryCount;
    }

    public List<CustomTimeRangeEntity> getCustomTimeRangeEntities()
    {
        return customTimeRangeEntities;
    }

    public void setCustomTimeRangeEntities(List<CustomTimeRangeEntity> customTimeRangeEntities)
    {
        this.customTimeRangeEntities = customTimeRangeEntities;
    }

    public NotificationConfigEntity getNotificationConfig()
    {
        return notificationConfig;
    }

    public void setNotificationConfig(NotificationConfigEntity notificationConfig)
    {
        // The argument is dereferenced below, so it must be non-null.
        this.notificationConfig = notificationConfig;
        // The child entity takes on this account's current audit session.
        this.notificationConfig.setAuditSession(this.getAuditSession());
    }

    /**
     * A null DTO leaves the existing config untouched; otherwise a fresh entity is built from the
     * DTO each call and replaces the current reference.
     */
    private void setNotificationConfig(NotificationConfig dto, EntityManager entityManager)
            throws IllegalObjectStateException
    {
        if (dto == null)
        {
            return;
        }

        NotificationConfigEntity entity = new NotificationConfigEntity();
        entity.fromDTO(dto, entityManager);
        setNotificationConfig(entity);
    }

    public SAMLAuthenticationConfigEntity getSamlAuthenticationConfig()
    {
        return samlAuthenticationConfig;
    }

    public void setSamlAuthenticationConfig(SAMLAuthenticationConfigEntity samlAuthenticationConfig)
    {
        this.samlAuthenticationConfig = samlAuthenticationConfig;
    }

    public String getAccessKey()
    {
        return accessKey;
    }

    @VisibleForTesting
    public void setAccessKey(String accessKey)
    {
        // Blank values fail before trimming; the length check then runs on the trimmed value.
        if (StringUtils.isBlank(accessKey))
        {
            throw new IllegalArgumentException("Access key is not specified");
        }

        accessKey = accessKey.trim();
        int length = accessKey.length();

        // Length counts after trimming, so "  abcdefghi  " trims to 9 characters and throws. In
        // doFromDTO the value checked is the output of encryptAccessKey, which is ciphertext when
        // encryption succeeded.
        if (length < 10)
        {
            throw new IllegalArgumentException("Access key must be at least 10 characters. Found " + length +
                                               " characters.");
        }

        this.accessKey = accessKey;
    }

    public String getKey()
    {
        return accountKey;
    }

    public void setKey(String key)
    {
        // Blank keys are rejected; doFromDTO depends on this value being set before it builds the
        // global account name.
        if (StringUtils.isBlank(key))
        {
            throw new IllegalArgumentException("Account key is not specified");
        }

        accountKey = key;
    }

    public String getGlobalAccountName()
    {
        return globalAccountName;
    }

    public void setGlobalAccountName(String name)
    {
        if (StringUtils.isBlank(name))
        {
            throw new IllegalArgumentException("Global account name is not specified");
        }

        globalAccountName = name;
    }

    public Long getExpirationDate()
    {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate)
    {
        // Null is rejected, so every DTO passed to doFromDTO must carry an expiration date.
        if (expirationDate == null)
        {
            throw new IllegalArgumentException("Expiration date cannot be null");
        }

        this.expirationDate = expirationDate.getTime();
    }

    private void setCoradiantIntegrationEnabled(boolean coradiantIntegrationEnabled)
    {
        this.coradiantIntegrationEnabled = coradiantIntegrationEnabled;
    }

    public void setCoradiantIntegrationUrl(String coradiantIntegrationUrl)
    {
        this.coradiantIntegrationUrl = coradiantIntegrationUrl;
    }

    @Override
    public void setName(String name)
    {
        // Only '@' is refused here; null passes through to the superclass unchanged.
        if (name != null && name.contains("@"))
        {
            throw new IllegalArgumentException("name cannot contain @ character");
        }

        super.setName(name);
    }

    public boolean isInitializedWithLicenses()
    {
        return initializedWithLicenses;
    }

    public void setInitializedWithLicenses(boolean initializedWithLicenses)
    {
        this.initializedWithLicenses = initializedWithLicenses;
    }

    /**
     * Fields are copied in dependency order: name from the superclass, then key, then the derived
     * global name, then the access key. The access key step needs the current encryptionScheme and
     * stored accessKey as they are.
     */
    @Override
    protected void doFromDTO(Account dto, EntityManager entityManager,
                             Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);

        setDisplayName(dto.getDisplayName());
        setControllerURL(dto.getControllerURL());
        setNotificationConfig(dto.getNotificationConfig(), entityManager);
        setSecurityProviderType(dto.getSecurityProvider());
        setKey(dto.getKey());
        // Uses whatever name the superclass step left and the key set just above, e.g. "prod" +
        // "_" + "abc".
        setGlobalAccountName(this.getName() + GLOBAL_ACCOUNT_NAME_DELIMITER + this.getKey());

        // The plaintext is cached before encryption so doToDTO and toProto can return it without
        // decrypting.
        this.decodedAccessKey = dto.getAccessKey();
        // The currently stored accessKey is offered as the previous ciphertext. encryptAccessKey
        // uses it only when the scheme is already "scs"; if encryption is unavailable or fails,
        // the plaintext itself is stored.
        setAccessKey(encryptAccessKey(this.decodedAccessKey, this.accessKey));

        setEdition(dto.getEdition());
        Map<AgentType, Integer> licenseProperties = LicenseUtils.createLicenseProperties(0);
        LicenseUtils.copyLicenseProperties(dto, licenseProperties);
        setExpirationDate(dto.getExpirationDate());
        setCoradiantIntegrationEnabled(dto.isCoradiantIntegrationEnabled());
        setCoradiantIntegrationUrl(dto.getCoradiantIntegrationUrl());

        // Trial dates are converted from the DTO's Date values into the Long columns through
        // TimeUtil.
        setStartDateOfTrial(TimeUtil.convertDateToTimestamp(dto.getStartDateOfTrial()));
        setEndDateOfTrial(TimeUtil.convertDateToTimestamp(dto.getEndDateOfTrial()));
        setOriginalEmail(dto.getOriginalEmail());
        setOriginalFirstName(dto.getOriginalFirstName());
        setOriginalLastName(dto.getOriginalLastName());
        setOriginalCompanyName(dto.getOriginalCompanyName());
        setEumAccountName(dto.getEumAccountName());
        setEUMCloudLicenseKey(dto.getEumCloudLicenseKey());
        setEUMEventServiceKey(dto.getEumEventServiceKey());
        setInitializedWithLicenses(dto.isInitializedWithLicenses());
        setRequireStrongPasswords(dto.isRequireStrongPasswords());
        setCreatedOn(dto.getCreatedOn());
    }

    /**
     * A null edition falls back to ENTERPRISE, so the not-null edition column always has a value.
     */
    public void setEdition(AccountEdition edition)
    {
        if (edition == null)
        {
            this.edition = AccountEdition.ENTERPRISE;
        }
        else
        {
            this.edition = edition;
        }
    }

    @Override
    protected Account doToDTO()
    {
        Account account = new Account();
        account.setId(this.id);
        account.setName(this.getName());
        account.setDisplayName(this.displayName);
        account.setControllerURL(this.controllerURL);
        // The lazy one-to-one children are read only when present; on a detached entity they must
        // already be loaded.
        if (this.getNotificationConfig() != null)
        {
            account.setNotificationConfig(this.getNotificationConfig().toDTO());
        }
        if (this.getSamlAuthenticationConfig() != null)
        {
            account.setSamlAuthenticationConfig(this.getSamlAuthenticationConfig().toSummaryDTO());
        }
        account.setKey(this.accountKey);
        account.setEncryptionScheme(this.encryptionScheme);
        account.setGlobalAccountName(this.globalAccountName);
        account.setDeleted(this.deleted);
        account.setMarkedForPurge(this.markedForPurge);
        account.setPurgeErrorOccurred(this.purgeErrorOccurred);
        account.setPurgeErrorMessage(this.purgeErrorMessage);
        account.setPurgeTaskRetryCount(this.purgeTaskRetryCount);
        // Accounts named exactly "system" never export an access key; the DTO's key stays unset
        // for them.
        if (!isSystemAccount())
        {
            // Entities loaded by JPA already decrypted in @PostLoad. For others this call fills
            // decodedAccessKey, and may encrypt a plaintext accessKey and set the scheme as a side
            // effect.
            if (!postLoadPerformed)
            {
                scsOperationsDoToDTO();
            }
            account.setAccessKey(this.decodedAccessKey);
        }
        account.setEdition(edition);
        Map<AgentType, Integer> licenseProperties = LicenseUtils.createLicenseProperties(0);
        LicenseUtils.copyLicenseProperties(licenseProperties, account);
        account.setExpirationDate(ClockUtilsHelper.getDateFromLong(this.expirationDate));
        account.setCoradiantIntegrationUrl(this.coradiantIntegrationUrl);
        account.setCoradiantIntegrationEnabled(this.coradiantIntegrationEnabled);
        account.setStartDateOfTrial(ClockUtilsHelper.getDateFromLong(startDateOfTrial));
        account.setEndDateOfTrial(ClockUtilsHelper.getDateFromLong(endDateOfTrial));
        account.setOriginalEmail(originalEmail);
        account.setOriginalFirstName(originalFirstName);
        account.setOriginalLastName(originalLastName);
        account.setOriginalCompanyName(originalCompanyName);
        account.setSecurityProvider(securityProviderType);
        account.setEumAccountName(this.getEumAccountName());
        account.setEumCloudLicenseKey(this.getEUMCloudLicenseKey());
        account.setEumEventServiceKey(this.getEUMEventServiceKey());
        // True only for a non-empty cloud license key; setEUMCloudLicenseKey already turns "" into
        // null, so in practice any non-null key counts.
        account.setLicensedForEum(account.getEumCloudLicenseKey() != null && account.getEumCloudLicenseKey().length() > 0);
        // Legacy means a cloud license key with no EUM account name.
        account.setLegacyEUMAccount(this.isLegacyEUMAccount());
        account.setInitializedWithLicenses(this.isInitializedWithLicenses());
        account.setRequireStrongPasswords(this.isRequireStrongPasswords());
        account.setCreatedOn(this.getCreatedOn());
        return account;
    }

    /**
     * Both arguments are ignored; the wrapper keeps a reference to this entity, so it shows later
     * changes to name and access key.
     */
    @Override
    public IAccount toConnectorDTO(EntityManager entityManager, AccountEntity account)
    {
        return new ConnectorWrapper(this);
    }

    /**
     * Strict comparison: an expiration exactly equal to the current time counts as not yet
     * expired.
     */
    public boolean isExpired()
    {
        return expirationDate < ClockUtils.getCurrentTime();
    }

    public long getCreatedOn()
    {
        return createdOn;
    }

    public void setCreatedOn(long createdOn)
    {
        this.createdOn = createdOn;
    }

    /**
     * Read-only IAccount view. getAccessKey returns the stored column value, which is ciphertext
     * once encryption has run, not decodedAccessKey.
     */
    private static class ConnectorWrapper implements IAccount
    {
        private final AccountEntity entity;

        public ConnectorWrapper(AccountEntity entity)
        {
            this.entity = entity;
        }

        @Override
        public String getName()
        {
            return entity.getName();
        }

        @Override
        public String getAccessKey()
        {
            return entity.getAccessKey();
        }

        @Override
        public void setName(String name)
        {
            // Both setters throw; changes must go through the entity itself.
            throw new UnsupportedOperationException("name is read-only");
        }

        @Override
        public void setAccessKey(String accessKey)
        {
            throw new UnsupportedOperationException("access key is read-only");
        }

        @Override
        public Object getWrappedEntity()
        {
            return entity;
        }
    }

    @Override
    public void markAsDeleted()
    {
        deleted = true;
    }

    @Override
    public boolean isMarkedAsDeleted()
    {
        return deleted;
    }

    @Override
    public void reenable()
    {
        deleted = false;
    }

    public AccountEdition getEdition()
    {
        return edition;
    }

    public boolean isCoradiantIntegrationEnabled()
    {
        return coradiantIntegrationEnabled;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public Long getStartDateOfTrial()
    {
        return this.startDateOfTrial;
    }

    public void setStartDateOfTrial(Long startDate)
    {
        this.startDateOfTrial = startDate;
    }

    public Long getEndDateOfTrial()
    {
        return endDateOfTrial;
    }

    public void setEndDateOfTrial(Long endDate)
    {
        this.endDateOfTrial = endDate;
    }

    public String getOriginalEmail()
    {
        return originalEmail;
    }

    public void setOriginalEmail(String originalEmail)
    {
        this.originalEmail = originalEmail;
    }

    public String getOriginalFirstName()
    {
        return originalFirstName;
    }

    public void setOriginalFirstName(String originalFirstName)
    {
        this.originalFirstName = originalFirstName;
    }

    public String getOriginalLastName()
    {
        return originalLastName;
    }

    public void setOriginalLastName(String originalLastName)
    {
        this.originalLastName = originalLastName;
    }

    public String getOriginalCompanyName()
    {
        return originalCompanyName;
    }

    public void setOriginalCompanyName(String originalCompanyName)
    {
        this.originalCompanyName = originalCompanyName;
    }

    public LDAPConfigurationEntity getLdapConfiguration()
    {
        return ldapConfiguration;
    }

    public void setLdapConfiguration(LDAPConfigurationEntity ldapConfiguration)
    {
        this.ldapConfiguration = ldapConfiguration;
    }

    public SecurityProviderType getSecurityProviderType()
    {
        return securityProviderType;
    }

    /**
     * Null falls back to INTERNAL, keeping the not-null column filled and letting toProto call
     * toString() on it.
     */
    public void setSecurityProviderType(SecurityProviderType securityProviderType)
    {
        if (securityProviderType == null)
        {
            securityProviderType = SecurityProviderType.INTERNAL;
        }
        this.securityProviderType = securityProviderType;
    }

    public boolean isMarkedForPurge()
    {
        return markedForPurge;
    }

    public void setMarkedForPurge(boolean markedForPurge)
    {
        this.markedForPurge = markedForPurge;
    }

    public String getEumAccountName()
    {
        return eumAccountName;
    }

    public void setEumAccountName(String eumAccountName)
    {
        this.eumAccountName = eumAccountName;
    }

    public String getEUMCloudLicenseKey()
    {
        return eumCloudLicenseKey;
    }

    /**
     * An empty string is stored as null, so isLegacyEUMAccount and toProto treat "" as absent. A
     * whitespace-only key is kept as is.
     */
    public void setEUMCloudLicenseKey(String eumCloudLicenseKey)
    {
        if (eumCloudLicenseKey != null && eumCloudLicenseKey.isEmpty())
        {
            eumCloudLicenseKey = null;
        }
        this.eumCloudLicenseKey = eumCloudLicenseKey;
    }

    public String getEUMEventServiceKey()
    {
        return eumEventServiceKey;
    }

    /**
     * Stored unchanged, empty strings included; toProto sends it whenever it is non-null.
     */
    public void setEUMEventServiceKey(String eumEventServiceKeyKey)
    {
        this.eumEventServiceKey = eumEventServiceKeyKey;
    }

    public boolean isRequireStrongPasswords()
    {
        return requireStrongPasswords;
    }

    public void setRequireStrongPasswords(boolean requireStrongPasswords)
    {
        this.requireStrongPasswords = requireStrongPasswords;
    }

    /**
     * E.g. cloud key "k" with eumAccountName null gives true; with any account name set, false.
     */
    public boolean isLegacyEUMAccount()
    {
        return eumCloudLicenseKey != null && eumAccountName == null;
    }

    /**
     * Builds the protobuf message. Id is unboxed, and protobuf builders reject null for set
     * fields, so id, name, key, plaintext access key, global name, security provider and edition
     * must all be set. Optional fields are set only when non-null.
     */
    public AccountProto.Account toProto()
    {
        AccountProto.Account.Builder builder =
                AccountProto.Account.newBuilder()
                        .setId(this.getId())
                        .setName(this.getName())
                        .setKey(this.getKey())
                        .setAccessKey(getAccessKeyInPlainText())
                        .setGlobalAccountName(this.getGlobalAccountName())
                        .setSecurityProviderType(this.getSecurityProviderType().toString());

        if (this.getDisplayName() != null)
        {
            builder.setDisplayName(this.getDisplayName());
        }

        if (this.getEumAccountName() != null)
        {
            builder.setEumAccountName(this.getEumAccountName());
        }

        if (this.getEUMCloudLicenseKey() != null)
        {
            builder.setEumCloudLicenseKey(this.getEUMCloudLicenseKey());
        }

        if (this.getExpirationDate() != null)
        {
            builder.setExpirationDate(this.getExpirationDate());
        }

        // Set only when true, leaving the message default otherwise.
        if (this.isCoradiantIntegrationEnabled())
        {
            builder.setCoradiantIntegrationEnabled(true);
        }

        builder.setAccountEdition(this.getEdition().name());
        builder.setTimestamp(this.getTimestamp());

        Long trialDate = getStartDateOfTrial();
        if (trialDate != null)
        {
            builder.setStartDateOfTrial(trialDate);
        }

        trialDate = getEndDateOfTrial();
        if (trialDate != null)
        {
            builder.setEndDateOfTrial(trialDate);
        }

        if (eumEventServiceKey != null)
        {
            builder.setEumEventServiceKey(eumEventServiceKey);
        }

        AccountProto.Account proto = builder.build();
        return proto;
    }

    /**
     * Delegates to the static matcher, so an entity without an id never matches.
     */
    public boolean matches(long accountId)
    {
        return matches(accountId, getId());
    }

    public boolean matches(@NotNull AccountProto.Account account)
    {
        return matches(account.getId(), getId());
    }

    /**
     * Null-safe id comparison: matches(5, null) is false, matches(5, 5L) is true.
     */
    public static boolean matches(long accountId, Long otherId)
    {
        return (otherId != null) && (otherId.longValue() == accountId);
    }

    /**
     * Exact, case-sensitive match on "system"; null gives false.
     */
    public static boolean isSystemAccount(String name)
    {
        return "system".equals(name);
    }

    public boolean isSystemAccount()
    {
        return isSystemAccount(getName());
    }

    /**
     * Null messages give false instead of throwing.
     */
    public static boolean isSystemAccount(AccountProto.Account account)
    {
        return (account != null) && isSystemAccount(account.getName());
    }

    public String getEncryptionScheme()
    {
        return encryptionScheme;
    }

    /**
     * Private: only the encryption paths change the scheme, and only after an encryption call
     * returns without exception.
     */
    private void setEncryptionScheme(String encryptionScheme)
    {
        this.encryptionScheme = encryptionScheme;
    }

    /**
     * Runs after JPA loads the row, so loaded entities carry the plaintext key before any caller
     * reads it.
     */
    @PostLoad
    private void postLoadLifeCycleEvent()
    {
        scsOperationsDoToDTO();
        // Set after the call, so a runtime exception from the crypto path leaves it false and
        // doToDTO tries again.
        postLoadPerformed = true;
    }

    /**
     * Fills decodedAccessKey from the stored key. With the manager initialized, an "scs" key is
     * decrypted; any other key is taken as plaintext and re-encrypted in place with the scheme set
     * to "scs". Because this changes mapped fields, a managed entity can be written back encrypted
     * on the next flush.
     */
    private void scsOperationsDoToDTO()
    {
        // Reset first, so an empty stored key or a failed decryption leaves "" rather than a stale
        // value.
        this.decodedAccessKey = "";
        if (StringUtils.isNotEmpty(accessKey))
        {
            IScsDecryptionUtilityManager encryptionUtilityManager = SCSDecryptionUtilityManager.getInstance();
            if (encryptionUtilityManager.isInitialized())
            {
                if ("scs".equals(getEncryptionScheme()))
                {
                    try
                    {
                        this.decodedAccessKey = encryptionUtilityManager.decryptCipherText(accessKey);
                    }
                    catch (GeneralSecurityException cryptoOperationFailureException)
                    {
                        // On decryption failure the error is logged and decodedAccessKey stays "".
                        repetitiveMessageLogger.error(Markers.SCS_ENCRYPTOR, "Unable to decrypt AccountAccess Key.", cryptoOperationFailureException);
                    }
                }
                else
                {
                    // The stored value is taken as plaintext, since its scheme is not "scs".
                    this.decodedAccessKey = accessKey;

                    try
                    {
                        accessKey = encryptionUtilityManager.encryptPlainText(decodedAccessKey);
                        setEncryptionScheme("scs");
                        logger.log(Level.INFO, "ID000271 encrypted account {0}", getName());
                    }
                    catch (GeneralSecurityException cryptoOperationFailureException)
                    {
                        // If encryption fails, accessKey keeps its plaintext and the scheme is
                        // unchanged, so the next load tries again.
                        repetitiveMessageLogger.error(Markers.SCS_ENCRYPTOR, "Unable to encrypt AccountAccess Key.", cryptoOperationFailureException);
                    }
                }
            }
            else
            {
                // Without an initialized manager the stored value is used as is, whatever its
                // scheme.
                this.decodedAccessKey = accessKey;
            }
        }
    }

    /**
     * Returns ciphertext and sets the scheme to "scs" when the manager is initialized and
     * encryption succeeds. Otherwise it returns the plaintext and leaves the scheme unchanged. The
     * stored ciphertext is passed as the second argument only when the scheme is already "scs",
     * and null otherwise.
     */
    private String encryptAccessKey(String plainText, String cipherText)
    {
        String cipherTextAccessKey = plainText;

        IScsDecryptionUtilityManager encryptionUtilityManager = SCSDecryptionUtilityManager.getInstance();
        if (encryptionUtilityManager.isInitialized())
        {
            try
            {
                cipherTextAccessKey = encryptionUtilityManager.encryptPlainText(plainText, "scs".equals(encryptionScheme) ? cipherText : null);
                setEncryptionScheme("scs");
                logger.log(Level.FINE, "ID000270 encrypted account {0}", getName());
            }
            catch (GeneralSecurityException cryptoOperationFailureException)
            {
                repetitiveMessageLogger.error(Markers.SCS_ENCRYPTOR, "Unable to encrypt AccountAccess Key.", cryptoOperationFailureException);
            }
        }
        return cipherTextAccessKey;
    }

    /**
     * Same path as doFromDTO: caches the plaintext, then stores its encrypted form, or the
     * plaintext itself if encryption is unavailable, subject to setAccessKey's blank and length
     * checks.
     */
    @Deprecated
    public void setAccessKeyInPlainText(String decodedAccessKey)
    {
        this.decodedAccessKey = decodedAccessKey;
        setAccessKey(encryptAccessKey(this.decodedAccessKey, this.accessKey));
    }

    /**
     * Returns the cached value without decrypting; its freshness depends on the post-load hook or
     * a setter having run.
     */
    @Deprecated
    public String getAccessKeyInPlainText()
    {
        return decodedAccessKey;
    }

    /**
     * Only the id is printed, e.g. "Account{ Id:null}" before the entity is persisted.
     */
    @Override
    public String toString()
    {
        return "Account{" +
                " Id:" + getId() + "}";
    }
}
