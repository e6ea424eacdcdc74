/*
 * Sits in front of an MDS metering client to check meter limits and add usage counts, and does
 * nothing when the metering flag is off. Limit checks go from checkLimits or isLimitReached into
 * checkLimitInternal, which asks the service for every meter's status. Each breaching meter then
 * has its limit looked up and a message built. That message can raise a controller event for the
 * scope entity and, when the caller asked for it, an IllegalOperationException. Events are
 * throttled to one per hour through a single volatile timestamp that all meters and scopes share.
 * Unchecked failures of the remote calls are counted in error metrics and rethrown.
 */
package com.appdynamics.metering;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.metering.client.MdsMeteringClient;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.logging.ReportMethodExecutionTimeMetric;
import com.appdynamics.platform.services.metering.NotMeteredException;
import com.appdynamics.platform.services.metering.client.LimitCheckResponse;
import com.appdynamics.platform.services.metering.client.MeterStatus;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControllerMeteringClient {

    private static final Logger log = LoggerFactory.getLogger(ControllerMeteringClient.class);

    // don't send notification more often than once every hour
    private static final long EVENT_NOTIFICATION_PERIOD_MS = TimeUnit.HOURS.toMillis(1);

    private static final String METERING_SERVICE_CHECK_LIMIT_PREFIX = "Metering Service|Check Limit|";
    private static final String METERING_SERVICE_UPDATE_COUNT_PREFIX = "Metering Service|Update Count|";

    /**
     * Used as an annotation value, so it must stay a compile-time constant expression.
     */
    public static final String METERING_CHECK_LIMIT_AVG_RESP_TIME = METERING_SERVICE_CHECK_LIMIT_PREFIX + "Average Response Time";
    public static final String METERING_CHECK_LIMIT_ERRORS = METERING_SERVICE_CHECK_LIMIT_PREFIX + "Errors";
    public static final String METERING_UPDATE_COUNT_AVG_RESP_TIME = METERING_SERVICE_UPDATE_COUNT_PREFIX + "Average Response Time";
    public static final String METERING_UPDATE_COUNT_ERRORS = METERING_SERVICE_UPDATE_COUNT_PREFIX + "Errors";

    private final IEventManagerInternal eventManager;
    private final MdsMappingRowManager mdsMappingRowManager;
    private final MdsMeteringClient mdsMeteringClient;

    /**
     * Starts at 0, so the first event goes out as soon as the clock reads more than one hour.
     * Volatile so every thread sees the latest write.
     */
    private volatile long lastEventTimestamp = 0l;

    @Inject
    public ControllerMeteringClient(final IEventManagerInternal eventManager,
                                    final MdsMappingRowManager mdsMappingRowManager,
                                    final MdsMeteringClient mdsMeteringClient) {
        this.eventManager = eventManager;
        this.mdsMappingRowManager = mdsMappingRowManager;
        this.mdsMeteringClient = mdsMeteringClient;
    }

    /**
     * Checks limit status for the given meter. Throws IllegalOperationException when limit is
     * breached.
     */
    public void checkLimit(final MeterReference meterReference) throws ServerException {
        // Delegates to checkLimits, so the metering flag check and the throwing behaviour are the
        // same as for a set.
        checkLimits(Collections.singleton(meterReference));
    }

    @ReportMethodExecutionTimeMetric(metricName = METERING_CHECK_LIMIT_AVG_RESP_TIME)
    protected MeterStatus checkLimitInternal(final Set<MeterReference> meterReferences, final boolean throwException) throws ServerException {
        try {
            final LimitCheckResponse limitCheckResponse = mdsMeteringClient.checkLimits(meterReferences);
            for (Map.Entry<MeterReference, MeterStatus> entry : limitCheckResponse.getStatus().entrySet()) {
                final MeterReference meterReference = entry.getKey();
                final MeterStatus meterStatus = entry.getValue();
                sendEvent(meterReference, meterStatus, throwException);
            }
            return limitCheckResponse.getSummaryStatus();
        } catch (RuntimeException e) {
            AgentReportingHelper.reportCountMetric(METERING_CHECK_LIMIT_ERRORS, 1);
            throw e;
        }
    }

    public void checkLimits(final Set<MeterReference> meterReferences) throws ServerException {
        // With metering off the service is never called, so there is no check, no event and no
        // exception.
        if (!ControllerFlags.getInstance().isMeteringEnabled()) {
            return;
        }

        checkLimitInternal(meterReferences, true);
    }

    public boolean isLimitReached(final MeterReference meterReference) throws ServerException {
        return isLimitReached(Collections.singleton(meterReference));
    }

    public boolean isLimitReached(final Set<MeterReference> meterReferences) throws ServerException {
        if (!ControllerFlags.getInstance().isMeteringEnabled()) {
            // With metering off, limits are always reported as not reached.
            return false;
        }

        final MeterStatus meterStatus = checkLimitInternal(meterReferences, false);
        // Either kind of breach counts as reached: SOFT_LIMIT_REACHED gives true, while
        // NOT_METERED or any non-breach status gives false.
        return meterStatus == MeterStatus.SOFT_LIMIT_REACHED || meterStatus == MeterStatus.HARD_LIMIT_REACHED;
    }

    public long getCount(final MeterReference meterReference) throws NotMeteredException {
        // Not gated by the metering flag; NotMeteredException propagates to the caller.
        return mdsMeteringClient.getCount(meterReference);
    }

    public void addCount(final MeterReference meterReference, final long count) {
        addCounts(Collections.singleton(meterReference), count);
    }

    @ReportMethodExecutionTimeMetric(metricName = METERING_UPDATE_COUNT_AVG_RESP_TIME)
    public void addCounts(final Set<MeterReference> meterReferences, final long count) {
        if (!ControllerFlags.getInstance().isMeteringEnabled()) {
            return;
        }

        try {
            mdsMeteringClient.addCounts(meterReferences, count);
        } catch (NotMeteredException e) {
            AgentReportingHelper.reportCountMetric(METERING_UPDATE_COUNT_ERRORS, 1);
            log.error(e.getMessage());
        } catch (RuntimeException e) {
            AgentReportingHelper.reportCountMetric(METERING_UPDATE_COUNT_ERRORS, 1);
            throw e;
        }
    }

    /**
     * Not gated by the metering flag.
     */
    public void syncMeterConfig() {
        mdsMeteringClient.syncMeterConfig();
    }

    private void sendEvent(final MeterReference meterReference,
                           final MeterStatus meterStatus,
                           final boolean throwException) throws ServerException {

        try {
            // NOT_METERED is only logged, a soft breach uses the optional soft limit, a hard
            // breach uses the hard limit, and every other status is ignored.
            switch (meterStatus) {
                case NOT_METERED:
                    log.error("Missing meter configuration for meter {}", meterReference);
                    break;
                case SOFT_LIMIT_REACHED: {
                    // If no soft limit is set, nothing beyond a log line happens, even when
                    // throwException is true.
                    final Optional<Long> limitOptional = mdsMeteringClient.getSoftLimit(meterReference);
                    if (limitOptional.isPresent()) {
                        sendEvent(meterReference, limitOptional.get(), throwException);
                    } else {
                        log.error("Soft limitOptional reached but not set for meter {}", meterReference);
                    }
                    break;
                }
                case HARD_LIMIT_REACHED: {
                    final long limit = mdsMeteringClient.getHardLimit(meterReference);
                    sendEvent(meterReference, limit, throwException);
                    break;
                }
                default:
                    // Meter is not breaching the limit, do nothing
            }
        } catch (NotMeteredException e) {
            log.error(e.getMessage());
        }
    }

    private void sendEvent(final MeterReference meterReference,
                           final long limit,
                           final boolean throwException) throws ServerException {

        // The meter's entity type is an MDS type. It is mapped back to a controller EntityType,
        // and a missing mapping throws InternalServerException whether or not throwException is
        // set.
        final String mdsEntityType = meterReference.getEntityType();

        final Optional<EntityType> entityTypeOpt =
            mdsMappingRowManager.getControllerEntityTypeForMdsEntityType(mdsEntityType);
        if (!entityTypeOpt.isPresent()) {
            throw new InternalServerException("Missing entity type definition for MDS entity type "
                    + mdsEntityType);
        }

        final EntityType entityType = entityTypeOpt.get();

        final String errorMessage;
        // For controller scope no event is created and only the exception path applies. Example
        // message: "Limit reached for: X; Scope: Controller; Limit: 100".
        if (Objects.equals(meterReference.getScopeEntityType(), "Controller")) {
            // controller scope request
            errorMessage = "Limit reached for: " + entityType + "; Scope: Controller; Limit: " + limit;
        } else {
            // The scope id is an MDS GUID that must resolve to a controller entity definition,
            // otherwise InternalServerException is thrown.
            final String mdsScopeEntityId =  meterReference.getScopeEntityId();

            final Optional<IEntityDefinition> scopeEntityDefOpt =
                mdsMappingRowManager.getControllerEntityDefinitionByMdsGuid(mdsScopeEntityId);
            if (!scopeEntityDefOpt.isPresent()) {
                throw new InternalServerException("Missing entity definition for MDS entity id "
                        + mdsScopeEntityId);
            }

            final IEntityDefinition scopeEntityDef = scopeEntityDefOpt.get();

            errorMessage = "Limit reached for: " + entityType + "; Scope: "
                    + scopeEntityDef.getEntityType() + "; Id: " + scopeEntityDef.getEntityId()
                    + "; Limit: " + limit;

            // The event is attempted before the exception is thrown, so a non-throwing
            // isLimitReached call can still produce an event, subject to the hourly throttle.
            sendEvent(new EntityDefinition(scopeEntityDef.getEntityType(),
                    scopeEntityDef.getEntityId()), errorMessage);
        }

        if (throwException) {
            final IllegalOperationException exception = new IllegalOperationException(errorMessage);
            exception.disableLoggingExceptionInInterceptor();
            throw exception;
        }
    }

    private void sendEvent(final EntityDefinition scopeEntityDef, final String errorMessage) throws ServerException {
        final long currentTime = ClockUtils.getCurrentTime();

        // The gap must be strictly greater than one hour. If the last event was at 1,000,000 ms, a
        // breach at 4,600,000 ms is dropped and one at 4,600,001 ms is sent. Dropped messages are
        // not queued.
        if (currentTime - lastEventTimestamp > EVENT_NOTIFICATION_PERIOD_MS) {
            EventInternal event = new EventInternal();
            event.setEventTime(currentTime);
            event.setEndTime(currentTime);

            event.setEventSummary(errorMessage);
            event.setEventType(EventType.CONTROLLER_METADATA_REGISTRATION_LIMIT_REACHED);
            event.setGuid(UUID.randomUUID().toString());
            event.setSeverity(NotificationSeverity.ERROR);
            event.setTriggeredEntity(scopeEntityDef);
            // The only affected entity recorded is the scope entity itself.
            final Map<EntityType, Set<Long>> affectedEntities = Collections.singletonMap(scopeEntityDef.getEntityType(),
                    Collections.singleton(scopeEntityDef.getEntityId()));
            event.setAffectedEntities(affectedEntities);
            event.setEventDetails(new HashMap<>());

            eventManager.createEventInternal(new EventOwner(scopeEntityDef.getEntityType(),
                    scopeEntityDef.getEntityId()), event);

            // The timestamp is updated only after createEventInternal returns, so if event
            // creation throws, the next breach tries again.
            lastEventTimestamp = currentTime;
        }
    }

}
