/*
 * Keeps the metadata cache in step with metric lifecycle events. For ADD and UPDATE,
 * onBeforeHandleEvent loads the metric entities from the DAO in batches, preloads their lazy parts
 * and stores them as a payload keyed by this class. The add and update callbacks then read that
 * payload and push it into IMetadataCache. Update also unlinks virtual metrics from child metric
 * ids. Delete does not touch the DAO: it uses the entities carried on the event and removes them
 * from both the metadata cache and the health rule metric cache.
 */
package com.fenvetra.ee.controller.beans.manage.entitycache;

import com.appdynamics.alerting.healthrules.processor.HealthRuleMetricCache;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metric.query.MetricDao;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.collect.Iterables;
import com.fenvetra.ee.controller.beans.events.AEventHandler;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.EventContext;
import com.fenvetra.ee.controller.entity.MetricEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MetricLifecycleEventHandler extends AEventHandler<MetricLifecycleEvent, EventContext<MetricLifecycleEvent>> {

    @Override
    protected EventContext<MetricLifecycleEvent> createEventContext(MetricLifecycleEvent event) {
        return new EventContext<>(event);
    }

    /**
     * Each context holds only the event, so there is nothing to release.
     */
    @Override
    protected void onEventContextTearDown(EventContext<MetricLifecycleEvent> context) {
    }

    @Override
    public void onBeforeHandleEvent(MetricLifecycleEvent event) {
        if (event.getType() == ApplicationMetricTreeEventType.ADD ||
            event.getType() == ApplicationMetricTreeEventType.UPDATE) {
            // The id set is copied to a list so it can be partitioned and then walked again in the
            // same order.
            List<Long> metricIds = new ArrayList<>(event.getMetricIds());
            Collection<MetricEntity> metrics = new ArrayList<>(metricIds.size());

            Preloader entityCache = GuiceEJBInjectorHolder.getInjector().getInstance(Preloader.class);
            MetricDao metricDao = GuiceEJBInjectorHolder.getInjector().getInstance(MetricDao.class);

            Map<Long, MetricEntity> map = new HashMap<>();
            // Each bucket holds at most 1000 ids, so 2500 ids become three queries of 1000, 1000
            // and 500.
            for (List<Long> idBucket : Iterables.partition(metricIds, 1000)) {
                Map<Long, MetricEntity> map1 = metricDao.batchFindByIdsAsMap(idBucket, true);
                for (MetricEntity metricEntity : map1.values()) {
                    // Lazy parts are loaded here, before the entities are handed to the cache.
                    entityCache.preloadlazyEntities(metricEntity);
                }
                map.putAll(map1);
            }

            // Walking the requested ids keeps the payload in request order. Ids that the DAO did
            // not return are logged and skipped, so the payload can be smaller than the id set.
            for (Long metricId : metricIds) {
                MetricEntity metric = map.get(metricId);
                if (metric == null) {
                    logEntityNotFound("Metric", metricId, "On Before Handle");
                } else {
                    metrics.add(metric);
                }
            }
            // The payload key must match the one onEntityAddedEvent reads, and this step must run
            // first. DELETE events never get a payload.
            event.addPayload(MetricLifecycleEventHandler.class, metrics);
        }
    }

    @Override
    public Class<MetricLifecycleEvent> getSupportedEventType() {
        return MetricLifecycleEvent.class;
    }

    @Override
    protected void onEntityAddedEvent() throws Exception {
        MetricLifecycleEvent event = getEventContext().getEvent();
        // Unchecked cast that relies on onBeforeHandleEvent having stored a Collection of
        // MetricEntity under this key.
        Collection<MetricEntity> metrics = (Collection<MetricEntity>) event.getPayload(MetricLifecycleEventHandler.class);
        GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class).addMetrics(metrics);
    }

    @Override
    protected void onEntityDeletedEvent() throws Exception {
        MetricLifecycleEvent event = getEventContext().getEvent();
        // Throws IllegalStateException unless the event type is DELETE.
        List<MetricEntity> metrics = event.getMetricsForDeletion();
        GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class).removeMetrics(metrics);
        // The health rule cache is cleared by id, and collecting to a set folds any repeated
        // entities into one id.
        GuiceEJBInjectorHolder.getInjector().getInstance(HealthRuleMetricCache.class).removeMetrics(metrics.stream().map(MetricEntity::getId).collect(Collectors.toSet()));
    }

    @Override
    protected void onEntityUpdatedEvent() throws Exception {
        // An update first re-adds the freshly loaded entities through the add path, then drops the
        // virtual metric links. The removal map is empty unless the update factory set it.
        onEntityAddedEvent();
        Map<Long, Set<Long>> virtualMetricToChildMetricIds = getEventContext().getEvent().getChildMetricIdsForRemoving();
        IMetadataCache metadataCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
        for (Map.Entry<Long, Set<Long>> virtualMetricToChildMetricsEntry : virtualMetricToChildMetricIds.entrySet()) {
            metadataCache.removeVirtualMetricForChildMetricIds(virtualMetricToChildMetricsEntry.getKey(),
                    virtualMetricToChildMetricsEntry.getValue());
        }
    }
}
