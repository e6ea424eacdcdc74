/*
 * Describes one operation tied to an application component node. It holds the operation's name,
 * description, status and start time, the affected entity, four reference strings, and five
 * name/value pair arrays for environment, meta info, properties, startup options and system
 * properties. Every field is independent: setting status does not touch the start time or any
 * other field, and nothing checks that strings or arrays are present.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;

public class AppAgentOperation extends APersistentObject
{
    /**
     * Fixed at 1, so serialized forms written before a compatible field change still load.
     * Changing this value makes old streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The four GUID strings are kept exactly as given, with no format check here.
     */
    private String actionGUID;
    private EntityDefinition affectedEntity;
    /**
     * Primitive, so an unset node id reads 0 rather than null.
     */
    private long applicationComponentNodeId;
    private String description;
    /**
     * Each of the five NameValuePair arrays is stored and returned by reference, so the getter
     * hands back the caller's original array, and any of them may be null.
     */
    private NameValuePair[] environment;
    private String eventGUID;
    private NameValuePair[] metaInfo;
    private String operationName;
    private NameValuePair[] properties;
    private String rsdGUID;
    /**
     * Primitive long, so it reads 0 until set, which a reader cannot tell apart from a real value
     * of 0.
     */
    private long startTime;
    private NameValuePair[] startupOptions;
    /**
     * Null until set. A switch on a null enum throws NullPointerException, so code reading this
     * must handle null.
     */
    private AppAgentOperationStatus status;
    private NameValuePair[] systemProperties;
    private String violationGUID;

    public String getActionGUID()
    {
        return actionGUID;
    }

    public void setActionGUID(String actionGUID)
    {
        this.actionGUID = actionGUID;
    }

    public EntityDefinition getAffectedEntity()
    {
        return affectedEntity;
    }

    public void setAffectedEntity(EntityDefinition affectedEntity)
    {
        this.affectedEntity = affectedEntity;
    }

    public long getApplicationComponentNodeId()
    {
        return applicationComponentNodeId;
    }

    public void setApplicationComponentNodeId(long applicationComponentNodeId)
    {
        this.applicationComponentNodeId = applicationComponentNodeId;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public NameValuePair[] getEnvironment()
    {
        return environment;
    }

    public void setEnvironment(NameValuePair[] environment)
    {
        this.environment = environment;
    }

    public String getEventGUID()
    {
        return eventGUID;
    }

    public void setEventGUID(String eventGUID)
    {
        this.eventGUID = eventGUID;
    }

    public NameValuePair[] getMetaInfo()
    {
        return metaInfo;
    }

    public void setMetaInfo(NameValuePair[] metaInfo)
    {
        this.metaInfo = metaInfo;
    }

    public String getOperationName()
    {
        return operationName;
    }

    public void setOperationName(String operationName)
    {
        this.operationName = operationName;
    }

    public NameValuePair[] getProperties()
    {
        return properties;
    }

    public void setProperties(NameValuePair[] properties)
    {
        this.properties = properties;
    }

    public String getRsdGUID()
    {
        return rsdGUID;
    }

    public void setRsdGUID(String rsdGUID)
    {
        this.rsdGUID = rsdGUID;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public NameValuePair[] getStartupOptions()
    {
        return startupOptions;
    }

    public void setStartupOptions(NameValuePair[] startupOptions)
    {
        this.startupOptions = startupOptions;
    }

    public AppAgentOperationStatus getStatus()
    {
        return status;
    }

    public void setStatus(AppAgentOperationStatus status)
    {
        this.status = status;
    }

    public NameValuePair[] getSystemProperties()
    {
        return systemProperties;
    }

    public void setSystemProperties(NameValuePair[] systemProperties)
    {
        this.systemProperties = systemProperties;
    }

    public String getViolationGUID()
    {
        return violationGUID;
    }

    public void setViolationGUID(String violationGUID)
    {
        this.violationGUID = violationGUID;
    }
}
