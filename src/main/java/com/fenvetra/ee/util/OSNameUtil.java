package com.fenvetra.ee.util;

import com.fenvetra.ee.util.system.SystemUtils;

/**
 * Name and version of the operating system this code runs on.
 */
public final class OSNameUtil
{
    private OSNameUtil()
    {
    }

    /**
     * @return the "os.name" system property ("" when unknown)
     */
    public static String getName()
    {
        return SystemUtils.getProperty("os.name", "");
    }

    /**
     * @return the "os.version" system property ("" when unknown)
     */
    public static String getVersion()
    {
        return SystemUtils.getProperty("os.version", "");
    }
}
