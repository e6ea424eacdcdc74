/*
 * Contract for recording usage events: by explicit or current account and user, system state
 * events, and timed public API calls.
 */
package com.appdynamics.trackingservice.api;

import java.util.Map;

public interface ControllerTrackingService {

    void sendTrackEventWithCurrentAccountAndIdentity(String eventName, Map<String,String> eventProperties);

    void sendSystemEvents();

    void sendTrackEventWithAccountAndIdentity(String eventName, Map<String,String> eventProperties, long accountId, long userId);

    void sendAPIEvents(PublicAPI api, long responseTimeInMillis);
}
