package com.appdynamics.ui.eum.impl.util;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.eumanalytics.search.dto.EUMBTDataRecord;
import com.appdynamics.ui.api.eum.common.EumBusinessTransaction;
import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IRequestDataManager;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Correlates EUM requests (pages, Ajax calls, network requests) with the business transactions
 * they called on the server: the BTs the EUM record names, and the server snapshots taken for the
 * request.
 */
public final class EumBusinessTransactionUtil {

    private static final Logger logger = Logger.getLogger(EumBusinessTransactionUtil.class.getName());

    private EumBusinessTransactionUtil() {
    }

    /**
     * Puts one entry per business transaction named by the EUM record into btDataMap, by BT id,
     * with the time the record gives for it. Excluded and unknown BTs are left out. The waterfall
     * element, when given, is marked as correlated with the first BT found.
     */
    public static void lookupAggregateBTs(List<EUMBTDataRecord> bts, Map<Long, EumBusinessTransaction> btDataMap,
                                          WaterfallElement waterfallElement, String pageType, BtService btService) {
        if (bts == null) {
            return;
        }
        for (EUMBTDataRecord bt : bts) {
            if (bt == null || bt.getBtId() == null || btDataMap.containsKey(bt.getBtId())) {
                continue;
            }
            ABusinessTransactionObject businessTransactionObject;
            try {
                businessTransactionObject = btService.getBusinessTransactionObject(bt.getBtId());
            } catch (ServerException e) {
                logger.log(Level.WARNING, "Could not look up business transaction " + bt.getBtId(), e);
                continue;
            }
            if (businessTransactionObject == null || isExcluded(businessTransactionObject)) {
                continue;
            }
            btDataMap.put(bt.getBtId(), new EumBusinessTransaction(businessTransactionObject.getName(), pageType, bt.getBtId(),
                    bt.getRealOrEstimatedDuration(), businessTransactionObject.getApplicationId()));
            if (waterfallElement != null && !waterfallElement.correlated) {
                waterfallElement.correlated = true;
                waterfallElement.correlatedBtId = bt.getBtId();
                waterfallElement.correlatedBtAppId = businessTransactionObject.getApplicationId();
                waterfallElement.correlatedBtName = businessTransactionObject.getName();
            }
        }
    }

    /**
     * Finds the server snapshots taken for the EUM request with the given guid in the applications
     * within the time range. Each snapshot sets the time of its business transaction, which is
     * added to btDataMap when the EUM record did not name it. Then every entry of btDataMap is
     * appended to btDataList. The waterfall element, when given, is linked to the first snapshot.
     */
    public static void lookupSnapshotsAndUpdateBTTimes(String eumGuid, Map<Long, EumBusinessTransaction> btDataMap,
                                                       List<EumBusinessTransaction> btDataList, long[] applicationIds,
                                                       TimeRangeSpecifier timeRangeSpecifier, WaterfallElement waterfallElement,
                                                       IRequestDataManager requestDataManager, BtService btService) {
        if (eumGuid != null && applicationIds != null && applicationIds.length > 0) {
            RequestSegmentData[] snapshots = null;
            try {
                RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
                filter.setGuids(eumGuid);
                filter.setApplicationIds(applicationIds);
                filter.setRangeSpecifier(timeRangeSpecifier);
                filter.setFirstInChain(true);
                snapshots = requestDataManager.getRequestSegments(filter);
            } catch (ServerException e) {
                logger.log(Level.WARNING, "Could not look up the server snapshots of EUM request " + eumGuid, e);
            }
            if (snapshots != null) {
                for (RequestSegmentData snapshot : snapshots) {
                    updateFromSnapshot(snapshot, btDataMap, waterfallElement, btService);
                }
            }
        }
        btDataList.addAll(btDataMap.values());
    }

    private static void updateFromSnapshot(RequestSegmentData snapshot, Map<Long, EumBusinessTransaction> btDataMap,
                                           WaterfallElement waterfallElement, BtService btService) {
        long btId = snapshot.getBusinessTransactionId();
        EumBusinessTransaction bt = btDataMap.get(btId);
        if (bt == null) {
            try {
                ABusinessTransactionObject businessTransactionObject = btService.getBusinessTransactionObject(btId);
                if (businessTransactionObject == null || isExcluded(businessTransactionObject)) {
                    return;
                }
                bt = new EumBusinessTransaction(businessTransactionObject.getName(), null, btId,
                        (long) snapshot.getTimeTakenInMilliSecs(), businessTransactionObject.getApplicationId());
                btDataMap.put(btId, bt);
            } catch (ServerException e) {
                logger.log(Level.WARNING, "Could not look up business transaction " + btId, e);
                return;
            }
        } else {
            bt.setTime((long) snapshot.getTimeTakenInMilliSecs());
        }
        if (waterfallElement != null && waterfallElement.snapshotId == null) {
            waterfallElement.correlated = true;
            waterfallElement.snapshotId = snapshot.getId();
            waterfallElement.snapshotTimestamp = snapshot.getServerStartTime();
            waterfallElement.correlationSnapshotGuid = snapshot.getRequestGUID();
            waterfallElement.correlatedBtId = btId;
            waterfallElement.correlatedBtAppId = snapshot.getApplicationId();
            waterfallElement.correlatedBtName = bt.getName();
        }
    }

    private static boolean isExcluded(ABusinessTransactionObject businessTransactionObject) {
        return businessTransactionObject instanceof BusinessTransaction && ((BusinessTransaction) businessTransactionObject).isExcluded();
    }
}
