package com.appdynamics.platform.services.entitystore.impl.dao;

import com.appdynamics.platform.services.entitystore.dao.BaseDao;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityRelationshipJournalItem;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.JournalItemSyncStatus;

import java.util.List;

/**
 * Bulk writes and queries over EntityRelationshipJournalItem records, on top of the single-item
 * BaseDao contract. Unlike the entity journal dao, it has no query by operation type. The
 * time-range query takes start then end epoch values. purgeEntityRelationshipJournal deletes in
 * chunks of batchSize and returns the total removed, with number as the age threshold.
 */
public interface EntityRelationshipJournalItemDao extends BaseDao<EntityRelationshipJournalItem> {

    /**
     * Create multiple entity relationship journal items
     *
     * @param entityRelationshipJournalItems List of entity relationship journal items
     */
    void createAll(List<EntityRelationshipJournalItem> entityRelationshipJournalItems);

    /**
     * Updates multiple entity relationship journal items
     *
     * @param entityRelationshipJournalItems List of entity relationship journal items
     */
    void updateAll(List<EntityRelationshipJournalItem> entityRelationshipJournalItems);


    /**
     * Deletes multiple entity relationship journal items
     *
     * @param entityRelationshipJournalItems List of entity relationship journal items
     */
    void deleteAll(List<EntityRelationshipJournalItem> entityRelationshipJournalItems);

    /**
     * Given a time range, returns a list of entity relationship journal items
     *
     * @param epochNumerator Start timestamp in epoch
     * @param epochDenominator End timestamp in epoch
     * @return List of {@link EntityRelationshipJournalItem}
     */
    List<EntityRelationshipJournalItem> getByTimeRange(long epochNumerator,
                                                       long epochDenominator);

    /**
     * Given a synchronization status, returns a list of {@link EntityRelationshipJournalItem}
     *
     * @param syncStatus {@link JournalItemSyncStatus}
     * @return List of entity relationship journal items
     */
    List<EntityRelationshipJournalItem> getBySyncStatus(JournalItemSyncStatus syncStatus);

    /**
     * Purges entity relationship journal items in batches
     *
     * @param number    age threshold of the items to purge
     * @param batchSize number of entries for batch
     * @return number of items deleted
     */
    int purgeEntityRelationshipJournal(long number, int batchSize);
}
