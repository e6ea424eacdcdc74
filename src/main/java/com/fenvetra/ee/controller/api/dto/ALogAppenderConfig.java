package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * An abstract implementation of the {@link ILogAppenderConfig} interface
 * that defaults to using a NameValuePair for specifying the log appender
 * patterns.
 */
@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public abstract class ALogAppenderConfig implements ILogAppenderConfig, SingularitySerializable
{
    
    private static final long serialVersionUID = 1L;
    private NameValuePair[] appenderPatterns;

    protected ALogAppenderConfig()
    {
    }

    @Override
    public String getPatternForAppender(String appenderClassName)
    {
        // Builds a new map from the whole array on every lookup, so each call costs time in
        // proportion to the number of pairs. A class name with no matching pair returns null.
        return NameValuePair.convertNameValuePairsToMap(appenderPatterns).get(appenderClassName);
    }
    
    /**
     * @return The {@link NameValuePair}s that specify the log appender
     * patterns.  The interpretation of these values is dependent on the
     * particular subclass implementation.
     */
    public NameValuePair[] getAppenderPatterns()
    {
        return appenderPatterns;
    }
    
    /**
     * @param appenderPatterns The new {@link NameValuePair}s that specify the log appender
     * patterns.  The interpretation of these values is dependent on the
     * particular subclass implementation.
     */
    public void setAppenderPatterns(NameValuePair[] appenderPatterns)
    {
        // Keeps the caller's array itself rather than a copy, so later edits to that array change
        // the patterns seen here.
        this.appenderPatterns = appenderPatterns;
    }

    @Override
    public abstract String getFrameworkName();
}
