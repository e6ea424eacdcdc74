/*
 * Adds an application id to the inherited container tree item. The id can be set at construction
 * or later, and it is carried into shallow copies by the same two-step copy used by the other tree
 * items.
 */
package com.fenvetra.ee.controller.api.dto;

public class ApplicationMetricTreeItem extends ContainerMetricTreeItem
{
    private static final long serialVersionUID = 1L;

    private long applicationId;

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
        // Uses the no-argument constructor, so applicationId is 0 until copyFieldsTo sets it from
        // the source. For a source built with id 42, the copy ends with 42.
        ApplicationMetricTreeItem copy = new ApplicationMetricTreeItem();
        shallowCopy(copy);
        return copy;
    }

    private void copyFieldsTo(ApplicationMetricTreeItem target)
    {
        target.setApplicationId(this.applicationId);
    }

    public long getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(long applicationId)
    {
        this.applicationId = applicationId;
    }
}
