package com.appdynamics.eum.dis.core.concurrent;

import com.appdynamics.eum.dis.metadata.api.AIPConfigService;

public final class NumberOfWorkerThreadsHelper {

    private NumberOfWorkerThreadsHelper() {
    }

    /**
     * One thread per application, kept within the configured minimum and maximum download thread
     * counts. A maximum below the minimum gives the minimum.
     */
    public static int determineNumberOfDownloadWorkerThreads(AIPConfigService configService, int numApplications) {
        int min = configService.getEumCloudDataDownloadThreadCountMin();
        int max = configService.getEumCloudDataDownloadThreadCountMax();
        return Math.max(min, Math.min(max, numApplications));
    }
}
