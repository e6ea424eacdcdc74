/*
 * Creates, reads, comments on, archives, deletes and purges monitoring events for the current
 * account, and builds health rule violation and discovery events for other callers. Every write
 * ends in createEventInternal, which either publishes a packet through the DIS adapter or writes
 * through eventDataWriter and then, for accounts the EventService accepts writes for, also hands
 * the event to the EventService and the in-memory summary cache. Reads pick per call between
 * ESEventDataReader, used when the global events flag is on and the account is read-enabled, and a
 * PerfDataPersistor retriever, whose results may also be sent to EventVerifier. Read results are
 * then filtered through validateEntityDefinitions and the DB monitoring checks. Discovery events
 * are created off the caller's thread through a static SkippingExecutor that all instances share,
 * and a static flag switches health rule violation events on or off.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.appdynamics.alerting.healthrules.metadata.AffectedEntityPolicy;
import com.appdynamics.alerting.healthrules.metadata.HealthRuleEvalResult;
import com.appdynamics.alerting.policies.api.EventReactorActionTask;
import com.appdynamics.alerting.policies.api.internal.EventReactorProcessorInternal;
import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.dis.events.packets.ProcessedPacket;
import com.appdynamics.events.dis.DisAdapter;
import com.appdynamics.events.dis.util.EventDataConverter;
import com.appdynamics.events.dis.util.EventInternalData;
import com.appdynamics.eventsvc.EventService;
import com.appdynamics.eventsvc.dto.EventDataPoint;
import com.appdynamics.eventsvc.dto.RequestWrapper;
import com.appdynamics.eventsvc.reader.ESEventDataReader;
import com.appdynamics.eventsvc.shared.EventServiceException;
import com.appdynamics.eventsvc.translator.EventDataTranslator;
import com.appdynamics.eventsvc.translator.UserCommentTranslator;
import com.appdynamics.eventsvc.verifiers.EventVerifier;
import com.appdynamics.eventsvc.verifiers.VerifierAsyncClient;
import com.appdynamics.eventsvc.writer.ESEventDataWriter;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metadata.utils.IdentityTypeMapper;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.EventTypeHelper;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventCorrelationKey;
import com.fenvetra.ee.controller.api.dto.EventCountQueryScope;
import com.fenvetra.ee.controller.api.dto.EventCounts;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSimulationDataItem;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.PolicyEventDetails;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.UserComment;
import com.fenvetra.ee.controller.api.dto.policies.EntityAggregationScope;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionState;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ResponseHandle;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IEventManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.action.IActionExecutor;
import com.fenvetra.ee.controller.beans.agent.db.EventDataEraser;
import com.fenvetra.ee.controller.beans.agent.db.EventDataRetriever;
import com.fenvetra.ee.controller.beans.agent.db.EventMemoryDataStore;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IUserCommentManagerInternal;
import com.fenvetra.ee.controller.beans.mobile.IPushNotificationManager;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.beans.shared.SkippingExecutor;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.events.translate.EventEncoderFactory;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Marker;

@Stateless
@Local(value = {IEventManager.class, IEventManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class EventManagerBean extends AControllerSessionBean implements IEventManagerInternal {
    // Name of the sum metric reported once per createEventInternal call on the non-DIS path, and
    // only when metricReportingEnabled is set.
    private static final String EVENT_UPLOAD_REQUESTS_RECEIVED = "JVM|Event|Event Upload Requests Received";
    // Counted once per getEventSummariesWithDetails call, that is once per batch of cache misses
    // read from the retriever, not once per missing event.
    private static final String EVENT_SUMMARY_CACHE_MISS = "JVM|Event|Event Summary Cache Miss";
    // Static, so every bean instance submits discovery events to the same executor; enqueue is its
    // only user here, and submissions it skips complete exceptionally with a SkippedException
    // cause.
    private static final SkippingExecutor EVENT_MANAGER_EXECUTOR = createEventManagerExecutor();

    // Reference to this bean through the container; enqueue calls createEventInternal through it,
    // not through this, so the call on the executor thread still goes through the container and
    // its interceptors.
    @EJB private IEventManagerInternal myself;
    @EJB private IUserCommentManagerInternal userCommentManager;
    @EJB private IEventDataWriter eventDataWriter;
    // Used only by simulateEvent to work out which reactor actions an event would trigger.
    @Inject EventReactorProcessorInternal policyProcessor;
    @EJB IApplicationManager applicationManager;
    @EJB IApplicationComponentManagerInternal appCompMgr;
    @EJB private IDBMonService dbMonService;
    @EJB IPushNotificationManager pushNotificationMgr;
    @Inject private ESEventDataWriter esEventDataWriter;
    // Permission lookups for DB monitoring events, keyed by the account key and a DB monitor
    // config id.
    @Inject private MdsIdentityAccessClient identityAccessClient;
    @Inject private DisAdapter disAdapter;
    @Inject private EventDataConverter converter;
    @Inject private IIdentityManager identityManager;
    // Builds the run book, run book close and adjudication events that the matching create methods
    // pass to createEventInternal.
    @Inject private EventManagerHelper eventManagerHelper;
    // Passed to every EventVerifier call, which compares local read results with the verification
    // URL.
    @Inject private VerifierAsyncClient verifierAsyncClient;

	// Read-side logger; most query tracing here runs at FINE or finer and is guarded so the scope
	// string is only built when that level is on.
	private final static Logger logger = Logger.getLogger(
			"com.appdynamics.EVENTS.READ");
	// Write-side logger for DIS publication and failed or skipped discovery events, obtained from
	// RepetitiveMessageLogManager with the WRITE_EVENTS marker.
	private final static org.slf4j.Logger writeLogger =
			RepetitiveMessageLogManager.getLogger("com.appdynamics.EVENTS.WRITE", 1, 300000L,
					new Marker[] {Markers.WRITE_EVENTS});

    // Only entity definitions whose type is in this set are checked by validateEntityDefinitions;
    // any other type, such as BACKEND or DB_MONITOR_CONFIG, passes without a check.
    private static final Set<EntityType> entityTypes =
        Collections.unmodifiableSet(new HashSet<EntityType>( Arrays.asList(
                    new EntityType[] {
                        EntityType.APPLICATION,
                        EntityType.APPLICATION_COMPONENT,
                        EntityType.APPLICATION_COMPONENT_NODE,
                        EntityType.DASHBOARD,
                        EntityType.BUSINESS_TRANSACTION,
                        EntityType.USER,
                        EntityType.MACHINE_INSTANCE,
                        EntityType.WORKFLOW,
                        EntityType.POLICY,
                        EntityType.ACCOUNT
                    })));
    
    // Static and shared by all instances in this class loader; when false,
    // createHealthRuleViolationEvent returns null for every call.
    private static boolean healthRuleViolationEventsEnabled = true;


    /*
        for test only
     */
    @Inject
    @VisibleForTesting
    public EventManagerBean(IEventDataWriter eventDataWriter, EventOwnerEntityUtils eventOwnerEntityUtils, DisAdapter disAdapter, EventDataConverter eventDataConverter, IConfigurationManagerInternal configManager, IPushNotificationManager pushNotificationMgr) {
        // eventOwnerEntityUtils and configManager are not declared in this class, so these
        // assignments set inherited fields; the remaining collaborators are left to field
        // injection.
        this.eventDataWriter = eventDataWriter;
        this.eventOwnerEntityUtils = eventOwnerEntityUtils;
        this.disAdapter = disAdapter;
        this.converter = eventDataConverter;
        this.configManager = configManager;
        this.pushNotificationMgr = pushNotificationMgr;
    }

    // No-argument constructor the EJB container uses; all collaborators then arrive through @EJB
    // and @Inject fields.
    public EventManagerBean() {
        
    }

    /**
     * Disable Health Rule Violation Events.
     */
    public static void disableHealthRuleViolationEvents() {
        // Affects every bean instance at once because the flag is static.
        healthRuleViolationEventsEnabled = false;
    }

    /**
     * Enable Health Rule Violation Events.
     */
    public static void enableHealthRuleViolationEvents() {
        healthRuleViolationEventsEnabled = true;
    }

    private static SkippingExecutor createEventManagerExecutor() {
        // The executor is named "EventManager", takes its skip timeout from ControllerFlags on
        // each read of the supplier, and reports each task's wait time to
        // reportSkippingExecutorWaitTime.
        return SkippingExecutor.create(
                "EventManager",
                () -> 1,
                ControllerFlags.getInstance()::getEventManagerSkipTimeoutMillis,
                EventManagerBean::reportSkippingExecutorWaitTime);
    }

    // Visible for testing
    @VisibleForTesting
    public static SkippingExecutor getEventManagerExecutor() {
        return EVENT_MANAGER_EXECUTOR;
    }

    // Wait times are only written to the log at FINE level; nothing is recorded otherwise.
    private static void reportSkippingExecutorWaitTime(long waitTimeMillis) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(
                    "EventManager's SkippingExecutor wait time was " + waitTimeMillis + " ms.");
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public long createCustomEvent(EventOwner eventOwner, EventSummary eventSummary, EventDetails eventDetails, String commentStr) throws ServerException {

        // The owner's entity id is checked as an APPLICATION id for CREATE_EVENTS, and the true
        // argument makes a failed check throw, not return.
        checkPermission(new EntityDefinition(EntityType.APPLICATION, eventOwner.getEntityId()), PermissionAction.CREATE_EVENTS, true);

        // All custom events created here must be created with an id of 0.
        eventSummary.setId(0);
        
        // Read once so the default event time and the future-time limit below use the same
        // instant.
        long currentTime = ClockUtils.getCurrentTime();

        if ( eventSummary.getEventTime() == null ) {

            eventSummary.setEventTime(new Date(currentTime));
        }

        long eventTime = eventSummary.getEventTime().getTime();
        // Allows up to 60000 ms of clock skew; for a current time of 1,000,000 the limit is
        // 1,060,000, so an event stamped 1,060,000 passes and one stamped 1,070,000 throws.
        long maxAcceptableTime = currentTime + 60000;

        if ( eventTime > maxAcceptableTime ) {
            throw new IllegalObjectStateException(
                    "The event time cannot be greater than: " +
                            new Date(maxAcceptableTime) +
                            ". Do you have a time sync issue?");
        }

        // Conversion happens after the event time default is applied, so the internal event always
        // carries a time.
        EventInternal event = new EventInternal();
        event.fromExternalDTOs(eventSummary, eventDetails);

        UserComment comment = null;

        // A non-empty comment is attached to the event, stamped with the current identity, and
        // marks the event archived before it is created; empty or null strings add no comment.
        if ( !StringUtils.isEmpty(commentStr) ) {
            
            comment = new UserComment();
            comment.setComment(commentStr);
            setIdentityToUserComment(comment);
            event.setUserComments(Collections.singletonList(comment));
            event.setArchived(true);
        }
        
        // The id is the value createEventInternal returns; zero or negative means no event was
        // written.
        long eventId = createEventInternal(eventOwner, event);

        // The comment is stored separately only after a positive id exists, since it needs the
        // event id to link to.
        if ( comment != null && eventId > 0 ) {

            // The event was just created, so no existence check is needed
            userCommentManager.createEventUserCommentNoExistenceCheck(eventId, comment);
        }

        return eventId;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public long createEvent(EventOwner eventOwner, EventSummary eventSummary,
                            EventDetails eventDetails)
        throws ServerException {
    
        // Delegates with a null affected-entities map, so the permission check is
        // CREATE_APPLICATIONS on the current account, not on the owner.
        return createEvent(eventOwner, null, eventSummary, eventDetails);
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public long createEventNoPermCheck(EventOwner eventOwner, EventSummary eventSummary,
                                       EventDetails eventDetails)
        throws ServerException {
    
        // Same conversion as createEvent but with no permission check, so the caller must have
        // authorised the owner already.
        EventInternal eventInternal = new EventInternal();
        eventInternal.fromExternalDTOs(eventSummary, eventDetails);
    
        return createEventInternal(eventOwner, eventInternal);
    }
    
    /**
     * Create an account event
     * @param accountId the account id of the owner of the event.  Optional.  If null, uses current account
     * @param eventSummary The event summary
     * @return An ID referencing this event data
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public long createAccountEvent(Long accountId, EventSummary eventSummary)
        throws ServerException {

        // A null account id falls back to the current account, and that id is used for the owner,
        // the triggered entity and the only affected entity.
        accountId = accountId == null ? _getCurrentAccountId() : accountId;
        EventOwner eventOwner = new EventOwner(EntityType.ACCOUNT, accountId);
        
        /*
            We can't safely depend on that the user actually passed in
            an EntityDefinition so we create our own.
         */
        
        eventSummary.setTriggeredEntity(new EntityDefinition(EntityType.ACCOUNT, accountId));
        
        // The affected entities map holds just ACCOUNT mapped to the one account id, so the event
        // is linked to that account alone.
        Map<EntityType, Set<Long>> affectedEntities = new HashMap<>();
        
        affectedEntities.put(
            EntityType.ACCOUNT,
            Sets.newHashSet(accountId));
        
        return createEvent(eventOwner, affectedEntities, eventSummary, new EventDetails());
    }
    
    private long createEvent(EventOwner eventOwner,
                             Map<EntityType, Set<Long>> affectedEntities,
                             EventSummary eventSummary,
                             EventDetails eventDetails)
        throws ServerException {
    
        // The check is always against the current account with CREATE_APPLICATIONS, whatever owner
        // or account the caller passed; a failure throws.
        checkPermission(
            new EntityDefinition( EntityType.ACCOUNT, _getCurrentAccountId() ),
            PermissionAction.CREATE_APPLICATIONS,
            true);
    
        EventInternal eventInternal = new EventInternal();
        eventInternal.fromExternalDTOs(eventSummary, eventDetails);
        // Applied after fromExternalDTOs, so the map passed in here is the last value set on the
        // event.
        eventInternal.setAffectedEntities(affectedEntities);
    
        return createEventInternal(eventOwner, eventInternal);
    
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long createEventInternal(EventOwner eventOwner, EventInternal event) throws ServerException{
        // The owning account is resolved first because both the DIS path and the writer path need
        // it.
        AccountProto.Account account = eventOwnerEntityUtils.getAccount(getEntityManager(), eventOwner);
        // With DIS processing on, the event is only published as a packet; none of the writer,
        // cache, EventService or push notification steps in the else branch run.
        if(ControllerFlags.getInstance().isDisEventProcessingEnabled()) {
            // The id is allocated before publishing; a zero or negative id skips the publish and
            // is returned as is.
            long eventId = eventDataWriter.generateNextEventId();
            if ( eventId > 0 ) {
                EventInternalData eventInternalData = new EventInternalData();
                eventInternalData.setAccount(account);
                // The id is set on the event before conversion so the published packet carries it.
                event.setId(eventId);
                eventInternalData.setEventInternal(event);
                ProcessedPacket packet = converter.getProcessedPacket(eventInternalData);
                disAdapter.publish(packet);
                writeLogger.debug(
                        "Event [ID:{}] sent to DIS. EventOwner [{}:{}].",
                        event.getId(),
                        eventOwner.getEntityId(),
                        eventOwner.getEntityType().name()
                );

            }

            return eventId;

        } else {
            if (metricReportingEnabled) {
                agentMetricReporter.reportSumMetric(EVENT_UPLOAD_REQUESTS_RECEIVED,1L);
            }
            // With the write flag on, addEventData stores the event and returns its id; with it
            // off, getEventId only supplies an id and the event reaches the EventService path
            // below.
            long eventId =
                configManager.getApmEventServiceEventMysqlWriteFlag()
                    ? eventDataWriter.addEventData(eventOwner, event, account.getId())
                    : eventDataWriter.getEventId(account.getId(), event)
                ;


            if ( eventId > 0 ) {
                // The EventService copy is only written when the global events flag is on and the
                // EventService accepts writes for this account's global name.
                if (configManager.getApmEventServiceGlobalControlEventsFlag()) {
                    String globalAccountName = account.getGlobalAccountName();
                    if (EventService.getInstance().getEventServiceAccountManager().isWriteEnabled(globalAccountName)) {
                        EventDataTranslator eventDataTranslator = new EventDataTranslator();
                        EventDataPoint eventDataPoint = eventDataTranslator.toEventServiceDTO(event);
                        // Caching the summary lets getEventSummariesInternal find this event
                        // without a store lookup.
                        EventMemoryDataStore.getMemoryDataStore().addEventToSummaryCache(event.convertToEventSummary());
                        // When addEventData was not used, the event reactor is told here instead.
                        if (!configManager.getApmEventServiceEventMysqlWriteFlag()) {
                            eventDataWriter.sendToEventReactor(event);
                           
                        }
                        // A failure handing the event to the EventService is logged, not rethrown,
                        // so the id is still returned and the push notification still goes out.
                        try {
                            EventService eventService = EventService.getInstance();
                            eventService.getEventDataHandler().add(
                            new RequestWrapper(account.getGlobalAccountName(), account.getAccessKey(), eventDataPoint));
                        } catch (Exception ex) {
                            logger.log(Level.SEVERE, "Could not send event to event service.", ex);
                        }
                    }
                }
                // Push notifications are published for every positive id on this path, whatever
                // the EventService flags are.
                pushNotificationMgr.publishEvent(event);
            }

            return eventId;
        }
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public EventSimulationDataItem[] simulateEvent(long eventSummaryID, TimeRangeSpecifier timeRange)
        throws ServerException {
        // Builds the list of notification actions the event would trigger without running them;
        // the executor comes from the Guice injector, not from field injection.
        ArrayList<EventSimulationDataItem> simList = new ArrayList<>();
        IActionExecutor actionExecutor = GuiceEJBInjectorHolder.getInjector().getInstance(IActionExecutor.class);
        
        long[] eventSummaryIds = { eventSummaryID };
        // Goes through getEventSummariesById, so an unknown or invalid id gives no summaries and
        // the method returns an empty array.
        EventSummary[] eventSummaries = getEventSummariesById(eventSummaryIds, timeRange);
        List<EventInternal> eventInternals = EventVerifier.makeEventInternalFromSummary(new HashSet<>(Arrays.asList(eventSummaries)));
        Map<String, String> eventDetails = new HashMap<>();

        // Every simulated event gets this same map as its details, replacing whatever details it
        // carried.
        eventDetails.put("SIMULATION", "SIMULATION");

        try {
            for (EventInternal event : eventInternals) {
                event.setEventDetails(eventDetails);
                List<EventReactorActionTask> actions = policyProcessor.simulateEvent(event);
                for (EventReactorActionTask action : actions) {
                    // Each reactor task can yield several simulated notification items, and all of
                    // them are appended in task order.
                    simList.addAll(new ArrayList(
                        Arrays.asList(actionExecutor.simulateEventNotificationActions(action))));
                }
            }
        } catch (Exception ex) {
            // Any failure stops the loop but is only logged; the items gathered before it are
            // still returned.
            logger.log(Level.SEVERE, "Could not simulate event.", ex);
        }
        
        return simList.toArray(new EventSimulationDataItem[simList.size()]);
    }

    /**
     * Returns the event summaries matching the given query scope.
     *
     * @param eventQueryScope [a singular or wildcard entity by type for a defined time period]
     * @return EventSummary[], or null if the affected entities are invalid
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public EventSummary[] getEventSummaries(EventQueryScope eventQueryScope) throws ServerException {

        // Events are read for the current account, and the query's entities are validated against
        // it first.
        AccountEntity account = _getCurrentAccount();

        // Returns null, not an empty array, when any checked entity in the scope is invalid; with
        // ignoreNonExistentEntities false a missing entity also counts as invalid.
        if(!validateEntityDefinitions(eventQueryScope.getAffectedEntities(), false, account)){
            return null;
        }

        // The owner is always the current account, so eventQueryScope cannot choose another
        // account.
        return getEventSummariesNoAuth(new EventOwner(EntityType.ACCOUNT, account.getId()), eventQueryScope);
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public ResponseHandle getEventSummariesByTimeBuckets(EventOwner eventOwner, EventQueryScope eventQueryScope) throws ServerException {
        // Account resolved from the given owner; it decides both entity validation and which read
        // path is used.
        AccountProto.Account currentAccount = getCurrentAccountForEventService(eventOwner);

        if(!validateEntityDefinitions(eventQueryScope.getAffectedEntities(), false, currentAccount)){
            return null;
        }
        ResponseHandle handle = new ResponseHandle();
        boolean useESPath = false;
        boolean isWriteEnabled = false;
        // Both path flags stay false unless the global events flag is on, which forces the local
        // retriever path.
        if (configManager.getApmEventServiceGlobalControlEventsFlag()) {
            String accountName = currentAccount.getGlobalAccountName();
            useESPath = EventService.getInstance().getEventServiceAccountManager().isReadEnabled(accountName);
            isWriteEnabled = EventService.getInstance().getEventServiceAccountManager().isWriteEnabled(accountName);
        }
        EventSummary[] results;
        if (useESPath) {
            try {
                // ESEventDataReader fills the same handle that is returned, alongside the
                // summaries it returns.
                Collection<EventSummary> eventSummaryCollection = ESEventDataReader.getEventSummariesByFilter(
                    currentAccount, eventQueryScope, handle);
                results = eventSummaryCollection.toArray(new EventSummary[eventSummaryCollection.size()]);
            } catch ( EventServiceException e ) {
                throw new InternalServerException(e);
            }
        }
        else {
            PerfDataPersistor qhelper = new PerfDataPersistor();
            // Local path with the retriever's default query timeout; the handle is passed in so
            // the retriever can record its own state on it.
            results = qhelper.getEventDataRetriever().getEventSummariesOptimized(
                eventQueryScope,
                handle,
                EventDataRetriever.DEFAULT_QUERY_TIMEOUT);

            String verificationURL;
            // Verification runs only when writes go to the EventService and a verification URL is
            // set; it reports on the results but does not change them.
            if (isWriteEnabled && StringUtils.isNotEmpty(verificationURL = configManager.getEventServiceVerificationURL())) {
                long startTime = System.currentTimeMillis();
                long elapsedTime = System.currentTimeMillis() - startTime;
                EventVerifier.verifyEventSummariesByQueryScope(currentAccount, verificationURL, eventQueryScope,
                                                               Arrays.asList(results), "evnt_v_2_handle", elapsedTime,
                                                               configManager.getEventServiceEventsRetrievalSize(),
                                                               handle,
                                                               configManager.getSchemaVersion(), verifierAsyncClient);
            }
        }
        
        // DB monitoring filtering applies to whichever path produced the results, before the
        // summaries are stored on the handle.
        handle.setEventSummaries(isQueryForDBMonEvents(eventQueryScope)?getFilteredDBMonEvents(results) : results);
        
        return handle;
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public Long[] getEventSummaryIdsNoAuth(EventQueryScope eventQueryScope)
            throws ServerException {
        // The EventService path returns ids straight from ESEventDataReader; neither path checks
        // affected entities here.
        if (configManager.getApmEventServiceGlobalControlEventsFlag()) {
            AccountProto.Account currentAccount = _getCurrentAccountProto();
            String accountName = currentAccount.getGlobalAccountName();
            if (EventService.getInstance().getEventServiceAccountManager().isReadEnabled(accountName)) {
                try {
                    Collection<EventSummary> results = ESEventDataReader.getEventSummariesByFilter(
                        currentAccount, eventQueryScope, null);
                    // Ids are copied in the order the reader's collection iterates.
                    Long[] ids = new Long[results.size()];
                    int idx = 0;
                    for (EventSummary event : results) {
                        ids[idx++] = event.getId();
                    }
                    return ids;
                } catch (EventServiceException e) {
                    throw new InternalServerException(e);
                }
            }
        }
        
        // Local path; the false argument is the same flag value getEventSummaries uses for
        // non-archived reads elsewhere in this class.
        PerfDataPersistor qhelper = new PerfDataPersistor();
        EventDataRetriever eventDataRetriever = qhelper.getEventDataRetriever();

        return eventDataRetriever.getEventIdsByFilter(eventQueryScope, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public EventSummary[] getEventSummariesWithProperties(EventQueryScope eventQueryScope) throws ServerException {
        // getEventSummaries returns null for invalid entities; both null and empty map to an empty
        // array here.
        EventSummary[] summaries = getEventSummaries(eventQueryScope);
        if ((summaries == null) || (summaries.length == 0)) {
            return new EventSummary[0];
        }
        
        PerfDataPersistor qhelper = new PerfDataPersistor();
        // One details lookup per summary, through doGetEventDetails, so the same read path and
        // verification as a single lookup apply to each.
        for (EventSummary summary : summaries) {
            EventDetails details = doGetEventDetails(qhelper.getEventDataRetriever(),
                    summary.getId(), eventQueryScope.getTimeRange());
            summary.setProperties(details.getEventProperties());
        }
        return summaries;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public EventSummary[] getEventSummariesWithPropertiesNoAuth(EventOwner eventOwner,
            EventQueryScope eventQueryScope) throws ServerException {
        // Unlike the checked variant, this one reads with the caller's owner and copies both
        // properties and details onto each summary.
        EventSummary[] summaries = getEventSummariesNoAuth(eventOwner, eventQueryScope);
        if ((summaries == null) || (summaries.length == 0)) {
            return new EventSummary[0];
        }
        
        PerfDataPersistor qhelper = new PerfDataPersistor();
        for (EventSummary summary : summaries) {
            EventDetails details = doGetEventDetails(qhelper.getEventDataRetriever(),
                    summary.getId(), eventQueryScope.getTimeRange(), eventOwner);
            summary.setProperties(details.getEventProperties());
            summary.setDetails(details.getEventDetails());
        }
        return summaries;
    }

    // Only getEventSummariesNoAuth applies these query limits; the other methods use retrievers
    // with whatever settings PerfDataPersistor gives them.
    private void setEventDataRetrieverProperties(EventDataRetriever eventDataRetriever) {
        eventDataRetriever.setMaxQuerySize(configManager.getEventsMaxQuerySize());
        eventDataRetriever.setEventDataQueryOptimizerOptions(configManager.getEventDataMinimalResultSetSize(),
                         configManager.getEventDataMaxQueryAttempts(),
                         configManager.getEventDataQueryTimeBucketSize()); 
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public EventSummary[] getEventSummariesNoAuth(EventOwner eventOwner, EventQueryScope eventQueryScope)
            throws ServerException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getting Event summaries:  scope:  " + eventQueryScope);
        }

        PerfDataPersistor qhelper = new PerfDataPersistor();
        EventDataRetriever eventDataRetriever = qhelper.getEventDataRetriever();
        setEventDataRetrieverProperties(eventDataRetriever);
        // Queries based on filter properties take a separate path
        if (!ControllerFlags.getInstance().shouldUseEventRetrievalOptimization() &&
                EventDataRetriever.isFilterPropertiesBasedQuery(eventQueryScope)) {
            boolean useESPath = false;
            boolean isWriteEnabled = false;
            AccountProto.Account currentAccount = null;
            if (configManager.getApmEventServiceGlobalControlEventsFlag()) {
                // The account is only resolved when the global flag is on; otherwise
                // currentAccount stays null, which is harmless because the verification branch
                // also needs isWriteEnabled.
                currentAccount = getCurrentAccountForEventService(eventOwner);
                String accountName = currentAccount.getGlobalAccountName();
                useESPath = EventService.getInstance().getEventServiceAccountManager().isReadEnabled(accountName);
                isWriteEnabled = EventService.getInstance().getEventServiceAccountManager().isWriteEnabled(accountName);
            }
            if (useESPath) {
                try {
                    Collection<EventSummary> results = ESEventDataReader.getEventSummariesByFilter(
                        currentAccount, eventQueryScope, null);
                    return results.toArray(new EventSummary[results.size()]);
                } catch ( EventServiceException e ) {
                    throw new InternalServerException(e);
                }
            }

            // Archived events are read first into result; their ids are kept so that the
            // non-archived read adds no duplicates.
            List<EventSummary> result = new ArrayList<>();
            //Order is not guaranteed
            eventDataRetriever.getEventSummariesByFilterProperties(
                    eventQueryScope, true, result);
            Set<Long> archivedIds = new HashSet<>();
            for (EventSummary eventSummary : result) {
                archivedIds.add(eventSummary.getId());
            }

            // With isArchived set, only archived events are returned and the second read is
            // skipped.
            if (!eventQueryScope.isArchived()) { // also fetch non-archived events unless only archived ones were requested
                List<EventSummary> tmp = new ArrayList<>();
                String verificationURL;
                if (isWriteEnabled && StringUtils.isNotEmpty(verificationURL = configManager.getEventServiceVerificationURL())) {
                    long startTime = System.currentTimeMillis();
                    eventDataRetriever.getEventSummariesByFilterProperties(
                            eventQueryScope, false, tmp);
                    long elapsedTime = System.currentTimeMillis() - startTime;
                    EventVerifier.verifyEventSummariesByQueryScope(currentAccount, verificationURL, eventQueryScope, tmp, "evnt_v_1", elapsedTime,
                            configManager.getEventServiceEventsRetrievalSize(), null,
                            configManager.getSchemaVersion(), verifierAsyncClient);
                } else {
                    eventDataRetriever.getEventSummariesByFilterProperties(
                            eventQueryScope, false, tmp);
                }
                // Non-archived events are appended after the archived ones; for archived ids {1,
                // 2} and non-archived ids {2, 3}, the result holds 1, 2 and then 3.
                for (EventSummary eventSummary : tmp) {
                    if (!archivedIds.contains(eventSummary.getId())) {
                        result.add(eventSummary);
                    }
                }
            }

            // The row limit is applied after merging, so archived events fill it first; with
            // maxRows 50 and 70 merged rows the first 50 remain.
            if (result.size() > eventQueryScope.getMaxRows()) {
                result = result.subList(0, eventQueryScope.getMaxRows());
            }
                
            return result.toArray(new EventSummary[result.size()]);
        }

        boolean useESPath = false;
        boolean isWriteEnabled = false;
        AccountProto.Account currentAccount = null;
        if (configManager.getApmEventServiceGlobalControlEventsFlag()) {
            currentAccount = getCurrentAccountForEventService(eventOwner);
            useESPath = EventService.getInstance().getEventServiceAccountManager().isReadEnabled(currentAccount.getGlobalAccountName());
            isWriteEnabled = EventService.getInstance().getEventServiceAccountManager().isWriteEnabled(currentAccount.getGlobalAccountName());
        }
        // This EventService branch returns early, so DB monitoring filtering below only applies to
        // the local results.
        if (useESPath) {
            try {
                Collection<EventSummary> tmp = ESEventDataReader.getEventSummariesByFilter(
                    currentAccount, eventQueryScope, null);
                return tmp.toArray(new EventSummary[tmp.size()]);
            } catch ( EventServiceException e ) {
                throw new InternalServerException(e);
            }
        }
        
        final EventSummary[] eventSummaries;
        // The optimized query takes its timeout from ControllerFlags in seconds and passes no
        // response handle.
        if(ControllerFlags.getInstance().shouldUseEventRetrievalOptimization()) {
            int defaultTimeout = ControllerFlags.getInstance().getQueryTimeoutInSeconds();
            eventSummaries = eventDataRetriever.getEventSummariesOptimized(eventQueryScope, null, defaultTimeout);
        } else {
            eventSummaries = eventDataRetriever.getEventSummaries(eventQueryScope, false);
        }
        
        String verificationURL;
        if (isWriteEnabled && StringUtils.isNotEmpty(verificationURL = configManager.getEventServiceVerificationURL())) {
            long startTime = System.currentTimeMillis();
            long elapsedTime = System.currentTimeMillis() - startTime;
            EventVerifier.verifyEventSummariesByQueryScope(currentAccount, verificationURL, eventQueryScope,
                                                           Arrays.asList(eventSummaries), "evnt_v_2", elapsedTime,
                                                           configManager.getEventServiceEventsRetrievalSize(), null,
                                                           configManager.getSchemaVersion(), verifierAsyncClient);
        }
        // Results for a DB monitoring application query keep only events tied to a known DB server
        // node or DB monitor config.
        if(isQueryForDBMonEvents(eventQueryScope)){
             return getFilteredDBMonEvents(eventSummaries);
        }
        return eventSummaries;
    }
    
    private boolean isQueryForDBMonEvents(EventQueryScope eventQueryScope){
        // A null scope or one with no affected entities never counts as a DB monitoring query.
        if (eventQueryScope == null || ArrayUtils.isEmpty(eventQueryScope.getAffectedEntities())) {
            return false;
        }
        EntityDefinition[] affectedEntities = eventQueryScope.getAffectedEntities();
        for(EntityDefinition entityDef : affectedEntities){
            // Only the first APPLICATION definition is looked at; for entities [APPLICATION 7,
            // APPLICATION 9] with DB monitoring app 9, the result is false because 7 is checked
            // first.
            if(entityDef != null && entityDef.getEntityType().equals(EntityType.APPLICATION)){
                // Only the first application entity decides
                Application dbMonApp = applicationManager.getDBMonitoringApplication();
                return dbMonApp != null && entityDef.getEntityId() == dbMonApp.getId();
            }
        }
        return false;
    }
    
    private EventSummary[] getFilteredDBMonEvents(EventSummary[] eventSummaries)
                    throws ServerException{
        
        // A null input gives an empty array, not null.
        if(eventSummaries == null){
            return new EventSummary[0];
        }
        
        // Collects every DB monitor config id and the node id of every DB server under those
        // configs; with no configs both sets stay empty and every event is dropped.
        List<DBMonitorConfig> dbMonConfigs = dbMonService.dbMonitorConfigStore().
                        getAll();
        Set<Long> nodeIdsSet = new HashSet<>();
        Set<Long> dbMonConfigIds = new HashSet<>();
        if(!dbMonConfigs.isEmpty()){
            for(DBMonitorConfig dbMonConfig : dbMonConfigs){
                dbMonConfigIds.add(dbMonConfig.getId());
            }
            
            Map<Long, Collection<DBServer>> dbServers = dbMonService.dbServerStore().
                            getByConfigs(dbMonConfigIds);
            for(Collection<DBServer> serverCollection : dbServers.values()){
                for(DBServer dbServer : serverCollection){
                    nodeIdsSet.add(dbServer.getNodeId());
                }
            }
        }
        
        List<EventSummary> filteredEventsSummary = new LinkedList<EventSummary>();
        
        for(EventSummary es : eventSummaries){
            // An event is kept if its node entity belongs to a known DB server; otherwise it is
            // kept only if its DB_MONITOR_CONFIG entity is a known config.
            EntityDefinition affectedNodeEntityDef = es.getAffectedEntityByEntityType(EntityType.APPLICATION_COMPONENT_NODE);
            if(affectedNodeEntityDef != null && nodeIdsSet.contains(affectedNodeEntityDef.getEntityId())){
                filteredEventsSummary.add(es);
            }else{
                EntityDefinition affectedDbConfigEntityDef = es.getAffectedEntityByEntityType(EntityType.DB_MONITOR_CONFIG);
                if(affectedDbConfigEntityDef != null && dbMonConfigIds.contains(affectedDbConfigEntityDef.getEntityId())){
                    filteredEventsSummary.add(es);
                }
            }
        }
        // Kept events stay in their input order.
        return filteredEventsSummary.toArray(new EventSummary[filteredEventsSummary.size()]);
    }
    
    /**
     * Retrieve a count of events for an entity.
     *
     * @param applicationId    of the App that holds the Entity Definition
     * @param entityDef the Entity Defintion that is getting the count
     * @param timeRangeSpecifier the time range of the events to count
     * @return EventCounts
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EventCounts getEventCounts(long applicationId, EntityDefinition entityDef,
                                      TimeRangeSpecifier timeRangeSpecifier)
        throws ServerException {

        // The returned array holds only entityDef, or nothing when it is null; applicationId is
        // used below only to resolve the account.
        EntityDefinition[] entityDefinitions = toAffectedEntities(applicationId, entityDef);

        // Returns null rather than zero counts when the entity is invalid.
        if(!validateEntityDefinitions(entityDefinitions, false, _getCurrentAccount())){
            return null;
        }

        EventCountQueryScope eventCountQueryScope = EventCountQueryScope.newScope(timeRangeSpecifier,
                entityDefinitions);


        if (configManager.getApmEventServiceGlobalControlEventsFlag()) {
            // The account is resolved through an APPLICATION owner built from applicationId.
            AccountProto.Account currentAccount = getCurrentAccountForEventService(
                new EventOwner(EntityType.APPLICATION, applicationId));
            String accountName = currentAccount.getGlobalAccountName();
            if (EventService.getInstance().getEventServiceAccountManager().isReadEnabled(accountName)) {
                try {
                    return ESEventDataReader.getEventCounts(currentAccount, eventCountQueryScope);
                } catch ( EventServiceException e ) {
                    throw new InternalServerException(e);
                }
            }
        }
        
        PerfDataPersistor qhelper = new PerfDataPersistor();
        return qhelper.getEventDataRetriever().getEventCounts(eventCountQueryScope);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int queryEventCount(TimeRangeSpecifier timeRangeSpecifier, EventType[] eventTypes,
                               EntityDefinition[] affectedEntities, String[] subTypes,
                               NotificationSeverity[] notificationSeverities)
        throws ServerException {

        // Builds a full query scope from the separate arguments so the count goes through
        // getEventCount with its validation and path choice.
        EventQueryScope queryScope = new EventQueryScope();
        queryScope.setTimeRange(timeRangeSpecifier);
        queryScope.setAffectedEntities(affectedEntities);
        queryScope.setEventTypes(eventTypes);
        queryScope.setSubTypes(subTypes);
        queryScope.setSeverities(notificationSeverities);

        // getEventCount returns null for invalid entities; the sum turns that into 0.
        int[] counts = getEventCount(queryScope);
        return getSumFromCountsArray(counts);
    }

    // Adds the per-bucket counts; {2, 3, 5} gives 10 and a null array gives 0.
    private int getSumFromCountsArray(int[] counts) {
        int sum = 0;
        if (counts == null) {
            return 0;
        }
        for (int value : counts) {
            sum += value;
        }
        return sum;
    }

    // Wraps the single entity in an array; a null entity gives an empty array, which
    // validateEntityDefinitions accepts.
    private EntityDefinition[] toAffectedEntities(long applicationId, EntityDefinition affectedEntity) {
        List<EntityDefinition> eDefs = new ArrayList<>();
        if (affectedEntity != null) {
            eDefs.add(affectedEntity);
        }
        return eDefs.toArray(new EntityDefinition[eDefs.size()]);
    }
    
    /**
     * Get the count of a number of events given the eventQueryScope, which includes a time range, event
     * types, sub types (possibly wildcards), affected entities (which can also be wildcards) and notification
     * severities
     *
     * @param eventQueryScope               eventQueryScope
     * @return The counts of the events, or null if the affected entities are invalid
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public int[] getEventCount(EventQueryScope eventQueryScope) throws ServerException{

        AccountProto.Account currentAccount;

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getting Event count:  scope:  " + eventQueryScope);
        }

        // Returns null, which callers such as queryEventCount must handle.
        if (!validateEntityDefinitions(eventQueryScope.getAffectedEntities(), false, _getCurrentAccount())) {
            return null;
        }

        PerfDataPersistor qhelper = new PerfDataPersistor();

        boolean useESPath = false;
        boolean isWriteEnabled = false;
        // The account is resolved before the flag check, though it is only used when the flag is
        // on.
        currentAccount = getCurrentAccountForEventService(null);
        if (configManager.getApmEventServiceGlobalControlEventsFlag()) {
            String accountName = currentAccount.getGlobalAccountName();
            useESPath = EventService.getInstance().getEventServiceAccountManager().isReadEnabled(accountName);
            isWriteEnabled = EventService.getInstance().getEventServiceAccountManager().isWriteEnabled(accountName);
        }

        if (useESPath) {
            try {
                // The EventService count is returned as given, with no verification.
                return ESEventDataReader.getEventCount(currentAccount, eventQueryScope);
            } catch ( EventServiceException e ) {
                throw new InternalServerException(e);
            }
        }
        int[] counts;

        String verificationURL;
        if (isWriteEnabled && StringUtils.isNotEmpty(verificationURL = configManager.getEventServiceVerificationURL())) {
            long startTime = System.currentTimeMillis();
            counts = qhelper.getEventDataRetriever().getEventCount(eventQueryScope);
            long elapsedTime = System.currentTimeMillis() - startTime;
            EventVerifier.verifyEventCountsByQueryScope(currentAccount, verificationURL, eventQueryScope,
                                                        counts, "evnt_v_7", elapsedTime,
                                                        configManager.getSchemaVersion(), verifierAsyncClient);
        } else {
            counts = qhelper.getEventDataRetriever().getEventCount(eventQueryScope);
        }
        return counts;
    }
    
    /**
     * @param eventId
     * @param timeSpec time range of the event
     * @return EventDetails
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public EventDetails getEventDetails(long eventId, TimeRangeSpecifier timeSpec)
        throws ServerException {
        PerfDataPersistor qhelper = new PerfDataPersistor();
        // Confirm the event exists within the time range before getting the details
        checkEventSummaryExists(qhelper.getEventDataRetriever(), eventId, timeSpec, true);
        return doGetEventDetails(qhelper.getEventDataRetriever(), eventId, timeSpec);
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public Long[] getUnreadSystemNotifications(long[] eventSummaryIds, TimeRangeSpecifier timeSpec, Long identityId, String identityName)
            throws ServerException {
        // No ids or no identity gives an empty array without any lookup.
        if ( ArrayUtils.isEmpty(eventSummaryIds) || identityId == null) {
            return new Long[0];

        } else {
            // Boxing into a set removes duplicate ids, so the result has each id at most once and
            // in set order, not input order.
            Set<Long> eventIds = new HashSet<>(Arrays.asList(ArrayUtils.toObject(eventSummaryIds)));
            //get the ones already read.
            boolean useMySQL = true;
            Set<Long> userReadEvents = null;
            if (configManager.getApmEventServiceGlobalControlEventsFlag()) {
                AccountProto.Account currentAccount = getCurrentAccountForEventService(null);
                String accountName = currentAccount.getGlobalAccountName();
                if (EventService.getInstance().getEventServiceAccountManager().isReadEnabled(accountName)) {
                    useMySQL = false;
                    try {
                        UserComment userComment = new UserComment();
                        // On the EventService path, events count as read when they carry this
                        // marker comment created under the given identity name.
                        userComment.setComment("##AD-NOTIFICATION-COMMENT: MARKED AS READ##");
                        userComment.setCreatedBy(identityName);
                        userReadEvents = ESEventDataReader.getUserCommentedEvents(
                            currentAccount, ArrayUtils.toPrimitive(
                            eventIds.toArray(new Long[eventIds.size()])),
                            userComment);
                    } catch ( EventServiceException e ) {
                        throw new InternalServerException(e);
                    }
                }
            }
            if (useMySQL) {
                // On the local path, read events are found by identity id through the comment
                // manager.
                userReadEvents = userCommentManager.findEventIdsReadByUser(eventIds, identityId);
            }
            // What remains are the ids this identity has not yet marked read.
            eventIds.removeAll(userReadEvents);

            return eventIds.toArray(new Long[eventIds.size()]);
        }
    }
    
    /**
     * @param eventIds
     * @param timeSpec time range of the events
     * @return Array of EventDetails for specified eventIds
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public EventDetails[] getEventDetailsInBatch(long[] eventIds, TimeRangeSpecifier timeSpec)
        throws ServerException {
        // A null or empty id array gives an empty result array.
        if ((eventIds == null) || (eventIds.length == 0)) {
            return new EventDetails[0];
        }
        EventDetails[] details = new EventDetails[eventIds.length];
        PerfDataPersistor qhelper = new PerfDataPersistor();
        EventDataRetriever retriever = qhelper.getEventDataRetriever();
        // Look up each event within the time range before getting its details
        for (int i = 0; i < details.length; i++) {
            // The result is index-aligned with eventIds; for ids [4, 9] where 9 is missing or
            // invalid the result is [details of 4, null].
            if (doGetEventSummaryById(retriever, eventIds[i], timeSpec) != null) {
                details[i] = doGetEventDetails(retriever, eventIds[i], timeSpec);
            }
        }
        return details;
    }

    // Reads details straight from the local retriever, bypassing doGetEventDetails, so no
    // EventService path, verification or comment filtering applies here.
    private void populateEventDetailsInBatchInternal(Collection<EventSummary> eventSummaries,
                                                       PerfDataPersistor qhelper,
                                                       TimeRangeSpecifier timeSpec) throws ServerException {
        if (eventSummaries == null || eventSummaries.isEmpty() ) {
            return;
        }
        for (EventSummary eventSummary : eventSummaries) {
            EventDetails eventDetails = qhelper.getEventDataRetriever().getEventDetails(eventSummary.getId(), timeSpec);
            eventSummary.setDetails(eventDetails.getEventDetails());
            eventSummary.setProperties(eventDetails.getEventProperties());
        }
    }

    // With throwException false this only performs the lookup, including its DB monitoring
    // permission check, and ignores a missing event.
    private void checkEventSummaryExists(EventDataRetriever retriever, long eventId, TimeRangeSpecifier timeSpec, boolean throwException)
            throws ServerException {

        EventSummary eventSummary = doGetEventSummaryById(retriever, eventId, timeSpec);
        if (eventSummary == null && throwException) {
            throw new ObjectNotFoundException("EventSummary does not exist with id: " + eventId);
        }
    }
    
    // Passes a null owner, which leaves the choice of account to getCurrentAccountForEventService.
    private EventDetails doGetEventDetails(EventDataRetriever retriever, long eventId, TimeRangeSpecifier timeSpec)
            throws ServerException {
        return doGetEventDetails(retriever, eventId, timeSpec, null);
    }
    
    // Reads from the EventService when the owner's account is read-enabled, otherwise locally, and
    // only then attaches filtered user comments.
    private EventDetails doGetEventDetails(EventDataRetriever retriever, long eventId, TimeRangeSpecifier timeSpec,
            EventOwner eventOwner) throws ServerException {
        boolean useESPath = false;
        boolean isWriteEnabled = false;
        AccountProto.Account currentAccount = null;
        if (configManager.getApmEventServiceGlobalControlEventsFlag()) {
            currentAccount = getCurrentAccountForEventService(eventOwner);
            String accountName = currentAccount.getGlobalAccountName();
            useESPath = EventService.getInstance().getEventServiceAccountManager().isReadEnabled(accountName);
            isWriteEnabled = EventService.getInstance().getEventServiceAccountManager().isWriteEnabled(accountName);
        }
        
        EventDetails details;
        if (useESPath) {
            try {
                details = ESEventDataReader.getEventDetailsById(currentAccount, eventId, timeSpec);
            } catch ( EventServiceException e ) {
                throw new InternalServerException(e);
            }
        }
        else {
            String verificationURL;
            // Local read, verified against the EventService when writes go there and a
            // verification URL is set.
            if (isWriteEnabled && StringUtils.isNotEmpty(verificationURL = configManager.getEventServiceVerificationURL())) {
                long startTime = System.currentTimeMillis();
                details = retriever.getEventDetails(eventId, timeSpec);
                long elapsedTime = System.currentTimeMillis() - startTime;
                EventVerifier.verifyEventDetailsByIds(currentAccount, verificationURL, Arrays.asList(eventId), timeSpec,
                                                      Arrays.asList(details), "evnt_v_3", elapsedTime,
                                                      configManager.getSchemaVersion(), verifierAsyncClient);
            } else {
                details = retriever.getEventDetails(eventId, timeSpec);
            }
        }

        // A missing event returns null before any comments are fetched.
        if (details == null) {
            return null;
        }

        // User comments are only attached on the local path; on the EventService path the details
        // are returned as the reader built them.
        if ( !useESPath ) {
            UserComment[] comments = userCommentManager.getEventUserCommentsInternal(eventId);
            ArrayList<UserComment> filteredComments = new ArrayList<>();
            if (comments != null) {
                for (UserComment comment : comments) {
                    // Comments that mark a system notification as read are left out, so they never
                    // appear among an event's user comments.
                    if (!UserComment.isSysNotificationReadComment(comment)) {
                        filteredComments.add(comment);
                    }
                }
            }

            details.setUserComments(filteredComments.toArray(new UserComment[filteredComments.size()]));
        }

        return  details;
    }
    
    /**
     * @param eventId of an event.
     * @param timeRange timeRangeSpecifier
     * @return EventSummary
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public EventSummary getEventSummaryById(long eventId, TimeRangeSpecifier timeRange)
        throws ServerException {
        PerfDataPersistor qhelper = new PerfDataPersistor();
        // Returns null when the event is missing or invalid, and throws PermissionException for a
        // DB monitoring event the user cannot read.
        return doGetEventSummaryById(qhelper.getEventDataRetriever(), eventId, timeRange);
    }
    
    private EventSummary doGetEventSummaryById(EventDataRetriever retriever, long eventId, TimeRangeSpecifier timeSpec)
            throws ServerException {
        boolean useESPath = false;
        boolean isWriteEnabled = false;
        // The account is resolved before the flag check and used for both the EventService read
        // and the verification call.
        AccountProto.Account currentAccount = getCurrentAccountForEventService(null);
        if (configManager.getApmEventServiceGlobalControlEventsFlag()) {
            String accountName = currentAccount.getGlobalAccountName();
            useESPath = EventService.getInstance().getEventServiceAccountManager().isReadEnabled(accountName);
            isWriteEnabled = EventService.getInstance().getEventServiceAccountManager().isWriteEnabled(accountName);
        }

        EventSummary eventSummary;
        if (useESPath) {
            try {
                eventSummary = ESEventDataReader.getEventSummaryById(
                    currentAccount, eventId, timeSpec);
            } catch ( EventServiceException e ) {
                throw new InternalServerException(e);
            }
        }
        else {
            String verificationURL;
            if (isWriteEnabled && StringUtils.isNotEmpty(verificationURL = configManager.getEventServiceVerificationURL())) {
                long startTime = System.currentTimeMillis();
                eventSummary = retriever.getEventSummary(eventId, timeSpec);
                long elapsedTime = System.currentTimeMillis() - startTime;
                EventVerifier.verifyEventSummariesByIds(currentAccount, verificationURL, Arrays.asList(eventId), timeSpec,
                                                        Arrays.asList(eventSummary), "evnt_v_4", elapsedTime,
                                                        configManager.getSchemaVersion(), verifierAsyncClient);
            } else {
                eventSummary = retriever.getEventSummary(eventId, timeSpec);
            }
        }

        if( eventSummary == null ) {
            logger.log(Level.FINE, "No event found in DB, eventSummaryId=" + eventId);
            return null;
        }

        // Non-existent entities are ignored here, so only entities that exist but fail validation
        // hide the event.
        if(!validateEntityDefinitions(eventSummary.getAffectedEntities(), true, _getCurrentAccount())) {
            logger.log(Level.FINE, "Event found but invalid, eventSummaryId=" + eventId);
            return null;
        }

        // A denied DB monitoring event throws rather than returning null, so callers see the
        // refusal instead of a missing event.
        if(isDBMonEvent(eventSummary) && !hasPermissionForDBMonEvent(eventSummary, timeSpec)){
            logger.log(Level.FINE, "Event found but user doesn't have permission, eventSummaryId=" + eventId);
            throw new PermissionException("User doesn't have permission for the event.");
        }

        logger.log(Level.FINEST, "Event found, eventSummaryId=" + eventId);
        return eventSummary;
    }
    
    private boolean isDBMonEvent(EventSummary eventSummary){
        // An event counts as DB monitoring when its APPLICATION entity's id equals the DB
        // monitoring application's id; with no such application nothing qualifies.
        Application dbMonApp = applicationManager.getDBMonitoringApplication();
        return eventSummary != null && dbMonApp != null &&
            eventSummary.getAffectedEntityByEntityType(EntityType.APPLICATION) != null &&
            (eventSummary.getAffectedEntityByEntityType(EntityType.APPLICATION).getEntityId() == dbMonApp.getId());
    }
    
    private boolean hasPermissionForDBMonEvent(EventSummary eventSummary, TimeRangeSpecifier timeSpec)
            throws ServerException{
        if(eventSummary == null) {
            return false;
        }
        AccountProto.Account account = _getCurrentAccountProto();
        
        // Checks run in a fixed order: node entity first, then DB monitor config entity, then
        // action execution keys; only the first matching case decides.
        if(eventSummary.getAffectedEntityByEntityType(EntityType.APPLICATION_COMPONENT_NODE) != null){
            EntityDefinition affectedNodeEntityDef = eventSummary.getAffectedEntityByEntityType(EntityType.APPLICATION_COMPONENT_NODE);
            DBServer dbServer = dbMonService.dbServerStore().getByNode(affectedNodeEntityDef.getEntityId());
            if(dbServer == null) {
                logger.log(Level.WARNING , "Unable to get dbServer for nodeId: " + affectedNodeEntityDef.getEntityId());
                return false;
            }
            // A node event needs READ on the DB server's config id; a node with no DB server is
            // denied.
            return identityAccessClient.checkPermission(account.getKey(),
                    String.valueOf(dbServer.getConfigId()), AccessibleEntityType.DBMON_COLLECTOR_DATA,
                    AccessManagement.Permission.Action.READ);
            
        }else if(eventSummary.getAffectedEntityByEntityType(EntityType.DB_MONITOR_CONFIG) != null){
            
            EntityDefinition affectedDbConfigEntityDef = eventSummary.getAffectedEntityByEntityType(EntityType.DB_MONITOR_CONFIG);
            
            return identityAccessClient.checkPermission(account.getKey(),
                    String.valueOf(affectedDbConfigEntityDef.getEntityId()), AccessibleEntityType.DBMON_COLLECTOR_DATA,
                    AccessManagement.Permission.Action.READ);
        }else if(eventSummary.getCorrelationKeysByType(EventCorrelationType.ACTION_EXECUTION_GUID) != null){
        
            EventCorrelationKey[] actionExecutionKeys = eventSummary.getCorrelationKeysByType(EventCorrelationType.ACTION_EXECUTION_GUID);
            if (ArrayUtils.isNotEmpty(actionExecutionKeys)){
                EventCorrelationKey[] parentEventKeys = eventSummary.getCorrelationKeysByType(EventCorrelationType.PARENT_EVENT_ID);
                if(ArrayUtils.isNotEmpty(parentEventKeys)){
                    // An action execution event is allowed when its first parent event key names
                    // an event this user can read; a parent value of "42" looks up event 42 in the
                    // same time range.
                    String correlationValue = parentEventKeys[0].getCorrelationValue();
                    long parentEventId = Long.parseLong(correlationValue);
                    // This goes back through getEventSummaryById, so the parent is validated and
                    // permission-checked the same way and a denied DB monitoring parent throws.
                    return getEventSummaryById(parentEventId, timeSpec) != null;
                }
            }
        }
        
        // Events with none of these markers, or with an action key but no parent key, are denied.
        return false;
    }
    
    /**
     * @param eventIds
     * @param timeRange of the event.
     * @return Array of EventSummary for specified eventIds
     * @throws ServerException
     */    
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public EventSummary[] getEventSummariesById(long[] eventIds, TimeRangeSpecifier timeRange)
        throws ServerException{
        // Values come from a HashMap keyed by id, so duplicate ids collapse and the order does not
        // follow eventIds.
        Collection<EventSummary> eventSummaries = getValidEvents(eventIds, timeRange).values();
        return eventSummaries.toArray(new EventSummary[eventSummaries.size()]);
    }
    
    /**
     * Delete specified event summaries and associated event details and user comments
     *
     * @param eventIds
     * @param timeSpec timeRangeSpecifier of the event being deleted
     * @return Number of comments deleted
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public int deleteEvents(long[] eventIds, TimeRangeSpecifier timeSpec) throws ServerException {
        // Needs EDIT_EVENTS on the account type as a whole, with no account id given.
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.EDIT_EVENTS, true);
        int numCommentsDeleted = 0;
        // getValidEvents returns an empty map for null or empty input, so it is called before the
        // null check without failing.
        Map<Long, EventSummary> validEventSummaries = getValidEvents(eventIds, timeSpec);

        if ((eventIds != null) && (eventIds.length > 0)) {
            // Only ids that were found and validated are deleted; the count returned is of deleted
            // comments, not events.
            numCommentsDeleted = userCommentManager.deleteEventUserComments(validEventSummaries.keySet());
            PerfDataPersistor qhelper = new PerfDataPersistor();
            qhelper.getEventDataPurger().deleteEvents(validEventSummaries);
            if (configManager.getApmEventServiceGlobalControlEventsFlag()) {
                AccountProto.Account currentAccount = getCurrentAccountForEventService(null);
                String accountName = currentAccount.getGlobalAccountName();
                // The EventService receives the same validated id set as the local purger, and
                // only when the account is write-enabled.
                if (EventService.getInstance().getEventServiceAccountManager().isWriteEnabled(accountName)) {
                    // The event service receives the same validated subset as MySQL.
                    esEventDataWriter.delete(currentAccount, ArrayUtils.toPrimitive(
                        validEventSummaries.keySet().toArray(new Long[validEventSummaries.size()])));
                }
            }
        }            
        return numCommentsDeleted;
    }
    
    /**
     * Purges either all events or only archived events
     *
     * @param eventOwner        the entity that owns the purge
     * @param affected        events with affected entity definitions to be purged
     * @param archivedOnly if true, only archived events will be purged
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void purgeEvents(EventOwner eventOwner, Map<EntityType, List<Long>> affected, boolean archivedOnly) throws ServerException {

        // An empty or null map is rejected up front so a purge never runs without an
        // affected-entity filter.
        if (affected == null || affected.isEmpty()) {
            throw new IllegalArgumentException("affected entities must not be empty");
        }
        
        if (configManager.getApmEventServiceEventMysqlWriteFlag()) {
            EventDataEraser eraser = new PerfDataPersistor().getEventDataEraser();
            // The erase runs asynchronously; this method returns before it finishes and its result
            // is not awaited.
            CompletableFuture future =
                archivedOnly
                    ? eraser.eraseArchiveOnly(affected)
                    : eraser.eraseAll(configManager.getEventsRetentionPeriod(), affected)
                ;

            // Erase failures are only logged with the affected map, never reported to the caller.
            future.exceptionally(exp -> {
                logger.log(Level.WARNING, "error purging events " + affected.toString(), exp);

                return null;
            });
        }

        // The EventService purge is decided separately from the local erase flag, so either, both
        // or neither may run.
        if (configManager.getApmEventServiceGlobalControlEventsFlag()) {
            AccountProto.Account account = getCurrentAccountForEventService(eventOwner);
            String accountName = account.getGlobalAccountName();
            if (EventService.getInstance().getEventServiceAccountManager().isWriteEnabled(accountName)) {
                esEventDataWriter.purge(account, affected, archivedOnly);
            }
        }
    }
    
    /**
     * Returns the created user comment
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public UserComment addEventComment(long eventId, UserComment comment) throws ServerException {
        // Needs EDIT_EVENTS on the current account; a failed check throws before the event is
        // archived.
        checkPermission(new EntityDefinition( EntityType.ACCOUNT, _getCurrentAccountId() ), PermissionAction.EDIT_EVENTS, true);
        return addSingleEventCommentInternal(eventId, comment);
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void markNotificationEventRead(UserComment comment, long... eventIds)
            throws ServerException {
        //no permission check.
        addEventCommentsInternal(comment, eventIds);
    }
    
    /**
     * Add a comment to an array of events.
     *
     * @param eventIds the events to receive the comments
     * @param comment the comment to add
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void addEventComments(long[] eventIds, UserComment comment) throws ServerException {
        checkPermission(new EntityDefinition( EntityType.ACCOUNT, _getCurrentAccountId() ), PermissionAction.EDIT_EVENTS, true);
        // Every event gets the same comment object and is archived before the comments are
        // created.
        addEventCommentsInternal(comment, eventIds);
    }
    
    private void setIdentityToUserComment( UserComment comment) throws ServerException{
        
        // createdBy and its type are always overwritten with the current identity; createdOn is
        // only filled when the caller left it null.
        IdentityProto.Identity identity = identityManager.getCurrentIdentityProto();
        comment.setCreatedBy(identity.getName());
        comment.setCreatedByType(identity.hasType() ? IdentityTypeMapper.map(identity.getType()) : null);
        
        if (comment.getCreatedOn() == null) {
            comment.setCreatedOn(new Date());
        }
    }
    
    private UserComment addSingleEventCommentInternal(long eventId, UserComment comment)
            throws ServerException  {
        
        // Archiving comes first, so by the time the comment is created the event is already
        // archived locally and, if enabled, in the EventService.
        archiveEvent(comment, eventId);
        return userCommentManager.createEventUserComment(eventId, comment);
    }
    
    private void addEventCommentsInternal(UserComment comment, long[] eventIds)
            throws ServerException {

        // All events are archived in one call before any comment is created.
        archiveEvent(comment, eventIds);

        boolean needExistenceCheck = true;
        // When the account reads from the EventService, comments are stored without the existence
        // check; otherwise each event's existence is checked as its comment is created.
        if (configManager.getApmEventServiceGlobalControlEventsFlag()) {
            AccountProto.Account currentAccount = getCurrentAccountForEventService(null);
            String accountName = currentAccount.getGlobalAccountName();
            if (EventService.getInstance().getEventServiceAccountManager().isReadEnabled(accountName)) {
                needExistenceCheck = false;
            }
        }

        // A failure on one id stops the loop, leaving earlier comments created and all events
        // already archived.
        for (long eventId : eventIds) {
            if (needExistenceCheck) {
                userCommentManager.createEventUserComment(eventId, comment);
            }
            else {
                userCommentManager.createEventUserCommentNoExistenceCheck(eventId, comment);
            }
        }

    }
    
    private void archiveEvent(UserComment comment, long... eventId) throws ServerException {
        PerfDataPersistor qhelper = new PerfDataPersistor();
        Set<Long> eventIdSet = com.fenvetra.ee.util.collections.ArrayUtils.primitiveArrayToSet(eventId);
        // The local archive always runs, whatever the EventService flags say.
        qhelper.getEventDataInserter().archiveEvents(eventIdSet);

        if (configManager.getApmEventServiceGlobalControlEventsFlag()) {
            AccountProto.Account currentAccount = getCurrentAccountForEventService(null);
            String accountName = currentAccount.getGlobalAccountName();
            if (EventService.getInstance().getEventServiceAccountManager().isWriteEnabled(accountName)) {

                // The identity is stamped onto the caller's comment object here, so on this path
                // it carries the current user's name before the comment manager stores it.
                setIdentityToUserComment(comment);
                esEventDataWriter.archive(currentAccount, eventId,
                    UserCommentTranslator.toEventService(comment));
            }
        }
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void createRunBookEvent(
            EventOwner eventOwner,
            String guid,
            EntityType affectedEntityType,
            long affectedEntityId,
            String operationName,
            String eventSummary,
            long triggeringEventId,
            EventType eventType,
            String triggerType,
            long policyId,
            NotificationSeverity notificationSeverity,
            long applicationId,
            Optional<Boolean> isRemote)
            throws ServerException {
        
        // The helper builds the event; it is then created like any other event and its id is
        // dropped.
        EventInternal event = eventManagerHelper.createRunBookEvent(guid, affectedEntityType,  affectedEntityId,
                                             eventSummary, triggeringEventId, eventType, triggerType,  policyId,
                                             notificationSeverity, applicationId, isRemote);

        createEventInternal(eventOwner, event);
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void createRunBookCloseEvent(EventOwner eventOwner, String guid, long nodeId, String opertionName,
            long triggeringEventId, EventType eventType, long opId,
            long triggeringRSDId, long policyId, long applicationId)
            throws ServerException {
        // The helper gets the entity manager as well, for the data it reads while building the
        // close event.
        EventInternal event = eventManagerHelper.createRunBookCloseEvent(guid, nodeId, opertionName, triggeringEventId,
                eventType, opId, triggeringRSDId, policyId, applicationId, getEntityManager());
        createEventInternal(eventOwner, event);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void createAdjudicationEvent(EventOwner eventOwner,
                                        long actionId, long triggeringEventId, EventType eventType, String triggerType)
                                        throws ServerException{

        // Built by the helper from the action and triggering event, then created through the
        // common path; the id is not returned.
        EventInternal event = eventManagerHelper.createAdjudicationEvent(actionId, triggeringEventId,
                                                                   eventType,  triggerType);
        createEventInternal(eventOwner, event);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void onCreate(APersistentObject object) throws ServerException {
        // Every persisted object reported here becomes a discovery event request, which
        // createDiscoveryEvent may still ignore.
        createDiscoveryEvent(object);
    }
    
    @Override
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> ids) throws ServerException {}
    
    // Discovery events are built only for the object types handled below; for any other type, or
    // when a needed tier is missing, type stays null and nothing is created.
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void createDiscoveryEvent(APersistentObject object) throws ServerException {
        EventInternal event = new EventInternal();
        long entityId = object.getId();
        Map<String, Object> propertyValues = new HashMap<String, Object>();
        EventType type;
        String name;
        long appId;
        // An application adds no affected entity here; its own id is added as the APPLICATION
        // entity further down because appId is positive.
        if (object instanceof Application) {
            Application app = (Application) object;
            type = EventType.APPLICATION_DISCOVERED;
            name = app.getName();
            appId = app.getId();
        } else if (object instanceof ApplicationComponent) {
            ApplicationComponent tier = (ApplicationComponent) object;
            event.addAffectedEntity(EntityType.APPLICATION_COMPONENT, entityId);
            type = EventType.TIER_DISCOVERED;
            name = tier.getName();
            appId = tier.getApplicationId();
        } else if (object instanceof ApplicationComponentNode) {
            ApplicationComponentNode node = (ApplicationComponentNode) object;
            event.addAffectedEntity(EntityType.APPLICATION_COMPONENT_NODE, entityId);
            long tierId = node.getComponentId();
            // The node's tier comes from the metadata cache; without it the node gets no event,
            // though its node entity was already added to the unused event.
            TierProto.Tier tier = metadataCache.getTierById(tierId);
            if (tier != null) {
                event.addAffectedEntity(EntityType.APPLICATION_COMPONENT, tierId);
                type = EventType.NODE_DISCOVERED;
                name = node.getName();
                appId = tier.getAppId();
            } else {
                type = null;
                name = null;
                appId = 0;
            }
        } else if (object instanceof MachineInstance) {
            MachineInstance machine = (MachineInstance) object;
            event.addAffectedEntity(EntityType.MACHINE_INSTANCE, entityId);
            type = EventType.MACHINE_DISCOVERED;
            name = machine.getName();
            // Machines carry no application, so the event owner below becomes the machine instance
            // itself.
            appId = 0;
        } else if (object instanceof BusinessTransaction) {
            BusinessTransaction bt = (BusinessTransaction) object;
            event.addAffectedEntity(EntityType.BUSINESS_TRANSACTION, entityId);
            event.addAffectedEntity(EntityType.APPLICATION_COMPONENT, bt.getComponentId());
            type = EventType.BT_DISCOVERED;
            name = bt.getName();
            appId = bt.getApplicationId();
        } else if (object instanceof UnresolvedBackendCallInfo) {
            UnresolvedBackendCallInfo backendTier = (UnresolvedBackendCallInfo) object;
            NodeResolutionInfo nodeInfo = backendTier.getResolutionInfo();
            
            if (nodeInfo != null) {
                TransactionExitPointType transactionType = nodeInfo.getExitPointType();
                if (transactionType != null) {
                    // The exit point type is stored under the simple class name of
                    // TransactionExitPointType as the property key.
                    propertyValues.put(TransactionExitPointType.class.getSimpleName(), transactionType.toString());
                }
            }
            event.addAffectedEntity(EntityType.BACKEND, entityId);
            long componentId = backendTier.getApplicationComponentId();
            // Component and node ids of zero or less are not linked, so a backend may be tied to
            // neither.
            if (componentId > 0) {
                event.addAffectedEntity(EntityType.APPLICATION_COMPONENT, componentId);
            }
            long nodeId = backendTier.getApplicationComponentNodeId();
            if (nodeId > 0) {
                event.addAffectedEntity(EntityType.APPLICATION_COMPONENT_NODE, nodeId);
            }
            type = EventType.BACKEND_DISCOVERED;
            name = backendTier.getDisplayName();
            appId = backendTier.getApplicationId();
        } else if (object instanceof ApplicationDiagnosticData) {
            ApplicationDiagnosticData add = (ApplicationDiagnosticData) object;
            if (add.getDiagnosticType() != null) {
                // Only SERVICE_ENDPOINT diagnostics produce an event, and only when their tier can
                // be loaded.
                switch (add.getDiagnosticType()) {
                    case SERVICE_ENDPOINT:
                        long tierId = add.getApplicationComponentId();
                        ApplicationComponent tier = appCompMgr.getApplicationComponentById(tierId);
                        if (tier != null) {
                            event.addAffectedEntity(EntityType.SERVICE_END_POINT, entityId);
                            event.addAffectedEntity(EntityType.APPLICATION_COMPONENT,
                                    add.getApplicationComponentId());
                            long nodeId = add.getApplicationComponentNodeId();
                            if (nodeId > 0) {
                                event.addAffectedEntity(EntityType.APPLICATION_COMPONENT_NODE, nodeId);
                            }
                            type = EventType.SERVICE_ENDPOINT_DISCOVERED;
                            name = add.getName();
                            appId = tier.getApplicationId();
                        } else {
                            type = null;
                            name = null;
                            appId = 0;
                        }
                        break;
                    default:
                        type = null;
                        name = null;
                        appId = 0;
                }
            } else {
                type = null;
                name = null;
                appId = 0;
            }
        } else {
            type = null;
            name = null;
            appId = 0;
        }
        if (type != null) {
            // The summary is the type's display name followed by the object name, for example the
            // node display name plus a space plus the node's name.
            event.setEventSummary(EventTypeHelper.getDisplayName(type) + " " + name);
            event.setEventType(type);
            EventOwner eventOwner = null;
            // A positive appId makes the owning account the owner; otherwise the owner is a
            // MACHINE_INSTANCE with the discovered object's own id, even when that object is not a
            // machine.
            if (appId > 0) {
                event.addAffectedEntity(EntityType.APPLICATION, appId);                
                AccountProto.Account accountEntity = eventOwnerEntityUtils
                    .getAccount(getEntityManager(), EntityType.APPLICATION, appId);
                eventOwner =  new EventOwner(EntityType.ACCOUNT,
                    accountEntity.getId());
            } else {
                eventOwner = new EventOwner(EntityType.MACHINE_INSTANCE, entityId);
            }
            event.setEventTime(ClockUtils.getCurrentTime());
            event.setGuid(UUID.randomUUID().toString());
            event.setSeverity(NotificationSeverity.INFO);
            event.setEventProperties(propertyValues);
            
            // Enqueue the event to be executed asynchronously.
            final EntityType ownerType = eventOwner.getEntityType();
            final long ownerId = eventOwner.getEntityId();
            enqueue(event, ownerType, ownerId);
        }
    }
    
    private void enqueue(EventInternal event, EntityType ownerType, long ownerId) {
        // Fire-and-forget: the caller is not told whether creation ran, was skipped or failed.
        EVENT_MANAGER_EXECUTOR
                .submit(() -> myself.createEventInternal(new EventOwner(ownerType, ownerId), event))
                .exceptionally(throwable -> {
                    if (writeLogger.isWarnEnabled()) {
                        // A skipped task and a failed task log different messages; both use the
                        // cause's message, not the wrapper's.
                        if (throwable.getCause() instanceof SkippingExecutor.SkippedException) {
                            writeLogger.warn("ID000468 Skipping discovery event creation [{}:{}]. {}",
                                    ownerType,
                                    ownerId,
                                    throwable.getCause().getLocalizedMessage());
                        } else {
                            writeLogger.warn("ID000518 Fail to execute discovery event [{}:{}]. {}",
                                    ownerType,
                                    ownerId,
                                    throwable.getCause().getLocalizedMessage());
                        }
                    }
                    
                    // Returning null completes the chain normally, so the failure stops here and
                    // nothing else sees it.
                    return null;
                });
    }

    // Builds the event without creating it; the caller decides whether to pass it on to
    // createEventInternal.
    @Override
    public EventInternal createHealthRuleViolationEvent(
        EventType type,
        long incidentId,
        PolicyTemplate policy,
        EntityDefinition affectedEntity,
        AffectedEntityPolicy affectedEntityPolicy,
        HealthRuleEvalResult latestEvalResult,
        PerformanceState previousHealth, String message, String description)
        throws ServerException {

        if (!healthRuleViolationEventsEnabled) {
            // Health Rule Violation Events are disabled.
            return null;
        }
        
        EventInternal event = new EventInternal();
        
        // Each known type gets its own summary; an unknown type only logs a warning and leaves the
        // summary unset but is still built and returned.
        if ((type == EventType.POLICY_OPEN_CRITICAL) || (type == EventType.POLICY_OPEN_WARNING)) {
            event.setEventSummary("Health Rule " + policy.getName() + " has violated");
            
        } else if ((type == EventType.POLICY_CONTINUES_CRITICAL) || (type == EventType.POLICY_CONTINUES_WARNING)) {
            event.setEventSummary("Health Rule " + policy.getName() + " continues to violate");
            
        } else if (type == EventType.POLICY_UPGRADED) {
            event.setEventSummary("Health Rule " + policy.getName() + " state changed from warning to critical");
            
        } else if (type == EventType.POLICY_DOWNGRADED) {
            event.setEventSummary("Health Rule " + policy.getName() + " state changed from critical to warning");
            
        } else if ((type == EventType.POLICY_CLOSE_CRITICAL) || (type == EventType.POLICY_CLOSE_WARNING)) {
            event.setEventSummary("Health Rule " + policy.getName() + " is no longer violating");
            
        } else if ((type == EventType.POLICY_CANCELED_CRITICAL) || (type == EventType.POLICY_CANCELED_WARNING)) {
            event.setEventSummary("Health Rule " + policy.getName() + " was cancelled");
            
        } else {
            logger.warning("createHealthRuleViolationEvent() called with unrecognized EventType [" + type + "]");
        }
        
        // Time and severity come from the latest evaluation, not the current clock.
        event.setEventTime(latestEvalResult.getEvalTime());
        event.setEventType(type);
        event.setSeverity(latestEvalResult.getNotificationSeverity());
        event.addAffectedEntity(EntityType.APPLICATION, policy.getApplicationId());
        event.addAffectedEntity(EntityType.POLICY, policy.getId());
        // The incident id is stored as a correlation key so events of one incident can be grouped.
        event.addCorrelationKey(EventCorrelationType.INCIDENT_ID, String.valueOf(incidentId));
        
        if (affectedEntity != null) {

            EntityType entityType = affectedEntity.getEntityType();
            long entityId = affectedEntity.getEntityId();

            event.addAffectedEntity(entityType, entityId);

            // With no affected entity policy the tier id is -1, and only a positive tier id is
            // added.
            long startingTierId = (affectedEntityPolicy == null) ? -1 : affectedEntityPolicy.getComponentId();

            if (startingTierId > 0) {
                event.addAffectedEntity(EntityType.APPLICATION_COMPONENT, startingTierId);
            }
            
            EntityAggregationScope scope = null;
            Map<EntityDefinition, PolicyExecutionState> violations = null;
            
            PolicyExecutionCriteria criteria = null;
            
            // Only CRITICAL and WARNING health supply an aggregation scope and violations; any
            // other health leaves scope null so no per-entity violations are added.
            switch (latestEvalResult.getHealth()) {
            
            case CRITICAL:
                criteria = policy.getCritical();
                if (criteria != null) {
                    scope = criteria.getEntityAggregationScope();
                }
                violations = latestEvalResult.getLastCriticalEvalViolations();
                break;
                
            case WARNING:
                criteria = policy.getWarning();
                if (criteria != null) {
                    scope = criteria.getEntityAggregationScope();
                }
                violations = latestEvalResult.getLastWarningEvalViolations();
                break;
                
            default:
                break;
            }

            // For non-aggregate scopes every violating entity is added as an affected entity; only
            // keys that are EntityDefinitions are used.
            if ((scope != null) && (!EntityAggregationScope.AGGREGATE.equals(scope.getType()))) {
                for (Object key : violations.keySet()) {
                    if (key instanceof EntityDefinition) {
                        EntityDefinition entity = (EntityDefinition)key;
                        event.addAffectedEntity(entity.getEntityType(), entity.getEntityId());
                    }
                }
            }
        }
        
        // Package up all of the useful/relevant data into the event details.
        
        PolicyEventDetails policyEventDetails = new PolicyEventDetails();
        policyEventDetails.setEvaluationStartTime(latestEvalResult.getStartTime());
        policyEventDetails.setEvaluationEndTime(latestEvalResult.getEndTime());
        policyEventDetails.setPolicyName(policy.getName());
        policyEventDetails.setIncidentId(incidentId);
        policyEventDetails.setDescription(description);
        policyEventDetails.setSummary(message);
        
        // The policy type, when set, becomes the sub type as its string form.
        if (policy.getType() != null) {
            event.setSubType(policy.getType().toString());
        }
        
        // The details are stored in the encoded form produced by the policy event encoder.
        event.setEventDetails(
            EventEncoderFactory.getEncoderFactory().getPolicyEventEncoder().encodeEventData(policyEventDetails));
        
        event.setGuid(UUID.randomUUID().toString());
        
        // Only a null type reaches this, since every non-null type was set on the event above.
        if (event.getEventType() == null) {
            return null;
        }

        return event;
    }

    /**
     * Fetch the events and keep those whose affected entities are valid.
     *
     * @param eventIds
     * @param timeRange
     * @return map from eventId to eventSummary
     */
    private Map<Long, EventSummary> getValidEvents(long[] eventIds, TimeRangeSpecifier timeRange) throws ServerException {
        // A null or empty id array gives an empty map with no account lookup or read.
        if ((eventIds == null) || (eventIds.length == 0)) {
            return Collections.emptyMap();
        }
        PerfDataPersistor qhelper = new PerfDataPersistor();

        boolean useESPath = false;
        boolean isWriteEnabled = false;
        AccountProto.Account currentAccount = getCurrentAccountForEventService(null);
        if (configManager.getApmEventServiceGlobalControlEventsFlag()) {
            String accountName = currentAccount.getGlobalAccountName();
            useESPath = EventService.getInstance().getEventServiceAccountManager().isReadEnabled(accountName);
            isWriteEnabled = EventService.getInstance().getEventServiceAccountManager().isWriteEnabled(accountName);
        }
        Collection<EventSummary> eventSummaries;
        if (useESPath) {
            try {
                eventSummaries = ESEventDataReader.getEventSummariesByIds(currentAccount, Arrays.asList(ArrayUtils.toObject(eventIds)), timeRange);
            } catch ( EventServiceException e ) {
                throw new InternalServerException(e);
            }
        }
        else {
            String verificationURL;
            if (isWriteEnabled && StringUtils.isNotEmpty(verificationURL = configManager.getEventServiceVerificationURL())) {
                long startTime = System.currentTimeMillis();
                // Local read, verified against the EventService under the same conditions as the
                // other reads.
                eventSummaries = qhelper.getEventDataRetriever().getEventSummaries(Arrays.asList(ArrayUtils.toObject(eventIds)), timeRange);
                long elapsedTime = System.currentTimeMillis() - startTime;
                EventVerifier.verifyEventSummariesByIds(currentAccount, verificationURL, Arrays.asList(ArrayUtils.toObject(eventIds)), timeRange, eventSummaries, "evnt_v_5", elapsedTime, configManager.getSchemaVersion(), verifierAsyncClient);
            } else {
                eventSummaries = qhelper.getEventDataRetriever().getEventSummaries(Arrays.asList(ArrayUtils.toObject(eventIds)), timeRange);
            }
        }

        AccountProto.Account proto = _getCurrentAccountProto();

        Map<Long, EventSummary> validEvents = new HashMap<>();
        for (EventSummary eventSummary : eventSummaries) {
            // Events whose existing entities fail validation are dropped; keying by id collapses
            // duplicates. Unlike doGetEventSummaryById, no DB monitoring permission check runs
            // here.
            if (validateEntityDefinitions(eventSummary.getAffectedEntities(), true, proto)) {
                validEvents.put(eventSummary.getId(), eventSummary);
            }
        }
        return validEvents;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public Collection<EventSummary> getEventSummariesInternal(EventOwner eventOwner, Iterable<Long> eventSummaryIds)
            throws ServerException {

        PerfDataPersistor qhelper = new PerfDataPersistor();

        // first retrieve cached events
        List<EventSummary> cachedList =
                EventMemoryDataStore.getMemoryDataStore().getEventSummaries(Lists.newArrayList(eventSummaryIds));
        // Ids found in the in-memory summary cache are not read again.
        Set<Long> cacheHits = cachedList.stream()
                                          .map(APersistentObject::getId)
                                          .collect(Collectors.toSet());

        // then identify the missing events
        List<Long> cacheMisses = StreamSupport.stream(eventSummaryIds.spliterator(), false)
                .filter(id -> !cacheHits.contains(id))
                .collect(Collectors.toList());

        // When every id is cached, the cached list is returned as the store ordered it, without
        // the sort below.
        if (cacheMisses.isEmpty()) {
            return cachedList;
        }

        // then get them from disk
        boolean useESPath = false;
        boolean isWriteEnabled = false;
        // The account is resolved only when some ids missed the cache.
        AccountProto.Account currentAccount = getCurrentAccountForEventService(eventOwner);
        if (configManager.getApmEventServiceGlobalControlEventsFlag()) {
            String accountName = currentAccount.getGlobalAccountName();
            useESPath = EventService.getInstance().getEventServiceAccountManager().isReadEnabled(accountName);
            isWriteEnabled = EventService.getInstance().getEventServiceAccountManager().isWriteEnabled(accountName);
        }
        Collection<EventSummary> eventSummaries;
        if (useESPath) {
            try {
                eventSummaries = ESEventDataReader.getEventSummariesByIds(
                    currentAccount, cacheMisses, null);
            } catch ( EventServiceException e ) {
                throw new InternalServerException(e);
            }
        }
        else {
            String verificationURL;
            if (isWriteEnabled && StringUtils.isNotEmpty(verificationURL = configManager.getEventServiceVerificationURL())) {
                long startTime = System.currentTimeMillis();
                eventSummaries = getEventSummariesWithDetails(qhelper, cacheMisses);
                long elapsedTime = System.currentTimeMillis() - startTime;
                EventVerifier.verifyEventSummariesByIds(currentAccount, verificationURL, Lists.newArrayList(eventSummaryIds), null, eventSummaries, "evnt_v_6", elapsedTime, configManager.getSchemaVersion(), verifierAsyncClient);
            } else {
                eventSummaries = getEventSummariesWithDetails(qhelper, cacheMisses);
            }
        }

        // Cached and freshly read summaries are merged, then sorted newest first; times 10:05,
        // 10:01 and 10:03 come back as 10:05, 10:03, 10:01.
        cachedList.addAll(eventSummaries);
        cachedList.sort((a, b) -> b.getEventTime().compareTo(a.getEventTime()));

        return cachedList;
    }

    private Collection<EventSummary> getEventSummariesWithDetails(PerfDataPersistor qhelper, List<Long> cacheMisses) throws ServerException {
        // Misses are read with no time range and their details and properties are filled before
        // they are returned.
        Collection<EventSummary> eventSummaries = qhelper.getEventDataRetriever().getEventSummaries(cacheMisses, null);
        populateEventDetailsInBatchInternal(eventSummaries, qhelper, null);
        AgentReportingHelper.reportCountMetric(EVENT_SUMMARY_CACHE_MISS, 1L);
        return eventSummaries;
    }

    protected boolean validateEntityDefinitions(EntityDefinition[] entityDefinitions, boolean ignoreNonExistentEntities, AccountEntity currentAccount) {
        // Converts the entity form to its proto form so both overloads share one rule.
        return validateEntityDefinitions(entityDefinitions, ignoreNonExistentEntities, currentAccount.toProto());
    }

    @Override
    protected boolean validateEntityDefinitions(EntityDefinition[] entityDefinitions, boolean ignoreNonExistentEntities,
                                                AccountProto.Account currentAccount) {
        
        // A null or empty array counts as valid, so queries without entities are never rejected.
        if((entityDefinitions == null) || (entityDefinitions.length == 0)){
            return true;
        }

        for(EntityDefinition entityDef : entityDefinitions){
            if (entityTypes.contains(entityDef.getEntityType())) {
                try {
                    // A ServerException from the per-entity check marks the whole array invalid at
                    // the first failing entity.
                    validateEntityDefinition(entityDef, ignoreNonExistentEntities, currentAccount);
                } catch (ServerException e) {
                    logger.log(Level.FINER, "Invalid entity " + entityDef);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public EventSummary populateEventSummaryWithDetails(EventSummary eventSummary, EventOwner eventOwner) throws ServerException {
        PerfDataPersistor qhelper = new PerfDataPersistor();
        EventDataRetriever retriever = qhelper.getEventDataRetriever();
        // The time range starts and ends at the event's own time, narrowing the details lookup to
        // that instant.
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier(eventSummary.getEventTime(), eventSummary.getEventTime());
        // The owner picks the account for the read; the details found are copied onto the summary
        // passed in, which is also the return value.
        EventDetails eventDetails = doGetEventDetails(retriever, eventSummary.getId(), timeRangeSpecifier, eventOwner);

        eventSummary.setProperties(eventDetails.getEventProperties());
        eventSummary.setDetails(eventDetails.getEventDetails());

        return eventSummary;
    }
}
