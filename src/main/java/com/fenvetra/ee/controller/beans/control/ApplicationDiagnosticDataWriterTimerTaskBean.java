/*
 * Periodically hands cached last-used times of application diagnostic data to the diagnostic data
 * manager, using a timer and a worker pool. doInit registers the named executor and creates a
 * repeating timer. Each doProcess polls the cache's pending id-to-time map, cuts it into batches
 * and submits one updating task per batch. The timer callback only queues work, so updates finish
 * on executor threads, and failures there are logged rather than thrown.
 */
package com.fenvetra.ee.controller.beans.control;

import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.entitycache.ApplicationDiagnosticDataCache;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Interceptors({GuiceInterceptor.class})
@Local(value = ISchedulerTimerTask.class)
public class ApplicationDiagnosticDataWriterTimerTaskBean extends ANoTxnScheduleTimerTask {
    private static final Logger log = LoggerFactory.getLogger(ApplicationDiagnosticDataWriterTimerTaskBean.class);

    @EJB
    protected IConfigurationManagerInternal configManager;

    @EJB
    protected IApplicationDiagnosticDataManagerInternal addMgr;

    @Inject
    private ApplicationDiagnosticDataCache applicationDiagnosticDataCache;

    @Inject
    private ExecutorRegistry executorRegistry;


    private int writeThreadsCount;

    private ExecutorService executorService;

    protected void doInit(){
        log.info("Initialize Application Diagnostic Data Updating Timer Task.");
        writeThreadsCount = configManager.getWriteParallelThreadCount();
        executorService = executorRegistry.registerExecutorIfAbsent("diagnostic-writer", ExecutorConfig.builder().threadLimits(writeThreadsCount).build()).get();

        long curTime = ClockUtils.roundUpTimestampToNextMinute(ClockUtils.getCurrentTime());
        // The configured period is in seconds; the L suffix keeps the product in long arithmetic,
        // so 60 gives 60,000 ms and large values cannot overflow an int.
        long executionFrequencyInMs = configManager.getApplicationDiagnosticDataUpdatingPeriod() * 1000L;
        log.info("creating TIMER for ADD updating, # of threads: " + writeThreadsCount + " ms between runs: " + executionFrequencyInMs);
        try {
            Date threadStart = new Date(curTime);
            createTimer(threadStart, executionFrequencyInMs, null);
            log.info("START TIME for timer service ADD updating will be: " + threadStart);
        } catch (Exception ex) {
            log.error("Error creating ADD updating TIMER", ex);
        }
    }

    @Override
    protected void doProcess(Timer timer) {
        Map<Long, Long> id2UpdatingTime = applicationDiagnosticDataCache.pollLastUsedTimes();
        int totalADDCount = id2UpdatingTime.size();
        if (totalADDCount == 0) {
            return;
        }

        int batchCount = configManager.getApplicationDiagnosticDataUpdatingBatchCount();
        // A positive batch count gives chunks of at most that many entries, e.g. 250 ids with a
        // count of 100 give 100, 100 and 50; zero or less sends the whole map as one batch.
        List<Map<Long, Long>> batches = batchCount > 0 ? split(id2UpdatingTime, batchCount) : Arrays.asList(id2UpdatingTime);

        for (Map<Long, Long> batch : batches) {
            // Submission does not wait, so doProcess returns before the batches are written.
            executorService.submit(createUpdatingTask(batch));
        }
    }

    protected Runnable createUpdatingTask(final Map<Long, Long> batch) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    log.debug("Update last used time for ADDs : {}.", batch);
                    // Only ServerException is caught here, and it is logged with the batch
                    // contents but without the exception itself.
                    addMgr.updateUsedTimeInBatch(batch);
                } catch (ServerException e) {
                    log.error("Failed to update used time for ADDs : {}", batch);
                }
            }
        };
    }

    @VisibleForTesting
    static <Key, Value> List<Map<Key, Value>> split(Map<Key, Value> map, int maxSize) {
        Iterator<Map.Entry<Key, Value>> iterator = map.entrySet().iterator();
        List<Map<Key, Value>> result = new ArrayList<Map<Key, Value>>();
        Map<Key, Value> currentSplit = new HashMap<Key, Value>();

        while (iterator.hasNext()) {
            Map.Entry<Key, Value> entry = iterator.next();
            currentSplit.put(entry.getKey(), entry.getValue());
            // The last entry closes the final, possibly short, chunk, e.g. 5 entries with maxSize
            // 2 give chunks of sizes 2, 2 and 1.
            if (currentSplit.size() == maxSize || !iterator.hasNext()) {
                result.add(currentSplit);
                //Allocate a new map after the previous has been put to the result.
                currentSplit = iterator.hasNext() ? new HashMap<Key, Value>() : currentSplit;
            }
        }
        return result;
    }

}
