/*
 * Unit tests for RevokedTokenPurgerTask built on Mockito mocks of its config, API client resource
 * and root-context session service. The stubbed runAsRootContext result acts as the count purged
 * in one batch. A count equal to the batch size should make the task read the purge interval and
 * run again, while a smaller count should end it after a single call.
 */
package com.appdynamics.platform.services.auth.impl.scheduler;

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.when;

import com.appdynamics.platform.services.auth.ApiClientResource;
import com.appdynamics.platform.services.auth.impl.service.AuthenticationServiceConfig;
import com.appdynamics.platform.services.common.BackgroundRequestContextSessionService;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class RevokedTokenPurgerTaskTest {

  private ApiClientResource apiClientResource;
  private AuthenticationServiceConfig authenticationServiceConfig;
  private BackgroundRequestContextSessionService requestContextSessionService;
  private RevokedTokenPurgerTask revokedTokenPurgerTask;

  /**
   * Runs before each test, so every test gets fresh mocks and a fresh task and no stub or recorded
   * call leaks between tests.
   */
  @BeforeMethod
  public void setup() {

    apiClientResource = mock(ApiClientResource.class);
    authenticationServiceConfig = mock(AuthenticationServiceConfig.class);
    requestContextSessionService =
        mock(BackgroundRequestContextSessionService.class);

    revokedTokenPurgerTask =
        new RevokedTokenPurgerTask(apiClientResource, authenticationServiceConfig,
            requestContextSessionService);
  }

  @Test
  public void testPurgerTask_fullBatch() throws Exception {
    int batchSize = 1000;
    when(authenticationServiceConfig.getTokenPurgerBatchSize()).thenReturn(batchSize);
    when(authenticationServiceConfig.getBatchTokenPurgeInterval()).thenReturn(10L);
    // The first call returns 1000, equal to the batch size, so the task goes on to a second batch;
    // the second returns 1, which stops it.
    when(requestContextSessionService.runAsRootContext(any()))
        .thenReturn(batchSize)
        .thenReturn(1);

    revokedTokenPurgerTask.run();
    // Checks only that the interval was read exactly once; the number of batches run is not
    // verified.
    verify(authenticationServiceConfig).getBatchTokenPurgeInterval();
  }

  /**
   * In the test below, server will return a non-batchSize purge
   * count, which means task returns.
   *
   * @throws Exception
   */
  @Test
  public void testPurgerTask_nonFullBatch() throws Exception {

    int batchSize = 1000;
    when(authenticationServiceConfig.getTokenPurgerBatchSize()).thenReturn(batchSize);
    when(requestContextSessionService.runAsRootContext(any()))
        .thenReturn(1);

    revokedTokenPurgerTask.run();
    verify(authenticationServiceConfig).getTokenPurgerBatchSize();
    verify(requestContextSessionService).runAsRootContext(any());

    // Proves the task made no further calls, so after a partial batch it neither reads the purge
    // interval nor touches the API client resource.
    verifyNoMoreInteractions(authenticationServiceConfig, requestContextSessionService, apiClientResource);
  }

}
