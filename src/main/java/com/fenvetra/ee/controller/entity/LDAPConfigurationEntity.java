/*
 * Maps one ldap_configuration row to and from the LDAPConfiguration DTO: doFromDTO copies sync,
 * paging, connection and query settings into columns, and doToDTO rebuilds the DTO with its
 * connection config and builder-made user and groups queries. The password column holds one of
 * three forms, chosen by whether the SCS utility manager is initialized: a prefixed double Base64
 * text, an encrypted text marked by encryptionScheme "scs", or raw text awaiting migration. The
 * transient decodedPassword carries the plain value, filled by the @PostLoad hook or
 * scsOperationsDoToDTO, and postLoadPerformed tells doToDTO whether that work already ran. The
 * enabled flag is queried from the owning account, not stored.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.entity.ThreadLocalEntityManager;
import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.PagingControlType;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.dto.LDAPConnectionConfig;
import com.fenvetra.ee.controller.api.dto.LDAPGroupsQuery;
import com.fenvetra.ee.controller.api.dto.LDAPUserQuery;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.util.scs.SCSDecryptionUtilityManager;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PostLoad;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.Marker;

@Entity
@Table(name = "ldap_configuration")
public class LDAPConfigurationEntity extends AEntity<LDAPConfiguration> {

    /**
     * Shared by every instance and used for both the old-encoder and the SCS encryption failures
     * below, each logged with its own marker.
     */
    private static final Logger repetitiveMessageLogger = RepetitiveMessageLogManager.getLogger(LDAPConfigurationEntity.class.getName(), 1, 300000L, new Marker[] { Markers.LDAP_OLD_ENCODER });

    /**
     * JPQL that finds the account whose ldapConfiguration is this row and returns that account's
     * provider type; isEnabled compares it with LDAP.
     */
    private static final String LDAP_ENABLED_QUERY = "select a.securityProviderType" +
    		" from AccountEntity a join a.ldapConfiguration l where l.id = :id";

    /**
     * Value written to encryptionScheme once the password column holds SCS ciphertext; any other
     * value, including null, makes scsOperationsDoToDTO treat the column as old-scheme text.
     */
    private static final String SCS_ENCRYPTION_SCHEME = "scs";

    /**
     * Ids come from the "ldap_config" row of the shared sequence table; with allocationSize 1 each
     * new entity reads and bumps that row once.
     */
    @TableGenerator(name = "ldap_config", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "ldap_config", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "ldap_config")
    private Long id;

    @Column(name = "host_name")
    private String hostname;
    @Column(name = "port")
    private int port;
    @Column(name = "secure")
    private boolean secure;
    @Column(name = "enable_paging")
    private boolean enablePaging;
    @Enumerated(EnumType.STRING)
    @Column(name = "paging_type")
    private PagingControlType pagingControlType;
    @Column(name = "page_size")
    private int pageSize;
    @Column(name = "bind_dn")
    private String bindDN;
    /**
     * Stored form only, never the plain value: a PASSWORD_PREFIX text, SCS ciphertext, an empty
     * string, or unmigrated raw text.
     */
    @Column(name = "password")
    private String password;
    @Column(name = "enable_referrals")
    private boolean enableReferrals;
    @Column(name = "max_referral_hops")
    private int maxReferralHops;

    @Column(name = "uq_base_dn")
    private String userQueryBaseDN;
    @Column(name = "uq_filter")
    private String userQueryFilter;
    @Column(name = "uq_email_attr")
    private String userQueryEmailAttr;
    @Column(name = "uq_login_attr")
    private String userQueryLoginAttr;
    @Column(name = "uq_grps_membership_attr")
    private String userQueryGroupsMembershipAttr;
    @Column(name = "uq_display_name_attr")
    private String userQueryDisplayNameAttr;

    @Column(name = "gq_base_dn")
    private String groupsQueryBaseDN;
    @Column(name = "gq_filter")
    private String groupsQueryFilter;
    @Column(name = "gq_nesting_enabled")
    boolean groupsQueryNestingEnabled;
    @Column(name = "gq_name_attr")
    private String groupsQueryNameAttr;
    @Column(name = "gq_user_membership_attr")
    private String groupsQueryUserMembershipAttr;
    @Column(name = "gq_description_attr")
    private String groupsQueryDescriptionAttr;
    @Column(name = "gq_ref_user_membership_attr")
    private String groupsQueryReferencedUserMembershipAttr;
    @Column(name = "gq_dyn_grps_filter")
    private String groupsQueryDynamicGroupsFilter;
    @Column(name = "gq_dyn_grps_membership_attr")
    private String groupsQueryDynamicGroupsMemberAttribute;
    @Column(name = "gq_nested_membership_attr")
    private String nestedGroupsMemberAttribute;

    @Column(name = "sync_interval")
    private long syncInterval;
    @Column(name = "last_sync_time")
    private long lastSyncTime;

    @Column(name = "connection_time_out")
    private int connectionTimeOut;

    /**
     * Null for rows written without SCS; set to "scs" only after an encryption call succeeds.
     */
    @Column(name="encryption_scheme", nullable=true)
	private String encryptionScheme;
    
    /**
     * Plain password for building LDAPConnectionConfig; never persisted, so it is empty or null
     * until a load hook, doToDTO or doFromDTO fills it.
     */
    @Transient
    private String decodedPassword;
    
    /**
     * Set only when the post-load hook took the SCS branch, so doToDTO can skip a second decrypt
     * of the same value.
     */
    @Transient
    private boolean postLoadPerformed;

    /**
     * Builds a fresh DTO from the columns; the password given to LDAPConnectionConfig is the plain
     * decodedPassword, not the stored column.
     */
    @Override
    protected LDAPConfiguration doToDTO() {
        // recreate the config
        LDAPConfiguration ldapConfiguration = new LDAPConfiguration();

        ldapConfiguration.setId(getId());

        ldapConfiguration.setLastSyncTime(getLastSyncTime());
        ldapConfiguration.setSyncInterval(getSyncInterval());

        ldapConfiguration.setEnablePaging(isEnablePaging());
        ldapConfiguration.setPagingControlType(getPagingControlType());
        ldapConfiguration.setPageSize(getPageSize());
        
        // The scheme is copied before scsOperationsDoToDTO runs, so if that call migrates an
        // old-scheme password the DTO still carries the earlier scheme value.
        ldapConfiguration.setEncryptionScheme(getEncryptionScheme());
        
        // Without SCS the post-load hook leaves this flag false, so the decode and migration step
        // runs again on every conversion.
        if(!postLoadPerformed) {
        	scsOperationsDoToDTO();
        }

        // build the connection config
        LDAPConnectionConfig connectionConfig = new LDAPConnectionConfig(getHostname(), getPort(), isSecure(),
                getBindDN(), getDecodedPassword());
        
        connectionConfig.setConnectionTimeOut(getConnectionTimeOut());
        connectionConfig.setEnableReferrals(isEnableReferrals());
        connectionConfig.setMaxReferralHops(getMaxReferralHops());

        ldapConfiguration.setConnectionConfig(connectionConfig);

        // build the user query
        LDAPUserQuery userQuery = new LDAPUserQuery.QueryBuilder().setBaseDN(getUserQueryBaseDN())
                .setFilter(getUserQueryFilter()).setLoginAttribute(getUserQueryLoginAttr())
                .setEmailAttribute(getUserQueryEmailAttr()).setDisplayNameAttribute(getUserQueryDisplayNameAttr())
                .setGroupsMembershipAttribute(getUserQueryGroupsMembershipAttr()).createLDAPUserQuery();

        ldapConfiguration.setUserQuery(userQuery);

        // build the groups query
        LDAPGroupsQuery groupsQuery = new LDAPGroupsQuery.QueryBuilder()
                .setDynamicGroupsMemberAttribute(getGroupsQueryDynamicGroupsMemberAttribute())
                .setFilter(getGroupsQueryFilter()).setNestingEnabled(isGroupsQueryNestingEnabled())
                .setReferencedUserMembershipAttribute(getGroupsQueryReferencedUserMembershipAttr())
                .setUserMembershipAttribute(getGroupsQueryUserMembershipAttr())
                .setDynamicGroupsFilter(getGroupsQueryDynamicGroupsFilter()).setBaseDN(getGroupsQueryBaseDN())
                .setDescriptionAttribute(getGroupsQueryDescriptionAttr()).setNameAttribute(getGroupsQueryNameAttr())
                .setNestedGroupsMemberAttribute(getNestedGroupsMemberAttribute()).createLDAPGroupsQuery();

        ldapConfiguration.setGroupsQuery(groupsQuery);
        
        // Runs a database query through the thread-local entity manager on each conversion.
        ldapConfiguration.setEnabled(isEnabled());

        // everything in now place - send back the final conf
        return ldapConfiguration;
    }

    /**
     * Id and encryptionScheme are not copied from the DTO; the scheme changes only as a side
     * effect of encrypting the password.
     */
    @Override
    protected void doFromDTO(LDAPConfiguration obj, EntityManager em, Optional appOrComponentEntity)
            throws IllegalObjectStateException {

        setSyncInterval(obj.getSyncInterval());
        setLastSyncTime(obj.getLastSyncTime());

        setEnablePaging(obj.isEnablePaging());
        setPagingControlType(obj.getPagingControlType());
        setPageSize(obj.getPageSize());

        // The connection config is read without a null check, so the DTO must carry one; a null
        // user or groups query instead leaves the current columns untouched.
        setConnectionConfiguration(obj.getConnectionConfig());
        setUserQueryConfiguration(obj.getUserQuery());
        setGroupsQueryConfiguration(obj.getGroupsQuery());
    }

    /**
     * Reads the current password and encryptionScheme before overwriting them, which is why the
     * SCS call below can still pass the previous ciphertext.
     */
    private void setConnectionConfiguration(LDAPConnectionConfig connectionConfig) {
        setHostname(connectionConfig.getHost());
        setPort(connectionConfig.getPort());
        setSecure(connectionConfig.isUseSSL());
        
        setBindDN(connectionConfig.getBindDN());
        
        // Kept first so the plain value is available to doToDTO within the same session without
        // decoding the column again.
        this.decodedPassword= connectionConfig.getPassword();
        IScsDecryptionUtilityManager encryptionUtilityManager = SCSDecryptionUtilityManager.getInstance();

        // Without SCS, setPassword stores the old double Base64 form and refreshes
        // decodedPassword.
        if (!encryptionUtilityManager.isInitialized()) {
        	setPassword(decodedPassword);
        } else {
        
        	if (StringUtils.isNotEmpty(decodedPassword)) {
        		// Starts as the plain text so that, if encryption throws, the plain text is what
        		// gets stored and the scheme is left as it was.
        		String cipherTextPassword = decodedPassword; 
        		try {
        			// The second argument is the stored ciphertext only when the column is already
        			// SCS-encrypted; for old-scheme or new rows it is null.
        			cipherTextPassword = encryptionUtilityManager.encryptPlainText(connectionConfig.getPassword(), SCS_ENCRYPTION_SCHEME.equals(encryptionScheme) ? password : null);
        			setEncryptionScheme(SCS_ENCRYPTION_SCHEME);
        		} catch (GeneralSecurityException cryptoOperationFailureException) {
        			repetitiveMessageLogger.error(Markers.SCS_ENCRYPTOR, "Unable to encrypt LDAP password.", cryptoOperationFailureException);
        		}
        		setPassword(cipherTextPassword);
        	} else {
        		// A null or empty input password is stored as an empty string under SCS.
        		setPassword("");
        	}
        }
        
        setConnectionTimeOut(connectionConfig.getConnectionTimeOut());
        setEnableReferrals(connectionConfig.isEnableReferrals());
        setMaxReferralHops(connectionConfig.getMaxReferralHops());
    }

    private void setUserQueryConfiguration(LDAPUserQuery userQuery) {
        if (null == userQuery) {
            return;
        }

        setUserQueryBaseDN(userQuery.getBaseDN());
        setUserQueryFilter(userQuery.getFilter());

        setUserQueryDisplayNameAttr(userQuery.getDisplayNameAttribute());
        setUserQueryEmailAttr(userQuery.getEmailAttribute());
        setUserQueryGroupsMembershipAttr(userQuery.getGroupsMembershipAttribute());
        setUserQueryLoginAttr(userQuery.getLoginAttribute());
    }

    private void setGroupsQueryConfiguration(LDAPGroupsQuery groupsQuery) {
        if (null == groupsQuery) {
            return;
        }

        setGroupsQueryBaseDN(groupsQuery.getBaseDN());
        setGroupsQueryNestingEnabled(groupsQuery.isNestingEnabled());
        setGroupsQueryFilter(groupsQuery.getFilter());

        setGroupsQueryNameAttr(groupsQuery.getNameAttribute());
        setGroupsQueryDescriptionAttr(groupsQuery.getDescriptionAttribute());

        setGroupsQueryUserMembershipAttr(groupsQuery.getUserMembershipAttribute());
        setGroupsQueryReferencedUserMembershipAttr(groupsQuery.getReferencedUserMembershipAttribute());

        setGroupsQueryDynamicGroupsFilter(groupsQuery.getDynamicGroupsFilter());
        setGroupsQueryDynamicGroupsMemberAttribute(groupsQuery.getDynamicGroupsMemberAttribute());
        setNestedGroupsMemberAttribute(groupsQuery.getNestedGroupsMemberAttribute());
    }

    /**
     * Needs a thread-local entity manager and a persisted id; getSingleResult throws when no
     * account, or more than one, references this configuration.
     */
    public boolean isEnabled() {
        EntityManager entityManager = ThreadLocalEntityManager.getEntityManager();
        Query query = entityManager.createQuery(LDAP_ENABLED_QUERY);
        query.setParameter("id", this.getId());
        SecurityProviderType securityProviderType = (SecurityProviderType) query.getSingleResult();
        return securityProviderType == SecurityProviderType.LDAP;
    }

    public boolean isSecure() {
        return secure;
    }

    public String getBindDN() {
        return bindDN;
    }

    /**
     * May be empty after a failed decrypt, since scsOperationsDoToDTO resets it to "" before
     * trying.
     */
    public String getDecodedPassword() {
    	return decodedPassword;
	}
    
    public String getPassword() {
        return password;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    private void setHostname(String hostname) {
        this.hostname = hostname;
    }

    private void setPort(int port) {
        this.port = port;
    }

    private void setSecure(boolean secure) {
        this.secure = secure;
    }

    private void setBindDN(String bindDN) {
        this.bindDN = bindDN;
    }

    // without SCS the stored password is kept in the old base64 encoding
    private void setPassword(String password) {
    	IScsDecryptionUtilityManager encryptionUtilityManager = SCSDecryptionUtilityManager.getInstance();

        // The same check as the callers' decides the format: old encoding when uninitialized, the
        // value as given otherwise, so callers under SCS must pass ciphertext.
        if (!encryptionUtilityManager.isInitialized()) {
        	this.decodedPassword = password;
            try {
				// encodePassword leaves an already-prefixed value unchanged, so passing the stored
				// column back through here does not double-encode it.
				doEncodePassword();
			} catch (UnsupportedEncodingException unsupportedEncodingException) {
			}
        } else {
        	this.password = password;
        }
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public String getUserQueryBaseDN() {
        return userQueryBaseDN;
    }

    private void setUserQueryBaseDN(String userQueryBaseDN) {
        this.userQueryBaseDN = userQueryBaseDN;
    }

    public String getUserQueryFilter() {
        return userQueryFilter;
    }

    private void setUserQueryFilter(String userQueryFilter) {
        this.userQueryFilter = userQueryFilter;
    }

    public String getUserQueryEmailAttr() {
        return userQueryEmailAttr;
    }

    private void setUserQueryEmailAttr(String userQueryEmailAttr) {
        this.userQueryEmailAttr = userQueryEmailAttr;
    }

    public String getUserQueryLoginAttr() {
        return userQueryLoginAttr;
    }

    private void setUserQueryLoginAttr(String userQueryLoginAttr) {
        this.userQueryLoginAttr = userQueryLoginAttr;
    }

    public String getUserQueryGroupsMembershipAttr() {
        return userQueryGroupsMembershipAttr;
    }

    private void setUserQueryGroupsMembershipAttr(String userQueryGroupsMembershipAttr) {
        this.userQueryGroupsMembershipAttr = userQueryGroupsMembershipAttr;
    }

    public String getUserQueryDisplayNameAttr() {
        return userQueryDisplayNameAttr;
    }

    private void setUserQueryDisplayNameAttr(String userQueryDisplayNameAttr) {
        this.userQueryDisplayNameAttr = userQueryDisplayNameAttr;
    }

    public String getGroupsQueryBaseDN() {
        return groupsQueryBaseDN;
    }

    private void setGroupsQueryBaseDN(String groupsQueryBaseDN) {
        this.groupsQueryBaseDN = groupsQueryBaseDN;
    }

    public String getGroupsQueryFilter() {
        return groupsQueryFilter;
    }

    private void setGroupsQueryFilter(String groupsQueryFilter) {
        this.groupsQueryFilter = groupsQueryFilter;
    }

    public boolean isGroupsQueryNestingEnabled() {
        return groupsQueryNestingEnabled;
    }

    private void setGroupsQueryNestingEnabled(boolean groupsQueryNestingEnabled) {
        this.groupsQueryNestingEnabled = groupsQueryNestingEnabled;
    }

    public String getGroupsQueryNameAttr() {
        return groupsQueryNameAttr;
    }

    private void setGroupsQueryNameAttr(String groupsQueryNameAttr) {
        this.groupsQueryNameAttr = groupsQueryNameAttr;
    }

    public String getGroupsQueryUserMembershipAttr() {
        return groupsQueryUserMembershipAttr;
    }

    private void setGroupsQueryUserMembershipAttr(String groupsQueryUserMembershipAttr) {
        this.groupsQueryUserMembershipAttr = groupsQueryUserMembershipAttr;
    }

    public String getGroupsQueryDescriptionAttr() {
        return groupsQueryDescriptionAttr;
    }

    private void setGroupsQueryDescriptionAttr(String groupsQueryDescriptionAttr) {
        this.groupsQueryDescriptionAttr = groupsQueryDescriptionAttr;
    }

    public String getGroupsQueryReferencedUserMembershipAttr() {
        return groupsQueryReferencedUserMembershipAttr;
    }

    private void setGroupsQueryReferencedUserMembershipAttr(String groupsQueryReferencedUserMembershipAttr) {
        this.groupsQueryReferencedUserMembershipAttr = groupsQueryReferencedUserMembershipAttr;
    }

    public String getGroupsQueryDynamicGroupsFilter() {
        return groupsQueryDynamicGroupsFilter;
    }

    private void setGroupsQueryDynamicGroupsFilter(String groupsQueryDynamicGroupsFilter) {
        this.groupsQueryDynamicGroupsFilter = groupsQueryDynamicGroupsFilter;
    }

    public String getGroupsQueryDynamicGroupsMemberAttribute() {
        return groupsQueryDynamicGroupsMemberAttribute;
    }

    private void setGroupsQueryDynamicGroupsMemberAttribute(String groupsQueryDynamicGroupsMemberAttribute) {
        this.groupsQueryDynamicGroupsMemberAttribute = groupsQueryDynamicGroupsMemberAttribute;
    }

    public long getSyncInterval() {
        return syncInterval;
    }

    public void setSyncInterval(long syncInterval) {
        this.syncInterval = syncInterval;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public int getConnectionTimeOut() {
        return connectionTimeOut;
    }

    public void setConnectionTimeOut(int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
    }

    public String getNestedGroupsMemberAttribute() {
        return nestedGroupsMemberAttribute;
    }

    public void setNestedGroupsMemberAttribute(String nestedGrpMembership) {
        this.nestedGroupsMemberAttribute = nestedGrpMembership;
    }

    public boolean isEnablePaging() {
        return enablePaging;
    }

    public void setEnablePaging(boolean enablePaging) {
        this.enablePaging = enablePaging;
    }

    public PagingControlType getPagingControlType() {
        return pagingControlType;
    }

    public void setPagingControlType(PagingControlType pagingControlType) {
        this.pagingControlType = pagingControlType;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isEnableReferrals() {
        return enableReferrals;
    }

    public void setEnableReferrals(boolean enableReferrals) {
        this.enableReferrals = enableReferrals;
    }

    public int getMaxReferralHops() {
        return maxReferralHops;
    }

    public void setMaxReferralHops(int maxReferralHops) {
        this.maxReferralHops = maxReferralHops;
    }

    /**
     * Runs after JPA loads the row; callers reach the plain password through decodedPassword
     * rather than the column.
     */
    @PostLoad
    private void postLoadLifeCycleEvent() throws UnsupportedEncodingException {
    	IScsDecryptionUtilityManager encryptionUtilityManager = SCSDecryptionUtilityManager.getInstance();

        if (!encryptionUtilityManager.isInitialized()) {
          // decodePassword returns unprefixed text unchanged, so equality below means the column
          // held raw text (or one that decodes to itself).
          this.decodedPassword = decodePassword(password);
          if (this.password != null && this.password.equals(this.decodedPassword)) {
              // Raw text is rewritten in the old format and saved at once; e.g. stored "abc"
              // becomes PASSWORD_PREFIX followed by "WVdKag==", and decodedPassword stays "abc".
              setPassword(this.password);
              // Merge and flush write the rewritten column immediately, since the hook runs
              // outside any explicit save by the caller.
              ThreadLocalEntityManager.getEntityManager().merge(this);
              ThreadLocalEntityManager.getEntityManager().flush();
          }
        } else {
        	// With SCS, decryption or migration happens here once, and the flag stops doToDTO
        	// repeating it.
        	scsOperationsDoToDTO();
        	postLoadPerformed = true;
        }
    }
    
    // fills decodedPassword from the stored password, migrating old-scheme passwords to SCS when possible
    private void scsOperationsDoToDTO() {
	    // Reset first so any failure below leaves an empty plain password rather than one left
	    // from an earlier call.
	    decodedPassword = "";
	    IScsDecryptionUtilityManager encryptionUtilityManager = SCSDecryptionUtilityManager.getInstance();

        if (!encryptionUtilityManager.isInitialized()) {
        	try {
	        	this.decodedPassword = decodePassword(this.password);
	            // Same raw-text check as the post-load hook, but this path only updates the fields
	            // and does not merge or flush.
	            if (this.password != null && this.password.equals(this.decodedPassword)) {
	                setPassword(this.password);
	            }
        	} catch (UnsupportedEncodingException unsupportedEncodingException) {
        		 repetitiveMessageLogger.error(Markers.LDAP_OLD_ENCODER, "Unable to decode LDAP password using Old Scheme.", unsupportedEncodingException);
        	}
        } else {
        	if(SCS_ENCRYPTION_SCHEME.equals(this.encryptionScheme)) {
        		// An empty ciphertext is not decrypted and decodedPassword stays empty.
        		if (StringUtils.isNotEmpty(this.password)) {
             	   try {
             		   String plainTextPassword = encryptionUtilityManager.decryptCipherText(this.password);
             		   this.decodedPassword = plainTextPassword;
             	   } catch(GeneralSecurityException cryptoOperationFailureException) {
             		   repetitiveMessageLogger.error(Markers.SCS_ENCRYPTOR, "Unable to decrypt LDAP password.", cryptoOperationFailureException);
             	   }
        		}
        	}
            else {
            	 try {
            		   // Handles both prefixed values and raw text, since decodePassword passes
            		   // unprefixed input through.
            		   String plainTextPassword = decodePassword(this.password);
            		   if (StringUtils.isNotEmpty(plainTextPassword)) {
            			   this.decodedPassword = plainTextPassword;
            			   String cipherTextAccessKey = plainTextPassword;
            			   try {
            				   // Single-argument encrypt, unlike the two-argument call in
            				   // setConnectionConfiguration used when a previous value may exist.
            				   cipherTextAccessKey = encryptionUtilityManager.encryptPlainText(this.decodedPassword);
            				   setEncryptionScheme(SCS_ENCRYPTION_SCHEME);
            			   } catch(GeneralSecurityException cryptoOperationFailureException) {
            				   repetitiveMessageLogger.error(Markers.SCS_ENCRYPTOR, "Unable to encrypt LDAP password.", cryptoOperationFailureException);
            			   }
            			   // Under SCS setPassword stores the argument as is, so this writes the
            			   // ciphertext, or the plain text if encryption failed.
            			   setPassword(cipherTextAccessKey);
            		   }
            	 } catch (UnsupportedEncodingException unsupportedEncodingException) {
            		 repetitiveMessageLogger.error(Markers.LDAP_OLD_ENCODER, "Unable to decode LDAP password using Old Scheme.", unsupportedEncodingException);
            	 }
            }
        }
	  }

	@Deprecated
    private void doEncodePassword() throws UnsupportedEncodingException {
        this.password = encodePassword(getDecodedPassword());
    }

    /**
     * Returns null for null and leaves a prefixed value untouched, so encoding twice gives the
     * same result; otherwise it Base64-encodes the UTF-8 bytes, Base64-encodes that output, and
     * prepends PASSWORD_PREFIX.
     */
    @Deprecated
    private String encodePassword(String password) throws UnsupportedEncodingException {
        if (password == null) {
            return null;
        }
        if (password.startsWith(PASSWORD_PREFIX)) {
            return password;
        }

        byte[] firstEncodedPasswprd = Base64.encodeBase64(password.getBytes(UTF8));

        // no Java this number is not a magic number, we do need 2 rounds of encoding
        String encodedPassword = new String(Base64.encodeBase64(firstEncodedPasswprd), UTF8);

        return PASSWORD_PREFIX + encodedPassword;
    }

    @Deprecated
    private String decodePassword(String encodedPassword) throws UnsupportedEncodingException {
        if (encodedPassword == null) {
            return null;
        }
        if (encodedPassword.startsWith(PASSWORD_PREFIX)) {
            String withoutPrefixPassword = encodedPassword.substring(PASSWORD_PREFIX.length());
            byte[] firstDecodedPassword = Base64.decodeBase64(withoutPrefixPassword.getBytes(UTF8));

            String decodedPassword = new String(Base64.decodeBase64(firstDecodedPassword), UTF8);
            return decodedPassword;
        } else {
            // Unprefixed input is returned unchanged, which lets callers detect raw text by
            // comparing input and output.
            return encodedPassword;
        }
    }

    /**
     * Marks the old encoded form; only values starting with it are decoded, and encodePassword
     * skips them.
     */
    private static final String PASSWORD_PREFIX = "com.fenvetra.ee.controller.entity.base64";

	/**
	 * Charset name passed to getBytes and the String constructor, which is why both helpers
	 * declare UnsupportedEncodingException.
	 */
	private static final String UTF8 = "UTF8";

	/**
	 * Exposed so the DTO can report which storage scheme the password column uses.
	 */
	public String getEncryptionScheme() {
		return encryptionScheme;
	}

	private void setEncryptionScheme(String encryptionScheme) {
		this.encryptionScheme = encryptionScheme;
	}
}
