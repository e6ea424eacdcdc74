package com.appdynamics.platform.services.entitystore.journal;

import com.appdynamics.platform.services.common.LifecycleListener;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;

/**
 * Lifecycle listener, configured with entity store persistence settings, that moves recorded
 * transactions to a journal sink.
 */
public interface JournalSyncHandler extends LifecycleListener<EntityStorePersistenceConfiguration> {

  /**
   * Returns true if the transaction was fully migrated to the journal sink. False if the
   * transaction was not stored in the journal sink
   */
  boolean syncJournalTransaction(LifeCycleStateRecorder lifeCycleStateRecorder);
}
