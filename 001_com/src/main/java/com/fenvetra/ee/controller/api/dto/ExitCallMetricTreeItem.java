package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;

public class ExitCallMetricTreeItem extends ContainerMetricTreeItem
{
    private static final long serialVersionUID = 1L;

    public ExitCallMetricTreeItem()
    {
    }

    public ExitCallMetricTreeItem(TransactionExitPointCall exitCall, TransactionFlowItemIdentifier identifier)
    {
        setExitCall(exitCall);
        setIdentifier(identifier);
    }

    protected void shallowCopy(ExitCallMetricTreeItem copy)
    {
        super.shallowCopy(copy);
        copyFieldsTo(copy);
    }

    @Override
    public ExitCallMetricTreeItem shallowCopy()
    {
        ExitCallMetricTreeItem copy = new ExitCallMetricTreeItem();
        shallowCopy(copy);
        return copy;
    }

    private void copyFieldsTo(ExitCallMetricTreeItem target)
    {
    }
}
