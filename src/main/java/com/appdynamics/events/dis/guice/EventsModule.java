/*
 * Guice module that wires the event pipeline from a prebuilt StandaloneServerConfiguration. It
 * installs the embedded server, in-memory queue and DB binding modules, binds the metadata cache
 * and the upload adapter, and registers ControllerDataSink as one member of the DataSink set.
 */
package com.appdynamics.events.dis.guice;

import com.appdynamics.dis.db.MetadataDataSourceCache;
import com.appdynamics.dis.events.config.StandaloneServerConfiguration;
import com.appdynamics.dis.events.guice.EmbeddedServerConfigModule;
import com.appdynamics.dis.events.guice.InMemoryQueueModule;
import com.appdynamics.dis.events.store.DataSink;
import com.appdynamics.dis.guice.DBBindings;
import com.appdynamics.events.dis.ControllerDataSink;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;

import org.slf4j.Logger;

/**
 * Stitches the components of DIS for events together: configuration, queues, DB bindings and sinks.
 */
public class EventsModule extends AbstractModule {

  private final StandaloneServerConfiguration configuration;
  private static final Logger logger = RepetitiveMessageLogManager.getLogger("com.appdynamics.EVENTS.DIS.WRITE");

  public EventsModule(StandaloneServerConfiguration configuration) {
    this.configuration = configuration;
  }

  @Override
  protected void configure() {
    logger.info("DISE0001: Initializing DIS for Events with configuration: {} ", configuration);

    install(new EmbeddedServerConfigModule(configuration));

    install(new InMemoryQueueModule(configuration));

    install(new DBBindings());

    bind(MetadataDataSourceCache.class);
    bind(EventsUploadAdapter.class);

    // A set binder lets other modules add DataSink entries of their own; consumers inject the
    // whole Set<DataSink>, and this module contributes ControllerDataSink to it.
    Multibinder<DataSink> dataSinkBinder = Multibinder.newSetBinder(binder(), DataSink.class);
    dataSinkBinder.addBinding().to(ControllerDataSink.class);

  }
}
