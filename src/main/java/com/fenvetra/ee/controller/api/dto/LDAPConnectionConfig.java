/*
 * Holds how to reach and bind to an LDAP server: host, port, SSL flag, bind DN and password, plus
 * a timeout and referral settings. validate checks only the host and port and throws
 * LDAPAccessException with INVALID_CONNECTION_CONFIG on the first failure. The bind DN, password,
 * timeout and referral fields are stored as given and never checked.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.LDAPExceptionType;
import com.fenvetra.ee.controller.api.exceptions.LDAPAccessException;

import java.io.Serializable;

public class LDAPConnectionConfig implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String bindDN;
    private int connectionTimeOut;
    private boolean enableReferrals;
    private String host;
    private int maxReferralHops;
    private String password;
    private int port;
    private boolean useSSL;

    /**
     * Throws LDAPAccessException (an invalid connection configuration) when the host is blank or
     * the port is outside 1..65535.
     */
    public void validate() throws LDAPAccessException
    {
        // Because of trim, a host of only spaces is rejected the same way as a null host.
        if (getHost() == null || getHost().trim().isEmpty())
        {
            throw new LDAPAccessException("LDAP host is not specified", LDAPExceptionType.INVALID_CONNECTION_CONFIG);
        }
        // Accepts exactly 1 through 65535: 389 passes, while 0 fails with the message "LDAP port 0
        // is not valid" and 65536 also fails. The host check runs first, so when both are wrong
        // only the host error is reported.
        if (getPort() < 1 || getPort() > 65535)
        {
            throw new LDAPAccessException("LDAP port " + getPort() + " is not valid", LDAPExceptionType.INVALID_CONNECTION_CONFIG);
        }
    }

    /**
     * Leaves host null and port 0, so validate fails until both are set.
     */
    public LDAPConnectionConfig()
    {
    }

    /**
     * Sets five fields through the setters; connectionTimeOut and maxReferralHops keep the Java
     * default of 0, and enableReferrals stays false.
     */
    public LDAPConnectionConfig(String host, int port, boolean useSSL, String bindDN, String password)
    {
        setHost(host);
        setPort(port);
        setUseSSL(useSSL);
        setBindDN(bindDN);
        setPassword(password);
    }

    public String getBindDN()
    {
        return bindDN;
    }

    public void setBindDN(String bindDN)
    {
        this.bindDN = bindDN;
    }

    public int getConnectionTimeOut()
    {
        return connectionTimeOut;
    }

    public void setConnectionTimeOut(int connectionTimeOut)
    {
        this.connectionTimeOut = connectionTimeOut;
    }

    public boolean isEnableReferrals()
    {
        return enableReferrals;
    }

    public void setEnableReferrals(boolean enableReferrals)
    {
        this.enableReferrals = enableReferrals;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public int getMaxReferralHops()
    {
        return maxReferralHops;
    }

    public void setMaxReferralHops(int maxReferralHops)
    {
        this.maxReferralHops = maxReferralHops;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public boolean isUseSSL()
    {
        return useSSL;
    }

    public void setUseSSL(boolean useSSL)
    {
        this.useSSL = useSSL;
    }
}
