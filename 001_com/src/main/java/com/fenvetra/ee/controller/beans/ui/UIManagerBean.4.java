package com.fenvetra.ee.controller.beans.ui;

import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventCorrelationKey;
import com.fenvetra.ee.controller.api.dto.EventCounts;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventStreamItem;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryCursor;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAgentManager;
import com.fenvetra.ee.controller.api.services.manage.IEventManager;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.apache.commons.lang.ArrayUtils;

/**
 * Stateless local session bean exposed under both the public UI interface and the internal one. It
 * mostly delegates to the event, agent and diagnostic data managers. The Guice interceptor runs on
 * every call to this bean.
 */
@Stateless
@Local({IUIManager.class, IUIManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class UIManagerBean extends AControllerSessionBean implements IUIManagerInternal {

    @EJB
    private IEventManager eventManager;

    @EJB
    private IApplicationDiagnosticDataManagerInternal applicationDiagnosticDataManager;

    @EJB
    private IAgentManager agentManager;

    // Appends to eventStreamItems the policy summaries whose affected entities match the filter's
    // entities. Each entity type is checked on its own, so a summary that matches on more than one
    // type, or on both the mobile application and its diagnostic data, is appended once per match.
    // When any diagnostic data id is collected, filter.getApplicationIds() must be non-null,
    // because the lookup below iterates over it.
    private void addPolicyEvents(List<EventStreamItem> eventStreamItems, EventSummary[] policyEventSummaries,
            EventStreamItemFilter filter) throws ServerException {

        // The policy filter's entities are grouped by type. Only the types present as keys take
        // part in the matching below. An absent type never matches, even if the summary has an
        // entity of that type.
        Map<EntityType, Set<Long>> affectedEntitiesMap = EntityDefinition
                .convertEntityDefinitionsToMap(EventStreamItemFilter.getAffectedEntitiesForPolicyFilter(filter));
        // Maps a diagnostic data id to every policy summary that names it, in the order the
        // summaries arrive. It is filled only inside the MOBILE_APPLICATION branch.
        Map<Long, List<EventSummary>> addToEventSummaryMap = new HashMap<Long, List<EventSummary>>();
        for (EventSummary eventSummary : policyEventSummaries) {
            if (affectedEntitiesMap.containsKey(EntityType.BUSINESS_TRANSACTION)) {
                EntityDefinition entityDefinition = eventSummary
                        .getAffectedEntityByEntityType(EntityType.BUSINESS_TRANSACTION);
                if (entityDefinition != null) {
                    for (Long businessTransactionId : affectedEntitiesMap.get(EntityType.BUSINESS_TRANSACTION)) {
                        if (entityDefinition.getEntityId() == businessTransactionId) {
                            eventStreamItems.add(new EventStreamItem(eventSummary));
                            break;
                        }
                    }
                }
            }
            if (affectedEntitiesMap.containsKey(EntityType.APPLICATION_COMPONENT)) {
                EntityDefinition entityDefinition = eventSummary
                        .getAffectedEntityByEntityType(EntityType.APPLICATION_COMPONENT);
                if (entityDefinition != null) {
                    for (Long applicationComponentId : affectedEntitiesMap.get(EntityType.APPLICATION_COMPONENT)) {
                        if (entityDefinition.getEntityId() == applicationComponentId) {
                            eventStreamItems.add(new EventStreamItem(eventSummary));
                            break;
                        }
                    }
                }
            }
            if (affectedEntitiesMap.containsKey(EntityType.APPLICATION_COMPONENT_NODE)) {
                EntityDefinition entityDefinition = eventSummary
                        .getAffectedEntityByEntityType(EntityType.APPLICATION_COMPONENT_NODE);
                if (entityDefinition != null) {
                    for (Long applicationComponentNodeId : affectedEntitiesMap
                            .get(EntityType.APPLICATION_COMPONENT_NODE)) {
                        if (entityDefinition.getEntityId() == applicationComponentNodeId) {
                            eventStreamItems.add(new EventStreamItem(eventSummary));
                            break;
                        }
                    }
                }
            }

            // Mobile summaries can match in two ways: directly by mobile application id, or later
            // through their APPLICATION_DIAGNOSTIC_DATA entity, which is resolved to a mobile
            // application by a lookup.
            if (affectedEntitiesMap.containsKey(EntityType.MOBILE_APPLICATION)) {
                EntityDefinition entityDefinition = eventSummary.getAffectedEntityByEntityType(EntityType.MOBILE_APPLICATION);
                
                if(entityDefinition != null) {
                    for (Long mAppId : affectedEntitiesMap.get(EntityType.MOBILE_APPLICATION)) {
                        if (entityDefinition.getEntityId() == mAppId) {
                            eventStreamItems.add(new EventStreamItem(eventSummary));
                            break;
                        }
                    }
                }
                
                // check related affected entity if needed for mobile
                entityDefinition = eventSummary.getAffectedEntityByEntityType(EntityType.APPLICATION_DIAGNOSTIC_DATA);
                if (entityDefinition != null) {
                    List<EventSummary> eventSummaryList = addToEventSummaryMap.get(entityDefinition.getEntityId());
                    if (eventSummaryList == null) {
                        eventSummaryList = new ArrayList<EventSummary>();
                        addToEventSummaryMap.put(entityDefinition.getEntityId(), eventSummaryList);
                    }
                    eventSummaryList.add(eventSummary);
                }
            }
        }

        // add the events related to the ones we already know about, skipping the lookup if there is no info
        if(!addToEventSummaryMap.isEmpty()) {

            // look up the diagnostic data per application, then filter by mobile application
            for(long appId : filter.getApplicationIds()) {
                // get the corresponding applicationdiagnosticdataentities
                ApplicationDiagnosticDataFilter applicationDiagnosticDataFilter = new ApplicationDiagnosticDataFilter();
                // Only the collected diagnostic data ids are requested. This means every entity
                // returned should have a key in addToEventSummaryMap.
                applicationDiagnosticDataFilter.setApplicationDiagnosticDataIds(ArrayUtils.toPrimitive(addToEventSummaryMap.keySet()
                        .toArray(new Long[addToEventSummaryMap.keySet().size()])));
                applicationDiagnosticDataFilter.setApplicationId(appId);
                // Only MOBILE_REQUEST diagnostic data is resolved. Other types never add summaries
                // here.
                applicationDiagnosticDataFilter.setType(ApplicationDiagnosticDataType.MOBILE_REQUEST);

                // One manager call is made per application id. For example, three application ids
                // with two collected data ids give three lookups, each restricted to those two
                // ids.
                List<ApplicationDiagnosticDataEntity> addList = applicationDiagnosticDataManager
                        .getApplicationDiagnosticDataEntitiesInternal(applicationDiagnosticDataFilter,
                        appId);

                for (ApplicationDiagnosticDataEntity addEntity : addList) {
                    // This get cannot return null here, because addToEventSummaryMap is filled
                    // only when the filter map contains MOBILE_APPLICATION.
                    for (Long mAppId : affectedEntitiesMap.get(EntityType.MOBILE_APPLICATION)) {
                        // Objects.equals compares the boxed ids by value. A null entity id never
                        // matches.
                        if (Objects.equals(addEntity.getEntityId(), mAppId)) {
                            // All summaries that share this diagnostic data id are added together.
                            // The break then stops further mobile ids from adding them again for
                            // the same entity.
                            for (EventSummary eventSummary : addToEventSummaryMap.get(addEntity.getId())) {
                                eventStreamItems.add(new EventStreamItem(eventSummary));
                            }

                            // move on to the next entity
                            break;
                        }
                    }
                }
            }
        }
    }

    // Passes the application ids and flag straight to the agent manager. Validation and handling
    // of empty arrays happen there.
    @Override
    public void setAgentDisabledPropertyOnAllAgentsOfApplications(long[] applications, boolean agentDisabledPropertyValue) throws ServerException {
        agentManager.setAgentDisabledPropertyOnAllAgentsOfApplications(applications, agentDisabledPropertyValue);
    }

    // Passes the call straight to the event manager. The time range is passed as given, without
    // being converted to fixed times.
    @Override
    public EventCounts getEventCounts(long applicationID, EntityDefinition entityDef, TimeRangeSpecifier trs)
            throws ServerException {
        return eventManager.getEventCounts(applicationID, entityDef, trs);
    }

    // Turns any specifier into a BETWEEN_TIMES one, with start and end taken from its resolved
    // time range. A null input gives null. A non-null input must have a non-null getTimeRange().
    // The original range object is also set on the copy.
    private TimeRangeSpecifier convertToFixedTimeRange(final TimeRangeSpecifier ts) {
        if (ts == null) {
            return null;
        }
        final TimeRangeSpecifier newTS = new TimeRangeSpecifier();
        newTS.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
        newTS.setStartTime(ts.getTimeRange().getStartTime());
        newTS.setEndTime(ts.getTimeRange().getEndTime());
        newTS.setTimeRange(ts.getTimeRange());

        return newTS;
    }

    // Builds the query scope sent to the event manager. It returns null when the cursor reports no
    // more events, or when explicit event types were requested but none is selected. Callers must
    // treat null as "no events". When forCount is true, the cursor's event id bounds and server
    // cursor are left off, but its time range is still used.
    private EventQueryScope eventStreamItemFilterToEventQueryScope(EventStreamItemFilter rawFilter,
            EventStreamQueryCursor streamCursor, boolean forCount) {
        // If the cursor has no more events, then don't bother doing any computation or sending the request to the
        // EventManager.
        if (streamCursor == null || streamCursor.isMoreEvents()) {

            boolean queryForSpecificApplicationComponents = false;
            boolean queryForSpecificApplicationComponentNodes = false;
            boolean queryForSpecificBusinessTransactions = false;
            boolean queryForSpecificMobileApplications = false;

            ArrayList<EventType> eventTypes = new ArrayList<EventType>();

            // With fetchAllEventTypes set, no flag is read and eventTypes stays empty. The
            // empty-list check below is then skipped, and an empty array is passed on as the
            // scope's event types.
            if (!rawFilter.isFetchAllEventTypes()) {
                if (rawFilter.isAllError()) {
                    eventTypes.add(EventType.APPLICATION_ERROR);
                }

                if (rawFilter.isCodeDeadlock()) {
                    eventTypes.add(EventType.DEADLOCK);
                }
                if (rawFilter.isResourcePoolLimit()) {
                    eventTypes.add(EventType.RESOURCE_POOL_LIMIT);
                }
                if (rawFilter.isApplicationDeployment()) {
                    eventTypes.add(EventType.APPLICATION_DEPLOYMENT);
                }
                if (rawFilter.isAppServerRestart()) {
                    eventTypes.add(EventType.APP_SERVER_RESTART);
                }
                if (rawFilter.isAppConfigChange()) {
                    eventTypes.add(EventType.APPLICATION_CONFIG_CHANGE);
                }
                if (rawFilter.isLicense()) {
                    eventTypes.add(EventType.LICENSE);
                }

                if (rawFilter.isControllerDiskSpaceLow()) {
                    eventTypes.add(EventType.DISK_SPACE);
                }
                if (rawFilter.isAgentVersionNewerThanController()) {
                    eventTypes.add(EventType.CONTROLLER_AGENT_VERSION_INCOMPATIBILITY);
                }
                if (rawFilter.isAgentConfigurationError()) {
                    eventTypes.add(EventType.AGENT_CONFIGURATION_ERROR);
                }
                if (rawFilter.isDevModeConfigUpdate()) {
                    eventTypes.add(EventType.DEV_MODE_CONFIG_UPDATE);
                }
                if (rawFilter.isControllerMetricRegistrationLimitReached()) {
                    eventTypes.add(EventType.CONTROLLER_METRIC_REG_LIMIT_REACHED);
                }
                if (rawFilter.isAgentMetricRegistrationLimitReached()) {
                    eventTypes.add(EventType.AGENT_METRIC_REG_LIMIT_REACHED);
                }
                if (rawFilter.isAgentEnabledDisabled()) {
                    eventTypes.add(EventType.AGENT_STATUS);
                }
                if (rawFilter.isBytecodeTransformerLog()) {
                    eventTypes.add(EventType.INFO_INSTRUMENTATION_VISIBILITY);
                }
                if (rawFilter.isDiagnosticSession()) {
                    eventTypes.add(EventType.DIAGNOSTIC_SESSION);
                }
                if (rawFilter.isInternalUIEvent()) {
                    eventTypes.add(EventType.INTERNAL_UI_EVENT);
                }
                if (rawFilter.isAgentEvent()) {
                    eventTypes.add(EventType.AGENT_EVENT);
                }
                if (rawFilter.isAppDynamicsInternalDiagnostics()) {
                    eventTypes.add(EventType.APPDYNAMICS_INTERNAL_DIAGNOSTICS);
                }
                if (rawFilter.isEumInternalError()) {
                    eventTypes.add(EventType.EUM_INTERNAL_ERROR);
                }
                if (rawFilter.isApplicationCrash()) {
                    eventTypes.add(EventType.APPLICATION_CRASH);
                }
                if (rawFilter.isClrCrash()) {
                    eventTypes.add(EventType.CLR_CRASH);
                }
                if (rawFilter.isMemoryLeakDiagnostics()) {
                    eventTypes.add(EventType.MEMORY_LEAK_DIAGNOSTICS);
                }
                if (rawFilter.isSystemLog()) {
                    eventTypes.add(EventType.SYSTEM_LOG);
                }
                if (rawFilter.isActivityTrace()) {
                    eventTypes.add(EventType.ACTIVITY_TRACE);
                }
                if (rawFilter.isObjectContentSummary()) {
                    eventTypes.add(EventType.OBJECT_CONTENT_SUMMARY);
                }
                if (rawFilter.isAppDynamicsData()) {
                    eventTypes.add(EventType.APPDYNAMICS_DATA);
                }
                if (rawFilter.isAzureAutoScaling()) {
                    eventTypes.add(EventType.AZURE_AUTO_SCALING);
                }
                if (rawFilter.isAgentDiagnostics()) {
                    eventTypes.add(EventType.AGENT_DIAGNOSTICS);
                }
                if (rawFilter.isMemory()) {
                    eventTypes.add(EventType.MEMORY);
                }
                if (rawFilter.isCustom()) {
                    eventTypes.add(EventType.CUSTOM);
                }
                if (rawFilter.isApplicationDiscovered()) {
                    eventTypes.add(EventType.APPLICATION_DISCOVERED);
                }
                if (rawFilter.isTierDiscovered()) {
                    eventTypes.add(EventType.TIER_DISCOVERED);
                }
                if (rawFilter.isNodeDiscovered()) {
                    eventTypes.add(EventType.NODE_DISCOVERED);
                }
                if (rawFilter.isMachineDiscovered()) {
                    eventTypes.add(EventType.MACHINE_DISCOVERED);
                }
                if (rawFilter.isBtDiscovered()) {
                    eventTypes.add(EventType.BT_DISCOVERED);
                }
                if (rawFilter.isServiceEndpointDiscovered()) {
                    eventTypes.add(EventType.SERVICE_ENDPOINT_DISCOVERED);
                }
                if (rawFilter.isBackendDiscovered()) {
                    eventTypes.add(EventType.BACKEND_DISCOVERED);
                }
                if (rawFilter.isWarRoomNote()) {
                    eventTypes.add(EventType.WARROOM_NOTE);
                }
                if (rawFilter.isSyntheticBrowserEvent()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_BROWSER_EVENT);
                }
                if (rawFilter.isSyntheticAvailabilityHealthy()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_HEALTHY_EVENT);
                }
                if (rawFilter.isSyntheticAvailabilityWarning()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_WARNING_EVENT);
                }
                if (rawFilter.isSyntheticAvailabilityConfirmedWarning()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_WARNING_EVENT);
                }
                if (rawFilter.isSyntheticAvailabilityOngoingWarning()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_ONGOING_WARNING_EVENT);
                }
                if (rawFilter.isSyntheticAvailabilityError()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_ERROR_EVENT);
                }
                if (rawFilter.isSyntheticAvailabilityConfirmedError()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_ERROR_EVENT);
                }
                if (rawFilter.isSyntheticAvailabilityOngoingError()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_ONGOING_ERROR_EVENT);
                }
                if (rawFilter.isSyntheticPerformanceHealthy()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_HEALTHY_EVENT);
                }
                if (rawFilter.isSyntheticPerformanceWarning()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_WARNING_EVENT);
                }
                if (rawFilter.isSyntheticPerformanceConfirmedWarning()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_WARNING_EVENT);
                }
                if (rawFilter.isSyntheticPerformanceOngoingWarning()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_ONGOING_WARNING_EVENT);
                }
                if (rawFilter.isSyntheticPerformanceCritical()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_CRITICAL_EVENT);
                }
                if (rawFilter.isSyntheticPerformanceConfirmedCritical()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_CRITICAL_EVENT);
                }
                if (rawFilter.isSyntheticPerformanceOngoingCritical()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_ONGOING_CRITICAL_EVENT);
                }
                if (rawFilter.isDbmsParameterChanged()) {
                    eventTypes.add(EventType.DB_SERVER_PARAMTER_CHANGE);
                }
                if (rawFilter.isMobileNewCrash()) {
                    eventTypes.add(EventType.MOBILE_NEW_CRASH_EVENT);
                }
                if (rawFilter.isNetworkIncluded()) {
                    eventTypes.add(EventType.NETWORK);
                }
                // if no event type is selected, return null: there cannot be any events returned
                if (eventTypes.size() == 0) {
                    return null;
                }
            }

            // the filter needs to be translated into entity definitions.
            ArrayList<EntityDefinition> affectedEntities = new ArrayList<EntityDefinition>();
            // A null array and an empty array both count as "no component filter". The same rule
            // holds for nodes, business transactions and mobile applications below.
            if (rawFilter.getApplicationComponentIds() != null && rawFilter.getApplicationComponentIds().length > 0) {
                queryForSpecificApplicationComponents = true;
                for (long applicationComponentId : rawFilter.getApplicationComponentIds()) {
                    affectedEntities.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT, applicationComponentId));
                }
            }

            if (rawFilter.getApplicationComponentNodeIds() != null && rawFilter.getApplicationComponentNodeIds().length > 0) {
                queryForSpecificApplicationComponentNodes = true;
                for (long applicationComponentNodeId : rawFilter.getApplicationComponentNodeIds()) {
                    affectedEntities.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE,
                            applicationComponentNodeId));
                }
            }

            if (rawFilter.getBusinessTransactionIds() != null && rawFilter.getBusinessTransactionIds().length > 0) {
                queryForSpecificBusinessTransactions = true;
                for (long businessTransactionId : rawFilter.getBusinessTransactionIds()) {
                    affectedEntities.add(new EntityDefinition(EntityType.BUSINESS_TRANSACTION, businessTransactionId));
                }
            }

            if (rawFilter.getMobileApplicationIds() != null && rawFilter.getMobileApplicationIds().length > 0) {
                queryForSpecificMobileApplications = true;
                for (long mobileApplicationId : rawFilter.getMobileApplicationIds()) {
                    affectedEntities.add(new EntityDefinition(EntityType.MOBILE_APPLICATION, mobileApplicationId));
                }
            }

            // Note the behavior we are implementing here. For component,btrule,node queries, events related by a
            // specific entity are added. Otherwise events are fetched at the Application level.
            // Only do this if we are not fetching events by additional criteria.
            if (!queryForSpecificApplicationComponents && !queryForSpecificApplicationComponentNodes
                    && !queryForSpecificBusinessTransactions && !queryForSpecificMobileApplications
                    && rawFilter.getApplicationIds() != null && rawFilter.getApplicationIds().length > 0) {
                // Application ids become affected entities only when no more specific entity list
                // was given. For example, a filter with application 7 and tier 12 yields just the
                // APPLICATION_COMPONENT 12 entity, not APPLICATION 7.
                for (long applicationId : rawFilter.getApplicationIds()) {
                    affectedEntities.add(new EntityDefinition(EntityType.APPLICATION, applicationId));
                }
            }

            EventQueryScope eventQueryScope = new EventQueryScope();
            eventQueryScope.setCustomEventFilters(rawFilter.getCustomEventFilters());
            eventQueryScope.setFilterProperties(rawFilter.getFilterProperties());
            // Zero or a negative value falls back to 600 rows.
            if (rawFilter.getMaxRows() <= 0) {
                eventQueryScope.setMaxRows(600);
            } else {
                eventQueryScope.setMaxRows(rawFilter.getMaxRows());
            }
            // This range is replaced by the cursor's range further down whenever a cursor is
            // present. Keep that assignment after this one.
            eventQueryScope.setTimeRange(rawFilter.getTimeRange());
            eventQueryScope.setGuid(rawFilter.getGuid());
            eventQueryScope.setEventTypes(eventTypes.toArray(new EventType[eventTypes.size()]));
            // With no affected entities the field is left unset rather than set to an empty array.
            if (affectedEntities.size() > 0) {
                eventQueryScope.setAffectedEntities(affectedEntities.toArray(new EntityDefinition[affectedEntities
                        .size()]));
            }

            if(rawFilter.hasErrorIDs()) {
                // Each error id becomes one ADD_ID correlation key holding the id in decimal
                // string form. For example, errorIDs {42, 43} give two keys with the values "42"
                // and "43".
                EventCorrelationKey[] ecks = new EventCorrelationKey[rawFilter.getErrorIDs().length];
                for(int i=0; i<rawFilter.getErrorIDs().length; i++) {
                    ecks[i] = new EventCorrelationKey();
                    ecks[i].setCorrelationType(EventCorrelationType.ADD_ID);
                    ecks[i].setCorrelationValue(String.valueOf(rawFilter.getErrorIDs()[i]));
                }
                eventQueryScope.setCorrelationKeys(ecks);
            }

            // If we are continuing a result set, then we only want events earlier than the last retrieved result.
            if (streamCursor != null) {
                if (!forCount) {
                    // The window covers event ids 1 up to one below the cursor's starting summary
                    // id. This keeps only events older than those already returned. For example, a
                    // cursor starting at 5000 gives the range 1 to 4999.
                    eventQueryScope.setStartingEventId(1L);
                    eventQueryScope.setEndEventId(streamCursor.getStartingEventSummaryId() - 1L);
                    // The server cursor is carried over so the event manager can continue the same
                    // result set.
                    eventQueryScope.setServerCursor(streamCursor.getEventCursor());
                }
                // regardless, the returned scope always gets the time range from the streamCursor
                eventQueryScope.setTimeRange(streamCursor.getTimeRange());
            }
            return eventQueryScope;
        }
        return null;
    }

    /**
     * Get whether anomaly information will be used or not.
     * 
     * @return Whether anomaly information will be used or not.
     */
    @VisibleForTesting
    protected boolean isAnomalyDetectionEnabled() {
        // configManager comes from the superclass. Tests can override this method to force anomaly
        // event types on or off.
        return this.configManager.isAnomalyDetectionEnabled();
    }

    /**
     * Adds to the given array list the anomaly event types that the given {@link EventStreamItemFilter}
     * filter selects, if anomaly detection is enabled.
     * 
     * @param filter
     *            The {@code com.fenvetra.ee.controller.api.dto.EventStreamItemFilter} indicating which anomaly
     *            event types should be included.
     * @param eventTypes
     *            The {@link ArrayList} collection of {@link EventType} instances to add to.
     */
    @VisibleForTesting
    protected void populateAnomalyEventTypes(EventStreamItemFilter filter, ArrayList<EventType> eventTypes) {
        // When anomaly detection is off, eventTypes is left unchanged even if machine learning
        // flags are set on the filter.
        if (isAnomalyDetectionEnabled()) {
            if (filter.isMachineLearningStartedWarning()) {
                eventTypes.add(EventType.ANOMALY_OPEN_WARNING);
            }
            if (filter.isMachineLearningStartedCritical()) {
                eventTypes.add(EventType.ANOMALY_OPEN_CRITICAL);
            }
            if (filter.isMachineLearningWarningToCritical()) {
                eventTypes.add(EventType.ANOMALY_UPGRADED);
            }
            if (filter.isMachineLearningCriticalToWarning()) {
                eventTypes.add(EventType.ANOMALY_DOWNGRADED);
            }
            if (filter.isMachineLearningEndedWarning()) {
                eventTypes.add(EventType.ANOMALY_CLOSE_WARNING);
            }
            if (filter.isMachineLearningEndedCritical()) {
                eventTypes.add(EventType.ANOMALY_CLOSE_CRITICAL);
            }
            if (filter.isMachineLearningCanceledWarning()) {
                eventTypes.add(EventType.ANOMALY_CANCELED_WARNING);
            }
            if (filter.isMachineLearningCanceledCritical()) {
                eventTypes.add(EventType.ANOMALY_CANCELED_CRITICAL);
            }
        }
    }
}
