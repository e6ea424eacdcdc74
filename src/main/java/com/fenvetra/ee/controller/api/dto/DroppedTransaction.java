/*
 * Serializable record of a dropped transaction, held as its name and entry point type.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionEntryPointType;
import java.io.Serializable;

public class DroppedTransaction implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Null is accepted, and the type and name are stored without any check that they match.
     */
    private TransactionEntryPointType type;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public TransactionEntryPointType getType()
    {
        return type;
    }

    public void setType(TransactionEntryPointType type)
    {
        this.type = type;
    }
}
