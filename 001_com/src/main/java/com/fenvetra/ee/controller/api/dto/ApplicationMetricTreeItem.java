package com.fenvetra.ee.controller.api.dto;

public class ApplicationMetricTreeItem extends ContainerMetricTreeItem
{
    private static final long serialVersionUID = 1L;

    public ApplicationMetricTreeItem()
    {
    }

    public ApplicationMetricTreeItem(long applicationId)
    {
        setApplicationId(applicationId);
    }

    protected void shallowCopy(ApplicationMetricTreeItem copy)
    {
        super.shallowCopy(copy);
        copyFieldsTo(copy);
    }

    @Override
    public ApplicationMetricTreeItem shallowCopy()
    {
        ApplicationMetricTreeItem copy = new ApplicationMetricTreeItem();
        shallowCopy(copy);
        return copy;
    }

    private void copyFieldsTo(ApplicationMetricTreeItem target)
    {
    }
}
