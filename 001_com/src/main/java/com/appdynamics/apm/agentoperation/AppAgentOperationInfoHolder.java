package com.appdynamics.apm.agentoperation;

import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.rest.controller.request.AppAgentOperationInfo;
import java.util.Map;

public class AppAgentOperationInfoHolder {
    private AppAgentOperationInfo info;
    private Map<Long,AppAgentOperationStatus> opVsStatus;

    public AppAgentOperationInfoHolder() {
    }

    public AppAgentOperationInfoHolder(AppAgentOperationInfo info, Map<Long,AppAgentOperationStatus> opVsStatus) {
        this.info = info;
        this.opVsStatus = opVsStatus;
    }

    public Map<Long, AppAgentOperationStatus> getUpdatedStatuses() {
        return opVsStatus;
    }

    public AppAgentOperationInfo getOperationInfo() {
        return info;
    }

    public AppAgentOperationInfo getInfo() {
        return info;
    }

    public Map<Long,AppAgentOperationStatus> getOpVsStatus() {
        return opVsStatus;
    }
}
