package com.fenvetra.ee.util.httpclient;

import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.system.SystemUtils;

import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.HttpClientContext;

import java.util.Properties;

/**
 * Settings of the http client: a setting is read from the given properties, then from the system
 * properties.
 */
public final class HttpClientUtils
{
    private HttpClientUtils()
    {
    }

    private static String getValue(String name, Properties properties)
    {
        String value = properties != null ? properties.getProperty(name) : null;
        return value != null ? value : SystemUtils.getProperty(name);
    }

    /**
     * @return the integer setting, or null when it is not set or not a number (logged)
     */
    public static Integer getInteger(String name, Properties properties, ILogger logger)
    {
        String value = getValue(name, properties);
        if (value == null || value.trim().isEmpty())
        {
            return null;
        }
        try
        {
            return Integer.valueOf(value.trim());
        }
        catch (NumberFormatException e)
        {
            if (logger != null)
            {
                logger.warn("Invalid integer value [" + value + "] for property " + name);
            }
            return null;
        }
    }

    public static int getInteger(String name, int defaultValue, Properties properties, ILogger logger)
    {
        Integer value = getInteger(name, properties, logger);
        return value != null ? value.intValue() : defaultValue;
    }

    public static boolean getBoolean(String name, boolean defaultValue, Properties properties, ILogger logger)
    {
        String value = getValue(name, properties);
        if (value == null || value.trim().isEmpty())
        {
            return defaultValue;
        }
        return Boolean.parseBoolean(value.trim());
    }

    /**
     * @return a context using the credentials and the authentication cache
     */
    public static HttpClientContext createHttpContext(CredentialsProvider credentialsProvider, AuthCache authCache)
    {
        HttpClientContext context = HttpClientContext.create();
        context.setCredentialsProvider(credentialsProvider);
        context.setAuthCache(authCache);
        return context;
    }
}
