/*
 * Builds MetricBrowserServiceImpl over a mocked controller facade, query service, metadata service
 * and JDBC data source, and walks the "Application Infrastructure Performance" branch of
 * application 7. The first test lists the two nodes under G3web's "Individual Nodes" folder, in
 * order. It also resolves one metric path to metric 370 on node 5 through the node, and on tier 6
 * through the tier. The second test gives the application two tiers but rollup data only for tier
 * 6, and REPORTING must keep only G3web. browser() wires the same metric-id lookup for both tests.
 */
package com.appdynamics.metricbrowser.impl;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metric.query.MetricDataTimesliceV2;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricMetadataService;
import com.appdynamics.metric.query.MetricQueryService;
import com.appdynamics.metric.query.MetricValueV2;
import com.appdynamics.metricbrowser.api.MetricBrowserControllerFacade;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.google.common.collect.ImmutableMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;

import javax.sql.DataSource;

import org.testng.annotations.Test;

/**
 * The infrastructure metrics of an application stand under each of its tiers and, under the tier's
 * individual nodes, each of its nodes: a path through a tier or node reads the metric from it.
 */
public class MetricBrowserServiceImplTest {

    /**
     * The metric's name below a tier or node; "|" separates path segments.
     */
    private static final String REQUESTS = "Custom Metrics|G3|Requests";

    @Test
    public void tierAndNodePathsReadFromTheirEntity() throws Exception {
        MetricBrowserControllerFacade facade = mock(MetricBrowserControllerFacade.class);
        // Application 7 has one tier, id 6, named G3web; tier 6 has nodes 4 and 5.
        when(facade.getTiersOfApplication(7)).thenReturn(Collections.singletonMap(6L,
                TierProto.Tier.newBuilder().setId(6).setName("G3web").setAppId(7).build()));
        when(facade.getNodesOfTier(6)).thenReturn(Arrays.asList(NodeProto.Node.newBuilder().setId(4).setName("g3-web-1").build(),
                NodeProto.Node.newBuilder().setId(5).setName("g3-web-2").build()));
        MetricBrowserServiceImpl browser = browser(facade, mock(MetricQueryService.class));

        AMetricTreeItem[] nodes = browser.getMetricTreeChildrenOfPathInternal(7, null, LivenessStatus.ALL,
                "Application Infrastructure Performance", "G3web", "Individual Nodes");
        assertEquals(new String[] {nodes[0].getName(), nodes[1].getName()}, new String[] {"g3-web-1", "g3-web-2"});
        // The node named g3-web-2 is id 5, so the path resolves to metric 370 of node 5. The keys
        // are compared with MetricDefinition.equals.
        assertEquals(browser.getMetricDefinitionsOfPath(7, "Application Infrastructure Performance|G3web|Individual Nodes|g3-web-2|"
                + REQUESTS, null).keySet(), Collections.singleton(new MetricDefinition(370, new EntityDefinition(
                EntityType.APPLICATION_COMPONENT_NODE, 5))));
        // Without the "Individual Nodes" and node segments, the same metric resolves on tier 6.
        assertEquals(browser.getMetricDefinitionsOfPath(7, "Application Infrastructure Performance|G3web|" + REQUESTS, null).keySet(),
                Collections.singleton(new MetricDefinition(370, new EntityDefinition(EntityType.APPLICATION_COMPONENT, 6))));
    }

    @Test
    public void reportingFilterJudgesEachTierByItsOwnData() throws Exception {
        MetricBrowserControllerFacade facade = mock(MetricBrowserControllerFacade.class);
        when(facade.getTiersOfApplication(7)).thenReturn(ImmutableMap.of(
                6L, TierProto.Tier.newBuilder().setId(6).setName("G3web").setAppId(7).build(),
                8L, TierProto.Tier.newBuilder().setId(8).setName("G3db").setAppId(7).build()));
        MetricQueryService query = mock(MetricQueryService.class);
        // Only tier 6 gets rollup data: one timeslice at the epoch with count 1. Tier 8 is absent
        // from the map.
        when(query.getMetricDataRollup(any(), eq(EntityType.APPLICATION_COMPONENT), any())).thenReturn(Collections.singletonMap(6L,
                Collections.singletonList(MetricDataV2.createMetricData(370, Duration.ofMinutes(1), REQUESTS, Collections.singletonList(
                        new MetricDataTimesliceV2(Instant.EPOCH, new MetricValueV2.Builder().setCount(1).build()))))));

        // The range runs from 0 to 60000 ms, which is one minute.
        AMetricTreeItem[] tiers = browser(facade, query).getMetricTreeChildrenOfPathInternal(7, new TimeRangeSpecifier(0, 60000),
                LivenessStatus.REPORTING, "Application Infrastructure Performance");
        // G3db is left out because tier 8 has no data, although both tiers belong to application
        // 7.
        assertEquals(tiers.length, 1);
        assertEquals(tiers[0].getName(), "G3web");
    }

    private static MetricBrowserServiceImpl browser(MetricBrowserControllerFacade facade, MetricQueryService query) throws Exception {
        // Every prepareStatement returns one shared statement and this shared result set. Its next
        // returns true only on its first call in total, so only the first query that reads it sees
        // id 370.
        ResultSet ids = mock(ResultSet.class);
        when(ids.next()).thenReturn(true, false);
        when(ids.getLong(1)).thenReturn(370L);
        PreparedStatement select = mock(PreparedStatement.class);
        when(select.executeQuery()).thenReturn(ids);
        Connection connection = mock(Connection.class);
        when(connection.prepareStatement(anyString())).thenReturn(select);
        DataSource dataSource = mock(DataSource.class);
        when(dataSource.getConnection()).thenReturn(connection);
        MetricMetadataService metadata = mock(MetricMetadataService.class);
        // The stub matches only a list equal to [370]; any other id list returns Mockito's
        // default.
        when(metadata.getMetricsProtos(Collections.singletonList(370L))).thenReturn(Collections.singletonList(
                MetricProto.Metric.newBuilder().setId(370).setName(REQUESTS).setApplicationId(7).build()));
        return new MetricBrowserServiceImpl(dataSource, metadata, query, facade);
    }
}
