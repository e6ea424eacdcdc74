package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.customdashboard.EntityUniqueIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;

public class EventStreamItemFilter extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private boolean activityTrace;
    private boolean agentConfigurationError;
    private boolean agentDiagnostics;
    private boolean agentEnabledDisabled;
    private boolean agentEvent;
    private boolean agentMetricRegistrationLimitReached;
    private boolean agentVersionNewerThanController;
    private boolean allError;
    private boolean appConfigChange;
    private boolean appDynamicsData;
    private boolean appDynamicsInternalDiagnostics;
    private boolean appServerRestart;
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
    private boolean dontReturnSnapshots;
    private long[] errorIDs;
    private boolean eumInternalError;
    private EventNotificationTypeWrapper[] eventTypeWrappers;
    private boolean fetchAllEventTypes;
    private FilterProperty[] filterProperties;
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
    private boolean needProps;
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
    private RequestUserExperience[] requestExperiences;
    private boolean resourcePoolLimit;
    private boolean serviceEndpointDiscovered;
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

    public boolean isAgentVersionNewerThanController()
    {
        return agentVersionNewerThanController;
    }

    public void setAgentVersionNewerThanController(boolean agentVersionNewerThanController)
    {
        this.agentVersionNewerThanController = agentVersionNewerThanController;
    }

    public boolean isAllError()
    {
        return allError;
    }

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

    public long[] getApplicationComponentIds()
    {
        return applicationComponentIds;
    }

    public void setApplicationComponentIds(long[] applicationComponentIds)
    {
        this.applicationComponentIds = applicationComponentIds;
    }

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

    public long[] getBusinessTransactionIds()
    {
        return businessTransactionIds;
    }

    public void setBusinessTransactionIds(long[] businessTransactionIds)
    {
        this.businessTransactionIds = businessTransactionIds;
    }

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

    public boolean isCodeDeadlock()
    {
        return codeDeadlock;
    }

    public void setCodeDeadlock(boolean codeDeadlock)
    {
        this.codeDeadlock = codeDeadlock;
    }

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

    public boolean isCustom()
    {
        return custom;
    }

    public void setCustom(boolean custom)
    {
        this.custom = custom;
    }

    public CustomEventFilter[] getCustomEventFilters()
    {
        return customEventFilters;
    }

    public void setCustomEventFilters(CustomEventFilter[] customEventFilters)
    {
        this.customEventFilters = customEventFilters;
    }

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

    public EventNotificationTypeWrapper[] getEventTypeWrappers()
    {
        return eventTypeWrappers;
    }

    public void setEventTypeWrappers(EventNotificationTypeWrapper[] eventTypeWrappers)
    {
        this.eventTypeWrappers = eventTypeWrappers;
    }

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

    public boolean isMachineLearningCriticalToWarning()
    {
        return machineLearningCriticalToWarning;
    }

    public void setMachineLearningCriticalToWarning(boolean machineLearningCriticalToWarning)
    {
        this.machineLearningCriticalToWarning = machineLearningCriticalToWarning;
    }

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

    public long[] getMobileApplicationIds()
    {
        return mobileApplicationIds;
    }

    public void setMobileApplicationIds(long[] mobileApplicationIds)
    {
        this.mobileApplicationIds = mobileApplicationIds;
    }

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

    public long[] getPolicyIds()
    {
        return policyIds;
    }

    public void setPolicyIds(long[] policyIds)
    {
        this.policyIds = policyIds;
    }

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

    public boolean isPolicyViolationCriticalToWarning()
    {
        return policyViolationCriticalToWarning;
    }

    public void setPolicyViolationCriticalToWarning(boolean policyViolationCriticalToWarning)
    {
        this.policyViolationCriticalToWarning = policyViolationCriticalToWarning;
    }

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

    public boolean isPolicyViolationWarningToCritical()
    {
        return policyViolationWarningToCritical;
    }

    public void setPolicyViolationWarningToCritical(boolean policyViolationWarningToCritical)
    {
        this.policyViolationWarningToCritical = policyViolationWarningToCritical;
    }

    public RequestUserExperience[] getRequestExperiences()
    {
        return requestExperiences;
    }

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

    public boolean isSlowRequest()
    {
        return slowRequest;
    }

    public void setSlowRequest(boolean slowRequest)
    {
        this.slowRequest = slowRequest;
    }

    public boolean isStalledRequest()
    {
        return stalledRequest;
    }

    public void setStalledRequest(boolean stalledRequest)
    {
        this.stalledRequest = stalledRequest;
    }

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

    public boolean isSyntheticBrowserEvent()
    {
        return syntheticBrowserEvent;
    }

    public void setSyntheticBrowserEvent(boolean syntheticBrowserEvent)
    {
        this.syntheticBrowserEvent = syntheticBrowserEvent;
    }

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

    public boolean isSystemLog()
    {
        return systemLog;
    }

    public void setSystemLog(boolean systemLog)
    {
        this.systemLog = systemLog;
    }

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

    public boolean isVerySlowRequest()
    {
        return verySlowRequest;
    }

    public void setVerySlowRequest(boolean verySlowRequest)
    {
        this.verySlowRequest = verySlowRequest;
    }

    public boolean isWarRoomNote()
    {
        return warRoomNote;
    }

    public void setWarRoomNote(boolean warRoomNote)
    {
        this.warRoomNote = warRoomNote;
    }
}
