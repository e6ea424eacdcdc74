package com.fenvetra.ee.util.system;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Access to system properties that never throws a SecurityException.
 */
public final class SystemUtils
{
    private SystemUtils()
    {
    }

    /**
     * @return the system property, or null when it is not set or cannot be read
     */
    public static String getProperty(String name)
    {
        try
        {
            return System.getProperty(name);
        }
        catch (SecurityException e)
        {
            return null;
        }
    }

    /**
     * @return the system property, or the default when it is not set or cannot be read
     */
    public static String getProperty(String name, String defaultValue)
    {
        String value = getProperty(name);
        return value == null ? defaultValue : value;
    }

    /**
     * @return the previous value, or null
     */
    public static String setProperty(String name, String value)
    {
        try
        {
            return System.setProperty(name, value);
        }
        catch (SecurityException e)
        {
            return null;
        }
    }

    /**
     * @return the name of the local host, or "localhost" when it cannot be resolved
     */
    public static String getLocalHostName()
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
