/*
 * Guice module that wires each metadata view and adapter interface used by the metrics pipeline to
 * its embedded-mode implementation, so code that injects an interface receives the class bound
 * here. The bindings carry no scope of their own; scope comes from annotations on the
 * implementation classes. For example, BlitzConfigViewImpl and DiagnosticMetricsAdapterImpl are
 * @Singleton. GlobalConfigViewImpl and BlitzSystemPropertiesViewImpl are unscoped, so a new
 * instance is created for each injection.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.failover.BackendIdResolver;
import com.appdynamics.dis.metrics.metadata.ADDsView;
import com.appdynamics.dis.metrics.metadata.AccountsView;
import com.appdynamics.dis.metrics.metadata.ApplicationsView;
import com.appdynamics.dis.metrics.metadata.BlitzClientConfigView;
import com.appdynamics.dis.metrics.metadata.BlitzConfigView;
import com.appdynamics.dis.metrics.metadata.BlitzSystemPropertiesView;
import com.appdynamics.dis.metrics.metadata.BusinessTransactionsView;
import com.appdynamics.dis.metrics.metadata.DiagnosticMetricsAdapter;
import com.appdynamics.dis.metrics.metadata.GlobalConfigView;
import com.appdynamics.dis.metrics.metadata.LicenseAdapter;
import com.appdynamics.dis.metrics.metadata.MachinesView;
import com.appdynamics.dis.metrics.metadata.MetricCacheAdapter;
import com.appdynamics.dis.metrics.metadata.MetricMappingAdapter;
import com.appdynamics.dis.metrics.metadata.MetricsView;
import com.appdynamics.dis.metrics.metadata.NodesView;
import com.appdynamics.dis.metrics.metadata.TiersView;
import com.appdynamics.dis.metrics.metadata.TimeNotification;
import com.appdynamics.dis.metrics.metadata.UsersView;
import com.appdynamics.dis.metrics.processing.LiveMetrics;
import com.appdynamics.dis.processing.transform.LiveMetricsImpl;
import com.google.inject.AbstractModule;

/**
 * Bindings for Metadata Views
 */
public class DisEmbeddedMetadataModule extends AbstractModule {

    @Override
    protected void configure() {
        // Guice allows one binding per interface in an injector, so binding any of these
        // interfaces again here or in another installed module makes injector creation fail.
        bind(MetricsView.class).to(MetricsViewImpl.class);
        bind(AccountsView.class).to(AccountsViewImpl.class);
        bind(ADDsView.class).to(ADDsViewImpl.class);
        bind(ApplicationsView.class).to(ApplicationsViewImpl.class);
        bind(NodesView.class).to(NodesViewImpl.class);
        bind(TiersView.class).to(TiersViewImpl.class);
        bind(BusinessTransactionsView.class).to(BusinessTransactionsViewImpl.class);
        bind(UsersView.class) .to(UsersViewImpl.class);
        bind(DiagnosticMetricsAdapter.class).to(DiagnosticMetricsAdapterImpl.class);
        bind(MachinesView.class).to(MachinesViewImpl.class);
        bind(MetricCacheAdapter.class).to(MetricPacketStreamAdapter.class);
        bind(LicenseAdapter.class).to(LicenseAdapterImpl.class);
        bind(BlitzConfigView.class).to(BlitzConfigViewImpl.class);
        bind(BlitzClientConfigView.class).to(BlitzClientConfigViewImpl.class);
        bind(BlitzSystemPropertiesView.class).to(BlitzSystemPropertiesViewImpl.class);
        bind(GlobalConfigView.class).to(GlobalConfigViewImpl.class);
        // LiveMetrics is bound to an implementation from the processing transform package rather
        // than from this one.
        bind(LiveMetrics.class).to(LiveMetricsImpl.class);
        bind(TimeNotification.class).to(TimeNotificationListener.class);
        bind(VirtualMetricLoader.class).to(VirtualMetricLoaderImpl.class);
        // EmbeddedBackendIdResolver returns the parent id unchanged, so child-id lookups always
        // resolve to the same backend.
        bind(BackendIdResolver.class).to(EmbeddedBackendIdResolver.class);
        bind(MetricMappingAdapter.class).to(MetricMappingAdapterImpl.class);
    }
}
