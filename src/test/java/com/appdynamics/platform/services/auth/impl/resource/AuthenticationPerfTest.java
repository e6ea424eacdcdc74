/*
 * Times repeated authentication and token validation for an API client, first on one thread and
 * then on 50 threads at once. Both tests funnel into the same helper, which creates its own API
 * client as the system account, logs out, authenticates it numLoops times while collecting the
 * tokens, then validates every token, logging how long each phase took. Worker threads store any
 * Throwable in a field, and the multi-threaded test reads it only after joining every thread, then
 * fails the test with it.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.BaseAuthResourceIntegrationTest;
import com.appdynamics.platform.services.auth.model.AuthenticationRequest;
import com.appdynamics.platform.services.auth.model.AuthenticationResponse;
import com.appdynamics.platform.services.common.PrincipalType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Tests for {@link AuthenticationResource} implementation.
 */
public class AuthenticationPerfTest extends BaseAuthResourceIntegrationTest {
    private static final Logger log = LoggerFactory.getLogger(AuthenticationPerfTest.class);

    /**
     * 10 * 1000 is 10,000 authentications followed by 10,000 validations on the single thread.
     */
    private static final int NUM_OF_LOOPS_SINGLE_THREAD = 10 * 1000;
    /**
     * With 50 threads at 1000 loops each, the multi-threaded test performs 50,000 authentications
     * and 50,000 validations in total.
     */
    private static final int NUM_OF_LOOPS_MULTI_THREAD = 1000;
    private static final int NUM_OF_THREADS = 50;

    @Test
    public void testTokenGenerationAndValidationInSingleThread() {
        testTokenGenerationAndValidationInternal(NUM_OF_LOOPS_SINGLE_THREAD);
    }

    @Test
    public void testTokenGenerationAndValidationMultiThreaded() throws Exception {
        long begin = System.currentTimeMillis();
        TokenGenerationValidationWorkerThread[] threads = new TokenGenerationValidationWorkerThread[NUM_OF_THREADS];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new TokenGenerationValidationWorkerThread(NUM_OF_LOOPS_MULTI_THREAD);
            threads[i].start();
        }
        // Every thread must be joined before any failure field is read; otherwise a still-running
        // worker could fail after its check had passed.
        for (TokenGenerationValidationWorkerThread thread : threads) {
            thread.join();
        }
        for (TokenGenerationValidationWorkerThread thread : threads) {
            if (thread.failure != null) {
                // The first failed worker stops the test, and its stored Throwable becomes the
                // cause of the reported failure.
                Assert.fail("Worker thread " + thread.getName() + " failed.", thread.failure);
            }
        }
        long end = System.currentTimeMillis();
        log.info("ID000141 Time taken for token generation/validation test is {} ms for {} threads.",
                (end - begin), NUM_OF_THREADS);
    }

    private void testTokenGenerationAndValidationInternal(int numLoops) {
        // Create an API client
        loginService.loginAsSystem();
        // Each call creates its own randomly generated client, so concurrent workers never share a
        // client under the same account id as AuthEntityToDtoMapperTest uses.
        Model.ApiClient apiClient = createRandomApiClient("00000000-0000-0000-0000-000000000001");
        apiClientResource.create(apiClient);
        loginService.logout();

        // The principal name is the client name qualified with "@system", and the credential is
        // the client's secret.
        AuthenticationRequest authenticationRequest = new AuthenticationRequest(
                apiClient.getName() + "@system", apiClient.getSecret(), PrincipalType.API_CLIENT, true);
        long startTime = System.currentTimeMillis();
        // Tokens are kept so that the second loop can time validation on its own, apart from token
        // creation.
        String[] tokens = new String[numLoops];
        for (int i = 0; i < numLoops; i++) {
            AuthenticationResponse authenticationResponse = authenticationResource.authenticate(authenticationRequest);
            Assert.assertNotNull(authenticationResponse);
            Assert.assertTrue(authenticationResponse.isAuthenticated());
            tokens[i] = authenticationResponse.getAuthToken();
        }
        long endTime = System.currentTimeMillis();
        log.info("##### authentication/token creation takes {} for {} loops.", endTime - startTime, numLoops);

        startTime = System.currentTimeMillis();
        for (int i = 0; i < numLoops; i++) {
            // Only the time taken is recorded here; the returned tokens are not checked.
            authenticationResource.validateAuthToken(tokens[i]);
        }
        endTime = System.currentTimeMillis();
        log.info("##### Auth token validation takes {} for {} loops.", endTime - startTime, numLoops);
    }

    private class TokenGenerationValidationWorkerThread extends Thread {
        private int numOfLoops;
        /**
         * The field is volatile so that a failure written by a worker is visible to the thread
         * that reads it after join.
         */
        private volatile Throwable failure;

        TokenGenerationValidationWorkerThread(int numOfLoops) {
            this.numOfLoops = numOfLoops;
        }

        @Override
        public void run() {
            try {
                testTokenGenerationAndValidationInternal(numOfLoops);
            } catch (Throwable t) {
                failure = t;
            }
        }
    }
}
