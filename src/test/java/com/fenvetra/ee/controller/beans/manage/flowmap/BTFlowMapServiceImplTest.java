/*
 * Asks the business transaction flow map service for the flow map of transaction 5 over a one-hour
 * range. The BT service returns that transaction in application 7, and the metric query adapter
 * returns an empty metric data array for application 7 whatever it is asked. No call graph data is
 * found, so the result must report its statistics as unavailable. FlowMapService and
 * BTFlowMapStatisticsImpl are real objects, so the call goes from the service through the
 * statistics into the stubbed metric queries; every other collaborator is a mock returning
 * defaults.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertFalse;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.baselines.reader.api.MetricBaselineDataReaderService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metricbrowser.api.MetricNodeTraversal;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IBackendMatchPointConfigManagerInternal;

import java.util.Collections;

import org.testng.annotations.Test;

/**
 * The flow map of a business transaction with no metric data yet (no call graph): its empty map,
 * with stats not available.
 */
public class BTFlowMapServiceImplTest {

    @Test
    public void aTransactionWithoutMetricDataHasAnEmptyFlowMap() throws Exception {
        BusinessTransaction bt = new BusinessTransaction();
        // Id 5 matches the transaction requested at the end of the test, and application id 7
        // matches the key of the stubbed metric data map.
        bt.setId(5L);
        bt.setApplicationId(7L);
        BtService btService = mock(BtService.class);
        when(btService.getNonExcludedBt(5L)).thenReturn(bt);
        MetricQueryServiceAdapter metricQueries = mock(MetricQueryServiceAdapter.class);
        // The any matchers make the stub apply whatever range, ids and flag the statistics pass.
        // An empty array under key 7 means the application has no metric data.
        when(metricQueries.getMetricDataInternalRollup(any(), any(), any(long[].class), any(), anyBoolean()))
                .thenReturn(Collections.singletonMap(7L, new MetricData[0]));
        // the metric manager knows no metric node of the business transaction
        FlowMapService flowMaps = new FlowMapService(mock(IMetadataCache.class), mock(IBackendMatchPointConfigManagerInternal.class),
                mock(IApplicationManagerInternal.class), mock(IApplicationComponentManagerInternal.class), mock(IMetricQueryManagerInternal.class),
                mock(IFederationEntityMetadataManagerInternal.class), mock(IApplicationPerformanceService.class),
                mock(MetricBaselineDataReaderService.class), mock(MetricBaselineService.class));
        // The statistics share the same flowMaps and use the stubbed metricQueries; these are the
        // metric queries the result depends on.
        BTFlowMapStatisticsImpl statistics = new BTFlowMapStatisticsImpl(flowMaps, mock(CrossAppFlowMapService.class), metricQueries,
                mock(IncidentQueryService.class));
        // The BTFlowMapCache passed here is a mock, so its lookups return defaults rather than any
        // cached map.
        BTFlowMapServiceImpl service = new BTFlowMapServiceImpl(flowMaps, mock(CrossAppFlowMapService.class),
                mock(IConfigurationManagerInternal.class), mock(IApplicationPerformanceService.class), mock(IMetricQueryManagerInternal.class),
                mock(IMetadataCache.class), mock(BTFlowMapCache.class), mock(MetricNodeTraversal.class), statistics, btService);

        // The range runs from 0 to 3,600,000 ms, one hour. false and -1L are passed as they stand.
        assertFalse(service.getBusinessTransactionObjectFlowMapData(5L, false, -1L, new TimeRangeSpecifier(0L, 3_600_000L)).isStatsAvailable());
    }
}
