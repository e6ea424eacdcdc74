/*
 * Persistent reference to a static field, given as a class name and a field name. Both values are
 * plain strings with no validation.
 */
package com.fenvetra.ee.controller.api.dto;

public class ClassFieldDefinition extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private String className;
    private String staticFieldName;

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getStaticFieldName()
    {
        return staticFieldName;
    }

    public void setStaticFieldName(String staticFieldName)
    {
        this.staticFieldName = staticFieldName;
    }
}
