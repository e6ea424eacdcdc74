/*
 * Fans journal syncing out to an injected set of sync handlers. Starting it runs the base start
 * logic and then starts each handler with the same configuration. A transaction sync reports
 * success only if every handler it reaches succeeds.
 */
package com.appdynamics.platform.services.entitystore.impl.journal;

import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Set;

/**
 * The handler type that handles syncing of journal item to multiple systems.
 * @see JournalSyncHandler
 * */
public class JournalTransactionHandler extends BaseJournalSyncHandler {

    private final Collection<JournalSyncHandler> syncHandlers;

    @Inject
    public JournalTransactionHandler(Set<JournalSyncHandler> syncHandlers) {
        this.syncHandlers = syncHandlers;
    }

    @Override
    public void runInternal(EntityStorePersistenceConfiguration config) {
        super.runInternal(config);
        for(JournalSyncHandler handler:syncHandlers){
            handler.run(config);
        }
    }

    @Override
    public boolean syncJournalTransaction(LifeCycleStateRecorder transaction) {
        boolean handlerSyncStatus = true;
        for(JournalSyncHandler handler:syncHandlers){
            // Short-circuits, so after the first handler returns false the later handlers are not
            // called and the result stays false; an empty set yields true.
            handlerSyncStatus = handlerSyncStatus && handler.syncJournalTransaction(transaction);
        }
        return handlerSyncStatus;
    }
}
