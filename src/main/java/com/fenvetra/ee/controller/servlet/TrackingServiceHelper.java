/*
 * Sends a usage event for a public API call, with its response time, to the tracking service,
 * which is fetched from the injector on every call. Success and failure messages go through a
 * throttling logger, and Throwable is caught so a telemetry failure reaches the caller only as a
 * false return.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.trackingservice.api.ControllerTrackingService;
import com.appdynamics.trackingservice.api.PublicAPI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to send Telemetry events to track usage for Restful APIs
 */

public class TrackingServiceHelper {

    private static final Logger logger = LoggerFactory.getLogger(TrackingServiceHelper.class.getName());

    private static final RepetitiveMessageLogger REPETITIVE_LOGGER = new RepetitiveMessageLogger(
            ServiceMarker.CONTROLLER_BEANS, ModuleMarker.CONTROLLER, logger, 2L, 60L, 1000L);

    /**
     * Returns true once sendAPIEvents returns without throwing. Otherwise it returns false and
     * logs a warning under the same message id as the success log.
     */
    public static boolean sendTelemetryEvents(PublicAPI api, long responseTimeInMillis) {
        try {
            ControllerTrackingService trackingService = GuiceEJBInjectorHolder.getInjector().getInstance(ControllerTrackingService.class);
            trackingService.sendAPIEvents(api, responseTimeInMillis);
            REPETITIVE_LOGGER.throttleWithoutArgumentLogDebug("ID000590", String.format("Submit telemetry events for %s", api.getName()));
            return true;
        } catch (Throwable t) {
            REPETITIVE_LOGGER.throttleWithoutArgumentLogWarn("ID000590", String.format("Failed to submit telemetry events for %s", api.getName()), t);
            return false;
        }
    }
}
