/*
 * Base for journal sync handlers that turns the run and stop lifecycle hooks into no-ops, so
 * subclasses only implement transaction sync.
 */
package com.appdynamics.platform.services.entitystore.impl.journal;

import com.appdynamics.platform.services.common.BaseLifecycleListenerImpl;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;

public abstract class BaseJournalSyncHandler extends BaseLifecycleListenerImpl<EntityStorePersistenceConfiguration>
        implements JournalSyncHandler {
    /**
     * Subclasses that need work at startup or shutdown must override these hooks.
     */
    @Override
    protected void runInternal(EntityStorePersistenceConfiguration config) {
        // No-op
    }

    @Override
    protected void stopInternal(EntityStorePersistenceConfiguration config) {
        // No-op
    }
}
