package com.fenvetra.ee.controller.beans.manage.devmode.Task;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.manage.devmode.DevModeComparator;
import com.fenvetra.ee.controller.beans.manage.devmode.DevModeConfigCache;
import com.fenvetra.ee.controller.beans.manage.devmode.IDevModeManagerInternal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A Task that generates events for disabling
 * dev mode if an application meets the criteria for the same.
 *
 * 1. Get a sorted list of business transactions based on RSD.
 * 2. Pick BTs until their RSD count exceeds 20% of the controller's max RSD limit and identify the participating applications.
 * 3. For each application form a list of business transaction cancel the dev mode
 *    and fire a generate dev mode for BT config change event.
 * 4. The event push the application from DEV_LEVEL to active state
 *
 */

public class DevModeUpdateEventGenerationTask  implements Callable {

    /**
     * A map linking BT id to number of RSD associated with the Business Transaction id
     * received via RSD.
     */
    private final Map<Long, AtomicInteger> btRsdCountMap;

    /**
     * This map contains a BT as key and valud as application id which this BT belongs to
     */
    private final Map<Long, Long> btVsAppIdMap;

    /**
     * Cache to keep a track of BT that are in dev mode.
     */
    private final DevModeConfigCache devModeConfigCache;

    // the % at which the BT to list of BT will be used to compute BT to be shut down.
    private final double  PERCENT_OF_MAX_RSD_LIMIT = .20 ;

    /**
     * The cancellation threshold is this limit times PERCENT_OF_MAX_RSD_LIMIT. For example, a
     * limit of 1000 gives a threshold of 200.0, and picking stops once the running RSD total goes
     * past 200.
     */
    private final long maxRsdLimitForController;

    // list of applications and BT to cancel the dev mode.
    private Map<Long, List<Long>> appVsBtIdsToCancelDevMode;

    /**
     * The maps are kept as passed in, not copied, so call() reads their contents as they are when
     * it runs.
     */
    public DevModeUpdateEventGenerationTask(Map<Long, Long> btVsAppIdMap,
                                         Map<Long, AtomicInteger> btVsRsdCountMap, DevModeConfigCache devModeConfigCache,long maxRsdLimitContrller) {
        this.btVsAppIdMap = btVsAppIdMap;
        this.btRsdCountMap = btVsRsdCountMap;
        this.devModeConfigCache = devModeConfigCache;
        this.maxRsdLimitForController = maxRsdLimitContrller;
    }

    /**
     * The order matters. makeBusinessTransactionConfigUpdates builds appVsBtIdsToCancelDevMode,
     * and the application check iterates over that map. Running the check first would dereference
     * a null field. Always returns null.
     */
    public Object call() throws Exception {
        IDevModeManagerInternal devModeManager = getDevManager();
        makeBusinessTransactionConfigUpdates(devModeManager);
        createApplicationDevModeConfigUpdateEventsIfNeeded(devModeManager);
        return null;
    }

    private IDevModeManagerInternal getDevManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(
                IDevModeManagerInternal.class);
    }

    /**
     * make the business transaction updates, and fire off generate event for
     * the same.
     *
     * @param devModeManager
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    private void makeBusinessTransactionConfigUpdates(IDevModeManagerInternal devModeManager) throws ServerException {

        // first identify the BT ids which need to be removed from DEV_MODE.
        findBtIdsForCancellingDevMode();

        // Each application gets one shutdown call and one event covering all of its picked BTs,
        // not one per BT.
        for (Map.Entry<Long, List<Long>> entry : appVsBtIdsToCancelDevMode.entrySet()) {
            // shut down dev mode for the BT in the application.
            devModeManager.shutDownDevModeForBusinessTransactions(entry.getValue(), entry.getKey());

            // fire a dev mode BT config change event, for the affected application.
            String summary = generateSummaryText(entry.getKey(), entry.getValue());
            devModeManager.generateEventForDevModeConfigUpdate(new EventOwner(EntityType.APPLICATION, entry.getKey()), summary, "DEV_MODE_BUSINESS_TRANSACTION_UPDATE");
        }
    }

    /**
     * find BT ids that are eligible for cancellation of dev mode.
     */
    private void findBtIdsForCancellingDevMode() {
        // The entries are sorted in a copy, so the shared count map is left unchanged. Pick order
        // is whatever DevModeComparator defines.
        List<Map.Entry<Long,AtomicInteger>> mapEntryList = new ArrayList<Map.Entry<Long,AtomicInteger>>(btRsdCountMap.entrySet());
        Collections.sort(mapEntryList,new DevModeComparator());

        appVsBtIdsToCancelDevMode = new HashMap<Long, List<Long>>();
        // The count is added before the threshold test, so the BT that crosses the threshold is
        // cancelled too. With limit 1000 and counts 150 then 80, the totals are 150 and then 230,
        // and both BTs are picked. If the total never crosses, every BT is picked. An empty count
        // map yields no applications and no events.
        int rsdCountValue = 0;
        for (Map.Entry<Long, AtomicInteger> entry : mapEntryList) {
            rsdCountValue += entry.getValue().intValue() ;
            long businessTransactionId = entry.getKey();
            addToBtCancellationList(businessTransactionId,appVsBtIdsToCancelDevMode);
            // does it meet our criterion, then break out of the loop.
            if (rsdCountValue > maxRsdLimitForController * PERCENT_OF_MAX_RSD_LIMIT) {
                break;
            }
        }

    }

    /**
     * add this business transaction to list of BT that are in a cancellation list.
     *
     * @param businessTransactionId
     * @param appToBtsMapForCancellingDevMode
     */
    private void addToBtCancellationList(Long businessTransactionId, Map<Long, List<Long>> appToBtsMapForCancellingDevMode) {
        // Every BT in the count map needs an entry here. A missing one unboxes null and throws
        // NullPointerException.
        long applicationId = btVsAppIdMap.get(businessTransactionId);
        List<Long> businessTransactionIds;
        if (appToBtsMapForCancellingDevMode.containsKey(applicationId)) {
            businessTransactionIds = appToBtsMapForCancellingDevMode.get(applicationId);
        } else {
            businessTransactionIds = new ArrayList<Long>();
            appToBtsMapForCancellingDevMode.put(applicationId, businessTransactionIds);
        }
        businessTransactionIds.add(businessTransactionId);
    }

    /**
     * summary text for application config update
     */
    private String generateSummaryText(Long applicationId, List<Long> businessTransactionIds) {
        // Example output for application 7 with BTs 11 and 12: "Shutting down Dev_Mode for
        // following BTs for application : { 7}, BT Ids = [11  12  ]".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Shutting down Dev_Mode for following BTs for application : { ")
                .append(applicationId)
                .append("}, ")
                .append("BT Ids = [");

        for (Long businessTransactionId : businessTransactionIds) {
            stringBuffer.append(businessTransactionId).append("  ");
        }

        stringBuffer.append("]");

        return stringBuffer.toString();
    }


    /**
     * if all BT's in that application are no longer in DEV LEVEL mode then an application
     * level update for Leaving dev mode to active state
     *
     * @param devModeManager
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    private void createApplicationDevModeConfigUpdateEventsIfNeeded(IDevModeManagerInternal devModeManager)
            throws ServerException, ExecutionException {
        for (Long applicationId : appVsBtIdsToCancelDevMode.keySet()) {
            // The cache for the application is invalidated before its dev mode BTs are queried, so
            // the lookup runs after the shutdowns above.
            devModeConfigCache.invalidateDevModeConfigCacheForApplication(applicationId);
            List<Long> btIdsInDevMode = devModeManager.getBusinessTransactionIdsInDevModeForApplication(applicationId,
                    true);
            // if no more BT are in DEV_MODE, then application's instrumentation level needs to be changed from DEV_MODE to active.
            if (btIdsInDevMode == null || btIdsInDevMode.size() == 0) {
                devModeManager.changeApplicationInstrumentationLevelWithEventGeneration(applicationId);
            }
        }
    }
}
