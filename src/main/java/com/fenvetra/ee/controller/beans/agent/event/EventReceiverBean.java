package com.fenvetra.ee.controller.beans.agent.event;

import static com.fenvetra.ee.controller.api.constants.EntityType.ACCOUNT;
import static com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION;
import static com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION_COMPONENT;
import static com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION_COMPONENT_NODE;
import static com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION_DIAGNOSTIC_DATA;
import static com.fenvetra.ee.controller.api.constants.EntityType.BUSINESS_TRANSACTION;
import static com.fenvetra.ee.controller.api.constants.EntityType.MACHINE_INSTANCE;
import static com.fenvetra.ee.controller.api.constants.EntityType.MOBILE_APPLICATION;

import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.eum.dis.core.add.EUMCloudManagerADDHelper;
import com.appdynamics.eum.dis.core.metadata.convert.ADDConvertHelper;
import com.appdynamics.eum.dis.core.rpc.eumcloud.RESTClient;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventBTData;
import com.appdynamics.eumcloud.util.EUMCloudBrowserEventConstants;
import com.appdynamics.eumcloud.util.EUMCloudEventConstants;
import com.appdynamics.eumcloud.util.EUMCloudMobileEventConstants;
import com.appdynamics.licensing.model.LicenseModulesView;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.AddProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EUMEventTypeHelper;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.api.services.manage.IRequestDataManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IEventReceiverManager;
import com.fenvetra.ee.controller.api.services.model.IMobileApplicationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.EntityDataUploadedInCurrentMinute;
import com.fenvetra.ee.controller.beans.agent.db.EumSnapshotCorrelationCacheValue;
import com.fenvetra.ee.controller.beans.agent.db.RequestMemoryDataStore;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.manage.AgentDiagnosticMetricsReporter;
import com.fenvetra.ee.events.ActivityTraceEventData;
import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.events.BTEventData;
import com.fenvetra.ee.events.DiagnosticSessionEventData;
import com.fenvetra.ee.events.EventMessage;
import com.fenvetra.ee.events.EventMessageBundle;
import com.fenvetra.ee.events.MachineEventData;
import com.fenvetra.ee.events.ObjectContentSummaryEventData;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This bean receives agent event batches and resolves each event to an application hierarchy map.
 * It applies per-account, per-minute upload limits and stores the events through eventMgr.
 */
@Stateless
@Local(value={IEventReceiver.class, IEventReceiverManager.class})
@Interceptors({GuiceInterceptor.class})
public class EventReceiverBean extends AControllerSessionBean implements IEventReceiver, IEventReceiverManager
{
    //TODO should wrap this in a new object
    private static final ConcurrentHashMap<Long, EntityDataUploadedInCurrentMinute> accountIdVsNumUploadedEvents = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, Long> accountIdVsLimitExceededAmt = new ConcurrentHashMap<>();
    private static final Logger logger = Logger.getLogger("com.appdynamics.EVENTS.WRITE");

    @EJB
    private IEventManagerInternal eventMgr;

    @EJB
    private IMobileApplicationManager mobileAppMgr;

    @EJB
    private IRequestDataManager requestDataMgr;

    @EJB
    private IConfigurationManager configMgr;

    @EJB
    private IApplicationManager applicationManager;

    @EJB
    private IApplicationDiagnosticDataManager addMgr;

    @Inject
    private LicenseModulesView licenseModulesView;
    
    @Inject
    private ISimMachineIdToNodeIdMapper simMachineNodeMapper;
	
    // Removing both entries means a deleted account keeps no counter and raises no later limit
    // event.
    public static void accountDeleted(long accountId) {
    	
    	accountIdVsNumUploadedEvents.remove(accountId);
    	accountIdVsLimitExceededAmt.remove(accountId);
    }

    @SuppressWarnings("boxing")
	@Override
    @TransactionAttribute(TransactionAttributeType.NEVER) //Do not start a transaction
    public <T extends AgentEventData> void saveEvents(List<T> agentEventData, long applicationId, long nodeId, long machineId, ILogger iLogger)
            throws ServerException {

        Set<Map<EntityType, Set<Long>>> commonAffectedEntityMaps = getAffectedEntities(agentEventData, applicationId, machineId, nodeId);
        //Controller admin has not registered the application or does not know about it.
        if(null == commonAffectedEntityMaps || commonAffectedEntityMaps.size() == 0)
        {
            // Drop event data if controller is not aware of this machine instance yet. (It is better to drop
            // and wait for the machine instance to be registered, which can typically take about a minute,
            // rather than creating an event without any of the necessary context.)
            return;
        }

        // The account is looked up only when a positive limit is configured. It stays null
        // otherwise, which turns limiting off and also means the event owner is never ACCOUNT.
        AccountProto.Account account = null;
        long maxNumEventsAllowedPerLicUnit = configMgr.getEventsUploadLimitPerMin();
        if (maxNumEventsAllowedPerLicUnit > 0L) {
            account = metadataCache.getAccountForNode(nodeId);
        }

        // One timestamp is taken for the whole batch, so every event in it is counted against the
        // same minute bucket.
        long currentTime = ClockUtils.getCurrentTime();
        AgentDiagnosticMetricsReporter aDMReporter = AgentDiagnosticMetricsReporter.getInstance();
        for (AgentEventData agentEvent : agentEventData) {

            if(null == agentEvent.getType()) {
                // Dropping since event type is null
                logger.severe("Dropping an event from app: " + applicationId + ", node: " + nodeId + ", machine: " + machineId + " since event type is null. Event payload: " + agentEvent);
                continue;
            }

            // The exempt-type check runs first. Because of short-circuit evaluation, exempt types
            // never reach the limit check and never increment the account's counter.
            if(includeEventTypeInLimitCheck(agentEvent.getType()) && eventDataLimitExceededForAccount(account, nodeId, maxNumEventsAllowedPerLicUnit, currentTime)) {
                if (nodeId > 0L) {
                    aDMReporter.reportMetricValueForNode(nodeId,
                            "Agent|Event Upload|Events Exceeding Limit", 1L);
                }
                continue;
            }

            boolean canContinue;
            // The branches below are disjoint by event type. The .NET branch covers CLR_CRASH and
            // APP_SERVER_RESTART, and the multi-application branch covers CUSTOM,
            // AGENT_CONFIGURATION_ERROR and reset diagnostics.
            if (isDotNetMachineAgentRestartOrCrashEvent(agentEvent, applicationId, nodeId)) {
                // DOTNET machine agent generated restart or crash events are mapped to the applications of
                // their triggered entities, or to all applications in the machine.
                canContinue = saveEventToMachineApplications(agentEvent, account, machineId);
            } else if(shouldMapEventToMultipleApplications(agentEvent)) {
                //There is a specified application or node already, so this should NOT have been mapped to multiple applications
                if(applicationId != 0) {
                    // Throwing aborts the rest of the batch. The method runs without a
                    // transaction, so events saved earlier in the loop are not rolled back.
                    throw new IllegalObjectStateException("Attempting to map an event for a specified application to multiple apps? Event type " +
                        agentEvent.getType() + ", summary \"" + agentEvent.getSummary() + "\", app " + applicationId);
                }
                        
                if(nodeId != 0) {
                    throw new IllegalObjectStateException("Attempting to map an event for a specified node to multiple apps? Event type " +
                        agentEvent.getType() + ", summary \"" + agentEvent.getSummary() + "\", node " + nodeId);
                }
                canContinue = saveEventToApplications(commonAffectedEntityMaps, agentEvent, account);
            } else {
                // Only the first map is used here. When the machine catch-all resolved several
                // applications, the other applications get no copy of this event.
                Map<EntityType, Set<Long>> singleAppEntityMap = commonAffectedEntityMaps.iterator().next();
                canContinue = saveEventToSingleApplication(applicationId, nodeId, account, singleAppEntityMap, agentEvent);
            }
            if (!canContinue) {
            	// A false result stops every remaining event in the batch, not just this one.
            	break;
            }
        }
    }

    /**
     * Returns true if the event is a Machine Agent event for restart or crash of a .Net APM agent.
     *
     * @param eventData         AgentEventData
     *
     * @return True, if the event is an agent restart or crash event from the Machine Agent for .Net APM agent
     */
    private boolean isDotNetMachineAgentRestartOrCrashEvent(AgentEventData eventData, long applicationId, long nodeId) {

        // Only machine events that arrive with no application and no node qualify.
        if (eventData instanceof MachineEventData) {
            if (applicationId == 0 && nodeId == 0) {
                return eventData.getType().equals(EventType.CLR_CRASH) || eventData.getType().equals(EventType.APP_SERVER_RESTART);
            }
            else {
                return false;
            }
        }

        return false;
    }


    /**
     * Subclasses may override to perform other checks if necessary.
     * @param eventData
     * @return
     */
    @VisibleForTesting
    boolean shouldMapEventToMultipleApplications(AgentEventData eventData)
    {
        if(eventData instanceof MachineEventData) {
            if(null != eventData.getType()) {
                if(eventData.getType().equals(EventType.CUSTOM)) {
                    return true;
                } else if(eventData.getType().equals(EventType.AGENT_CONFIGURATION_ERROR)) {
                    return true;
                } else if(eventData.getType().equals(EventType.APPDYNAMICS_INTERNAL_DIAGNOSTICS) &&
                    eventData.getSummary().equals(
                        EventMessageBundle.getBundle().getMessage(EventMessage.MACHINE_AGENT_RESET_SUCCEEDED))) {
                    return true;
                }

            }
        }
        return false;
    }


    /**
     *
     * @param eventData
     * @param account
     * @param machineId
     *
     * @return True, if processing of further events can continue.
     *
     * @throws ServerException
     */
    private boolean saveEventToMachineApplications(AgentEventData eventData, AccountProto.Account account, long machineId) throws ServerException
    {
        List<EntityDefinition> triggeredEntities = eventData.getTriggeredEntities();
        // A null list maps the event to every application on the machine. A non-null list, even an
        // empty one, maps it only to the applications of its triggered nodes, so an empty list
        // saves nothing and still returns true.
        Set<Map<EntityType, Set<Long>>> affectedEntityMaps = null == triggeredEntities
            ? getAllApplicationsInMachineAsAffectedEntities(machineId) //Map the event to all applications in the machine
            : getAffectedEntitiesFromTriggeredEntities(triggeredEntities); //Map the event to a subset of applications in the machine

        return saveEventToApplications(affectedEntityMaps, eventData, account);
    }

    /**
     * Creates a Set of applications in this machine as an affected Entity.
     * @param machineId
     * @return         Set consisting of all applicationIDs in a machine.
     */
    private Set<Map<EntityType, Set<Long>>>
        getAllApplicationsInMachineAsAffectedEntities(long machineId)
    {
        Set<Long> applicationIdsInMachine = metadataCache.getApplicationsForMachine(machineId);
        //Create a set of hierarchy maps, one for each application
        Set<Map<EntityType, Set<Long>>> setOfMaps = new HashSet<>();
        for(Long appId : applicationIdsInMachine)
        {
            // These maps hold only APPLICATION, so without an account the owner is the
            // application.
            setOfMaps.add(Collections.singletonMap(APPLICATION, Collections.singleton(appId)));
        }

        return Collections.unmodifiableSet(setOfMaps);
    }

    // Only node entities are used. Nodes missing from the cache, or lacking a tier or application,
    // are skipped. The tier and node sets are always created together, so the lookup for the node
    // ids by application key never misses.
    private Set<Map<EntityType, Set<Long>>> getAffectedEntitiesFromTriggeredEntities(List<EntityDefinition> triggeredEntities)
    {
        Map<Long, Set<Long>> nodeIdsForApps = new HashMap<>();
        Map<Long, Set<Long>> tierIdsForApps = new HashMap<>();
        for(EntityDefinition entityDefinition : triggeredEntities)
        {
            if(entityDefinition.getEntityType() == APPLICATION_COMPONENT_NODE) {
                NodeProto.Node theNode = metadataCache.getNodeById(entityDefinition.getEntityId());
                if(null != theNode && theNode.hasTier() && theNode.hasApplication()) {
                	long appID = theNode.getApplication();
                	if(!nodeIdsForApps.containsKey(appID)){
                		nodeIdsForApps.put(appID, new HashSet<>());
                		tierIdsForApps.put(appID, new HashSet<>());
                	}
                	tierIdsForApps.get(appID).add(theNode.getTier());
                	nodeIdsForApps.get(appID).add(theNode.getId());
                }
            }
        }
        //Create a set of hierarchy maps, one for each application
        Set<Map<EntityType, Set<Long>>> setOfMaps = new HashSet<>();
        for(Map.Entry<Long, Set<Long>> entry : tierIdsForApps.entrySet()){
        	Map<EntityType, Set<Long>> singleAppMap = new HashMap<>();
        	Long appId = entry.getKey();
        	singleAppMap.put(APPLICATION, Collections.singleton(appId));
        	singleAppMap.put(APPLICATION_COMPONENT, Collections.unmodifiableSet(entry.getValue()));
        	singleAppMap.put(APPLICATION_COMPONENT_NODE, Collections.unmodifiableSet(nodeIdsForApps.get(appId)));
        	setOfMaps.add(Collections.unmodifiableMap(singleAppMap));
        }

        return Collections.unmodifiableSet(setOfMaps);

    }

    /**
     * This method maps a flattened version of the events, such that an event gets registered with any
     * given application in the set, without specifying the hierarchy.
     */
    private boolean saveEventToApplications(
        Set<Map<EntityType, Set<Long>>> entityMaps,
        AgentEventData agentEvent,
        AccountProto.Account account) throws ServerException {

        for (Map<EntityType, Set<Long>> singleAppEntityMap : entityMaps) {
	        boolean canContinue = saveEventToSingleApplication(0, 0, account, singleAppEntityMap, agentEvent);
            if (!canContinue) {
	        	return false;
	        }
        }
        return true;
    }

    // The owner's type is chosen in this order: account, explicit applicationId, machine from the
    // map, application from the map, then the current session's account. The owner does not change
    // which entities the event is attached to.
    private boolean saveEventToSingleApplication(long applicationId, long nodeId, AccountProto.Account account, Map<EntityType,Set<Long>> singleAppEntityMap, AgentEventData agentEvent) throws ServerException {
        EventOwner eventOwner = null;
        
        //Given the affected entities map, we designate an event owner only for tracking/metrics purposes, so this
        //can be whatever entity makes sense. Usually the lowest one from the affected map currently (NOT necessarily
        //the same as the triggered entity!)
        EntityType coarsestAffectedEntityType;
        long coarsestAffectedEntityId;

        if(null != account) {
            coarsestAffectedEntityType = ACCOUNT;
            coarsestAffectedEntityId = account.getId();
        } else if (applicationId > 0) {
            coarsestAffectedEntityType = APPLICATION;
            coarsestAffectedEntityId = applicationId;
        } else if(singleAppEntityMap.containsKey(MACHINE_INSTANCE)) {
            coarsestAffectedEntityType = MACHINE_INSTANCE;
            coarsestAffectedEntityId = singleAppEntityMap.get(MACHINE_INSTANCE).iterator().next(); //Will never be empty
        } else if(singleAppEntityMap.containsKey(APPLICATION)) {
            coarsestAffectedEntityType = APPLICATION;
            coarsestAffectedEntityId = singleAppEntityMap.get(APPLICATION).iterator().next(); //Will never be empty
        } else {
            logger.log(Level.WARNING, "This is very unlikely, no APPLICATION/ACCOUNT/MACHINE_INSTANCE is present", new Exception());
            coarsestAffectedEntityType = ACCOUNT;
            coarsestAffectedEntityId = _getCurrentAccountProto().getId();
        }

        eventOwner = new EventOwner(coarsestAffectedEntityType, coarsestAffectedEntityId);
        
        EventInternal event = new EventInternal();
        event.setGuid(agentEvent.getGuid());

        if (agentEvent.getSubType() != null) {
            event.setSubType(agentEvent.getSubType());
        }

        Map<EventCorrelationType, Set<String>> correlationKeys = getCorrelationKeyMap(agentEvent);

        // The incoming maps are unmodifiable, and in the multi-application and DB-monitor paths
        // the same maps are reused for every event in the batch. Copying the map lets the per-type
        // additions and removals below stay with this one event. Only the map is copied: the id
        // sets inside it are still the shared ones.
        Map<EntityType, Set<Long>> copiedEntityMap = new HashMap<>(singleAppEntityMap);

        if(agentEvent instanceof BTEventData) {
            copiedEntityMap.put(BUSINESS_TRANSACTION, ((BTEventData) agentEvent).getBtIDs());

        } else if (agentEvent instanceof ActivityTraceEventData) {
            copiedEntityMap.put(APPLICATION_DIAGNOSTIC_DATA, 
                Collections.singleton(((ActivityTraceEventData) agentEvent).getTraceTargetAddId()));

        } else if(agentEvent instanceof ObjectContentSummaryEventData) {
                    copiedEntityMap.put(APPLICATION_DIAGNOSTIC_DATA,
                            Collections.singleton(((ObjectContentSummaryEventData) agentEvent).getAffectedEntityAddId()));

        } else if(agentEvent instanceof DiagnosticSessionEventData) {
            DiagnosticSessionEventData diagnosticEvent = (DiagnosticSessionEventData)agentEvent;

            copiedEntityMap.put(BUSINESS_TRANSACTION,
            		new HashSet<>(Arrays.asList(ArrayUtils.toObject(diagnosticEvent.getBusinessTransactionIds()))));
            //If the DiagnosticSessionEventData has an end time before its start time,
            //we set it as event.startTime + 10 min
            long endTime = diagnosticEvent.getEndTime();
            if(endTime < diagnosticEvent.getTimestamp()) {
            	// An end time before the start is replaced by start plus 600,000 ms, which is 10
            	// minutes. For example, a start of 1,000,000 gives an end of 1,600,000.
            	endTime = diagnosticEvent.getTimestamp() + 1000*60*10;
            }
            event.setEndTime(endTime);
            //----------------------------//
            
            event.setGuid(diagnosticEvent.getGuid());
            // This uses the nodeId argument, which is 0 when the call comes through
            // saveEventToApplications.
            event.setTriggeredEntity(new EntityDefinition(APPLICATION_COMPONENT_NODE, nodeId));
        } else if (agentEvent instanceof MachineEventData) {
            if (agentEvent.getType() == EventType.RUN_LOCAL_SCRIPT_ACTION_END){
                // The script-end event is attached only to the node named in its details,
                // replacing the whole resolved hierarchy. A missing or empty id returns false and
                // stops the batch. A non-numeric id throws NumberFormatException out of
                // saveEvents.
                String eventNodeId = agentEvent.getEventDetails().get("node-id");
                if (StringUtils.isEmpty(eventNodeId)) {
                    logger.log(Level.SEVERE, "invalid node id passed from agent " + eventNodeId);
                    return false;
                }
                copiedEntityMap.clear();
                copiedEntityMap.put(APPLICATION_COMPONENT_NODE, Collections.singleton(Long.parseLong(eventNodeId)));
            } else if(agentEvent.getType() == EventType.APPLICATION_CRASH) {
                //Apply the same rules to process the
                //crash event as we do for Server events
                processApplicationCrashEventFromMachineAgent(agentEvent, copiedEntityMap);
            }
        } else {
            // Every other event type goes through this call, and processEumEvent returns at once
            // for types that are not EUM.
            processEumEvent(agentEvent, applicationId, copiedEntityMap);
        }
        
        // Deadlocks keep the node and application but drop the machine and tier entries.
        if(agentEvent.getType() == EventType.DEADLOCK){
            //Delete dependent MACHINE_INSTANCE and COMPONENT maps
            copiedEntityMap.remove(MACHINE_INSTANCE);
            copiedEntityMap.remove(APPLICATION_COMPONENT);
        }

        // All entity-map and property changes must be made before this call, because this is where
        // they are copied into the event.
        event.fromAgentEventData(agentEvent, copiedEntityMap, correlationKeys);

        eventMgr.createEventInternal(eventOwner, event);

        // The crash directory is updated only after createEventInternal, and it reads the event id
        // from the created event.
        if(agentEvent.getType() == EventType.APPLICATION_CRASH) {
            processApplicationCrashEvent(agentEvent, event);
        }
        return true;
    }


    /**
     * If the number of uploaded events for this account (and nodeId)
     * has exceeded the allowed limit, the event will not be saved. 
     * Otherwise the number of uploaded events for the account is incremented.
     *
     * @param account
     * @param nodeId
     * @return True if event limit for the account has already been exceeded.
     */
	private boolean eventDataLimitExceededForAccount(AccountProto.Account account, long nodeId, long maxNumEventsAllowedPerLicUnit, long currentTime) {
	    // Events with no resolved account, no node, or no positive limit are never limited. The
	    // account is null whenever the configured limit is not positive.
	    if (account == null || nodeId <= 0) {
            return false;
        }

	    if (maxNumEventsAllowedPerLicUnit <= 0) {
			return false;
		}

	    // The account has the potential to create/upload at least 1 event
	    long numLicenseUnits = licenseModulesView.getSumOfMaxLicensesForApm(account.getId());
	    // An account with no APM license units is limited on every event, because its allowance is
	    // 0 times the per-unit limit.
	    if (numLicenseUnits <= 0) {
	        // Account has no available license units. We do not allow events to be uploaded since the potential number of
	        // events that can be uploaded is 0 (events multiplied by 0 license units is 0).
	        return true;
	    }

	    // Example: 100 events per license unit with 5 APM license units gives 500 events per
	    // minute for the whole account, across all its nodes.
	    long maxNumEventsAllowed = maxNumEventsAllowedPerLicUnit * numLicenseUnits;
        Long accountId = account.getId();

		// The counter is keyed by minute. For example, 125,000 ms rounds down to 120,000, so every
		// attempt between 120,000 and 179,999 shares one counter.
		long roundedCurrentTime = ClockUtils.roundDownTimestampToLastMinute(currentTime);
		EntityDataUploadedInCurrentMinute numUploadedEvents = getNumUploadedEvents(accountId, roundedCurrentTime);
		// This reads without the lock and rechecks inside it, so only one thread replaces a stale
		// counter. Without the recheck, two threads could each install a fresh counter and one
		// thread's increments would be lost. An entry that already holds a later minute is never
		// replaced.
		if (numUploadedEvents.getCurrentMinuteTimestamp() < roundedCurrentTime) {
			// Reset numUploadedEvents for non-synchronous path since currently stored numUploadedEvents are from a previous minute.
			synchronized(accountIdVsNumUploadedEvents) {
				numUploadedEvents = getNumUploadedEvents(accountId, roundedCurrentTime);
				if (numUploadedEvents.getCurrentMinuteTimestamp() < roundedCurrentTime) {
					numUploadedEvents = new EntityDataUploadedInCurrentMinute(roundedCurrentTime);
					accountIdVsNumUploadedEvents.put(accountId, numUploadedEvents);
				}
			}
		}

		// Every attempt is counted, including ones already over the limit. With a limit of 500,
		// the 501st and later attempts in that minute are rejected.
		long num = numUploadedEvents.incrementAndGetNumUploadAttempts();
		if (num > maxNumEventsAllowed) {
			if(logger.isLoggable(Level.FINER)) {
				logger.finer("Events uploaded by node id:" + nodeId + " to account id:" + accountId + " have been limited; max num events allowed per min:" + maxNumEventsAllowed + "; num uploads attempted this minute:" + num);
			}
			// The value stored is the limit itself, not the amount over it. It stays here until
			// createPerAccountEventUploadLimitedEventsIfNecessary removes it.
			accountIdVsLimitExceededAmt.put(accountId, maxNumEventsAllowed);
			return true;
		}

		return false;
	}

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Set<Long> createPerAccountEventUploadLimitedEventsIfNecessary() throws ServerException {

        if(logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Checking for exceeded event upload limits...");
        }

        Set<Long> triggeringAccountIds = new HashSet<>();
        long currentTime = ClockUtils.getCurrentTime();
        for(Map.Entry<Long, Long> entry : accountIdVsLimitExceededAmt.entrySet()) {
			long accountId = entry.getKey();
            Long limitExceededAmt = entry.getValue();
            // Remove so that the limit for the next duration can be tracked
        	accountIdVsLimitExceededAmt.remove(accountId);
            if(null == limitExceededAmt) {
                continue;
            }

            // Only create an event if the account has indeed exceeded its event upload limit
            triggeringAccountIds.add(accountId);

            // Inform users that their limit has been exceeded
            logger.warning("Event upload limit of [" + limitExceededAmt + "] exceeded for account id:" + accountId + 
            		" for at least one minute since the last limit check. Either reduce volume of events uploaded or increase the [" +
            		"events.upload.limit.per.min" + "] global configuration property value.");

            EventInternal event = new EventInternal();
            event.setEventTime(currentTime);
            event.setEndTime(currentTime);
            event.setEventSummary(
                EventMessageBundle.getBundle().getMessage(
                    EventMessage.CONTROLLER_EVENT_UPLOAD_LIMIT_REACHED));
            event.setEventType(EventType.CONTROLLER_EVENT_UPLOAD_LIMIT_REACHED);
            event.setSeverity(NotificationSeverity.WARN);

            Map<EntityType, Set<Long>> affectedEntities = new HashMap<>();
            // The limit event is attached only to the account, with no application hierarchy.
            affectedEntities.put(ACCOUNT, Collections.singleton(accountId));
            event.setAffectedEntities(affectedEntities);
            event.setEventDetails(new HashMap<String, String>());
            eventMgr.createEventInternal(new EventOwner(ACCOUNT, accountId), event);

            // Emit diagnostic event to signify that event upload limit was exceeded.
            publishControllerDiagnosticEvent(event.getEventSummary(), accountId);
        }

        return triggeringAccountIds;
    }
    
    /**
     * Whether we want to include event type in event upload limiting logic.
	 * Currently set up to exempt only agent internal events from getting limited.
     * 
     * @param eventType
     * @return
     */
    private boolean includeEventTypeInLimitCheck(EventType eventType) {
    	
    	// Null types count toward the limit here, although saveEvents drops them before this
    	// check.
    	if(eventType == null) {
    	   return true;
    	}
    	
        // The listed agent-internal and diagnostic types are exempt, so agent problems cannot use
        // up an account's upload allowance. Every other type falls through to true.
        switch(eventType) {
			// Do not allow limit events to be triggered by agent internal issues.
	        case APP_SERVER_RESTART:
	        case CLR_CRASH:
	        case AGENT_EVENT:
	        case AGENT_STATUS:
	        case DIAGNOSTIC_SESSION:
	        case AGENT_DIAGNOSTICS:
	        case APPDYNAMICS_INTERNAL_DIAGNOSTICS:
	        case AGENT_METRIC_REG_LIMIT_REACHED:
	        case AGENT_ADD_BLACKLIST_REG_LIMIT_REACHED:
	        case AGENT_ASYNC_ADD_REG_LIMIT_REACHED:
	        case AGENT_ERROR_ADD_REG_LIMIT_REACHED:
	        case AGENT_METRIC_BLACKLIST_REG_LIMIT_REACHED:
				return false;
			default:
        }
		return true;
	}

	/**
     * @param agentEvents
     * @param applicationId
     * @param machineId
     * @param nodeId
     * @return
     */
    private Set<Map<EntityType, Set<Long>>> getAffectedEntities(List<? extends AgentEventData> agentEvents, long applicationId, long machineId, long nodeId) {

    	//TODO: Code weird, change to make more sensible
    	Map<EntityType, Set<Long>> map = new HashMap<>();
        Set<Map<EntityType, Set<Long>>> setOfMaps = new HashSet<>();
        
        // instead of picking up application ids from the application specifying in the 
        // transaction configuration where the transaction is defined, assumption here is
        // the transaction should be part of all the application the db exist
        // in order to correctly associate events and widgets related to database
        for (AgentEventData agentEventData : agentEvents) {
            EntityDefinition entityDefinition = agentEventData.getTriggeredEntity();
            // The ids are gathered from every event in the batch, so each event saved from this
            // map is linked to all of the batch's DB monitor configs.
            if (entityDefinition != null && entityDefinition.getEntityType() != null && entityDefinition.getEntityType().equals(EntityType.DB_MONITOR_CONFIG)) {
            	EntityType entityType = entityDefinition.getEntityType();
		        Set<Long> entityTypeIds = map.get(entityType);
		        if (entityTypeIds == null) {
		        	entityTypeIds = new HashSet<>();
		        	map.put(entityType, entityTypeIds);
		        }
            	entityTypeIds.add(entityDefinition.getEntityId());
            }
        }
        
        if (!map.isEmpty()) {
            long appId = applicationManager.getDBMonitoringApplication().getId();
            map.put(APPLICATION, Collections.singleton(appId));
            setOfMaps.add(map);
            return setOfMaps;
        }
        

        // It is better to drop event data if a registration message has not been received yet by the controller,
        // rather than creating an event without any context. Each event should be correctly mapped to the
        // application hierarchy to ensure that it is visible on the controller UI.
    	//if entity defiition was not found above it might because this event data was sent with application id
    	if (applicationId != 0) {
    		ApplicationProto.Application application = metadataCache.getApplicationById(applicationId);
    		if(application == null) {
    			// Drop event data if controller is not aware of this application id yet. (It is better to drop
                // and wait for the application to be registered, which can typically take about a minute,
                // rather than creating an event without any of the necessary context.)
    			return null;
    		}

    		map.put(APPLICATION, Collections.singleton(applicationId));
    		return Collections.singleton(Collections.unmodifiableMap(map));
        }

    	//if node id was passed
    	else if (nodeId != 0) { 
    		NodeProto.Node compNode = metadataCache.getNodeById(nodeId);
    		// Unregistered or unmanaged nodes are handled like unknown ones, and the batch is
    		// dropped.
    		if (compNode == null || compNode.getUnregistered() || compNode.getUnmanaged()) {
    			// Drop event data if controller is not aware of this machine instance yet. (It is better to drop
                // and wait for the machine instance to be registered, which can typically take about a minute,
                // rather than creating an event without any of the necessary context.)
    			return null;
    		}
    		map.put(MACHINE_INSTANCE, Collections.singleton(compNode.getMachine()));
            map.put(APPLICATION_COMPONENT_NODE, Collections.singleton(compNode.getId()));
            
            //Set tier ID- will be used to get to the application at query time
            map.put(APPLICATION_COMPONENT, Collections.singleton(compNode.getTier()));
            
            map.put(APPLICATION, Collections.singleton(compNode.getApplication()));
            
            return Collections.singleton(Collections.unmodifiableMap(map));

        } else { //The final catch-all

            MachineInstanceProto.MachineInstance machineInstance = metadataCache.getMachineById(machineId);
            if(machineInstance == null) {
                // Drop event data if controller is not aware of this machine instance yet. (It is better to drop
                // and wait for the machine instance to be registered, which can typically take about a minute,
                // rather than creating an event without any of the necessary context.)
                return null;
            }
          
            Map<Long, Set<Long>>nodeIdsForApps = new HashMap<>();
            Map<Long, Set<Long>>compIdsForApps = new HashMap<>();
            Set<Long> registeredNodes = metadataCache.getRegisteredNodesForMachine(machineId);

            Set<NodeProto.Node> nodes = new HashSet<>();
            for (Long id : registeredNodes) {
                nodes.add(metadataCache.getNodeById(id));
            }
            
            // The machine's SIM node, when one is mapped and cached, is added so that its
            // application also receives the event.
            Optional<NodeProto.Node> simNodeEntityOpt = getSimNodeEntity(machineId);
            if (simNodeEntityOpt.isPresent()) {
                nodes.add(simNodeEntityOpt.get());
            }
            
            for(NodeProto.Node node : nodes) {
            	//Each node has a single tier, and each tier has a single application
            	TierProto.Tier tier = metadataCache.getTierById(node.getTier());
            	// Nodes whose tier is not in the cache are skipped. A machine with no resolvable
            	// nodes yields an empty set, which the caller treats as "drop the batch".
            	if(tier != null) {
            		Long appId = tier.getAppId();
            		if(!nodeIdsForApps.containsKey(appId)){
            			nodeIdsForApps.put(appId, new HashSet<>());
            			compIdsForApps.put(appId, new HashSet<>());
            		}
                    compIdsForApps.get(appId).add(tier.getId());
                    nodeIdsForApps.get(appId).add(node.getId());
            	}
            }
            //iterate on applications, creating a new hierarchy map for each one.
            for(Long appId : compIdsForApps.keySet()) {
            	Map<EntityType, Set<Long>> singleAppMap = new HashMap<>();
            	singleAppMap.put(APPLICATION, Collections.singleton(appId));
            	singleAppMap.put(APPLICATION_COMPONENT, Collections.unmodifiableSet(compIdsForApps.get(appId)));
            	singleAppMap.put(APPLICATION_COMPONENT_NODE, Collections.unmodifiableSet(nodeIdsForApps.get(appId)));
                singleAppMap.put(MACHINE_INSTANCE, Collections.singleton(machineId));

            	setOfMaps.add(Collections.unmodifiableMap(singleAppMap));
            }
            
            
            return Collections.unmodifiableSet(setOfMaps);
        }
    }

    // A ServerException from the mapper is treated as "no SIM node". The result is absent when no
    // id is mapped or the node is not cached.
    private Optional<NodeProto.Node> getSimNodeEntity(long machineId) {
        Optional<NodeProto.Node> simNodeEntityOpt = Optional.absent();
        try {
            Optional<Long> simNodeIdOpt = simMachineNodeMapper.getSimNodeIdForMachineInstanceId(machineId);
            if (simNodeIdOpt.isPresent()) {
                NodeProto.Node simNodeEntity = metadataCache.getNodeById(simNodeIdOpt.get());
                simNodeEntityOpt = Optional.fromNullable(simNodeEntity);
            }
        } catch (ServerException e) {
            logger.log(Level.FINE, "No SIM node exists for machine instance id " + machineId);
        }
        
        return  simNodeEntityOpt;
    }

    /**
     * Convenience helper method.
     * @param agentEventData
     * @return
     */
    private Map<EventCorrelationType, Set<String>> getCorrelationKeyMap(AgentEventData agentEventData) {
    	Map<EventCorrelationType, Set<String>> map = new HashMap<>();

        Set<String> addIdsSet = new HashSet<>();
        for (Long errorId : agentEventData.getErrorIDs()) {
            if (errorId != null) {
               addIdsSet.add(String.valueOf(errorId));
            }
        }
    	map.put(EventCorrelationType.ADD_ID, addIdsSet);

    	for(Map.Entry<String, EventCorrelationType> entry : agentEventData.getCorrelationMap().entrySet()) {
    		String value = entry.getKey();
    		EventCorrelationType type = entry.getValue();
    		if(null == type || null == value) {
    			continue;
    		}
    		Set<String> values = map.get(type);
    		if(null == values) {
    			values = new HashSet<>();
    			map.put(type, values);
    		}
    		values.add(value);
    	}
        return map;
    }

    // The triggered entity replaces the set for its own type. For a node, its tier and its
    // application from the cache are also filled in. Any exception is logged and leaves the map
    // partly updated, and the event is still saved.
    private void processApplicationCrashEventFromMachineAgent(final AgentEventData agentEvent, Map<EntityType, Set<Long>> entityMap) {
        try {
            Map<String, String> eventDetails = agentEvent.getEventDetails();
            long nodeId = 0;

            if (agentEvent.getTriggeredEntity() != null) {
                EntityDefinition entityDefinition = agentEvent.getTriggeredEntity();
                Set<Long> newEntities = new HashSet<>(1);
                newEntities.add(entityDefinition.getEntityId());
                entityMap.put(entityDefinition.getEntityType(), newEntities);

                //If it is a node, also get parent component and parent application IDs
                if (entityDefinition.getEntityType() == APPLICATION_COMPONENT_NODE) {
                    NodeProto.Node node = metadataCache.getNodeById(entityDefinition.getEntityId());
                    if (null != node && node.hasTier()) {
                        long tier = node.getTier();
                        if (tier > 0) {
                            newEntities = new HashSet<>(1);
                            newEntities.add(tier);
                            entityMap.put(APPLICATION_COMPONENT, newEntities);
                        }

                        //Get app from node, rather than from the agentEvent.applicationID
                        nodeId = node.getId();
                        ApplicationProto.Application app = metadataCache.getApplicationForNode(nodeId);
                        if(null != app) {
                            newEntities = new HashSet<>(1);
                            newEntities.add(app.getId());
                            entityMap.put(APPLICATION, newEntities);
                        }
                    }
                }
            }

            if (entityMap.get(APPLICATION) == null) {
                    //This is a server only crash event, only log it.
                    logger.warning("ID000078: Could not retrieve application id. Invalid node id " + nodeId);
            }

            // A missing tierName or nodeName detail removes the tier or node association, even one
            // just set from the triggered entity.
            if (eventDetails != null) {
                if (eventDetails.get("tierName") == null) {
                    //tier not found do not associate any component with this crash
                    entityMap.remove(APPLICATION_COMPONENT);

                }

                if (eventDetails.get("nodeName") == null) {
                    //node not found do not associate any node with this crash
                    entityMap.remove(APPLICATION_COMPONENT_NODE);

                }
            }


        } catch (Exception e) {
            // The full stack trace is logged only when FINE is enabled. Otherwise only the
            // exception text is logged at WARNING.
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.WARNING, "Skipped modifying Machine Agent event because of ", e);
            } else if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "Skipped modifying Machine Agent event because of " + e.toString());
            }
        }
    }

    /**
     * Writes the event id to a properties file placed in a crash-log directory,
     * so the correspondence between the crash directory and the event id can be determined.
     *
     * @param eventInternal
     */
    private void processApplicationCrashEvent(AgentEventData agentEvent, EventInternal eventInternal) {

        Map<String, String> eventProps = agentEvent.getEventDetails();
        if (eventProps != null) {
            String fileName = eventProps.get("File_0");
            if (fileName != null) {
                setEventIdInCrashDirectory(fileName, eventInternal);
            }
            else {
                logger.log(Level.FINE,
                        String.format("Could not find File_0 property in agent event %d",
                                eventInternal.getId()));
            }
        }
    }

    private void setEventIdInCrashDirectory(String crashFileName, EventInternal eventInternal) {

        // The fileName will be of the form <crash directory name>/<crash file name>
        // so we extract the crash directory name from the file name so we can
        // put the event id in the properties file.
        int indexOfSeparator = crashFileName.indexOf(File.separatorChar);
        if (indexOfSeparator > 0) {
            String directoryName = crashFileName.substring(0, indexOfSeparator);
            File directory = new File(KAppServerConstants.getAppAgentCrashLogsDir(), directoryName);
            // The canonical check keeps only directories that resolve directly under the
            // crash-logs directory. A segment such as ".." resolves one level higher and is
            // rejected.
            if (isDirectChildOfParent(directory) && directory.exists() && directory.isDirectory()) {
                File crashPropsFile = new File(directory, "errorLog.properties");
                // The properties file is only appended to, never created. The true flag on
                // FileWriter opens it in append mode.
                if (crashPropsFile.exists()) {
                    try (FileWriter fileWriter = new FileWriter(crashPropsFile, true)) {
                        try (BufferedWriter writer = new BufferedWriter(fileWriter)) {
                            writer.write(
                                    "event=" + Long.toString(eventInternal.getId()));
                            writer.newLine();
                        }
                    } catch (Exception e) {
                        logger.throwing(this.getClass().getName(), "setEventIdInCrashDirectory", e);
                    }
                }
                else {
                    logger.log(Level.FINE, String.format("Unable to locate crash properties file %s",
                            crashPropsFile.getAbsolutePath()));
                }
            }
            else {
                logger.log(Level.FINE, String.format("Unable to locate crash file directory %s", directory.getAbsolutePath()));
            }
        }
    }

    // This compares the canonical parent of the directory with the canonical form of its stated
    // parent, so symlinks and ".." are resolved before comparing. An IOException counts as not a
    // direct child.
    private static boolean isDirectChildOfParent(File directory) {
        try {
            File parent = directory.getAbsoluteFile().getParentFile();
            return parent != null && parent.getCanonicalFile().equals(directory.getCanonicalFile().getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * put the ids related to EUM in the entity map so the event is persisted with the AffectedEntities. This information
     * is used to display EUM event info on the correct dashboard and to recover the BusinessTransactionTypes or Applications
     * related to that entity. In addition modify the event properties with information to display the event
     * to the users.
     *
     * If an event cannot be processed the entity map will not be updated and the event will have no affected entities.
     *
     * @param agentEvent raw data from the agent UPE event
     * @param applicationId
     * @param entityMap will be updated if successful.
     */
    private void processEumEvent(AgentEventData agentEvent, long applicationId, Map<EntityType, Set<Long>> entityMap) {
        if (!EUMEventTypeHelper.getAllEumEventTypes().contains(agentEvent.getType())) {
            return;
        }

        try {

            if (agentEvent.getEventProperties().isEmpty()) {
                logEumEvent(agentEvent, Level.WARNING, "Received empty event properties");
            }

            addTriggeredEntityToEntityMap(entityMap, agentEvent);

            inscribeCorrelatedServerSnapshotIds(agentEvent);

            // The account comes from the applicationId argument, which is 0 when reached through
            // saveEventToApplications.
            final AccountProto.Account account = metadataCache.getAccountForApplication(applicationId);

            putBusinessTransactionIdsIntoEntityMap(entityMap, agentEvent, account);

            putBrowserSnapshotPageIdIntoEntityMap(entityMap, applicationId, agentEvent);

            putMobileSpecificIdsIntoEntityMapAndEventProperties(entityMap, applicationId, agentEvent);

        }
        catch (Exception e) {
            logEumEvent(agentEvent, Level.WARNING, "Processing EUM snapshots failed", e);
        }
    }

    private void addTriggeredEntityToEntityMap(Map<EntityType, Set<Long>> entityMap, AgentEventData agentEvent) {

            EntityDefinition triggeredEntity = agentEvent.getTriggeredEntity();
            if (triggeredEntity != null) {
                EntityType entityType = triggeredEntity.getEntityType();
            	if (entityMap.get(entityType) != null) {
	                Set<Long> ids = new HashSet<>(entityMap.get(entityType));
	                ids.add(triggeredEntity.getEntityId());
	                entityMap.put(entityType, ids);
            	} else {
	            	Set<Long> ids = new HashSet<>();
	            	ids.add(triggeredEntity.getEntityId());
                    entityMap.put(entityType, ids);
            	}
            }
    }

    /**
     * The browser agent only receives transaction data from correlated server agents. Add correlation data (if available)
     * to the agent event. The correlation data is looked up in the EUM snapshot correlation cache.
     * The map key is the SERVER_SNAPSHOT_IDS key defined in {@link EUMCloudBrowserEventConstants#SERVER_SNAPSHOT_IDS}.
     * If no data is found then the agent event will not be affected.
     *
     * Also sets the Call Graph and Server Error fields under the {@link EUMCloudEventConstants#SERVER_SNAPSHOT_CG}
     * and {@link EUMCloudEventConstants#SERVER_SNAPSHOT_ERROR} constants.
     *
     */
    private void inscribeCorrelatedServerSnapshotIds(AgentEventData agentEvent) {


        if (!ControllerFlags.getInstance().isEumSnapshotsCorrelationEnabled()) {
            return;
        }

        String btData = (String)agentEvent.getEventProperties().get(EUMCloudBrowserEventConstants.BT_DATA);
        if (StringUtils.isBlank(btData)) {
            return; // we have no correlation key to do the lookup.
        }

        String cguid = (String)agentEvent.getEventProperties().get(EUMCloudBrowserEventConstants.CLIENT_REQUEST_GUID);
        if (cguid == null) {
            return;
        }

        EumSnapshotCorrelationCacheValue eumSnapshotCorrelationCacheValue =
                RequestMemoryDataStore.getMemoryDataStore().getEumSnapshotCorrelationCache().getValueForKey(cguid);

        if (eumSnapshotCorrelationCacheValue == null) {
            return; // no data is available.
        }

        logEumEvent(agentEvent, Level.FINER,"EUM snapshot cguid=" + cguid + " with correlation info for value=" + eumSnapshotCorrelationCacheValue);

        agentEvent.getEventProperties().put(EUMCloudBrowserEventConstants.SERVER_SNAPSHOT_IDS,
                eumSnapshotCorrelationCacheValue.getServerSnapshotIdsAsSpaceSeparatedString());

        if (eumSnapshotCorrelationCacheValue.hasCG()) {
            agentEvent.getEventProperties().put(EUMCloudEventConstants.SERVER_SNAPSHOT_CG,
                    eumSnapshotCorrelationCacheValue.serverSnapshotCg);
        }
        if (eumSnapshotCorrelationCacheValue.hasServerError()) {
            agentEvent.getEventProperties().put(EUMCloudEventConstants.SERVER_SNAPSHOT_ERROR,
                    eumSnapshotCorrelationCacheValue.serverSnapshotError);
        }
    }

    /**
     * Set the valid business transaction ids into relevant EUM snapshot events.
     */
    private void putBusinessTransactionIdsIntoEntityMap(Map<EntityType, Set<Long>> entityMap, AgentEventData agentEvent, AccountProto.Account account) throws Exception {

        if (!EUMEventTypeHelper.getAllEumSnapshotEventTypes().contains(agentEvent.getType())) {
            return;
        }

        Set<Long> btIds = decodeBtIds(agentEvent.getEventProperties());

        btIds = filterValidBtIds(btIds, account, logger, getEntityManager());

        if (btIds.size() == 0) {
            logEumEvent(agentEvent, Level.FINE, "No BT IDs found.");
        }

        entityMap.put(BUSINESS_TRANSACTION, btIds);
    }

    /**
     * Return only the BT IDs whose entity definitions validate for the given account.
     */
    public static Set<Long> filterValidBtIds(Set<Long> btIds, AccountProto.Account account, final Logger logger, EntityManager entityManager) {

        Set<Long> validBtIds = new HashSet<>();

        for(long btId : btIds) {
            EntityDefinition entityDefinition = new EntityDefinition(BUSINESS_TRANSACTION, btId);
            try {
                validateEntityDefinition(entityDefinition, true, account, entityManager);
                validBtIds.add(btId);

            } catch (Exception e) {
                logger.log(Level.FINE, "BT " + btId + " is not associated with " + account.getName());
            }
        }

        return validBtIds;
    }

    /**
     * Decodes the BT data property into numeric IDs.
     * @param eventProperties container with property names and values
     * @return numeric list of BT IDs
     */
    private Set<Long> decodeBtIds(Map<String, Object> eventProperties) throws Exception {

        final Set<Long> btIds = new HashSet<>();

        String btData = (String)eventProperties.get(EUMCloudBrowserEventConstants.BT_DATA);
        if (StringUtils.isNotEmpty(btData)) {
            RESTClient.handleResponse(EUMCloudEventBTData.class, new RESTClient.ResponseItemHandler<EUMCloudEventBTData>() {
                @Override
                public void handleResponseItem(EUMCloudEventBTData btData) throws Exception {
                    long btId = Long.parseLong(btData.getBtId());
                    btIds.add(btId);
                }
            }, btData);
        }

        return btIds;
    }

    /**
     * Set the page Id into relevant browser snapshot events. The Id is located by name from event properties.
     */
    private void putBrowserSnapshotPageIdIntoEntityMap(Map<EntityType, Set<Long>> entityMap, long applicationId, AgentEventData agentEvent) {

        if (!EUMEventTypeHelper.getBrowserSnapshotEventTypes().contains(agentEvent.getType())) {
            return;
        }

        String pageName = (String)agentEvent.getEventProperties().get(EUMCloudBrowserEventConstants.PAGE_NAME);
        String pageTypeString = (String)agentEvent.getEventProperties().get(EUMCloudBrowserEventConstants.PAGE_TYPE);
        ApplicationDiagnosticDataType pageType = ADDConvertHelper.convert(EUMCloudManagerADDHelper.getBrowserADDTypeOfMetricSubPrefix(pageTypeString));

        if (pageName == null || pageType == null) {
            logEumEvent(agentEvent, Level.FINER, "Skipped setting page id, since page name or page type property was not found.");
        }
        else {
            AddProto.Add add = metadataCache.getAddByKey(EntityType.APPLICATION, applicationId, pageType, pageName);
            if (add == null) {
                logEumEvent(agentEvent, Level.FINER, "Skipped setting page id, since ADD was not found.");
            } else {
                entityMap.put(APPLICATION_DIAGNOSTIC_DATA, Collections.singleton(add.getId()));
            }
        }
    }

    /**
     * Set the mobile application Id into mobile events. Sets the mobile request Id if this is a mobile request event.
     * Updates the event properties to include the place holders.
     */
    private void putMobileSpecificIdsIntoEntityMapAndEventProperties(Map<EntityType, Set<Long>> entityMap, long applicationId, AgentEventData agentEvent) throws ServerException {

        if (!EUMEventTypeHelper.getAllMobileEventTypes().contains(agentEvent.getType())) {
            return;
        }

        String platform = (String)agentEvent.getEventProperties().get("platform");
        String mobileApplicationName = (String)agentEvent.getEventProperties().get(EUMCloudMobileEventConstants.MOBILE_APP_NAME);

        if (platform == null || mobileApplicationName == null) {
            logEumEvent(agentEvent, Level.WARNING, "Missing mobile application name or platform");
        }
        else {
            MobileApplication mobileApp = mobileAppMgr.getMobileApplicationByInternals(applicationId, platform, mobileApplicationName);
            if (mobileApp == null) {
                logEumEvent(agentEvent, Level.WARNING, "Mobile application not found");
                return;
            }

            entityMap.put(MOBILE_APPLICATION, Collections.singleton(mobileApp.getId()));
            agentEvent.getEventProperties().put(EUMCloudMobileEventConstants.MOBILE_APP_ID, mobileApp.getId());
            putMobileNetworkRequestIdIntoEntityMapAndEventProperties(entityMap, mobileApp.getId(), agentEvent);
        }

    }

    /**
     * Set the mobile request Id if this is a mobile request event. The mobile application id will be used
     * to lookup request(ADD) by name. Updates the event properties to include the place holders.
     */
    private void putMobileNetworkRequestIdIntoEntityMapAndEventProperties(Map<EntityType, Set<Long>> entityMap, long mobileAppId, AgentEventData agentEvent) {

        if (!EUMEventTypeHelper.getMobileSnapshotEventTypes().contains(agentEvent.getType())) {
            return;
        }

        String networkRequestInternalName = (String)agentEvent.getEventProperties().get("Network Request Name");
        if (networkRequestInternalName == null) {
            logEumEvent(agentEvent, Level.INFO, "Skipped setting mobile network request id. Request name not found.");
            return;
        }

        AddProto.Add aDD = metadataCache.getAddByKey(EntityType.MOBILE_APPLICATION, mobileAppId, ApplicationDiagnosticDataType.MOBILE_REQUEST, networkRequestInternalName);
        if (aDD == null) {
            logEumEvent(agentEvent, Level.INFO, "Skipped setting mobile network request id. ADD not found. mobileAppId=" + mobileAppId);
            return;
        }

        entityMap.put(APPLICATION_DIAGNOSTIC_DATA, Collections.singleton(aDD.getId()));
        agentEvent.getEventProperties().put(EUMCloudMobileEventConstants.NETWORK_REQUEST_ID, aDD.getId());
    }

    private void logEumEvent(AgentEventData agentEventData, Level level, String msg) {
        logEumEvent(agentEventData, level, msg, null);
    }

    // The level is checked first so that the property prefix is built only when the message will
    // be logged.
    private void logEumEvent(AgentEventData agentEventData, Level level, String msg, Exception e) {
        if (!logger.isLoggable(level)) {
            return;
        }

        // The message is prefixed with any of these properties present on the event, as
        // "name=value " pairs.
        String fullMsg = dumpPropertyIfAvailable(agentEventData, EUMCloudBrowserEventConstants.PAGE_NAME)
                + dumpPropertyIfAvailable(agentEventData, EUMCloudBrowserEventConstants.PAGE_TYPE)
                + dumpPropertyIfAvailable(agentEventData, "platform")
                + dumpPropertyIfAvailable(agentEventData, EUMCloudMobileEventConstants.MOBILE_APP_NAME)
                + dumpPropertyIfAvailable(agentEventData, "Network Request Name")
                + dumpPropertyIfAvailable(agentEventData, "Network Request URL")
                + msg;

        if (e != null) {
            logger.log(level, fullMsg, e);
        } else {
            logger.log(level, fullMsg);
        }
    }

	// putIfAbsent makes threads that race on an account's first event share one counter. The
	// returned counter may hold an older minute, and the caller resets it.
	private EntityDataUploadedInCurrentMinute getNumUploadedEvents(Long accountId, long roundedCurrentTime) {

		EntityDataUploadedInCurrentMinute numUploadedEvents = accountIdVsNumUploadedEvents.get(accountId);
		if (numUploadedEvents != null) {
			// Event count has already been initialized for this account.
			return numUploadedEvents;
		}

		numUploadedEvents = new EntityDataUploadedInCurrentMinute(roundedCurrentTime);
		EntityDataUploadedInCurrentMinute prev = accountIdVsNumUploadedEvents.putIfAbsent(accountId, numUploadedEvents);
		if(prev != null) {
			//someone else already did the put
			return prev;
		} else {
			return numUploadedEvents;
		}
	}

	// An absent property contributes nothing. A present one contributes "name=value " with a
	// trailing space.
	private static String dumpPropertyIfAvailable(AgentEventData agentEventData, String propertyName) {
		String value = (String) agentEventData.getEventProperties().get(propertyName);
		return value == null ? "" : propertyName + "=" + value + " ";
	}

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER) //Do not start a transaction
    public <T extends AgentEventData> void saveEvents(T[] agentEventData, long applicationId, long nodeId, long machineId)
            throws ServerException {
    	
    	// The array form passes no ILogger.
    	saveEvents(Arrays.asList(agentEventData), applicationId, nodeId, machineId, null);
    }
}
