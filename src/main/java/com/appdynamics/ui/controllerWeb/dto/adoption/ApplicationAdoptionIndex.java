/*
 * Holds an application's name, id and adoption status, set through plain setters or the
 * constructors.
 */
package com.appdynamics.ui.controllerWeb.dto.adoption;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationAdoptionIndex
{
    private ApplicationAdoptionStatus applicationAdoptionStatus;
    private String applicationName;

    /**
     * No constructor sets the id, so it stays 0 until setApplicationId is called.
     */
    private long applicationId;

    /**
     * Leaves the name and status null and the id 0.
     */
    public ApplicationAdoptionIndex()
    {
    }


    /**
     * Starts a named application at WAITING_FOR_AGENT_TO_CONNECT; use the two-argument constructor
     * for any other status.
     */
    public ApplicationAdoptionIndex(String applicationName)
    {
        setApplicationName(applicationName);
        setApplicationAdoptionStatus(ApplicationAdoptionStatus.WAITING_FOR_AGENT_TO_CONNECT);
    }

    /**
     * Stores the status as given, null included.
     */
    public ApplicationAdoptionIndex(String applicationName, ApplicationAdoptionStatus status)
    {
        setApplicationName(applicationName);
        setApplicationAdoptionStatus(status);
    }

    public ApplicationAdoptionStatus getApplicationAdoptionStatus()
    {
        return applicationAdoptionStatus;
    }

    public void setApplicationAdoptionStatus(ApplicationAdoptionStatus applicationAdoptionStatus)
    {
        this.applicationAdoptionStatus = applicationAdoptionStatus;
    }

    public String getApplicationName()
    {
        return applicationName;
    }

    public void setApplicationName(String applicationName)
    {
        this.applicationName = applicationName;
    }

    public long getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(long applicationId)
    {
        this.applicationId = applicationId;
    }
}
