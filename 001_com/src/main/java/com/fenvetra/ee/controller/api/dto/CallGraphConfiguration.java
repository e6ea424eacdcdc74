package com.fenvetra.ee.controller.api.dto;

public class CallGraphConfiguration extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private Object dotNetAgentDefaultValue;
    private String[] excludedPackages;
    private boolean hotspotsEnabled;
    private String[] includedPackages;
    private CallGraphConfiguration javaAgentDefaultValue;
    private int minDurationForJDBCCallsInMilliSeconds;
    private Object nodeJSAgentDefaultValue;
    private Object phpAgentDefaultValue;
    private Object pythonAgentDefaultValue;
    private boolean rawSQL;
    private Object rubyAgentDefaultValue;
    private int samplingRateInMilliSeconds;

    public Object getDotNetAgentDefaultValue()
    {
        return dotNetAgentDefaultValue;
    }

    public void setDotNetAgentDefaultValue(Object dotNetAgentDefaultValue)
    {
        this.dotNetAgentDefaultValue = dotNetAgentDefaultValue;
    }

    public String[] getExcludedPackages()
    {
        return excludedPackages;
    }

    public void setExcludedPackages(String[] excludedPackages)
    {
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

    public CallGraphConfiguration getJavaAgentDefaultValue()
    {
        return javaAgentDefaultValue;
    }

    public void setJavaAgentDefaultValue(CallGraphConfiguration javaAgentDefaultValue)
    {
        this.javaAgentDefaultValue = javaAgentDefaultValue;
    }

    public int getMinDurationForJDBCCallsInMilliSeconds()
    {
        return minDurationForJDBCCallsInMilliSeconds;
    }

    public void setMinDurationForJDBCCallsInMilliSeconds(int minDurationForJDBCCallsInMilliSeconds)
    {
        this.minDurationForJDBCCallsInMilliSeconds = minDurationForJDBCCallsInMilliSeconds;
    }

    public Object getNodeJSAgentDefaultValue()
    {
        return nodeJSAgentDefaultValue;
    }

    public void setNodeJSAgentDefaultValue(Object nodeJSAgentDefaultValue)
    {
        this.nodeJSAgentDefaultValue = nodeJSAgentDefaultValue;
    }

    public Object getPhpAgentDefaultValue()
    {
        return phpAgentDefaultValue;
    }

    public void setPhpAgentDefaultValue(Object phpAgentDefaultValue)
    {
        this.phpAgentDefaultValue = phpAgentDefaultValue;
    }

    public Object getPythonAgentDefaultValue()
    {
        return pythonAgentDefaultValue;
    }

    public void setPythonAgentDefaultValue(Object pythonAgentDefaultValue)
    {
        this.pythonAgentDefaultValue = pythonAgentDefaultValue;
    }

    public boolean isRawSQL()
    {
        return rawSQL;
    }

    public void setRawSQL(boolean rawSQL)
    {
        this.rawSQL = rawSQL;
    }

    public Object getRubyAgentDefaultValue()
    {
        return rubyAgentDefaultValue;
    }

    public void setRubyAgentDefaultValue(Object rubyAgentDefaultValue)
    {
        this.rubyAgentDefaultValue = rubyAgentDefaultValue;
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
