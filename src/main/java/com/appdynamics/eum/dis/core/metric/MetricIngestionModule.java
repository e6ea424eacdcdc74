/*
 * Binds the five ingestion interfaces to their implementations through DeferredProvider, so none
 * is built when the injector is created. Guice injects the Injector field of each provider
 * instance passed to toProvider, and get() needs that field.
 */
package com.appdynamics.eum.dis.core.metric;

import com.appdynamics.eum.dis.core.add.EUMCloudADDProcessor;
import com.appdynamics.eum.dis.core.add.EUMCloudADDProcessorImpl;
import com.appdynamics.eum.dis.core.metadata.RegAppInfoManager;
import com.appdynamics.eum.dis.core.metadata.RegAppInfoManagerImpl;
import com.appdynamics.eum.dis.core.meter.EUMADDMeter;
import com.appdynamics.eum.dis.core.meter.EUMADDMeterImpl;
import com.appdynamics.eum.dis.core.meter.EumMetricCountHelper;
import com.appdynamics.eum.dis.core.meter.EumMetricCountHelperImpl;
import com.appdynamics.eum.dis.core.metric.task.MetricIngestionTask;
import com.appdynamics.eum.dis.core.rpc.eumcloud.EUMDownloadMetricClientProvider;
import com.google.inject.AbstractModule;

/**
 * Binds the EUM metric ingestion: the registered application cache, the ADD and metric meters, the
 * ADD processor and the metric download. RegAppInfoManagerImpl and EUMDownloadMetricClientProvider
 * are singletons by their own annotation.
 */
public class MetricIngestionModule extends AbstractModule {
    @Override
    protected void configure() {
        // Every get asks the injector for the implementation class, so each binding's scope
        // follows what that class itself declares rather than anything set here.
        bind(RegAppInfoManager.class).toProvider(new DeferredProvider<RegAppInfoManager>(RegAppInfoManagerImpl.class));
        bind(EumMetricCountHelper.class)
                .toProvider(new DeferredProvider<EumMetricCountHelper>(EumMetricCountHelperImpl.class));
        bind(EUMADDMeter.class).toProvider(new DeferredProvider<EUMADDMeter>(EUMADDMeterImpl.class));
        bind(EUMCloudADDProcessor.class)
                .toProvider(new DeferredProvider<EUMCloudADDProcessor>(EUMCloudADDProcessorImpl.class));
        bind(EUMCloudMetricDownloadManager.class).toProvider(
                new DeferredProvider<EUMCloudMetricDownloadManager>(EUMCloudMetricDownloadManagerImpl.class));
    }
}
