/*
 * Checks that the transient BT summary of a discovery session sums the load each node reports, and
 * gives the same sum on a second poll. The manager's discovery service and bean loader are set by
 * reflection, and every permission check is granted. Per-node summaries are put straight into the
 * manager's static map of latest summary data. That map is shared by all instances, so the test
 * removes its entries in a finally block.
 */
package com.appdynamics.controller.mds.config;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.testng.annotations.Test;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTDiscoveryResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTInfo;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSession;
import com.fenvetra.ee.controller.api.dto.transientoperations.discovery.TransientDiscoverySession;
import com.fenvetra.ee.controller.api.services.manage.IPermissionsManager;
import com.fenvetra.ee.events.TransientEventData;

/**
 * Polling the BT summary of a session whose nodes report the same BT gives the same load each time.
 */
public class BTDiscoveryManagerImplTest {

    @Test
    @SuppressWarnings("unchecked")
    public void repeatedPollsDoNotInflateTheLoad() throws Exception {
        BTDiscoveryManagerImpl manager = new BTDiscoveryManagerImpl(mock(RequestContextSessionService.class), mock(MdsMappingRowManager.class));
        BTDiscoveryServiceInternal discoveryService = mock(BTDiscoveryServiceInternal.class);
        BTDiscoveryBeanLoader beanLoader = mock(BTDiscoveryBeanLoader.class);
        IPermissionsManager permissionsManager = mock(IPermissionsManager.class);
        when(beanLoader.getPermissionManager()).thenReturn(permissionsManager);
        // Every permission check passes, so the summary is not filtered away for lack of rights.
        when(permissionsManager.checkPermission(any(), any(), anyBoolean())).thenReturn(true);
        // Set by reflection because the constructor takes only the session service and the
        // mappings.
        setField(manager, "nonMdsBTDiscoveryService", discoveryService);
        setField(manager, "btDiscoveryBeanLoader", beanLoader);

        TransientDiscoverySession session = new TransientDiscoverySession();
        Map<Long, TransientSession> nodeSessions = new HashMap<>();
        // Nodes 9001 and 9002 belong to the session and match the keys later put into the static
        // map.
        nodeSessions.put(9001L, new TransientSession());
        nodeSessions.put(9002L, new TransientSession());
        session.setNodeIdVSTransientSession(nodeSessions);
        when(discoveryService.getTransientDiscoverySession("poll-session")).thenReturn(session);

        Field summaries = BTDiscoveryManagerImpl.class.getDeclaredField("nodeIDVSLatestBTSummaryData");
        summaries.setAccessible(true);
        // get(null) reads a static field; the map belongs to the class, so entries put here are
        // visible to every manager.
        Map<Long, TransientEventData> latest = (Map<Long, TransientEventData>) summaries.get(null);
        try {
            // Both nodes report the same BT, /checkout of type SERVLET, with loads 5 and 7.
            latest.put(9001L, summaryFromNode(5));
            latest.put(9002L, summaryFromNode(7));

            // The first poll's result is discarded, so an inflated load left behind by the first
            // poll would show up in the second.
            manager.getTransientBTSummaryData("poll-session");
            TransientBTDiscoveryResult secondPoll = manager.getTransientBTSummaryData("poll-session");

            // 5 + 7 = 12. Any load carried over from the first poll would make this larger than
            // 12.
            assertEquals(secondPoll.getTransientBTInfos()[0].getLoad(), 12);
        } finally {
            // The entries are removed so that other tests using the static map do not see these
            // nodes.
            latest.remove(9001L);
            latest.remove(9002L);
        }
    }

    /**
     * Each node's summary event holds a single discovery result with one BT info.
     */
    private static TransientEventData summaryFromNode(long load) {
        TransientBTInfo info = new TransientBTInfo();
        info.setName("/checkout");
        info.setType("SERVLET");
        info.setLoad(load);
        TransientBTDiscoveryResult result = new TransientBTDiscoveryResult();
        result.setTransientBTInfos(new TransientBTInfo[] {info});
        TransientEventData ted = new TransientEventData();
        ted.setData(new ITransientOperationResult[] {result});
        return ted;
    }

    /**
     * Writes a private field of BTDiscoveryManagerImpl by name; a wrong name throws
     * NoSuchFieldException.
     */
    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = BTDiscoveryManagerImpl.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
