package com.fenvetra.ee.agent.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Facts about the machine the code runs on.
 */
public final class SystemInfo
{
    private static final String DEFAULT_HTTPS_PROTOCOL = "TLSv1.2";

    private SystemInfo()
    {
    }

    /**
     * @return the SSL protocol used for HTTPS connections unless configured otherwise
     */
    public static String getDefaultHttpsProtocol()
    {
        return DEFAULT_HTTPS_PROTOCOL;
    }

    /**
     * @return the name of this machine ("localhost" when it cannot be resolved)
     */
    public static String getMachineInfo()
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException | SecurityException e)
        {
            return "localhost";
        }
    }
}
