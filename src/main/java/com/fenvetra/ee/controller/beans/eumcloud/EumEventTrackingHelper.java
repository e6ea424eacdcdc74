/*
 * Sends an "Eum App Instrumented" tracking event for a registered EUM application, attributed to
 * its account and to the identity that created the application. The send method first resolves
 * that creator's identity id through the application DAO. It then builds the product, application
 * id and web-or-mobile type properties and passes them to the tracking service. A failure in
 * either step is logged through a throttled logger and never thrown to the caller. An identity id
 * of 0, returned when the lookup fails, suppresses the event.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.trackingservice.api.ControllerTrackingService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EumEventTrackingHelper {

    /**
     * These three values are passed to RepetitiveMessageLogger as its message count, turnover
     * seconds and maximum entry count.
     */
    private static final long DEFAULT_CACHE_MAX_MESSAGE_COUNT = 1; // 1(logging)
    private static final long DEFAULT_CACHE_TURNOVER_TIME_SECS = 10; // Resets every 10 seconds when the controller logs the same message
    private static final long DEFAULT_CACHE_MAX_ENTRY = 1_000L;
    /**
     * Both failure paths log under this single ID.
     */
    private static final String EUM_EVENT_TRACKING_HELPER_LOG_ID = "ID000603";

    private static final Logger LOGGER = LoggerFactory.getLogger(EumEventTrackingHelper.class.getName());

    private static final RepetitiveMessageLogger REPETITIVE_LOGGER = new RepetitiveMessageLogger(
            ServiceMarker.CONTROLLER_BEANS,
            ModuleMarker.CONTROLLER,
            LOGGER,
            DEFAULT_CACHE_MAX_MESSAGE_COUNT,
            DEFAULT_CACHE_TURNOVER_TIME_SECS,
            DEFAULT_CACHE_MAX_ENTRY);

    private ControllerTrackingService controllerTrackingService;
    private ApplicationDao applicationDao;

    @Inject
    public EumEventTrackingHelper(@NonNull ApplicationDao applicationDao,
                                  @NonNull ControllerTrackingService controllerTrackingService) {
        this.applicationDao = applicationDao;
        this.controllerTrackingService = controllerTrackingService;
    }

    /**
     * Any exception, including a missing application or a null creator, is logged and mapped to 0.
     */
    private long getCreatedByIdentityIdForApp(long accountId, long applicationId) {
        try {
            ApplicationEntity applicationEntity = applicationDao.getApplicationEntity(accountId, applicationId);
            IdentityEntity identityEntity = applicationEntity.getCreatedBy();
            return identityEntity.getId();
        } catch (Exception e) {
            REPETITIVE_LOGGER.throttleWithArgumentLogError(EUM_EVENT_TRACKING_HELPER_LOG_ID,
                    "Failed to get created by identity id for app", e);
        }
        return 0;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void sendEumAppInstrumentedTrackEvent(RegisteredApplicationInfo registeredApplicationInfo) {
        try {
            long identityId = getCreatedByIdentityIdForApp(registeredApplicationInfo.getAccountID(),
                    registeredApplicationInfo.getAppId());
            // A 0 id means the lookup failed, so no event is sent rather than one with no
            // identity.
            if (identityId != 0) {
                Map<String, String> eventProperties = new HashMap<>();
                eventProperties.put("Product", "EUM");
                eventProperties.put("applicationId", Long.toString(registeredApplicationInfo.getAppId()));
                // The mobile flag selects MOBILE, and otherwise the type is reported as WEB.
                eventProperties.put("EUM Application Type", registeredApplicationInfo.isMobileEnabled() ?
                        ApplicationType.MOBILE.toString() : ApplicationType.WEB.toString());

                controllerTrackingService.sendTrackEventWithAccountAndIdentity("Eum App Instrumented", eventProperties,
                        registeredApplicationInfo.getAccountID(), identityId);
            }
        } catch (Exception e) {
            REPETITIVE_LOGGER.throttleWithArgumentLogError(EUM_EVENT_TRACKING_HELPER_LOG_ID,
                    "Failed to send EUM telemetry events", e);
        }
    }

}
