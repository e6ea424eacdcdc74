/*
 * Abstract serializable base holding the fields that identify a piece of diagnostic-data stats: a
 * numeric id, a name, a typed category, a free-form type string and a key. Every member is a plain
 * get/set with no checks, so a field reads as null or 0 until a caller sets it.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import java.io.Serializable;

public abstract class AApplicationDiagnosticDataStats implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long applicationDiagnosticDataId;
    private String name;
    /**
     * The enum category and the type string below are set separately, and nothing here keeps them
     * in step.
     */
    private ApplicationDiagnosticDataType diagnosticType;
    private String type;
    private String key;

    public long getApplicationDiagnosticDataId()
    {
        return applicationDiagnosticDataId;
    }

    public void setApplicationDiagnosticDataId(long applicationDiagnosticDataId)
    {
        this.applicationDiagnosticDataId = applicationDiagnosticDataId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public ApplicationDiagnosticDataType getDiagnosticType()
    {
        return diagnosticType;
    }

    public void setDiagnosticType(ApplicationDiagnosticDataType diagnosticType)
    {
        this.diagnosticType = diagnosticType;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }
}
