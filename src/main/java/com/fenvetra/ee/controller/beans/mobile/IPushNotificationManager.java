package com.fenvetra.ee.controller.beans.mobile;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.beans.events.EventInternal;

import java.util.Set;

/**
 * <p>
 * Manages the application of notification preferences on incoming Events
 * </p>
 */
public interface IPushNotificationManager {
    /**
     * Returns a Set of EventTypes which Push Notification is enabled for.
     */
    Set<EventType> getAllEventTypesForPushNotification();

    /**
     * Use the Event to lookup the Devices interested in it and then push the Event to each device
     * using the PNS.
     * 
     * @param event Event to publish
     */
    void publishEvent(EventInternal event);

    /**
     * Exercises the Mobile Push Notification interface to ensure the target
     * Device will receive push notifications. NOTE: Will result in a push
     * notification to the Device.
     */
    void sendTestNotification(String deviceGcmRegistrationId, String androidAPIKey);
}
