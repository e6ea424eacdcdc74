/*
 * Wraps an event-stream item as a notification for the UI and stores the item itself as the
 * untyped payload, along with the item's id. The item becomes SYSTEM_EVENT when its event type
 * string is in the given account property set, and EVENT otherwise. The read state stays null
 * until setState is called.
 */
package com.appdynamics.ui.api.platform.notification;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.events.EventStreamUiItem;

import java.util.Set;

@UiCodeGen
@TSCodeGen(exclude = true)
public class SystemNotification {
    private long id;
    private SystemNotificationState state;
    private SystemNotificationType notificationType;
    private Object notificationData;

    public SystemNotification() {
    }

    /**
     * The match is an exact, case-sensitive Set.contains on the event type's toString() value. For
     * example, if accountProps holds "A" and the type prints as "A", the result is SYSTEM_EVENT. A
     * null item or a null set throws NullPointerException.
     */
    public SystemNotification(EventStreamUiItem eventStreamUiItem, Set<String> accountProps) {
        if (accountProps.contains(eventStreamUiItem.getEventType().toString())) {
            this.setNotificationType(SystemNotificationType.SYSTEM_EVENT);
        } else {
            this.setNotificationType(SystemNotificationType.EVENT);
        }
        this.setNotificationData(eventStreamUiItem);
        this.setId(eventStreamUiItem.getId());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public SystemNotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(SystemNotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public Object getNotificationData() {
        return notificationData;
    }

    public void setNotificationData(Object event) {
        this.notificationData = event;
    }

    public SystemNotificationState getState() {
        return state;
    }

    public void setState(SystemNotificationState state) {
        this.state = state;
    }
}
