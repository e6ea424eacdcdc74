/*
 * Builds a SimHeatmapResource over a real SimMetricDataResource whose collaborators are mocks
 * wired into one chain. In that chain, APM nodes 51 and 52 of application 4 run on machine
 * instances 31 and 32, which are SIM machines 21 and 22 and SIM nodes 41 and 42 of SIM application
 * 5. The metric service reports CPU 10 for node 41 and 90 for node 42 in one time slice. Each test
 * first creates a heat map handle, which is the state shared by the later cluster reads and the
 * close. setUp replaces the global ContextImpl instance so the metric query manager resolves to a
 * mock, and tearDown puts the previous instance back.
 */
package com.appdynamics.sim.controller.rest.impl.metrics;

import com.appdynamics.controller.sim.internal.ISimApplicationManagerInternal;
import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.controller.sim.internal.ISimMetricDedupConfigInternal;
import com.appdynamics.metric.query.CalcFrequencyBean;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.IMetricReceiver;
import com.appdynamics.metric.query.MetricDataTimesliceV2;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricQueryService;
import com.appdynamics.metric.query.MetricValueV2;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricClusterConstraintsDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricClusteredTimeSeriesDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimTimeSliceClusterDto;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.SimMachineEntity;
import com.appdynamics.sim.controller.rest.applications.AppTierNodeIdTuple;
import com.appdynamics.sim.controller.rest.metrics.HeatmapClusterQueryDto;
import com.appdynamics.sim.controller.rest.metrics.HeatmapHandleRequestDto;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import org.glassfish.jersey.internal.RuntimeDelegateImpl;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.ext.RuntimeDelegate;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyMap;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.expectThrows;

/**
 * The heat map of an application: the machines its nodes run on, registered by their machine
 * agents, clustered per time slice by the values the machine agents reported for the anchor metric.
 */
public class SimHeatmapResourceTest {

    private static final long ACCOUNT_ID = 3L;
    private static final long APP_ID = 4L;
    private static final long SIM_APPLICATION_ID = 5L;
    private static final long SIM_TIER_ID = 7L;
    private static final long COOL_MACHINE_ID = 21L;
    private static final long HOT_MACHINE_ID = 22L;
    private static final long COOL_INSTANCE_ID = 31L;
    private static final long HOT_INSTANCE_ID = 32L;
    private static final long COOL_SIM_NODE_ID = 41L;
    private static final long HOT_SIM_NODE_ID = 42L;
    private static final long COOL_APM_NODE_ID = 51L;
    private static final long HOT_APM_NODE_ID = 52L;
    /**
     * The single id that the name lookup in SIM application 5 returns for CPU.
     */
    private static final long METRIC_ID = 19L;
    private static final String CPU = "Hardware Resources|CPU|%Busy";
    /**
     * Passed through unchanged into each handle request.
     */
    private static final String TIME_RANGE = "last_15_minutes.BEFORE_NOW.-1.-1.15";
    /**
     * Epoch milliseconds of the one time slice that cpu() reports; the cluster maps are keyed by
     * this value.
     */
    private static final long SLICE = 1_700_000_040_000L;

    /**
     * Saved in setUp and restored in tearDown, so the mocked global Context does not leak into
     * other tests.
     */
    private Context previousContext;
    private SimHeatmapResource heatmaps;

    @BeforeMethod
    public void setUp() throws Exception {
        // the server's JAX-RS runtime builds the responses of the refusals
        RuntimeDelegate.setInstance(new RuntimeDelegateImpl());
        // Every DAO call below is stubbed for exact arguments; other arguments get Mockito's empty
        // defaults, and the chain would find no machines.
        ISimMachineDao simMachineDao = mock(ISimMachineDao.class);
        // Only the call with the application id and null as second argument is stubbed.
        when(simMachineDao.findMachineInstanceIdsOfApplicationNodes(APP_ID, null)).thenReturn(
                ImmutableMap.of(COOL_APM_NODE_ID, COOL_INSTANCE_ID, HOT_APM_NODE_ID, HOT_INSTANCE_ID));
        // ImmutableSet equality matches any set holding 31 and 32, whatever its order or
        // implementation.
        when(simMachineDao.findByMachineInstanceIds(ImmutableSet.of(COOL_INSTANCE_ID, HOT_INSTANCE_ID))).thenReturn(
                Arrays.asList(machine(COOL_MACHINE_ID, COOL_INSTANCE_ID), machine(HOT_MACHINE_ID, HOT_INSTANCE_ID)));
        // Each machine instance maps to one SIM node, 31 to 41 and 32 to 42, both in tier 7 of SIM
        // application 5.
        when(simMachineDao.findAppTierNodeIdsByMachineInstanceIds(ImmutableSet.of(COOL_INSTANCE_ID, HOT_INSTANCE_ID)))
                .thenReturn(ImmutableMap.<Long, Set<AppTierNodeIdTuple>>of(
                        COOL_INSTANCE_ID, Collections.singleton(new AppTierNodeIdTuple(SIM_APPLICATION_ID, SIM_TIER_ID, COOL_SIM_NODE_ID)),
                        HOT_INSTANCE_ID, Collections.singleton(new AppTierNodeIdTuple(SIM_APPLICATION_ID, SIM_TIER_ID, HOT_SIM_NODE_ID))));
        ISimMachineIdToNodeIdMapper machineIdToNodeIdMapper = mock(ISimMachineIdToNodeIdMapper.class);
        // Stubbed only for account 3, which the request context reports as current.
        when(machineIdToNodeIdMapper.getSimNodeIdsForSimMachineIds(ACCOUNT_ID, ImmutableSet.of(COOL_MACHINE_ID, HOT_MACHINE_ID)))
                .thenReturn(ImmutableMap.of(COOL_MACHINE_ID, COOL_SIM_NODE_ID, HOT_MACHINE_ID, HOT_SIM_NODE_ID));
        IMetricQueryManagerInternal metricQueryManager = mock(IMetricQueryManagerInternal.class);
        when(metricQueryManager.getMetricIdsByName(SIM_APPLICATION_ID, true, CPU)).thenReturn(new long[] {METRIC_ID});
        MetricQueryService metricQueryService = mock(MetricQueryService.class);
        // Any request map and granularity gets both nodes' CPU series, keyed by SIM node id.
        when(metricQueryService.getMetricDataByGranularity(anyMap(), eq(EntityType.APPLICATION_COMPONENT_NODE), any(), anyInt()))
                .thenReturn(ImmutableMap.of(COOL_SIM_NODE_ID, cpu(10), HOT_SIM_NODE_ID, cpu(90)));
        CalcFrequencyBean calcFrequencyBean = mock(CalcFrequencyBean.class);
        when(calcFrequencyBean.calcFrequency(any())).thenReturn(MetricDataFrequency.ONE_MIN);
        IControllerRequestContextService requestContextService = mock(IControllerRequestContextService.class);
        when(requestContextService.getCurrentAccountId()).thenReturn(ACCOUNT_ID);
        Context context = mock(Context.class);
        // The resource obtains the metric query manager through the global Context, not through
        // its constructor, so the manager is placed on the mocked Context.
        when(context.getGlobalBeanInstance(IMetricQueryManagerInternal.class)).thenReturn(metricQueryManager);
        previousContext = ContextImpl.getInstance();
        ContextImpl.setInstance(context);
        // The same metric data resource serves every handle that this instance creates.
        heatmaps = new SimHeatmapResource(new SimMetricDataResource(simMachineDao, machineIdToNodeIdMapper,
                metricQueryService, calcFrequencyBean, requestContextService, mock(ISimApplicationManagerInternal.class),
                mock(ISimMetricDedupConfigInternal.class), mock(IMetricReceiver.class)));
    }

    @AfterMethod
    public void tearDown() {
        ContextImpl.setInstance(previousContext);
    }

    @Test
    public void heatmapClustersTheApplicationsMachinesByTheAnchorMetric() {
        // No second id is given, so the DAO sees null, the only value stubbed for that argument.
        String handle = heatmaps.createHeatmapHandle(new HeatmapHandleRequestDto(APP_ID, Optional.<Long>absent(), TIME_RANGE,
                new SimMetricClusterConstraintsDto(CPU, Optional.absent()))).getHandleId();

        // Clustered data is keyed by metric name, so the anchor metric is looked up by the CPU
        // name.
        SimMetricClusteredTimeSeriesDto anchor = heatmaps.getClusteredAnchorMetricData(handle).getClusteredMetricData().get(CPU);
        assertEquals(anchor.getMin(), 10.0);
        // Min and max span all machines in the heat map: 10 from machine 21 and 90 from machine
        // 22.
        assertEquals(anchor.getMax(), 90.0);
        List<SimTimeSliceClusterDto> clusters = anchor.getTimeSliceToClusters().get(SLICE);
        // With the values 10 and 90, each machine forms its own cluster, and the cluster with the
        // lower value comes first.
        assertEquals(clusters.size(), 2);
        // Anchor clusters list SIM machine ids (21 and 22), not node or instance ids.
        assertEquals(clusters.get(0).getEntityIds(), Collections.singleton(COOL_MACHINE_ID));
        assertEquals(clusters.get(1).getEntityIds(), Collections.singleton(HOT_MACHINE_ID));
        assertEquals(clusters.get(0).getClusterIndex(), 0);

        HeatmapClusterQueryDto hotNodeOnly = new HeatmapClusterQueryDto();
        hotNodeOnly.setMetricName(CPU);
        hotNodeOnly.setEntityIds(Collections.singletonList(HOT_APM_NODE_ID));
        // For entity type APPLICATION_COMPONENT_NODE, the ids stay APM node ids. Node 52 maps to
        // instance 32, then to SIM node 42 and its value 90.
        Map<Long, List<SimTimeSliceClusterDto>> nodeClusters = heatmaps.getClusteredMetricData(handle,
                EntityType.APPLICATION_COMPONENT_NODE.name(), hotNodeOnly).getClusteredMetricData().get(CPU).getTimeSliceToClusters();
        // The filter leaves one cluster that holds only node 52.
        assertEquals(nodeClusters.get(SLICE).size(), 1);
        assertEquals(nodeClusters.get(SLICE).get(0).getEntityIds(), Collections.singleton(HOT_APM_NODE_ID));
    }

    @Test
    public void closedHandleAndUnknownEntityTypeAreRefused() {
        String handle = heatmaps.createHeatmapHandle(new HeatmapHandleRequestDto(APP_ID, Optional.<Long>absent(), TIME_RANGE,
                new SimMetricClusterConstraintsDto(CPU, Optional.absent()))).getHandleId();
        HeatmapClusterQueryDto query = new HeatmapClusterQueryDto();
        query.setMetricName(CPU);

        assertEquals(expectThrows(WebApplicationException.class,
                () -> heatmaps.getClusteredMetricData(handle, EntityType.APPLICATION.name(), query)).getResponse().getStatus(), 400);
        heatmaps.closeHeatmapHandle(handle);
        // After the close, the same handle id is refused with a 404.
        assertEquals(expectThrows(WebApplicationException.class,
                () -> heatmaps.getClusteredAnchorMetricData(handle)).getResponse().getStatus(), 404);
    }

    /**
     * Only the id, account and instance id are set; these are the fields the stubbed chain matches
     * on.
     */
    private static SimMachineEntity machine(long id, long machineInstanceId) {
        SimMachineEntity machine = new SimMachineEntity();
        machine.setId(id);
        machine.setAccountId(ACCOUNT_ID);
        machine.setMachineInstanceId(machineInstanceId);
        return machine;
    }

    /**
     * One series for METRIC_ID with a one-minute duration and one slice at SLICE, holding the
     * given value.
     */
    private static List<MetricDataV2> cpu(long value) {
        return Collections.singletonList(MetricDataV2.createMetricData(METRIC_ID, Duration.ofMinutes(1), CPU,
                Collections.singletonList(new MetricDataTimesliceV2(Instant.ofEpochMilli(SLICE),
                        new MetricValueV2.Builder().setValue(value).build()))));
    }
}
