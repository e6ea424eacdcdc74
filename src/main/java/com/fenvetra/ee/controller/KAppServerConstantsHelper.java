package com.fenvetra.ee.controller;

import com.fenvetra.ee.util.JavaLogging.JavaLogger;

import java.util.logging.Logger;

public class KAppServerConstantsHelper {
    /**
     * Used only by getControllerUrl to log host lookup failures.
     */
    private static final JavaLogger logger = new JavaLogger(Logger.getLogger(KAppServerConstantsHelper.class.getName()));

    private static int getControllerPort() {
        // Integer.getInteger returns 8080 both when the property is missing and when it is not a
        // valid integer, so a bad value here never throws.
        return Integer.getInteger(KAppServerConstants.CONTROLLER_SERVICES_PORT_PROPERTY_KEY,
                KAppServerConstants.DEFAULT_CONTROLLER_PORT_VALUE);
    }

    public static final String getControllerURLPrefix() {
        String controllerURL = System.getProperty(KAppServerConstants.CONTROLLER_UI_DEEPLINK_URL);
        if (controllerURL != null) { // if deeplink exists use that as the controller url
            // The deeplink is used as given plus one slash, so a deeplink that already ends in "/"
            // produces a double slash.
            return controllerURL + "/";
        }
        else { // otherwise build it from the controller host and port
            boolean sslEnabled = Boolean.getBoolean(KAppServerConstants.CONTROLLER_HOST_SSL_ENABLED_PROPERTY_KEY);
            return (sslEnabled ? "https" : "http")
                    + "://" + KAppServerConstants.getControllerHost() + ":" + getControllerPort() + "/" + KAppServerConstants.CONTROLLER_WEB_CONTEXT + "/";
        }
    }

    public static final String getSMTPRelayPort() {
        String port = System.getProperty(KAppServerConstants.DEFAULT_SMTP_RELAY_PORT);
        // Both an unset and an empty property fall back to the standard SMTP port 25.
        if (port == null || port.length() == 0) {
            port = "25";
        }
        return port;
    }

    public static final String getControllerEmail() {
        String email = System.getProperty(KAppServerConstants.DEFAULT_CONTROLLER_EMAIL_ADDRESS);
        // Both an unset and an empty property fall back to the built-in default address.
        if (email == null || email.length() == 0) {
            email = "help@vendor.example";
        }
        return email;
    }

    /**
    Controller URL, like getControllerURLPrefix() but without the trailing slash.

    @return complete controller URL without the trailing slash
     */
    @Deprecated
    public static final String getControllerUrl() {
        String controllerURL = System.getProperty(KAppServerConstants.CONTROLLER_UI_DEEPLINK_URL);
        if (controllerURL == null) {
            String hostname = null;
            // Catches Throwable, so any lookup failure is logged and the URL falls back to
            // localhost instead of failing like getControllerURLPrefix does.
            try {
                hostname = KAppServerConstants.getControllerHost();
            } catch (Throwable t) {
                logger.error("Error getting the current hostname", t);
                hostname = "localhost";
            }
            boolean sslEnabled = Boolean.getBoolean(KAppServerConstants.CONTROLLER_HOST_SSL_ENABLED_PROPERTY_KEY);
            controllerURL = (sslEnabled ? "https" : "http")
                    + "://" + hostname + ":" + getControllerPort() + "/" + KAppServerConstants.CONTROLLER_WEB_CONTEXT;
        }
        // A deeplink is returned unchanged, so this method does not trim a trailing slash that the
        // deeplink already has.
        return controllerURL;
    }
}
