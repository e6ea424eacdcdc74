/*
 * Runs one ingestion round. It computes a single aligned EUM cloud timestamp, keeps the registered
 * applications that have web or mobile enabled, and submits one download task per kept application
 * to a new fixed pool. DownloadTaskShutdownContext then shuts the pool down, waits up to the
 * configured timeout and logs the round. The counters shared with the worker threads are
 * AtomicIntegers, read for the result only after that wait.
 */
package com.appdynamics.eum.dis.core.metric.task;

import com.appdynamics.eum.dis.core.concurrent.NumberOfWorkerThreadsHelper;
import com.appdynamics.eum.dis.core.concurrent.TimeSkewAdjuster;
import com.appdynamics.eum.dis.core.metadata.RegAppInfoManager;
import com.appdynamics.eum.dis.core.metadata.RegisteredApplicationInfo;
import com.appdynamics.eum.dis.core.metric.EUMCloudMetricDownloadManager;
import com.appdynamics.eum.dis.core.rpc.eumcloud.DownloadTaskShutdownContext;
import com.appdynamics.eum.dis.metadata.api.AIPConfigService;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One round of EUM metric ingestion: downloads the metric data of every EUM enabled application
 * on a pool of worker threads.
 */
public class MetricIngestionTask {

    private static final Logger logger = Logger.getLogger(MetricIngestionTask.class.getName());

    private final RegAppInfoManager regAppInfoManager;
    private final EUMCloudMetricDownloadManager downloadManager;
    private final AIPConfigService configService;

    @Inject
    public MetricIngestionTask(RegAppInfoManager regAppInfoManager, EUMCloudMetricDownloadManager downloadManager,
                               AIPConfigService configService) {
        this.regAppInfoManager = regAppInfoManager;
        this.downloadManager = downloadManager;
        this.configService = configService;
    }

    /**
     * @return true when the metric data of every application was downloaded
     */
    public boolean ingest() {
        long startTimestampMS = System.currentTimeMillis();
        // Computed once before any task is submitted, so every download in the round asks for the
        // same timestamp.
        final long eumCloudTimeStampMSAligned = TimeSkewAdjuster.getEumCloudTimeStampMSAligned(
                startTimestampMS, "metric data", 1);
        List<RegisteredApplicationInfo> applications = new ArrayList<RegisteredApplicationInfo>();
        int disabledApps = 0;
        for (RegisteredApplicationInfo regAppInfo : regAppInfoManager.findAllRegAppInfos()) {
            // Applications with neither web nor mobile enabled are not downloaded; they are only
            // counted for the log.
            if (regAppInfo.isWebEnabled() || regAppInfo.isMobileEnabled()) {
                applications.add(regAppInfo);
            } else {
                disabledApps++;
            }
        }
        // With no enabled application, the round succeeds without creating a pool.
        if (applications.isEmpty()) {
            return true;
        }
        int nWorkerThreads = NumberOfWorkerThreadsHelper.determineNumberOfDownloadWorkerThreads(configService,
                applications.size());
        ExecutorService executorService = Executors.newFixedThreadPool(nWorkerThreads,
                new ThreadFactoryBuilder().setNameFormat("eum-dis-metric-download-%s").setDaemon(true).build());
        final AtomicInteger failedAppsCounter = new AtomicInteger(0);
        final AtomicInteger downloadedAppsCounter = new AtomicInteger(0);
        for (final RegisteredApplicationInfo regAppInfo : applications) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadManager.downloadMetricData(regAppInfo, eumCloudTimeStampMSAligned);
                        downloadedAppsCounter.incrementAndGet();
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Error downloading metric data for application "
                                + regAppInfo.getAppId(), e);
                        failedAppsCounter.incrementAndGet();
                    }
                }
            });
        }
        // Blocks until the tasks end, the timeout passes or the thread is interrupted. The total
        // passed is enabled plus disabled applications, with 0 expired. On timeout, tasks that
        // never started are added to failedAppsCounter.
        new DownloadTaskShutdownContext(startTimestampMS, eumCloudTimeStampMSAligned,
                applications.size() + disabledApps, nWorkerThreads, executorService, 0, disabledApps,
                failedAppsCounter, configService.getEumDownloadTimeoutSec(), "EUM metric data", logger)
                .shutdownExecutorService();
        // Both checks are needed: a task still running after a timeout or interrupt neither fails
        // nor downloads. For example, 5 applications with one stuck task leave
        // downloadedAppsCounter at 4, so the result is false.
        return failedAppsCounter.get() == 0 && downloadedAppsCounter.get() == applications.size();
    }
}
