/*
 * Holds one process-wide Guice child injector for EUM Dis, created by initialize from the caller's
 * injector and read through getInjector. Only the first call builds it, and later calls just log,
 * even if they pass a different parent or mode. STAND_ALONE mode installs only metric ingestion,
 * and any other mode also installs the metadata bindings.
 */
package com.appdynamics.eum.dis.guice;

import com.appdynamics.dis.services.MetricProcessingMode;
import com.appdynamics.eum.dis.core.metric.MetricIngestionModule;
import com.google.common.base.Optional;
import com.google.inject.Injector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds on to the Guice injector for the EUM Dis modules
 */
public class EUMDisInjectorHolder {

    /**
     * Volatile, so getInjector, which takes no lock, sees the injector once initialize has set it.
     */
    private static volatile Injector injector = null;
    private static final Logger logger = LoggerFactory.getLogger(EUMDisInjectorHolder.class);

    // absent until initialize has been called
    public static Optional<Injector> getInjector() {

        if (injector == null) {
            return Optional.absent();
        } else {
            return Optional.of(injector);
        }
    }

    public static synchronized void initialize(Injector injector4Controller, MetricProcessingMode eumDisProcessingMode) {
        if (injector == null) {
            if (eumDisProcessingMode == MetricProcessingMode.STAND_ALONE){
                injector = injector4Controller.createChildInjector(new MetricIngestionModule());
            } else {
                injector = injector4Controller.createChildInjector(new EUMDisMetadataModule(), new MetricIngestionModule());
            }
            logger.info("ID000322: EUM Dis Guice graph initialized");
        } else {
            logger.debug("ID000322: EUM Dis Guice graph already initialized");
        }
    }
}
