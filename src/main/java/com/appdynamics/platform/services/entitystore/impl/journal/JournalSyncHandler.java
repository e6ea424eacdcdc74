/*
 * Contract for journal sync handlers: each receives persistence-configuration lifecycle calls and
 * syncs a journal transaction from a lifecycle state recorder.
 */
package com.appdynamics.platform.services.entitystore.impl.journal;

import com.appdynamics.platform.services.common.LifecycleListener;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;

public interface JournalSyncHandler extends LifecycleListener<EntityStorePersistenceConfiguration> {
    /**
     * Each implementation decides what the returned boolean signals.
     */
    boolean syncJournalTransaction(LifeCycleStateRecorder lifeCycleStateRecorder);
}
