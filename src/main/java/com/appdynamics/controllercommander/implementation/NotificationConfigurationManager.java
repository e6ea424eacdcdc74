/*
 * Updates the account's notification settings by read-modify-write. The current NotificationConfig
 * is fetched from an AccountManager, its SMTP, secure-connection, text, SMS and email credential
 * fields are overwritten from the arguments, and the whole object is sent back. Any fields not set
 * here keep their fetched values.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.NotificationConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class NotificationConfigurationManager extends ControllerManager {

    private final AccountManager accountManager;

    public NotificationConfigurationManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public NotificationConfigurationManager(ControllerClient controllerClient) {
        super(controllerClient);
        accountManager = new AccountManager(controllerClient);
    }

    /**
     * Configure the notification settings.
     */
    public void configureNotification(String smtpHost, String smtpPort, boolean secureConnectionNever, boolean secureConnectionTLSIfAvail, boolean secureConnectionTLSAlways, boolean secureConnectionSSL, boolean useSecureAuthentication, String notificationConfigText, String smsExtension, String emailUser, String emailPassword) throws ServerException {
        // Fetching first keeps every field this method does not set at its stored value, instead
        // of sending them empty.
        NotificationConfig notificationConfig = accountManager.getNotificationConfig();
        notificationConfig.setSmtpHost(smtpHost);
        notificationConfig.setSmtpPort(smtpPort);
        // The four secure-connection flags are set independently; nothing here checks that only
        // one of them is true.
        notificationConfig.setSecureConnectionNever(secureConnectionNever);
        notificationConfig.setSecureConnectionTLSIfAvail(secureConnectionTLSIfAvail);
        notificationConfig.setSecureConnectionTLSAlways(secureConnectionTLSAlways);
        notificationConfig.setSecureConnectionSSL(secureConnectionSSL);
        notificationConfig.setUseSecureAuthentication(useSecureAuthentication);
        notificationConfig.setNotificationConfigText(notificationConfigText);
        notificationConfig.setSmsExtension(smsExtension);
        notificationConfig.setEmailUser(emailUser);
        notificationConfig.setEmailPasswd(emailPassword);
        // The changes reach the controller only at this call; a ServerException from the fetch or
        // the update propagates, and nothing is returned.
        accountManager.updateNotificationConfig(notificationConfig);
    }
}
