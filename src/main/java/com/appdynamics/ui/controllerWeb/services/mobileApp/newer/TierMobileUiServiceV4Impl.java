/*
 * Serves the mobile API's tier (application component) views: name lists, summaries for chosen
 * tiers and the detail of a single tier. A summary combines the tier's node count, its health
 * state with node health counts, and call, error and response-time figures from the
 * performance-stats service. The detail gathers the default baseline, dashboard graph data, error
 * summary, event counts and business-transaction request stats for one tier. The public V4 methods
 * only delegate to the private helpers, and no state is kept between calls.
 */
package com.appdynamics.ui.controllerWeb.services.mobileApp.newer;

import com.appdynamics.mobileapp.api.newerapi.TierMobileUiServiceV4;
import com.appdynamics.mobileapp.dto.v1.DashboardGraphDataV1;
import com.appdynamics.mobileapp.dto.v1.EventCountsV1;
import com.appdynamics.mobileapp.dto.v1.PerformanceRequestStatsV1;
import com.appdynamics.mobileapp.dto.v1.TierDetailV1;
import com.appdynamics.mobileapp.dto.v1.TierSummaryV1;
import com.appdynamics.mobileapp.dto.v4.RecordV4;
import com.appdynamics.ui.api.apm.errors.ErrorSummary;
import com.appdynamics.ui.api.platform.BaselineUiService;
import com.appdynamics.ui.apm.impl.bt.BusinessTransactionUiServiceImpl;
import com.appdynamics.ui.apm.impl.errors.ErrorsUiServiceImpl;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.common.api.events.EventsUiService;
import com.appdynamics.ui.common.impl.util.MetricDataTimesliceUtil;
import com.appdynamics.ui.controllerWeb.dto.mobileApp.UiToMobileAppDtoBridge;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventCounts;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

@TSCodeGen(exclude=true)
public class TierMobileUiServiceV4Impl extends AUiService implements TierMobileUiServiceV4 {

    /**
     * Builds one summary per component, in input order. A field stays unset when its source is
     * null: the health stats, the performance stats or a single figure. A tier with no data
     * therefore still appears with its name, id and node count.
     */
    private TierSummaryV1[] getTierSummaries(ApplicationComponent[] applicationComponents,
                                                                TimeRangeSpecifier timeRange, long applicationId) throws ServerException {
        List<TierSummaryV1> tierSummaries = new ArrayList<TierSummaryV1>();
        for(ApplicationComponent applicationComponent :applicationComponents) {
            TierSummaryV1 tierSummary = new TierSummaryV1();
            tierSummary.setName(applicationComponent.getName());
            tierSummary.setId(applicationComponent.getId());
            // The same entity definition identifies the tier to both the performance-stats service
            // and the health-metric manager.
            EntityDefinition entityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT, applicationComponent.getId());
            PerformanceRequestStats performanceRequestStats = getUIServiceLocator().
                    getApplicationPerformanceStatsService().getPerformanceRequestStatsforApplicationInfrastructure(applicationId, timeRange, entityDef);
            tierSummary.setNumberOfNodes(applicationComponent.getNumberOfApplicationComponentNodes());
            HealthMetricStats healthMetricStats = getUIServiceLocator().getHealthMetricManager().getHealthMetricStats(entityDef, timeRange, false, true);
            if(healthMetricStats != null) {
                // The state is stored as the enum constant's name string, and the three node
                // counts come from the health stats' node summary.
                tierSummary.setState(healthMetricStats.getState().name());
                tierSummary.setNodeHealthNormal(healthMetricStats.getNodesPerformanceStateSummary().getNormal());
                tierSummary.setNodeHealthWarning(healthMetricStats.getNodesPerformanceStateSummary().getWarning());
                tierSummary.setNodeHealthCritical(healthMetricStats.getNodesPerformanceStateSummary().getCritical());
            }
            if(performanceRequestStats != null) {
                PerformanceStats performanceStats = performanceRequestStats.getPerformanceStats();
                if(performanceStats != null) {
                    // Each figure is checked on its own, since any one of them may be missing
                    // while the others are present.
                    if(performanceStats.getNumberOfCalls() != null) {
                        tierSummary.setNumberOfCalls(performanceStats.getNumberOfCalls().getValue());
                    }
                    if (performanceStats.getCallsPerMinute() != null) {
                        tierSummary.setCallsPerMinute(performanceStats.getCallsPerMinute().getValue());
                    }
                    if (performanceStats.getErrorsPerMinute() != null) {
                        tierSummary.setErrorsPerMinute(performanceStats.getErrorsPerMinute().getValue());
                    }
                    if (performanceStats.getNumberOfErrors() != null) {
                        tierSummary.setNumberOfErrors(performanceStats.getNumberOfErrors().getValue());
                    }
                    if (performanceStats.getAverageResponseTime() != null) {
                        tierSummary.setAverageResponseTime(performanceStats.getAverageResponseTime().getValue());
                    }
                }
            }
            tierSummaries.add(tierSummary);
        }
        return tierSummaries.toArray(new TierSummaryV1[tierSummaries.size()]);
    }
    
    /**
     * Returns null when no component has tierId. Otherwise the detail is filled step by step, and
     * each optional part is left unset when its service returns null.
     */
    private TierDetailV1 getTierDetailV1( long applicationId,
                                       long tierId,
                                       boolean includeBaseline,
                                       String timeRangeString,
                                       int maxDataPoints) throws ServerException {
        // The parsed range is used only for the dashboard graph. The error, event and
        // request-stats calls below take the raw timeRangeString.
        TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);
        TierDetailV1 tierDetail = null;
        ApplicationComponent applicationComponent =
                getUIServiceLocator().getApplicationComponentManager().getApplicationComponentById(tierId);
        if (applicationComponent != null) {
            tierDetail = new TierDetailV1();
            tierDetail.setId(applicationComponent.getId());
            BaselineUiService baselineUiService = getUIServiceLocator().getBaselineUiService();
            // The baseline id is set before the graph query because that query reads it back from
            // tierDetail.
            MetricBaseline metricBaseline = baselineUiService.getDefaultBaseline(applicationId);
            if(metricBaseline != null) {
                tierDetail.setBaselineId(metricBaseline.getId());
            }
            // The identifier marks tierId as a component id, so the graph data describes the tier
            // itself.
            TransactionFlowItemIdentifier transactionFlowItemIdentifier = new TransactionFlowItemIdentifier();
            transactionFlowItemIdentifier.setComponentId(tierId);
            transactionFlowItemIdentifier.setComponentIdentifier(true);
            DashboardGraphData dashboardGraphData = getUIServiceLocator().getBTDashboardGraphService().
                    getApplicationComponentDashboardGraphData(transactionFlowItemIdentifier, timeRange,
                            tierDetail.getBaselineId(), includeBaseline, maxDataPoints);
            // MetricDataTimesliceUtil adjusts the graph data before it is wrapped in the V1 DTO.
            MetricDataTimesliceUtil.fixDashboardGraphData(dashboardGraphData);
            if (dashboardGraphData != null) {
                tierDetail.setDashboardGraphData(new DashboardGraphDataV1(dashboardGraphData));
            }

            // This errors service is created directly, while the other services in this method
            // come from the locator.
            ErrorsUiServiceImpl errorsUiService = new ErrorsUiServiceImpl();
            ErrorSummary errorSummary = errorsUiService.getErrorSummary(applicationId, EntityType.APPLICATION_COMPONENT,
                                                                        tierId, timeRangeString);
            tierDetail.setErrorSummary(UiToMobileAppDtoBridge.convert(errorSummary));

            EventsUiService eventsUiService = getUIServiceLocator().getEventsUiService();
            // Event counts are requested at application-component level for this tier and wrapped
            // in the V1 DTO only when present.
            EventCounts eventCounts = eventsUiService.getEventCounts(applicationId, EntityType.APPLICATION_COMPONENT,
                                                                     tierId, timeRangeString);
            if(eventCounts != null) {
                tierDetail.setEventCounts(new EventCountsV1(eventCounts));
            }

            BusinessTransactionUiServiceImpl btUiService = getUIServiceLocator().getBusinessTransactionUiServiceImpl();
            // The request stats come from the business-transaction service, again scoped to the
            // tier as an application component.
            PerformanceRequestStats performanceRequestStats = btUiService.getPerformanceRequestStats(applicationId,
                                                EntityType.APPLICATION_COMPONENT, tierId, timeRangeString);
            if(performanceRequestStats != null) {
                tierDetail.setPerformanceRequestStats(new PerformanceRequestStatsV1(performanceRequestStats));
            }
        }
        return tierDetail;
    }    

    /**
     * Maps every tier of the application to an id and name record, in the order the manager
     * returns them, with one slot per component.
     */
    @Override
    public RecordV4[] getTierNamesByAppId(long applicationId) throws ServerException {
        ApplicationComponent[] applicationComponents = getUIServiceLocator().getApplicationComponentManager().getAllApplicationComponents(applicationId);
        RecordV4[] tierObjects = new RecordV4[applicationComponents.length];
        int i = 0;
        for (ApplicationComponent tier : applicationComponents) {
            RecordV4 recordV4 = new RecordV4();
            recordV4.setId(tier.getId());
            recordV4.setName(tier.getName());
            tierObjects[i++] = recordV4;
        }
        return tierObjects;
    }

    @Override
    public TierSummaryV1[] getTierSummariesByIdsV4(long applicationId, String timeRangeString, Long[] tierIdsList)
            throws ServerException {
        TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);
        // ArrayUtils.toPrimitive unboxes the ids into a long array for a single lookup; a null
        // element makes it throw.
        ApplicationComponent[] applicationComponents =
                getUIServiceLocator().getApplicationComponentManager().getApplicationComponentsById(ArrayUtils.toPrimitive(tierIdsList));
        // Only components the manager returns are summarised, so the output follows that result
        // rather than tierIdsList.
        return getTierSummaries(applicationComponents, timeRange, applicationId);
    }

    @Override
    public TierDetailV1 getTierDetailV4( long applicationId,
                                       long tierId,
                                       boolean includeBaseline,
                                       String timeRangeString,
                                       int maxDataPoints) throws ServerException {
        // Delegates unchanged, so V4 callers receive the V1 detail shape.
        return getTierDetailV1(applicationId, tierId, includeBaseline, timeRangeString, maxDataPoints);
    }
    
}
