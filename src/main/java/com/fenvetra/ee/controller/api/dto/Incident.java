/*
 * Carries the data of one incident: the affected entity, the application and health rule ids,
 * severity, status, a name and description, three timestamps, the related policy evaluation states
 * and a war room GUID. It implements Serializable directly instead of extending APersistentObject,
 * so it declares its own id. All members are plain accessors with no validation.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.IncidentStatus;
import com.fenvetra.ee.controller.api.constants.Severity;
import java.io.Serializable;
import java.util.Date;

public class Incident implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Holds the whole EntityDefinition object rather than an id, and stays null until set.
     */
    private EntityDefinition affectedEntityDefinition;
    /**
     * Like healthRuleId and id, a primitive long that reads 0 when never set, so this class alone
     * cannot tell an unset id from 0.
     */
    private long applicationId;
    private String description;
    /**
     * The three Date fields are stored and returned by reference, so changing a returned Date
     * changes this incident's time as well.
     */
    private Date detectedTme;
    private Date endTime;
    /**
     * Held by reference; neither the array nor its elements are copied by the getter or setter.
     */
    private PolicyEvaluationState[] evaluationStates;
    private long healthRuleId;
    private long id;
    private String name;
    private Severity severity;
    private Date startTime;
    private IncidentStatus status;
    private String warRoomGuid;

    public EntityDefinition getAffectedEntityDefinition()
    {
        return affectedEntityDefinition;
    }

    public void setAffectedEntityDefinition(EntityDefinition affectedEntityDefinition)
    {
        this.affectedEntityDefinition = affectedEntityDefinition;
    }

    public long getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(long applicationId)
    {
        this.applicationId = applicationId;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public Date getDetectedTme()
    {
        return detectedTme;
    }

    public void setDetectedTme(Date detectedTme)
    {
        this.detectedTme = detectedTme;
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public PolicyEvaluationState[] getEvaluationStates()
    {
        return evaluationStates;
    }

    public void setEvaluationStates(PolicyEvaluationState[] evaluationStates)
    {
        this.evaluationStates = evaluationStates;
    }

    public long getHealthRuleId()
    {
        return healthRuleId;
    }

    public void setHealthRuleId(long healthRuleId)
    {
        this.healthRuleId = healthRuleId;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Severity getSeverity()
    {
        return severity;
    }

    public void setSeverity(Severity severity)
    {
        this.severity = severity;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public IncidentStatus getStatus()
    {
        return status;
    }

    public void setStatus(IncidentStatus status)
    {
        this.status = status;
    }

    public String getWarRoomGuid()
    {
        return warRoomGuid;
    }

    public void setWarRoomGuid(String warRoomGuid)
    {
        this.warRoomGuid = warRoomGuid;
    }
}
