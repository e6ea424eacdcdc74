package com.appdynamics.trackingservice.api;

import java.util.Map;

public interface ControllerTrackingService {

    void sendTrackEventWithCurrentAccountAndIdentity(String string, Map<String,String> eventProperties);

    void sendSystemEvents();

    void sendTrackEventWithAccountAndIdentity(String string, Map<String,String> eventProperties, long arg, long arg3);

    void sendAPIEvents(PublicAPI api, long responseTimeInMillis);
}
