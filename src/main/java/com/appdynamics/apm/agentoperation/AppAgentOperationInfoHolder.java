/*
 * Pairs the operation info for a node with a map from operation id to updated status, the same map
 * type that appAgentOperationsStatusChanges takes.
 */
package com.appdynamics.apm.agentoperation;

import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.rest.controller.request.AppAgentOperationInfo;
import java.util.Map;

public class AppAgentOperationInfoHolder {
    private Map<Long, AppAgentOperationStatus> updatedStatuses;
    private AppAgentOperationInfo operationInfo;

    public AppAgentOperationInfoHolder() {
    }

    /**
     * Stores both references exactly as passed; the no-argument constructor leaves both null.
     */
    public AppAgentOperationInfoHolder(AppAgentOperationInfo info, Map<Long,AppAgentOperationStatus> opVsStatus) {
        this.operationInfo = info;
        this.updatedStatuses = opVsStatus;
    }

    public Map<Long, AppAgentOperationStatus> getUpdatedStatuses() {
        return updatedStatuses;
    }

    public AppAgentOperationInfo getOperationInfo() {
        return operationInfo;
    }
}
