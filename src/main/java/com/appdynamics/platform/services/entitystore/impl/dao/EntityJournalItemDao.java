package com.appdynamics.platform.services.entitystore.impl.dao;

import com.appdynamics.platform.services.entitystore.dao.BaseDao;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.LifeCycleOperationType;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityJournalItem;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.JournalItemSyncStatus;

import java.util.List;

/**
 * Bulk writes and queries over EntityJournalItem records, on top of the single-item BaseDao
 * contract. The time-range queries take the start epoch value first and the end second, as the
 * parameter docs state; an empty range or swapped arguments yield whatever the implementation
 * returns. purgeEntityJournal deletes in chunks of batchSize entries and reports the total removed
 * across all chunks, not the count of the last batch.
 */
public interface EntityJournalItemDao extends BaseDao<EntityJournalItem> {

    /**
     * Create multiple entity journal items
     *
     * @param entityJournalItems List of entity journal items
     */
    void createAll(List<EntityJournalItem> entityJournalItems);

    /**
     * Updates multiple entity journal items
     *
     * @param entityJournalItems List of entity journal items
     */
    void updateAll(List<EntityJournalItem> entityJournalItems);


    /**
     * Deletes multiple entity journal items
     *
     * @param entityJournalItems List of entity journal items
     */
    void deleteAll(List<EntityJournalItem> entityJournalItems);

    /**
     * Given a time range, returns a list of entity journal items
     *
     * @param epochNumerator Start timestamp in epoch
     * @param epochDenominator End timestamp in epoch
     * @return List of EntityJournalItems
     */
    List<EntityJournalItem> getByTimeRange(long epochNumerator,
                                           long epochDenominator);

    /**
     * Given time range and an operation, returns corresponding entity journal
     * item list.
     *
     * @param operationType {@link LifeCycleOperationType} whose corresponding
     *                      journal list is to be returned
     * @param epochNumerator Start timestamp in epoch
     * @param epochDenominator End timestamp in epoch
     * @return List of entity journal items
     */
    List<EntityJournalItem> getByOperationTypeInTimeRange(
            LifeCycleOperationType operationType,
            long epochNumerator,
            long epochDenominator);

    /**
     * Given a synchronization status, returns a list of {@link EntityJournalItem}
     *
     * @param syncStatus {@link JournalItemSyncStatus}
     * @return List of entity journal items
     */
    List<EntityJournalItem> getBySyncStatus(JournalItemSyncStatus syncStatus);

    /**
     * Purges entity journal items in batches
     *
     * @param numberOfDays   age threshold of the items to purge
     * @param batchSize      number of entries for batch
     * @return number of items deleted
     */
    int purgeEntityJournal(long numberOfDays, int batchSize);
}
