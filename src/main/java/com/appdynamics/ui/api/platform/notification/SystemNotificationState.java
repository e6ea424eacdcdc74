/*
 * Read status of a notification; SystemNotification gives it no default.
 */
package com.appdynamics.ui.api.platform.notification;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum SystemNotificationState {
    UNREAD,
    READ
}
