/*
 * Accepts agent event uploads for the "events" URI and sends each payload down one of two paths,
 * chosen per request by a controller flag. The legacy path validates the request and checks every
 * event's timestamp for clock skew. It also disables database monitor configs named by
 * jdbcAuthFailure events, fills in missing GUIDs and hands the batch to the event receiver unless
 * storage is full. The DIS path resolves the caller's account from the metadata cache and passes
 * the request to an adapter taken from the DIS injector. Both paths end with a success message,
 * while a rejection writes an error response or nothing.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.appdynamics.dis.DisInjectorHolder;
import com.appdynamics.events.dis.guice.EventsUploadAdapter;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.base.Optional;
import com.google.inject.Injector;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AccountSummary;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.event.IEventDataWriter;
import com.fenvetra.ee.controller.beans.agent.event.IEventReceiver;
import com.fenvetra.ee.controller.beans.manage.AgentDiagnosticMetricsReporter;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.EventDataProtocolBufferRequest;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.EventDataProtocolBufferRequestMapless;
import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.EventDataRequest;
import com.fenvetra.ee.rest.controller.request.spi.controller.IEventControllerDataRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@MappedContextualLoggingType(ContextualLoggingType.EVENTS)
public class EventHandler extends AControllerAgentServletHandler<IEventControllerDataRequest> {
	/**
	 * Taken from the global Guice injector when the handler is built, and used only by the DIS
	 * path to turn the current user's account name into an account record.
	 */
	private final IMetadataCache metadataCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
	
    /**
     * These four are global beans fetched from the context in the constructor; the legacy path
     * uses all of them and the DIS path uses none.
     */
    private final IEventReceiver receiver;
    private final IEventDataWriter writer;
    private final IDBMonService dbMonService;
    private final IAccountManager accountManager;

    public EventHandler(Context context) {
        super(context);
        writer = context.getGlobalBeanInstance(IEventDataWriter.class);
        receiver = context.getGlobalBeanInstance(IEventReceiver.class);
        dbMonService = context.getGlobalBeanInstance(IDBMonService.class);
        accountManager = context.getGlobalBeanInstance(IAccountManager.class);
    }

    @Override
    public String getURIIdentifier() {
        return "events";
    }

    @Override
    protected String getLoggerName() {
        return "com.appdynamics.AGENT.EVENTS_UPLOAD";
    }

    @Override
    protected void _handleRequest(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException, RequestReadException, ServerException {
        ILogger logger = getLegacyLogger();
        logger.debug("RECEIVED EVENT RAW!!!  size: " + request.getContentLength());

        IEventControllerDataRequest eventDataRequest = this.getPayloadRequest();
        String machineId = eventDataRequest.getMachineId();
        // The controller flag selects the DIS event pipeline or the legacy pipeline
        if (ControllerFlags.getInstance().isDisEventProcessingEnabled()) {
            disResponse(eventDataRequest, response, machineId, logger);
        } else {
            legacyResponse(eventDataRequest, response, machineId, logger);
        }
    }

    private void legacyResponse(IEventControllerDataRequest eventDataRequest, HttpServletResponse response,
                                String machineId, ILogger logger) throws ServerException, IOException {

        // A true result ends the request here, before any event is checked or saved.
        boolean agentCompatible = sendFailureResponseIfValidationFails(eventDataRequest, response, false, false);
        if (agentCompatible) return;

        long machine, componentNodeId;
        // For the DB agent sentinel id, both ids are forced to 0 instead of being read from the
        // request, and that 0 node is what the skew checks, metrics and saveEvents then receive.
        if ("DBAGENT_MACHINE_ID".compareTo(machineId) == 0) {
            machine = 0;
            componentNodeId = 0;
        } else {
            componentNodeId = eventDataRequest.getComponentNodeId();
            machine = eventDataRequest.getMachine();
        }
        final AgentDiagnosticMetricsReporter metricsReporter = AgentDiagnosticMetricsReporter.getInstance();
        List<Long> dbConfigIds = new ArrayList<Long>();
        List<AgentEventData> events = eventDataRequest.getEvents();
        for (AgentEventData eventData : events) {
            final long uploadTime = eventData.getTimestamp();
            // The first skewed timestamp aborts the whole batch: one error is counted for the
            // node, nothing is saved and no configs are disabled, though earlier events may
            // already have been given GUIDs.
            if (checkTimeSkewFailure(uploadTime, componentNodeId, machineId, response)) {
                metricsReporter.reportMetricValueForNode(componentNodeId, "Agent|Event Upload|Time skews Errors", 1);
                return;
            }
            // Collects the triggered entity id of each DB_MONITOR_CONFIG event with subtype
            // jdbcAuthFailure; a repeated id is added again.
            if (isDbAgentAuthfailure(eventData)) {
                long dbConfigId = eventData.getTriggeredEntity().getEntityId();
                dbConfigIds.add(dbConfigId);
            }

            // Only missing GUIDs are filled, so ids sent by the agent are kept, and each remaining
            // event gets a random UUID before saving.
            if (eventData.getGuid() == null) {
                eventData.setGuid(UUID.randomUUID().toString());
            }
        }
        // Configs are disabled before the storage check, so they change even when the batch is
        // then refused as overflow.
        if (!dbConfigIds.isEmpty()) {
            sendDbConfigUpdates(dbConfigIds, logger);
        }
        // On overflow the whole batch is refused: the metric records the event count, for example
        // 25 for a 25-event upload, and the agent gets an internal server error instead of a
        // success message.
        if (writer.checkEventDataOverflow()) {
            logger.warn("Event storage is full, rejecting new events from node: " + componentNodeId);
            int numEvents = events.size();
            metricsReporter.reportMetricValueForNode(componentNodeId, "Agent|Event Upload|Events Exceeding Limit", numEvents);
            writeErrorResponse(response, new InternalServerException("Could not Process Events because system is overloaded."));
            return;
        }
        receiver.saveEvents(events, 0, componentNodeId, machine, logger);
        IEventControllerDataRequest eventDataResponse = this.getPayloadResponse();
        eventDataResponse.sendSuccessMessage(response, "Processed Events.", false);
    }

    private void disResponse(IEventControllerDataRequest eventDataRequest, HttpServletResponse response,
                             String machineId, ILogger logger) throws ServerException, IOException {
        // No validation, skew check or overflow check runs on this path; the user's account name
        // is the only key used to find the account.
        UserProto.User user = userAccMgr.getCurrentUserProto();
        AccountProto.Account account = metadataCache.getAccountByName(user.getAccountName());
        // A missing account or access key ends the request after a warning, with no success
        // message written.
        if (account == null || account.getAccessKey() == null) {
            logger.warn("DISE0001: Could not find account key for agent on account:" + user.getAccountName());
            return;
        }
        final Optional<Injector> injector = DisInjectorHolder.getInjector();
        // Without a DIS injector the packet is dropped with a warning, yet the agent still gets
        // the success message below.
        if (injector.isPresent()) {
            final EventsUploadAdapter eventUploadAdapter = injector.get().getInstance(EventsUploadAdapter.class);
            eventUploadAdapter.process(user, account, machineId, eventDataRequest);
        } else {
            logger.warn("DISE0001: Event packet dropped as DIS Event pipeline is not initialized");
        }

        IEventControllerDataRequest eventDataResponse = this.getPayloadResponse();
        eventDataResponse.sendSuccessMessage(response, "Processed Events.", false);
    }

    private void sendDbConfigUpdates(List<Long> dbConfigIds, ILogger logger) {
        // Starts at -1 so the warning shows -1 when the account summary lookup itself fails.
        long accountId = -1;
        try {
            final AccountSummary accountSummary = accountManager.getCurrentAccountSummary();
            accountId = accountSummary.getId();
            // Passes false for all collected ids; any exception is logged and swallowed, so the
            // events are still saved afterwards.
            dbMonService.dbMonitorConfigStore(accountId).updateStatusByIds(dbConfigIds, false);
        } catch (Exception e) {
            logger.warn(String.format("Could not disable configs %s in account %d in response to jdbcAuthFailure", dbConfigIds, accountId), e);
        }
    }

    @Override
    protected String getRequestProcessFailureMessage() {
        return "Failed handling request to upload Events. ";
    }

    @Override
    protected boolean isBinaryRequest() {
        return true;
    }

    @Override
    protected Class getRequestPayloadClass(HttpServletRequest request) {
        // Checked in this order, so a request matching both protobuf checks is read as
        // EventDataProtocolBufferRequest, and one matching neither as EventDataRequest.
        if (isProtocolBufferRequest(request))
            return EventDataProtocolBufferRequest.class;
        if (isProtocolBufferRequest2(request))
            return EventDataProtocolBufferRequestMapless.class;
        else
            return EventDataRequest.class;
    }

    @Override
    protected boolean doLicenseCheckOnValidation() {
        return true;
    }

    private boolean isDbAgentAuthfailure(AgentEventData eventData) {
        final EntityDefinition entityDefinition = eventData.getTriggeredEntity();
        final String eventSubType = eventData.getSubType();

        // A missing entity, entity type or subtype counts as no auth failure instead of throwing.
        if (entityDefinition == null || entityDefinition.getEntityType() == null || eventSubType == null) {
            return false;
        }
        EntityType entityType = entityDefinition.getEntityType();
        return entityType.equals(EntityType.DB_MONITOR_CONFIG) && eventSubType.equals("jdbcAuthFailure");
    }

}
