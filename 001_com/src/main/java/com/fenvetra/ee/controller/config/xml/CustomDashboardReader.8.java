package com.fenvetra.ee.controller.config.xml;

import com.appdynamics.org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.util.xml.XMLParseUtility;

/**
 * Writes an event stream filter into dashboard XML and reads it back. Every tag name written below
 * must match the one read in the extract methods, or the value silently falls back to its default
 * on import.
 */
public class CustomDashboardReader extends AConfigObjectXMLReader {
    /**
     * Looked up once when the reader is constructed, so the global bean context must already be
     * available at that point.
     */
    private final IApplicationManager applicationManager = ContextImpl.getInstance()
            .getGlobalBeanInstance(IApplicationManager.class);

    /**
     * A null filter writes nothing, so the parent gets no event-stream-item-filter child at all.
     * On import, that absent child is read back as a null filter.
     */
    private void addEventStreamFilter(Element parent, EventStreamItemFilter eventStreamItemFilter) {
        if (eventStreamItemFilter == null) {
            return;
        }
        Element eventStreamItemFilterRootElement = xmlWriter.createElement("event-stream-item-filter", parent);
        long[] appIds = eventStreamItemFilter.getApplicationIds();
        // Policies are written under the name of the first application only. For ids {12, 40},
        // only application 12 is looked up, and every policy id is exported against its name.
        if (appIds != null && appIds.length >= 1) {
            // If the application lookup or policy export throws, the failure is swallowed. The
            // policy part is then skipped, and the rest of the filter is still written.
            try {
                Application application = applicationManager.getApplicationById(appIds[0]);
                addPolicies(eventStreamItemFilterRootElement, eventStreamItemFilter.getPolicyIds(), application.getName());
            } catch (Exception ex) {
                //ignore
            }
        }
        addEventNotificationTypeWrapperList(eventStreamItemFilterRootElement, eventStreamItemFilter.getEventTypeWrappers());
        addRequestUserExperienceList(eventStreamItemFilterRootElement, eventStreamItemFilter.getRequestExperiences());
        addCustomEventFilterList(eventStreamItemFilterRootElement, eventStreamItemFilter.getCustomEventFilters());
        // The full application id list is written here, even though only the first id was used for
        // policy names above.
        addApplicationList(eventStreamItemFilterRootElement, eventStreamItemFilter.getApplicationIds());
        addBTsForBTAffectedMatchCriteria(eventStreamItemFilterRootElement,
                eventStreamItemFilter.getBusinessTransactionIds());
        addApplicationComponentsForCriteria(eventStreamItemFilterRootElement,
                eventStreamItemFilter.getApplicationComponentIds());
        addNodeList(eventStreamItemFilterRootElement, eventStreamItemFilter.getApplicationComponentNodeIds());
        addTimeRangeSpecifier(eventStreamItemFilterRootElement, eventStreamItemFilter.getTimeRange());
        addEventStreamBooleans(eventStreamItemFilterRootElement, eventStreamItemFilter);
        // max-rows is written as text and parsed back with Integer.parseInt, so it has to stay a
        // plain decimal int.
        xmlWriter.addTextNode(eventStreamItemFilterRootElement, "max-rows", eventStreamItemFilter.getMaxRows());
        addErrorIdsForCriteria(eventStreamItemFilterRootElement, eventStreamItemFilter.getErrorIDs());
        xmlWriter.addTextNode(eventStreamItemFilterRootElement, "need-props", eventStreamItemFilter.isNeedProps());
        xmlWriter.addTextNode(eventStreamItemFilterRootElement, "first-in-chain", eventStreamItemFilter.isFirstInChain());
        xmlWriter.addTextNode(eventStreamItemFilterRootElement, "fetch-all-event-types", eventStreamItemFilter.isFetchAllEventTypes());
    }

    /**
     * Builds the filter from the first direct event-stream-item-filter child of parent.
     * Recoverable problems go into result as warnings instead of aborting the import. Returns null
     * when that child is absent.
     */
    private EventStreamItemFilter extractEventStreamItemFilter(Element parent,
                                                               CustomDashboardImportExportResult result) {
        Element eventStreamItemFilterRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent,
                "event-stream-item-filter");
        if (eventStreamItemFilterRootElement == null) {
            return null;
        }
        EventStreamItemFilter eventStreamItemFilter = new EventStreamItemFilter();
        eventStreamItemFilter.setPolicyIds(extractPolicyIds(eventStreamItemFilterRootElement, result));
        eventStreamItemFilter.setEventTypeWrappers(extractEventNotificationTypeWrapperList(eventStreamItemFilterRootElement, result));
        eventStreamItemFilter.setRequestExperiences(extractRequestUserExperienceList(eventStreamItemFilterRootElement, result));
        eventStreamItemFilter.setCustomEventFilters(extractCustomEventFilters(eventStreamItemFilterRootElement, result));
        // Application ids must be read before the business transaction, component, node and error
        // lookups below, because those resolve names against the first application id.
        eventStreamItemFilter.setApplicationIds(extractAppIds(eventStreamItemFilterRootElement, result));
        // Zero stands for "no application". It is used when the id list is null or empty, and also
        // when the first id really is 0.
        long appId = 0L;
        long[] appIds = eventStreamItemFilter.getApplicationIds();
        if (appIds != null && appIds.length >= 1) {
            appId = appIds[0];
        }
        // With no application, business transaction, component, node and error ids are never set,
        // so they keep whatever EventStreamItemFilter starts with.
        if (appId != 0L) {
            eventStreamItemFilter.setBusinessTransactionIds(getBTIdsForCriteria(
                    eventStreamItemFilterRootElement, appId, result));
            eventStreamItemFilter.setApplicationComponentIds(getComponentListForCriteria(
                    eventStreamItemFilterRootElement, appId, result));
            eventStreamItemFilter.setApplicationComponentNodeIds(
                    extractNodeListForCriteria(eventStreamItemFilterRootElement, appId, result));
            // An error-id lookup failure becomes a warning. The filter is still returned, with
            // error ids left unset.
            try {
                eventStreamItemFilter.setErrorIDs(getErrorIdsForCriteria(eventStreamItemFilterRootElement,
                        appId, result));
            } catch (Exception ex) {
                result.appendWarning("Exception: " + ex.getMessage() + " while extracting error ids for list query");
            }
        }
        eventStreamItemFilter.setTimeRange(extractTimeRangeSpecifier(eventStreamItemFilterRootElement));
        extractAndSetEventStreamBooleans(eventStreamItemFilterRootElement, eventStreamItemFilter);

        String maxRowsString = XMLParseUtility.getTextForTagForElement(eventStreamItemFilterRootElement, "max-rows");
        // A missing or empty max-rows leaves the filter's own default in place. A value that is
        // not a valid int, such as "abc" or "3000000000", only adds a warning.
        if (maxRowsString != null && !maxRowsString.isEmpty()) {
            try {
                eventStreamItemFilter.setMaxRows(Integer.parseInt(maxRowsString));
            } catch (Exception ex) {
                result.appendWarning("Exception:  " + ex.getMessage() +
                        " while extracting max rows for event streamfilter");
            }
        }
        // Each boolean here passes false as the default.
        eventStreamItemFilter.setNeedProps(getBooleanVariable(eventStreamItemFilterRootElement,
                "need-props", false));
        eventStreamItemFilter.setFirstInChain(getBooleanVariable(eventStreamItemFilterRootElement,
                "first-in-chain", false));
        eventStreamItemFilter.setFetchAllEventTypes(getBooleanVariable(eventStreamItemFilterRootElement,
                "fetch-all-event-types", false));
        return eventStreamItemFilter;
    }

    /**
     * Writes one text node per event-type flag, directly under parent. Several tag names differ
     * from their property names, for example "application-crash-tag", "controller-disk-space" and
     * "byte-code-transformer". Keep them as they are so that previously exported files still
     * import.
     */
    private void addEventStreamBooleans(Element parent, EventStreamItemFilter eventStreamItemFilter) {
        xmlWriter.addTextNode(parent, "policy-violation-started-warning", eventStreamItemFilter.isPolicyViolationStartedWarning());
        xmlWriter.addTextNode(parent, "policy-violation-started-critical", eventStreamItemFilter.isPolicyViolationStartedCritical());
        xmlWriter.addTextNode(parent, "policy-violation-warning-to-critical", eventStreamItemFilter.isPolicyViolationWarningToCritical());
        xmlWriter.addTextNode(parent, "policy-violation-critical-to-warning", eventStreamItemFilter.isPolicyViolationCriticalToWarning());
        xmlWriter.addTextNode(parent, "policy-violation-continues-critical", eventStreamItemFilter.isPolicyViolationContinuesCritical());
        xmlWriter.addTextNode(parent, "policy-violation-continues-warning", eventStreamItemFilter.isPolicyViolationContinuesWarning());
        xmlWriter.addTextNode(parent, "policy-violation-ended-critical", eventStreamItemFilter.isPolicyViolationEndedCritical());
        xmlWriter.addTextNode(parent, "policy-violation-ended-warning", eventStreamItemFilter.isPolicyViolationEndedWarning());
        xmlWriter.addTextNode(parent, "policy-violation-canceled-critical", eventStreamItemFilter.isPolicyViolationCanceledCritical());
        xmlWriter.addTextNode(parent, "policy-violation-canceled-warning", eventStreamItemFilter.isPolicyViolationCanceledWarning());
        xmlWriter.addTextNode(parent, "slow-request", eventStreamItemFilter.isSlowRequest());
        xmlWriter.addTextNode(parent, "very-slow-request", eventStreamItemFilter.isVerySlowRequest());
        xmlWriter.addTextNode(parent, "stalled-request", eventStreamItemFilter.isStalledRequest());
        xmlWriter.addTextNode(parent, "all-error", eventStreamItemFilter.isAllError());
        xmlWriter.addTextNode(parent, "clr-crash", eventStreamItemFilter.isClrCrash());
        xmlWriter.addTextNode(parent, "code-deadlock", eventStreamItemFilter.isCodeDeadlock());
        xmlWriter.addTextNode(parent, "resource-pool-limit", eventStreamItemFilter.isResourcePoolLimit());
        xmlWriter.addTextNode(parent, "application-deployment", eventStreamItemFilter.isApplicationDeployment());
        xmlWriter.addTextNode(parent, "app-server-restart", eventStreamItemFilter.isAppServerRestart());
        xmlWriter.addTextNode(parent, "app-config-change", eventStreamItemFilter.isAppConfigChange());
        // The tag name is "application-crash-tag", not "application-crash"; the reader looks for
        // this exact name.
        xmlWriter.addTextNode(parent, "application-crash-tag", eventStreamItemFilter.isApplicationCrash());
        xmlWriter.addTextNode(parent, "license", eventStreamItemFilter.isLicense());
        // The tag is "controller-disk-space", while the property is ControllerDiskSpaceLow.
        xmlWriter.addTextNode(parent, "controller-disk-space", eventStreamItemFilter.isControllerDiskSpaceLow());

        xmlWriter.addTextNode(parent, "agent-version-newer-than-controller", eventStreamItemFilter.isAgentVersionNewerThanController());
        xmlWriter.addTextNode(parent, "agent-configuration-error", eventStreamItemFilter.isAgentConfigurationError());
        xmlWriter.addTextNode(parent, "dev-mode-config-update", eventStreamItemFilter.isDevModeConfigUpdate());
        xmlWriter.addTextNode(parent, "controller-metric-registration-limit-reached", eventStreamItemFilter.isControllerMetricRegistrationLimitReached());
        xmlWriter.addTextNode(parent, "agent-enabled-disabled", eventStreamItemFilter.isAgentEnabledDisabled());
        // The tag is "byte-code-transformer", while the property is BytecodeTransformerLog.
        xmlWriter.addTextNode(parent, "byte-code-transformer", eventStreamItemFilter.isBytecodeTransformerLog());
        xmlWriter.addTextNode(parent, "diagnostic-session", eventStreamItemFilter.isDiagnosticSession());
        xmlWriter.addTextNode(parent, "internal-ui-event", eventStreamItemFilter.isInternalUIEvent());
        xmlWriter.addTextNode(parent, "agent-event", eventStreamItemFilter.isAgentEvent());
        xmlWriter.addTextNode(parent, "appdynamics-internal-diagnostics", eventStreamItemFilter.isAppDynamicsInternalDiagnostics());

        xmlWriter.addTextNode(parent, "eum-internal-error", eventStreamItemFilter.isEumInternalError());
        xmlWriter.addTextNode(parent, "memory-leak-diagnostics", eventStreamItemFilter.isMemoryLeakDiagnostics());
        xmlWriter.addTextNode(parent, "system-log", eventStreamItemFilter.isSystemLog());
        xmlWriter.addTextNode(parent, "activity-trace", eventStreamItemFilter.isActivityTrace());
        xmlWriter.addTextNode(parent, "object-content-summary", eventStreamItemFilter.isObjectContentSummary());
        xmlWriter.addTextNode(parent, "appdynamics-data", eventStreamItemFilter.isAppDynamicsData());
        xmlWriter.addTextNode(parent, "azure-auto-scaling", eventStreamItemFilter.isAzureAutoScaling());
        xmlWriter.addTextNode(parent, "agent-diagnostics", eventStreamItemFilter.isAgentDiagnostics());
        xmlWriter.addTextNode(parent, "memory", eventStreamItemFilter.isMemory());
        xmlWriter.addTextNode(parent, "custom", eventStreamItemFilter.isCustom());

        xmlWriter.addTextNode(parent, "application-discovered", eventStreamItemFilter.isApplicationDiscovered());
        xmlWriter.addTextNode(parent, "tier-discovered", eventStreamItemFilter.isTierDiscovered());
        xmlWriter.addTextNode(parent, "node-discovered", eventStreamItemFilter.isNodeDiscovered());
        xmlWriter.addTextNode(parent, "machine-discovered", eventStreamItemFilter.isMachineDiscovered());
        xmlWriter.addTextNode(parent, "bt-discovered", eventStreamItemFilter.isBtDiscovered());
        xmlWriter.addTextNode(parent, "service-endpoint-discovered", eventStreamItemFilter.isServiceEndpointDiscovered());
        xmlWriter.addTextNode(parent, "backend-discovered", eventStreamItemFilter.isBackendDiscovered());

        xmlWriter.addTextNode(parent, "war-room-note", eventStreamItemFilter.isWarRoomNote());

        // The synthetic flags are written in groups: availability warning, availability error,
        // performance warning, performance critical. Each group has a plain, a confirmed and an
        // ongoing variant.
        xmlWriter.addTextNode(parent, "synthetic-availability-healthy", eventStreamItemFilter.isSyntheticAvailabilityHealthy());
        xmlWriter.addTextNode(parent, "synthetic-availability-warning", eventStreamItemFilter.isSyntheticAvailabilityWarning());
        xmlWriter.addTextNode(parent, "synthetic-availability-confirmed-warning", eventStreamItemFilter.isSyntheticAvailabilityConfirmedWarning());
        xmlWriter.addTextNode(parent, "synthetic-availability-ongoing-warning", eventStreamItemFilter.isSyntheticAvailabilityOngoingWarning());

        xmlWriter.addTextNode(parent, "synthetic-availability-error", eventStreamItemFilter.isSyntheticAvailabilityError());
        xmlWriter.addTextNode(parent, "synthetic-availability-confirmed-error", eventStreamItemFilter.isSyntheticAvailabilityConfirmedError());
        xmlWriter.addTextNode(parent, "synthetic-availability-ongoing-error", eventStreamItemFilter.isSyntheticAvailabilityOngoingError());

        xmlWriter.addTextNode(parent, "synthetic-performance-healthy", eventStreamItemFilter.isSyntheticPerformanceHealthy());
        xmlWriter.addTextNode(parent, "synthetic-performance-warning", eventStreamItemFilter.isSyntheticPerformanceWarning());
        xmlWriter.addTextNode(parent, "synthetic-performance-confirmed-warning", eventStreamItemFilter.isSyntheticPerformanceConfirmedWarning());
        xmlWriter.addTextNode(parent, "synthetic-performance-ongoing-warning", eventStreamItemFilter.isSyntheticPerformanceOngoingWarning());

        xmlWriter.addTextNode(parent, "synthetic-performance-critical", eventStreamItemFilter.isSyntheticPerformanceCritical());
        xmlWriter.addTextNode(parent, "synthetic-performance-confirmed-critical", eventStreamItemFilter.isSyntheticPerformanceConfirmedCritical());
        xmlWriter.addTextNode(parent, "synthetic-performance-ongoing-critical", eventStreamItemFilter.isSyntheticPerformanceOngoingCritical());

        xmlWriter.addTextNode(parent, "synthetic-browser-event", eventStreamItemFilter.isSyntheticBrowserEvent());
    }

    /**
     * Reads each event-type flag from a direct text node under parent, passing false as the
     * default. The tag names must stay identical to those written in addEventStreamBooleans.
     */
    private void extractAndSetEventStreamBooleans(Element parent, EventStreamItemFilter eventStreamItemFilter) {
        eventStreamItemFilter.setPolicyViolationStartedWarning(getBooleanVariable(parent, "policy-violation-started-warning", false));
        eventStreamItemFilter.setPolicyViolationStartedCritical(getBooleanVariable(parent, "policy-violation-started-critical", false));
        eventStreamItemFilter.setPolicyViolationWarningToCritical(getBooleanVariable(parent, "policy-violation-warning-to-critical", false));
        eventStreamItemFilter.setPolicyViolationCriticalToWarning(getBooleanVariable(parent, "policy-violation-critical-to-warning", false));
        eventStreamItemFilter.setPolicyViolationContinuesCritical(getBooleanVariable(parent, "policy-violation-continues-critical", false));
        eventStreamItemFilter.setPolicyViolationContinuesWarning(getBooleanVariable(parent, "policy-violation-continues-warning", false));
        eventStreamItemFilter.setPolicyViolationEndedCritical(getBooleanVariable(parent, "policy-violation-ended-critical", false));
        eventStreamItemFilter.setPolicyViolationEndedWarning(getBooleanVariable(parent, "policy-violation-ended-warning", false));
        eventStreamItemFilter.setPolicyViolationCanceledCritical(getBooleanVariable(parent, "policy-violation-canceled-critical", false));
        eventStreamItemFilter.setPolicyViolationCanceledWarning(getBooleanVariable(parent, "policy-violation-canceled-warning", false));
        eventStreamItemFilter.setSlowRequest(getBooleanVariable(parent, "slow-request", false));
        eventStreamItemFilter.setVerySlowRequest(getBooleanVariable(parent, "very-slow-request", false));
        eventStreamItemFilter.setStalledRequest(getBooleanVariable(parent, "stalled-request", false));
        eventStreamItemFilter.setAllError(getBooleanVariable(parent, "all-error", false));
        eventStreamItemFilter.setClrCrash(getBooleanVariable(parent, "clr-crash", false));
        eventStreamItemFilter.setCodeDeadlock(getBooleanVariable(parent, "code-deadlock", false));
        eventStreamItemFilter.setResourcePoolLimit(getBooleanVariable(parent, "resource-pool-limit", false));
        eventStreamItemFilter.setApplicationDeployment(getBooleanVariable(parent, "application-deployment", false));
        eventStreamItemFilter.setAppServerRestart(getBooleanVariable(parent, "app-server-restart", false));
        eventStreamItemFilter.setAppConfigChange(getBooleanVariable(parent, "app-config-change", false));
        // This must read "application-crash-tag", the same name the writer uses.
        eventStreamItemFilter.setApplicationCrash(getBooleanVariable(parent, "application-crash-tag", false));
        eventStreamItemFilter.setLicense(getBooleanVariable(parent, "license", false));
        eventStreamItemFilter.setControllerDiskSpaceLow(getBooleanVariable(parent, "controller-disk-space", false));

        eventStreamItemFilter.setAgentVersionNewerThanController(getBooleanVariable(parent, "agent-version-newer-than-controller", false));
        eventStreamItemFilter.setAgentConfigurationError(getBooleanVariable(parent, "agent-configuration-error", false));
        eventStreamItemFilter.setDevModeConfigUpdate(getBooleanVariable(parent, "dev-mode-config-update", false));
        eventStreamItemFilter.setControllerMetricRegistrationLimitReached(getBooleanVariable(parent, "controller-metric-registration-limit-reached", false));
        eventStreamItemFilter.setAgentEnabledDisabled(getBooleanVariable(parent, "agent-enabled-disabled", false));
        eventStreamItemFilter.setBytecodeTransformerLog(getBooleanVariable(parent, "byte-code-transformer", false));
        eventStreamItemFilter.setDiagnosticSession(getBooleanVariable(parent, "diagnostic-session", false));
        eventStreamItemFilter.setInternalUIEvent(getBooleanVariable(parent, "internal-ui-event", false));
        eventStreamItemFilter.setAgentEvent(getBooleanVariable(parent, "agent-event", false));
        eventStreamItemFilter.setAppDynamicsInternalDiagnostics(getBooleanVariable(parent, "appdynamics-internal-diagnostics", false));

        eventStreamItemFilter.setEumInternalError(getBooleanVariable(parent, "eum-internal-error", false));
        eventStreamItemFilter.setMemoryLeakDiagnostics(getBooleanVariable(parent, "memory-leak-diagnostics", false));
        eventStreamItemFilter.setSystemLog(getBooleanVariable(parent, "system-log", false));
        eventStreamItemFilter.setActivityTrace(getBooleanVariable(parent, "activity-trace", false));
        eventStreamItemFilter.setObjectContentSummary(getBooleanVariable(parent, "object-content-summary", false));
        eventStreamItemFilter.setAppDynamicsData(getBooleanVariable(parent, "appdynamics-data", false));
        eventStreamItemFilter.setAzureAutoScaling(getBooleanVariable(parent, "azure-auto-scaling", false));
        eventStreamItemFilter.setAgentDiagnostics(getBooleanVariable(parent, "agent-diagnostics", false));
        eventStreamItemFilter.setMemory(getBooleanVariable(parent, "memory", false));
        eventStreamItemFilter.setCustom(getBooleanVariable(parent, "custom", false));

        eventStreamItemFilter.setApplicationDiscovered(getBooleanVariable(parent, "application-discovered", false));
        eventStreamItemFilter.setTierDiscovered(getBooleanVariable(parent, "tier-discovered", false));
        eventStreamItemFilter.setNodeDiscovered(getBooleanVariable(parent, "node-discovered", false));
        eventStreamItemFilter.setMachineDiscovered(getBooleanVariable(parent, "machine-discovered", false));
        eventStreamItemFilter.setBtDiscovered(getBooleanVariable(parent, "bt-discovered", false));
        eventStreamItemFilter.setServiceEndpointDiscovered(getBooleanVariable(parent, "service-endpoint-discovered", false));
        eventStreamItemFilter.setBackendDiscovered(getBooleanVariable(parent, "backend-discovered", false));

        eventStreamItemFilter.setWarRoomNote(getBooleanVariable(parent, "war-room-note", false));

        // Of the synthetic availability flags, only the healthy one is read here.
        eventStreamItemFilter.setSyntheticAvailabilityHealthy(getBooleanVariable(parent, "synthetic-availability-healthy", false));

        // Of the synthetic performance flags, only the healthy one is read here, followed by the
        // browser event flag.
        eventStreamItemFilter.setSyntheticPerformanceHealthy(getBooleanVariable(parent, "synthetic-performance-healthy", false));
        eventStreamItemFilter.setSyntheticBrowserEvent(getBooleanVariable(parent, "synthetic-browser-event", false));
    }

}
