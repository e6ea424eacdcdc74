/*
 * Container metric tree item that adds no fields and reuses the container's shallow copy.
 */
package com.fenvetra.ee.controller.api.dto;

public class DBMonitorConfigMetricTreeItem extends ContainerMetricTreeItem
{
    private static final long serialVersionUID = 1L;

    protected void shallowCopy(DBMonitorConfigMetricTreeItem copy)
    {
        super.shallowCopy(copy);
        copyFieldsTo(copy);
    }

    /**
     * Creates the subtype first so the returned copy keeps this class, then fills it through the
     * protected overload.
     */
    @Override
    public DBMonitorConfigMetricTreeItem shallowCopy()
    {
        DBMonitorConfigMetricTreeItem copy = new DBMonitorConfigMetricTreeItem();
        shallowCopy(copy);
        return copy;
    }

    private void copyFieldsTo(DBMonitorConfigMetricTreeItem target)
    {
    }
}
