/*
 * Describes an event stream query as one boolean per event type, arrays of entity and error ids,
 * request experiences, and guid, time range and paging fields. The flags and the eventTypeWrappers
 * array are two views of the same choice of types: setupEventTypesAndUserExperiencesFromBooleans
 * rebuilds the wrappers and request experiences from the flags, and
 * setupBooleanFlagsFromEventTypesAndUserExperiences does the reverse, both through the table in
 * readEventTypeFlags and writeEventTypeFlags. Neither view updates the other by itself, so a
 * caller that changes one must run the matching setup method before reading the other.
 * getAffectedEntitiesForPolicyFilter and hasEntitiesForPolicyFilter read the same six id arrays.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.customdashboard.EntityUniqueIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Map;

public class EventStreamItemFilter extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Each boolean with an entry in readEventTypeFlags stands for one EventType; field names often
     * differ from the enum names, so that table and writeEventTypeFlags are the only link between
     * them.
     */
    private boolean activityTrace;
    private boolean agentConfigurationError;
    private boolean agentDiagnostics;
    private boolean agentEnabledDisabled;
    private boolean agentEvent;
    private boolean agentMetricRegistrationLimitReached;
    private boolean agentVersionNewerThanController;
    /**
     * Not an event type flag: it stands for RequestUserExperience.ERROR and is converted together
     * with requestExperiences.
     */
    private boolean allError;
    private boolean appConfigChange;
    private boolean appDynamicsData;
    private boolean appDynamicsInternalDiagnostics;
    private boolean appServerRestart;
    /**
     * Becomes APPLICATION_COMPONENT entity definitions in getAffectedEntitiesForPolicyFilter.
     */
    private long[] applicationComponentIds;
    private long[] applicationComponentNodeIds;
    private boolean applicationCrash;
    private boolean applicationDeployment;
    private boolean applicationDiscovered;
    private long[] applicationIds;
    private boolean azureAutoScaling;
    private boolean backendDiscovered;
    private boolean btDiscovered;
    private long[] businessTransactionIds;
    /**
     * Has no entry in the flag table, so neither setup method reads or writes it.
     */
    private boolean bytecodeTransformerLog;
    private boolean clrCrash;
    private boolean codeDeadlock;
    private boolean controllerDiskSpaceLow;
    private boolean controllerMetricRegistrationLimitReached;
    private boolean custom;
    private CustomEventFilter[] customEventFilters;
    private boolean dbmsParameterChanged;
    private boolean devModeConfigUpdate;
    private boolean diagnosticSession;
    /**
     * Not part of the flag table; both setup methods leave it unchanged.
     */
    private boolean dontReturnSnapshots;
    /**
     * Checked by hasErrorIDs, where null and empty both mean no ids.
     */
    private long[] errorIDs;
    private boolean eumInternalError;
    /**
     * Wrapper view of the selected types, matched to flags by event type name and replaced
     * wholesale by setupEventTypesAndUserExperiencesFromBooleans.
     */
    private EventNotificationTypeWrapper[] eventTypeWrappers;
    /**
     * Not part of the flag table, so setting it changes no per-type flag or wrapper.
     */
    private boolean fetchAllEventTypes;
    private FilterProperty[] filterProperties;
    /**
     * Not part of the flag table; the setup methods leave it unchanged.
     */
    private boolean firstInChain;
    private String guid;
    private boolean internalUIEvent;
    private boolean license;
    private boolean machineDiscovered;
    private boolean machineLearningCanceledCritical;
    private boolean machineLearningCanceledWarning;
    private boolean machineLearningCriticalToWarning;
    private boolean machineLearningEndedCritical;
    private boolean machineLearningEndedWarning;
    private boolean machineLearningStartedCritical;
    private boolean machineLearningStartedWarning;
    private boolean machineLearningWarningToCritical;
    private int maxRows;
    private boolean memory;
    private boolean memoryLeakDiagnostics;
    private EntityUniqueIdentifier[] missingEntities;
    private long[] mobileApplicationIds;
    private boolean mobileNewCrash;
    /**
     * Not part of the flag table; the setup methods leave it unchanged.
     */
    private boolean needProps;
    /**
     * Not part of the flag table; the setup methods leave it unchanged.
     */
    private boolean networkIncluded;
    private boolean nodeDiscovered;
    private boolean objectContentSummary;
    private long[] policyIds;
    private boolean policyViolationCanceledCritical;
    private boolean policyViolationCanceledWarning;
    private boolean policyViolationContinuesCritical;
    private boolean policyViolationContinuesWarning;
    private boolean policyViolationCriticalToWarning;
    private boolean policyViolationEndedCritical;
    private boolean policyViolationEndedWarning;
    private boolean policyViolationStartedCritical;
    private boolean policyViolationStartedWarning;
    private boolean policyViolationWarningToCritical;
    /**
     * Request experience view of slowRequest, verySlowRequest, stalledRequest and allError.
     */
    private RequestUserExperience[] requestExperiences;
    private boolean resourcePoolLimit;
    private boolean serviceEndpointDiscovered;
    /**
     * Mirrors RequestUserExperience.SLOW through the two setup methods.
     */
    private boolean slowRequest;
    private boolean stalledRequest;
    private boolean syntheticAvailabilityConfirmedError;
    private boolean syntheticAvailabilityConfirmedWarning;
    private boolean syntheticAvailabilityError;
    private boolean syntheticAvailabilityHealthy;
    private boolean syntheticAvailabilityOngoingError;
    private boolean syntheticAvailabilityOngoingWarning;
    private boolean syntheticAvailabilityWarning;
    private boolean syntheticBrowserEvent;
    private boolean syntheticPerformanceConfirmedCritical;
    private boolean syntheticPerformanceConfirmedWarning;
    private boolean syntheticPerformanceCritical;
    private boolean syntheticPerformanceHealthy;
    private boolean syntheticPerformanceOngoingCritical;
    private boolean syntheticPerformanceOngoingWarning;
    private boolean syntheticPerformanceWarning;
    private boolean systemLog;
    private boolean tierDiscovered;
    private TimeRangeSpecifier timeRange;
    private boolean verySlowRequest;
    private boolean warRoomNote;

    /**
     * True when the filter names entities that policy events must be matched against.
     */
    public boolean hasEntitiesForPolicyFilter()
    {
        // True exactly when getAffectedEntitiesForPolicyFilter(this) would return at least one
        // entity, since both read these six arrays and only non-empty ones contribute.
        return isNotEmpty(getApplicationIds()) || isNotEmpty(getApplicationComponentIds())
                || isNotEmpty(getApplicationComponentNodeIds()) || isNotEmpty(getBusinessTransactionIds())
                || isNotEmpty(getMobileApplicationIds()) || isNotEmpty(getPolicyIds());
    }

    public boolean hasErrorIDs()
    {
        // A null or zero-length array gives false.
        return isNotEmpty(getErrorIDs());
    }

    private static boolean isNotEmpty(long[] ids)
    {
        // Null and zero-length arrays both count as no ids.
        return ids != null && ids.length > 0;
    }

    /**
     * Rebuilds the event type wrappers and request experiences from the boolean flags. A wrapper
     * already present for a flagged type is kept with its sub types and custom filters.
     */
    public void setupEventTypesAndUserExperiencesFromBooleans()
    {
        // The table's insertion order fixes the order of the new wrappers, from ACTIVITY_TRACE
        // first to WARROOM_NOTE last.
        Map<EventType, Boolean> flags = readEventTypeFlags();
        // Wrappers are collected into a fresh list, so an existing wrapper whose flag is false, or
        // whose type has no flag, is dropped.
        List<EventNotificationTypeWrapper> wrappers = new ArrayList<EventNotificationTypeWrapper>();
        for (Map.Entry<EventType, Boolean> flag : flags.entrySet())
        {
            if (!flag.getValue())
            {
                continue;
            }
            // If two wrappers share a type, only the first found survives. Example: custom and
            // license true with existing wrappers [CUSTOM with sub types] give [that CUSTOM
            // wrapper, a new LICENSE wrapper], in table order.
            EventNotificationTypeWrapper wrapper = findWrapper(flag.getKey().name());
            wrappers.add(wrapper != null ? wrapper : new EventNotificationTypeWrapper(flag.getKey().name()));
        }
        // The array is replaced even when no flag is set, leaving a zero-length array rather than
        // null.
        setEventTypeWrappers(wrappers.toArray(new EventNotificationTypeWrapper[wrappers.size()]));

        // Experiences are listed in the fixed order SLOW, VERY_SLOW, STALL, ERROR; with none set
        // the result is an empty array.
        List<RequestUserExperience> experiences = new ArrayList<RequestUserExperience>();
        if (isSlowRequest()) experiences.add(RequestUserExperience.SLOW);
        if (isVerySlowRequest()) experiences.add(RequestUserExperience.VERY_SLOW);
        if (isStalledRequest()) experiences.add(RequestUserExperience.STALL);
        if (isAllError()) experiences.add(RequestUserExperience.ERROR);
        setRequestExperiences(experiences.toArray(new RequestUserExperience[experiences.size()]));
    }

    /**
     * Sets every boolean flag from the event type wrappers and request experiences.
     */
    public void setupBooleanFlagsFromEventTypesAndUserExperiences()
    {
        Map<EventType, Boolean> flags = new LinkedHashMap<EventType, Boolean>();
        // Only the table's keys are used here; the flag values just read are discarded and
        // recomputed from the wrappers.
        for (EventType type : readEventTypeFlags().keySet())
        {
            // A flag becomes true exactly when some non-null wrapper names its type, for example a
            // wrapper with event type "DEADLOCK" sets codeDeadlock; a null wrapper array clears
            // every flag, and wrappers naming a type outside the table are ignored.
            flags.put(type, findWrapper(type.name()) != null);
        }
        // Every key of the table is present, so the unboxing in writeEventTypeFlags never meets a
        // missing entry.
        writeEventTypeFlags(flags);

        // All four start false, so an experience absent from the array clears its flag instead of
        // keeping an old value.
        boolean slow = false, verySlow = false, stall = false, error = false;
        if (getRequestExperiences() != null)
        {
            // Null elements and any other experience value fall through every branch and change
            // nothing; repeated values have no extra effect.
            for (RequestUserExperience experience : getRequestExperiences())
            {
                if (experience == RequestUserExperience.SLOW) slow = true;
                else if (experience == RequestUserExperience.VERY_SLOW) verySlow = true;
                else if (experience == RequestUserExperience.STALL) stall = true;
                else if (experience == RequestUserExperience.ERROR) error = true;
            }
        }
        // These setters run even when requestExperiences is null, so a null array clears all four
        // flags.
        setSlowRequest(slow);
        setVerySlowRequest(verySlow);
        setStalledRequest(stall);
        setAllError(error);
    }

    private EventNotificationTypeWrapper findWrapper(String eventType)
    {
        // A null wrapper array means no wrapper is found, so null is returned.
        if (getEventTypeWrappers() != null)
        {
            for (EventNotificationTypeWrapper wrapper : getEventTypeWrappers())
            {
                // Matching is by exact string on the wrapper's event type; null entries and
                // wrappers with a null type never match, and the first match wins.
                if (wrapper != null && eventType.equals(wrapper.getEventType()))
                {
                    return wrapper;
                }
            }
        }
        return null;
    }

    private Map<EventType, Boolean> readEventTypeFlags()
    {
        // Insertion order here is the wrapper order used by
        // setupEventTypesAndUserExperiencesFromBooleans; a new flag needs a put here and a
        // matching set in writeEventTypeFlags, or it is never converted.
        Map<EventType, Boolean> flags = new LinkedHashMap<EventType, Boolean>();
        flags.put(EventType.ACTIVITY_TRACE, isActivityTrace());
        flags.put(EventType.AGENT_CONFIGURATION_ERROR, isAgentConfigurationError());
        flags.put(EventType.AGENT_DIAGNOSTICS, isAgentDiagnostics());
        // agentEnabledDisabled stands for AGENT_STATUS, one of several entries whose field name
        // differs from the enum name.
        flags.put(EventType.AGENT_STATUS, isAgentEnabledDisabled());
        flags.put(EventType.AGENT_EVENT, isAgentEvent());
        flags.put(EventType.AGENT_METRIC_REG_LIMIT_REACHED, isAgentMetricRegistrationLimitReached());
        flags.put(EventType.CONTROLLER_AGENT_VERSION_INCOMPATIBILITY, isAgentVersionNewerThanController());
        flags.put(EventType.APPLICATION_CONFIG_CHANGE, isAppConfigChange());
        flags.put(EventType.APPDYNAMICS_DATA, isAppDynamicsData());
        flags.put(EventType.APPDYNAMICS_INTERNAL_DIAGNOSTICS, isAppDynamicsInternalDiagnostics());
        flags.put(EventType.APP_SERVER_RESTART, isAppServerRestart());
        flags.put(EventType.APPLICATION_CRASH, isApplicationCrash());
        flags.put(EventType.APPLICATION_DEPLOYMENT, isApplicationDeployment());
        flags.put(EventType.APPLICATION_DISCOVERED, isApplicationDiscovered());
        flags.put(EventType.AZURE_AUTO_SCALING, isAzureAutoScaling());
        flags.put(EventType.BACKEND_DISCOVERED, isBackendDiscovered());
        flags.put(EventType.BT_DISCOVERED, isBtDiscovered());
        flags.put(EventType.CLR_CRASH, isClrCrash());
        flags.put(EventType.DEADLOCK, isCodeDeadlock());
        flags.put(EventType.DISK_SPACE, isControllerDiskSpaceLow());
        flags.put(EventType.CONTROLLER_METRIC_REG_LIMIT_REACHED, isControllerMetricRegistrationLimitReached());
        flags.put(EventType.CUSTOM, isCustom());
        flags.put(EventType.DB_SERVER_PARAMTER_CHANGE, isDbmsParameterChanged());
        flags.put(EventType.DEV_MODE_CONFIG_UPDATE, isDevModeConfigUpdate());
        flags.put(EventType.DIAGNOSTIC_SESSION, isDiagnosticSession());
        flags.put(EventType.EUM_INTERNAL_ERROR, isEumInternalError());
        flags.put(EventType.INTERNAL_UI_EVENT, isInternalUIEvent());
        flags.put(EventType.LICENSE, isLicense());
        flags.put(EventType.MACHINE_DISCOVERED, isMachineDiscovered());
        // The eight machineLearning flags map to ANOMALY constants: Started is OPEN, Ended is
        // CLOSE, CriticalToWarning is DOWNGRADED and WarningToCritical is UPGRADED.
        flags.put(EventType.ANOMALY_CANCELED_CRITICAL, isMachineLearningCanceledCritical());
        flags.put(EventType.ANOMALY_CANCELED_WARNING, isMachineLearningCanceledWarning());
        flags.put(EventType.ANOMALY_DOWNGRADED, isMachineLearningCriticalToWarning());
        flags.put(EventType.ANOMALY_CLOSE_CRITICAL, isMachineLearningEndedCritical());
        flags.put(EventType.ANOMALY_CLOSE_WARNING, isMachineLearningEndedWarning());
        flags.put(EventType.ANOMALY_OPEN_CRITICAL, isMachineLearningStartedCritical());
        flags.put(EventType.ANOMALY_OPEN_WARNING, isMachineLearningStartedWarning());
        flags.put(EventType.ANOMALY_UPGRADED, isMachineLearningWarningToCritical());
        flags.put(EventType.MEMORY, isMemory());
        flags.put(EventType.MEMORY_LEAK_DIAGNOSTICS, isMemoryLeakDiagnostics());
        flags.put(EventType.MOBILE_NEW_CRASH_EVENT, isMobileNewCrash());
        flags.put(EventType.NODE_DISCOVERED, isNodeDiscovered());
        flags.put(EventType.OBJECT_CONTENT_SUMMARY, isObjectContentSummary());
        // The policyViolation flags follow the same pattern with POLICY constants.
        flags.put(EventType.POLICY_CANCELED_CRITICAL, isPolicyViolationCanceledCritical());
        flags.put(EventType.POLICY_CANCELED_WARNING, isPolicyViolationCanceledWarning());
        flags.put(EventType.POLICY_CONTINUES_CRITICAL, isPolicyViolationContinuesCritical());
        flags.put(EventType.POLICY_CONTINUES_WARNING, isPolicyViolationContinuesWarning());
        flags.put(EventType.POLICY_DOWNGRADED, isPolicyViolationCriticalToWarning());
        flags.put(EventType.POLICY_CLOSE_CRITICAL, isPolicyViolationEndedCritical());
        flags.put(EventType.POLICY_CLOSE_WARNING, isPolicyViolationEndedWarning());
        flags.put(EventType.POLICY_OPEN_CRITICAL, isPolicyViolationStartedCritical());
        flags.put(EventType.POLICY_OPEN_WARNING, isPolicyViolationStartedWarning());
        flags.put(EventType.POLICY_UPGRADED, isPolicyViolationWarningToCritical());
        flags.put(EventType.RESOURCE_POOL_LIMIT, isResourcePoolLimit());
        flags.put(EventType.SERVICE_ENDPOINT_DISCOVERED, isServiceEndpointDiscovered());
        // Synthetic availability flags map to EUM_CLOUD_SYNTHETIC constants without PERF; the
        // performance flags below use the PERF constants.
        flags.put(EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_ERROR_EVENT, isSyntheticAvailabilityConfirmedError());
        flags.put(EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_WARNING_EVENT, isSyntheticAvailabilityConfirmedWarning());
        flags.put(EventType.EUM_CLOUD_SYNTHETIC_ERROR_EVENT, isSyntheticAvailabilityError());
        flags.put(EventType.EUM_CLOUD_SYNTHETIC_HEALTHY_EVENT, isSyntheticAvailabilityHealthy());
        flags.put(EventType.EUM_CLOUD_SYNTHETIC_ONGOING_ERROR_EVENT, isSyntheticAvailabilityOngoingError());
        flags.put(EventType.EUM_CLOUD_SYNTHETIC_ONGOING_WARNING_EVENT, isSyntheticAvailabilityOngoingWarning());
        flags.put(EventType.EUM_CLOUD_SYNTHETIC_WARNING_EVENT, isSyntheticAvailabilityWarning());
        flags.put(EventType.EUM_CLOUD_SYNTHETIC_BROWSER_EVENT, isSyntheticBrowserEvent());
        flags.put(EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_CRITICAL_EVENT, isSyntheticPerformanceConfirmedCritical());
        flags.put(EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_WARNING_EVENT, isSyntheticPerformanceConfirmedWarning());
        flags.put(EventType.EUM_CLOUD_SYNTHETIC_PERF_CRITICAL_EVENT, isSyntheticPerformanceCritical());
        flags.put(EventType.EUM_CLOUD_SYNTHETIC_PERF_HEALTHY_EVENT, isSyntheticPerformanceHealthy());
        flags.put(EventType.EUM_CLOUD_SYNTHETIC_PERF_ONGOING_CRITICAL_EVENT, isSyntheticPerformanceOngoingCritical());
        flags.put(EventType.EUM_CLOUD_SYNTHETIC_PERF_ONGOING_WARNING_EVENT, isSyntheticPerformanceOngoingWarning());
        flags.put(EventType.EUM_CLOUD_SYNTHETIC_PERF_WARNING_EVENT, isSyntheticPerformanceWarning());
        flags.put(EventType.SYSTEM_LOG, isSystemLog());
        flags.put(EventType.TIER_DISCOVERED, isTierDiscovered());
        flags.put(EventType.WARROOM_NOTE, isWarRoomNote());
        return flags;
    }

    private void writeEventTypeFlags(Map<EventType, Boolean> flags)
    {
        // Values are unboxed from Boolean, so a missing key would throw NullPointerException; each
        // key must match the one read for the same field in readEventTypeFlags, or a round trip
        // would move a flag to another type.
        setActivityTrace(flags.get(EventType.ACTIVITY_TRACE));
        setAgentConfigurationError(flags.get(EventType.AGENT_CONFIGURATION_ERROR));
        setAgentDiagnostics(flags.get(EventType.AGENT_DIAGNOSTICS));
        setAgentEnabledDisabled(flags.get(EventType.AGENT_STATUS));
        setAgentEvent(flags.get(EventType.AGENT_EVENT));
        setAgentMetricRegistrationLimitReached(flags.get(EventType.AGENT_METRIC_REG_LIMIT_REACHED));
        setAgentVersionNewerThanController(flags.get(EventType.CONTROLLER_AGENT_VERSION_INCOMPATIBILITY));
        setAppConfigChange(flags.get(EventType.APPLICATION_CONFIG_CHANGE));
        setAppDynamicsData(flags.get(EventType.APPDYNAMICS_DATA));
        setAppDynamicsInternalDiagnostics(flags.get(EventType.APPDYNAMICS_INTERNAL_DIAGNOSTICS));
        setAppServerRestart(flags.get(EventType.APP_SERVER_RESTART));
        setApplicationCrash(flags.get(EventType.APPLICATION_CRASH));
        setApplicationDeployment(flags.get(EventType.APPLICATION_DEPLOYMENT));
        setApplicationDiscovered(flags.get(EventType.APPLICATION_DISCOVERED));
        setAzureAutoScaling(flags.get(EventType.AZURE_AUTO_SCALING));
        setBackendDiscovered(flags.get(EventType.BACKEND_DISCOVERED));
        setBtDiscovered(flags.get(EventType.BT_DISCOVERED));
        setClrCrash(flags.get(EventType.CLR_CRASH));
        setCodeDeadlock(flags.get(EventType.DEADLOCK));
        setControllerDiskSpaceLow(flags.get(EventType.DISK_SPACE));
        setControllerMetricRegistrationLimitReached(flags.get(EventType.CONTROLLER_METRIC_REG_LIMIT_REACHED));
        setCustom(flags.get(EventType.CUSTOM));
        setDbmsParameterChanged(flags.get(EventType.DB_SERVER_PARAMTER_CHANGE));
        setDevModeConfigUpdate(flags.get(EventType.DEV_MODE_CONFIG_UPDATE));
        setDiagnosticSession(flags.get(EventType.DIAGNOSTIC_SESSION));
        setEumInternalError(flags.get(EventType.EUM_INTERNAL_ERROR));
        setInternalUIEvent(flags.get(EventType.INTERNAL_UI_EVENT));
        setLicense(flags.get(EventType.LICENSE));
        setMachineDiscovered(flags.get(EventType.MACHINE_DISCOVERED));
        setMachineLearningCanceledCritical(flags.get(EventType.ANOMALY_CANCELED_CRITICAL));
        setMachineLearningCanceledWarning(flags.get(EventType.ANOMALY_CANCELED_WARNING));
        setMachineLearningCriticalToWarning(flags.get(EventType.ANOMALY_DOWNGRADED));
        setMachineLearningEndedCritical(flags.get(EventType.ANOMALY_CLOSE_CRITICAL));
        setMachineLearningEndedWarning(flags.get(EventType.ANOMALY_CLOSE_WARNING));
        setMachineLearningStartedCritical(flags.get(EventType.ANOMALY_OPEN_CRITICAL));
        setMachineLearningStartedWarning(flags.get(EventType.ANOMALY_OPEN_WARNING));
        setMachineLearningWarningToCritical(flags.get(EventType.ANOMALY_UPGRADED));
        setMemory(flags.get(EventType.MEMORY));
        setMemoryLeakDiagnostics(flags.get(EventType.MEMORY_LEAK_DIAGNOSTICS));
        setMobileNewCrash(flags.get(EventType.MOBILE_NEW_CRASH_EVENT));
        setNodeDiscovered(flags.get(EventType.NODE_DISCOVERED));
        setObjectContentSummary(flags.get(EventType.OBJECT_CONTENT_SUMMARY));
        setPolicyViolationCanceledCritical(flags.get(EventType.POLICY_CANCELED_CRITICAL));
        setPolicyViolationCanceledWarning(flags.get(EventType.POLICY_CANCELED_WARNING));
        setPolicyViolationContinuesCritical(flags.get(EventType.POLICY_CONTINUES_CRITICAL));
        setPolicyViolationContinuesWarning(flags.get(EventType.POLICY_CONTINUES_WARNING));
        setPolicyViolationCriticalToWarning(flags.get(EventType.POLICY_DOWNGRADED));
        setPolicyViolationEndedCritical(flags.get(EventType.POLICY_CLOSE_CRITICAL));
        setPolicyViolationEndedWarning(flags.get(EventType.POLICY_CLOSE_WARNING));
        setPolicyViolationStartedCritical(flags.get(EventType.POLICY_OPEN_CRITICAL));
        setPolicyViolationStartedWarning(flags.get(EventType.POLICY_OPEN_WARNING));
        setPolicyViolationWarningToCritical(flags.get(EventType.POLICY_UPGRADED));
        setResourcePoolLimit(flags.get(EventType.RESOURCE_POOL_LIMIT));
        setServiceEndpointDiscovered(flags.get(EventType.SERVICE_ENDPOINT_DISCOVERED));
        setSyntheticAvailabilityConfirmedError(flags.get(EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_ERROR_EVENT));
        setSyntheticAvailabilityConfirmedWarning(flags.get(EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_WARNING_EVENT));
        setSyntheticAvailabilityError(flags.get(EventType.EUM_CLOUD_SYNTHETIC_ERROR_EVENT));
        setSyntheticAvailabilityHealthy(flags.get(EventType.EUM_CLOUD_SYNTHETIC_HEALTHY_EVENT));
        setSyntheticAvailabilityOngoingError(flags.get(EventType.EUM_CLOUD_SYNTHETIC_ONGOING_ERROR_EVENT));
        setSyntheticAvailabilityOngoingWarning(flags.get(EventType.EUM_CLOUD_SYNTHETIC_ONGOING_WARNING_EVENT));
        setSyntheticAvailabilityWarning(flags.get(EventType.EUM_CLOUD_SYNTHETIC_WARNING_EVENT));
        setSyntheticBrowserEvent(flags.get(EventType.EUM_CLOUD_SYNTHETIC_BROWSER_EVENT));
        setSyntheticPerformanceConfirmedCritical(flags.get(EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_CRITICAL_EVENT));
        setSyntheticPerformanceConfirmedWarning(flags.get(EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_WARNING_EVENT));
        setSyntheticPerformanceCritical(flags.get(EventType.EUM_CLOUD_SYNTHETIC_PERF_CRITICAL_EVENT));
        setSyntheticPerformanceHealthy(flags.get(EventType.EUM_CLOUD_SYNTHETIC_PERF_HEALTHY_EVENT));
        setSyntheticPerformanceOngoingCritical(flags.get(EventType.EUM_CLOUD_SYNTHETIC_PERF_ONGOING_CRITICAL_EVENT));
        setSyntheticPerformanceOngoingWarning(flags.get(EventType.EUM_CLOUD_SYNTHETIC_PERF_ONGOING_WARNING_EVENT));
        setSyntheticPerformanceWarning(flags.get(EventType.EUM_CLOUD_SYNTHETIC_PERF_WARNING_EVENT));
        setSystemLog(flags.get(EventType.SYSTEM_LOG));
        setTierDiscovered(flags.get(EventType.TIER_DISCOVERED));
        setWarRoomNote(flags.get(EventType.WARROOM_NOTE));
    }

    /**
     * The entities the filter selects, as entity definitions: applications, tiers, nodes,
     * business transactions, mobile applications and policies, in that order.
     */
    public static EntityDefinition[] getAffectedEntitiesForPolicyFilter(EventStreamItemFilter filter)
    {
        // The filter must not be null. Example: applicationIds [5, 7] and policyIds [3] give
        // APPLICATION 5, APPLICATION 7, POLICY 3; duplicate ids are kept, and a filter with all
        // six arrays null yields an empty array.
        List<EntityDefinition> entities = new ArrayList<EntityDefinition>();
        addEntities(entities, EntityType.APPLICATION, filter.getApplicationIds());
        addEntities(entities, EntityType.APPLICATION_COMPONENT, filter.getApplicationComponentIds());
        addEntities(entities, EntityType.APPLICATION_COMPONENT_NODE, filter.getApplicationComponentNodeIds());
        addEntities(entities, EntityType.BUSINESS_TRANSACTION, filter.getBusinessTransactionIds());
        addEntities(entities, EntityType.MOBILE_APPLICATION, filter.getMobileApplicationIds());
        addEntities(entities, EntityType.POLICY, filter.getPolicyIds());
        return entities.toArray(new EntityDefinition[entities.size()]);
    }

    private static void addEntities(List<EntityDefinition> entities, EntityType type, long[] ids)
    {
        // A null array adds nothing, and so does an empty one.
        if (ids != null)
        {
            for (long id : ids)
            {
                // Each id becomes its own EntityDefinition, so the result length is the total
                // count of ids across the six arrays.
                entities.add(new EntityDefinition(type, id));
            }
        }
    }

    /**
     * First entry of the flag table, so its wrapper comes first in the array built from the flags;
     * it stands for EventType.ACTIVITY_TRACE.
     */
    public boolean isActivityTrace()
    {
        return activityTrace;
    }

    public void setActivityTrace(boolean activityTrace)
    {
        this.activityTrace = activityTrace;
    }

    public boolean isAgentConfigurationError()
    {
        return agentConfigurationError;
    }

    /**
     * writeEventTypeFlags also calls this with the AGENT_CONFIGURATION_ERROR entry, overwriting
     * any value set directly.
     */
    public void setAgentConfigurationError(boolean agentConfigurationError)
    {
        this.agentConfigurationError = agentConfigurationError;
    }

    public boolean isAgentDiagnostics()
    {
        return agentDiagnostics;
    }

    public void setAgentDiagnostics(boolean agentDiagnostics)
    {
        this.agentDiagnostics = agentDiagnostics;
    }

    /**
     * Read as EventType.AGENT_STATUS in the flag table; a wrapper for AGENT_STATUS turns it on.
     */
    public boolean isAgentEnabledDisabled()
    {
        return agentEnabledDisabled;
    }

    public void setAgentEnabledDisabled(boolean agentEnabledDisabled)
    {
        this.agentEnabledDisabled = agentEnabledDisabled;
    }

    public boolean isAgentEvent()
    {
        return agentEvent;
    }

    public void setAgentEvent(boolean agentEvent)
    {
        this.agentEvent = agentEvent;
    }

    public boolean isAgentMetricRegistrationLimitReached()
    {
        return agentMetricRegistrationLimitReached;
    }

    public void setAgentMetricRegistrationLimitReached(boolean agentMetricRegistrationLimitReached)
    {
        this.agentMetricRegistrationLimitReached = agentMetricRegistrationLimitReached;
    }

    /**
     * Stands for EventType.CONTROLLER_AGENT_VERSION_INCOMPATIBILITY in both flag tables.
     */
    public boolean isAgentVersionNewerThanController()
    {
        return agentVersionNewerThanController;
    }

    public void setAgentVersionNewerThanController(boolean agentVersionNewerThanController)
    {
        this.agentVersionNewerThanController = agentVersionNewerThanController;
    }

    /**
     * Becomes RequestUserExperience.ERROR, the last entry in the experiences built from the flags.
     */
    public boolean isAllError()
    {
        return allError;
    }

    /**
     * setupBooleanFlagsFromEventTypesAndUserExperiences resets this to whether ERROR appears in
     * requestExperiences.
     */
    public void setAllError(boolean allError)
    {
        this.allError = allError;
    }

    public boolean isAppConfigChange()
    {
        return appConfigChange;
    }

    public void setAppConfigChange(boolean appConfigChange)
    {
        this.appConfigChange = appConfigChange;
    }

    /**
     * Stands for EventType.APPDYNAMICS_DATA in the flag table.
     */
    public boolean isAppDynamicsData()
    {
        return appDynamicsData;
    }

    public void setAppDynamicsData(boolean appDynamicsData)
    {
        this.appDynamicsData = appDynamicsData;
    }

    public boolean isAppDynamicsInternalDiagnostics()
    {
        return appDynamicsInternalDiagnostics;
    }

    public void setAppDynamicsInternalDiagnostics(boolean appDynamicsInternalDiagnostics)
    {
        this.appDynamicsInternalDiagnostics = appDynamicsInternalDiagnostics;
    }

    public boolean isAppServerRestart()
    {
        return appServerRestart;
    }

    public void setAppServerRestart(boolean appServerRestart)
    {
        this.appServerRestart = appServerRestart;
    }

    /**
     * Becomes APPLICATION_COMPONENT entities, listed after the applications in
     * getAffectedEntitiesForPolicyFilter.
     */
    public long[] getApplicationComponentIds()
    {
        return applicationComponentIds;
    }

    /**
     * The array is kept by reference, so later writes into it change what the policy helpers
     * report.
     */
    public void setApplicationComponentIds(long[] applicationComponentIds)
    {
        this.applicationComponentIds = applicationComponentIds;
    }

    /**
     * Becomes APPLICATION_COMPONENT_NODE entities, the third group in
     * getAffectedEntitiesForPolicyFilter.
     */
    public long[] getApplicationComponentNodeIds()
    {
        return applicationComponentNodeIds;
    }

    public void setApplicationComponentNodeIds(long[] applicationComponentNodeIds)
    {
        this.applicationComponentNodeIds = applicationComponentNodeIds;
    }

    public boolean isApplicationCrash()
    {
        return applicationCrash;
    }

    public void setApplicationCrash(boolean applicationCrash)
    {
        this.applicationCrash = applicationCrash;
    }

    public boolean isApplicationDeployment()
    {
        return applicationDeployment;
    }

    public void setApplicationDeployment(boolean applicationDeployment)
    {
        this.applicationDeployment = applicationDeployment;
    }

    public boolean isApplicationDiscovered()
    {
        return applicationDiscovered;
    }

    public void setApplicationDiscovered(boolean applicationDiscovered)
    {
        this.applicationDiscovered = applicationDiscovered;
    }

    /**
     * Becomes APPLICATION entities, the first group in getAffectedEntitiesForPolicyFilter.
     */
    public long[] getApplicationIds()
    {
        return applicationIds;
    }

    public void setApplicationIds(long[] applicationIds)
    {
        this.applicationIds = applicationIds;
    }

    public boolean isAzureAutoScaling()
    {
        return azureAutoScaling;
    }

    public void setAzureAutoScaling(boolean azureAutoScaling)
    {
        this.azureAutoScaling = azureAutoScaling;
    }

    public boolean isBackendDiscovered()
    {
        return backendDiscovered;
    }

    public void setBackendDiscovered(boolean backendDiscovered)
    {
        this.backendDiscovered = backendDiscovered;
    }

    public boolean isBtDiscovered()
    {
        return btDiscovered;
    }

    public void setBtDiscovered(boolean btDiscovered)
    {
        this.btDiscovered = btDiscovered;
    }

    /**
     * Becomes BUSINESS_TRANSACTION entities, the fourth group in
     * getAffectedEntitiesForPolicyFilter.
     */
    public long[] getBusinessTransactionIds()
    {
        return businessTransactionIds;
    }

    public void setBusinessTransactionIds(long[] businessTransactionIds)
    {
        this.businessTransactionIds = businessTransactionIds;
    }

    /**
     * Copied by neither setup method, so it keeps its value through both conversions.
     */
    public boolean isBytecodeTransformerLog()
    {
        return bytecodeTransformerLog;
    }

    public void setBytecodeTransformerLog(boolean bytecodeTransformerLog)
    {
        this.bytecodeTransformerLog = bytecodeTransformerLog;
    }

    public boolean isClrCrash()
    {
        return clrCrash;
    }

    public void setClrCrash(boolean clrCrash)
    {
        this.clrCrash = clrCrash;
    }

    /**
     * Stands for EventType.DEADLOCK in the flag table.
     */
    public boolean isCodeDeadlock()
    {
        return codeDeadlock;
    }

    public void setCodeDeadlock(boolean codeDeadlock)
    {
        this.codeDeadlock = codeDeadlock;
    }

    /**
     * Stands for EventType.DISK_SPACE in the flag table.
     */
    public boolean isControllerDiskSpaceLow()
    {
        return controllerDiskSpaceLow;
    }

    public void setControllerDiskSpaceLow(boolean controllerDiskSpaceLow)
    {
        this.controllerDiskSpaceLow = controllerDiskSpaceLow;
    }

    public boolean isControllerMetricRegistrationLimitReached()
    {
        return controllerMetricRegistrationLimitReached;
    }

    public void setControllerMetricRegistrationLimitReached(boolean controllerMetricRegistrationLimitReached)
    {
        this.controllerMetricRegistrationLimitReached = controllerMetricRegistrationLimitReached;
    }

    /**
     * Stands for EventType.CUSTOM; a CUSTOM wrapper reused by the flag conversion keeps its own
     * custom filters.
     */
    public boolean isCustom()
    {
        return custom;
    }

    public void setCustom(boolean custom)
    {
        this.custom = custom;
    }

    /**
     * Separate from the custom filters a wrapper may carry; neither setup method reads or writes
     * this array.
     */
    public CustomEventFilter[] getCustomEventFilters()
    {
        return customEventFilters;
    }

    public void setCustomEventFilters(CustomEventFilter[] customEventFilters)
    {
        this.customEventFilters = customEventFilters;
    }

    /**
     * Stands for EventType.DB_SERVER_PARAMTER_CHANGE in the flag table.
     */
    public boolean isDbmsParameterChanged()
    {
        return dbmsParameterChanged;
    }

    public void setDbmsParameterChanged(boolean dbmsParameterChanged)
    {
        this.dbmsParameterChanged = dbmsParameterChanged;
    }

    public boolean isDevModeConfigUpdate()
    {
        return devModeConfigUpdate;
    }

    public void setDevModeConfigUpdate(boolean devModeConfigUpdate)
    {
        this.devModeConfigUpdate = devModeConfigUpdate;
    }

    public boolean isDiagnosticSession()
    {
        return diagnosticSession;
    }

    public void setDiagnosticSession(boolean diagnosticSession)
    {
        this.diagnosticSession = diagnosticSession;
    }

    public boolean isDontReturnSnapshots()
    {
        return dontReturnSnapshots;
    }

    public void setDontReturnSnapshots(boolean dontReturnSnapshots)
    {
        this.dontReturnSnapshots = dontReturnSnapshots;
    }

    /**
     * The array hasErrorIDs checks; it plays no part in the policy entity list.
     */
    public long[] getErrorIDs()
    {
        return errorIDs;
    }

    public void setErrorIDs(long[] errorIDs)
    {
        this.errorIDs = errorIDs;
    }

    public boolean isEumInternalError()
    {
        return eumInternalError;
    }

    public void setEumInternalError(boolean eumInternalError)
    {
        this.eumInternalError = eumInternalError;
    }

    /**
     * May hold null entries, which findWrapper skips.
     */
    public EventNotificationTypeWrapper[] getEventTypeWrappers()
    {
        return eventTypeWrappers;
    }

    /**
     * Setting wrappers alone does not touch the boolean flags;
     * setupBooleanFlagsFromEventTypesAndUserExperiences brings them in line.
     */
    public void setEventTypeWrappers(EventNotificationTypeWrapper[] eventTypeWrappers)
    {
        this.eventTypeWrappers = eventTypeWrappers;
    }

    /**
     * Not part of the flag table, so it does not switch on any per-type flag.
     */
    public boolean isFetchAllEventTypes()
    {
        return fetchAllEventTypes;
    }

    public void setFetchAllEventTypes(boolean fetchAllEventTypes)
    {
        this.fetchAllEventTypes = fetchAllEventTypes;
    }

    public FilterProperty[] getFilterProperties()
    {
        return filterProperties;
    }

    public void setFilterProperties(FilterProperty[] filterProperties)
    {
        this.filterProperties = filterProperties;
    }

    public boolean isFirstInChain()
    {
        return firstInChain;
    }

    public void setFirstInChain(boolean firstInChain)
    {
        this.firstInChain = firstInChain;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    /**
     * Stands for EventType.INTERNAL_UI_EVENT in the flag table.
     */
    public boolean isInternalUIEvent()
    {
        return internalUIEvent;
    }

    public void setInternalUIEvent(boolean internalUIEvent)
    {
        this.internalUIEvent = internalUIEvent;
    }

    public boolean isLicense()
    {
        return license;
    }

    public void setLicense(boolean license)
    {
        this.license = license;
    }

    public boolean isMachineDiscovered()
    {
        return machineDiscovered;
    }

    public void setMachineDiscovered(boolean machineDiscovered)
    {
        this.machineDiscovered = machineDiscovered;
    }

    /**
     * Stands for EventType.ANOMALY_CANCELED_CRITICAL in the flag table.
     */
    public boolean isMachineLearningCanceledCritical()
    {
        return machineLearningCanceledCritical;
    }

    public void setMachineLearningCanceledCritical(boolean machineLearningCanceledCritical)
    {
        this.machineLearningCanceledCritical = machineLearningCanceledCritical;
    }

    public boolean isMachineLearningCanceledWarning()
    {
        return machineLearningCanceledWarning;
    }

    public void setMachineLearningCanceledWarning(boolean machineLearningCanceledWarning)
    {
        this.machineLearningCanceledWarning = machineLearningCanceledWarning;
    }

    /**
     * Stands for EventType.ANOMALY_DOWNGRADED in the flag table.
     */
    public boolean isMachineLearningCriticalToWarning()
    {
        return machineLearningCriticalToWarning;
    }

    public void setMachineLearningCriticalToWarning(boolean machineLearningCriticalToWarning)
    {
        this.machineLearningCriticalToWarning = machineLearningCriticalToWarning;
    }

    /**
     * Stands for EventType.ANOMALY_CLOSE_CRITICAL in the flag table.
     */
    public boolean isMachineLearningEndedCritical()
    {
        return machineLearningEndedCritical;
    }

    public void setMachineLearningEndedCritical(boolean machineLearningEndedCritical)
    {
        this.machineLearningEndedCritical = machineLearningEndedCritical;
    }

    public boolean isMachineLearningEndedWarning()
    {
        return machineLearningEndedWarning;
    }

    public void setMachineLearningEndedWarning(boolean machineLearningEndedWarning)
    {
        this.machineLearningEndedWarning = machineLearningEndedWarning;
    }

    /**
     * Stands for EventType.ANOMALY_OPEN_CRITICAL in the flag table.
     */
    public boolean isMachineLearningStartedCritical()
    {
        return machineLearningStartedCritical;
    }

    public void setMachineLearningStartedCritical(boolean machineLearningStartedCritical)
    {
        this.machineLearningStartedCritical = machineLearningStartedCritical;
    }

    public boolean isMachineLearningStartedWarning()
    {
        return machineLearningStartedWarning;
    }

    public void setMachineLearningStartedWarning(boolean machineLearningStartedWarning)
    {
        this.machineLearningStartedWarning = machineLearningStartedWarning;
    }

    /**
     * Stands for EventType.ANOMALY_UPGRADED in the flag table.
     */
    public boolean isMachineLearningWarningToCritical()
    {
        return machineLearningWarningToCritical;
    }

    public void setMachineLearningWarningToCritical(boolean machineLearningWarningToCritical)
    {
        this.machineLearningWarningToCritical = machineLearningWarningToCritical;
    }

    public int getMaxRows()
    {
        return maxRows;
    }

    public void setMaxRows(int maxRows)
    {
        this.maxRows = maxRows;
    }

    public boolean isMemory()
    {
        return memory;
    }

    public void setMemory(boolean memory)
    {
        this.memory = memory;
    }

    public boolean isMemoryLeakDiagnostics()
    {
        return memoryLeakDiagnostics;
    }

    public void setMemoryLeakDiagnostics(boolean memoryLeakDiagnostics)
    {
        this.memoryLeakDiagnostics = memoryLeakDiagnostics;
    }

    public EntityUniqueIdentifier[] getMissingEntities()
    {
        return missingEntities;
    }

    public void setMissingEntities(EntityUniqueIdentifier[] missingEntities)
    {
        this.missingEntities = missingEntities;
    }

    /**
     * Becomes MOBILE_APPLICATION entities, the fifth group in getAffectedEntitiesForPolicyFilter.
     */
    public long[] getMobileApplicationIds()
    {
        return mobileApplicationIds;
    }

    public void setMobileApplicationIds(long[] mobileApplicationIds)
    {
        this.mobileApplicationIds = mobileApplicationIds;
    }

    /**
     * Stands for EventType.MOBILE_NEW_CRASH_EVENT in the flag table.
     */
    public boolean isMobileNewCrash()
    {
        return mobileNewCrash;
    }

    public void setMobileNewCrash(boolean mobileNewCrash)
    {
        this.mobileNewCrash = mobileNewCrash;
    }

    public boolean isNeedProps()
    {
        return needProps;
    }

    public void setNeedProps(boolean needProps)
    {
        this.needProps = needProps;
    }

    public boolean isNetworkIncluded()
    {
        return networkIncluded;
    }

    public void setNetworkIncluded(boolean networkIncluded)
    {
        this.networkIncluded = networkIncluded;
    }

    public boolean isNodeDiscovered()
    {
        return nodeDiscovered;
    }

    public void setNodeDiscovered(boolean nodeDiscovered)
    {
        this.nodeDiscovered = nodeDiscovered;
    }

    public boolean isObjectContentSummary()
    {
        return objectContentSummary;
    }

    public void setObjectContentSummary(boolean objectContentSummary)
    {
        this.objectContentSummary = objectContentSummary;
    }

    /**
     * Becomes POLICY entities, the last group in getAffectedEntitiesForPolicyFilter, and counts
     * toward hasEntitiesForPolicyFilter.
     */
    public long[] getPolicyIds()
    {
        return policyIds;
    }

    public void setPolicyIds(long[] policyIds)
    {
        this.policyIds = policyIds;
    }

    /**
     * Stands for EventType.POLICY_CANCELED_CRITICAL in the flag table.
     */
    public boolean isPolicyViolationCanceledCritical()
    {
        return policyViolationCanceledCritical;
    }

    public void setPolicyViolationCanceledCritical(boolean policyViolationCanceledCritical)
    {
        this.policyViolationCanceledCritical = policyViolationCanceledCritical;
    }

    public boolean isPolicyViolationCanceledWarning()
    {
        return policyViolationCanceledWarning;
    }

    public void setPolicyViolationCanceledWarning(boolean policyViolationCanceledWarning)
    {
        this.policyViolationCanceledWarning = policyViolationCanceledWarning;
    }

    public boolean isPolicyViolationContinuesCritical()
    {
        return policyViolationContinuesCritical;
    }

    public void setPolicyViolationContinuesCritical(boolean policyViolationContinuesCritical)
    {
        this.policyViolationContinuesCritical = policyViolationContinuesCritical;
    }

    public boolean isPolicyViolationContinuesWarning()
    {
        return policyViolationContinuesWarning;
    }

    public void setPolicyViolationContinuesWarning(boolean policyViolationContinuesWarning)
    {
        this.policyViolationContinuesWarning = policyViolationContinuesWarning;
    }

    /**
     * Stands for EventType.POLICY_DOWNGRADED in the flag table.
     */
    public boolean isPolicyViolationCriticalToWarning()
    {
        return policyViolationCriticalToWarning;
    }

    public void setPolicyViolationCriticalToWarning(boolean policyViolationCriticalToWarning)
    {
        this.policyViolationCriticalToWarning = policyViolationCriticalToWarning;
    }

    /**
     * Stands for EventType.POLICY_CLOSE_CRITICAL in the flag table.
     */
    public boolean isPolicyViolationEndedCritical()
    {
        return policyViolationEndedCritical;
    }

    public void setPolicyViolationEndedCritical(boolean policyViolationEndedCritical)
    {
        this.policyViolationEndedCritical = policyViolationEndedCritical;
    }

    public boolean isPolicyViolationEndedWarning()
    {
        return policyViolationEndedWarning;
    }

    public void setPolicyViolationEndedWarning(boolean policyViolationEndedWarning)
    {
        this.policyViolationEndedWarning = policyViolationEndedWarning;
    }

    /**
     * Stands for EventType.POLICY_OPEN_CRITICAL in the flag table.
     */
    public boolean isPolicyViolationStartedCritical()
    {
        return policyViolationStartedCritical;
    }

    public void setPolicyViolationStartedCritical(boolean policyViolationStartedCritical)
    {
        this.policyViolationStartedCritical = policyViolationStartedCritical;
    }

    public boolean isPolicyViolationStartedWarning()
    {
        return policyViolationStartedWarning;
    }

    public void setPolicyViolationStartedWarning(boolean policyViolationStartedWarning)
    {
        this.policyViolationStartedWarning = policyViolationStartedWarning;
    }

    /**
     * Stands for EventType.POLICY_UPGRADED in the flag table.
     */
    public boolean isPolicyViolationWarningToCritical()
    {
        return policyViolationWarningToCritical;
    }

    public void setPolicyViolationWarningToCritical(boolean policyViolationWarningToCritical)
    {
        this.policyViolationWarningToCritical = policyViolationWarningToCritical;
    }

    /**
     * May hold duplicates or nulls; converting to flags ignores both.
     */
    public RequestUserExperience[] getRequestExperiences()
    {
        return requestExperiences;
    }

    /**
     * Setting experiences alone leaves the four request flags as they were until
     * setupBooleanFlagsFromEventTypesAndUserExperiences runs.
     */
    public void setRequestExperiences(RequestUserExperience[] requestExperiences)
    {
        this.requestExperiences = requestExperiences;
    }

    public boolean isResourcePoolLimit()
    {
        return resourcePoolLimit;
    }

    public void setResourcePoolLimit(boolean resourcePoolLimit)
    {
        this.resourcePoolLimit = resourcePoolLimit;
    }

    public boolean isServiceEndpointDiscovered()
    {
        return serviceEndpointDiscovered;
    }

    public void setServiceEndpointDiscovered(boolean serviceEndpointDiscovered)
    {
        this.serviceEndpointDiscovered = serviceEndpointDiscovered;
    }

    /**
     * Becomes RequestUserExperience.SLOW, the first entry in the experiences built from the flags.
     */
    public boolean isSlowRequest()
    {
        return slowRequest;
    }

    public void setSlowRequest(boolean slowRequest)
    {
        this.slowRequest = slowRequest;
    }

    /**
     * Becomes RequestUserExperience.STALL, the third entry in the experiences built from the
     * flags.
     */
    public boolean isStalledRequest()
    {
        return stalledRequest;
    }

    public void setStalledRequest(boolean stalledRequest)
    {
        this.stalledRequest = stalledRequest;
    }

    /**
     * Stands for EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_ERROR_EVENT in the flag table.
     */
    public boolean isSyntheticAvailabilityConfirmedError()
    {
        return syntheticAvailabilityConfirmedError;
    }

    public void setSyntheticAvailabilityConfirmedError(boolean syntheticAvailabilityConfirmedError)
    {
        this.syntheticAvailabilityConfirmedError = syntheticAvailabilityConfirmedError;
    }

    public boolean isSyntheticAvailabilityConfirmedWarning()
    {
        return syntheticAvailabilityConfirmedWarning;
    }

    public void setSyntheticAvailabilityConfirmedWarning(boolean syntheticAvailabilityConfirmedWarning)
    {
        this.syntheticAvailabilityConfirmedWarning = syntheticAvailabilityConfirmedWarning;
    }

    public boolean isSyntheticAvailabilityError()
    {
        return syntheticAvailabilityError;
    }

    public void setSyntheticAvailabilityError(boolean syntheticAvailabilityError)
    {
        this.syntheticAvailabilityError = syntheticAvailabilityError;
    }

    /**
     * Stands for EventType.EUM_CLOUD_SYNTHETIC_HEALTHY_EVENT in the flag table.
     */
    public boolean isSyntheticAvailabilityHealthy()
    {
        return syntheticAvailabilityHealthy;
    }

    public void setSyntheticAvailabilityHealthy(boolean syntheticAvailabilityHealthy)
    {
        this.syntheticAvailabilityHealthy = syntheticAvailabilityHealthy;
    }

    public boolean isSyntheticAvailabilityOngoingError()
    {
        return syntheticAvailabilityOngoingError;
    }

    public void setSyntheticAvailabilityOngoingError(boolean syntheticAvailabilityOngoingError)
    {
        this.syntheticAvailabilityOngoingError = syntheticAvailabilityOngoingError;
    }

    public boolean isSyntheticAvailabilityOngoingWarning()
    {
        return syntheticAvailabilityOngoingWarning;
    }

    public void setSyntheticAvailabilityOngoingWarning(boolean syntheticAvailabilityOngoingWarning)
    {
        this.syntheticAvailabilityOngoingWarning = syntheticAvailabilityOngoingWarning;
    }

    public boolean isSyntheticAvailabilityWarning()
    {
        return syntheticAvailabilityWarning;
    }

    public void setSyntheticAvailabilityWarning(boolean syntheticAvailabilityWarning)
    {
        this.syntheticAvailabilityWarning = syntheticAvailabilityWarning;
    }

    /**
     * Stands for EventType.EUM_CLOUD_SYNTHETIC_BROWSER_EVENT in the flag table.
     */
    public boolean isSyntheticBrowserEvent()
    {
        return syntheticBrowserEvent;
    }

    public void setSyntheticBrowserEvent(boolean syntheticBrowserEvent)
    {
        this.syntheticBrowserEvent = syntheticBrowserEvent;
    }

    /**
     * Stands for EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_CRITICAL_EVENT in the flag table.
     */
    public boolean isSyntheticPerformanceConfirmedCritical()
    {
        return syntheticPerformanceConfirmedCritical;
    }

    public void setSyntheticPerformanceConfirmedCritical(boolean syntheticPerformanceConfirmedCritical)
    {
        this.syntheticPerformanceConfirmedCritical = syntheticPerformanceConfirmedCritical;
    }

    public boolean isSyntheticPerformanceConfirmedWarning()
    {
        return syntheticPerformanceConfirmedWarning;
    }

    public void setSyntheticPerformanceConfirmedWarning(boolean syntheticPerformanceConfirmedWarning)
    {
        this.syntheticPerformanceConfirmedWarning = syntheticPerformanceConfirmedWarning;
    }

    public boolean isSyntheticPerformanceCritical()
    {
        return syntheticPerformanceCritical;
    }

    public void setSyntheticPerformanceCritical(boolean syntheticPerformanceCritical)
    {
        this.syntheticPerformanceCritical = syntheticPerformanceCritical;
    }

    /**
     * Stands for EventType.EUM_CLOUD_SYNTHETIC_PERF_HEALTHY_EVENT in the flag table.
     */
    public boolean isSyntheticPerformanceHealthy()
    {
        return syntheticPerformanceHealthy;
    }

    public void setSyntheticPerformanceHealthy(boolean syntheticPerformanceHealthy)
    {
        this.syntheticPerformanceHealthy = syntheticPerformanceHealthy;
    }

    public boolean isSyntheticPerformanceOngoingCritical()
    {
        return syntheticPerformanceOngoingCritical;
    }

    public void setSyntheticPerformanceOngoingCritical(boolean syntheticPerformanceOngoingCritical)
    {
        this.syntheticPerformanceOngoingCritical = syntheticPerformanceOngoingCritical;
    }

    public boolean isSyntheticPerformanceOngoingWarning()
    {
        return syntheticPerformanceOngoingWarning;
    }

    public void setSyntheticPerformanceOngoingWarning(boolean syntheticPerformanceOngoingWarning)
    {
        this.syntheticPerformanceOngoingWarning = syntheticPerformanceOngoingWarning;
    }

    public boolean isSyntheticPerformanceWarning()
    {
        return syntheticPerformanceWarning;
    }

    public void setSyntheticPerformanceWarning(boolean syntheticPerformanceWarning)
    {
        this.syntheticPerformanceWarning = syntheticPerformanceWarning;
    }

    /**
     * Stands for EventType.SYSTEM_LOG in the flag table.
     */
    public boolean isSystemLog()
    {
        return systemLog;
    }

    public void setSystemLog(boolean systemLog)
    {
        this.systemLog = systemLog;
    }

    /**
     * Stands for EventType.TIER_DISCOVERED and is independent of applicationComponentIds.
     */
    public boolean isTierDiscovered()
    {
        return tierDiscovered;
    }

    public void setTierDiscovered(boolean tierDiscovered)
    {
        this.tierDiscovered = tierDiscovered;
    }

    public TimeRangeSpecifier getTimeRange()
    {
        return timeRange;
    }

    public void setTimeRange(TimeRangeSpecifier timeRange)
    {
        this.timeRange = timeRange;
    }

    /**
     * Becomes RequestUserExperience.VERY_SLOW, the second entry in the experiences built from the
     * flags.
     */
    public boolean isVerySlowRequest()
    {
        return verySlowRequest;
    }

    public void setVerySlowRequest(boolean verySlowRequest)
    {
        this.verySlowRequest = verySlowRequest;
    }

    /**
     * Last entry of the flag table, so its wrapper, when flagged, comes last in the rebuilt array;
     * it stands for EventType.WARROOM_NOTE.
     */
    public boolean isWarRoomNote()
    {
        return warRoomNote;
    }

    public void setWarRoomNote(boolean warRoomNote)
    {
        this.warRoomNote = warRoomNote;
    }
}
