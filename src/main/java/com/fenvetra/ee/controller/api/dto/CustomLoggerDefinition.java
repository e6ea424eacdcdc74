/*
 * Persistent definition of a custom logger: a POJO method definition to instrument, a name, a
 * disable flag and the index of the method parameter that holds the exception.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;

public class CustomLoggerDefinition extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private POJOMethodDefinition definition;
    /**
     * False by default, so a new logger starts out not disabled.
     */
    private boolean disable;
    /**
     * Primitive int with no range check, so an unset index reads as 0 and cannot be told apart
     * from an explicit 0.
     */
    private int methodParamExceptionIndex;
    private String name;

    public POJOMethodDefinition getDefinition()
    {
        return definition;
    }

    public void setDefinition(POJOMethodDefinition definition)
    {
        this.definition = definition;
    }

    public boolean isDisable()
    {
        return disable;
    }

    public void setDisable(boolean disable)
    {
        this.disable = disable;
    }

    public int getMethodParamExceptionIndex()
    {
        return methodParamExceptionIndex;
    }

    public void setMethodParamExceptionIndex(int methodParamExceptionIndex)
    {
        this.methodParamExceptionIndex = methodParamExceptionIndex;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
