/*
 * Extends the container metric tree item with a transaction exit call and its flow item
 * identifier, and supports shallow copies that carry both along with the inherited fields.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;

public class ExitCallMetricTreeItem extends ContainerMetricTreeItem
{
    private static final long serialVersionUID = 1L;

    private TransactionExitPointCall exitCall;
    private TransactionFlowItemIdentifier identifier;

    public ExitCallMetricTreeItem()
    {
    }

    public ExitCallMetricTreeItem(TransactionExitPointCall exitCall, TransactionFlowItemIdentifier identifier)
    {
        setExitCall(exitCall);
        setIdentifier(identifier);
    }

    /**
     * Fills a copy that the caller has already made: the superclass part first, then this class's
     * two fields, so a subclass can pass its own new instance.
     */
    protected void shallowCopy(ExitCallMetricTreeItem copy)
    {
        super.shallowCopy(copy);
        copyFieldsTo(copy);
    }

    @Override
    public ExitCallMetricTreeItem shallowCopy()
    {
        // Copying goes through the protected overload, so the field copying stays in one place.
        ExitCallMetricTreeItem copy = new ExitCallMetricTreeItem();
        shallowCopy(copy);
        return copy;
    }

    /**
     * Assigns references only, so the copy shares the same exit call and identifier objects with
     * this item.
     */
    private void copyFieldsTo(ExitCallMetricTreeItem target)
    {
        target.setExitCall(this.exitCall);
        target.setIdentifier(this.identifier);
    }

    public TransactionExitPointCall getExitCall()
    {
        return exitCall;
    }

    public void setExitCall(TransactionExitPointCall exitCall)
    {
        this.exitCall = exitCall;
    }

    public TransactionFlowItemIdentifier getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier(TransactionFlowItemIdentifier identifier)
    {
        this.identifier = identifier;
    }
}
