/*
 * Carries exception details for the UI, filled through setters of the base class: display text,
 * whether the notification service shows it, the root exception class name, and optionally a
 * message key and localization bundle.
 */
package com.appdynamics.ui.controllerWeb.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.UiBaseServerExceptionData;

/**
 * Contains exception details to be passed to the UI.
 */ 
@UiCodeGen
@TSCodeGen(exclude = true)
public class ServerExceptionData extends UiBaseServerExceptionData {

    public ServerExceptionData(String displayText) {
        setDisplayText(displayText);
        // The one-argument form always shows via the notification service.
        setShowWithNotificationService(true);
        // Empty string, not null, when no root cause is known.
        setRootExceptionClass("");
    }

    public ServerExceptionData(String displayText, boolean showWithNotificationService) {
        setDisplayText(displayText);
        setShowWithNotificationService(showWithNotificationService);
        setRootExceptionClass("");
    }

    public ServerExceptionData(String displayText, boolean showWithNotificationService, Throwable rootCause) {
        setDisplayText(displayText);
        setShowWithNotificationService(showWithNotificationService);
        // Canonical class name of the cause, e.g. java.lang.IllegalArgumentException; empty when
        // the cause is null.
        setRootExceptionClass(rootCause != null ? rootCause.getClass().getCanonicalName() : "");
    }
    
    public ServerExceptionData(String displayText, String messageKey, String localizationBundle,boolean showWithNotificationService, Throwable rootCause) {
        setDisplayText(displayText);
        setShowWithNotificationService(showWithNotificationService);
        setRootExceptionClass(rootCause != null ? rootCause.getClass().getCanonicalName() : "");
        setMessageKey(messageKey);
        setLocalizationBundle(localizationBundle);
    }
}
