/*
 * Keeps the metadata cache in step with ACN lifecycle events. Before handling, fixPayload resolves
 * the event's node ids into preloaded ApplicationComponentNodeEntity objects and stores them on
 * the event, keyed by this handler class. The add, rename, update and delete callbacks then read
 * that set back through extractPayload and push it into IMetadataCache. Updates also refresh the
 * updateApmToSimNodeMapping state of the metric query and health rule caches when dedup is enabled
 * for any machine agent type.
 */
package com.fenvetra.ee.controller.beans.manage.entitycache;

import com.appdynamics.alerting.healthrules.metriccache.HealthRuleMetricDataCache;
import com.appdynamics.controller.sim.internal.ISimMetricDedupConfigInternal;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metric.query.db.MetricQueryDataCache;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.beans.events.AEventHandler;
import com.fenvetra.ee.controller.beans.events.EventContext;
import com.fenvetra.ee.controller.beans.manage.AEventHandlerHelper;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.EntityManager;

public class ACNLifecycleEventHandler extends AEventHandler<ACNLifecycleEvent, EventContext<ACNLifecycleEvent>> {

    @Override
    protected EventContext<ACNLifecycleEvent> createEventContext(ACNLifecycleEvent event) {
        return new EventContext<ACNLifecycleEvent>(event);
    }

    @Override
    protected void onEventContextTearDown(EventContext<ACNLifecycleEvent> eventContext) {

    }

    @Override
    public void onBeforeHandleEvent(ACNLifecycleEvent event) {
        fixPayload(event);
    }


    @Override
    public Class<ACNLifecycleEvent> getSupportedEventType() {
        return ACNLifecycleEvent.class;
    }

    /**
     * Ids whose node cannot be found are logged and skipped, so the stored set may be smaller than
     * the id set, or empty; the payload is attached even then.
     */
    private void fixPayload(ACNLifecycleEvent event) {
        Set<Long> ids = event.getAffectedNodeIds();
        Preloader preloader = GuiceEJBInjectorHolder.getInjector().getInstance(Preloader.class);
        Set<ApplicationComponentNodeEntity> payLoad = new HashSet<ApplicationComponentNodeEntity>();
        EntityManager em = AEventHandlerHelper.getEntityManager();
        for (Long id : ids) {
            ApplicationComponentNodeEntity node = em.find(ApplicationComponentNodeEntity.class, id);
            if (node == null) {
                logEntityNotFound("ACN", id, "On Before Handle");
                continue;
            }
            preloader.preloadlazyEntities(node);
            payLoad.add(node);
        }
        event.addPayload(ACNLifecycleEventHandler.class, payLoad);
    }

    /**
     * Falls back to an empty set when no Set payload is stored under this handler's key, logging
     * the first affected node id together with the callback's type word.
     */
    private Set<ApplicationComponentNodeEntity> extractPayload(ACNLifecycleEvent event, String type) {
        Object payload = event.getPayload(ACNLifecycleEventHandler.class);
        if (payload instanceof Set) {
            return (Set<ApplicationComponentNodeEntity>) payload;
        }
        logEntityNotFound("ACN", event.getAffectedNodeIds().iterator().next(), type);
        return Collections.emptySet();
    }

    private void handleNodeUpdate(String type)  throws Exception {
		IMetadataCache metadataCache = GuiceEJBInjectorHolder.getInjector()
				.getInstance(IMetadataCache.class);
		ACNLifecycleEvent event = getEventContext()
				.getEvent();
		Set<ApplicationComponentNodeEntity> nodes = extractPayload(event, type);
		// A cross-tier move only removes the first affected node from the tier carried by the
		// event and never calls addNodes; other adds, renames and updates put the whole payload
		// set into the cache.
		if (event.isNodeMoveAcrossTier()) {
			metadataCache.removeNodeFromTier(event.getAffectedTier(), event
					.getAffectedNodeIds().iterator().next());
		} else {
			metadataCache.addNodes(nodes);
		}
		ISimMetricDedupConfigInternal simMetricDedupConfig = GuiceEJBInjectorHolder
				.getInjector().getInstance(ISimMetricDedupConfigInternal.class);
		/* consider only node updates */
		if (type.equals("updated") && simMetricDedupConfig.isDedupEnabledForAnyMachineAgentType()) {
			MetricQueryDataCache metricQueryDataCache = GuiceEJBInjectorHolder
					.getInjector().getInstance(MetricQueryDataCache.class);
			HealthRuleMetricDataCache hrMetricStore = HealthRuleMetricDataCache.Factory
					.getMetricDataCache();
			// Node moves also arrive here as "updated", so they refresh these mappings too; each
			// resolved node is refreshed in both caches.
			for (ApplicationComponentNodeEntity nodeEntity : nodes) {
				metricQueryDataCache.updateApmToSimNodeMapping(nodeEntity
						.getId());
				hrMetricStore.updateApmToSimNodeMapping(nodeEntity.getId());
			}
		}
	}

    @Override
    protected void onEntityRenamedEvent() throws Exception {
        handleNodeUpdate("renamed");
    }

    @Override
    protected void onEntityAddedEvent() throws Exception {
        handleNodeUpdate("added");
    }

    @Override
    protected void onEntityDeletedEvent() throws Exception {
        // Deletion removes only the nodes fixPayload could still load; ids without an entity are
        // never passed to removeNodes.
        ACNLifecycleEvent event = getEventContext().getEvent();
        Set<ApplicationComponentNodeEntity> nodes = extractPayload(event, "deleted");
        GuiceEJBInjectorHolder
                .getInjector()
                .getInstance(IMetadataCache.class)
                .removeNodes(nodes);
    }

    @Override
    protected void onEntityUpdatedEvent() throws Exception {
        handleNodeUpdate("updated");
    }
}
