package com.fenvetra.ee.events.translate;

import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

/**
 * Turns the stored name/value details of an event into its typed details.
 */
public interface IEventDecoder<T extends EventDetails>
{
    /**
     * @return the typed details, or null for null input
     */
    T decodeEventData(NameValuePair[] eventDetails);
}
