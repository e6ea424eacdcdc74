/*
 * Carries the notifications for a list view, next to the fields inherited from the entity-based
 * list view base class.
 */
package com.appdynamics.ui.api.platform.notification;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.entity.EntityBasedListViewData;

@UiCodeGen
@TSCodeGen(exclude = true)
public class SystemNotificationListViewData extends EntityBasedListViewData {
    /**
     * Null until setNotifications is called; the array is stored and returned as is, not copied.
     */
    private SystemNotification[] notifications;

    public SystemNotification[] getNotifications() {
        return notifications;
    }

    public void setNotifications(SystemNotification[] notifications) {
        this.notifications = notifications;
    }
}
