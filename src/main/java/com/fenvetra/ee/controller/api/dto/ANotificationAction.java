/*
 * Abstract action that adds a time zone string, stored as given with no parsing or check.
 */
package com.fenvetra.ee.controller.api.dto;

public abstract class ANotificationAction extends Action
{
    private static final long serialVersionUID = 1L;

    private String timeZone;

    public String getTimeZone()
    {
        return timeZone;
    }

    public void setTimeZone(String timeZone)
    {
        this.timeZone = timeZone;
    }
}
