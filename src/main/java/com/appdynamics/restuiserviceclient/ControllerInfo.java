/*
 * Holds the address, credentials and two TLS flags of one controller, and derives from them the
 * login and base URL that the service clients use. The shared default instance is built once,
 * during class initialisation, from JVM system properties. Each property falls back to a fixed
 * default when it is unset or empty, so properties set after the class has loaded do not change
 * that instance. Instances never change after construction. Equality and hashing cover all seven
 * fields, while toString shows only the URL, the login and the cert flag, so the password stays
 * out of it.
 */
package com.appdynamics.restuiserviceclient;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Address and credentials of the controller the service clients talk to.
 * DEFAULT_CONTROLLER_CLIENT reads the system properties controller.host, controller.port,
 * controller.account, controller.user, controller.password, controller.ssl.enabled and
 * controller.cert.validation.enabled, with the same defaults as the controller commander client.
 */
public class ControllerInfo {

    /**
     * Used only by property() to report fallbacks. It must stay declared above
     * DEFAULT_CONTROLLER_CLIENT, because static fields initialise in textual order and property()
     * would otherwise log through a null logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(ControllerInfo.class);

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case. For example,
     * controller.ssl.enabled=yes gives plain http, and controller.cert.validation.enabled=no or
     * =off turns validation off.
     */
    public static final ControllerInfo DEFAULT_CONTROLLER_CLIENT = new ControllerInfo(
            property("controller.host", "localhost"),
            property("controller.port", "8090"),
            property("controller.account", "customer1"),
            property("controller.user", "user1"),
            property("controller.password", "welcome"),
            Boolean.parseBoolean(property("controller.ssl.enabled", "false")),
            Boolean.parseBoolean(property("controller.cert.validation.enabled", "true")));

    /**
     * The port is kept as text and spliced into the URL unparsed, so nothing checks that it is a
     * number.
     */
    private final String controllerHost;
    private final String controllerPort;
    private final String controllerAccount;
    private final String controllerUser;
    private final String controllerPassword;
    private final boolean controllerSslEnabled;
    private final boolean controllerCertValidationEnabled;

    public ControllerInfo(String controllerHost, String controllerPort, String controllerAccount,
                          String controllerUser, String controllerPassword,
                          boolean controllerSslEnabled, boolean controllerCertValidationEnabled) {
        this.controllerHost = controllerHost;
        this.controllerPort = controllerPort;
        this.controllerAccount = controllerAccount;
        this.controllerUser = controllerUser;
        this.controllerPassword = controllerPassword;
        this.controllerSslEnabled = controllerSslEnabled;
        this.controllerCertValidationEnabled = controllerCertValidationEnabled;
    }

    /**
     * An empty value counts the same as an unset one. The password default is logged as asterisks,
     * and every other default is logged as it is.
     */
    private static String property(String name, String defaultValue) {
        String value = System.getProperty(name);
        if (value == null || value.isEmpty()) {
            logger.info("'{}' system property not set, Using the default '{}'", name,
                    "controller.password".equals(name) ? "****" : defaultValue);
            return defaultValue;
        }
        return value;
    }

    public String getControllerHost() {
        return controllerHost;
    }

    public String getControllerPort() {
        return controllerPort;
    }

    public String getControllerAccount() {
        return controllerAccount;
    }

    public String getControllerUser() {
        return controllerUser;
    }

    public String getControllerPassword() {
        return controllerPassword;
    }

    /**
     * The login name the controller expects: user@account.
     */
    public String getControllerLogin() {
        // With user "user1" and account "customer1" this gives "user1@customer1". A null part is
        // rendered as "null".
        return controllerUser + "@" + controllerAccount;
    }

    public boolean isControllerSslEnabled() {
        return controllerSslEnabled;
    }

    public boolean isControllerCertValidationEnabled() {
        return controllerCertValidationEnabled;
    }

    /**
     * The controller web application root, e.g. http://localhost:8090/controller.
     */
    public String getControllerUrl() {
        return (controllerSslEnabled ? "https" : "http") + "://" + controllerHost + ":" + controllerPort + "/controller";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ControllerInfo that = (ControllerInfo) o;
        // Objects.equals lets any string field be null. The password is part of the comparison, so
        // two infos that differ only in password are unequal.
        return controllerSslEnabled == that.controllerSslEnabled
                && controllerCertValidationEnabled == that.controllerCertValidationEnabled
                && Objects.equals(controllerHost, that.controllerHost)
                && Objects.equals(controllerPort, that.controllerPort)
                && Objects.equals(controllerAccount, that.controllerAccount)
                && Objects.equals(controllerUser, that.controllerUser)
                && Objects.equals(controllerPassword, that.controllerPassword);
    }

    @Override
    public int hashCode() {
        // This must hash the same seven fields that equals compares, or equal instances could land
        // in different hash buckets.
        return Objects.hash(controllerHost, controllerPort, controllerAccount, controllerUser, controllerPassword,
                controllerSslEnabled, controllerCertValidationEnabled);
    }

    @Override
    public String toString() {
        // The password is left out on purpose. User and account still appear through the login.
        return "ControllerInfo{url=" + getControllerUrl() + ", login=" + getControllerLogin()
                + ", certValidation=" + controllerCertValidationEnabled + "}";
    }
}
