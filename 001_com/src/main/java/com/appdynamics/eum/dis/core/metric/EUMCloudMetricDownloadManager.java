package com.appdynamics.eum.dis.core.metric;

public interface EUMCloudMetricDownloadManager {
}
