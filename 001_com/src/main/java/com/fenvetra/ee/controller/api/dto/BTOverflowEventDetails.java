package com.fenvetra.ee.controller.api.dto;

public class BTOverflowEventDetails extends EventDetails
{
    private static final long serialVersionUID = 1L;

    private Object droppedTransactions;

    public Object getDroppedTransactions()
    {
        return droppedTransactions;
    }

    public void setDroppedTransactions(Object droppedTransactions)
    {
        this.droppedTransactions = droppedTransactions;
    }
}
