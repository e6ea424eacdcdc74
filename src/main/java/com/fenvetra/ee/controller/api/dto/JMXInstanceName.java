/*
 * Names a JMX instance by a name and a path, tied to an application id and a set of component ids.
 * Values are stored as given, with no checks.
 */
package com.fenvetra.ee.controller.api.dto;

public class JMXInstanceName extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private long applicationId;
    /**
     * Stored and returned by reference; applicationId reads 0 until it is set.
     */
    private long[] componentIds;
    private String name;
    private String path;

    public long getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(long applicationId)
    {
        this.applicationId = applicationId;
    }

    public long[] getComponentIds()
    {
        return componentIds;
    }

    public void setComponentIds(long[] componentIds)
    {
        this.componentIds = componentIds;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }
}
