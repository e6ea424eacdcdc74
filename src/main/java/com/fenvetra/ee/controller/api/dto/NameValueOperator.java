/*
 * A name-value pair with an operator type attached.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.NameValueOperatorType;

public class NameValueOperator extends NameValuePair
{
    private static final long serialVersionUID = 1L;

    /**
     * NameValuePair.equals and hashCode ignore this field, so two operators that differ only in
     * type are equal and hash alike.
     */
    private NameValueOperatorType type;

    public NameValueOperator()
    {
    }

    public NameValueOperator(String name, String value, NameValueOperatorType type)
    {
        setName(name);
        setValue(value);
        setType(type);
    }

    public NameValueOperatorType getType()
    {
        return type;
    }

    public void setType(NameValueOperatorType type)
    {
        this.type = type;
    }
}
