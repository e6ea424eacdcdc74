/*
 * An EventDetails subtype whose second constructor fills the inherited event details from the
 * given name-value pairs.
 */
package com.fenvetra.ee.controller.api.dto;

public class SystemLogEventDetails extends EventDetails
{
    private static final long serialVersionUID = 1L;

    public SystemLogEventDetails()
    {
    }

    public SystemLogEventDetails(NameValuePair[] eventDetails)
    {
        setEventDetails(eventDetails);
    }
}
