/*
 * Builds one child Guice injector holding the metrics, events and snapshots modules, then starts
 * their lifecycle services. initialize is synchronized so concurrent callers cannot both build the
 * graph. The volatile field lets getInjector read it without locking. Callers that run before
 * initialize get an absent Optional.
 */
package com.appdynamics.dis;

import com.appdynamics.dis.guice.MetricsConfigBuilder;
import com.appdynamics.dis.guice.MetricsModule;
import com.appdynamics.disc.lifecycle.LifecycleManager;
import com.appdynamics.events.dis.guice.EventsConfigBuilder;
import com.appdynamics.events.dis.guice.EventsModule;
import com.appdynamics.snapshots.dis.guice.SnapshotsConfigBuilder;
import com.appdynamics.snapshots.dis.guice.SnapshotsModule;
import com.google.common.base.Optional;
import com.google.inject.Injector;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisInjectorHolder {
    /**
     * Written only inside synchronized initialize; volatile so unsynchronized readers in
     * getInjector see the fully built injector.
     */
    private static volatile Injector injector;
    private static final Logger logger = LoggerFactory.getLogger(DisInjectorHolder.class);


    public static Optional<Injector> getInjector() {
        if (injector == null) {
            return Optional.absent();
        }
        return Optional.of(injector);
    }

    public synchronized static void initialize(IConfigurationManagerInternal configurationMgr, DataSource ds, Injector parentInjector) {
        boolean testMode = KAppServerConstants.isCactusTestingEnabled();
        logger.info("DIS0001: DIS testMode: {}", testMode);
        if (injector == null) {
            MetricsConfigBuilder configBuilder = new MetricsConfigBuilder(configurationMgr);
            EventsConfigBuilder eventsConfigBuilder = new EventsConfigBuilder(configurationMgr);
            SnapshotsConfigBuilder snapshotsConfigBuilder = new SnapshotsConfigBuilder(configurationMgr);
            // Passed to every config builder: false under Cactus test mode, true otherwise.
            boolean async = !testMode;
            injector = parentInjector.createChildInjector(new MetricsModule(configBuilder.build(async), ds),
                    new EventsModule(eventsConfigBuilder.build(async)),
                    new SnapshotsModule(snapshotsConfigBuilder.build(async)));
            logger.info("DIS0001: DIS Guice graph initialised");
        } else {
            logger.debug("DIS0001: DIS Guice graph already initialised");
        }
        // Checked even when the injector already existed, so a repeated call only starts services
        // that are not already in the STARTED state.
        LifecycleManager disServices = injector.getInstance(LifecycleManager.class);
        if (disServices.getState() == LifecycleManager.State.STARTED) {
            logger.debug("DIS0001: DIS services already initialised");
            return;
        }
        try {
            disServices.start();
            logger.info("DIS0009: DIS services started successful");
        } catch (Exception e) {
            logger.error("DIS0009: DIS services start failed", e);
            // Wrapped as unchecked so callers need not declare it; the injector stays set, so a
            // later call skips the build and retries only the start.
            throw new RuntimeException("DIS startup failed, disable DIS and restart ", e);
        }
    }

}
