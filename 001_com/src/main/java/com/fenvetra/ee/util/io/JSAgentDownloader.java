package com.fenvetra.ee.util.io;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the JavaScript (browser) agent file.
 */
public final class JSAgentDownloader
{
    private static final String DEFAULT_NAME = "adrum.js";
    private static final Pattern FILE_NAME = Pattern.compile("adrum-\\d+(?:\\.\\d+)+\\.js");
    private static final Pattern VERSION = Pattern.compile("(\\d+\\.\\d+\\.\\d+\\.\\d+)");

    private JSAgentDownloader()
    {
    }

    /**
     * @return the versioned file name of the agent whose script is given: the "adrum-x.y.z.w.js"
     *         name mentioned in it, else one built from the first four part version in it, else
     *         "adrum.js"
     */
    public static String getAdrumJsNameFromFileContent(String content)
    {
        if (content == null)
        {
            return DEFAULT_NAME;
        }
        Matcher name = FILE_NAME.matcher(content);
        if (name.find())
        {
            return name.group();
        }
        Matcher version = VERSION.matcher(content);
        if (version.find())
        {
            return "adrum-" + version.group(1) + ".js";
        }
        return DEFAULT_NAME;
    }
}
