package com.fenvetra.ee.controller.api.dto;

public class BusinessTransactionMetricTreeItem extends ContainerMetricTreeItem
{
    private static final long serialVersionUID = 1L;

    private Object entryPointType;

    protected void shallowCopy(BusinessTransactionMetricTreeItem copy)
    {
        super.shallowCopy(copy);
        copyFieldsTo(copy);
    }

    @Override
    public BusinessTransactionMetricTreeItem shallowCopy()
    {
        BusinessTransactionMetricTreeItem copy = new BusinessTransactionMetricTreeItem();
        shallowCopy(copy);
        return copy;
    }

    private void copyFieldsTo(BusinessTransactionMetricTreeItem target)
    {
        target.setEntryPointType(this.entryPointType);
    }

    public Object getEntryPointType()
    {
        return entryPointType;
    }

    public void setEntryPointType(Object entryPointType)
    {
        this.entryPointType = entryPointType;
    }
}
