/*
 * EventDetails subtype that carries the dropped transactions of an overflow event as an array.
 */
package com.fenvetra.ee.controller.api.dto;

public class BTOverflowEventDetails extends EventDetails
{
    private static final long serialVersionUID = 1L;

    /**
     * The setter stores this exact array and the getter returns it, with no copy made on either
     * side.
     */
    private DroppedTransaction[] droppedTransactions;

    public DroppedTransaction[] getDroppedTransactions()
    {
        return droppedTransactions;
    }

    public void setDroppedTransactions(DroppedTransaction[] droppedTransactions)
    {
        this.droppedTransactions = droppedTransactions;
    }
}
