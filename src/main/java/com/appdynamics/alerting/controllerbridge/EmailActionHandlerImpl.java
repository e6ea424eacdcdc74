package com.appdynamics.alerting.controllerbridge;

import com.appdynamics.alerting.actions.api.EmailActionHandler;
import com.fenvetra.ee.controller.api.dto.NotificationConfig;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.google.inject.Singleton;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends a plain text email through the SMTP server of an account's notification configuration,
 * with the connection and socket timeouts of the controller configuration. The connection is
 * secured as the configuration says: SSL from the start, STARTTLS required or STARTTLS when the
 * server offers it.
 */
@Singleton
public class EmailActionHandlerImpl implements EmailActionHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(EmailActionHandlerImpl.class);

    /**
     * The arguments after the body and before the configuration manager, and those after it, are
     * not used by this handler.
     */
    @Override
    public void sendEmail(NotificationConfig notificationConfig, String toAddresses, String subject, String body,
                          Object value, Object value5, IConfigurationManagerInternal configurationManager,
                          Object value7, Object value8, Object value9) {
        if (notificationConfig == null || StringUtils.isEmpty(notificationConfig.getSmtpHost())) {
            throw new IllegalStateException("No SMTP server is configured for notifications");
        }
        Session session = createSession(notificationConfig, configurationManager);
        try {
            MimeMessage message = new MimeMessage(session);
            if (StringUtils.isNotEmpty(notificationConfig.getFromAddress())) {
                message.setFrom(new InternetAddress(notificationConfig.getFromAddress()));
            }
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddresses));
            message.setSubject(subject, "UTF-8");
            message.setText(body, "UTF-8");
            message.setSentDate(new Date());
            Transport.send(message);
            LOGGER.debug("Sent email \"{}\" to {}", subject, toAddresses);
        } catch (MessagingException e) {
            throw new IllegalStateException("Failed to send email \"" + subject + "\" to " + toAddresses, e);
        }
    }

    /**
     * A mail session on the SMTP server of the notification configuration, with its security and
     * credentials and the controller's timeouts (none without a configuration manager).
     */
    public static Session createSession(NotificationConfig notificationConfig,
                                        IConfigurationManagerInternal configurationManager) {
        Properties properties = new Properties();
        properties.put("mail.smtp.host", notificationConfig.getSmtpHost());
        if (StringUtils.isNotEmpty(notificationConfig.getSmtpPort())) {
            properties.put("mail.smtp.port", notificationConfig.getSmtpPort().trim());
        }
        if (configurationManager != null) {
            properties.put("mail.smtp.connectiontimeout", String.valueOf(configurationManager.getMailSMTPConnectionTimeout()));
            properties.put("mail.smtp.timeout", String.valueOf(configurationManager.getMailSMTPSocketIOTimeout()));
        }
        if (notificationConfig.isSecureConnectionSSL()) {
            properties.put("mail.smtp.ssl.enable", "true");
        } else if (notificationConfig.isSecureConnectionTLSAlways()) {
            properties.put("mail.smtp.starttls.enable", "true");
            properties.put("mail.smtp.starttls.required", "true");
        } else if (notificationConfig.isSecureConnectionTLSIfAvail()) {
            properties.put("mail.smtp.starttls.enable", "true");
        }
        Authenticator authenticator = null;
        if (notificationConfig.isUseSecureAuthentication()) {
            properties.put("mail.smtp.auth", "true");
            final String user = notificationConfig.getEmailUser();
            final String password = notificationConfig.getEmailPasswd();
            authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(user, password);
                }
            };
        }
        return Session.getInstance(properties, authenticator);
    }
}
