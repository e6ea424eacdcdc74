package com.appdynamics.eum.dis.core.rpc.eumcloud;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The state of one download round run on an executor: shuts the executor down once the tasks are
 * submitted, waits for them up to the timeout and logs how the round went.
 */
public class DownloadTaskShutdownContext {

    private final long startTimestampMS;
    private final Long eumCloudTimestampMS;
    private final int totalNumApplications;
    private final int numWorkerThreads;
    private final ExecutorService executorService;
    private final int expiredApps;
    private final int disabledApps;
    private final AtomicInteger failedAppsCounter;
    private final int timeoutSec;
    private final String downloadName;
    private final Logger logger;

    public DownloadTaskShutdownContext(long startTimestampMS, Long eumCloudTimestampMS, int totalNumApplications,
                                       int numWorkerThreads, ExecutorService executorService, int expiredApps,
                                       int disabledApps, AtomicInteger failedAppsCounter, int timeoutSec,
                                       String downloadName, Logger logger) {
        this.startTimestampMS = startTimestampMS;
        this.eumCloudTimestampMS = eumCloudTimestampMS;
        this.totalNumApplications = totalNumApplications;
        this.numWorkerThreads = numWorkerThreads;
        this.executorService = executorService;
        this.expiredApps = expiredApps;
        this.disabledApps = disabledApps;
        this.failedAppsCounter = failedAppsCounter;
        this.timeoutSec = timeoutSec;
        this.downloadName = downloadName;
        this.logger = logger;
    }

    /**
     * Lets the submitted tasks finish, waiting at most timeoutSec seconds; tasks still running then
     * are interrupted. An interrupt of the calling thread also cancels the tasks and is kept.
     */
    public void shutdownExecutorService() {
        executorService.shutdown();
        try {
            if (!executorService.awaitTermination(timeoutSec, TimeUnit.SECONDS)) {
                List<Runnable> neverStarted = executorService.shutdownNow();
                failedAppsCounter.addAndGet(neverStarted.size());
                logger.log(Level.WARNING, downloadName + " download did not finish within " + timeoutSec
                        + " s; " + neverStarted.size() + " tasks were never started");
            }
        } catch (InterruptedException e) {
            executorService.shutdownNow();
            Thread.currentThread().interrupt();
            logger.log(Level.WARNING, downloadName + " download was interrupted", e);
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, downloadName + " download for " + totalNumApplications + " applications ("
                    + expiredApps + " expired, " + disabledApps + " disabled, " + failedAppsCounter.get()
                    + " failed) with " + numWorkerThreads + " threads took "
                    + (System.currentTimeMillis() - startTimestampMS) + " ms; EUM cloud timestamp "
                    + eumCloudTimestampMS);
        }
    }
}
