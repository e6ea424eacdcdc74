/*
 * Serializable wrapper for a single FunctionType, which stays null until set.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.FunctionType;
import java.io.Serializable;

public class ConditionValueFunction implements Serializable
{
    private static final long serialVersionUID = 1L;

    private FunctionType type;

    public FunctionType getType()
    {
        return type;
    }

    public void setType(FunctionType type)
    {
        this.type = type;
    }
}
