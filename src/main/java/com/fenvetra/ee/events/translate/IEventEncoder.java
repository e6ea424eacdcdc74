package com.fenvetra.ee.events.translate;

import com.fenvetra.ee.controller.api.dto.EventDetails;

import java.util.Map;

/**
 * Turns the typed details of an event into the name/value details stored with it.
 */
public interface IEventEncoder<T extends EventDetails>
{
    Map<String, String> encodeEventData(T eventDetails);
}
