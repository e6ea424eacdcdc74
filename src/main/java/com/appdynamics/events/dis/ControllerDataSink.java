/*
 * Final consumer of processed event packets. publish converts each packet's event into the
 * controller's internal event form, records it in the shared in-memory event store, and passes it
 * to the event reactor, push notifications and a consumed-events count metric. When the event is a
 * jdbcAuthFailure raised against a DB monitor config, that config is also disabled in the current
 * account before the rest runs. All of this happens on the caller's thread, so the returned future
 * is already complete. A translation failure surfaces as a thrown IllegalStateException rather
 * than a failed future.
 */
package com.appdynamics.events.dis;

import com.appdynamics.alerting.policies.api.internal.EventReactorProcessorInternal;
import com.appdynamics.dis.events.packets.ProcessedPacket;
import com.appdynamics.dis.events.request.UploadMetadata;
import com.appdynamics.dis.events.store.DataSink;
import com.appdynamics.dis.events.utils.EventDataPointFactory;
import com.appdynamics.disc.instrument.ReportingFacade;
import com.appdynamics.eventsvc.dto.EventDataPoint;
import com.appdynamics.eventsvc.shared.EventServiceDTOTranslationException;
import com.appdynamics.eventsvc.translator.EventDataTranslator;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.agent.db.EventMemoryDataStore;
import com.fenvetra.ee.controller.beans.agent.event.IEventDataWriter;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.mobile.IPushNotificationManager;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.Marker;

@Singleton
public class ControllerDataSink implements DataSink {
    private IEventDataWriter eventWriter;
    private EventReactorProcessorInternal eventReactor;
    private IAccountManager accountManager;
    private IDBMonService dbMonService;
    private IPushNotificationManager pushNotificationMgr;
    private final ReportingFacade reportingFacade;
    /**
     * Metric path counted once for each event that gets past translation in publish.
     */
    private static final String EVENT_CONSUMED_FROM_DIS = "Event Relay|Controller|Consumed";

    @Inject
    public ControllerDataSink(IEventDataWriter eventWriter, EventReactorProcessorInternal eventReactor, IAccountManager accountManager, IDBMonService dbMonService,
                              IPushNotificationManager pushNotificationMgr,
                              ReportingFacade reportingFacade) {
        this.eventWriter = eventWriter;
        this.eventReactor = eventReactor;
        this.accountManager = accountManager;
        this.dbMonService = dbMonService;
        this.pushNotificationMgr = pushNotificationMgr;
        this.reportingFacade = reportingFacade;
    }

    private static final Logger logger = RepetitiveMessageLogManager.getLogger("com.appdynamics.EVENTS.DIS.READ", 1, 300000L, new Marker[]{Markers.READ_EVENTS_DIS});

    @Override
    public CompletableFuture<Void> publish(ProcessedPacket processedPacket) {
        // Captured before any conversion work and handed to the event reactor as the batch time,
        // so the reactor gets the moment publish began.
        long now = ClockUtils.getCurrentTime();

        EventDataTranslator eventDataTranslator = new EventDataTranslator<>();
        // Two-step conversion: the packet's event becomes an EventDataPoint, which the translator
        // then turns into the EventInternal that every later step uses.
        EventDataPoint eventDataPoint = EventDataPointFactory.convert(processedPacket.getEvent());
        EventInternal eventInternal;

        try {

            eventInternal = eventDataTranslator.fromEventServiceDTO(eventDataPoint);

        } catch (EventServiceDTOTranslationException e) {
            // Thrown straight out of publish, so the caller gets an exception instead of a failed
            // future, and none of the caches or listeners below see this event.
            throw new IllegalStateException("Conversion to EventService DTO failed.");
        }


        // Summary and count caches are updated for every event; the archived mark comes after both
        // adds and is keyed by the event's ID alone.
        EventMemoryDataStore.getMemoryDataStore().addEventToSummaryCache(eventInternal.convertToEventSummary());
        EventMemoryDataStore.getMemoryDataStore().addEventToCountCache(eventInternal);
        if(eventInternal.isArchived()) {
            EventMemoryDataStore.getMemoryDataStore().markAsArchived(Collections.singleton(eventInternal.getId()));
        }

        // Runs before the reactor and push notification; any failure inside it is logged and
        // swallowed, so it does not stop the rest of publish.
        sendDbConfigUpdates(eventInternal);
        eventReactor.asyncProcessBatchOfEvents(Collections.singletonList(eventInternal), now);
        pushNotificationMgr.publishEvent(eventInternal);
        reportingFacade.reportCountMetric(EVENT_CONSUMED_FROM_DIS, 1);

        UploadMetadata header = processedPacket.getHeader();
        logger.debug("DIS0035 Processed event [ID:{} Machine ID:{} Node ID:{}] from DIS",
                eventInternal.getId(), header.getMachineId(), header.getNodeId());

        return CompletableFuture.completedFuture(null);
    }

    /**
     * Acts only on DB-monitor auth failures: the triggered entity's ID is taken as the DB config
     * ID, and that one config's status is set to false in the current account.
     */
    private void sendDbConfigUpdates(EventInternal eventInternal) {
        if (isDbAgentAuthfailure(eventInternal)) {
            long dbConfigId = eventInternal.getTriggeredEntity().getEntityId();
            List<Long> dbConfigIds = Collections.singletonList(dbConfigId);

            // Starts at -1 so the warning below still has a number to print when looking up the
            // current account is the step that failed.
            long accountId = -1;
            try {
                accountId = accountManager.getCurrentAccountSummary().getId();
                dbMonService.dbMonitorConfigStore(accountId).updateStatusByIds(dbConfigIds,
                        false);
            } catch (Exception e) {
                logger.warn(String.format("DIS0035 Could not disable Db configs %s in account %d in response to" +
                        " jdbcAuthFailure", dbConfigIds, accountId), e);
            }
        }
    }

    /**
     * True only when the triggered entity and its type are present, the type is DB_MONITOR_CONFIG,
     * and the sub-type equals jdbcAuthFailure exactly (case-sensitive); a null anywhere yields
     * false instead of an exception.
     */
    private boolean isDbAgentAuthfailure(EventInternal event) {
        EntityDefinition entityDefinition = event.getTriggeredEntity();
        String eventSubType = event.getSubType();

        if ((entityDefinition != null && entityDefinition.getEntityType() != null) && eventSubType != null) {
            EntityType entityType = entityDefinition.getEntityType();
            return entityType.equals(EntityType.DB_MONITOR_CONFIG) && eventSubType.equals("jdbcAuthFailure");
        }

        return false;
    }
}
