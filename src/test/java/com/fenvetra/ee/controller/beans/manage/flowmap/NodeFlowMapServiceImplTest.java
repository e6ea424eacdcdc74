/*
 * Covers two outcomes of getNodeExitData for node 4. In the first, a real FlowMapService sits
 * behind the node service. The node is found through the component manager and leads to tier 6 and
 * application 7, and no metric is known, so the exit list comes back empty. In the second, the
 * permission check for VIEW throws UnauthorizedAccessException, and the test expects that
 * exception to leave getNodeExitData. The entity mocks are chained node to tier to application,
 * which lets the service walk from the node id to its application.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.baselines.reader.api.MetricBaselineDataReaderService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IBackendMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import java.util.Collections;

import org.testng.annotations.Test;

/**
 * The exit calls of a node whose application has no application summary metrics yet (no business
 * transaction has run): there are none. A user without view rights on the application gets none.
 */
public class NodeFlowMapServiceImplTest {

    @Test
    public void aNodeOfAnApplicationWithoutSummaryMetricsHasNoExitCalls() throws Exception {
        ApplicationEntity application = mock(ApplicationEntity.class);
        when(application.getId()).thenReturn(7L);
        ApplicationComponentEntity tier = mock(ApplicationComponentEntity.class);
        when(tier.getId()).thenReturn(6L);
        when(tier.getApplication()).thenReturn(application);
        ApplicationComponentNodeEntity node = mock(ApplicationComponentNodeEntity.class);
        when(node.getComponent()).thenReturn(tier);
        IApplicationComponentManagerInternal components = mock(IApplicationComponentManagerInternal.class);
        // Both true flags must match the arguments the service passes; with any other arguments
        // the mock returns null and no node is found.
        when(components.getApplicationComponentNodeEntity(4L, true, true)).thenReturn(node);
        // the metric manager knows no application summary metric node
        FlowMapService flowMaps = new FlowMapService(mock(IMetadataCache.class), mock(IBackendMatchPointConfigManagerInternal.class),
                mock(IApplicationManagerInternal.class), components, mock(IMetricQueryManagerInternal.class),
                mock(IFederationEntityMetadataManagerInternal.class), mock(IApplicationPerformanceService.class),
                mock(MetricBaselineDataReaderService.class), mock(MetricBaselineService.class));
        // The same components mock goes to both FlowMapService and the node service, so whichever
        // of them looks node 4 up gets the stubbed node.
        NodeFlowMapServiceImpl service = new NodeFlowMapServiceImpl(flowMaps, mock(CrossAppFlowMapService.class), components,
                mock(IApplicationPerformanceService.class), mock(IPermissionsManagerInternal.class), mock(IMetadataCache.class));

        // List equality holds for any empty List implementation, so the service may return any
        // kind of empty list.
        assertEquals(service.getNodeExitData(4L), Collections.emptyList());
    }

    /**
     * The test passes only if this exception propagates out of getNodeExitData.
     */
    @Test(expectedExceptions = UnauthorizedAccessException.class)
    public void aUserWithoutViewRightsGetsNoExitCalls() throws Exception {
        ApplicationEntity application = mock(ApplicationEntity.class);
        ApplicationComponentEntity tier = mock(ApplicationComponentEntity.class);
        when(tier.getApplication()).thenReturn(application);
        ApplicationComponentNodeEntity node = mock(ApplicationComponentNodeEntity.class);
        when(node.getComponent()).thenReturn(tier);
        IApplicationComponentManagerInternal components = mock(IApplicationComponentManagerInternal.class);
        when(components.getApplicationComponentNodeEntity(4L, true, true)).thenReturn(node);
        IPermissionsManagerInternal permissions = mock(IPermissionsManagerInternal.class);
        // any(EntityDefinition.class) matches whatever entity the service builds for the check.
        // VIEW and true must match exactly for the throw to happen.
        when(permissions.checkPermission(any(EntityDefinition.class), eq(PermissionAction.VIEW), eq(true)))
                .thenThrow(new UnauthorizedAccessException());
        // FlowMapService is a plain mock here. If the service got past the permission check, it
        // would get defaults and return without throwing, and the test would fail.
        NodeFlowMapServiceImpl service = new NodeFlowMapServiceImpl(mock(FlowMapService.class), mock(CrossAppFlowMapService.class),
                components, mock(IApplicationPerformanceService.class), permissions, mock(IMetadataCache.class));

        service.getNodeExitData(4L);
    }
}
