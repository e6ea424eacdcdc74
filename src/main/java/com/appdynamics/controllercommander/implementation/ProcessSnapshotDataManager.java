/*
 * Reads and requests process snapshots for one node of an application, with the node addressed by
 * application, node and tier names. Those names are turned into a node id through an
 * ApplicationComponentManager built on the same client. The id then goes into a filter or capture
 * request that is sent to the process snapshot service. Failures inside the service calls are
 * rethrown as unchecked RuntimeExceptions carrying the original message, so no public method here
 * declares ServerException.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotDataSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ProcessSnapshotRequest;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IProcessSnapshotManager;

public class ProcessSnapshotDataManager extends ControllerManager {

    private final IProcessSnapshotManager processSnapshotManager;
    /**
     * Built here from the same client rather than shared, so node lookups go to the same
     * controller as the snapshot service.
     */
    private final ApplicationComponentManager componentManager;

    public ProcessSnapshotDataManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public ProcessSnapshotDataManager(ControllerClient controllerClient) {
        super(controllerClient);
        this.processSnapshotManager = getProcessSnapshotManager();
        this.componentManager = new ApplicationComponentManager(controllerClient);
    }

    public ProcessSnapshotDataSummary[] getProcessSnapshots(int executionTime, String applicationName, String nodeName, String tierName) {
        // Resolved outside the try block, so a failure here is not wrapped in the RuntimeException
        // below; the filter always targets exactly one node.
        long[] nodeIds = new long[]{getNodeId(applicationName, nodeName, tierName)};

        ProcessSnapshotFilter processSnapshotFilter = null;
        try {
            processSnapshotFilter = new ProcessSnapshotFilter();
            processSnapshotFilter.setApplicationComponentNodeIds(nodeIds);
            // executionTime is passed as is into the filter's millisecond field; no unit
            // conversion happens here.
            processSnapshotFilter.setExecutionTimeInMilis(executionTime);
            ProcessSnapshotDataSummary[] processSnapshotDatas = processSnapshotManager.getProcessSnapshots(processSnapshotFilter);
            return processSnapshotDatas;
        } catch (Throwable t) {
            throw new RuntimeException(t.getMessage());
        }
    }

    public void collectOnDemandProcessSnapshotsForNodes(int captureTimeInSecond, String applicationName, String nodeName, String tierName) {
        long[] nodeIds = new long[]{getNodeId(applicationName, nodeName, tierName)};

        ProcessSnapshotRequest processSnapshotRequest = null;
        try {
            processSnapshotRequest = new ProcessSnapshotRequest();
            // Capture length is given in seconds, unlike the millisecond execution time used when
            // listing snapshots.
            processSnapshotRequest.setCaptureTimeInSeconds(captureTimeInSecond);
            processSnapshotRequest.setNodeIds(nodeIds);
            processSnapshotManager.collectOnDemandProcessSnapshotsForNodes(processSnapshotRequest);
            return;
        } catch (Throwable t) {
            throw new RuntimeException(t.getMessage());
        }
    }

    public ProcessSnapshotData getProcessSnapshotDataById(long snapshotId, int timeIntervalInMinutes) {

        ProcessSnapshotData processSnapshotData = null;
        try {
            TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
            // The snapshot is fetched with a time range of type ALL, so no start or end bounds are
            // set on the specifier.
            timeRangeSpecifier.setType(TimeRangeSpecifierType.ALL);
            processSnapshotData = processSnapshotManager.getProcessSnapshotDataById(snapshotId, timeRangeSpecifier);
            return processSnapshotData;
        } catch (Throwable t) {
            throw new RuntimeException(t.getMessage());
        }
    }

    private long getNodeId(String application, String node, String tier) {
        ApplicationComponentNode app = null;
        try {
            // Looks up the node by its application, node and tier names; a ServerException is
            // printed rather than rethrown.
            app = componentManager.getNodeByApplicationComponentName(application, node, tier);
        } catch (ServerException e) {
            e.printStackTrace();
        }
        return (app.getId());
    }
}
