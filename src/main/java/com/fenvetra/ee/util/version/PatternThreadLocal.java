package com.fenvetra.ee.util.version;

import java.util.regex.Pattern;

/**
 * Per thread compiled pattern of agent version strings such as "Server Agent v4.2.0.0 GA": any
 * text (group 1), then the four numbers of the version (groups 2 to 5), then any text.
 */
public class PatternThreadLocal extends ThreadLocal<Pattern>
{
    private static final String AGENT_VERSION_REGEX = "(.*?)(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)(.*)";

    public Pattern Compile()
    {
        return Pattern.compile(AGENT_VERSION_REGEX, Pattern.DOTALL);
    }

    @Override
    protected Pattern initialValue()
    {
        return Compile();
    }
}
