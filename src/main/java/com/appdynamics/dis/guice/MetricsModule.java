/*
 * Guice module that wires the embedded metrics pipeline: it installs the modules for
 * configuration, metadata, lifecycle, entity stores, in-memory queues, instrumentation, Kafka
 * lifecycle, metric consumers and listeners. It then binds the data-source caches, the upload
 * adapter and two interface implementations. The DisConfiguration given to the constructor feeds
 * the configuration modules and the queue module, and the DataSource is exposed to the injector
 * under the name "ds".
 */
package com.appdynamics.dis.guice;

import com.appdynamics.dis.db.DataSourceFactory;
import com.appdynamics.dis.db.DataSourceHolder;
import com.appdynamics.dis.db.MetadataDataSourceCache;
import com.appdynamics.dis.db.MetricDataSourceCache;
import com.appdynamics.dis.metadata.DisEmbeddedMetadataModule;
import com.appdynamics.dis.metadata.EntityHistoryStatusNotification;
import com.appdynamics.dis.metadata.EntityHistoryStatusNotificationImpl;
import com.appdynamics.dis.metadata.EntityStoreBindings;
import com.appdynamics.dis.metadata.EntityStoreBindingsExtended;
import com.appdynamics.dis.metrics.config.DisConfiguration;
import com.appdynamics.dis.metrics.config.StandaloneServerConfigModule;
import com.appdynamics.dis.metrics.guice.DisInMemoryQueueModule;
import com.appdynamics.dis.time.Clock;
import com.appdynamics.dis.util.EmbeddedDisClock;
import com.appdynamics.disc.instrument.InstrumentationModule;
import com.appdynamics.disc.lifecycle.LifecycleModule;
import com.appdynamics.kafka.guice.KafkaLifeCycleBindings;
import com.appdynamics.kafka.metrics.guice.MetricsConsumerModule;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.name.Named;
import com.google.inject.util.Modules;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetricsModule extends AbstractModule {

	/**
	 * Both fields are only read, in configure and provideDataSource.
	 */
	private final DisConfiguration configuration;
	private final DataSource dataSource;
	private static final Logger logger = LoggerFactory.getLogger(MetricsModule.class);


	public MetricsModule(DisConfiguration configuration,
						 DataSource dataSource) {
		this.configuration = configuration;
		this.dataSource = dataSource;
	}

    @Override
    protected void configure() {
		// Logs the whole configuration through its toString each time Guice runs this module.
		logger.info("DIS0001: Initializing Dis with configuration: {} ", configuration);

        install(new StandaloneServerConfigModule(configuration));

        install(new DisEmbeddedMetadataModule());

        install(new LifecycleModule());

		install(new EntityStoreBindings(false));
		install(new EntityStoreBindingsExtended());

		//queue tree dependency and override external dependencies here
		install(Modules.override(new DisInMemoryQueueModule(configuration.getSystemConfiguration()))
						.with(new AbstractModule() {
							@Override
							protected void configure() {
								// Modules.override makes this Clock binding replace any Clock
								// binding from DisInMemoryQueueModule, so Guice does not reject
								// the two as a duplicate binding.
								bind(Clock.class).to(EmbeddedDisClock.class);
							}
						}));

        install(new InstrumentationModule());

		install(new EmbeddedConfigBindings(configuration));


        install(new KafkaLifeCycleBindings());


		//actual listeners and registration of listeners
        install(new MetricsConsumerModule());
		install(new ListenerModule());


		// Untargeted bindings register these concrete classes with the injector so that they are
		// resolved by their own constructors.
		bind(MetadataDataSourceCache.class);

		bind(MetricDataSourceCache.class);

        bind(MetricUploadAdapter.class);


		// Any request for DataSourceFactory is served by DataSourceHolder, and any request for
		// EntityHistoryStatusNotification by its Impl class.
		bind(DataSourceFactory.class).to(DataSourceHolder.class);
		bind(EntityHistoryStatusNotification.class).to(EntityHistoryStatusNotificationImpl.class);
	}

	@Provides
	@Named("ds")
	DataSource provideDataSource() {
		return dataSource;
	}
}
