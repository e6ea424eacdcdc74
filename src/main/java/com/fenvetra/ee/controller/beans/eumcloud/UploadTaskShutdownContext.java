/*
 * Shuts down a worker pool after an upload pass and logs the outcome. A normal finish logs elapsed
 * time, thread count and apps processed; a timeout logs a warning and forces termination. All
 * values are fixed at construction, and shutdownExecutorService is the only operation.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UploadTaskShutdownContext {

    private final long currentTimestampMS;

    /**
     * May be null; when present, it is a millisecond timestamp named in the timeout warning.
     */
    private final Long eumCloudTimeStampMSAligned;

    private final int numProcessedApps;

    private final int numWorkerThreads;

    private final ExecutorService executorService;

    private final int timeoutSec;

    private final String dataName;

    final Logger logger;

    public UploadTaskShutdownContext(final long currentTimestampMS, final Long eumCloudTimeStampMSAligned, final int numProcessedApps, final int numWorkerThreads, final ExecutorService executorService, final int timeoutSec, final String dataName, final Logger logger) {
        this.currentTimestampMS = currentTimestampMS;
        this.eumCloudTimeStampMSAligned = eumCloudTimeStampMSAligned;
        this.numProcessedApps = numProcessedApps;
        this.numWorkerThreads = numWorkerThreads;
        this.executorService = executorService;
        this.timeoutSec = timeoutSec;
        this.dataName = dataName;
        this.logger = logger;
    }

    /**
     * Starts an orderly shutdown and waits up to timeoutSec. If work remains, it warns and then
     * repeats shutdownNow with 40-second waits until the pool ends, which can go on indefinitely
     * if workers ignore interruption. If waiting is interrupted, it logs SEVERE and calls
     * shutdownNow once without waiting.
     */
    public void shutdownExecutorService() {

        executorService.shutdown();

        try {
            if (!executorService.awaitTermination(timeoutSec, TimeUnit.SECONDS)) {

                StringBuilder sb = new StringBuilder();

                sb.append("ID000317 Timeout during " + dataName + " after " + timeoutSec + " sec.");

                if(eumCloudTimeStampMSAligned != null) {
                    // Added only when an aligned timestamp was supplied.
                    sb.append("The BT information for EUM Cloud minute " + new Date(eumCloudTimeStampMSAligned) +" will be not fully available.");
                }
                logger.log(Level.WARNING, sb.toString());
                while (true) {
                    executorService.shutdownNow();
                    if (executorService.awaitTermination(40, TimeUnit.SECONDS)) {
                        break;
                    }
                    logger.log(Level.WARNING, "Timeout during terminating workers pool. This can be caused by threads stopped on OS level calls (like waiting for socket data). ");
                }
            } else {
                // The summary is built only when INFO logging is enabled.
                if (logger.isLoggable(Level.INFO)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Done trying to do " + dataName);
                    // Elapsed time runs from currentTimestampMS to the clock's current time; a
                    // start of 1000 and a current time of 4500 give 3500 ms.
                    sb.append(", executionTime=" + (ClockUtils.getCurrentTime() - currentTimestampMS) + " ms");
                    sb.append(", threads=" + numWorkerThreads);
                    sb.append(", processedApps=" + numProcessedApps);
                    sb.append(".");
                    logger.log(Level.INFO, sb.toString());
                }
            }
        } catch (InterruptedException e) {
            logger.log(Level.SEVERE, "Error terminating " + dataName + " upload.");
            executorService.shutdownNow();
        }
    }
}
