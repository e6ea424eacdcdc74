/*
 * Metric tree container for a business transaction group. It declares no fields of its own, so its
 * shallow copies come entirely from ContainerMetricTreeItem.
 */
package com.fenvetra.ee.controller.api.dto;

public class BusinessTransactionGroupMetricTreeItem extends ContainerMetricTreeItem
{
    private static final long serialVersionUID = 1L;

    /**
     * Runs the superclass copy first and then this class's own step, which is empty because the
     * class has no fields.
     */
    protected void shallowCopy(BusinessTransactionGroupMetricTreeItem copy)
    {
        super.shallowCopy(copy);
        copyFieldsTo(copy);
    }

    @Override
    public BusinessTransactionGroupMetricTreeItem shallowCopy()
    {
        // Creates an instance of this exact subtype so the copy keeps its runtime class, then
        // fills it through the protected overload.
        BusinessTransactionGroupMetricTreeItem copy = new BusinessTransactionGroupMetricTreeItem();
        shallowCopy(copy);
        return copy;
    }

    private void copyFieldsTo(BusinessTransactionGroupMetricTreeItem target)
    {
    }
}
