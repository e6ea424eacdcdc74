package com.appdynamics.snapshots.dis.guice;

import com.appdynamics.dis.db.MetadataDataSourceCache;
import com.appdynamics.dis.guice.DBBindings;
import com.appdynamics.dis.snapshots.config.StandaloneServerConfiguration;
import com.appdynamics.dis.snapshots.guice.EmbeddedServerConfigModule;
import com.appdynamics.dis.snapshots.guice.InMemoryQueueModule;
import com.appdynamics.dis.snapshots.store.DataSink;
import com.appdynamics.snapshots.dis.ControllerSnapshotsDataSink;
import com.appdynamics.snapshots.dis.read.PotentialProblemsAdapter;
import com.appdynamics.snapshots.dis.read.SnapshotListViewAdapter;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;

import org.slf4j.Logger;

/**
 * Guice module for the mode when Snapshots DIS runs in one process with the
 * Controller. It should configure all the required modules from Guice.
 */
public class SnapshotsModule extends AbstractModule {
    private final StandaloneServerConfiguration configuration;
    private static final Logger logger = RepetitiveMessageLogManager.getLogger("com.appdynamics.SNAPSHOTS.DIS.WRITE");

    public SnapshotsModule(StandaloneServerConfiguration configuration) {
        this.configuration = configuration;
    }


    @Override
    protected void configure() {
        // Logs the whole configuration through its toString on every module configuration.
        logger.info("Initializing DIS for Snapshots with configuration: {} ", configuration);
        //Install modules required for Snapshots
        install(new EmbeddedServerConfigModule(configuration));
        install(new InMemoryQueueModule(configuration));
        install(new DBBindings());
        install(new SnapshotsReadBindings());
        // These bindings are unscoped, so each injection gets a new instance unless the class
        // carries its own scope, as PotentialProblemsAdapter does with @Singleton.
        bind(MetadataDataSourceCache.class);
        bind(SnapshotsUploadAdapter.class);
        bind(SnapshotListViewAdapter.class);
        bind(PotentialProblemsAdapter.class);
        //Plug in the dataSink that's aware of the controller data model
        Multibinder<DataSink> dataSinkBinder = Multibinder.newSetBinder(binder(), DataSink.class);
        // Adds to a set binding rather than binding DataSink directly, so other modules can
        // contribute further sinks to the same set.
        dataSinkBinder.addBinding().to(ControllerSnapshotsDataSink.class);
    }
}
