package com.appdynamics.ui.apm.impl.snapshot.compare;

import com.appdynamics.ui.api.apm.snapshot.compare.CompareSnapshotRequest;
import com.appdynamics.ui.api.apm.snapshot.compare.CompareSnapshotResult;
import com.appdynamics.ui.api.apm.snapshot.compare.CompareSnapshotUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CompareResult;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Compares the methods of two snapshots, as the request data manager finds them.
 */
public class CompareSnapshotUiServiceImpl extends AUiService implements CompareSnapshotUiService {

    /**
     * The methods whose time differs between the two snapshots by at least the threshold (in
     * milliseconds), and those only one of them ran that long.
     */
    @Override
    public CompareSnapshotResult compareSnapshots(CompareSnapshotRequest request) throws ServerException {
        CompareResult compareResult = getUIServiceLocator().getRequestSegmentManager().compareSnapshots(request.getRsdGuid1(),
                request.getRsdGuid2(), request.getThreshold(), getTimeRangeFromUrlParam(request.getRequestTimeRange()));
        CompareSnapshotResult result = new CompareSnapshotResult(compareResult);
        result.setThreshold(request.getThreshold());
        return result;
    }
}
