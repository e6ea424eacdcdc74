/*
 * Adds in-controller calls to the mobile device contract: finding devices to notify for an
 * application's event type, acting before applications or users are deleted, and checking recent
 * connections.
 */
package com.fenvetra.ee.controller.beans.mobile;

import com.fenvetra.ee.controller.api.constants.EventType;

import java.util.Collection;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface IMobileDeviceManagerInternal extends IMobileDeviceManager {
    Collection<String> getDevicesToNotifyForAppEventType(long appId, EventType eventType);
    void onBeforeApplicationDeletion(final Set<Long> ids);
    void onBeforeUserDeletion(final Set<Long> ids);
    boolean hasRecentlyConnected(String guid);
}
