/*
 * Gives entity store lifecycle handlers a shared base that ties them to the listener lifecycle
 * driven by EntityStorePersistenceConfiguration and supplies empty start and stop steps, so a
 * subclass only implements the LifeCycleHandler transaction callbacks.
 */
package com.appdynamics.platform.services.entitystore.impl.entitylifecycle;

import com.appdynamics.platform.services.common.BaseLifecycleListenerImpl;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base lifecycle handler implementation
 */
public abstract class BaseLifeCycleHandler
        extends BaseLifecycleListenerImpl<EntityStorePersistenceConfiguration>
        implements LifeCycleHandler {

    // logger instance
    private static final Logger logger =
            LoggerFactory.getLogger(BaseLifeCycleHandler.class);

    /**
     * Deliberately empty; TransactionHandler still calls it through super before starting its own
     * handlers.
     */
    @Override
    protected void runInternal(EntityStorePersistenceConfiguration configuration) {
        // nothing to do
    }

    @Override
    protected void stopInternal(EntityStorePersistenceConfiguration configuration){
        // nothing to do
    }
}
