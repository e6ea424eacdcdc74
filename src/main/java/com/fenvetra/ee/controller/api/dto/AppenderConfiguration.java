/*
 * Describes one log appender by framework name, appender name and pattern, on top of the inherited
 * persistent fields.
 */
package com.fenvetra.ee.controller.api.dto;

public class AppenderConfiguration extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private String appenderName;
    private String appenderPattern;
    private String frameworkName;

    public AppenderConfiguration()
    {
    }

    /**
     * Sets id and version through the inherited setters, then the three own fields. The argument
     * order is id, version, framework, appender name, pattern, which differs from the field order,
     * so passing the three strings in the wrong order still compiles.
     */
    public AppenderConfiguration(long id, int version, String frameworkName, String appenderName, String appenderPattern)
    {
        setId(id);
        setVersion(version);
        setFrameworkName(frameworkName);
        setAppenderName(appenderName);
        setAppenderPattern(appenderPattern);
    }

    public String getAppenderName()
    {
        return appenderName;
    }

    public void setAppenderName(String appenderName)
    {
        this.appenderName = appenderName;
    }

    public String getAppenderPattern()
    {
        return appenderPattern;
    }

    public void setAppenderPattern(String appenderPattern)
    {
        this.appenderPattern = appenderPattern;
    }

    public String getFrameworkName()
    {
        return frameworkName;
    }

    public void setFrameworkName(String frameworkName)
    {
        this.frameworkName = frameworkName;
    }
}
