/*
 * Carries the ids of metrics that were added, updated or deleted to the metric cache handler. Each
 * instance asks to be handled synchronously. The static factories set extra data after
 * construction. A delete event also carries the metric entities to drop, and an update event
 * carries a map from virtual metric id to the child metric ids to unlink. Each getter for that
 * extra data throws unless the event has the matching type.
 */
package com.fenvetra.ee.controller.beans.manage.entitycache;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.entity.MetricEntity;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents an event to be fired on Metric add/delete/update.
 *
 */
public class MetricLifecycleEvent extends AEvent {

    private final Set<Long> metricIds;

    /**
     * Set only by newDeleteTypeInstance, so it stays null for events built any other way.
     */
    private List<MetricEntity> metricsForDeletion;

    /**
     * Defaults to an empty map, so an UPDATE event built with the plain constructor gives the
     * handler nothing to iterate instead of a null.
     */
    private Map<Long, Set<Long>> childMetricIdsForRemoving = Collections.emptyMap();

    /**
     * Creates a new {@link com.fenvetra.ee.controller.beans.manage.entitycache.MetricLifecycleEvent} object of type ADD/UPDATE/DELETE.
     *
     * @param type      Type of action to be performed. Allowed: UPDATE, ADD or DELETE
     * @param accountId The account id
     * @param metricIds Ids of the metric to be processed
     */
    public MetricLifecycleEvent(ApplicationMetricTreeEventType type, long accountId, Set<Long> metricIds) {
        super(type, accountId, 0L);
        this.metricIds = metricIds;
    }

    @Override
    public boolean handleSynchronously() {
        return true;
    }

    public Set<Long> getMetricIds() {
        return metricIds;
    }

    List<MetricEntity> getMetricsForDeletion() {
        // Only the delete path of the handler may call this, because any other type throws here.
        if (getType() != ApplicationMetricTreeEventType.DELETE) {
            throw new IllegalStateException("Type is not Delete");
        }
        return metricsForDeletion;
    }

    Map<Long, Set<Long>> getChildMetricIdsForRemoving() {
        // Guarded like the delete getter, so only the update path may read the removal map.
        if (getType() != ApplicationMetricTreeEventType.UPDATE) {
            throw new IllegalStateException("Type is not Update");
        }
        return childMetricIdsForRemoving;
    }

    @Override
    public String toString() {
        // The list is taken from getMetricIds, so a null id set prints as "null" rather than
        // failing.
        return super.toString() + ", " + " metric Ids: " + getMetricIds();
    }

    public static MetricLifecycleEvent newDeleteTypeInstance(Set<Long> ids,
                                                             List<MetricEntity> metricsForDeletion) {
        // The delete factory takes no account id and passes -1 in its place.
        MetricLifecycleEvent ret = new MetricLifecycleEvent(ApplicationMetricTreeEventType.DELETE, -1, ids);
        ret.metricsForDeletion = metricsForDeletion;
        return ret;
    }

    public static MetricLifecycleEvent newUpdateTypeInstance(long accountId, Set<Long> ids, Map<Long, Set<Long>> childMetricsForRemoving) {
        MetricLifecycleEvent ret = new MetricLifecycleEvent(ApplicationMetricTreeEventType.UPDATE, accountId, ids);
        // Replaces the empty default, so passing null here would make the handler's loop fail.
        ret.childMetricIdsForRemoving = childMetricsForRemoving;
        return ret;
    }
}
