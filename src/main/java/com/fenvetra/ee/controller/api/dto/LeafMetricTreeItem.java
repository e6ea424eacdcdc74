/*
 * Metric tree node that adds an entity id, a metric id and an entity type to the base item, with a
 * shallow copy that carries these three values along with whatever the base class copies.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EntityType;

public class LeafMetricTreeItem extends AMetricTreeItem
{
    private static final long serialVersionUID = 1L;

    private long entityId;
    private long metricId;
    private EntityType type;

    /**
     * Runs the base copy first and then this class's fields, so a subclass can pass its own new
     * instance here to reuse both steps.
     */
    protected void shallowCopy(LeafMetricTreeItem copy)
    {
        super.shallowCopy(copy);
        copyFieldsTo(copy);
    }

    @Override
    public LeafMetricTreeItem shallowCopy()
    {
        // Always creates a LeafMetricTreeItem, so a subclass that does not override this method
        // gets a copy of this class, not of its own.
        LeafMetricTreeItem copy = new LeafMetricTreeItem();
        shallowCopy(copy);
        return copy;
    }

    private void copyFieldsTo(LeafMetricTreeItem target)
    {
        target.setEntityId(this.entityId);
        target.setMetricId(this.metricId);
        target.setType(this.type);
    }

    public long getEntityId()
    {
        return entityId;
    }

    public void setEntityId(long entityId)
    {
        this.entityId = entityId;
    }

    public long getMetricId()
    {
        return metricId;
    }

    public void setMetricId(long metricId)
    {
        this.metricId = metricId;
    }

    public EntityType getType()
    {
        return type;
    }

    public void setType(EntityType type)
    {
        this.type = type;
    }
}
