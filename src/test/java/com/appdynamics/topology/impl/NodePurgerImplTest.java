/*
 * Builds a NodePurgerImpl from Mockito mocks, passing null for most constructor arguments, and
 * calls findNodesToDeleteIfNoDataPresent once. The persistor chain reports a single shard whose
 * data source throws, while the tier manager reports managed nodes 7 and 8 for the account. The
 * test expects an empty set back, with no exception and neither node named.
 */
package com.appdynamics.topology.impl;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.platform.persistence.PerfDataPersistorFactory;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataConnection;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.testng.annotations.Test;

/**
 * When the nodes that still report cannot be read, the account is skipped: no managed node
 * becomes a purge candidate.
 */
public class NodePurgerImplTest {

    /**
     * The same id feeds the tier-manager stub and the call under test; the stub answers only for
     * this id with the flag set to true.
     */
    private static final long ACCOUNT_ID = 3L;

    @Test
    public void noNodeIsPurgedWhenTheLivingNodesCannotBeRead() {
        PerfDataConnection shardConn = mock(PerfDataConnection.class);
        when(shardConn.getShardSize()).thenReturn(1);
        // A shard count of 1 makes index 0 the only shard, and asking for its data source throws,
        // so no node's data can be read.
        when(shardConn.getShardDataSource(0)).thenThrow(new IllegalStateException("shard 0 unavailable"));
        PerfDataPersistor persistor = mock(PerfDataPersistor.class);
        when(persistor.getShardConnection()).thenReturn(shardConn);
        PerfDataPersistorFactory persistorFactory = mock(PerfDataPersistorFactory.class);
        when(persistorFactory.create()).thenReturn(persistor);
        IApplicationComponentManagerInternal tierManager = mock(IApplicationComponentManagerInternal.class);
        when(tierManager.getAllManagedNodeIdsOfHistoricalStateForAccount(ACCOUNT_ID, true))
                .thenReturn(new HashSet<>(Arrays.asList(7L, 8L)));
        NodePurgerImpl purger = new NodePurgerImpl(persistorFactory, null, mock(IMetricQueryManagerInternal.class), null,
                tierManager, null, null, null, null, mock(ControllerFlags.DTO.class), null, null, null, null, null);

        // An exception escaping the call would fail the test, so the shard failure must be
        // absorbed and turned into an empty result.
        assertEquals(purger.findNodesToDeleteIfNoDataPresent(ACCOUNT_ID, Collections.singleton(11L), 24, false),
                Collections.emptySet());
    }
}
