/*
 * Tests two paths of SimMetricDataResource with mocked collaborators. registerMetric finds the
 * account's SIM application and registers the metric there through the metric query manager. The
 * test stubs getMetricEntities with the stored metric and expects a full DTO to come back.
 * writeMachineMetrics resolves a SIM machine through its machine instance to its SIM node and the
 * metric ids in its SIM application, and then hands one MetricPacket to the metric receiver. The
 * metric query manager reaches the resource through the global ContextImpl instance, which setUp
 * replaces and tearDown restores.
 */
package com.appdynamics.sim.controller.rest.impl.metrics;

import com.appdynamics.controller.sim.internal.ISimApplicationManagerInternal;
import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.controller.sim.internal.ISimMetricDedupConfigInternal;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.CalcFrequencyBean;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.IMetricReceiver;
import com.appdynamics.metric.query.MetricQueryService;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricFullDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricMinimalDto;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.SimMachineEntity;
import com.appdynamics.sim.controller.rest.applications.AppTierNodeIdTuple;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.metrics.MetricPacket;
import com.fenvetra.ee.util.logging.ILogger;
import com.google.common.base.Optional;
import org.mockito.ArgumentCaptor;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import java.util.Collections;
import java.util.Map;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertSame;

/**
 * Registration of a SIM metric goes to the SIM application of the account, and values written for
 * a machine go to the metric receiver as an upload of the machine's SIM node.
 */
public class SimMetricDataResourceTest {

    /**
     * Returned as the current account by the request context; the SIM application lookup and the
     * node mapping are stubbed only for this account.
     */
    private static final long ACCOUNT_ID = 3L;
    private static final long SIM_APPLICATION_ID = 5L;
    private static final long TIER_ID = 7L;
    /**
     * Both the mapper and the app-tier-node tuple give this node, and the published packet must
     * carry it.
     */
    private static final long SIM_NODE_ID = 11L;
    private static final long MACHINE_ID = 13L;
    private static final long MACHINE_INSTANCE_ID = 17L;
    private static final long METRIC_ID = 19L;
    private static final String METRIC_NAME = "Hardware Resources|CPU|%Busy";

    private ISimMachineDao simMachineDao;
    private ISimMachineIdToNodeIdMapper machineIdToNodeIdMapper;
    private ISimApplicationManagerInternal simApplicationManager;
    private IMetricQueryManagerInternal metricQueryManager;
    private IMetricReceiver metricReceiver;
    /**
     * Holds the global Context from before setUp so that tearDown can restore it for other tests.
     */
    private Context previousContext;
    private SimMetricDataResource resource;

    @BeforeMethod
    public void setUp() throws Exception {
        simMachineDao = mock(ISimMachineDao.class);
        machineIdToNodeIdMapper = mock(ISimMachineIdToNodeIdMapper.class);
        simApplicationManager = mock(ISimApplicationManagerInternal.class);
        metricQueryManager = mock(IMetricQueryManagerInternal.class);
        metricReceiver = mock(IMetricReceiver.class);
        IControllerRequestContextService requestContextService = mock(IControllerRequestContextService.class);
        when(requestContextService.getCurrentAccountId()).thenReturn(ACCOUNT_ID);
        Context context = mock(Context.class);
        // The resource takes the metric query manager from the global Context, so the mock is
        // returned there instead of being passed to the constructor.
        when(context.getGlobalBeanInstance(IMetricQueryManagerInternal.class)).thenReturn(metricQueryManager);
        previousContext = ContextImpl.getInstance();
        ContextImpl.setInstance(context);
        resource = new SimMetricDataResource(simMachineDao, machineIdToNodeIdMapper, mock(MetricQueryService.class),
                mock(CalcFrequencyBean.class), requestContextService, simApplicationManager,
                mock(ISimMetricDedupConfigInternal.class), metricReceiver);
    }

    @AfterMethod
    public void tearDown() {
        ContextImpl.setInstance(previousContext);
    }

    @Test
    public void registerMetricRegistersInSimApplication() throws Exception {
        // Without a SIM application for account 3, there is no application id to register the
        // metric in.
        when(simApplicationManager.getSimApplicationId(ACCOUNT_ID)).thenReturn(Optional.of(SIM_APPLICATION_ID));
        // Mockito's eq compares arrays by content, so each array must hold exactly the one
        // requested rollup, hole-handling and agent value. On a mismatch, the stub returns null
        // instead of the id.
        when(metricQueryManager.registerMetricsDupsOk(eq(SIM_APPLICATION_ID), eq(new String[] {METRIC_NAME}),
                eq(new MetricTimeRollupType[] {MetricTimeRollupType.AVERAGE}),
                eq(new MetricClusterRollupType[] {MetricClusterRollupType.INDIVIDUAL}),
                eq(new MetricHoleHandlingType[] {MetricHoleHandlingType.REGULAR_COUNTER}),
                eq(new AgentType[] {AgentType.MACHINE_AGENT}), any(Long[].class), isNull()))
                .thenReturn(new long[] {METRIC_ID});
        // The stored metric keeps its rollup and hole-handling types as enum ordinals. The
        // registered DTO must come back with the same enums, which shows how these ints map back
        // to them.
        when(metricQueryManager.getMetricEntities(Collections.singleton(METRIC_ID))).thenReturn(Collections.singletonMap(
                METRIC_ID, MetricProto.Metric.newBuilder().setId(METRIC_ID).setName(METRIC_NAME)
                        .setApplicationId(SIM_APPLICATION_ID)
                        .setTimeRollupType(MetricTimeRollupType.AVERAGE.ordinal())
                        .setClusterRollupType(MetricClusterRollupType.INDIVIDUAL.ordinal())
                        .setHoleHandlingType(MetricHoleHandlingType.REGULAR_COUNTER.ordinal()).build()));

        SimMetricFullDto registered = resource.registerMetric(new SimMetricMinimalDto(METRIC_NAME,
                MetricTimeRollupType.AVERAGE, MetricClusterRollupType.INDIVIDUAL, MetricHoleHandlingType.REGULAR_COUNTER));

        // The returned DTO carries id 19 from the registration, together with the name and types
        // that were requested.
        assertEquals(registered, new SimMetricFullDto(METRIC_ID, METRIC_NAME, MetricTimeRollupType.AVERAGE,
                MetricClusterRollupType.INDIVIDUAL, MetricHoleHandlingType.REGULAR_COUNTER));
    }

    @Test
    public void writeMachineMetricsPublishesUploadOfSimNode() throws Exception {
        // Machine 13, whose machine instance is 17; only these fields and the account are set.
        SimMachineEntity machine = new SimMachineEntity();
        machine.setId(MACHINE_ID);
        machine.setAccountId(ACCOUNT_ID);
        machine.setMachineInstanceId(MACHINE_INSTANCE_ID);
        when(simMachineDao.findBySimMachineIds(Collections.singleton(MACHINE_ID))).thenReturn(Collections.singletonList(machine));
        when(machineIdToNodeIdMapper.getSimNodeIdsForSimMachineIds(ACCOUNT_ID, Collections.singleton(MACHINE_ID)))
                .thenReturn(Collections.singletonMap(MACHINE_ID, SIM_NODE_ID));
        // Instance 17 is in SIM application 5, which is where the metric name is looked up for its
        // id.
        when(simMachineDao.findAppTierNodeIdsByMachineInstanceIds(Collections.singleton(MACHINE_INSTANCE_ID)))
                .thenReturn(Collections.singletonMap(MACHINE_INSTANCE_ID,
                        Collections.singleton(new AppTierNodeIdTuple(SIM_APPLICATION_ID, TIER_ID, SIM_NODE_ID))));
        when(metricQueryManager.getMetricIdsByName(SIM_APPLICATION_ID, true, METRIC_NAME)).thenReturn(new long[] {METRIC_ID});
        // The test checks this exact instance by identity in the packet.
        RawMetricValue value = new RawMetricValue(42, 1, 42, 42, 42);
        // The caller's timestamp must be carried into the packet unchanged.
        long timeMillis = System.currentTimeMillis();
        Map<String, RawMetricValue> values = Collections.singletonMap(METRIC_NAME, value);

        resource.writeMachineMetrics(MACHINE_ID, timeMillis, values);

        ArgumentCaptor<MetricPacket> packet = ArgumentCaptor.forClass(MetricPacket.class);
        // verify with no count requires exactly one publishMetrics call, so all values go into a
        // single packet.
        verify(metricReceiver).publishMetrics(packet.capture(), any(ILogger.class));
        // The packet belongs to SIM node 11 that the machine maps to, not to the machine id 13.
        assertEquals(packet.getValue().getNodeId(), SIM_NODE_ID);
        assertEquals(packet.getValue().getAgentType(), AgentType.MACHINE_AGENT);
        assertEquals(packet.getValue().getTimestamp(), timeMillis);
        assertEquals(packet.getValue().getMetrics().size(), 1);
        assertEquals(packet.getValue().getMetrics().get(0).getMetricDesc().getId(), METRIC_ID);
        // assertSame shows that the value object is passed through, not copied.
        assertSame(packet.getValue().getMetrics().get(0).getValue(), value);
    }
}
