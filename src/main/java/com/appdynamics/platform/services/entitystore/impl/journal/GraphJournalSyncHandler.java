package com.appdynamics.platform.services.entitystore.impl.journal;

import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityRelationshipJournalItem;
import com.google.inject.Singleton;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The journal sync handler of the entity graph.
 *
 * <p>In this process the entity graph is read straight from the entity store's relationship
 * tables (see {@code EntityRelationshipHelper}), which the transaction has already written when
 * its journal is synced. There is no separate graph index to update, so syncing a transaction
 * only accounts for its relationship changes: it counts them (see
 * {@link #getSyncedRelationshipChanges()}) and always succeeds. It runs before the search index
 * handler (see {@link JournalSyncModule}).
 */
@Singleton
public class GraphJournalSyncHandler extends BaseJournalSyncHandler {

    private static final Logger log = LoggerFactory.getLogger(GraphJournalSyncHandler.class);

    private final AtomicLong syncedRelationshipChanges = new AtomicLong();

    @Override
    public boolean syncJournalTransaction(LifeCycleStateRecorder recorder) {
        List<EntityRelationshipJournalItem> items = recorder.getRelationshipTransactionLog();
        if (items != null && !items.isEmpty()) {
            syncedRelationshipChanges.addAndGet(items.size());
            if (log.isDebugEnabled()) {
                log.debug("{} relationship changes of the transaction are in the entity store graph", items.size());
            }
        }
        return true;
    }

    /**
     * The number of relationship changes synced since the start of the process.
     */
    public long getSyncedRelationshipChanges() {
        return syncedRelationshipChanges.get();
    }
}
