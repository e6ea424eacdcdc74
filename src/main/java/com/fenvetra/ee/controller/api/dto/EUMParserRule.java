/*
 * Persistent EUM parser rule. It names a POJO method definition plus the class and method to
 * invoke, a write method with its parameters as a string, a header prefix and a parameter index
 * value. It is plain storage and does no parsing or validation of these strings.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;

public class EUMParserRule extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Null or empty prefixes are stored as given.
     */
    private String headerPrefix;
    /**
     * The class and method names are free-form strings kept separate from methodDefinition;
     * nothing here keeps them consistent.
     */
    private String invokeClassName;
    private String invokeMethodName;
    private POJOMethodDefinition methodDefinition;
    private String name;
    /**
     * A single primitive int, 0 when unset, with no range check.
     */
    private int paramIndexes;
    private String writeMethodName;
    /**
     * This class stores it as one string and never parses it.
     */
    private String writeMethodParams;

    public String getHeaderPrefix()
    {
        return headerPrefix;
    }

    public void setHeaderPrefix(String headerPrefix)
    {
        this.headerPrefix = headerPrefix;
    }

    public String getInvokeClassName()
    {
        return invokeClassName;
    }

    public void setInvokeClassName(String invokeClassName)
    {
        this.invokeClassName = invokeClassName;
    }

    public String getInvokeMethodName()
    {
        return invokeMethodName;
    }

    public void setInvokeMethodName(String invokeMethodName)
    {
        this.invokeMethodName = invokeMethodName;
    }

    public POJOMethodDefinition getMethodDefinition()
    {
        return methodDefinition;
    }

    public void setMethodDefinition(POJOMethodDefinition methodDefinition)
    {
        this.methodDefinition = methodDefinition;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getParamIndexes()
    {
        return paramIndexes;
    }

    public void setParamIndexes(int paramIndexes)
    {
        this.paramIndexes = paramIndexes;
    }

    public String getWriteMethodName()
    {
        return writeMethodName;
    }

    public void setWriteMethodName(String writeMethodName)
    {
        this.writeMethodName = writeMethodName;
    }

    public String getWriteMethodParams()
    {
        return writeMethodParams;
    }

    public void setWriteMethodParams(String writeMethodParams)
    {
        this.writeMethodParams = writeMethodParams;
    }
}
