/*
 * Serializable pairing of one business transaction, identified by both its name and its numeric
 * id, with that transaction's BTRequestThresholds. The class only holds state, so nothing keeps
 * the name and the id consistent with each other.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import java.io.Serializable;

public class BTThresholds implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Held by reference: changing the BTRequestThresholds object after setting it also changes
     * what this holder returns.
     */
    private BTRequestThresholds btRequestThresholds;
    private String businessTransactionName;
    /**
     * A primitive long, so 0 until the setter is called.
     */
    private long businessTransactionId;

    public BTRequestThresholds getBtRequestThresholds()
    {
        return btRequestThresholds;
    }

    public void setBtRequestThresholds(BTRequestThresholds btRequestThresholds)
    {
        this.btRequestThresholds = btRequestThresholds;
    }

    public String getBusinessTransactionName()
    {
        return businessTransactionName;
    }

    public void setBusinessTransactionName(String businessTransactionName)
    {
        this.businessTransactionName = businessTransactionName;
    }

    public long getBusinessTransactionId()
    {
        return businessTransactionId;
    }

    public void setBusinessTransactionId(long businessTransactionId)
    {
        this.businessTransactionId = businessTransactionId;
    }
}
