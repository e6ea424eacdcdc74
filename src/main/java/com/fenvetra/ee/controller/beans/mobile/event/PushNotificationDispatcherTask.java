/*
 * Sends notification messages to an external push notification server over HTTP and tracks devices
 * whose last delivery failed. Messages arrive through dispatchNotification when an instance is
 * registered on the event bus, or through direct sendNotification calls. Each message is
 * serialized to JSON and posted to the service URI plus "/notification", with the device UUIDs and
 * global account name as headers. A 200 response clears the message's devices from the unreachable
 * set and any other status adds them; a message whose first device is in that set is dropped
 * unless the device manager reports a recent connection.
 */
package com.fenvetra.ee.controller.beans.mobile.event;

import com.appdynamics.push.notification.api.PushNotificationAPI.NotificationMessage;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.googlecode.protobuf.format.JsonFormat;
import com.fenvetra.ee.controller.beans.mobile.IMobileDeviceManagerInternal;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.MediaType;

/**
 * This task is executed on the Controller to dispatch the notification message to the push notification server.
 */
public class PushNotificationDispatcherTask
{
    private static final Logger logger = Logger.getLogger(PushNotificationDispatcherTask.class.getName());

    private static final String DEVICE_UUIDS_HEADER = "x-appd-device-uuids";
    private static final String GLOBAL_ACCOUNT_NAME_HEADER = "x-appd-global-account-name";
    private static final String PUSH_NOTIFICATION_RESOURCE = "/notification";

    private final String notificationSvcUri;
    private final IMobileDeviceManagerInternal mobileDeviceMgr;
    private final Set<String> unreachableDevices;

    public PushNotificationDispatcherTask(String notificationSvcUri, IMobileDeviceManagerInternal mobileDeviceMgr)
    {
        this.notificationSvcUri = notificationSvcUri;
        this.mobileDeviceMgr = mobileDeviceMgr;
        this.unreachableDevices = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    }

    @Subscribe
    @AllowConcurrentEvents
    public void dispatchNotification(NotificationMessage message)
    {
        sendNotification(message);
    }

    public void sendNotification(NotificationMessage message)
    {
        // Only the first UUID of the message is checked. A device in the set is skipped silently
        // until the device manager says it has recently connected, and then one more send is
        // tried.
        if (unreachableDevices.contains(message.getDeviceUuids(0))) {
            if (!mobileDeviceMgr.hasRecentlyConnected(message.getDeviceUuids(0))) {
                return;
            }
        }

        Client client = Client.create();
        WebResource webResource = client.resource(this.notificationSvcUri + PUSH_NOTIFICATION_RESOURCE);
        String jsonMessage = JsonFormat.printToString(message);

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Sending message to push notification server: " + jsonMessage);
        }

        try {
            ClientResponse response = webResource.type(MediaType.APPLICATION_JSON)
                    .header(DEVICE_UUIDS_HEADER, message.getDeviceUuidsList())
                    .header(GLOBAL_ACCOUNT_NAME_HEADER, message.getGlobalAccountName())
                    .post(ClientResponse.class, jsonMessage);

            // Only an exact 200 counts as success: a 204 or a 503 both mark every UUID in the
            // message unreachable.
            if (response.getStatus() == HttpServletResponse.SC_OK) {
                this.unreachableDevices.removeAll(message.getDeviceUuidsList());
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Successfully sent message to push notification server: " + jsonMessage);
                }
            } else {
                logger.severe("Failed to dispatch message to push notification server, for message: " + jsonMessage);
                this.unreachableDevices.addAll(message.getDeviceUuidsList());
            }
            // An exception from the post or from the status handling is logged, and it skips both
            // this close and any change to the unreachable set.
            response.close();
        } catch (Exception ex) {
            logger.severe("Error: " + ex);
        }
    }
}
