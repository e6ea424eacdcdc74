/*
 * Carries exit-call backend data between agent and controller. It holds backend ids to resolve,
 * their historical-state flags, resolved component ids, ids the agent resolves itself and a nested
 * ExitCallInfo, all stamped with a configuration timestamp. Serialized fields carry @FieldPosition
 * numbers 2 to 8, while constants and the serial version are marked @IgnoreProtoGen. The accessors
 * store and return the same array and object references.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;
import com.fenvetra.ee.util.collections.ArrayUtils;

@GenProto
public class AppAgentExitCallInfo implements SingularitySerializable {

    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    @IgnoreProtoGen
    public static final long COMP_ID_FOR_NON_EXISTENT_BACKEND = -1L;

    @IgnoreProtoGen
    public static final long COMP_ID_FOR_UNRESOLVED_BACKEND = 0L;

    @FieldPosition(2)
    private long configurationTimestamp;

    /**
     * Nothing here ties this array's length to that of the historical-state or resolved-id arrays.
     */
    @FieldPosition(3)
    private long[] exitCallBackendIdsToResolveToComponent;

    @FieldPosition(4)
    private boolean[] exitCallBackendIdsHistoricalState;

    /**
     * True if the response carries the full backend resolution map.
     */
    @FieldPosition(5)
    private boolean fullBackendResolutionMapResponse;

    @FieldPosition(6)
    private long[] resolvedBackendComponentIds;

    /**
     * Backend ids which the agent is to resolve by itself.
     */
    @FieldPosition(7)
    private long[] agentSelfResolutionBackendIds;

    @FieldPosition(8)
    private ExitCallInfo exitCallInfo;

    public long getConfigurationTimestamp() {
        return configurationTimestamp;
    }
    public void setConfigurationTimestamp(long configurationTimestamp) {
        this.configurationTimestamp = configurationTimestamp;
    }
    /**
     * Returns the stored array itself, so a caller's changes to it change this object.
     */
    public long[] getExitCallBackendIdsToResolveToComponent() {
        return exitCallBackendIdsToResolveToComponent;
    }
    public void setExitCallBackendIdsToResolveToComponent(
            long[] backendIds) {
        this.exitCallBackendIdsToResolveToComponent = backendIds;
    }
    public boolean[] getExitCallBackendIdsHistoricalState() {
        return exitCallBackendIdsHistoricalState;
    }
    public void setExitCallBackendIdsHistoricalState(
            boolean[] exitCallBackendIdsHistoricalState) {
        this.exitCallBackendIdsHistoricalState = exitCallBackendIdsHistoricalState;
    }
    public boolean isFullBackendResolutionMapResponse() {
        return fullBackendResolutionMapResponse;
    }
    public void setFullBackendResolutionMapResponse(
            boolean isFullBackendResolutionMapResponse) {
        this.fullBackendResolutionMapResponse = isFullBackendResolutionMapResponse;
    }
    public long[] getResolvedBackendComponentIds() {
        return resolvedBackendComponentIds;
    }
    public void setResolvedBackendComponentIds(long[] componentIds) {
        this.resolvedBackendComponentIds = componentIds;
    }
    public long[] getAgentSelfResolutionBackendIds() {
        return agentSelfResolutionBackendIds;
    }
    public void setAgentSelfResolutionBackendIds(long[] agentSelfResolutionBackendIds) {
        this.agentSelfResolutionBackendIds = agentSelfResolutionBackendIds;
    }
    public ExitCallInfo getExitCallInfo() {
        return exitCallInfo;
    }
    public void setExitCallInfo(ExitCallInfo exitCallInfo) {
        this.exitCallInfo = exitCallInfo;
    }
    /**
     * Arrays are printed through ArrayUtils so their contents appear; the configuration timestamp
     * is labelled just "timestamp".
     */
    @Override
    public String toString() {
        return "AppAgentExitCallInfo {" + "timestamp="
                + configurationTimestamp
                + ", exitCallBackendIdsToResolveToComponent="
                + ArrayUtils.arrayFriendlyToString(exitCallBackendIdsToResolveToComponent)
                + ", exitCallBackendIdsHistoricalState="
                + ArrayUtils.arrayFriendlyToString(exitCallBackendIdsHistoricalState)
                + ", fullBackendResolutionMapResponse=" + fullBackendResolutionMapResponse
                + ", resolvedBackendComponentIds="
                + ArrayUtils.arrayFriendlyToString(resolvedBackendComponentIds)
                + ", agentSelfResolutionBackendIds="
                + ArrayUtils.arrayFriendlyToString(agentSelfResolutionBackendIds)
                + ", exitCallInfo=" + (exitCallInfo == null ? "null" : exitCallInfo.toString())
                + "}";
    }
}
