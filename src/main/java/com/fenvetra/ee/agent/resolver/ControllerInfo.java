/*
 * Mutable holder of controller connection settings, filled through setters and read back as
 * stored. Only the SSL flag is thread-safe, being an AtomicBoolean; the other fields are plain and
 * unsynchronized.
 */
package com.fenvetra.ee.agent.resolver;

import com.fenvetra.ee.util.httpclient.TrustManagerShouldDoDefaultValidation;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * How an agent connects to its controller: host, port, SSL settings and the credential store
 * holding encrypted credentials.
 */
public class ControllerInfo
{
    private String controllerHostName;
    /**
     * Zero until set.
     */
    private int controllerPort;
    /**
     * Final and changed in place by setSslEnabled, so a reference obtained from getSslEnabled
     * keeps reflecting later changes.
     */
    private final AtomicBoolean sslEnabled = new AtomicBoolean();
    /**
     * Starts as UNSPECIFIED rather than null, so getValidation returns a non-null value until a
     * null is set.
     */
    private TrustManagerShouldDoDefaultValidation validation = TrustManagerShouldDoDefaultValidation.UNSPECIFIED;
    private boolean useEncryptedCredentials;
    private String credentialStoreFilename;
    /**
     * Stored and returned exactly as given; this class does no encoding or decoding of it.
     */
    private String credentialStorePassword;

    public String getControllerHostName()
    {
        return controllerHostName;
    }

    public void setControllerHostName(String controllerHostName)
    {
        this.controllerHostName = controllerHostName;
    }

    public int getControllerPort()
    {
        return controllerPort;
    }

    public void setControllerPort(int controllerPort)
    {
        this.controllerPort = controllerPort;
    }

    /**
     * Returns the live flag, not a copy, so setting it through this reference changes what
     * isSslEnabled reports.
     */
    public AtomicBoolean getSslEnabled()
    {
        return sslEnabled;
    }

    public boolean isSslEnabled()
    {
        return sslEnabled.get();
    }

    public void setSslEnabled(boolean sslEnabled)
    {
        this.sslEnabled.set(sslEnabled);
    }

    public TrustManagerShouldDoDefaultValidation getValidation()
    {
        return validation;
    }

    public void setValidation(TrustManagerShouldDoDefaultValidation validation)
    {
        this.validation = validation;
    }

    /**
     * Named get rather than is; returns false until set.
     */
    public boolean getUseEncryptedCredentials()
    {
        return useEncryptedCredentials;
    }

    public void setUseEncryptedCredentials(boolean useEncryptedCredentials)
    {
        this.useEncryptedCredentials = useEncryptedCredentials;
    }

    public String getCredentialStoreFilename()
    {
        return credentialStoreFilename;
    }

    public void setCredentialStoreFilename(String credentialStoreFilename)
    {
        this.credentialStoreFilename = credentialStoreFilename;
    }

    /**
     * @return the password of the credential store in its obfuscated (stored) form
     */
    public String getCredentialStorePassword()
    {
        return credentialStorePassword;
    }

    public void setCredentialStorePassword(String credentialStorePassword)
    {
        this.credentialStorePassword = credentialStorePassword;
    }
}
