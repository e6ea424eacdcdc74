/*
 * Persistent EUM injection rule. It combines an instrumented POJO method, an output stream pointer
 * or method name, header injection settings with a prefix, a flag to run at method begin, and a
 * target set given either as BT ids or as an all-BTs flag. Every field is set and read directly,
 * and the class enforces no combination of them.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;

public class EUMInjectionRule extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    /**
     * All four booleans default to false, so a new rule starts disabled with the other flags off.
     */
    private boolean enabled;
    private boolean executeOnMethodBegin;
    /**
     * Kept even when injectHeader is false; nothing here clears it or checks it against that flag.
     */
    private String headerPrefix;
    private boolean injectHeader;
    private POJOMethodDefinition instrumentationMethod;
    private String name;
    private String outputStreamMethodName;
    /**
     * Stored alongside outputStreamMethodName with no rule about which one wins; both may be set,
     * or both null, at once.
     */
    private MethodInvocationDataGathererConfig outputStreamPointer;
    /**
     * Array kept by reference and independent of targetsAllBTs: when that flag is true, the ids
     * are still stored and returned unchanged.
     */
    private long[] targetBTIDs;
    private boolean targetsAllBTs;

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isExecuteOnMethodBegin()
    {
        return executeOnMethodBegin;
    }

    public void setExecuteOnMethodBegin(boolean executeOnMethodBegin)
    {
        this.executeOnMethodBegin = executeOnMethodBegin;
    }

    public String getHeaderPrefix()
    {
        return headerPrefix;
    }

    public void setHeaderPrefix(String headerPrefix)
    {
        this.headerPrefix = headerPrefix;
    }

    public boolean isInjectHeader()
    {
        return injectHeader;
    }

    public void setInjectHeader(boolean injectHeader)
    {
        this.injectHeader = injectHeader;
    }

    public POJOMethodDefinition getInstrumentationMethod()
    {
        return instrumentationMethod;
    }

    public void setInstrumentationMethod(POJOMethodDefinition instrumentationMethod)
    {
        this.instrumentationMethod = instrumentationMethod;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getOutputStreamMethodName()
    {
        return outputStreamMethodName;
    }

    public void setOutputStreamMethodName(String outputStreamMethodName)
    {
        this.outputStreamMethodName = outputStreamMethodName;
    }

    public MethodInvocationDataGathererConfig getOutputStreamPointer()
    {
        return outputStreamPointer;
    }

    public void setOutputStreamPointer(MethodInvocationDataGathererConfig outputStreamPointer)
    {
        this.outputStreamPointer = outputStreamPointer;
    }

    public long[] getTargetBTIDs()
    {
        return targetBTIDs;
    }

    public void setTargetBTIDs(long[] targetBTIDs)
    {
        this.targetBTIDs = targetBTIDs;
    }

    public boolean isTargetsAllBTs()
    {
        return targetsAllBTs;
    }

    public void setTargetsAllBTs(boolean targetsAllBTs)
    {
        this.targetsAllBTs = targetsAllBTs;
    }
}
