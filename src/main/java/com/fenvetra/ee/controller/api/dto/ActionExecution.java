/*
 * Persistent record of one run of an action, linking the action id and type to the event and
 * incident ids involved, with the response text and an execution time.
 */
package com.fenvetra.ee.controller.api.dto;

public class ActionExecution extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    /**
     * The related ids are plain values, not references, and an unset one reads as 0.
     */
    private long actionId;
    private ActionType actionType;
    private long eventId;
    private String executionResponse;
    /**
     * Stored as a raw long; nothing here fixes its unit or epoch, so writers and readers must
     * agree on them.
     */
    private long executionTime;
    private long incidentId;

    public long getActionId()
    {
        return actionId;
    }

    public void setActionId(long actionId)
    {
        this.actionId = actionId;
    }

    public ActionType getActionType()
    {
        return actionType;
    }

    public void setActionType(ActionType actionType)
    {
        this.actionType = actionType;
    }

    public long getEventId()
    {
        return eventId;
    }

    public void setEventId(long eventId)
    {
        this.eventId = eventId;
    }

    public String getExecutionResponse()
    {
        return executionResponse;
    }

    public void setExecutionResponse(String executionResponse)
    {
        this.executionResponse = executionResponse;
    }

    public long getExecutionTime()
    {
        return executionTime;
    }

    public void setExecutionTime(long executionTime)
    {
        this.executionTime = executionTime;
    }

    public long getIncidentId()
    {
        return incidentId;
    }

    public void setIncidentId(long incidentId)
    {
        this.incidentId = incidentId;
    }
}
