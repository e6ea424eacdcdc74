/*
 * Starts an account flow map health session on a fetcher built entirely from Mockito mocks, then
 * reads the session back by the id it returned and checks that it already reports fetching as
 * finished. The executor is a mock, so any task handed to it never runs. The finished flag
 * therefore cannot come from background work and has to be set while the session is being started.
 */
package com.fenvetra.ee.controller.beans.federation;

import static org.mockito.Mockito.mock;
import static org.testng.Assert.assertTrue;

import com.appdynamics.apm.controller.api.account.AccountResource;
import com.appdynamics.apm.controller.api.metadata.cache.ApmMetadataCache;
import com.appdynamics.apm.federation.api.FederationConfigurationService;
import com.appdynamics.apm.federation.api.IFederationClientFactory;
import com.appdynamics.apm.federation.api.IFederationConfigManagerInternal;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;

import java.util.Collections;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.testng.annotations.Test;

/**
 * The UI polls an account flow map's health session until it is finished.
 */
public class FederatedEntityHealthFetcherTest {

    @Test
    public void accountFlowMapSessionWithNoFriendAccountToFetchFromIsFinished() throws Exception {
        // The federated app's metadata is not found, so no friend account is left to ask.
        FederatedEntityHealthFetcher fetcher = new FederatedEntityHealthFetcher(mock(Logger.class),
                mock(IFederationConfigManagerInternal.class), mock(IFederationEntityMetadataManagerInternal.class),
                mock(FederationConfigurationService.class), mock(IFederationClientFactory.class),
                mock(AccountResource.class), mock(ApmMetadataCache.class), mock(ExecutorService.class));

        // The returned id is the only handle to the session; getHealthData looks it up on this
        // same fetcher instance.
        String sessionId = fetcher.startAccountFlowMapFetchingSession(Collections.singletonList(1L),
                Collections.singletonList(2L), null);

        // This read comes straight after the start, with nothing able to run on the mocked
        // executor in between.
        assertTrue(fetcher.getHealthData(sessionId).isFinishedFetching());
    }
}
