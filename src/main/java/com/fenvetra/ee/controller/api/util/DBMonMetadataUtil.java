package com.fenvetra.ee.controller.api.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Internal machine names of the machines created for monitored databases.
 */
public final class DBMonMetadataUtil
{
    private static final int MAX_MACHINE_NAME_LENGTH = 200;
    private static final int SHA1_HEX_LENGTH = 40;

    private DBMonMetadataUtil()
    {
    }

    /**
     * Legacy scheme: "Database Monitoring." followed by the name of the monitor configuration.
     */
    public static String getMachineName_v1(String configName)
    {
        return "Database Monitoring." + configName;
    }

    /**
     * Current scheme: the host name, or the custom connection string when there is no host. Names
     * longer than 200 characters are cut and end with the SHA-1 (hex) of the full name.
     *
     * @throws IllegalArgumentException when there is neither a host nor a connection string
     */
    public static String getMachineName_v2(String hostname, String customConnectionString)
    {
        String internalName;
        if (hostname != null && hostname.length() > 0)
        {
            internalName = hostname;
        }
        else if (customConnectionString != null && customConnectionString.length() > 0)
        {
            internalName = customConnectionString;
        }
        else
        {
            throw new IllegalArgumentException("Can't find valid machine instance name without host or connection string");
        }
        if (internalName.length() > MAX_MACHINE_NAME_LENGTH)
        {
            internalName = internalName.substring(0, MAX_MACHINE_NAME_LENGTH - SHA1_HEX_LENGTH) + sha1Hex(internalName);
        }
        return internalName;
    }

    private static String sha1Hex(String s)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest)
            {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
