/*
 * Holds the LDAP server settings of an account: connection options, referral and paging options,
 * sync timing, and the attribute names and filters used to query users and groups. Only the id and
 * the account go through the JSON creator; Jackson fills every other property through its setter,
 * and each property keeps its Java default (false, 0 or null) until set. The natural key is
 * rebuilt from the account, host and port on each call, so setHost and setPort change the key.
 * isValueEqual compares every stored property. Serialized JSON carries the concrete class name in
 * "@class", so reading stored JSON depends on this class keeping its name and package.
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
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * An LDAP server configuration of an account. The natural key is the account with the server's host
 * and port. The password is stored as given (encrypted with the encryption scheme when one is set);
 * the paging control type is the name of a PagingControlType constant.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class LdapConfigurationEntity extends VersionedEntity<UuidEntityId, LdapConfigNaturalKey> implements Cacheable<UuidEntityId, LdapConfigNaturalKey>, PubSubSupport, Auditable {

    /**
     * Plain mutable properties with no validation in this class; any value a setter receives is
     * stored as is.
     */
    private boolean secure;
    private boolean enablePaging;
    /**
     * Kept as a String, so this class does not reject a name that matches no constant.
     */
    private String pagingControlType;
    private int pageSize;
    /**
     * Host and port, together with the account, make up the natural key.
     */
    private String host;
    private int port;
    private String password;
    private boolean enableReferrals;
    private int maxReferralHops;
    private String bindDN;
    private long syncInterval;
    private int connectionTimeOut;
    /**
     * This field is part of isValueEqual, so updating only the last sync time makes an entity
     * differ in value from its stored copy.
     */
    private long lastSyncTime;
    private String userQueryBaseDN;
    private String userQueryDisplayNameAttr;
    private String userQueryEmailAttr;
    private String userQueryFilter;
    private String userQueryGroupsMembershipAttr;
    private String userQueryLoginAttr;
    private String groupsQueryBaseDN;
    private String groupsQueryDescriptionAttr;
    private String groupsQueryDynamicGroupsFilter;
    private String groupsQueryDynamicGroupsMemberAttribute;
    private String groupsQueryFilter;
    private String groupsQueryNameAttr;
    private boolean groupsQueryNestingEnabled;
    private String groupsQueryReferencedUserMembershipAttr;
    private String groupsQueryUserMembershipAttr;
    private String nestedGroupsMemberAttribute;
    private String encryptionScheme;

    /**
     * The entity type id is fixed here, so every instance is typed as an LDAP configuration
     * regardless of the JSON.
     */
    @JsonCreator
    public LdapConfigurationEntity(@JsonProperty("id") UuidEntityId id, @JsonProperty("accountId") UuidEntityId accountId) {
        super(id, AuthMetadata.LdapConfig_ENTITY_TYPE_ID, accountId);
    }

    @Override
    @JsonIgnore
    public LdapConfigNaturalKey getNaturalKey() {
        return new LdapConfigNaturalKey(getAccountId().getIdString(), host, port);
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public boolean isEnablePaging() {
        return enablePaging;
    }

    public void setEnablePaging(boolean enablePaging) {
        this.enablePaging = enablePaging;
    }

    public String getPagingControlType() {
        return pagingControlType;
    }

    public void setPagingControlType(String pagingControlType) {
        this.pagingControlType = pagingControlType;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getHost() {
        return host;
    }

    /**
     * A change of host case alone leaves the natural key equal, because the key ignores case, but
     * makes isValueEqual false, because the comparison there is case-sensitive.
     */
    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    /**
     * No range check: any int, including 0 or a negative value, goes into the natural key.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public String getBindDN() {
        return bindDN;
    }

    public void setBindDN(String bindDN) {
        this.bindDN = bindDN;
    }

    public long getSyncInterval() {
        return syncInterval;
    }

    public void setSyncInterval(long syncInterval) {
        this.syncInterval = syncInterval;
    }

    public int getConnectionTimeOut() {
        return connectionTimeOut;
    }

    public void setConnectionTimeOut(int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * The units are whatever callers store; this class only keeps the number and compares it in
     * isValueEqual.
     */
    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public String getUserQueryBaseDN() {
        return userQueryBaseDN;
    }

    public void setUserQueryBaseDN(String userQueryBaseDN) {
        this.userQueryBaseDN = userQueryBaseDN;
    }

    public String getUserQueryDisplayNameAttr() {
        return userQueryDisplayNameAttr;
    }

    public void setUserQueryDisplayNameAttr(String userQueryDisplayNameAttr) {
        this.userQueryDisplayNameAttr = userQueryDisplayNameAttr;
    }

    public String getUserQueryEmailAttr() {
        return userQueryEmailAttr;
    }

    public void setUserQueryEmailAttr(String userQueryEmailAttr) {
        this.userQueryEmailAttr = userQueryEmailAttr;
    }

    public String getUserQueryFilter() {
        return userQueryFilter;
    }

    public void setUserQueryFilter(String userQueryFilter) {
        this.userQueryFilter = userQueryFilter;
    }

    public String getUserQueryGroupsMembershipAttr() {
        return userQueryGroupsMembershipAttr;
    }

    public void setUserQueryGroupsMembershipAttr(String userQueryGroupsMembershipAttr) {
        this.userQueryGroupsMembershipAttr = userQueryGroupsMembershipAttr;
    }

    public String getUserQueryLoginAttr() {
        return userQueryLoginAttr;
    }

    public void setUserQueryLoginAttr(String userQueryLoginAttr) {
        this.userQueryLoginAttr = userQueryLoginAttr;
    }

    public String getGroupsQueryBaseDN() {
        return groupsQueryBaseDN;
    }

    public void setGroupsQueryBaseDN(String groupsQueryBaseDN) {
        this.groupsQueryBaseDN = groupsQueryBaseDN;
    }

    public String getGroupsQueryDescriptionAttr() {
        return groupsQueryDescriptionAttr;
    }

    public void setGroupsQueryDescriptionAttr(String groupsQueryDescriptionAttr) {
        this.groupsQueryDescriptionAttr = groupsQueryDescriptionAttr;
    }

    public String getGroupsQueryDynamicGroupsFilter() {
        return groupsQueryDynamicGroupsFilter;
    }

    public void setGroupsQueryDynamicGroupsFilter(String groupsQueryDynamicGroupsFilter) {
        this.groupsQueryDynamicGroupsFilter = groupsQueryDynamicGroupsFilter;
    }

    public String getGroupsQueryDynamicGroupsMemberAttribute() {
        return groupsQueryDynamicGroupsMemberAttribute;
    }

    public void setGroupsQueryDynamicGroupsMemberAttribute(String groupsQueryDynamicGroupsMemberAttribute) {
        this.groupsQueryDynamicGroupsMemberAttribute = groupsQueryDynamicGroupsMemberAttribute;
    }

    public String getGroupsQueryFilter() {
        return groupsQueryFilter;
    }

    public void setGroupsQueryFilter(String groupsQueryFilter) {
        this.groupsQueryFilter = groupsQueryFilter;
    }

    public String getGroupsQueryNameAttr() {
        return groupsQueryNameAttr;
    }

    public void setGroupsQueryNameAttr(String groupsQueryNameAttr) {
        this.groupsQueryNameAttr = groupsQueryNameAttr;
    }

    public boolean isGroupsQueryNestingEnabled() {
        return groupsQueryNestingEnabled;
    }

    public void setGroupsQueryNestingEnabled(boolean groupsQueryNestingEnabled) {
        this.groupsQueryNestingEnabled = groupsQueryNestingEnabled;
    }

    public String getGroupsQueryReferencedUserMembershipAttr() {
        return groupsQueryReferencedUserMembershipAttr;
    }

    public void setGroupsQueryReferencedUserMembershipAttr(String groupsQueryReferencedUserMembershipAttr) {
        this.groupsQueryReferencedUserMembershipAttr = groupsQueryReferencedUserMembershipAttr;
    }

    public String getGroupsQueryUserMembershipAttr() {
        return groupsQueryUserMembershipAttr;
    }

    public void setGroupsQueryUserMembershipAttr(String groupsQueryUserMembershipAttr) {
        this.groupsQueryUserMembershipAttr = groupsQueryUserMembershipAttr;
    }

    public String getNestedGroupsMemberAttribute() {
        return nestedGroupsMemberAttribute;
    }

    public void setNestedGroupsMemberAttribute(String nestedGroupsMemberAttribute) {
        this.nestedGroupsMemberAttribute = nestedGroupsMemberAttribute;
    }

    public String getEncryptionScheme() {
        return encryptionScheme;
    }

    /**
     * Setting the scheme does not transform the stored password; the two fields are kept and
     * compared independently.
     */
    public void setEncryptionScheme(String encryptionScheme) {
        this.encryptionScheme = encryptionScheme;
    }


    /**
     * Same class, same reference, and equal values in every field, the active flag, the version and the tags.
     * The modification time is not compared, since storing an entity touches it.
     */
    @Override
    public boolean isValueEqual(Persistable obj) {
        // The exact class is required, so an instance of a subclass is never value-equal to this
        // one, even when all its fields match.
        if (obj == null || obj.getClass() != LdapConfigurationEntity.class) {
            return false;
        }
        LdapConfigurationEntity other = (LdapConfigurationEntity) obj;
        // The identity, active, version and tag checks come first and short-circuit before the
        // field checks. A field added to this class must also be added here, or changes to it will
        // not count as a value change.
        return this.equals(other)
            && this.isActive() == other.isActive()
            && this.getVersion() == other.getVersion()
            && tagsMatch(other)
            && this.secure == other.secure
            && this.enablePaging == other.enablePaging
            && Objects.equals(this.pagingControlType, other.pagingControlType)
            && this.pageSize == other.pageSize
            && Objects.equals(this.host, other.host)
            && this.port == other.port
            && Objects.equals(this.password, other.password)
            && this.enableReferrals == other.enableReferrals
            && this.maxReferralHops == other.maxReferralHops
            && Objects.equals(this.bindDN, other.bindDN)
            && this.syncInterval == other.syncInterval
            && this.connectionTimeOut == other.connectionTimeOut
            && this.lastSyncTime == other.lastSyncTime
            && Objects.equals(this.userQueryBaseDN, other.userQueryBaseDN)
            && Objects.equals(this.userQueryDisplayNameAttr, other.userQueryDisplayNameAttr)
            && Objects.equals(this.userQueryEmailAttr, other.userQueryEmailAttr)
            && Objects.equals(this.userQueryFilter, other.userQueryFilter)
            && Objects.equals(this.userQueryGroupsMembershipAttr, other.userQueryGroupsMembershipAttr)
            && Objects.equals(this.userQueryLoginAttr, other.userQueryLoginAttr)
            && Objects.equals(this.groupsQueryBaseDN, other.groupsQueryBaseDN)
            && Objects.equals(this.groupsQueryDescriptionAttr, other.groupsQueryDescriptionAttr)
            && Objects.equals(this.groupsQueryDynamicGroupsFilter, other.groupsQueryDynamicGroupsFilter)
            && Objects.equals(this.groupsQueryDynamicGroupsMemberAttribute, other.groupsQueryDynamicGroupsMemberAttribute)
            && Objects.equals(this.groupsQueryFilter, other.groupsQueryFilter)
            && Objects.equals(this.groupsQueryNameAttr, other.groupsQueryNameAttr)
            && this.groupsQueryNestingEnabled == other.groupsQueryNestingEnabled
            && Objects.equals(this.groupsQueryReferencedUserMembershipAttr, other.groupsQueryReferencedUserMembershipAttr)
            && Objects.equals(this.groupsQueryUserMembershipAttr, other.groupsQueryUserMembershipAttr)
            && Objects.equals(this.nestedGroupsMemberAttribute, other.nestedGroupsMemberAttribute)
            && Objects.equals(this.encryptionScheme, other.encryptionScheme);
    }
}
