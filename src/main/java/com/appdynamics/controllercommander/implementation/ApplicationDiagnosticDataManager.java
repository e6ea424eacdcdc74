/*
 * Wraps the controller's diagnostic-data service so callers can fetch, rename and delete
 * diagnostic data, count EUM base-page views, and create and watch app-agent operations on nodes.
 * Application and node names are first turned into ids through ApplicationManager and
 * ApplicationComponentManager, which are built on the same ControllerClient. Those ids then go
 * into filters or entity definitions that are passed to the single dataManager service. The two
 * polling methods re-read the node's whole operation list and pick out their operation by id,
 * sleeping SLEEP_INTERVAL after a non-final status, with a budget of 300000 ms.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.AppAgentOperation;
import com.fenvetra.ee.controller.api.dto.AppAgentOperationFilter;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.ErrorPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.eumcloud.PagePerformanceSummary;
import com.fenvetra.ee.controller.api.dto.ui.PagePerformanceSummaryAndPercentileInfo;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;

import java.util.ArrayList;
import java.util.List;

public class ApplicationDiagnosticDataManager extends ControllerManager {

    /** Timeout interval: 5 minutes */
    public static final long TIMEOUT_IN_MILLI_SECS = 300000;

    /** Operation status polling interval: 5 seconds */
    public static final int SLEEP_INTERVAL = 5000;

    /**
     * Fetched once in the constructor; every diagnostic-data and agent-operation call in this
     * class goes through this one service.
     */
    private final IApplicationDiagnosticDataManager dataManager;
    private final ApplicationManager applicationManager;
    /**
     * Field initializers run after super(controllerClient) returns, so this reads the
     * controllerClient the superclass was given, not a default.
     */
    private final ApplicationComponentManager applicationComponentManager = new ApplicationComponentManager(controllerClient);

    /**
     * Uses ControllerClient.DEFAULT_CONTROLLER_CLIENT for every helper and service.
     */
    public ApplicationDiagnosticDataManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public ApplicationDiagnosticDataManager(ControllerClient controllerClient) {
        super(controllerClient);
        this.dataManager = getApplicationDiagnosticDataManager();
        this.applicationManager = new ApplicationManager(controllerClient);
    }

    /**
     * Asks the controller for all ERROR-type data of the application, then filters locally with a
     * case-sensitive substring match. For example, errorName "Timeout" keeps
     * "SocketTimeoutException", and an empty errorName keeps every entry. An unknown application
     * name makes getApplicationId throw RuntimeException before any query is sent.
     */
    public List<ApplicationDiagnosticData> getErrorsByName(String applicationName, String errorName) throws ServerException {

        List<ApplicationDiagnosticData> diagnosticDataList = new ArrayList<ApplicationDiagnosticData>();
        ApplicationDiagnosticDataFilter filter = new ApplicationDiagnosticDataFilter();
        filter.setApplicationId(applicationManager.getApplicationId(applicationName));
        filter.setType(ApplicationDiagnosticDataType.ERROR);

        ApplicationDiagnosticData[] appDiagnosticDataArray =  dataManager.getApplicationDiagnosticDatas(filter);

        for (ApplicationDiagnosticData data : appDiagnosticDataArray) {
            if (data.getName().contains(errorName))
                diagnosticDataList.add(data);
        }

        return diagnosticDataList;

    }

    /**
     * Sums total requests of BASE_PAGE summaries over the last overLastNMinutes minutes, ending
     * now. Summaries of other types are ignored, and so are summaries with no total. Base pages
     * with 120 and 30 requests plus one with a null total give 150.
     */
    public int getEUMPageviewCountForApplication(String appName, int overLastNMinutes) throws ServerException {

        int basePageCount = 0;
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
        timeRangeSpecifier.setDurationInMinutes(overLastNMinutes);

        PagePerformanceSummaryAndPercentileInfo pagePerfSummaryAndPercentileInfo = dataManager.getPagePerformanceSummariesAndPercentileInfo(applicationManager.getApplicationId(appName),
                timeRangeSpecifier, false, ApplicationDiagnosticDataFilter.ExcludeMode.RETURN_ALL);

        PagePerformanceSummary[] perfSummary  = pagePerfSummaryAndPercentileInfo.getPagePerformanceSummaries();

        for (PagePerformanceSummary summary : perfSummary) {
            if (ApplicationDiagnosticDataType.BASE_PAGE == summary.getType()) {
                if (summary.getTotalRequests() != null) {
                // The running total is converted back to int after each addition.
                basePageCount = (int) (basePageCount + summary.getTotalRequests().getValue());
                }
            }
        }

        return basePageCount;
    }

	/**
	 * Passes the arguments straight through to the service and returns its summaries unchanged.
	 */
	public ErrorPerformanceSummary[] getErrorPerformanceSummaries(
			EntityDefinition entityDefinition, TimeRangeSpecifier timeRangeSpecifier,
			boolean isAppDynamicsExceptionsEnabled) throws ServerException {
		
		return dataManager.getErrorPerformanceSummaries(entityDefinition, timeRangeSpecifier, isAppDynamicsExceptionsEnabled);
	}


    /**
     * Resolves the node id, creates an OPERATION_APP_AGENT_LOGS operation on that node and polls
     * until it ends. On SUCCESSFUL it returns the created operation's id. Cancelled, failed and
     * timed-out states throw RuntimeException with that status, and when the budget runs out it
     * throws with the last status seen.
     */
    public long triggerAppAgentLogPullOperation(String appName, String nodeName)
            throws ServerException, InterruptedException {

        long nodeId = applicationComponentManager.getApplicationComponentByNodeName(appName, nodeName).getId();

        // Set up the operation
        EntityDefinition definition = new EntityDefinition();
        definition.setEntityType(EntityType.APPLICATION_COMPONENT_NODE);
        definition.setEntityId(nodeId);

        AppAgentOperation logOperationRequest = new AppAgentOperation();
        logOperationRequest.setOperationName("OPERATION_APP_AGENT_LOGS");
        logOperationRequest.setAffectedEntity(definition);
        logOperationRequest.setApplicationComponentNodeId(nodeId);
        logOperationRequest.setDescription("");
        // The request is sent with an empty description and no properties.
        logOperationRequest.setProperties(NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY);

        // Create the request
        AppAgentOperation logOperationResponse = dataManager.createAppAgentOperationOnNode(logOperationRequest);

        // This local budget equals TIMEOUT_IN_MILLI_SECS but is separate from it, so changing the
        // constant does not change this method.
        int timeoutMs = 300000;
        long startTime = System.currentTimeMillis();
        // Starts as TIMEDOUT so the final message still carries a status if the operation never
        // appears in the list.
        AppAgentOperationStatus logOperationStatus = AppAgentOperationStatus.TIMEDOUT;
        AppAgentOperationFilter statusFilter = new AppAgentOperationFilter();
        statusFilter.setApplicationComponentNodeId(nodeId);
        // Elapsed time is checked only before each poll, so a sleep inside the loop can carry the
        // total up to one poll plus SLEEP_INTERVAL past the budget.
        while (System.currentTimeMillis() - startTime <= timeoutMs) {
            AppAgentOperation[] allOperations = dataManager.getAgentOperations(statusFilter);
            for (AppAgentOperation op : allOperations) {
                if (op.getId() == logOperationResponse.getId()) {
                    logOperationStatus = op.getStatus();
                    switch (logOperationStatus) {
                        case PENDING:
                        case IN_PROGRESS:
                            // The break leaves only the switch. The for loop then finishes the
                            // remaining operations, and the while loop polls again.
                            Thread.sleep(SLEEP_INTERVAL);
                            break; // to reloop
                        case MARKED_AS_CANCELLED:
                        case CANCELLED:
                        case FAILED:
                        case TIMEDOUT:
                        case MARKED_AS_TIMEDOUT:
                            // Unchecked, so it is not in the throws clause and callers must catch
                            // RuntimeException to see it.
                            throw new RuntimeException
                                    ("Agent files download FAILED with status: ["+logOperationStatus+"]");
                        case SUCCESSFUL:
                            return logOperationResponse.getId();
                    }
                }
            }
        }

        throw new RuntimeException("Agent files download HANGS with status: ["+logOperationStatus+"]");
    }

    public void deleteApplicationDiagnosticDatas(long[] ids) throws ServerException {
        dataManager.deleteApplicationDiagnosticDatas(ids);
    }

    public void renameApplicationDiagnosticData(long id, String displayName) throws ServerException {
        dataManager.setApplicationDiagnosticDataName(id, displayName);
    }

    /**
     * Copies the service's array into a new ArrayList, so callers may add to or remove from the
     * result without touching the service data.
     */
    public List<ApplicationDiagnosticData> getADDsByType(String applicationName, ApplicationDiagnosticDataType type) throws ServerException {
        List<ApplicationDiagnosticData> diagnosticDataList = new ArrayList<ApplicationDiagnosticData>();
        final ApplicationDiagnosticDataFilter filter = new ApplicationDiagnosticDataFilter();
        filter.setApplicationId(applicationManager.getApplicationId(applicationName));
        filter.setType(type);

        final ApplicationDiagnosticData[] appDiagnosticDataArray =  dataManager.getApplicationDiagnosticDatas(filter);
        for (ApplicationDiagnosticData data : appDiagnosticDataArray) {
            diagnosticDataList.add(data);
        }

        return diagnosticDataList;
    }

    /**
     * Writes the node's entity definition and node id into the caller's operation object before
     * sending it, so that object is changed. The operation returned by the service is handed back
     * as is.
     */
    public AppAgentOperation createAppAgentOperationOnNode(String applicationName, String nodeName, AppAgentOperation operation) throws ServerException {
        long nodeId = applicationComponentManager.getNodeIdByApplicationComponentNodeName(applicationName, nodeName);
        // Set up the operation
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId);
        operation.setAffectedEntity(entityDefinition);
        operation.setApplicationComponentNodeId(nodeId);
        AppAgentOperation agentOperation = dataManager.createAppAgentOperationOnNode(operation);
        return agentOperation;
    }

    /**
     * Polls the agent operations of the node until the given operation completes successfully.
     *
     * @param appAgentOperation the operation to wait for
     * @return true if the app agent operation completed successfully
     * @throws IllegalObjectStateException if the operation did not succeed before the timeout
     */
    public boolean checkAppAgentOperationStatus(AppAgentOperation appAgentOperation) throws ServerException,InterruptedException {
        // Starts as TIMEDOUT so the exception text has a status even if the operation is never
        // found.
        AppAgentOperationStatus logOperationStatus = AppAgentOperationStatus.TIMEDOUT;
        AppAgentOperationFilter statusFilter = new AppAgentOperationFilter();
        // The operation must already carry its node id, for example one returned by
        // createAppAgentOperationOnNode; only that node's operations are listed.
        statusFilter.setApplicationComponentNodeId(appAgentOperation.getApplicationComponentNodeId());
        long startTimeInMillis = System.currentTimeMillis();
        long waitTimeInMillis = 0;
            // The elapsed time is refreshed after each poll of the node's operations, whether or not
            // the operation was found. The budget is TIMEOUT_IN_MILLI_SECS, which is 300000 ms.
            while (waitTimeInMillis <= TIMEOUT_IN_MILLI_SECS) {
                AppAgentOperation[] allOperations = dataManager.getAgentOperations(statusFilter);
                for (AppAgentOperation op : allOperations) {
                    // A pass that does not find the id skips the sleep, so the next poll starts at
                    // once.
                    if (op.getId() == appAgentOperation.getId()) {
                        logOperationStatus = op.getStatus();
                        if(logOperationStatus.equals(AppAgentOperationStatus.SUCCESSFUL)){
                            return true;
                        }
                        // Any status other than SUCCESSFUL, including FAILED or CANCELLED, leads
                        // to a sleep and another poll, so a failed operation is polled until the
                        // budget runs out.
                        Thread.sleep(SLEEP_INTERVAL);
                    }
                }
                waitTimeInMillis = System.currentTimeMillis()-startTimeInMillis;
            }
        // The loop only exits once the elapsed time is past the budget, at which point this throws
        // with the last status seen.
        if(waitTimeInMillis>TIMEOUT_IN_MILLI_SECS) {
            throw new IllegalObjectStateException("Could not get agent operation status "+ logOperationStatus);
        }
        return false;
    }

    /**
     * Looks up all data of the given type and renames each entry whose name equals aDDName
     * exactly. Every match is renamed, and when nothing matches nothing changes.
     */
    public void updateADDDisplayName(String applicationName, ApplicationDiagnosticDataType aDDType, String aDDName, String aDDDisplayName)
            throws ServerException {
        List<ApplicationDiagnosticData> dataList = getADDsByType(applicationName, aDDType);
        for (ApplicationDiagnosticData aDD : dataList) {
            if (aDD.getName().equals(aDDName)) {
                dataManager.setApplicationDiagnosticDataName(aDD.getId(), aDDDisplayName);
            }
        }
    }

}
