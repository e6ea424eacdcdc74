/*
 * Builds the flow map details for one transaction snapshot, found by its GUID, from the request
 * segments stored under that GUID. getBtSnapshotFlowMapData loads the segments through getRSDs and
 * turns them into a component call graph with SnapshotCallGraphBuilder. It takes the time range
 * from the earliest segment and has BTFlowMapStatistics compute business transaction stats into
 * one BusinessTransactionObjectPerformanceDetails object. That object is then filled in step by
 * step: an upstream cross app entry and downstream snapshot GUIDs from segment properties and exit
 * calls, and an upstream federated app entry from a parent application id property. Later steps
 * read what earlier ones wrote into the details, so their order matters.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.apm.flowmap.api.SnapshotFlowMapService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.federation.FederatedTransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointTypeHelper;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCrossAppExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTFederatedAppExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CrossAppBTFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CrossAppSnapshotFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppBTFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionStats;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.agent.request.IRequestDataManagerInternal;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.SnapshotCallGraphBuilder;
import com.fenvetra.ee.controller.beans.validation.Validation;
import com.fenvetra.ee.controller.entity.CaptureRequestMetricType;
import com.fenvetra.ee.controller.entity.MetricEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;

public class SnapshotFlowMapServiceImpl implements SnapshotFlowMapService{
    /**
     * Logger from RepetitiveMessageLogManager tagged with the SNAPSHOT_FLOW_MAP marker; only the
     * two error paths of the federated upstream lookup write to it.
     */
    private final Logger repetitiveLogger = RepetitiveMessageLogManager.getLogger(SnapshotFlowMapServiceImpl.class.getName(), Markers.SNAPSHOT_FLOW_MAP);

    private final CrossAppFlowMapService crossAppFlowMapService;
    private final BTFlowMapService btFlowMapService;
    private final IRequestDataManagerInternal requestDataMgr;
    private final BtService btService;
    private final IFederationEntityMetadataManagerInternal federationEntityMetadataManager;
    private final FlowMapService flowMapService;
    private final BTFlowMapStatistics btFlowMapStatistics;
    private final IMetadataCache metadataCache;

    /**
     * Guice supplies all eight collaborators, which are kept in final fields; apart from the
     * logger the class has no other state, so separate calls share nothing through fields.
     */
    @Inject
    public SnapshotFlowMapServiceImpl(CrossAppFlowMapService crossAppFlowMapService, BTFlowMapService btFlowMapService, BTFlowMapStatistics btFlowMapStatistics,
            IRequestDataManagerInternal requestDataMgr, BtService btService, IFederationEntityMetadataManagerInternal federationEntityMetadataManager,
            FlowMapService flowMapService, IMetadataCache metadataCache) {
        this.crossAppFlowMapService = crossAppFlowMapService;
        this.btFlowMapService = btFlowMapService;
        this.btFlowMapStatistics = btFlowMapStatistics;
        this.requestDataMgr = requestDataMgr;
        this.btService = btService;
        this.federationEntityMetadataManager = federationEntityMetadataManager;
        this.flowMapService = flowMapService;
        this.metadataCache = metadataCache;
    }

    /**
     * Returns null when no segment matches the GUID after the optional application filter.
     * Otherwise it returns a details object built in a fixed order: call graph, extra exit call
     * info, BT stats, cross app upstream and downstream, then federated upstream. With SUPPORTS
     * the method joins a caller's container transaction if there is one and runs without one
     * otherwise.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransactionObjectPerformanceDetails getBtSnapshotFlowMapData(String snapshotGuid, TimeRangeSpecifier rangeSpecifier, long applicationId)
            throws ServerException {
        Validation.validateGuid(snapshotGuid);
        // An applicationId of 0 means no application filter: null is passed, so getRSDs leaves the
        // filter's application ids unset and segments of any application with this GUID come back.
        long[] rsdFilterAppIds = applicationId != 0 ? new long[]{applicationId} : null;
        RequestSegmentData[] snapshots = getRSDs(snapshotGuid, rangeSpecifier, rsdFilterAppIds);
        // getRSDs returns an empty array rather than null when nothing matches, so a length check
        // is enough; null is this method's signal for no snapshot.
        if (snapshots.length == 0) {
            return null;
        }

        SnapshotCallGraphBuilder callGraphBuilder = new SnapshotCallGraphBuilder(flowMapService, federationEntityMetadataManager, snapshots);
        BTComponentCallGraphStats compCallGraph = callGraphBuilder.getRootComponentCallGraphStats();
        // The builder's cross app and federated exit call stats get their extra info right after
        // the graph is built and before any BT stats are computed.
        crossAppFlowMapService.populateExtraCrossAppInfoForExitCall(callGraphBuilder.getCrossAppExitCallStats());
        crossAppFlowMapService.populateExtraFederatedAppInfoForExitCall(callGraphBuilder.getFederatedAppExitCallStats());

        // the time range is taken from the segment that started first
        long startTime = Long.MAX_VALUE;
        // Only the earliest-starting segment sets both ends, and the durations of other segments
        // are ignored. Example: segments starting at 1000 ms taking 300 ms and at 800 ms taking 50
        // ms give 800..850, even though the first one ends at 1300.
        long endTime = 0;
        for (RequestSegmentData snapshot : snapshots) {
            if (snapshot.getServerStartTime() < startTime) {
                startTime = snapshot.getServerStartTime();
                endTime = startTime + snapshot.getTimeTakenInMilliSecs();
            }
        }

        BusinessTransactionObjectPerformanceDetails details = new BusinessTransactionObjectPerformanceDetails();

        details.setStatsAvailable(true);
        // The root call graph's average response time is cast to long, so the fraction is dropped:
        // 152.9 becomes 152.
        details.setExecutionTimeInMilliSecs((long)compCallGraph.getStats().getAverageResponseTime().getValue());

        TimeRangeSpecifier range = new TimeRangeSpecifier();
        range.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
        range.setStartTime(new Date(startTime));
        range.setEndTime(new Date(endTime));

        // compute business transaction level stats
        BusinessTransaction bt = btService.getNonExcludedBtWithMetrics(snapshots[0].getBusinessTransactionId());
        // processSnapshotForCrossAppDownstream later reads details.getComponentStats(), and
        // nothing else in this class sets them, so this call must run before the cross app step
        // for downstream GUIDs to be attached.
        btFlowMapStatistics.computeDerivedBTFlowMapStatistics(bt, details, compCallGraph, getCaptureRequestMetricProtosFromBt(bt), range, true);

        // The root component's identifier becomes the called item of the upstream app's exit
        // stats, tying the upstream entry to the point where this snapshot starts.
        populateSnapshotFlowMapWithCrossAppStats(snapshots, range, details, compCallGraph.getIdentifier());
        if (details.getApplicationStats() != null) {
            // Entries are copied into an ArrayList so the callee gets a resizable list instead of
            // the fixed-size view returned by Arrays.asList.
            crossAppFlowMapService.populateExtraCrossAppInfoForFlowMapEntry(new ArrayList<>(Arrays.asList(details.getApplicationStats())));
        }
        // Runs last and writes only the federated upstream stats, separate from the cross app
        // application stats set above.
        populateSnapshotFlowMapWithUpstreamFederatedAppData(snapshots, compCallGraph.getIdentifier(), details);
        return details;
    }

    /**
     * Reads the parent snapshot GUID and exit GUID from the snapshots' transaction properties and, if both are present,
     * adds an entry for the upstream app whose exit call reached this snapshot, with its call counts, duration and errors.
     * Also attaches the GUIDs of downstream cross app snapshots to the matching exit points.
     */
    private void populateSnapshotFlowMapWithCrossAppStats(RequestSegmentData[] snapshots, TimeRangeSpecifier rangeSpecifier,
            BusinessTransactionObjectPerformanceDetails details, TransactionFlowItemIdentifier startComponentId) throws ServerException {
        String parentSnapshotGuid = null;
        String snapshotSequenceCounter = null;

        // Every pair of every segment is scanned, so when several carry the same property name the
        // last one seen wins.
        for (RequestSegmentData snapshot : snapshots) {
            NameValuePair[] snapshotProps = snapshot.getTransactionProperties();
            if (snapshotProps != null) {
                for (NameValuePair prop : snapshotProps) {
                    if (prop.getName().equals("Parent Snapshot GUID")) {
                        parentSnapshotGuid = prop.getValue();
                    } else if (prop.getName().equals("Parent Snapshot Exit GUID")) {
                        snapshotSequenceCounter = prop.getValue();
                    }
                }
            }
        }

        // Reset to an empty array first, so the field is set even when no upstream exit call
        // matches; a match in processUpstreamAppSnapshotSegment replaces it with a single entry.
        details.setApplicationStats(new CrossAppBTFlowMapAppEntry[0]);
        // Both values are needed: the parent GUID finds the parent segments, and the exit GUID
        // picks the matching exit call inside them.
        if (parentSnapshotGuid != null && snapshotSequenceCounter != null) {
            processSnapshotForCrossAppUpstream(snapshots[0].getApplicationId(), parentSnapshotGuid, snapshotSequenceCounter, rangeSpecifier, details, startComponentId);
        }
        // The downstream lookup runs whether or not a parent was found, and it uses the first
        // segment's request GUID as the parent GUID of downstream snapshots.
        processSnapshotForCrossAppDownstream(snapshots[0].getRequestGUID(), rangeSpecifier, details);
    }

    /**
     * Looks up the parent snapshot's segments and builds the upstream app entry from the first
     * segment that holds a matching exit call; if none matches, details keep the empty array.
     */
    private void processSnapshotForCrossAppUpstream(long appId, String parentSnapshotGuid, String parentSnapshotSeqCounter,
            TimeRangeSpecifier rangeSpecifier, BusinessTransactionObjectPerformanceDetails details, TransactionFlowItemIdentifier startComponentId)
            throws ServerException {

        // Move the start time back, because the parent snapshot can start earlier. The end time stays as it is.

        TimeRangeSpecifier extendedRange = new TimeRangeSpecifier();
        extendedRange.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
        extendedRange.setEndTime(rangeSpecifier.getEndTime());
        // Example: a start of 1,000,000 ms with an extension of 300,000 ms gives 700,000 ms. The
        // flag is read again on every call.
        long startTime = rangeSpecifier.getStartTime().getTime() - ControllerFlags.getInstance().getCrossAppSnapshotLookupExtendedDurationInMillis();
        extendedRange.setStartTime(new Date(startTime));

        // Passing null leaves the application filter unset, so parent segments of any application
        // are returned.
        RequestSegmentData[] snapshots = getRSDs(parentSnapshotGuid, extendedRange, null);
        if (snapshots == null || snapshots.length == 0) {
            return;
        }

        // Target string compared with each exit call's toComponentId; for example, appId 42 gives
        // App:42.
        String appIdExitCall = "App:" + appId;

        for (RequestSegmentData parentSnapshot : snapshots) { // several segments can share the same GUID, so look for a match in each of them
            SnapshotExitCall[] exitCalls = parentSnapshot.getSnapshotExitCalls();

            boolean isProcessed = processUpstreamAppSnapshotSegment(parentSnapshotGuid, parentSnapshotSeqCounter, details, startComponentId, appIdExitCall,
                    parentSnapshot.getApplicationId(), parentSnapshot.getApplicationComponentId(), exitCalls);

            // Stops at the first segment that yields an entry, so later segments with the same
            // GUID cannot overwrite it.
            if (isProcessed) {
                break;
            }
        }

    }

    /**
     * Returns true after writing a one-entry application stats array for the first exit call that
     * targets this app and carries the parent exit GUID as its sequence counter. A null or
     * non-matching list returns false and leaves details untouched.
     */
    private boolean processUpstreamAppSnapshotSegment(String parentSnapshotGuid, String parentSnapshotSeqCounter,
            BusinessTransactionObjectPerformanceDetails details, TransactionFlowItemIdentifier startComponentId, String appIdExitCall, long upstreamAppId,
            long upstreamTierId, SnapshotExitCall[] upstreamExitCalls) {
        if (upstreamExitCalls == null) {
            return false;
        }

        boolean isProcessed = false;
        for (SnapshotExitCall exitCall : upstreamExitCalls) {
            // parentSnapshotSeqCounter is non-null here because the caller only proceeds when both
            // properties were found.
            if (appIdExitCall.equals(exitCall.getToComponentId()) && parentSnapshotSeqCounter.equals(exitCall.getSnapshotSequenceCounter())) {

                CrossAppSnapshotFlowMapAppEntry appEntry = new CrossAppSnapshotFlowMapAppEntry();
                appEntry.setSnapshotGuid(parentSnapshotGuid);

                // The upstream app is the entry's identifier and this snapshot's root component is
                // the called item, which draws the edge from the parent app into this flow map.
                appEntry.setIdentifier(new TransactionFlowItemIdentifier(new EntityDefinition(EntityType.APPLICATION, upstreamAppId)));

                BTExitPointStats exitPointStats = new BTExitPointStats();
                exitPointStats.setCalledItemIdentifier(startComponentId);
                exitPointStats.setExitPointCall(new TransactionExitPointCall(exitCall.getExitPointName()));

                TransactionStats txStat = new TransactionStats();
                // The exit call's own time, call count and error count become the stats of this
                // single edge.
                txStat.setTimeConsumedPerTransaction(exitCall.getTimeTakenInMillis());
                txStat.setNumberOfCalls(exitCall.getCount());
                txStat.setNumberOfErrors(exitCall.getErrorCount());

                // The exit point name decides whether the stats go into the synchronous or the
                // asynchronous slot; only one of the two is filled.
                if (TransactionExitPointTypeHelper.isSynchronous(exitCall.getExitPointName())) {
                    exitPointStats.setSynchStats(txStat);
                } else {
                    exitPointStats.setAsynchStats(txStat);
                }
                exitPointStats.setCummulative(false);
                // The stats are filed under the parent segment's application component, so the
                // edge leaves from that upstream tier.
                EntityDefinition entityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT, upstreamTierId);
                appEntry.addExitStatsForSubEntry(Collections.singleton(exitPointStats), entityDef);
                details.setApplicationStats(new CrossAppBTFlowMapAppEntry[]{appEntry});
                isProcessed = true;
                // Only the first matching exit call is used; further matches in the same segment
                // are ignored.
                break;
            }
        }
        return isProcessed;
    }

    /**
     * Attaches downstream snapshot GUIDs to each exit point that calls an application. It reads
     * component stats from details, so it does nothing unless BT stats were computed first, and it
     * returns at once when there are none.
     */
    private void processSnapshotForCrossAppDownstream(String snapshotGuid, TimeRangeSpecifier rangeSpecifier, BusinessTransactionObjectPerformanceDetails details)
            throws ServerException {
        BTComponentStats[] compStats = details.getComponentStats();
        if (compStats == null || compStats.length == 0) {
            return;
        }

        for (BTComponentStats compStat : compStats) {
            for (BTExitPointStats exitPointStats : compStat.getExitPointStats()) {
                EntityDefinition entityDef = exitPointStats.getCalledItemIdentifier().getEntityDefinition();
                // Only exit points whose called item is an APPLICATION are looked up; exit points
                // with other entity types or a null entity definition are skipped.
                if (entityDef != null && entityDef.getEntityType() == EntityType.APPLICATION) {
                    // The filter selects segments whose parent GUID is this snapshot and which
                    // belong to the called application; the range given here is replaced below.
                    RequestSegmentDataFilter filter = RequestSegmentDataFilter.getFilterForParentGUID(snapshotGuid, entityDef.getEntityId(), rangeSpecifier);
                    // A row cap from the flags limits how many downstream GUIDs one exit point can
                    // receive.
                    filter.setMaxRows(ControllerFlags.getInstance().getMaxDownstreamCrossAppSnapshotsToFetch());

                    // Keep the start time and move the end time forward, so that downstream snapshots reported later are found.

                    TimeRangeSpecifier extendedRange = new TimeRangeSpecifier();
                    extendedRange.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
                    extendedRange.setStartTime(rangeSpecifier.getStartTime());

                    // Example: an end of 1,000,000 ms with an extension of 300,000 ms gives
                    // 1,300,000 ms.
                    long endTime = rangeSpecifier.getEndTime().getTime() + ControllerFlags.getInstance().getCrossAppSnapshotLookupExtendedDurationInMillis();
                    extendedRange.setEndTime(new Date(endTime));
                    filter.setRangeSpecifier(extendedRange);
                    // Queried directly rather than through getRSDs, so no STALL or ERROR filtering
                    // applies to downstream segments.
                    RequestSegmentData[] snapshots = requestDataMgr.getRequestSegmentsNoPermCheck(filter);

                    if (snapshots != null && snapshots.length > 0) {
                        // The cast requires every exit point that calls an APPLICATION to be a
                        // BTCrossAppExitPointStats; any other type would throw ClassCastException.
                        BTCrossAppExitPointStats crossAppExitPointStats = (BTCrossAppExitPointStats)exitPointStats;
                        // GUIDs are copied in the order the query returned them. When nothing is
                        // found, setSnapshotGuids is not called for that exit point.
                        String[] snapshotGuids = new String[snapshots.length];
                        for (int i = 0; i < snapshots.length; i++) {
                            snapshotGuids[i] = snapshots[i].getRequestGUID();
                        }
                        crossAppExitPointStats.setSnapshotGuids(snapshotGuids);
                    }

                }
            }
        }
    }

    /**
     * @return rsds with valid response times if any found, else the stalled or errored ones with their time taken set to 0.
     * @throws ServerException
     */
    private RequestSegmentData[] getRSDs(String snapshotGuid, TimeRangeSpecifier rangeSpecifier, long[] applicationIds) throws ServerException {
        RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
        // Segments are fetched with their transaction properties and exit calls, because the cross
        // app and federated steps read both later.
        filter.setGuids(snapshotGuid);
        filter.setNeedProps(true);
        filter.setNeedExitCalls(true);
        filter.setRangeSpecifier(rangeSpecifier);
        // A row cap from the flags bounds how many segments one snapshot can return.
        filter.setMaxRows(ControllerFlags.getInstance().getMaxRSDsToFetchForSingleSnapshot());
        if (applicationIds != null) {
            filter.setApplicationIds(applicationIds);
        }
        RequestSegmentData[] snapshots = requestDataMgr.getRequestSegmentsNoPermCheck(filter);

        Collection<RequestSegmentData> rsds = new LinkedList<>();
        Collection<RequestSegmentData> invalidRSDs = new LinkedList<>();
        if (snapshots != null) {
            for (RequestSegmentData rsd : snapshots) {
                String userExperience = rsd.getUserExperience();
                // A segment is held back only when it is a STALL or ERROR and its time taken is
                // -1; a stalled segment with a real time still counts as valid. getUserExperience
                // must not return null here.
                if ((userExperience.equals(RequestUserExperience.STALL.name()) || userExperience.equals(RequestUserExperience.ERROR.name()))
                        && rsd.getTimeTakenInMilliSecs() == -1) {
                    invalidRSDs.add(rsd);
                } else {
                    rsds.add(rsd);
                }
            }

        }

        // Fallback when no valid segment exists: the held-back segments are returned with their
        // time set to 0, which changes the fetched objects themselves. Example: [120 ms, ERROR -1]
        // gives [120 ms]; [STALL -1] alone gives [STALL 0 ms]; a null query result gives an empty
        // array.
        if (rsds.isEmpty()) {
            for (RequestSegmentData invalidRSD : invalidRSDs) {
                invalidRSD.setTimeTakenInMilliSecs(0);
                rsds.add(invalidRSD);
            }
        }

        return rsds.toArray(new RequestSegmentData[rsds.size()]);
    }

    /**
     * Adds an upstream federated app entry when the segments carry a parsable parent application
     * id and federated account metadata exists for it. A missing input, an absent id or missing
     * metadata leaves details unchanged; only missing metadata is logged here.
     */
    private void populateSnapshotFlowMapWithUpstreamFederatedAppData(RequestSegmentData[] snapshots, TransactionFlowItemIdentifier calledDownstreamComponentId,
            BusinessTransactionObjectPerformanceDetails details) throws ServerException {

        if (snapshots.length == 0) {
            return;
        }

        if (calledDownstreamComponentId == null) {
            return;
        }

        if (details == null) {
            return;
        }

        Optional<Long> upstreamFederatedAppIdOptional = lookupUpstreamFederatedAppId(snapshots);
        if (!upstreamFederatedAppIdOptional.isPresent()) {
            return;
        }

        long upstreamFederatedAppId = upstreamFederatedAppIdOptional.get();

        FederationResolvedExternalMetadata federatedAccountMetadata = federationEntityMetadataManager.extractFederatedAccountInfo(upstreamFederatedAppId);

        if (federatedAccountMetadata == null) {
            repetitiveLogger.error(Markers.SNAPSHOT_FLOW_MAP, "Could not find federated account metadata for upstream app {}", upstreamFederatedAppId);
            return;
        }

        FederatedAppBTFlowMapAppEntry federatedAppFlowMapAppEntry = new FederatedAppBTFlowMapAppEntry();

        // The metadata's federated entity id and resolved name become the account key and display
        // name of the upstream identifier.
        String federatedAccountKey = federatedAccountMetadata.getFederatedEntityId();
        String federatedAccountName = federatedAccountMetadata.getResolvedName();

        populateUpstreamAppIdentifier(upstreamFederatedAppId, federatedAccountKey, federatedAccountName, federatedAppFlowMapAppEntry);
        // The identifier is set before the entry is passed on, so that call receives an entry that
        // already carries the federated app id, account key and name; the exit stats are added
        // afterwards.
        crossAppFlowMapService.populateExtraFederatedAppInfoForFlowMapEntry(Collections.singletonList(federatedAppFlowMapAppEntry));
        populateUpstreamAppExitStats(calledDownstreamComponentId, federatedAppFlowMapAppEntry);

        // Replaces the federated upstream stats with this single entry.
        details.setFederatedUpstreamApplicationStats(new FederatedAppBTFlowMapAppEntry[]{federatedAppFlowMapAppEntry});
    }

    private void populateUpstreamAppIdentifier(long upstreamFederatedAppId, String federatedAccountKey, String federatedAccountName,
            FederatedAppBTFlowMapAppEntry upstreamFederatedAppBTFlowMapAppEntry) {
        // The app id is wrapped as a FEDERATED_APPLICATION entity and combined with the account
        // key and name into a FederatedTransactionFlowItemIdentifier.
        EntityDefinition federatedEntityDefinition = new EntityDefinition(EntityType.FEDERATED_APPLICATION, upstreamFederatedAppId);
        TransactionFlowItemIdentifier federatedTransactionFlowItemIdentifier =
                new FederatedTransactionFlowItemIdentifier(federatedEntityDefinition, federatedAccountKey, federatedAccountName);
        upstreamFederatedAppBTFlowMapAppEntry.setIdentifier(federatedTransactionFlowItemIdentifier);
    }

    private void populateUpstreamAppExitStats(TransactionFlowItemIdentifier calledDownstreamComponentId,
            FederatedAppBTFlowMapAppEntry upstreamFederatedAppBTFlowMapAppEntry) {
        BTExitCallGraphStats btExitCallGraphStats = new BTExitCallGraphStats();
        btExitCallGraphStats.setStats(PerformanceStats.createEmptyStats());

        // placeholder exit stats with empty performance stats, linking the upstream app to the called downstream component
        BTFederatedAppExitPointStats btExitPointStats = new BTFederatedAppExitPointStats();
        btExitPointStats.setCalledItemIdentifier(calledDownstreamComponentId);

        // The entity-level stats and the exit stats are both keyed by the downstream component's
        // entity definition, so they land on the same sub-entry.
        upstreamFederatedAppBTFlowMapAppEntry.addEntityLevelStatsPerExitType(Collections.singletonList(btExitCallGraphStats),
                calledDownstreamComponentId.getEntityDefinition());
        upstreamFederatedAppBTFlowMapAppEntry.addExitStatsForSubEntry(Collections.singletonList(btExitPointStats), calledDownstreamComponentId.getEntityDefinition());
    }

    /**
     * Returns the value of the Parent Snapshot Application Id property, or absent when no segment
     * has it or it does not parse. Example: 123 gives 123, while 12a throws NumberFormatException,
     * which is logged and turned into absent.
     */
    private Optional<Long> lookupUpstreamFederatedAppId(RequestSegmentData[] snapshots) {
        if (snapshots.length == 0) {
            return Optional.absent();
        }

        String parentSnapshotFederatedAppIdString = null;

        for (RequestSegmentData requestSegmentData : snapshots) {
            NameValuePair[] transactionProperties = requestSegmentData.getTransactionProperties();
            if (transactionProperties == null) {
                continue;
            }

            for (NameValuePair transactionProperty : transactionProperties) {
                if (transactionProperty.getName().equals("Parent Snapshot Application Id")) {
                    parentSnapshotFederatedAppIdString = transactionProperty.getValue();
                    // This break leaves only the inner loop: within a segment the first match
                    // counts, but a later segment with the property overrides an earlier one.
                    break;
                }
            }

        }

        if (parentSnapshotFederatedAppIdString == null) {
            return Optional.absent();
        }

        try {
            long parentSnapshotFederatedAppId = Long.valueOf(parentSnapshotFederatedAppIdString);
            return Optional.of(parentSnapshotFederatedAppId);
        } catch (NumberFormatException numberFormatException) {
            repetitiveLogger.error(Markers.SNAPSHOT_FLOW_MAP, "Could not parse long from string", numberFormatException);
            return Optional.absent();
        }
    }

    /**
     * Get the list of metric protos of type capture request metrics for a business transaction.
     *
     * @param bt            the business transaction
     * @return              list of metric protos of type capture request metrics
     */
    @VisibleForTesting
    List<MetricProto.Metric> getCaptureRequestMetricProtosFromBt(BusinessTransaction bt) {

        // Duplicate ids collapse in the set, so each metric is looked up in the cache only once.
        long[] metricIds = bt.getMetrics();
        Set<Long> setOfmetricIds = convertArrayToSet(metricIds);

        Map<Long, Optional<MetricProto.Metric>> mapOfMetricIdVsMetricProto = metadataCache.getMetricsMapByIds(setOfmetricIds);

        List<MetricProto.Metric> listOfMetricProtos = new ArrayList<>();

        // Ids that the cache maps to an absent Optional are skipped; the result follows the order
        // of the map's values, not the order of bt.getMetrics().
        for (Optional<MetricProto.Metric> metricProto : mapOfMetricIdVsMetricProto.values()) {
            if (metricProto.isPresent()) {
                MetricProto.Metric proto = metricProto.get();
                if (isMetricOfTypeCaptureRequest(proto)) {
                    listOfMetricProtos.add(proto);
                }
            }
        }
        return listOfMetricProtos;
    }

    /**
     * Get whether or not this metric is of type capture request.
     *
     * @param proto         the metric proto
     * @return              true if the metric is of type capture request; false otherwise
     */
    @VisibleForTesting
    boolean isMetricOfTypeCaptureRequest(MetricProto.Metric proto) {

        // Only the short form of the metric name is matched against the capture request types; a
        // null lookup means no match.
        return CaptureRequestMetricType.getTypeByMetricName(MetricEntity.getShortName(proto.getName())) != null;
    }

    /**
     * Convert an array of longs into a set.
     *
     * @param ids   the array of long ids
     * @return      the set of ids
     */
    @VisibleForTesting
    Set<Long> convertArrayToSet(long[] ids) {
        // Each long is boxed and collected, so duplicates collapse: {5, 5, 7} becomes {5, 7}, and
        // an empty array gives an empty set.
        return Arrays.stream(ids).boxed().collect(Collectors.toSet());
    }
}
