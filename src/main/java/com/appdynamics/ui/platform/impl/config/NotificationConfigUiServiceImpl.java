/*
 * Reads, saves and checks the controller's notification email settings through the account manager
 * from the service locator. It can also send a test email with settings the caller passes in. The
 * test uses those given settings rather than the stored ones, so settings can be tried before they
 * are saved. Saving and checking are wholly up to the account manager.
 */
package com.appdynamics.ui.platform.impl.config;

import com.appdynamics.alerting.actions.api.EmailActionHandler;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.ui.api.platform.config.NotificationConfigUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.NotificationConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The email (SMTP) settings the controller sends its notifications with, through the account
 * manager; a test sends one email with the settings given.
 */
public class NotificationConfigUiServiceImpl extends AUiService implements NotificationConfigUiService {

    private static final Logger logger = Logger.getLogger(NotificationConfigUiServiceImpl.class.getName());

    @Override
    public NotificationConfig getNotificationConfig() throws ServerException {
        return getUIServiceLocator().getAccountManager().getNotificationConfigForUI();
    }

    @Override
    public void setNotificationConfig(NotificationConfig notificationConfig) throws ServerException {
        getUIServiceLocator().getAccountManager().updateNotificationConfig(notificationConfig);
    }

    /**
     * True when the SMTP server took the test email for the recipient.
     */
    @Override
    public boolean testNotificationConfig(NotificationConfig notificationConfig, String recipient) throws ServerException {
        // The configuration manager and the email handler come from the Guice injector rather than
        // the UI service locator.
        IConfigurationManagerInternal configurationManager =
                GuiceEJBInjectorHolder.getInjector().getInstance(IConfigurationManagerInternal.class);
        try {
            // The result is true as soon as sendEmail returns without throwing. No delivery is
            // awaited beyond that call.
            GuiceEJBInjectorHolder.getInjector().getInstance(EmailActionHandler.class).sendEmail(notificationConfig,
                    recipient, "Test email", "This email tests the notification settings of the controller.",
                    null, null, configurationManager, null, null, null);
            return true;
        } catch (IllegalStateException e) {
            logger.log(Level.INFO, "The test email to " + recipient + " was not sent", e);
            return false;
        }
    }

    @Override
    public Boolean isNotificationConfigValid() throws ServerException {
        return getUIServiceLocator().getAccountManager().isNotificationConfigValid();
    }
}
