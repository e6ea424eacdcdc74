/*
 * Scoped configuration object that names a reusable time range, holding a description, a
 * TimeRangeSpecifier and flags for whether it may be modified and whether it is shared.
 */
package com.fenvetra.ee.controller.api.dto;

public class CustomTimeRange extends AScopedConfigObject
{
    private static final long serialVersionUID = 1L;

    private String description;
    /**
     * Both flags default to false, so a new range is neither modifiable nor shared until they are
     * set.
     */
    private boolean modifiable;
    private boolean shared;
    private TimeRangeSpecifier timeRange;

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean isModifiable()
    {
        return modifiable;
    }

    public void setModifiable(boolean modifiable)
    {
        this.modifiable = modifiable;
    }

    public boolean isShared()
    {
        return shared;
    }

    public void setShared(boolean shared)
    {
        this.shared = shared;
    }

    public TimeRangeSpecifier getTimeRange()
    {
        return timeRange;
    }

    public void setTimeRange(TimeRangeSpecifier timeRange)
    {
        this.timeRange = timeRange;
    }
}
