/*
 * Local EJB contract for registering mobile devices for push notifications and managing them
 * afterwards: lookup, update and deletion by device id, listing the current user's devices,
 * per-application switches for event types, and purging.
 */
package com.fenvetra.ee.controller.beans.mobile;

import com.appdynamics.push.notification.api.PushNotificationAPI;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.MobileDeviceEntity;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;

@Local
public interface IMobileDeviceManager {
    PushNotificationAPI.MobileDeviceRegistrationResponse registerMobileDevice(PushNotificationAPI.MobileDevice mobileDevice) throws ServerException;
    /**
     * Overload taking an entity and the id of the device's user instead of the API device type.
     */
    PushNotificationAPI.MobileDeviceRegistrationResponse registerMobileDevice(MobileDeviceEntity mobileDevice, long userId)
            throws ServerException;
    PushNotificationAPI.MobileDevice getMobileDeviceById(String deviceId) throws ServerException;
    boolean updateDevice(PushNotificationAPI.MobileDevice mobileDevice) throws ServerException;
    boolean deleteDevice(String deviceId) throws ServerException;

    List<PushNotificationAPI.MobileDevice> getMobileDevicesForCurrentUser() throws ServerException;
    /**
     * The argument order differs between these two calls: deviceId comes before appId here, while
     * getPushNotificationsForApp takes appId first.
     */
    void configurePushNotificationsForApp(String deviceId, long appId, Map<EventType, Boolean> typesToPropertyMap) throws ServerException;
    Map<EventType, Boolean> getPushNotificationsForApp(long appId, String deviceId) throws ServerException;

    void purgeDevices() throws ServerException;
}
