/*
 * Purges expired revoked tokens through the API client resource, one batch per call, inside a root
 * request context. Example with a batch size of 500: the calls remove 500, then 500, then 120, so
 * the task sleeps twice and makes three calls before returning.
 */
package com.appdynamics.platform.services.auth.impl.scheduler;

import com.appdynamics.platform.services.auth.ApiClientResource;
import com.appdynamics.platform.services.auth.impl.service.AuthenticationServiceConfig;
import com.appdynamics.platform.services.common.BackgroundRequestContextSessionService;
import com.google.inject.Inject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Removes the expired revoked tokens in batches, as root. While a purge removes a full batch,
 * more expired tokens may remain, so the task pauses for the configured interval and purges again;
 * a smaller batch ends the run.
 */
public class RevokedTokenPurgerTask implements Runnable {

    private static final Logger logger = Logger.getLogger(RevokedTokenPurgerTask.class.getName());

    private final ApiClientResource apiClientResource;
    private final AuthenticationServiceConfig authenticationServiceConfig;
    private final BackgroundRequestContextSessionService requestContextSessionService;

    @Inject
    public RevokedTokenPurgerTask(ApiClientResource apiClientResource,
                                  AuthenticationServiceConfig authenticationServiceConfig,
                                  BackgroundRequestContextSessionService requestContextSessionService) {
        this.apiClientResource = apiClientResource;
        this.authenticationServiceConfig = authenticationServiceConfig;
        this.requestContextSessionService = requestContextSessionService;
    }

    @Override
    public void run() {
        // The batch size is read once per run, but the pause interval is read again before every
        // sleep.
        final int batchSize = authenticationServiceConfig.getTokenPurgerBatchSize();
        try {
            while (true) {
                // A null result counts as nothing purged and ends the run.
                Integer purged = requestContextSessionService.runAsRootContext(
                        () -> apiClientResource.purgeExpiredTokens(batchSize));
                // Only a full batch means more tokens may remain, so any smaller count stops the
                // loop.
                if (purged == null || purged < batchSize) {
                    return;
                }
                Thread.sleep(authenticationServiceConfig.getBatchTokenPurgeInterval());
            }
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the thread's owner can see it, and the run ends
            // without logging.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Any other failure is logged and swallowed, so run() always returns normally.
            logger.log(Level.WARNING, "Unable to purge the expired revoked tokens", e);
        }
    }
}
