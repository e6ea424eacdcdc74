/*
 * Metric tree container for a single business transaction that adds an entry-point type string on
 * top of ContainerMetricTreeItem. Its shallow copy fills the superclass fields first and then this
 * class's field.
 */
package com.fenvetra.ee.controller.api.dto;

public class BusinessTransactionMetricTreeItem extends ContainerMetricTreeItem
{
    private static final long serialVersionUID = 1L;

    private String entryPointType;

    /**
     * Subclasses can call this to copy both the inherited fields and entryPointType into an
     * instance they have already built.
     */
    protected void shallowCopy(BusinessTransactionMetricTreeItem copy)
    {
        super.shallowCopy(copy);
        copyFieldsTo(copy);
    }

    @Override
    public BusinessTransactionMetricTreeItem shallowCopy()
    {
        // Builds this exact subtype so the copy keeps both its runtime class and its
        // entryPointType.
        BusinessTransactionMetricTreeItem copy = new BusinessTransactionMetricTreeItem();
        shallowCopy(copy);
        return copy;
    }

    private void copyFieldsTo(BusinessTransactionMetricTreeItem target)
    {
        // The String reference is shared with the copy.
        target.setEntryPointType(this.entryPointType);
    }

    public String getEntryPointType()
    {
        return entryPointType;
    }

    public void setEntryPointType(String entryPointType)
    {
        this.entryPointType = entryPointType;
    }
}
