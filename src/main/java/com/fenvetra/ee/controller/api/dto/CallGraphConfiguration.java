/*
 * Persistent call-graph settings: the packages to include and exclude, a sampling rate, a minimum
 * duration for JDBC calls, and the hotspot and raw-SQL flags. Static factories give per-agent
 * defaults, and every one of them starts from createDefault. The Java and .NET factories then
 * replace only the excluded packages, while the PHP, Node.js, Python and Ruby factories return the
 * base defaults unchanged. Each factory call builds a new object with new arrays, so a caller can
 * edit the result without affecting later defaults.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallGraphPackages;

public class CallGraphConfiguration extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private String[] excludedPackages;
    private boolean hotspotsEnabled;
    private String[] includedPackages;
    private int minDurationForJDBCCallsInMilliSeconds;
    private boolean rawSQL;
    private int samplingRateInMilliSeconds;

    /**
     * The sampling rate and the JDBC minimum duration both default to 10 ms.
     */
    private static final int DEFAULT_SAMPLING_RATE_IN_MILLISECONDS = 10;
    private static final int DEFAULT_MIN_DURATION_FOR_DB_CALLS_IN_MILLISECONDS = 10;

    /**
     * Example result: 7 excluded package strings, 0 included, a 10 ms sampling rate, a 10 ms JDBC
     * minimum, and hotspots and raw SQL both off.
     */
    public static CallGraphConfiguration getJavaAgentDefaultValue()
    {
        CallGraphConfiguration config = createDefault();
        config.setExcludedPackages(defaultPackages("java", "javax", "sun", "com.sun", "org.apache", "org.jboss", "org.hibernate"));
        return config;
    }

    /**
     * Same as the Java default except that only 2 packages are excluded.
     */
    public static CallGraphConfiguration getDotNetAgentDefaultValue()
    {
        CallGraphConfiguration config = createDefault();
        config.setExcludedPackages(defaultPackages("System", "Microsoft"));
        return config;
    }

    /**
     * The PHP, Node.js, Python and Ruby factories apply no changes, so all four return
     * configurations with empty package lists.
     */
    public static CallGraphConfiguration getPhpAgentDefaultValue()
    {
        return createDefault();
    }

    public static CallGraphConfiguration getNodeJSAgentDefaultValue()
    {
        return createDefault();
    }

    public static CallGraphConfiguration getPythonAgentDefaultValue()
    {
        return createDefault();
    }

    public static CallGraphConfiguration getRubyAgentDefaultValue()
    {
        return createDefault();
    }

    /**
     * The package lists are set to empty arrays rather than left null, so readers of a default
     * configuration can iterate over them without a null check.
     */
    private static CallGraphConfiguration createDefault()
    {
        CallGraphConfiguration config = new CallGraphConfiguration();
        config.setSamplingRateInMilliSeconds(DEFAULT_SAMPLING_RATE_IN_MILLISECONDS);
        config.setIncludedPackages(new String[0]);
        config.setExcludedPackages(new String[0]);
        config.setMinDurationForJDBCCallsInMilliSeconds(DEFAULT_MIN_DURATION_FOR_DB_CALLS_IN_MILLISECONDS);
        // Both flags are written explicitly even though false is already the field default.
        config.setHotspotsEnabled(false);
        config.setRawSQL(false);
        return config;
    }

    /**
     * The packages in the form the configuration keeps them (CallGraphPackages.createConfigString), not
     * deletable.
     */
    private static String[] defaultPackages(String... packageNames)
    {
        // The output keeps the order and count of the arguments, so n names give n config strings.
        String[] packages = new String[packageNames.length];
        for (int i = 0; i < packageNames.length; i++)
        {
            // The second argument is passed as null for every default package.
            packages[i] = CallGraphPackages.createConfigString(packageNames[i], null, false);
        }
        return packages;
    }

    public String[] getExcludedPackages()
    {
        return excludedPackages;
    }

    public void setExcludedPackages(String[] excludedPackages)
    {
        // Stores the caller's array by reference, so later changes to that array show through this
        // object.
        this.excludedPackages = excludedPackages;
    }

    public boolean isHotspotsEnabled()
    {
        return hotspotsEnabled;
    }

    public void setHotspotsEnabled(boolean hotspotsEnabled)
    {
        this.hotspotsEnabled = hotspotsEnabled;
    }

    public String[] getIncludedPackages()
    {
        return includedPackages;
    }

    public void setIncludedPackages(String[] includedPackages)
    {
        this.includedPackages = includedPackages;
    }

    public int getMinDurationForJDBCCallsInMilliSeconds()
    {
        return minDurationForJDBCCallsInMilliSeconds;
    }

    public void setMinDurationForJDBCCallsInMilliSeconds(int minDurationForJDBCCallsInMilliSeconds)
    {
        this.minDurationForJDBCCallsInMilliSeconds = minDurationForJDBCCallsInMilliSeconds;
    }

    public boolean isRawSQL()
    {
        return rawSQL;
    }

    public void setRawSQL(boolean rawSQL)
    {
        this.rawSQL = rawSQL;
    }

    public int getSamplingRateInMilliSeconds()
    {
        return samplingRateInMilliSeconds;
    }

    public void setSamplingRateInMilliSeconds(int samplingRateInMilliSeconds)
    {
        this.samplingRateInMilliSeconds = samplingRateInMilliSeconds;
    }
}
