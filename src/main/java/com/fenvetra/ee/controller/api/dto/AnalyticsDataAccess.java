/*
 * Extends the inherited scoped config with two all-access flags, an account role id and an array
 * of event access filters. Nothing here ties the flags to the filters; each field is stored on its
 * own. The booleans default to false, and the Long and the array default to null.
 */
package com.fenvetra.ee.controller.api.dto;

public class AnalyticsDataAccess extends AScopedConfigObject
{
    private static final long serialVersionUID = 1L;

    private boolean accessToAllCustomEventTypes;
    private boolean accessToAllInternalEventTypes;
    private Long accountRoleId;
    /**
     * The getter and setter pass this array by reference, so a caller editing the returned array
     * changes this object.
     */
    private EventAccessFilter[] eventAccessFilters;

    public boolean isAccessToAllCustomEventTypes()
    {
        return accessToAllCustomEventTypes;
    }

    public void setAccessToAllCustomEventTypes(boolean accessToAllCustomEventTypes)
    {
        this.accessToAllCustomEventTypes = accessToAllCustomEventTypes;
    }

    public boolean isAccessToAllInternalEventTypes()
    {
        return accessToAllInternalEventTypes;
    }

    public void setAccessToAllInternalEventTypes(boolean accessToAllInternalEventTypes)
    {
        this.accessToAllInternalEventTypes = accessToAllInternalEventTypes;
    }

    public Long getAccountRoleId()
    {
        return accountRoleId;
    }

    public void setAccountRoleId(Long accountRoleId)
    {
        this.accountRoleId = accountRoleId;
    }

    public EventAccessFilter[] getEventAccessFilters()
    {
        return eventAccessFilters;
    }

    public void setEventAccessFilters(EventAccessFilter[] eventAccessFilters)
    {
        this.eventAccessFilters = eventAccessFilters;
    }
}
