/*
 * Holds the address and credentials of one controller: host, port, account, user, password,
 * account key, and SSL and certificate-validation flags. A ControllerClient is built through
 * ControllerClientBuilder, whose constructor seeds each setting from a system property or a fixed
 * fallback before any setter overrides it. The client derives the controller URL and login string
 * from these settings. It fetches the account key through AccountManager on first request and
 * creates the ControllerAutomationService from a Spring context on first use, caching both.
 * Package-level callers get dynamic proxies of controller interfaces whose calls are forwarded
 * through that cached service.
 */
package com.appdynamics.controllercommander.proxy;

import com.appdynamics.controllercommander.api.ControllerAutomationService;
import com.appdynamics.controllercommander.implementation.AccountManager;
import com.google.common.base.Strings;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class ControllerClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(ControllerClient.class);

    /**
     * Built when the class initializes, so it reflects the system properties set at that moment;
     * later property changes do not reach it.
     */
    public static final ControllerClient DEFAULT_CONTROLLER_CLIENT = new ControllerClientBuilder()
            .build();

    /**
     * Only account, user and password come from root.* properties. Host, port and flags still come
     * from the controller.* properties read by the builder constructor, so with no root.*
     * properties set the login becomes "root@system".
     */
    public final static ControllerClient getRootControllerClient() {

        String rootAccount = System.getProperty("root.account");
        // isNullOrEmpty treats an empty property value the same as an absent one, so an empty
        // value also falls back to the default.
        if (Strings.isNullOrEmpty(rootAccount)) {
            LOGGER.info("'root.account' system property not set, Using the default 'system'");
            rootAccount = "system";
        }

        String rootUser = System.getProperty("root.user");
        if (Strings.isNullOrEmpty(rootUser)) {
            LOGGER.info("'root.user' system property not set, Using the default 'root'");
            rootUser = "root";
        }

        String rootPassword = System.getProperty("root.password");
        if (Strings.isNullOrEmpty(rootPassword)) {
            LOGGER.info("'root.password' system property not set, Using the default 'changeme'");
            rootPassword = "changeme";
        }

        return new ControllerClientBuilder().controllerAccount(rootAccount).controllerUser(rootUser).controllerPassword(rootPassword)
                .build();
    }

    /**
     * The account key is the only setting the constructor does not seed. It stays null unless set,
     * and getAccountKey then fetches it on demand.
     */
    public static class ControllerClientBuilder {
        private String controllerHost;
        private String controllerPort;
        private String controllerAccount;
        private String controllerUser;
        private String controllerPassword;
        private String controllerAccountKey;
        private boolean controllerSslEnabled;
        private boolean controllerCertEnabled;

        /**
         * Each string setting falls back to a fixed value when its property is null or empty. SSL
         * defaults to off and certificate validation defaults to on.
         */
        public ControllerClientBuilder() {
            controllerHost = System.getProperty("controller.host");
            if(Strings.isNullOrEmpty(controllerHost)) {
                LOGGER.info("'controller.host' system property not set, Using the default 'localhost'");
                controllerHost =  "localhost";
            }
            controllerPort = System.getProperty("controller.port");
            if(Strings.isNullOrEmpty(controllerPort)) {
                LOGGER.info("'controller.port' system property not set, Using the default '8080'");
                this.controllerPort =  "8080";
            }

            controllerAccount = System.getProperty("controller.account");
            if(Strings.isNullOrEmpty(controllerAccount)) {
                LOGGER.info("'controller.account' system property not set, Using the default 'customer1'");
                this.controllerAccount =  "customer1";
            }

            controllerUser = System.getProperty("controller.user");
            if(Strings.isNullOrEmpty(controllerUser)) {
                LOGGER.info("'controller.user' system property not set, Using the default 'user1'");
                this.controllerUser =  "user1";
            }

            controllerPassword = System.getProperty("controller.password");
            if(Strings.isNullOrEmpty(controllerPassword)) {
                LOGGER.info("'controller.password' system property not set, Using the default 'welcome'");
                this.controllerPassword =  "welcome";
            }

            String controllerSslEnabledProperty =  System.getProperty("controller.ssl.enabled");
            if(Strings.isNullOrEmpty(controllerSslEnabledProperty)) {
                LOGGER.info("'controller.ssl.enabled' system property not set, Using the default 'false'");
                this.controllerSslEnabled = false;
            }
            else{
                // parseBoolean yields true only for "true" in any letter case, so a value such as
                // "yes" leaves SSL off.
                this.controllerSslEnabled = Boolean.parseBoolean(controllerSslEnabledProperty);
            }
            String controllerCertEnabledProperty =  System.getProperty("controller.cert.validation.enabled");
            if(Strings.isNullOrEmpty(controllerCertEnabledProperty)) {
                LOGGER.info("'controller.cert.validation.enabled' system property not set, Using the default 'true'");
                this.controllerCertEnabled = true;
            }
            else{
                // Any non-empty value other than "true" (in any case), for example "on", turns
                // certificate validation off, even though the unset default is true.
                this.controllerCertEnabled = Boolean.parseBoolean(controllerCertEnabledProperty);
            }
        }

        public ControllerClientBuilder controllerHost(String controllerHost) {
            this.controllerHost = controllerHost;
            return this;
        }

        public ControllerClientBuilder controllerPort(String controllerPort) {
            this.controllerPort = controllerPort;
            return this;
        }

        public ControllerClientBuilder controllerAccount(String controllerAccount) {
            this.controllerAccount = controllerAccount;
            return this;
        }

        public ControllerClientBuilder controllerAccountKey(String controllerAccountKey) {
            this.controllerAccountKey = controllerAccountKey;
            return this;
        }

        public ControllerClientBuilder controllerUser(String controllerUser) {
            this.controllerUser = controllerUser;
            return this;
        }

        public ControllerClientBuilder controllerPassword(String controllerPassword) {
            this.controllerPassword = controllerPassword;
            return this;
        }

        public ControllerClientBuilder controllerSslEnabled(boolean controllerSslEnabled) {
            this.controllerSslEnabled = controllerSslEnabled;
            return this;
        }

        public ControllerClientBuilder controllerCertEnabled(boolean controllerCertEnabled) {
            this.controllerCertEnabled = controllerCertEnabled;
            return this;
        }

        /**
         * Each call creates a new client from the builder's current values. The account key passed
         * on may be null.
         */
        public ControllerClient build() {
            return new ControllerClient(controllerHost, controllerPort, controllerAccount, controllerUser, controllerPassword, controllerAccountKey,
                    controllerSslEnabled, controllerCertEnabled);
        }
    }

    private final String controllerHost;

    private final String controllerPort;

    private final String controllerAccount;

    private final String controllerUser;

    private final String controllerPassword;

    /**
     * Not final because getAccountKey fills it on first use when the builder left it null.
     */
    private String controllerAccountKey;

    /**
     * Null until getAutomationService creates it, then reused for every later call on this client.
     */
    private ControllerAutomationService automationService;

    private final boolean controllerSslEnabled;

    private final boolean controllerCertEnabled;

    private ControllerClient(String controllerHost, String controllerPort, String accountName, String userName, String password, String accountKey,
                             boolean controllerSslEnabled, boolean controllerCertEnabled) {
        this.controllerHost = controllerHost;
        this.controllerPort = controllerPort;
        this.controllerAccount = accountName;
        this.controllerAccountKey = accountKey;
        this.controllerUser = userName;
        this.controllerPassword = password;
        this.controllerSslEnabled = controllerSslEnabled;
        this.controllerCertEnabled = controllerCertEnabled;
        automationService = null;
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
     * Results are cached in the field. If the fetched access key is null, the next call fetches
     * again. ServerException is rethrown unchecked, so callers of this getter do not declare it.
     */
    public String getAccountKey() {
        if(controllerAccountKey == null) {
            try {
                // The comparison is exact and case-sensitive: only "true" uses getCurrentAccount,
                // while "TRUE", an absent property or any other value uses
                // getCurrentAccountDetails.
                String olderController = System.getProperty("controller.older.than.41", "false");
                if (olderController.equals("true")) {
                    controllerAccountKey = (new AccountManager(this)).getCurrentAccount().getAccessKey();
                } else {
                    controllerAccountKey = (new AccountManager(this)).getCurrentAccountDetails().getAccessKey();
                }
            } catch (ServerException se) {
                throw new RuntimeException(se);
            }
        }

        return controllerAccountKey;
    }


    public String getControllerUrl() {
        return (controllerSslEnabled ? "https://" : "http://") + controllerHost + ":" + controllerPort + "/controller";
    }

    public String getControllerLogin() {
        // With the builder defaults this yields "user1@customer1".
        return controllerUser + "@" + controllerAccount;
    }

    public boolean isControllerSslEnabled() {
        return controllerSslEnabled;
    }

    public boolean isControllerCertEnabled() {
        return controllerCertEnabled;
    }

    /**
     * Creates the automation service first if this client has not used it yet.
     */
    void refreshCaches() {
        getAutomationService().refreshCaches();
    }

    /**
     * The first call starts a Spring context from SpringConfiguration and asks it for the
     * automationService bean. Later calls return the cached instance without touching Spring
     * again.
     */
    private ControllerAutomationService getAutomationService() {
        if (automationService != null) {
            return automationService;
        }

        AnnotationConfigApplicationContext applicationContext = new AnnotationConfigApplicationContext(SpringConfiguration.class);

        // This client is passed as the explicit argument Spring uses to create the bean, so the
        // service is tied to this client's settings.
        automationService = (ControllerAutomationService) applicationContext.getBean("automationService", this);

        return automationService;
    }

    <T> T getEJBStub(Class<T> t) {
        // The proxy implements only t, and every method call on it goes to a
        // ControllerEJBInvocationHandler bound to this client's automation service. The unchecked
        // cast holds because t is the single interface the proxy implements.
        ClassLoader classLoader = ControllerClient.class.getClassLoader();
        Class<?>[] interfaces = new Class<?>[]{t};
        ControllerAutomationService automationService = getAutomationService();
        InvocationHandler invocationHandler = new ControllerEJBInvocationHandler(t, automationService);
        return (T) Proxy.newProxyInstance(classLoader, interfaces, invocationHandler);
    }

    <T> T getServiceStub(Class<T> t) {
        // Built the same way as getEJBStub but with ControllerServiceInvocationHandler handling
        // the calls.
        ClassLoader classLoader = ControllerClient.class.getClassLoader();
        Class<?>[] interfaces = new Class<?>[]{t};
        ControllerAutomationService automationService = getAutomationService();
        InvocationHandler invocationHandler = new ControllerServiceInvocationHandler(t, automationService);
        return (T) Proxy.newProxyInstance(classLoader, interfaces, invocationHandler);
    }


}
