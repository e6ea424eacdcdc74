/*
 * Gathers the settings for one LDAP directory: a nested connection config, user and group queries,
 * a group resolution strategy, paging options, sync timing, an encryption scheme and an enabled
 * flag. The setters accept any value, including null, so validate is the only place where rules
 * are enforced. It checks the connection config and the paging settings and throws
 * LDAPAccessException at the first problem it finds. The name, queries, sync fields and encryption
 * scheme are not checked there.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.LDAPExceptionType;
import com.fenvetra.ee.controller.api.constants.PagingControlType;
import com.fenvetra.ee.controller.api.exceptions.LDAPAccessException;

public class LDAPConfiguration extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private LDAPConnectionConfig connectionConfig;
    private boolean enablePaging;
    private boolean enabled;
    private String encryptionScheme;
    private GroupsResolutionType groupResolutionStrategy;
    private LDAPGroupsQuery groupsQuery;
    /**
     * lastSyncTime and syncInterval are plain longs with no unit fixed in this class, and validate
     * does not look at them.
     */
    private long lastSyncTime;
    private String name;
    /**
     * Only checked by validate, and only when enablePaging is true.
     */
    private int pageSize;
    private PagingControlType pagingControlType;
    private long syncInterval;
    private LDAPUserQuery userQuery;

    /**
     * How the groups of a user are found.
     */
    public enum GroupsResolutionType
    {
        USER_MEMBER,
        STATIC_GROUP_MEMBER_OF,
        DYNAMIC_GROUP_MEMBER_OF,
        STATIC_AND_DYNAMIC,
        DISABLED
    }

    /**
     * Throws LDAPAccessException when the connection settings are missing or invalid, or when
     * paging is on without a positive page size.
     */
    public void validate() throws LDAPAccessException
    {
        // Runs first so that the nested validate call below is never made on a null reference; a
        // missing config fails with INVALID_CONNECTION_CONFIG.
        if (getConnectionConfig() == null)
        {
            throw new LDAPAccessException("LDAP connection configuration is not specified", LDAPExceptionType.INVALID_CONNECTION_CONFIG);
        }
        // Host and port errors thrown there pass out unchanged, so a connection problem is always
        // reported before any paging problem.
        getConnectionConfig().validate();
        // Page size is only checked when paging is on: enablePaging true with pageSize 0 throws
        // INVALID_SEARCH_CONFIG, while enablePaging false with pageSize -5 passes.
        if (isEnablePaging() && getPageSize() <= 0)
        {
            throw new LDAPAccessException("LDAP page size must be positive when paging is enabled", LDAPExceptionType.INVALID_SEARCH_CONFIG);
        }
    }

    public LDAPConnectionConfig getConnectionConfig()
    {
        return connectionConfig;
    }

    public void setConnectionConfig(LDAPConnectionConfig connectionConfig)
    {
        this.connectionConfig = connectionConfig;
    }

    public boolean isEnablePaging()
    {
        return enablePaging;
    }

    public void setEnablePaging(boolean enablePaging)
    {
        this.enablePaging = enablePaging;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public String getEncryptionScheme()
    {
        return encryptionScheme;
    }

    public void setEncryptionScheme(String encryptionScheme)
    {
        this.encryptionScheme = encryptionScheme;
    }

    public GroupsResolutionType getGroupResolutionStrategy()
    {
        return groupResolutionStrategy;
    }

    public void setGroupResolutionStrategy(GroupsResolutionType groupResolutionStrategy)
    {
        this.groupResolutionStrategy = groupResolutionStrategy;
    }

    public LDAPGroupsQuery getGroupsQuery()
    {
        return groupsQuery;
    }

    public void setGroupsQuery(LDAPGroupsQuery groupsQuery)
    {
        this.groupsQuery = groupsQuery;
    }

    public long getLastSyncTime()
    {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime)
    {
        this.lastSyncTime = lastSyncTime;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public PagingControlType getPagingControlType()
    {
        return pagingControlType;
    }

    public void setPagingControlType(PagingControlType pagingControlType)
    {
        this.pagingControlType = pagingControlType;
    }

    public long getSyncInterval()
    {
        return syncInterval;
    }

    public void setSyncInterval(long syncInterval)
    {
        this.syncInterval = syncInterval;
    }

    public LDAPUserQuery getUserQuery()
    {
        return userQuery;
    }

    public void setUserQuery(LDAPUserQuery userQuery)
    {
        this.userQuery = userQuery;
    }
}
