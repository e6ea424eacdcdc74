/*
 * Warms the metadata cache from metric-tree events in two phases. onBeforeHandleEvent ignores
 * browser-only loads. With a positive application id it only checks that the application exists;
 * otherwise it bulk-loads all nodes and metrics, as the event flags ask, into an
 * ApplicationInitializedData payload keyed by this class. onEntityAddedEvent reads that payload
 * and pushes the application, nodes and metrics into IMetadataCache, can reload health rules, and
 * logs a total time that includes the first phase.
 */
package com.fenvetra.ee.controller.beans.manage.entitycache;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metricbrowser.event.ApplicationMetricTreeEvent;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.beans.events.AEventHandler;
import com.fenvetra.ee.controller.beans.events.EventContext;
import com.fenvetra.ee.controller.beans.manage.AEventHandlerHelper;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

public class ApplicationMetricTreeEventHandlerEntityCache extends
AEventHandler<ApplicationMetricTreeEvent, EventContext<ApplicationMetricTreeEvent>>{



    @Override
    protected EventContext<ApplicationMetricTreeEvent> createEventContext(
            ApplicationMetricTreeEvent event) {
        return new EventContext<ApplicationMetricTreeEvent>(event);
    }


    @Override
    protected void onEventContextTearDown(
            EventContext<ApplicationMetricTreeEvent> context) {

    }

    /**
     * Carries what the before-handle phase loaded over to onEntityAddedEvent, which reads it from
     * the event payload.
     */
    private static class ApplicationInitializedData{
        public long applicationId;
        public ApplicationEntity applicationEntity;
        /**
         * Milliseconds spent preloading, added to the add-phase time so that the final log reports
         * the whole load.
         */
        public long timeInOnBeforeHandle;
        public Collection<ApplicationComponentNodeEntity> nodes;
        public Collection<MetricEntity> metrics;
        /**
         * Set to true once the preload method returns, even when loading nodes or metrics failed;
         * a payload is attached only when it is true.
         */
        public boolean populated;
    }


    @Override
    public void onBeforeHandleEvent(ApplicationMetricTreeEvent event) {
        // METRIC_BROWSER_LOAD_ONLY events are ignored here and again in onEntityAddedEvent, so
        // they never get a payload.
        if(event.getSubType() == ApplicationMetricTreeEvent.ApplicationMetricTreeEventSubType.METRIC_BROWSER_LOAD_ONLY){
            logger.fine("Event handler " +  getClass().getSimpleName() + " is ignoring event  [" +  event + "]" );
            return;
        }
        /*
         *  If an ApplicationID is specified, only check that the application exists.
         *  Otherwise preload the nodes and metrics of all applications for the MetadataCache.
         */
        long applicationId =  event.getApplicationId();
        ApplicationInitializedData data = null;
        // A positive id only checks that the application exists and leaves data null; an id of 0
        // or below means all applications are preloaded.
        if(applicationId > 0){
            ApplicationEntity application = AEventHandlerHelper.getEntityManager().find(ApplicationEntity.class, applicationId);
            if(application == null){
                logEntityNotFound("Application", applicationId, "On Before Handle");
                return;
            }
        }
        else{
            data = doPreloadLazyNodesAndMetricsForAllApplications(event);
        }


        // data is null on the single-application path, so only the all-applications preload
        // attaches a payload.
        if(data != null && data.populated){
            event.addPayload(ApplicationMetricTreeEventHandlerEntityCache.class, data);
        }
    }


    @Override
    public Class<ApplicationMetricTreeEvent> getSupportedEventType() {
        return ApplicationMetricTreeEvent.class;
    }

    /**
     * Nodes and metrics each load in their own try block, so a failure in one is logged and leaves
     * that field null while the other can still succeed. startTime is taken once: the node log
     * shows only the node phase, and timeInOnBeforeHandle covers both.
     */
    private ApplicationInitializedData  doPreloadLazyNodesAndMetricsForAllApplications(ApplicationMetricTreeEvent event){
        ApplicationInitializedData data = new ApplicationInitializedData();
        Preloader entityCache = GuiceEJBInjectorHolder.getInjector().getInstance(Preloader.class);
        long startTime = ClockUtils.getCurrentTime();
        if(event.getDoPreLoadNodeEntities()){
            logger.info("ID000014 Pre-Loading Nodes in MetadataCache");
            try{
                IApplicationComponentManagerInternal appCompMgr = AEventHandlerHelper.getBeanInstance( IApplicationComponentManagerInternal.class);
                List<ApplicationComponentNodeEntity> nodes = appCompMgr.getAllApplicationComponentNodes(true);
                for (ApplicationComponentNodeEntity node : nodes){
                    entityCache.preloadlazyEntities(node);
                }
                logger.info("ID000014 Pre-Loading Nodes took (" + (ClockUtils.getCurrentTime() - startTime) + ") msec");
                // Clearing the persistence context detaches the preloaded nodes; the list kept in
                // data still holds them for the add phase.
                AEventHandlerHelper.getEntityManager().clear();
                data.nodes = nodes;
            }catch(Exception e){
                logger.log(Level.SEVERE,"ID000014" + " Pre-Loading Registered Nodes FAILED.", e);
            }
        }

        if(event.getDoPreLoadMetricEntities()){
            logger.info("ID000014 Pre-Loading Metrics in MetadataCache");
            try{
                long metricsQueryStartTime = ClockUtils.getCurrentTime();
                IMetricQueryManagerInternal metricMgr = AEventHandlerHelper.getBeanInstance( IMetricQueryManagerInternal.class);
                Collection<MetricEntity> metrics = metricMgr.getAllMetrics();
                // Same clear for metrics. It runs before data.metrics is set, so if it throws,
                // metrics stays null.
                AEventHandlerHelper.getEntityManager().clear();
                logger.info("ID000014 Pre-Loading " + metrics.size() + " Metrics in MetadataCache took (" + (ClockUtils.getCurrentTime() - metricsQueryStartTime) + ") msec");
                data.metrics = metrics;
            }catch(Exception e){
                logger.log(Level.SEVERE, "ID000014 Pre-Loading Metrics in MetadataCache FAILED.", e);
            }
        }
        // Measured after both loads: for example, 300 ms for nodes plus 900 ms for metrics stores
        // about 1200.
        data.timeInOnBeforeHandle = ClockUtils.getCurrentTime() - startTime;
        data.populated = true;
        return data;
    }


    @Override
    protected void onEntityAddedEvent() throws Exception {
        ApplicationMetricTreeEvent event = getEventContext().getEvent();
        if(event.getSubType() == ApplicationMetricTreeEvent.ApplicationMetricTreeEventSubType.METRIC_BROWSER_LOAD_ONLY){
            logger.fine("Event handler " +  getClass().getSimpleName() + " is ignoring event  [" +  event + "]" );
            return;
        }

        // Null when the before phase ignored the event or took the single-application path; in
        // that case nothing is added.
        ApplicationInitializedData data = (ApplicationInitializedData)event.getPayload(ApplicationMetricTreeEventHandlerEntityCache.class);

        if(data != null){
            long startTime = ClockUtils.getCurrentTime();
            IMetadataCache metadataCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
            int nodesCount=0;
            int metricsCount=0;
            if(data.applicationEntity != null){
                metadataCache.addApplication(data.applicationEntity);
            }
            // Each flag is checked again, and a null field from a failed load is skipped, so its
            // count stays 0 in the log.
            if(event.getDoPreLoadNodeEntities() && data.nodes != null){
                nodesCount = data.nodes.size();
                metadataCache.addNodes(data.nodes);
            }
            if(event.getDoPreLoadMetricEntities() && data.metrics != null){
                metricsCount = data.metrics.size();
                metadataCache.addMetrics(data.metrics);
            }

            // Health rules are reloaded only for a specific application, and only on an event of
            // subtype OTHER.
            if (data.applicationId > 0 && event.getSubType() == ApplicationMetricTreeEvent.ApplicationMetricTreeEventSubType.OTHER) {
                HealthRuleCacheManager cacheManager = GuiceEJBInjectorHolder.getInjector().getInstance(HealthRuleCacheManager.class);
                cacheManager.reloadHealthRulesIntoCache(data.applicationId);
            }

            // The reported time adds this phase to timeInOnBeforeHandle: 150 ms here plus 1200 ms
            // earlier logs 1350.
            logger.log(Level.INFO, "ID000016 loaded {0} Nodes and {1} Metrics for application {2} in {3} msec",
                    new Object[]{nodesCount, metricsCount, data.applicationId, ClockUtils.getCurrentTime() - startTime + data.timeInOnBeforeHandle});
        }
    }
}
