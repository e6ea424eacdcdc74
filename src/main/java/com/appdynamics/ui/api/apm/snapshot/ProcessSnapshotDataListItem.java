/*
 * Builds a UI list item from a process snapshot summary by copying each summary property through
 * the inherited setters. It also adds two name fields for the application component and its node.
 */
package com.appdynamics.ui.api.apm.snapshot;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotDataSummary;

/**
 * Data object for returning to the UI that represents ProcessSnapshotData.
 */
@TSCodeGen(exclude = true)
@UiCodeGen
public class ProcessSnapshotDataListItem extends ProcessSnapshotDataSummary {

    /**
     * Neither name field is set by the constructor, so both stay null until a caller assigns them.
     */
    public String applicationComponentName;
    public String applicationComponentNodeName;

    public ProcessSnapshotDataListItem(ProcessSnapshotDataSummary processSnapshotDataSummary) {
        // A null summary yields an item with every inherited property left at its default, instead
        // of throwing an exception.
        if (processSnapshotDataSummary == null) {
            return;
        }
        // Copies seventeen properties one at a time. A property added to the summary type is not
        // carried over unless a matching line is added here.
        this.setApplicationComponentId(processSnapshotDataSummary.getApplicationComponentId());
        this.setApplicationComponentNodeId(processSnapshotDataSummary.getApplicationComponentNodeId());
        this.setApplicationId(processSnapshotDataSummary.getApplicationId());
        this.setArchived(processSnapshotDataSummary.isArchived());
        this.setCpuTimeTakenInMilliSecs(processSnapshotDataSummary.getCpuTimeTakenInMilliSecs());
        this.setHasDeepDiveAllocationData(processSnapshotDataSummary.isHasDeepDiveAllocationData());
        this.setHasDeepDiveData(processSnapshotDataSummary.isHasDeepDiveData());
        this.setId(processSnapshotDataSummary.getId());
        this.setLocalID(processSnapshotDataSummary.getLocalID());
        this.setLocalStartTime(processSnapshotDataSummary.getLocalStartTime());
        this.setRequestGUID(processSnapshotDataSummary.getRequestGUID());
        this.setServerStartTime(processSnapshotDataSummary.getServerStartTime());
        this.setSnapshotRequestID(processSnapshotDataSummary.getSnapshotRequestID());
        this.setSummary(processSnapshotDataSummary.getSummary());
        this.setTimeTakenInMilliSecs(processSnapshotDataSummary.getTimeTakenInMilliSecs());
        this.setUserComments(processSnapshotDataSummary.getUserComments());
        this.setAsyncActivity(processSnapshotDataSummary.getAsyncActivity());
    }
}
