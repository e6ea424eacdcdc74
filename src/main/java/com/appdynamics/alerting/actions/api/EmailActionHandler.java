/*
 * A single method that emails a notification configuration's message to an address string, passing
 * further untyped arguments along.
 */
package com.appdynamics.alerting.actions.api;

import com.fenvetra.ee.controller.api.dto.NotificationConfig;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

public interface EmailActionHandler {

    void sendEmail(NotificationConfig notificationConfig, String toAddresses, String subject, String body, Object value, Object value5, IConfigurationManagerInternal configurationManager, Object value7, Object value8, Object value9);
}
