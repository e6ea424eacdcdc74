/*
 * Serializable audit record of one action taken on the controller. It stores who acted, through a
 * user name or an API key id and name, plus the account, the application and the security provider
 * type. It also stores the object acted on, the change text and the time. The time is kept twice,
 * as a formatted string and as a long timestamp, and nothing here keeps the two in step. Every
 * field is independent and set through its own setter.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class ControllerAuditEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String accountName;
    private String action;
    /**
     * Together with apiKeyName, this holds API-key identity next to userName; the class does not
     * require either one to be set.
     */
    private String apiKeyId;
    private String apiKeyName;
    private String applicationName;
    /**
     * A String, kept separately from the numeric timeStamp field.
     */
    private String auditDateTime;
    /**
     * Free text, since the class imposes no structure on the recorded changes.
     */
    private String changes;
    /**
     * A primitive long, so an entry with no object carries 0, not null.
     */
    private long objectId;
    private String objectName;
    private String objectType;
    private String securityProviderType;
    /**
     * A primitive long that defaults to 0 when unset.
     */
    private long timeStamp;
    private String userName;

    public String getAccountName()
    {
        return accountName;
    }

    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    public String getAction()
    {
        return action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public String getApiKeyId()
    {
        return apiKeyId;
    }

    public void setApiKeyId(String apiKeyId)
    {
        this.apiKeyId = apiKeyId;
    }

    public String getApiKeyName()
    {
        return apiKeyName;
    }

    public void setApiKeyName(String apiKeyName)
    {
        this.apiKeyName = apiKeyName;
    }

    public String getApplicationName()
    {
        return applicationName;
    }

    public void setApplicationName(String applicationName)
    {
        this.applicationName = applicationName;
    }

    public String getAuditDateTime()
    {
        return auditDateTime;
    }

    public void setAuditDateTime(String auditDateTime)
    {
        this.auditDateTime = auditDateTime;
    }

    public String getChanges()
    {
        return changes;
    }

    public void setChanges(String changes)
    {
        this.changes = changes;
    }

    public long getObjectId()
    {
        return objectId;
    }

    public void setObjectId(long objectId)
    {
        this.objectId = objectId;
    }

    public String getObjectName()
    {
        return objectName;
    }

    public void setObjectName(String objectName)
    {
        this.objectName = objectName;
    }

    public String getObjectType()
    {
        return objectType;
    }

    public void setObjectType(String objectType)
    {
        this.objectType = objectType;
    }

    public String getSecurityProviderType()
    {
        return securityProviderType;
    }

    public void setSecurityProviderType(String securityProviderType)
    {
        this.securityProviderType = securityProviderType;
    }

    public long getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }
}
