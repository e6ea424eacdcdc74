package com.appdynamics.entity.liveness;

import com.appdynamics.entity.liveness.api.AnchorMetric;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.cache.IMetadataCacheFacade;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.BTProto;
import com.appdynamics.metric.query.MetricDao;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.db.ApplicationDiagnosticDataDao;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads a Set of {@link AnchorMetric}s for a predefined set of liveness entities from the {@link com.appdynamics.metadata.cache.IMetadataCacheFacade}
 * and {@link com.appdynamics.metric.query.MetricDao}
 */
@Singleton
@Interceptors({GuiceInterceptor.class})
public class ControllerEntityAnchorMetricLoader {
    private static final Logger logger = LoggerFactory.getLogger(ControllerEntityAnchorMetricLoader.class);
    // TODO - move this to a constants class
    private static final String ANCHOR_METRIC_AGENT_AVAILABILITY = "Agent|App|Availability";
    // Arguments are the BT id, then its tier id. For example, BT 12 on tier 3 gives
    // "BTM|BTs|BT:12|Component:3|Calls per Minute".
    private static final String ANCHOR_METRIC_BT_CPM = "BTM|BTs|BT:%d|Component:%d|Calls per Minute";
    // Takes the error diagnostic-data id. For example, id 7 gives "BTM|Application Diagnostic
    // Data|Error:7|Errors per Minute".
    private static final String ANCHOR_METRIC_ADD_ERROR_EPM = "BTM|Application Diagnostic Data|Error:%d|Errors per Minute";
    /*
     * Dependencies
     */
    private final EntityLivenessTracker entityLivenessTracker;
    private final IMetadataCacheFacade metadataCache;
    private final ApplicationDao applicationDao;
    private final MetricDao metricDao;
    private final ApplicationDiagnosticDataDao addDao;

    /**
     * Creates an {@link ControllerEntityAnchorMetricLoader}
     *
     * @param entityLivenessTracker The {@link EntityLivenessTracker} that will be used to register any new anchor metrics
     * @param metadataCache         The {@link IMetadataCacheFacade} that will be used to load business transaction and tier data
     * @param applicationDao        The {@link ApplicationDao} that will be used to load the master Set of applications
     * @param metricDao             The {@link MetricDao} that will be used to load metric data
     * @param addDao                The {@link ApplicationDiagnosticDataDao} that will be used to load error application diagnostic data
     */
    @Inject
    @VisibleForTesting
    ControllerEntityAnchorMetricLoader(EntityLivenessTracker entityLivenessTracker,
                                       IMetadataCacheFacade metadataCache,
                                       ApplicationDao applicationDao,
                                       MetricDao metricDao,
                                       ApplicationDiagnosticDataDao addDao) {
        this.entityLivenessTracker = entityLivenessTracker;
        this.metadataCache = metadataCache;
        this.applicationDao = applicationDao;
        this.metricDao = metricDao;
        this.addDao = addDao;
    }

    /**
     * Loads the {@link AnchorMetric}s from all the applications on the controller.
     *
     * @return The Set of {@link AnchorMetric}s loaded for all applications
     */
    public Set<AnchorMetric> load() {
        // Pre-load the metrics
        Set<AnchorMetric> anchorMetrics = loadInternal();
        // Register each valid anchor metric
        for (AnchorMetric anchorMetric : anchorMetrics) {
            // Metrics that the tracker reports as invalid are not registered, but they are still
            // in the returned set.
            if (!entityLivenessTracker.isInvalidAnchorMetric(anchorMetric)) {
                try {
                    this.entityLivenessTracker.registerAnchorMetric(anchorMetric);
                }
                catch (IllegalStateException ise) {
                    // A failed registration is only logged; loading goes on with the remaining metrics
                    logger.info(ise.getMessage());
                }
            }
        }
        // Holds every loaded metric, including ones that were skipped or failed to register.
        return anchorMetrics;
    }

    /**
     * Loads all {@link AnchorMetric}s from all of the applications on the controller
     *
     * @return All {@link AnchorMetric}s for all applications
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    Set<AnchorMetric> loadInternal() {
        Set<AnchorMetric> anchorMetrics = new HashSet<>();
        // Inactive applications are included. Copying into a set means each id is processed only
        // once.
        Set<Long> appIds = new HashSet<>(this.applicationDao.getAllApplicationIdsIncludingInactive());
        for (long appId :
                appIds) {
            // Both collections are per application, because names are resolved to metric ids
            // within one app. The same name in two apps maps to different ids.
            Map<String, AnchorMetric> anchorMetricNameMap = new HashMap<>();
            Set<String> metricNames = new HashSet<>();
            // App level metric
            metricNames.add(ANCHOR_METRIC_AGENT_AVAILABILITY);
            // The app-level metric gets neither a tier nor an anchored entity, only the app id.
            AnchorMetric appLevelAnchorMetric = new AnchorMetric();
            appLevelAnchorMetric.setAppId(appId);
            appLevelAnchorMetric.setLivenessDataNeeded(true);
            // TODO - Might need to out-source the naming problem to a more elegant solution
            anchorMetricNameMap.put(ANCHOR_METRIC_AGENT_AVAILABILITY, appLevelAnchorMetric);
            // BT level metrics
            Set<Long> btIdsForApp = this.metadataCache.getBtIdsForApp(appId);
            for (long btId :
                    btIdsForApp) {
                BTProto.BT bt = this.metadataCache.getBTById(btId);
                // A BT id that has no cached BT produces no metric.
                if (bt != null) {
                    long tierId = bt.getTierId();
                    String btMetricName = String.format(ANCHOR_METRIC_BT_CPM, btId, tierId);
                    metricNames.add(btMetricName);
                    AnchorMetric btAnchorMetric = new AnchorMetric();
                    btAnchorMetric.setAppId(appId);
                    btAnchorMetric.setTierId(tierId);
                    btAnchorMetric.setLivenessDataNeeded(true);
                    btAnchorMetric.setAnchoredEntity(new MemoryEfficientEntityDefinition(EntityType.BUSINESS_TRANSACTION, btId));
                    anchorMetricNameMap.put(btMetricName, btAnchorMetric);
                }
            }
            // ADD Error level metrics
            Set<Long> errorAddIds = this.addDao.getADDIdsForApplicationByType(Collections.singleton(appId), Optional.of(ApplicationDiagnosticDataType.ERROR));
            // AddError EPM Metrics
            for (Long errorAddId :
                    errorAddIds) {
                String errorAddMetricName = String.format(ANCHOR_METRIC_ADD_ERROR_EPM, errorAddId);
                metricNames.add(errorAddMetricName);
                AnchorMetric errorAddAnchorMetric = new AnchorMetric();
                errorAddAnchorMetric.setAppId(appId);
                // Unlike the app and BT metrics, error metrics are marked as not needing liveness
                // data.
                errorAddAnchorMetric.setLivenessDataNeeded(false);
                errorAddAnchorMetric.setAnchoredEntity(new MemoryEfficientEntityDefinition(EntityType.APPLICATION_DIAGNOSTIC_DATA, errorAddId));
                anchorMetricNameMap.put(errorAddMetricName, errorAddAnchorMetric);
            }
            // One lookup per application resolves all collected names at once.
            Map<String, Long> metricIdMap = this.metricDao.getMetricIdsByNames(appId, metricNames);
            for (Map.Entry<String, AnchorMetric> entry :
                    anchorMetricNameMap.entrySet()) {
                Long metricId = metricIdMap.get(entry.getKey());
                // A name with no metric id is dropped, so every returned metric has its metric id
                // set.
                if (metricId != null) {
                    AnchorMetric anchorMetric = entry.getValue();
                    anchorMetric.setMetricId(metricId);
                    anchorMetrics.add(anchorMetric);
                }
            }
        }
        return anchorMetrics;
    }
}
