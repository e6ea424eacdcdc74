/*
 * Serializable identifier for one metric within an entity scope, made of a metric id, a name and
 * an EntityDefinition. Equality and hashing use only the id and the scope, so two definitions that
 * differ only in name are equal. copy returns a new definition with its own scope object, and the
 * three-argument constructor turns any other scope implementation into an EntityDefinition.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class MetricDefinition implements Serializable
{
    private static final long serialVersionUID = 1L;

    private EntityDefinition entityDefinition;
    private long metricId;
    private String metricName;

    /**
     * A zero-length array cannot be changed, so this one shared instance can serve every caller
     * that needs an empty result.
     */
    public static final MetricDefinition[] NO_METRIC_DEFINITIONS = new MetricDefinition[0];

    public MetricDefinition()
    {
    }

    public MetricDefinition(long metricId, EntityDefinition entityDefinition)
    {
        setMetricId(metricId);
        setEntityDefinition(entityDefinition);
    }

    /**
     * A scope that is not an EntityDefinition is stored as one with the same type and id.
     */
    public MetricDefinition(long metricId, String metricName, IEntityDefinition scope)
    {
        setMetricId(metricId);
        setMetricName(metricName);
        // A null scope takes this branch and stores null, because casting null always succeeds.
        if (scope instanceof EntityDefinition || scope == null)
        {
            setEntityDefinition((EntityDefinition) scope);
        }
        else
        {
            // Only the type and the id are carried over; any other state of the scope object is
            // dropped.
            setEntityDefinition(new EntityDefinition(scope.getEntityType(), scope.getEntityId()));
        }
    }

    /**
     * A copy with its own EntityDefinition.
     */
    public MetricDefinition copy()
    {
        MetricDefinition copy = new MetricDefinition();
        // This first copies the shared scope reference; the block below replaces it whenever a
        // scope exists, so the copy never shares a non-null scope with the original.
        copyFieldsTo(copy);
        EntityDefinition scope = getEntityDefinition();
        if (scope != null)
        {
            EntityDefinition scopeCopy = new EntityDefinition(scope.getEntityType(), scope.getEntityId());
            scopeCopy.setPrettyToString(scope.getPrettyToString());
            copy.setEntityDefinition(scopeCopy);
        }
        return copy;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MetricDefinition that = (MetricDefinition) o;
        return getMetricId() == that.getMetricId() && (getEntityDefinition() == null
                ? that.getEntityDefinition() == null : getEntityDefinition().equals(that.getEntityDefinition()));
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two parts that equals compares, with a null scope counting as 0.
        return 31 * Long.hashCode(getMetricId()) + (getEntityDefinition() == null ? 0 : getEntityDefinition().hashCode());
    }

    private void copyFieldsTo(MetricDefinition target)
    {
        target.setEntityDefinition(this.entityDefinition);
        target.setMetricId(this.metricId);
        target.setMetricName(this.metricName);
    }

    public EntityDefinition getEntityDefinition()
    {
        return entityDefinition;
    }

    public void setEntityDefinition(EntityDefinition entityDefinition)
    {
        this.entityDefinition = entityDefinition;
    }

    public long getMetricId()
    {
        return metricId;
    }

    public void setMetricId(long metricId)
    {
        this.metricId = metricId;
    }

    public String getMetricName()
    {
        return metricName;
    }

    public void setMetricName(String metricName)
    {
        this.metricName = metricName;
    }
}
