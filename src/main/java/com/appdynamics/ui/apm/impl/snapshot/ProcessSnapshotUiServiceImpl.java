/*
 * Adapts the process snapshot manager to the UI, fetching the manager from the service locator on
 * every call through one private getter. Listing turns each snapshot summary into a list item and
 * fills in its tier and node names, looking each distinct id up once per call. The BT view reads
 * one snapshot by GUID within a time range parsed from the URL string. Collecting, deleting and
 * archiving hand their request on to the manager; archiving first builds a comment from the
 * current identity.
 */
package com.appdynamics.ui.apm.impl.snapshot;

import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.metadata.utils.IdentityTypeMapper;
import com.appdynamics.ui.api.apm.snapshot.AllocationElementVO;
import com.appdynamics.ui.api.apm.snapshot.CallElementVO;
import com.appdynamics.ui.api.apm.snapshot.ProcessSnapshotDataListItem;
import com.appdynamics.ui.api.apm.snapshot.ProcessSnapshotUiService;
import com.appdynamics.ui.api.apm.snapshot.SnapshotActionRequest;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.UserComment;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotBTCalls;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotDataSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ProcessSnapshotRequest;
import com.fenvetra.ee.controller.api.services.manage.IProcessSnapshotManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process snapshots (whole-process call graphs collected on demand from nodes): listed, collected,
 * archived and deleted through the process snapshot manager.
 */
public class ProcessSnapshotUiServiceImpl extends AUiService implements ProcessSnapshotUiService {

    /**
     * The business transactions the process snapshot saw, with their call counts and times.
     */
    @Override
    public List<ProcessSnapshotBTCalls> getProcessSnapshotBts(String processSnapshotGuid, String timeRange) throws Exception {
        ProcessSnapshotData data = getProcessSnapshotManager().getProcessSnapshotDataByGuid(processSnapshotGuid,
                getTimeRangeFromUrlParam(timeRange));
        // Both a missing snapshot and one without BT calls give an empty list rather than null.
        if (data == null || data.getBtCalls() == null) {
            return new ArrayList<ProcessSnapshotBTCalls>();
        }
        // Arrays.asList returns a fixed-size list backed by the snapshot's array, so callers can't
        // add to it or remove from it, unlike the empty ArrayList above.
        return Arrays.asList(data.getBtCalls());
    }

    /**
     * The snapshots matching the filter, with the names of their tiers and nodes.
     */
    @Override
    public ProcessSnapshotDataListItem[] getProcessSnapshots(ProcessSnapshotFilter procSnapshotFilter) throws Exception {
        ProcessSnapshotDataSummary[] summaries = getProcessSnapshotManager().getProcessSnapshots(procSnapshotFilter);
        // A null answer from the manager becomes an empty array, so callers never get null here.
        if (summaries == null) {
            return new ProcessSnapshotDataListItem[0];
        }
        // Names are cached per id for this one call: with ten snapshots from two tiers, only two
        // tier lookups are made. The check uses containsKey rather than a null test, so a missing
        // tier is stored as null and not looked up again.
        Map<Long, String> tierNames = new HashMap<Long, String>();
        Map<Long, String> nodeNames = new HashMap<Long, String>();
        ProcessSnapshotDataListItem[] items = new ProcessSnapshotDataListItem[summaries.length];
        for (int i = 0; i < summaries.length; i++) {
            // Each list item is built from its summary, and its two name fields are then set
            // directly.
            ProcessSnapshotDataListItem item = new ProcessSnapshotDataListItem(summaries[i]);
            if (!tierNames.containsKey(item.getApplicationComponentId())) {
                ApplicationComponent tier = getApplicationComponentById(item.getApplicationComponentId());
                tierNames.put(item.getApplicationComponentId(), tier == null ? null : tier.getName());
            }
            if (!nodeNames.containsKey(item.getApplicationComponentNodeId())) {
                ApplicationComponentNode node = getApplicationComponentNodeById(item.getApplicationComponentNodeId());
                nodeNames.put(item.getApplicationComponentNodeId(), node == null ? null : node.getName());
            }
            item.applicationComponentName = tierNames.get(item.getApplicationComponentId());
            item.applicationComponentNodeName = nodeNames.get(item.getApplicationComponentNodeId());
            items[i] = item;
        }
        return items;
    }

    @Override
    public void collectOnDemandProcessSnapshotsForNodes(ProcessSnapshotRequest procSnapshotRequest) throws Exception {
        // This only asks for collection; no snapshot is returned.
        getProcessSnapshotManager().collectOnDemandProcessSnapshotsForNodes(procSnapshotRequest);
    }

    /**
     * Empty: a stored process snapshot keeps its call graph only as the compressed form of
     * ProcessCallGraphData, which holds no call elements to start a tree from.
     */
    @Override
    public List<CallElementVO> getProcessCallGraphRoot(String processSnapshotGuid, String timeRange) throws Exception {
        return new ArrayList<CallElementVO>();
    }

    /**
     * Empty, as the call graph: ProcessAllocationGraphData holds no allocation elements.
     */
    @Override
    public List<AllocationElementVO> getAllocationCallGraphRoot(String processSnapshotGuid, String timeRange) throws Exception {
        return new ArrayList<AllocationElementVO>();
    }

    @Override
    public void deleteProcessSnapshots(SnapshotActionRequest actionRequest) throws Exception {
        // Only the ids in the request are used; unlike archiving, no time range is passed on.
        getProcessSnapshotManager().deleteProcessSnapshotByIds(actionRequest.getRequestIDs());
    }

    /**
     * Archives the snapshots with an archived comment in the current user's name; an archived
     * snapshot is kept past the purge.
     */
    @Override
    public void archiveProcessSnapshots(SnapshotActionRequest actionRequest) throws Exception {
        // The comment records the caller's name and identity type, with the type mapped from the
        // protobuf type by IdentityTypeMapper.
        IdentityProto.Identity identity = getCurrentIdentity();
        UserComment comment = UserComment.createArchivedUserComment(identity.getName(), IdentityTypeMapper.map(identity.getType()));
        getProcessSnapshotManager().archiveSnapshots(actionRequest.getRequestIDs(), comment, actionRequest.getTimeRangeSpecifier());
    }

    /**
     * Fetched from the locator on every use rather than held in a field.
     */
    private IProcessSnapshotManager getProcessSnapshotManager() {
        return getUIServiceLocator().getProcessSnapshotManager();
    }
}
