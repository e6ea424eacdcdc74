/*
 * Loads one business transaction into the flow map cache, clears the cache and checks the
 * transaction is no longer reported as cached. The direct executor runs the load on the calling
 * thread, so it has finished before clearCache runs.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertFalse;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.appdynamics.platform.services.threads.RuntimeExecutorConfig;
import com.google.common.util.concurrent.MoreExecutors;

import org.testng.annotations.Test;

/**
 * A business transaction loaded into the cache is no longer cached once the cache is cleared, so it
 * is loaded again.
 */
public class BTFlowMapCacheImplTest {

    @Test
    public void aClearedBtIsNoLongerCached() {
        ExecutorRegistry executors = mock(ExecutorRegistry.class);
        // The cache asks the registry for its executor's config by this name; unstubbed, the mock
        // would return null.
        when(executors.getRuntimeExecutorConfig(BTFlowMapCacheImpl.BT_FLOWMAP_CACHE)).thenReturn(mock(RuntimeExecutorConfig.class));
        BTFlowMapCacheImpl cache = new BTFlowMapCacheImpl(mock(IMetadataCache.class), MoreExecutors.newDirectExecutorService(), executors);
        // Only the first id, 3, is checked later, through isCachedBt.
        cache.asyncLoadBTMetricData(3L, 5L, new long[] {11L});

        cache.clearCache();

        assertFalse(cache.isCachedBt(3L));
    }
}
