/*
 * Runs two purges of business transactions, and both delete through
 * BtService.deleteBusinessTransactionObjects. The short-lived purge reads candidate rows from the
 * last day and skips any whose cleanup timeframe has not ended. It then reads each remaining
 * transaction's calls metric over exactly that timeframe and lets StaleEntityHelper judge it
 * against the threshold. Deletes are grouped per application, so a failure for one application
 * does not stop the others. The stale purge takes the stale ids StaleEntityHelper finds in the
 * retention info of active applications, drops permanent or missing transactions and deletes the
 * rest in one call. Failures in either purge are logged, not thrown.
 */
package com.appdynamics.apm.bt.impl;

import com.appdynamics.apm.bt.api.BtPurgerService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.db.BusinessTransactionDao;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.BTRetentionInfo;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.StaleEntityHelper;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes business transactions that are no longer wanted: short-lived ones, which had no more
 * calls than their application's cleanup threshold in the cleanup timeframe after they were
 * discovered, and stale ones, which had no call over their application's BT retention period.
 * Permanent business transactions are kept.
 */
@Singleton
public class BtPurgerServiceImpl implements BtPurgerService {

    private static final Logger log = LoggerFactory.getLogger(BtPurgerServiceImpl.class);

    /**
     * Only business transactions discovered within this window are checked for being short-lived;
     * older ones have outlived any cleanup timeframe.
     */
    private static final long SHORT_LIVED_BT_CANDIDATE_WINDOW_MILLIS = TimeUnit.DAYS.toMillis(1);

    private final BusinessTransactionDao btDao;
    private final ApplicationDao applicationDao;
    private final BtService btService;
    private final StaleEntityHelper staleEntityHelper;
    private final MetricQueryServiceAdapter metricQueryServiceAdapter;

    @Inject
    public BtPurgerServiceImpl(BusinessTransactionDao btDao,
                               ApplicationDao applicationDao,
                               BtService btService,
                               StaleEntityHelper staleEntityHelper,
                               MetricQueryServiceAdapter metricQueryServiceAdapter) {
        this.btDao = btDao;
        this.applicationDao = applicationDao;
        this.btService = btService;
        this.staleEntityHelper = staleEntityHelper;
        this.metricQueryServiceAdapter = metricQueryServiceAdapter;
    }

    /**
     * Returns one set of deleted business transaction ids per application that lost some.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Set<Long>> deleteShortLivedBts() {
        long now = ClockUtils.getCurrentTime();
        // The insertion order of the rows' applications is kept, and the returned list follows it.
        Map<Long, Set<Long>> appIdVsShortLivedBtIds = new LinkedHashMap<>();
        // Row: accountId, appId, componentId, btId, internalName, entryPointType, cpm metric id,
        // createdOn, cleanup timeframe in minutes, cleanup call count threshold.
        for (Object[] row : btDao.findBusinessTransactionsForPotentialCleanup(SHORT_LIVED_BT_CANDIDATE_WINDOW_MILLIS)) {
            long appId = ((Number) row[1]).longValue();
            long btId = ((Number) row[3]).longValue();
            long metricId = ((Number) row[6]).longValue();
            long createdOn = ((Number) row[7]).longValue();
            // With createdOn at 1,000,000 ms and a 30-minute timeframe, this gives 1,000,000 +
            // 1,800,000 = 2,800,000.
            long timeframeEnd = createdOn + TimeUnit.MINUTES.toMillis(((Number) row[8]).longValue());
            long callCountThreshold = ((Number) row[9]).longValue();
            // The comparison is strict, so a timeframe that ends exactly now is already evaluated.
            if (timeframeEnd > now) {
                // still within its cleanup timeframe
                continue;
            }
            try {
                // Queries one application and one metric id, the calls metric from the row, over
                // exactly the cleanup timeframe.
                Map<Long, MetricData[]> metricData = metricQueryServiceAdapter.getMetricDataInternalRollup(
                        EntityType.APPLICATION, new long[]{appId}, new long[][]{{metricId}},
                        new TimeRangeSpecifier(createdOn, timeframeEnd), false, true);
                // The metric-to-transaction map lets the helper report the transaction. A
                // non-empty result marks it short-lived.
                if (!staleEntityHelper.evaluateIfStaleByCallCountThreshold(metricData,
                        Collections.singletonMap(metricId, btId), callCountThreshold).isEmpty()) {
                    appIdVsShortLivedBtIds.computeIfAbsent(appId, id -> new HashSet<>()).add(btId);
                }
            } catch (ServerException e) {
                // A failed read skips only this transaction; the rest of the rows are still
                // checked.
                log.warn("Could not read the calls of business transaction {} of application {}", btId, appId, e);
            }
        }

        List<Set<Long>> deleted = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> entry : appIdVsShortLivedBtIds.entrySet()) {
            try {
                // One delete per application, with the boxed id set unboxed to long[]. A failure
                // leaves that set out of the returned list while the other applications proceed.
                btService.deleteBusinessTransactionObjects(ArrayUtils.toPrimitive(entry.getValue().toArray(new Long[0])));
                log.info("Deleted short-lived business transactions {} of application {}", entry.getValue(), entry.getKey());
                deleted.add(entry.getValue());
            } catch (ServerException e) {
                log.warn("Could not delete short-lived business transactions {} of application {}",
                        entry.getValue(), entry.getKey(), e);
            }
        }
        return deleted;
    }

    /**
     * Returns the number of business transactions deleted.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int deleteStaleBts() {
        Collection<Long> applicationIds = applicationDao.getAllActiveApplicationIdsWithActiveAccount();
        Collection<BTRetentionInfo> retentionInfos = btDao.findAllBtsWithRetentionPeriodForAppIdList(applicationIds);
        // With no retention info, returns 0 without asking the helper.
        if (retentionInfos.isEmpty()) {
            return 0;
        }
        try {
            Set<Long> staleBtIds = new HashSet<>();
            for (Long btId : staleEntityHelper.getStaleBTs(retentionInfos)) {
                // Each stale id is reloaded to read its permanent flag, one DAO call per id. Ids
                // no longer found are skipped.
                BusinessTransactionEntity bt = btDao.getBtById(btId);
                if (bt != null && !bt.isPermanent()) {
                    staleBtIds.add(btId);
                }
            }
            if (staleBtIds.isEmpty()) {
                return 0;
            }
            // A single delete covers every application. If it fails, the result is 0 even though
            // some ids were found.
            btService.deleteBusinessTransactionObjects(ArrayUtils.toPrimitive(staleBtIds.toArray(new Long[0])));
            log.info("Deleted {} stale business transactions", staleBtIds.size());
            return staleBtIds.size();
        } catch (ServerException e) {
            log.warn("Could not purge stale business transactions", e);
            return 0;
        }
    }
}
