/*
 * An application config object that describes a workflow: an array of activities, the application
 * name, a description, and a master-copy flag with the id of a master copy.
 */
package com.fenvetra.ee.controller.api.dto;

public class Workflow extends AAppConfigObject
{
    private static final long serialVersionUID = 1L;

    private Activity[] activities;
    private String applicationName;
    private String description;
    /**
     * This flag and masterCopyId are set separately, and nothing in this class checks that they
     * agree.
     */
    private boolean masterCopy;
    private long masterCopyId;

    public Activity[] getActivities()
    {
        return activities;
    }

    public void setActivities(Activity[] activities)
    {
        this.activities = activities;
    }

    public String getApplicationName()
    {
        return applicationName;
    }

    public void setApplicationName(String applicationName)
    {
        this.applicationName = applicationName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean isMasterCopy()
    {
        return masterCopy;
    }

    public void setMasterCopy(boolean masterCopy)
    {
        this.masterCopy = masterCopy;
    }

    public long getMasterCopyId()
    {
        return masterCopyId;
    }

    public void setMasterCopyId(long masterCopyId)
    {
        this.masterCopyId = masterCopyId;
    }
}
