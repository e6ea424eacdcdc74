/*
 * Persistent request to run an action against a set of entity definitions, carrying notes and a
 * runbook threshold type with an integer value.
 */
package com.fenvetra.ee.controller.api.dto;

public class ActionExecutionWrapper extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private long actionId;
    /**
     * May be null, and the setter stores the caller's array itself, so later changes to that array
     * show here.
     */
    private EntityDefinition[] entityDefinitions;
    private String notes;
    /**
     * The threshold type and its value are stored separately with no check linking them; the value
     * reads as 0 when unset.
     */
    private RunbookThresholdType type;
    private int value;

    public long getActionId()
    {
        return actionId;
    }

    public void setActionId(long actionId)
    {
        this.actionId = actionId;
    }

    public EntityDefinition[] getEntityDefinitions()
    {
        return entityDefinitions;
    }

    public void setEntityDefinitions(EntityDefinition[] entityDefinitions)
    {
        this.entityDefinitions = entityDefinitions;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public RunbookThresholdType getType()
    {
        return type;
    }

    public void setType(RunbookThresholdType type)
    {
        this.type = type;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }
}
