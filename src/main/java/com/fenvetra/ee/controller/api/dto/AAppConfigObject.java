package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;

public abstract class AAppConfigObject extends AConfigObject
{
    private static final long serialVersionUID = 1L;

    private long applicationId;

    public long getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(long applicationId)
    {
        this.applicationId = applicationId;
    }

    /**
     * Config objects that stand for a node of the transaction flow override this. For any other
     * kind there is no identifier to build, and this throws UnsupportedOperationException.
     */
    public TransactionFlowItemIdentifier constructTransactionFlowItemIdentifier()
    {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not identify a transaction flow item");
    }
}
