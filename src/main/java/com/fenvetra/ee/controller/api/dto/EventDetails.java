/*
 * Groups an event id with its name-value details, typed properties and user comments in one
 * serializable object.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class EventDetails implements Serializable
{
    private static final long serialVersionUID = 1L;

    private NameValuePair[] eventDetails;
    /**
     * eventId is 0 until set. The three arrays are null until set and are stored as given, without
     * copying.
     */
    private long eventId;
    private TypedNameValuePair[] eventProperties;
    private UserComment[] userComments;

    public NameValuePair[] getEventDetails()
    {
        return eventDetails;
    }

    public void setEventDetails(NameValuePair[] eventDetails)
    {
        this.eventDetails = eventDetails;
    }

    public long getEventId()
    {
        return eventId;
    }

    public void setEventId(long eventId)
    {
        this.eventId = eventId;
    }

    public TypedNameValuePair[] getEventProperties()
    {
        return eventProperties;
    }

    public void setEventProperties(TypedNameValuePair[] eventProperties)
    {
        this.eventProperties = eventProperties;
    }

    public UserComment[] getUserComments()
    {
        return userComments;
    }

    public void setUserComments(UserComment[] userComments)
    {
        this.userComments = userComments;
    }
}
