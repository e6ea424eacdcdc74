/*
 * Persists relationship change records in entity_relationship_journal and reads them back, with
 * every statement on the Handle given to the constructor. createAll flattens each item's
 * relationship into columns, writing ids and types with toString and enums with name(); ROW_MAPPER
 * reverses this with EntityId.fromString and valueOf, so those string forms must round-trip.
 * updateAll rewrites only sync_status, deleteAll removes rows by id, and
 * purgeEntityRelationshipJournal removes old rows in bounded rounds. No entity body is stored,
 * only the identifying columns of the relationship.
 */
package com.appdynamics.platform.services.entitystore.jdbi.dao;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.impl.dao.EntityRelationshipJournalItemDao;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.LifeCycleOperationType;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityRelationshipJournalItem;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.JournalItemSyncStatus;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.DefaultEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.model.relationship.EntityRelationshipItem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.PreparedBatch;
import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Jdbi DAO of the entity relationship journal (table entity_relationship_journal): one row per
 * relationship change, with the two related entities, their types and the relationship type.
 */
public class JdbiEntityRelationshipJournalItemDao implements EntityRelationshipJournalItemDao {

    /**
     * Builds this DAO for the relationship journal's persistable type id from the handle alone;
     * the identity client, session service and state recorder are ignored.
     */
    static final DaoCreator<JdbiEntityRelationshipJournalItemDao, Handle> CREATOR =
            new DaoCreator<JdbiEntityRelationshipJournalItemDao, Handle>() {
                @Override
                public NameEntityId getPersistableTypeId() {
                    return MdsMetadata.EntityRelationshipJournalItem_PERSISTABLE_ID;
                }

                @Override
                public JdbiEntityRelationshipJournalItemDao createDao(IdentityAccessClient identityAccessClient,
                                                                      RequestContextSessionService rcss,
                                                                      LifeCycleStateRecorder stateRecorder, Handle handle) {
                    return new JdbiEntityRelationshipJournalItemDao(handle);
                }
            };

    /**
     * Eleven named parameters, each bound under the same name in createAll; ordinal is an int and
     * account_id may be NULL.
     */
    private static final String INSERT = "INSERT INTO entity_relationship_journal (id, timestamp, operation_type, "
            + "sync_status, lhs_entity, lhs_type, ordinal, rhs_entity, rhs_type, relationship_type, account_id) "
            + "VALUES (:id, :timestamp, :operation_type, :sync_status, :lhs_entity, :lhs_type, :ordinal, :rhs_entity, "
            + ":rhs_type, :relationship_type, :account_id)";

    /**
     * Shared by every statement here, so all of them run on the same connection.
     */
    private final Handle handle;

    public JdbiEntityRelationshipJournalItemDao(Handle handle) {
        this.handle = handle;
    }

    @Override
    public void createAll(List<EntityRelationshipJournalItem> entityRelationshipJournalItems) {
        // An empty list returns before any batch is prepared, so no statement is sent.
        if (entityRelationshipJournalItems.isEmpty()) {
            return;
        }
        PreparedBatch batch = handle.prepareBatch(INSERT);
        for (EntityRelationshipJournalItem item : entityRelationshipJournalItems) {
            EntityRelationshipItem relationship = item.getEntityRelationshipItem();
            // The two entity ids and three type ids go in as toString output, which ROW_MAPPER
            // parses back; a null account id is stored as NULL and read back as null.
            batch.add()
                    .bind("id", item.getEntityJournalItemId().getIdString())
                    .bind("timestamp", item.getTimestamp())
                    .bind("operation_type", item.getLifeCycleOperationType().name())
                    .bind("sync_status", item.getSyncStatus().name())
                    .bind("lhs_entity", relationship.getLhsEntity().toString())
                    .bind("lhs_type", relationship.getLhsType().toString())
                    .bind("ordinal", relationship.getOrdinal())
                    .bind("rhs_entity", relationship.getRhsEntity().toString())
                    .bind("rhs_type", relationship.getRhsType().toString())
                    .bind("relationship_type", relationship.getRelationshipType().toString())
                    .bind("account_id", relationship.getAccountId() == null ? null
                            : relationship.getAccountId().getIdString());
        }
        batch.execute();
    }

    /**
     * Stores the sync status of the items, the only part of an item that changes.
     */
    @Override
    public void updateAll(List<EntityRelationshipJournalItem> entityRelationshipJournalItems) {
        if (entityRelationshipJournalItems.isEmpty()) {
            return;
        }
        // Only sync_status is written; an id with no row matches nothing and raises no error.
        PreparedBatch batch = handle.prepareBatch(
                "UPDATE entity_relationship_journal SET sync_status = :sync_status WHERE id = :id");
        for (EntityRelationshipJournalItem item : entityRelationshipJournalItems) {
            batch.add()
                    .bind("sync_status", item.getSyncStatus().name())
                    .bind("id", item.getEntityJournalItemId().getIdString());
        }
        batch.execute();
    }

    @Override
    public void deleteAll(List<EntityRelationshipJournalItem> entityRelationshipJournalItems) {
        if (entityRelationshipJournalItems.isEmpty()) {
            return;
        }
        PreparedBatch batch = handle.prepareBatch("DELETE FROM entity_relationship_journal WHERE id = :id");
        for (EntityRelationshipJournalItem item : entityRelationshipJournalItems) {
            batch.add().bind("id", item.getEntityJournalItemId().getIdString());
        }
        batch.execute();
    }

    /**
     * The items from the start to the end time, both included, oldest first.
     */
    @Override
    public List<EntityRelationshipJournalItem> getByTimeRange(long epochNumerator, long epochDenominator) {
        // epochNumerator is bound as the lower bound :start and epochDenominator as the upper
        // bound :end; with start 200 and end 100 the list is empty.
        return handle.createQuery("SELECT * FROM entity_relationship_journal WHERE timestamp >= :start "
                + "AND timestamp <= :end ORDER BY timestamp")
                .bind("start", epochNumerator)
                .bind("end", epochDenominator)
                .map(ROW_MAPPER)
                .list();
    }

    @Override
    public List<EntityRelationshipJournalItem> getBySyncStatus(JournalItemSyncStatus syncStatus) {
        // Sync status is compared by enum name, as written by createAll and updateAll; rows
        // sharing a timestamp have no set order.
        return handle.createQuery("SELECT * FROM entity_relationship_journal WHERE sync_status = :sync_status "
                + "ORDER BY timestamp")
                .bind("sync_status", syncStatus.name())
                .map(ROW_MAPPER)
                .list();
    }

    /**
     * Deletes the items older than the given time, batchSize rows at a time, and returns how many
     * were deleted in all.
     */
    @Override
    public int purgeEntityRelationshipJournal(long number, int batchSize) {
        int total = 0;
        int deleted;
        do {
            // number is bound unchanged as :before and compared directly with timestamp; LIMIT
            // caps each round at batchSize rows.
            deleted = handle.createStatement("DELETE FROM entity_relationship_journal WHERE timestamp < :before "
                    + "LIMIT :batch_size")
                    .bind("before", number)
                    .bind("batch_size", batchSize)
                    .execute();
            // Another round runs only when the last one deleted exactly batchSize rows: with
            // batchSize 50 and 120 old rows the rounds delete 50, 50 and 20 and return 120; with
            // 100 rows a third round deletes 0. A batchSize of 0 ends after one round.
            total += deleted;
        } while (deleted == batchSize && deleted > 0);
        return total;
    }

    /**
     * Rebuilds the relationship first, then wraps it in the journal item; an operation_type or
     * sync_status with no matching constant makes valueOf throw IllegalArgumentException.
     */
    private static final ResultSetMapper<EntityRelationshipJournalItem> ROW_MAPPER =
            new ResultSetMapper<EntityRelationshipJournalItem>() {
                @Override
                public EntityRelationshipJournalItem map(int index, ResultSet r, StatementContext ctx)
                        throws SQLException {
                    // Read once and checked so a NULL account_id yields a null account instead of
                    // being parsed as an id.
                    String accountId = r.getString("account_id");
                    // The three type columns are parsed as NameEntityId, while lhs_entity and
                    // rhs_entity go through the one-argument fromString; ordinal is read back with
                    // getInt.
                    DefaultEntityRelationshipItem relationship = new DefaultEntityRelationshipItem(
                            EntityId.fromString(r.getString("lhs_entity")),
                            EntityId.fromString(r.getString("lhs_type"), NameEntityId.class),
                            r.getInt("ordinal"),
                            EntityId.fromString(r.getString("rhs_entity")),
                            EntityId.fromString(r.getString("rhs_type"), NameEntityId.class),
                            EntityId.fromString(r.getString("relationship_type"), NameEntityId.class),
                            accountId == null ? null : EntityId.createEntityId(accountId, UuidEntityId.class));
                    return new EntityRelationshipJournalItem(
                            EntityId.createEntityId(r.getString("id"), UuidEntityId.class),
                            r.getLong("timestamp"),
                            LifeCycleOperationType.valueOf(r.getString("operation_type")),
                            JournalItemSyncStatus.valueOf(r.getString("sync_status")),
                            relationship);
                }
            };
}
