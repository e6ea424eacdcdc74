/*
 * Holds the settings for sending notifications by mail: SMTP host and port, sender address, login
 * user and password, a connection security mode spread over four flags, a secure-authentication
 * flag, an SMS extension and free config text. It does no checking or sending itself, and every
 * getter returns exactly what its setter stored.
 */
package com.fenvetra.ee.controller.api.dto;

public class NotificationConfig extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    /**
     * emailUser and emailPasswd are separate from useSecureAuthentication; setting them does not
     * turn that flag on.
     */
    private String emailPasswd;
    private String emailUser;
    private String fromAddress;
    /**
     * Free text kept beside the structured fields; this class does not parse it.
     */
    private String notificationConfigText;
    /**
     * The four secureConnection flags are independent booleans; nothing here keeps them exclusive
     * or clears one when another is set.
     */
    private boolean secureConnectionNever;
    private boolean secureConnectionSSL;
    private boolean secureConnectionTLSAlways;
    private boolean secureConnectionTLSIfAvail;
    /**
     * Kept as text; this class does not combine it with any address.
     */
    private String smsExtension;
    private String smtpHost;
    /**
     * The port is a String that is neither parsed nor range-checked here, so a value like "abc" is
     * stored as is.
     */
    private String smtpPort;
    private boolean useSecureAuthentication;
    /**
     * Not derived from the other fields; it stays false until setValid is called, whatever host or
     * port is set.
     */
    private boolean valid;

    public String getEmailPasswd()
    {
        return emailPasswd;
    }

    public void setEmailPasswd(String emailPasswd)
    {
        this.emailPasswd = emailPasswd;
    }

    public String getEmailUser()
    {
        return emailUser;
    }

    public void setEmailUser(String emailUser)
    {
        this.emailUser = emailUser;
    }

    public String getFromAddress()
    {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress)
    {
        this.fromAddress = fromAddress;
    }

    public String getNotificationConfigText()
    {
        return notificationConfigText;
    }

    public void setNotificationConfigText(String notificationConfigText)
    {
        this.notificationConfigText = notificationConfigText;
    }

    public boolean isSecureConnectionNever()
    {
        return secureConnectionNever;
    }

    public void setSecureConnectionNever(boolean secureConnectionNever)
    {
        this.secureConnectionNever = secureConnectionNever;
    }

    public boolean isSecureConnectionSSL()
    {
        return secureConnectionSSL;
    }

    public void setSecureConnectionSSL(boolean secureConnectionSSL)
    {
        this.secureConnectionSSL = secureConnectionSSL;
    }

    public boolean isSecureConnectionTLSAlways()
    {
        return secureConnectionTLSAlways;
    }

    public void setSecureConnectionTLSAlways(boolean secureConnectionTLSAlways)
    {
        this.secureConnectionTLSAlways = secureConnectionTLSAlways;
    }

    public boolean isSecureConnectionTLSIfAvail()
    {
        return secureConnectionTLSIfAvail;
    }

    public void setSecureConnectionTLSIfAvail(boolean secureConnectionTLSIfAvail)
    {
        this.secureConnectionTLSIfAvail = secureConnectionTLSIfAvail;
    }

    public String getSmsExtension()
    {
        return smsExtension;
    }

    public void setSmsExtension(String smsExtension)
    {
        this.smsExtension = smsExtension;
    }

    public String getSmtpHost()
    {
        return smtpHost;
    }

    public void setSmtpHost(String smtpHost)
    {
        this.smtpHost = smtpHost;
    }

    public String getSmtpPort()
    {
        return smtpPort;
    }

    public void setSmtpPort(String smtpPort)
    {
        this.smtpPort = smtpPort;
    }

    public boolean isUseSecureAuthentication()
    {
        return useSecureAuthentication;
    }

    public void setUseSecureAuthentication(boolean useSecureAuthentication)
    {
        this.useSecureAuthentication = useSecureAuthentication;
    }

    public boolean isValid()
    {
        return valid;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }
}
