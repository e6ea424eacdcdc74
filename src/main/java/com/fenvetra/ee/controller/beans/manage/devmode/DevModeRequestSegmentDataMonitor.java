/*
 * Counts request segments per dev-mode business transaction within a fixed time window, fed either
 * directly through inspectForDevModeMonitoring or as a snapshot listener through onMessage. Both
 * paths add every segment to a controller-wide total but count per business transaction only those
 * in the application's dev-mode set, which comes from DevModeConfigCache. The first call after the
 * window elapses resets the window instead of counting. If the total went over the limit, the
 * reset first hands copies of the per-transaction counts and application IDs to a task on the
 * "dev-mode" executor. The concurrent maps and atomic total are shared between callers, and a
 * try-lock lets only one of them reset.
 */
package com.fenvetra.ee.controller.beans.manage.devmode;

import com.appdynamics.dis.snapshots.messages.SnapshotSummary;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.appdynamics.snapshots.dis.SnapshotSummaryListener;
import com.google.common.util.concurrent.RateLimiter;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.devmode.Task.DevModeUpdateEventGenerationTask;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class DevModeRequestSegmentDataMonitor implements SnapshotSummaryListener {

    /**
     * Per-business-transaction segment counts for the current window; only transactions in the
     * dev-mode set get an entry.
     */
    private Map<Long, AtomicInteger> btVsRSDCountMap;

    /**
     * Business transaction to application ID; the first ID recorded for a transaction in a window
     * is the one kept.
     */
    private Map<Long, Long> btVsAppIdMap;

    private long timeWindowInMS;

    private long startTimeStamp;

    /**
     * All segments received in the window, whether or not their transaction is in dev mode.
     */
    private AtomicLong totalRsdCountInDevMode;

    private long maxRsdLimitForController;

    private ExecutorService executor;

    private final IConfigurationManagerInternal configManager;

    /**
     * Taken with tryLock, so a second thread that finds a reset under way skips it rather than
     * waiting.
     */
    private Lock lockForTimeWindowReset = new ReentrantLock();

    @Inject
    private DevModeConfigCache devModeConfigCache;

    private static final Logger logger = Logger.getLogger(DevModeRequestSegmentDataMonitor.class.getName());

    /**
     * RateLimiter takes permits per second: 10 per 60 seconds is 1/6, about 0.1667.
     */
    private final static double TEN_PERMITS_PER_MINUTE = 0.16666666666666666;
    private static final RateLimiter logRateLimiter = RateLimiter.create(TEN_PERMITS_PER_MINUTE);


    @Inject
    public DevModeRequestSegmentDataMonitor(IConfigurationManagerInternal configManager,
                                            ExecutorRegistry executorRegistry) {
        this.configManager = configManager;

        btVsRSDCountMap = new ConcurrentHashMap<>();
        btVsAppIdMap = new ConcurrentHashMap<>();

        startTimeStamp = System.currentTimeMillis();

        //convert minutes to milliseconds
        timeWindowInMS = ControllerFlags.getInstance().getControllerDevModeTimeWindowInMin() * 60 * 1000;

        maxRsdLimitForController = ControllerFlags.getInstance().getControllerDevModeRSDLimit();
        totalRsdCountInDevMode = new AtomicLong(0);

        // Configured as single-threaded, so the limit-exceeded tasks submitted to it run one at a
        // time.
        executor = executorRegistry.registerExecutorIfAbsent("dev-mode", ExecutorConfig.singleThreadedExecutor()).get();
    }


    // TODO: make sure we add unit tests that validate the logic of this function

    /**
     * inspect for dev mode monitoring and update the time window with number of rs and max configs
     * Note: Any logic changes to this method should also reflect onMessage method.
     *
     * @param segments
     */
    public void inspectForDevModeMonitoring(Collection<RequestSegmentData> segments) throws ExecutionException, ServerException {

        // A null or empty batch returns before the window check, so it cannot trigger a reset
        // either.
        if (segments == null || segments.size() == 0) {
            return;
        }

        // reset the configs for a new time window
        if (isTimeWindowElapsed()) {
            // The batch that triggers the reset is dropped, not counted in the new window; with a
            // 5-minute window, a batch at 5:01 resets and returns.
            resetDevModeTimeWindow();
            return;
        }

        // The whole batch is counted against the application of the first segment's node.
        long applicationId = devModeConfigCache.getApplicationIdForNodeId(segments.iterator().next().getApplicationComponentNodeId());
        Set<Long> btIdsForAppInDevMode = devModeConfigCache.getBusinessTransactionIdsInDevModeForApplication(applicationId);

        if (btIdsForAppInDevMode == null) {
            return;
        }

        //update the rsd count for bt ids part of dev mode configs
        for (RequestSegmentData segment: segments) {
            long businessTransactionId = segment.getBusinessTransactionId();

            if (btIdsForAppInDevMode.contains(businessTransactionId)) {
                updateRSDCountForBT(businessTransactionId, applicationId);
            }
        }

        // NOTE: Does not matter whether this BT was part of dev mode config or not,
        // we need to track how many we received.
        totalRsdCountInDevMode.addAndGet(segments.size());

    }

    /**
     * Strictly greater: a call at exactly the window length still counts in the old window.
     */
    private boolean isTimeWindowElapsed() {
        return (System.currentTimeMillis() - startTimeStamp) > timeWindowInMS;
    }


    private void resetDevModeTimeWindow() {

        // A thread that fails tryLock returns at once, and its caller has already chosen to drop
        // the batch.
        if (lockForTimeWindowReset.tryLock()) {
            try {
                // Checked before clearing, because the task needs this window's counts.
                if (isControllerRSDLimitExceeded()) {
                    shutDownDevModeForConfigExceedingLimit();
                }

                totalRsdCountInDevMode.set(0);
                btVsRSDCountMap.clear();
                btVsAppIdMap.clear();

                // The start stamp is set last, after the counters are cleared, so the new window
                // starts from empty state.
                startTimeStamp = System.currentTimeMillis();

            }

            finally {
                lockForTimeWindowReset.unlock();
            }

        }

    }

    private void updateRSDCountForBT(long businessTransactionId, long applicationId) throws ExecutionException {

        // The get then putIfAbsent pair counts correctly under races. First call: get is null, a
        // new counter at 1 is put and putIfAbsent returns null, leaving 1. Later calls: get finds
        // the counter, putIfAbsent returns that same object, and it is incremented to 2. If
        // another thread inserted in between, the fresh counter is discarded and the winner's
        // counter is incremented.
        AtomicInteger newRsdCount = btVsRSDCountMap.get(businessTransactionId);

        if (newRsdCount == null) {
            newRsdCount = new AtomicInteger(1);
        }

        AtomicInteger existingCount = btVsRSDCountMap.putIfAbsent(businessTransactionId, newRsdCount);
        if (existingCount != null) {
            newRsdCount = existingCount;
            newRsdCount.incrementAndGet();
        }

        btVsAppIdMap.putIfAbsent(businessTransactionId, applicationId);

    }

    private void shutDownDevModeForConfigExceedingLimit() {

        // If no dev-mode transaction received a segment, no task is submitted even when the total
        // is over the limit.
        if (btVsRSDCountMap.size() == 0) {
            return;
        }

        // Copies are taken because the caller clears both maps right after this returns while the
        // task runs later.
        Map<Long, AtomicInteger> copyOfBtVsRSDCountMap = new HashMap<>(btVsRSDCountMap);
        Map<Long, Long> copyBtVsAppIdMap = new HashMap<>(btVsAppIdMap);

        Callable devModeUpdateEventGenerationTask = new DevModeUpdateEventGenerationTask(copyBtVsAppIdMap,
                copyOfBtVsRSDCountMap,
                devModeConfigCache,
                maxRsdLimitForController);

        // The returned Future is not kept, so the outcome of the task is not observed here.
        executor.submit(devModeUpdateEventGenerationTask);

    }

    private boolean isControllerRSDLimitExceeded() {
        // Strictly greater: a total equal to the limit does not trigger a shutdown.
        return totalRsdCountInDevMode.get() > maxRsdLimitForController;
    }

    public void setMaxRsdLimitForControllerForTestPurpose(long maxRsdLimitForController) {
        this.maxRsdLimitForController = maxRsdLimitForController;
    }

    public void setTimeWindowInMSForTestPurpose(long timeWindowInMS) {
        this.timeWindowInMS = timeWindowInMS;
    }

    public void invalidateDevModeConfigCache(long applicationId) {
        devModeConfigCache.invalidateDevModeConfigCacheForApplication(applicationId);
    }

    @Override
    public void onMessage(SnapshotSummary packet) {

        // Relies on isInterestedIn, which admits only packets with at least one RSD, because
        // iterator().next() below needs a first element.
        List<com.appdynamics.dis.snapshots.messages.RequestSegmentData> snapshots = packet.getRsdsList();

        // reset the configs for a new time window
        if (isTimeWindowElapsed()) {
            resetDevModeTimeWindow();
            return;
        }

        // Unlike inspectForDevModeMonitoring, an ExecutionException is caught here; counts already
        // made stay, and the total after the catch still adds every snapshot.
        long applicationId = 0;
        try {
            applicationId = devModeConfigCache.getApplicationIdForNodeId(snapshots.iterator().next().getApplicationComponentNodeId());
            Set<Long> btIdsForAppInDevMode = devModeConfigCache.getBusinessTransactionIdsInDevModeForApplication(applicationId);

            if (btIdsForAppInDevMode == null) {
                return;
            }

            //update the rsd count for bt ids part of dev mode configs
            for (com.appdynamics.dis.snapshots.messages.RequestSegmentData segment: snapshots) {
                long businessTransactionId = segment.getBusinessTransactionId();

                if (btIdsForAppInDevMode.contains(businessTransactionId)) {
                    updateRSDCountForBT(businessTransactionId, applicationId);
                }
            }
        } catch (ExecutionException e) {
            // The limiter is static, so all instances together log this warning at most about ten
            // times per minute.
            if (logRateLimiter.tryAcquire()) {
                logger.warning("DIS0040 Could not update count of RSDs for some BTs.");
                e.printStackTrace();
            }
        }

        // NOTE: Does not matter whether this BT was part of dev mode config or not,
        // we need to track how many we received.
        totalRsdCountInDevMode.addAndGet(snapshots.size());
    }

    @Override
    public boolean isInterestedIn(SnapshotSummary packet) {
        // Packets without RSDs never reach onMessage.
        return (packet.getRsdsCount() > 0);
    }

    @Override
    public String getName() {
        return "RequestSegmentData";
    }
}
