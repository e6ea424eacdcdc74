/*
 * Converts the controller's business transaction (BT) data into UI view objects and passes BT
 * changes through to the business transaction manager. The class holds no mutable state: each call
 * fetches the manager or another service from the service locator, turns a URL time-range
 * parameter into a TimeRangeSpecifier where it needs one, and converts the result. The list path
 * goes through getBTListData or getBTListDataByColumns, then toListEntries. That method joins the
 * application's full BT object list with tier names from getTiers, builds each row with
 * createListEntry and adds metrics with applyPerformance. The call-graph path recursively walks
 * component, thread-task and exit-call stats into a BTTreeViewNode tree. Segment and link stats go
 * through toExitStats, which attaches a list entry naming each segment's BT. Write operations such
 * as group edits, exclusion, renaming and log GUID injection are single delegations to the
 * manager.
 */
package com.appdynamics.ui.apm.impl.bt;

import com.appdynamics.ui.api.apm.bt.BTDashboardViewData;
import com.appdynamics.ui.api.apm.bt.BTListEntry;
import com.appdynamics.ui.api.apm.bt.BTListViewData;
import com.appdynamics.ui.api.apm.bt.BTNodePerformanceStats;
import com.appdynamics.ui.api.apm.bt.BTNodeStats;
import com.appdynamics.ui.api.apm.bt.BTSegmentExitStat;
import com.appdynamics.ui.api.apm.bt.BTTreeViewData;
import com.appdynamics.ui.api.apm.bt.BTTreeViewNode;
import com.appdynamics.ui.api.apm.bt.BusinessTransactionUiService;
import com.appdynamics.ui.api.apm.bt.FederatedComponentCallStats;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationCompnentNodePerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.ExtraRequestStats;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.pages.bts.AllBusinessTransactionsFields;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTSegmentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTThreadTaskCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionGroup;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CaptureRequestStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedComponentCallPerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.ui.BTListConfigPreference;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IBusinessTransactionManager;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists, groups and changes the business transactions of an application and reads their
 * performance, by delegating to the business transaction manager and the BT performance and
 * dashboard graph services of the controller.
 */
public class BusinessTransactionUiServiceImpl extends AUiService implements BusinessTransactionUiService {

    /**
     * Internal name that marks the overflow BT; isOverflowBT compares it with equals, so only an
     * exact, case-sensitive match counts.
     */
    private static final String OVERFLOW_BT_INTERNAL_NAME = "_APPDYNAMICS_DEFAULT_TX_";
    /**
     * Display name for the overflow BT; getOverflowBTName may append " - " and a tier name to it.
     */
    private static final String OVERFLOW_BT_NAME = "All Other Traffic";
    /**
     * Key under which the BT list configuration is read and written through the UI manager;
     * createUserPreference also receives it as the second argument.
     */
    private static final String BT_LIST_CONFIG_PREFERENCE = "BT_LIST_CONFIG";
    /** The dashboard graphs of this service are drawn without baseline data. */
    private static final long NO_BASELINE = -1L;

    /**
     * Fetched from the locator on every call instead of being cached, so the class keeps no
     * reference to the manager between calls.
     */
    private IBusinessTransactionManager getBtManager() {
        return getUIServiceLocator().getBusinessTransactionManager();
    }

    /**
     * Resolves the BT first because both manager queries need its application id, and both use the
     * same time range so the tree and the root stats cover one period. Root stats are set from the
     * flow-map data on every call, but the tree root is set only when the call graph has starting
     * component stats, so callers must handle a missing root.
     */
    @Override
    public BTTreeViewData getBusinessTransactionCallGraphStats(long transactionId, String timeRange, long baselineId)
            throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRange);
        ABusinessTransactionObject bt = getBtManager().getBusinessTransactionObject(transactionId);
        BTCallGraphStats callGraphStats = getBtManager().getBusinessTransactionCallGraphStats(bt.getApplicationId(),
                transactionId, false, timeRangeSpecifier);
        BTTreeViewData treeViewData = new BTTreeViewData();
        treeViewData.setRootStats(getBtManager().getBusinessTransactionObjectFlowMapData(bt.getApplicationId(), false,
                transactionId, timeRangeSpecifier));
        if (callGraphStats != null && callGraphStats.getStartingComponentStats() != null) {
            treeViewData.setRoot(toTreeNode(callGraphStats.getStartingComponentStats()));
        }
        return treeViewData;
    }

    /**
     * A component node's children are its thread tasks, followed by its exit calls. Recursion
     * continues through exit calls into the components they reach, so the tree depth follows the
     * call graph.
     */
    private BTTreeViewNode toTreeNode(BTComponentCallGraphStats stats) {
        BTTreeViewNode node = new BTTreeViewNode(stats);
        node.setChildren(toTreeNodes(stats.getThreadTaskStats(), stats.getExitCallStats()));
        return node;
    }

    /**
     * Thread tasks have the same shape as components, so a task can nest further tasks and exit
     * calls of its own.
     */
    private BTTreeViewNode toTreeNode(BTThreadTaskCallGraphStats stats) {
        BTTreeViewNode node = new BTTreeViewNode(stats);
        node.setChildren(toTreeNodes(stats.getThreadTaskStats(), stats.getExitCallStats()));
        return node;
    }

    /**
     * An exit call has at most one child, the component it reaches. When there is none,
     * setChildren is not called and the node's children stay as the constructor left them.
     */
    private BTTreeViewNode toTreeNode(BTExitCallGraphStats stats) {
        BTTreeViewNode node = new BTTreeViewNode(stats);
        if (stats.getComponentStats() != null) {
            node.setChildren(new BTTreeViewNode[] {toTreeNode(stats.getComponentStats())});
        }
        return node;
    }

    /**
     * A null array counts as empty, and the result is an array rather than null. Example: two
     * thread tasks and one exit call give three children, with the tasks at indexes 0 and 1 and
     * the exit call at 2.
     */
    private BTTreeViewNode[] toTreeNodes(BTThreadTaskCallGraphStats[] threadTasks, BTExitCallGraphStats[] exitCalls) {
        List<BTTreeViewNode> children = new ArrayList<BTTreeViewNode>();
        if (threadTasks != null) {
            for (BTThreadTaskCallGraphStats threadTask : threadTasks) {
                children.add(toTreeNode(threadTask));
            }
        }
        if (exitCalls != null) {
            for (BTExitCallGraphStats exitCall : exitCalls) {
                children.add(toTreeNode(exitCall));
            }
        }
        return children.toArray(new BTTreeViewNode[children.size()]);
    }

    /**
     * Single-BT dashboard graph over the parsed time range, requested without baseline data;
     * maxDataPoints is passed through unchanged to cap the series length.
     */
    @Override
    public DashboardGraphData getBusinessTransactionDashboardGraphData(long transactionId, String timeRange, int maxDataPoints)
            throws ServerException {
        return getUIServiceLocator().getBusinessTransactionDashboardGraphService().getBtDashboardGraphData(transactionId,
                getTimeRangeFromUrlParam(timeRange), NO_BASELINE, false, maxDataPoints);
    }

    /**
     * The time range is parsed once and shared by every request. The result runs parallel to
     * btIds, so result[i] is the graph of btIds[i], and an empty id array gives an empty result.
     */
    @Override
    public DashboardGraphData[] getDashboardGraphDataForBTs(long[] btIds, String timeRange, int maxDataPoints)
            throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRange);
        DashboardGraphData[] result = new DashboardGraphData[btIds.length];
        for (int i = 0; i < btIds.length; i++) {
            result[i] = getUIServiceLocator().getBusinessTransactionDashboardGraphService().getBtDashboardGraphData(btIds[i],
                    timeRangeSpecifier, NO_BASELINE, false, maxDataPoints);
        }
        return result;
    }

    /**
     * Entries are built from the URL time range, then wrapped with the application context and the
     * user's list configuration.
     */
    @Override
    public BTListViewData getBTListViewData(long applicationId, String timeRange) throws ServerException {
        return toListViewData(applicationId, getBTListData(applicationId, timeRange));
    }

    /**
     * getApplicationId validates the filter here and again inside getBTListDataByColumns, so a
     * malformed request fails before any view data is built.
     */
    @Override
    public BTListViewData getBTListViewDataByColumns(PaginatedRequest<List<Long>, AllBusinessTransactionsFields> request)
            throws ServerException {
        return toListViewData(getApplicationId(request), getBTListDataByColumns(request));
    }

    /**
     * Adds the application entity, component info and saved list preference around the entries.
     * The preference is null when the user has not saved one.
     */
    private BTListViewData toListViewData(long applicationId, BTListEntry[] entries) throws ServerException {
        BTListViewData viewData = new BTListViewData();
        viewData.setApplicationEntity(getApplicationUiEntity(applicationId));
        viewData.setApplicationComponentInfo(getUIServiceLocator().getApplicationUiService().getApplicationComponentInfo(applicationId));
        viewData.setBtListEntries(entries);
        viewData.setBtListConfigPreference(getBTListConfigPreference());
        return viewData;
    }

    /**
     * Builds the group object here from the name, application and member ids, and leaves creation
     * and id assignment to the manager.
     */
    @Override
    public void createBusinessTransactionGroup(long[] btIds, long applicationId, String groupName) throws ServerException {
        BusinessTransactionGroup group = new BusinessTransactionGroup();
        group.setName(groupName);
        group.setApplicationId(applicationId);
        group.setMembers(btIds);
        getBtManager().createBusinessTransactionGroup(group);
    }

    @Override
    public void deleteBusinessTransactionGroup(long groupId) throws ServerException {
        getBtManager().deleteBusinessTransactionGroup(groupId);
    }

    @Override
    public ABusinessTransactionObject[] getExcludedBusinessTransactions(long applicationId) throws ServerException {
        return getBtManager().getExcludedBusinessTransactions(applicationId);
    }

    @Override
    public void unexcludeBTs(long[] ids) throws ServerException {
        getBtManager().unExcludeBusinessTransactions(ids);
    }

    /**
     * The manager takes the flag before the ids, the reverse of this method's parameter order.
     */
    @Override
    public void markBusinessTransactionsAsBackground(long[] ids, boolean background) throws ServerException {
        getBtManager().markBusinessTransactionsAsBackground(background, ids);
    }

    @Override
    public ABusinessTransactionObject[] getBTObjects(long[] ids) throws ServerException {
        return getBtManager().getBusinessTransactionObjectSummaries(ids);
    }

    /**
     * Collects on-demand snapshots of the BTs for the next duration minutes, at most rate of them.
     */
    @Override
    public void startDiagnosticSessionOnBTs(long[] ids, int duration, int rate) throws ServerException {
        // Passes duration and rate ahead of the ids, the order the manager expects.
        getBtManager().collectOnDemandSnapshotsForTransactions(duration, rate, ids);
    }

    @Override
    public void renameBT(String newName, long id) throws ServerException {
        // The manager takes the id first and the new name second.
        getBtManager().setBusinessTransactionObjectName(id, newName);
    }

    @Override
    public void excludeBTs(long[] ids) throws ServerException {
        getBtManager().excludeBusinessTransactions(ids);
    }

    @Override
    public void deleteBTs(long[] btIds) throws ServerException {
        getBtManager().deleteBusinessTransactionObjects(btIds);
    }

    @Override
    public void markAsPermanent(long[] btIds) throws ServerException {
        getBtManager().markBusinessTransactionsPermanent(btIds);
    }

    @Override
    public void addMembersToGroup(long[] btIds, long groupId) throws ServerException {
        // The group id goes first to the manager, before the members to add.
        getBtManager().addMembersToGroup(groupId, btIds);
    }

    @Override
    public void removeMembersFromGroup(long[] btIds, long groupId) throws ServerException {
        // Same argument order as addMembersToGroup: group id first, then the members to remove.
        getBtManager().removeMembersFromGroup(groupId, btIds);
    }

    /**
     * Every BT object of the application is listed. Performance is filled in for the ones the
     * summaries for the parsed time range cover.
     */
    @Override
    public BTListEntry[] getBTListData(long applicationId, String timeRange) throws ServerException {
        return toListEntries(applicationId,
                getBtManager().getBusinessTransactionObjectPerformanceSummaries(applicationId, getTimeRangeFromUrlParam(timeRange)));
    }

    /**
     * The request filter holds the application id; the time range comes from the request's start
     * and end and only the requested columns are computed.
     */
    @Override
    public BTListEntry[] getBTListDataByColumns(PaginatedRequest<List<Long>, AllBusinessTransactionsFields> request)
            throws ServerException {
        // Throws before any manager call when the filter does not hold exactly one id.
        long applicationId = getApplicationId(request);
        // The time range is built from the request's start and end values rather than from a URL
        // parameter.
        TimeRangeSpecifier timeRangeSpecifier = com.appdynamics.controller.api.util.TimeRangeUtil
                .getTimeRangeSpecifier(request.timeRangeStart, request.timeRangeEnd);
        return toListEntries(applicationId, getBtManager().getBusinessTransactionObjectPerformanceSummaries(applicationId,
                timeRangeSpecifier, request.resultColumns));
    }

    /**
     * Example: a filter of [42] returns 42. A null filter, an empty list or [1, 2] throws
     * ServerException.
     */
    private static long getApplicationId(PaginatedRequest<List<Long>, AllBusinessTransactionsFields> request) throws ServerException {
        if (request.requestFilter == null || request.requestFilter.size() != 1) {
            throw new ServerException("The request must name exactly one application");
        }
        return request.requestFilter.get(0);
    }

    /**
     * One entry per business transaction and group of the application, with the performance of
     * those the summaries cover.
     */
    private BTListEntry[] toListEntries(long applicationId, BusinessTransactionObjectPerformanceSummary[] summaries)
            throws ServerException {
        // Rows come from the full object list, not from the summaries. A BT with no summary still
        // appears, with performance marked unavailable, and a summary whose id is not in the list
        // is dropped.
        ABusinessTransactionObject[] btos = getBtManager().getBusinessTransactionObjects(applicationId);
        // A LinkedHashMap keeps the manager's order. A repeated id keeps its first position but
        // takes the later entry.
        Map<Long, BTListEntry> entries = new LinkedHashMap<Long, BTListEntry>();
        // Tier names are looked up in one batch for all BTs instead of once per row.
        Map<Long, ApplicationComponent> tiers = getTiers(btos);
        for (ABusinessTransactionObject bto : btos) {
            entries.put(bto.getId(), createListEntry(bto, tiers));
        }
        if (summaries != null) {
            for (BusinessTransactionObjectPerformanceSummary summary : summaries) {
                BTListEntry entry = entries.get(summary.getBusinessTransactionObjectId());
                // A summary with null stats is skipped, so that entry keeps
                // isPerformanceDataAvailable false from createListEntry.
                if (entry != null && summary.getStats() != null) {
                    applyPerformance(entry, summary);
                }
            }
        }
        return entries.values().toArray(new BTListEntry[entries.size()]);
    }

    /**
     * Only BusinessTransaction objects add tier ids, and groups are skipped. The set drops
     * duplicates, so ten BTs on two tiers ask for two components. When there are no ids, the
     * lookup is not made and an empty map comes back.
     */
    private Map<Long, ApplicationComponent> getTiers(ABusinessTransactionObject[] btos) throws ServerException {
        Set<Long> tierIds = new HashSet<Long>();
        for (ABusinessTransactionObject bto : btos) {
            if (bto instanceof BusinessTransaction) {
                tierIds.add(((BusinessTransaction) bto).getComponentId());
            }
        }
        return tierIds.isEmpty() ? new HashMap<Long, ApplicationComponent>()
                : getApplicationComponentMap(tierIds.toArray(new Long[tierIds.size()]));
    }

    /**
     * Sets id and name for every object, and the tier, flags and entry point only for a
     * BusinessTransaction. Groups get their member ids and isGroup true. Any other subtype keeps
     * only id and name, with isGroup left unset.
     */
    private BTListEntry createListEntry(ABusinessTransactionObject bto, Map<Long, ApplicationComponent> tiers) {
        BTListEntry entry = new BTListEntry();
        entry.setId(bto.getId());
        entry.setName(bto.getName());
        if (bto instanceof BusinessTransaction) {
            BusinessTransaction bt = (BusinessTransaction) bto;
            boolean overflow = isOverflowBT(bt);
            ApplicationComponent tier = tiers.get(bt.getComponentId());
            // An unknown tier gives an empty name. Because getOverflowBTName only checks for null,
            // an overflow BT on an unknown tier is named "All Other Traffic - ".
            String tierName = tier == null ? "" : tier.getName();
            entry.setIsOverflowBT(overflow);
            entry.setComponentId(bt.getComponentId());
            entry.setApplicationComponentName(tierName);
            // Shows "-" for the overflow BT and for a BT with no entry point type; otherwise the
            // enum's toString.
            entry.setEntryPointType(overflow || bt.getEntryPointType() == null ? "-" : bt.getEntryPointType().toString());
            // Checks each link of the configuration chain, so a missing configuration or policy
            // means the BT is not collecting on-demand snapshots.
            entry.setIsCollectingOnDemandSnapshots(bt.getConfiguration() != null
                    && bt.getConfiguration().getSnapshotCollectionPolicy() != null
                    && bt.getConfiguration().getSnapshotCollectionPolicy().isCollectingOnDemandSnapshots());
            entry.setIsAutoDiscovered(isAutoDiscovered(bt));
            entry.setIsBackground(bt.isBackground());
            entry.setIsPermanent(bt.isPermanent());
            // Keeps the internal name separately because the display name set above may be
            // replaced for the overflow BT.
            entry.setOriginalName(bt.getInternalName());
            // Starts as false; applyPerformance sets it to true when a summary with stats reaches
            // this entry.
            entry.setIsPerformanceDataAvailable(false);
            if (overflow) {
                // Overrides the name set earlier from bto.getName(), e.g. tier "Web" gives "All
                // Other Traffic - Web".
                entry.setName(getOverflowBTName(bt, tierName));
            }
            entry.setIsGroup(false);
        } else if (bto instanceof BusinessTransactionGroup) {
            entry.setGroupMembers(((BusinessTransactionGroup) bto).getMembers());
            entry.setIsGroup(true);
        }
        return entry;
    }

    /**
     * Counts as auto-discovered only when the match criteria have a naming config and no match
     * rule; missing match criteria yields false.
     */
    private static boolean isAutoDiscovered(BusinessTransaction bt) {
        return bt.getMatchCriteria() != null && bt.getMatchCriteria().getNamingConfig() != null
                && bt.getMatchCriteria().getMatchRule() == null;
    }

    /**
     * Each metric is copied only when present, so absent ones keep the entry's defaults.
     * End-to-end latency and the response min and max instead get -1 when absent, while error
     * percentage is copied as is. The caller has already checked that summary stats are non-null.
     */
    private static void applyPerformance(BTListEntry entry, BusinessTransactionObjectPerformanceSummary summary) {
        PerformanceStats stats = summary.getStats();
        if (stats.getCallsPerMinute() != null) {
            entry.setCallsPerMinute(stats.getCallsPerMinute().getValue());
        }
        if (stats.getAverageResponseTime() != null) {
            entry.setAverageResponseTime(stats.getAverageResponseTime().getValue());
        }
        entry.setEndToEndLatencyTime(stats.getEndToEndLatencyTime() != null ? stats.getEndToEndLatencyTime().getValue() : -1f);
        if (stats.getErrorsPerMinute() != null) {
            entry.setErrorsPerMinute(stats.getErrorsPerMinute().getValue());
        }
        if (stats.getNumberOfCalls() != null) {
            entry.setNumberOfCalls(stats.getNumberOfCalls().getValue());
        }
        if (stats.getNumberOfErrors() != null) {
            entry.setNumberOfErrors(stats.getNumberOfErrors().getValue());
        }
        entry.setErrorPercentage(stats.getErrorPercentage());
        // Capture and extra request stats are optional parts of the summary and are read only when
        // present.
        CaptureRequestStats captureRequestStats = summary.getCaptureRequestStats();
        if (captureRequestStats != null) {
            if (captureRequestStats.getSlow() != null) {
                entry.setSlow(captureRequestStats.getSlow().getValue());
            }
            if (captureRequestStats.getExtremelySlow() != null) {
                entry.setExtremelySlow(captureRequestStats.getExtremelySlow().getValue());
            }
            if (captureRequestStats.getStalls() != null) {
                entry.setStalls(captureRequestStats.getStalls().getValue());
            }
        }
        ExtraRequestStats extraRequestStats = summary.getExtraRequestStats();
        if (extraRequestStats != null) {
            if (extraRequestStats.getAverageBlockTime() != null) {
                entry.setAverageBlockTime(extraRequestStats.getAverageBlockTime().getValue());
            }
            if (extraRequestStats.getAverageCpuUsed() != null) {
                entry.setAverageCpuUsed(extraRequestStats.getAverageCpuUsed().getValue());
            }
            if (extraRequestStats.getAverageWaitTime() != null) {
                entry.setAverageWaitTime(extraRequestStats.getAverageWaitTime().getValue());
            }
        }
        // Min and max are read from the metric value behind the average response time; without it,
        // both are set to -1L.
        if (stats.getAverageResponseTime() != null && stats.getAverageResponseTime().getMetricValue() != null) {
            entry.setResponseMaxTime(stats.getAverageResponseTime().getMetricValue().getMax());
            entry.setResponseMinTime(stats.getAverageResponseTime().getMetricValue().getMin());
        } else {
            entry.setResponseMaxTime(-1L);
            entry.setResponseMinTime(-1L);
        }
        if (summary.getOverallPerformanceState() != null) {
            entry.setPerformanceState(summary.getOverallPerformanceState().toString());
        }
        // Set even when every metric above was absent, because a summary with stats was found for
        // this entry.
        entry.setIsPerformanceDataAvailable(true);
    }

    /**
     * Drops groups and returns only plain BusinessTransaction objects, in the manager's order.
     */
    @Override
    public BusinessTransaction[] getBusinessTransactions(long applicationId) throws ServerException {
        List<BusinessTransaction> bts = new ArrayList<BusinessTransaction>();
        for (ABusinessTransactionObject bto : getBtManager().getBusinessTransactionObjects(applicationId)) {
            if (bto instanceof BusinessTransaction) {
                bts.add((BusinessTransaction) bto);
            }
        }
        return bts.toArray(new BusinessTransaction[bts.size()]);
    }

    @Override
    public ABusinessTransactionObject[] getBusinessTransactionObjects(Long appId) throws ServerException {
        return getBtManager().getBusinessTransactionObjects(appId);
    }

    /**
     * Scans the application's enabled BTs for a matching id; a null list or no match gives false.
     */
    @Override
    public Boolean isBTEnabledForGuidInjection(long appId, long btId) throws ServerException {
        ABusinessTransactionObject[] enabled = getBtManager().getLogGuidInjectionEnabledBtsForApp(appId);
        if (enabled != null) {
            for (ABusinessTransactionObject bto : enabled) {
                if (bto.getId() == btId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The business transactions with the given ids that belong to the application.
     */
    @Override
    public ABusinessTransactionObject[] getBusinessTransactionsByIds(long[] ids, long applicationId) throws ServerException {
        // Null results and BTs of other applications are dropped, so ids that are unknown or
        // belong elsewhere are omitted without an error and the result may be shorter than ids.
        List<ABusinessTransactionObject> result = new ArrayList<ABusinessTransactionObject>();
        for (ABusinessTransactionObject bto : getBtManager().getBusinessTransactionObjectSummaries(ids)) {
            if (bto != null && bto.getApplicationId() == applicationId) {
                result.add(bto);
            }
        }
        return result.toArray(new ABusinessTransactionObject[result.size()]);
    }

    @Override
    public BTDashboardViewData getBTDashboardViewData(long businessTransactionId) throws ServerException {
        // A null result fails the instanceof check, so both an unknown id and a group id throw
        // ServerException.
        ABusinessTransactionObject bto = getBtManager().getBusinessTransactionObject(businessTransactionId);
        if (!(bto instanceof BusinessTransaction)) {
            throw new ServerException("No business transaction with id " + businessTransactionId);
        }
        BTDashboardViewData viewData = new BTDashboardViewData();
        viewData.setBusinessTransaction((BusinessTransaction) bto);
        viewData.setApplication(getApplicationById(bto.getApplicationId()));
        return viewData;
    }

    @Override
    public BTSegmentExitStat[] getBTComponentStats(long componentId, String timeRange) throws ServerException {
        // Segment stats for the tier alone; each result carries a list entry for its BT through
        // toExitStats.
        return toExitStats(getBtManager().getBTSegmentApplicationComponentStats(new TransactionFlowItemIdentifier(componentId),
                getTimeRangeFromUrlParam(timeRange)));
    }

    @Override
    public BTSegmentExitStat[] getBTSegmentLinkStats(long componentId, String targetType, long targetId, String timeRange)
            throws ServerException {
        // targetType must be the exact name of an EntityType constant, or identifier throws.
        return toExitStats(getBtManager().getBTSegmentApplicationComponentExitStats(new TransactionFlowItemIdentifier(componentId),
                identifier(targetType, targetId), getTimeRangeFromUrlParam(timeRange)));
    }

    @Override
    public BTSegmentExitStat[] getCrossAppBTLinkStats(String sourceType, long sourceId, String targetType, long targetId,
                                                      String timeRange) throws ServerException {
        // Both ends are typed identifiers here, so the link can start from an entity other than a
        // tier.
        return toExitStats(getBtManager().getBTSegmentApplicationComponentExitStats(identifier(sourceType, sourceId),
                identifier(targetType, targetId), getTimeRangeFromUrlParam(timeRange)));
    }

    @Override
    public BTSegmentExitStat[] getFederationBTLinkStats(String sourceType, long sourceId, String targetType, long targetId,
                                                        String timeRange) throws ServerException {
        // Same identifier rules as the cross-application link, but through the manager's
        // federation query.
        return toExitStats(getBtManager().getFederationBTSegmentLinkStats(identifier(sourceType, sourceId),
                identifier(targetType, targetId), getTimeRangeFromUrlParam(timeRange)));
    }

    /**
     * The calls from the tier to the federated application.
     */
    @Override
    public FederatedComponentCallStats[] getFederationComponentLinkStats(long fedAppId, long compId, String timeRange)
            throws ServerException {
        // The federated application is addressed as an APPLICATION entity, and the source is the
        // tier id.
        FederatedComponentCallPerformanceStats[] stats = getBtManager().getFederationComponentLinkStats(
                new TransactionFlowItemIdentifier(compId),
                new TransactionFlowItemIdentifier(new EntityDefinition(EntityType.APPLICATION, fedAppId)),
                getTimeRangeFromUrlParam(timeRange));
        // A null answer becomes an empty array so callers need not check for null.
        if (stats == null) {
            return new FederatedComponentCallStats[0];
        }
        FederatedComponentCallStats[] result = new FederatedComponentCallStats[stats.length];
        for (int i = 0; i < stats.length; i++) {
            result[i] = new FederatedComponentCallStats(stats[i]);
        }
        return result;
    }

    /**
     * Enum.valueOf needs the exact constant name: "APPLICATION" maps to EntityType.APPLICATION, a
     * name in another case throws IllegalArgumentException and null throws NullPointerException.
     */
    private static TransactionFlowItemIdentifier identifier(String entityType, long entityId) {
        return new TransactionFlowItemIdentifier(new EntityDefinition(EntityType.valueOf(entityType), entityId));
    }

    /**
     * One exit stat per BT segment, naming the BT it belongs to.
     */
    private BTSegmentExitStat[] toExitStats(BTSegmentStats[] segmentStats) throws ServerException {
        // The result runs parallel to segmentStats. A segment whose BT is not found keeps no list
        // entry, and the entries carry no performance data.
        if (segmentStats == null) {
            return new BTSegmentExitStat[0];
        }
        Set<Long> btIds = new HashSet<Long>();
        for (BTSegmentStats stats : segmentStats) {
            btIds.add(stats.getBusinessTransactionObjectId());
        }
        // Distinct BT ids are fetched in one call; five segments of two BTs make one lookup of two
        // ids, then one tier lookup.
        Map<Long, ABusinessTransactionObject> btos = getBusinessTransactionSummaryMap(btIds.toArray(new Long[btIds.size()]));
        Map<Long, ApplicationComponent> tiers = getTiers(btos.values().toArray(new ABusinessTransactionObject[btos.size()]));
        BTSegmentExitStat[] result = new BTSegmentExitStat[segmentStats.length];
        for (int i = 0; i < segmentStats.length; i++) {
            result[i] = new BTSegmentExitStat(segmentStats[i]);
            ABusinessTransactionObject bto = btos.get(segmentStats[i].getBusinessTransactionObjectId());
            if (bto != null) {
                result[i].setBtListEntry(createListEntry(bto, tiers));
            }
        }
        return result;
    }

    /**
     * Request stats of a business transaction, or of the application's infrastructure entity
     * (tier, node) of the given type.
     */
    @Override
    public PerformanceRequestStats getPerformanceRequestStats(long applicationId, EntityType entityType, long entityId,
                                                              String timeRange) throws ServerException {
        // Only BUSINESS_TRANSACTION uses the per-BT query, with the application as scope. Any
        // other type goes to the infrastructure query as an entity of the application.
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRange);
        if (entityType == EntityType.BUSINESS_TRANSACTION) {
            return getBtManager().getPerformanceRequestStatsForBusinessTransactionObject(entityId, timeRangeSpecifier,
                    new EntityDefinition(EntityType.APPLICATION, applicationId));
        }
        return getBtManager().getPerformanceRequestStatsforApplicationInfrastructure(applicationId, timeRangeSpecifier,
                new EntityDefinition(entityType, entityId));
    }

    /**
     * The BT's performance on each node of the tier.
     */
    @Override
    public BTNodeStats[] getBTNodeStats(long componentId, long btId, String timeRange) throws ServerException {
        // Indexes the tier's nodes by id so the BT's all-node stats below can be limited to this
        // tier.
        Map<Long, ApplicationComponentNode> nodes = new HashMap<Long, ApplicationComponentNode>();
        for (ApplicationComponentNode node : getUIServiceLocator().getApplicationComponentManager()
                .getApplicationComponentNodesByComponentId(componentId)) {
            nodes.put(node.getId(), node);
        }
        List<BTNodeStats> result = new ArrayList<BTNodeStats>();
        for (ApplicationCompnentNodePerformanceRequestStats nodeStats : getBtManager()
                .getAllNodesPerformanceRequestStatsForBusinessTransaction(btId, getTimeRangeFromUrlParam(timeRange))) {
            ApplicationComponentNode node = nodes.get(nodeStats.getApplicationComponentNodeId());
            // Skips stats for nodes outside the tier and stats with no request data, so the result
            // may have fewer rows than the manager returned.
            if (node != null && nodeStats.getRequestStats() != null) {
                result.add(new BTNodeStats(node.getName(), node.getId(), nodeStats.getRequestStats().getPerformanceStats()));
            }
        }
        return result.toArray(new BTNodeStats[result.size()]);
    }

    /**
     * Tags the BTs with whether they were auto-discovered.
     */
    @Override
    public BTListEntry[] getBTsWithAutoDiscoveredFlag(long[] ids) throws ServerException {
        // Rows run parallel to the manager's summaries and carry the same flags as list entries,
        // including auto-discovery, but no performance data.
        ABusinessTransactionObject[] btos = getBtManager().getBusinessTransactionObjectSummaries(ids);
        Map<Long, ApplicationComponent> tiers = getTiers(btos);
        BTListEntry[] result = new BTListEntry[btos.length];
        for (int i = 0; i < btos.length; i++) {
            result[i] = createListEntry(btos[i], tiers);
        }
        return result;
    }

    @Override
    public ABusinessTransactionObject[] getBTsWithLogGuidInjectionEnabled(long applicationId) throws ServerException {
        return getBtManager().getLogGuidInjectionEnabledBtsForApp(applicationId);
    }

    @Override
    public void enableLogGuidInjectionForBTs(long... ids) throws ServerException {
        getBtManager().enableLogGuidInjectionForBTs(ids);
    }

    @Override
    public void disableLogGuidInjectionForBTs(long... ids) throws ServerException {
        getBtManager().disableLogGuidInjectionForBTs(ids);
    }

    /**
     * The user's BT list configuration; null until the user saved one.
     */
    @Override
    public BTListConfigPreference getBTListConfigPreference() throws ServerException {
        // Returns the value only when it is a BTListConfigPreference; a missing preference or a
        // value of another type gives null.
        UserPreference userPreference = getUIServiceLocator().getUIManager().getUserPreference(BT_LIST_CONFIG_PREFERENCE);
        if (userPreference != null && userPreference.getValue() instanceof BTListConfigPreference) {
            return (BTListConfigPreference) userPreference.getValue();
        }
        return null;
    }

    @Override
    public BTListConfigPreference updateBTListConfigPreference(BTListConfigPreference newPreference) throws ServerException {
        // Updates when a preference exists and creates one otherwise, then reads it back so the
        // caller gets the value as stored.
        IUIManager uiManager = getUIServiceLocator().getUIManager();
        if (getBTListConfigPreference() != null) {
            uiManager.updateUserPreference(BT_LIST_CONFIG_PREFERENCE, newPreference);
        } else {
            uiManager.createUserPreference(BT_LIST_CONFIG_PREFERENCE, BT_LIST_CONFIG_PREFERENCE, newPreference);
        }
        return getBTListConfigPreference();
    }

    /**
     * The BT's request stats on each node, with the node's name and health over the time range.
     */
    @Override
    public BTNodePerformanceStats[] getBTNodeStatsPerformance(long btId, String timeRange) throws ServerException {
        // Node ids go in an array that keeps the stats order for building the result, and in a set
        // for the health query.
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRange);
        ApplicationCompnentNodePerformanceRequestStats[] nodeStats =
                getBtManager().getAllNodesPerformanceRequestStatsForBusinessTransaction(btId, timeRangeSpecifier);
        long[] nodeIds = new long[nodeStats.length];
        Set<Long> nodeIdSet = new HashSet<Long>();
        for (int i = 0; i < nodeStats.length; i++) {
            nodeIds[i] = nodeStats[i].getApplicationComponentNodeId();
            nodeIdSet.add(nodeIds[i]);
        }
        // A node not found in the map leaves that row's name null.
        Map<Long, ApplicationComponentNode> nodes = getApplicationComponentNodeMap(nodeIds);
        // The incident query is skipped when there are no nodes. The null check below also covers
        // the service returning null.
        Map<Long, SeveritySummary> health = nodeIdSet.isEmpty() ? new HashMap<Long, SeveritySummary>()
                : getUIServiceLocator().getIncidentQueryService().getSeverityLevelForAffectedEntities(
                        timeRangeSpecifier.getTimeRange(), EntityType.APPLICATION_COMPONENT_NODE, nodeIdSet);
        BTNodePerformanceStats[] result = new BTNodePerformanceStats[nodeStats.length];
        for (int i = 0; i < nodeStats.length; i++) {
            BTNodePerformanceStats stats = new BTNodePerformanceStats();
            stats.setApplicationComponentNodeId(nodeIds[i]);
            stats.setRequestStats(nodeStats[i].getRequestStats());
            ApplicationComponentNode node = nodes.get(nodeIds[i]);
            stats.setNodeName(node == null ? null : node.getName());
            SeveritySummary severity = health == null ? null : health.get(nodeIds[i]);
            if (severity != null && severity.getPerformanceState() != null) {
                // Health is the enum constant's name and is set only when a severity with a
                // performance state exists.
                stats.setHealthState(severity.getPerformanceState().name());
            }
            result[i] = stats;
        }
        return result;
    }

    @Override
    public Boolean isOverflowBT(BusinessTransaction bto) {
        // A null BT or any internal name other than the exact constant is not overflow.
        return bto != null && OVERFLOW_BT_INTERNAL_NAME.equals(bto.getInternalName());
    }

    /**
     * The overflow BT is shown with the name of its tier.
     */
    @Override
    public String getOverflowBTName(BusinessTransaction bto, String overFlowBTentryName) {
        // Example: "Web" gives "All Other Traffic - Web", an empty string gives "All Other Traffic
        // - ", and null gives the bare name.
        return overFlowBTentryName != null ? OVERFLOW_BT_NAME + " - " + overFlowBTentryName : OVERFLOW_BT_NAME;
    }
}
