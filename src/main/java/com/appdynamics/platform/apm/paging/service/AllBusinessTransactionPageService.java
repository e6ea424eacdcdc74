/*
 * Builds the full, unpaged list of business transactions and transaction groups for one
 * application, then adds performance figures for the requested time range. fetchDataByKeys reads
 * the application id from the request filter and loads the transaction objects. It resolves their
 * tier names in one batch lookup and turns each object into an item through createBTListItem,
 * keyed by id. It then fetches performance summaries and merges each one that matches a loaded id
 * through applyPerformanceStatsToBTListEntry. Items with no matching summary keep the values set
 * at creation, and the whole list is returned in one result.
 */
package com.appdynamics.platform.apm.paging.service;

import com.appdynamics.apm.bt.api.BtPerformanceService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.controller.api.util.TimeRangeUtil;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.appdynamics.platform.apm.paging.PaginationService;
import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.ExtraRequestStats;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.pages.bts.AllBusinessTransactionItem;
import com.fenvetra.ee.controller.api.dto.pages.bts.AllBusinessTransactionsFields;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionGroup;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CaptureRequestStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@Singleton
@AS3CodeGen(exclude = true)
public class AllBusinessTransactionPageService extends
        PaginationService<Long, AllBusinessTransactionsFields, Long, AllBusinessTransactionItem> {

    /**
     * Read only by fetchDataByKeys and its helpers: the transaction lookup, the performance
     * summary source and the tier metadata cache.
     */
    private final BtService btService;
    private final BtPerformanceService btPerformanceService;
    private final IMetadataCache metadataCache;

    @Inject
    public AllBusinessTransactionPageService(Provider<PageStrategyRegistry> pageStrategyRegistry,
            BtService btService,
            BtPerformanceService btPerformanceService, IMetadataCache metadataCache) {
        super(pageStrategyRegistry);
        this.btService = btService;
        this.btPerformanceService = btPerformanceService;
        this.metadataCache = metadataCache;
    }

    @Override
    public PageMetadata providePageMetadata() {
        return null;
    }

    @Override
    public void setupPageStrategies(final PageStrategyRegistry pageStrategyRegistry) {
    }

    public List<Long> fetchAllData(PaginatedRequest paginatedRequest) throws ServerException {
        return Collections.emptyList();
    }

    /**
     * The request filter must hold exactly one id, the application id. A filter of [7] passes,
     * while null, [] or [7, 8] raise ValidationException before any service call.
     */
    @Override
    public PaginatedResult<AllBusinessTransactionItem> fetchDataByKeys(
            final PaginatedRequest<List<Long>, AllBusinessTransactionsFields> request) throws ServerException {
        if (request.requestFilter == null || request.requestFilter.isEmpty()
                || request.requestFilter.size() > 1) {
            throw new ValidationException(
                    "Unexpected PaginatedRequest<List<Long>> - either it's null, empty, or > 1");
        }
        Long applicationId = request.requestFilter.get(0);

        ABusinessTransactionObject[] businessTransactions = btService
                .getBusinessTransactionObjects(applicationId);

        // Items are keyed by transaction-object id, so objects sharing an id collapse to the last
        // one. Because this is a HashMap, the returned list has no defined order.
        HashMap<Long, AllBusinessTransactionItem> bTListEntryMap = new HashMap<>();
        // Only plain transactions carry a tier, so groups are filtered out here. The set removes
        // repeats, so each tier is requested from the cache once.
        Set<Long> tierIds = Stream.of(businessTransactions)
                .filter(bt -> bt instanceof BusinessTransaction)
                .map(bt -> ((BusinessTransaction) bt).getComponentId())
                .collect(Collectors.toSet());
        // Tiers absent from this map are tolerated: createBTListItem shows an empty tier name for
        // them.
        Map<Long, TierProto.Tier> tierMap = this.metadataCache.getTiersByIds(tierIds);
        for (ABusinessTransactionObject businessTransaction : businessTransactions) {
            AllBusinessTransactionItem bTListEntry = createBTListItem(businessTransaction, tierMap);
            bTListEntryMap.put(businessTransaction.getId(), bTListEntry);
        }

        TimeRangeSpecifier timeRangeSpecifier = TimeRangeUtil
                .getTimeRangeSpecifier(request.timeRangeStart, request.timeRangeEnd);
        // Get Performance stats for each BT
        BusinessTransactionObjectPerformanceSummary[] btoPerformanceSummaries = this.btPerformanceService
                .getBtPerformanceSummaries(applicationId.longValue(), timeRangeSpecifier,
                        request.resultColumns);
        // A summary is skipped when its id was not loaded above or its stats are null. Such items
        // keep their creation values; for example, a plain transaction keeps
        // isPerformanceDataAvailable false.
        for (BusinessTransactionObjectPerformanceSummary summary : btoPerformanceSummaries) {
            if (bTListEntryMap.containsKey(summary.getBusinessTransactionObjectId()) &&
                    summary.getStats() != null) {
                AllBusinessTransactionItem entry = bTListEntryMap.get(summary.getBusinessTransactionObjectId());
                applyPerformanceStatsToBTListEntry(entry, summary);
            }
        }
        PaginatedResult<AllBusinessTransactionItem> result = new PaginatedResult<>();
        result.data = new ArrayList<>(bTListEntryMap.values());
        // No paging happens here, so the count is the whole list size; 12 loaded objects give
        // totalCount 12.
        result.totalCount = result.data.size();
        return result;
    }

    /**
     * Sets id and name for any object, then transaction-only fields when it is a
     * BusinessTransaction, then group fields. An object of neither subtype gets only id, name and
     * isGroup false.
     */
    private AllBusinessTransactionItem createBTListItem(ABusinessTransactionObject aBTO,
            Map<Long, TierProto.Tier> tierMap)
            throws ServerException {
        AllBusinessTransactionItem entry = new AllBusinessTransactionItem();
        entry.setId(aBTO.getId());
        entry.setName(aBTO.getName());
        if (aBTO instanceof BusinessTransaction) {
            BusinessTransaction bt = (BusinessTransaction) aBTO;

            // the overflow check on the business transaction goes through the null-safe
            // isOverflowBT helper, so a null internal name counts as not overflow
            if (isOverflowBT(bt)) {
                entry.setIsOverflowBT(true);
            } else {
                entry.setIsOverflowBT(false);
            }

            // The configuration and its snapshot policy may each be absent; either one missing
            // yields false.
            if (bt.getConfiguration() != null &&
                    bt.getConfiguration().getSnapshotCollectionPolicy() != null) {
                entry.setIsCollectingOnDemandSnapshots(bt.getConfiguration()
                        .getSnapshotCollectionPolicy()
                        .isCollectingOnDemandSnapshots());
            } else {
                entry.setIsCollectingOnDemandSnapshots(false);
            }

            // An item counts as auto-discovered only when match criteria have a naming config and
            // no match rule. Missing criteria, a missing naming config or any present rule leave
            // it false.
            entry.setIsAutoDiscovered(false);
            if (bt.getMatchCriteria() != null &&
                    bt.getMatchCriteria().getNamingConfig() != null &&
                    bt.getMatchCriteria().getMatchRule() == null) {
                entry.setIsAutoDiscovered(true);
            }

            long tierId = bt.getComponentId();
            entry.setComponentId(tierId);

            // Overflow transactions show "-" as their entry point type instead of reading the
            // transaction's own type.
            if (isOverflowBT(bt)) {
                entry.setEntryPointType("-");
            } else {
                entry.setEntryPointType(bt.getEntryPointType().toString());
            }

            TierProto.Tier tier = tierMap.get(tierId);
            // The name is an empty string, not null, when the tier is missing from the map. That
            // value also feeds the overflow display name below.
            entry.setApplicationComponentName((tier == null) ? "" : tier.getName());

            // No performance data until stats are applied.
            entry.setIsPerformanceDataAvailable(false);

            // Some additional flags needed between BTs and BTGroups
            entry.setIsBackground(bt.isBackground());
            entry.setIsPermanent(bt.isPermanent());
            entry.setOriginalName(bt.getInternalName());

            // For Overflow BTs, the display name includes the tier name.
            if (isOverflowBT(bt)) {
                // This overwrites the name set at the start, so it must run after the tier name is
                // resolved. A tier named web gives "All Other Traffic - web".
                entry.setName(getOverflowBTName(bt, entry.getApplicationComponentName()));
            }
        }

        // Group items carry their member list; every other object is marked as not a group.
        if (aBTO instanceof BusinessTransactionGroup) {
            BusinessTransactionGroup btoGroup = (BusinessTransactionGroup) aBTO;
            entry.setGroupMembers(btoGroup.getMembers());
            entry.setIsGroup(true);
        } else {
            entry.setIsGroup(false);
        }
        return entry;
    }

    /**
     * Merges one summary into an existing item; a null item, summary or stats makes this a no-op.
     * Each figure is copied only when present, so an absent one leaves the item's current value.
     * The exceptions are end-to-end latency and response min/max, which fall back to -1.
     */
    protected void applyPerformanceStatsToBTListEntry(AllBusinessTransactionItem entry,
            BusinessTransactionObjectPerformanceSummary summary) {
        if (entry == null || summary == null || summary.getStats() == null) {
            return;
        }

        PerformanceStats stats = summary.getStats();
        // Capture-request stats are optional and checked separately below; slow, extremely slow
        // and stall counts are copied one by one.
        CaptureRequestStats captureRequestStats = summary.getCaptureRequestStats();

        if (stats.getCallsPerMinute() != null) {
            entry.setCallsPerMinute(stats.getCallsPerMinute().getValue());
        }

        if (stats.getAverageResponseTime() != null) {
            entry.setAverageResponseTime(stats.getAverageResponseTime().getValue());
        }

        if (stats.getEndToEndLatencyTime() != null) {
            entry.setEndToEndLatencyTime(stats.getEndToEndLatencyTime().getValue());
        } else {
            entry.setEndToEndLatencyTime(
                    -1f);  // For BT's without data, setting e2e's to default value of -1
        }

        if (stats.getErrorsPerMinute() != null) {
            entry.setErrorsPerMinute(stats.getErrorsPerMinute().getValue());
        }

        if (stats.getNumberOfCalls() != null) {
            entry.setNumberOfCalls(stats.getNumberOfCalls().getValue());
        }

        if (stats.getNumberOfErrors() != null) {
            entry.setNumberOfErrors(stats.getNumberOfErrors().getValue());
        }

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

        // This is reached only with non-null stats, so availability becomes true even if every
        // individual figure was absent.
        entry.setPerformanceState(summary.getOverallPerformanceState().toString());
        entry.setIsPerformanceDataAvailable(true);

        if (summary.getExtraRequestStats() != null) {
            // Block, CPU and wait averages come from the optional extra stats, and each is copied
            // only if present.
            ExtraRequestStats ExtraRequestStats = summary.getExtraRequestStats();

            if (ExtraRequestStats.getAverageBlockTime() != null) {
                entry.setAverageBlockTime(ExtraRequestStats.getAverageBlockTime().getValue());
            }

            if (ExtraRequestStats.getAverageCpuUsed() != null) {
                entry.setAverageCpuUsed(ExtraRequestStats.getAverageCpuUsed().getValue());
            }

            if (ExtraRequestStats.getAverageWaitTime() != null) {
                entry.setAverageWaitTime(ExtraRequestStats.getAverageWaitTime().getValue());
            }
        }

        // Min and max come from the metric value behind the average response time. If that metric
        // or its value is missing, both become -1; for example, a summary with only calls per
        // minute yields min -1 and max -1.
        if (stats.getAverageResponseTime() != null &&
                stats.getAverageResponseTime().getMetricValue() != null) {
            entry.setResponseMaxTime(stats.getAverageResponseTime().getMetricValue().getMax());
            entry.setResponseMinTime(stats.getAverageResponseTime().getMetricValue().getMin());
        } else {
            // Set Min and Max to -1 for BT's which do not have any data
            entry.setResponseMaxTime(-1L);
            entry.setResponseMinTime(-1L);
        }
    }

    /**
     * Overflow is detected only by an exact, case-sensitive match of the internal name against the
     * reserved constant. The boxed result is never null, so unboxing it in the callers' if
     * statements cannot fail.
     */
    private Boolean isOverflowBT(BusinessTransaction bt) {
        if (bt == null || bt.getInternalName() == null) {
            return false;
        } else {
            return bt.getInternalName()
                    .equals("_APPDYNAMICS_DEFAULT_TX_");
        }
    }

    /**
     * Only the component name shapes the text. A null name drops the suffix, while an empty name,
     * as after a missed tier lookup, still yields the trailing " - " separator.
     */
    private String getOverflowBTName(BusinessTransaction bt, String componentName) {
        if (componentName != null) {
            return "All Other Traffic - " + componentName;
        } else {
            return "All Other Traffic";
        }
    }

}
