/*
 * Stores a Jira OAuth configuration: app name, base URL, consumer key, an RSA key pair, and the
 * request token, verification secret and access token, plus creator and modifier identities. No
 * setter here fires property-change events; each assigns directly. doFromDTO copies the DTO's
 * fields and stamps createTime with the current Date. doToDTO copies them back and also uses the
 * app name as the DTO's name. Neither conversion touches accountId, createdBy or modifiedBy, so
 * callers set those separately. Key and identity columns are marked updatable=false, so JPA writes
 * them only on insert.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.JiraOAuthConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * The persistent representation of a Jira OAuth configuration entity
 */
@Entity
@Table(name = "jira_oauth_config")
@MappedEntityType(EntityType.JIRA_OAUTH_CONFIG)
public class JiraOauthConfigEntity extends AEntity<JiraOAuthConfig> {

    /**
     * Ids come from the "jira_oauth_config" row of the shared sequence table, one value per
     * insert.
     */
    @TableGenerator(name = "jira_oauth_config", table = "sequence", pkColumnName = "seq_name",
            valueColumnName = "seq_value", pkColumnValue = "jira_oauth_config", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "jira_oauth_config")
    private Long id;

    /**
     * Non-null and written only on insert. doFromDTO never sets it, so it must be assigned before
     * the first persist.
     */
    @Column(name = "account_id", nullable = false, updatable = false)
    private Long accountId;

    @Column(name = "jira_app_name", nullable = false, updatable = false)
    private String jiraAppName;

    @Column(name = "jira_base_url", nullable = false, updatable = false)
    private String jiraBaseUrl;

    @Column(name = "consumer_key", nullable = false, updatable = false)
    private String consumerKey;

    /**
     * Both key columns are insert-only, so a later setRsaKey on a persisted entity changes the
     * object but not the stored row.
     */
    @Column(name = "rsa_private_key", nullable = false, updatable = false)
    private String rsaPrivateKeyPkcs8;

    @Column(name = "rsa_public_key", nullable = false, updatable = false)
    private String rsaPublicKeyX509;

    /**
     * These token columns, unlike the key columns, may be null and are written on update.
     */
    @Column(name = "request_token", nullable = true)
    private String requestToken;

    @Column(name = "verification_secret", nullable = true)
    private String verificationSecret;

    @Column(name = "access_token", nullable = true)
    private String accessToken;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "created_by_id")
    private IdentityEntity createdBy;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "modified_by_id")
    private IdentityEntity modifiedBy;

    /**
     * Non-null and updatable. Every doFromDTO call overwrites it with the current time, including
     * conversions onto an existing entity.
     */
    @Column(name = "create_time", nullable = false)
    private Date createTime;

    /**
     * Primitive flags default to false on a new instance, even though the columns allow null.
     */
    @Column(name = "enabled", nullable = true)
    private boolean enabled;

    @Column(name = "valid", nullable = true)
    private boolean valid;


    @Override
    protected void doFromDTO(JiraOAuthConfig dto, EntityManager entityManager,
                             Optional appOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException
    {
        this.setJiraAppName(dto.getJiraAppName());
        this.setJiraBaseUrl(dto.getJiraBaseUrl());
        this.setConsumerKey(dto.getConsumerKey());
        // Public key first, then private, matching the parameter order of setRsaKey below.
        this.setRsaKey(dto.getRsaPublicKey(), dto.getRsaPrivateKey());
        this.setRequestToken(dto.getRequestToken());
        this.setVerificationSecret(dto.getVerificationSecret());
        this.setAccessToken(dto.getAccessToken());
        // Creation time is taken from the current clock, not from the DTO.
        setCreateTime(new Date());
        this.setEnabled(dto.isEnabled());
        this.setValid(dto.isValid());
    }

    @Override
    protected JiraOAuthConfig doToDTO()
    {
        JiraOAuthConfig dto = new JiraOAuthConfig();
        dto.setId(this.getId());
        dto.setJiraAppName(this.getJiraAppName());
        // The DTO's generic name mirrors the Jira app name.
        dto.setName(this.getJiraAppName());
        dto.setJiraBaseUrl(this.getJiraBaseUrl());
        dto.setConsumerKey(this.getConsumerKey());
        dto.setRsaKey(this.getRsaPrivateKeyPkcs8(), this.getRsaPublicKeyX509());
        dto.setRequestToken(this.getRequestToken());
        dto.setVerificationSecret(this.getVerificationSecret());
        dto.setAccessToken(this.getAccessToken());
        dto.setEnabled(this.isEnabled());
        dto.setValid(this.isValid());

        return dto;
    }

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

    public Long getAccountId()
    {
        return accountId;
    }

    public void setAccountId(Long accountId)
    {
        this.accountId = accountId;
    }

    public String getJiraAppName()
    {
        return jiraAppName;
    }

    public void setJiraAppName(String jiraAppName)
    {
        this.jiraAppName = jiraAppName;
    }

    public String getJiraBaseUrl()
    {
        return jiraBaseUrl;
    }

    public void setJiraBaseUrl(String jiraBaseUrl)
    {
        this.jiraBaseUrl = jiraBaseUrl;
    }

    public String getConsumerKey()
    {
        return consumerKey;
    }

    public void setConsumerKey(String consumerKey)
    {
        this.consumerKey = consumerKey;
    }

    public String getRsaPrivateKeyPkcs8()
    {
        return rsaPrivateKeyPkcs8;
    }

    public String getRsaPublicKeyX509()
    {
        return rsaPublicKeyX509;
    }

    public String getRequestToken()
    {
        return requestToken;
    }

    public void setRequestToken(String requestToken)
    {
        this.requestToken = requestToken;
    }

    public String getVerificationSecret()
    {
        return verificationSecret;
    }

    public void setVerificationSecret(String verificationSecret)
    {
        this.verificationSecret = verificationSecret;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    /**
     * Sets both keys in one call; the public key is the first argument and the private key the
     * second.
     */
    public void setRsaKey(String rsaPublicKeyX509, String rsaPrivateKeyPkcs8)
    {
        this.rsaPublicKeyX509 = rsaPublicKeyX509;
        this.rsaPrivateKeyPkcs8 = rsaPrivateKeyPkcs8;
    }
    public void setRsaPrivateKeyPkcs8(String rsaPrivateKeyPkcs8)
    {
    	this.rsaPrivateKeyPkcs8 = rsaPrivateKeyPkcs8;
    }
    public void setRsaPublicKeyX509(String rsaPublicKeyX509)
    {
    	this.rsaPublicKeyX509 = rsaPublicKeyX509;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;

    }
    
    public IdentityEntity getCreatedBy()
    {
        return createdBy;
    }

    public void setCreatedBy(IdentityEntity createdBy)
    {
        this.createdBy = createdBy;
    }

    public IdentityEntity getModifiedBy()
    {
        return modifiedBy;
    }

    public void setModifiedBy(IdentityEntity modifiedBy)
    {
        this.modifiedBy = modifiedBy;
    }
    
    public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		
	}
	
	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
		
	}
}
