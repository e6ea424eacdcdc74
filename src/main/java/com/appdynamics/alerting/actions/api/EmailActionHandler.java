package com.appdynamics.alerting.actions.api;

import com.fenvetra.ee.controller.api.dto.NotificationConfig;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

public interface EmailActionHandler {

    void sendEmail(NotificationConfig notificationConfig, String string, String string2, String string3, Object value, Object value5, IConfigurationManagerInternal iConfigurationManagerInternal, Object value7, Object value8, Object value9);
}
