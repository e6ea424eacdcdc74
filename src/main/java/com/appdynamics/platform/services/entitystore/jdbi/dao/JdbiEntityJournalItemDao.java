/*
 * Persists entity change records in the entity_journal table and reads them back, with every
 * statement running on the one Handle given to the constructor. createAll batches one insert per
 * item, storing the changed entity as JSON from the shared Jackson mapper beside its class name;
 * updateAll batches sync_status rewrites and deleteAll batches deletes by id. The queries map rows
 * through MAPPER_OF_ROWS, which rebuilds the entity from that class name and JSON, or only the
 * entity reference when no JSON was stored. purgeEntityJournal deletes old rows in bounded rounds.
 */
package com.appdynamics.platform.services.entitystore.jdbi.dao;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.entitystore.EntityStoreException;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.impl.dao.EntityJournalItemDao;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.LifeCycleOperationType;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityJournalItem;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.JournalItemSyncStatus;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.PreparedBatch;
import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Jdbi DAO of the entity journal (table entity_journal): one row per entity change, with the
 * changed entity as JSON (none for a deletion, which keeps only the reference).
 */
public class JdbiEntityJournalItemDao implements EntityJournalItemDao {

    /**
     * Builds this DAO for the journal item's persistable type id from the handle alone; the
     * identity client, session service and state recorder passed to createDao are ignored.
     */
    static final DaoCreator<JdbiEntityJournalItemDao, Handle> CREATOR =
            new DaoCreator<JdbiEntityJournalItemDao, Handle>() {
                @Override
                public NameEntityId getPersistableTypeId() {
                    return MdsMetadata.EntityJournalItem_PERSISTABLE_ID;
                }

                @Override
                public JdbiEntityJournalItemDao createDao(IdentityAccessClient identityAccessClient,
                                                          RequestContextSessionService rcss,
                                                          LifeCycleStateRecorder stateRecorder, Handle handle) {
                    return new JdbiEntityJournalItemDao(handle);
                }
            };

    /**
     * Used by toJson and readEntity. The Guava module covers Guava collection types inside
     * entities, and turning off FAIL_ON_UNKNOWN_PROPERTIES lets stored JSON that carries
     * properties the entity class does not declare still be read instead of failing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().registerModule(new GuavaModule())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final String INSERT = "INSERT INTO entity_journal (id, timestamp, operation_type, sync_status, "
            + "entity_id, entity_type_id, account_id, entity_class, entity) VALUES (:id, :timestamp, :operation_type, "
            + ":sync_status, :entity_id, :entity_type_id, :account_id, :entity_class, :entity)";

    private final Handle handle;

    public JdbiEntityJournalItemDao(Handle handle) {
        this.handle = handle;
    }

    @Override
    public void createAll(List<EntityJournalItem> entityJournalItems) {
        // An empty list returns before any batch is prepared, so no statement is sent.
        if (entityJournalItems.isEmpty()) {
            return;
        }
        PreparedBatch batch = handle.prepareBatch(INSERT);
        for (EntityJournalItem item : entityJournalItems) {
            EntityReference<?> reference = item.getEntityReference();
            Entity<?, ?> entity = item.getEntity();
            // Enums are stored by name(), which MAPPER_OF_ROWS turns back with valueOf, so
            // renaming a constant leaves rows with the old name unreadable. A null account id or
            // entity becomes SQL NULL; a deletion item with no entity gets NULL in both
            // entity_class and entity, which tells the row mapper to rebuild only the reference.
            batch.add()
                    .bind("id", item.getEntityJournalItemId().getIdString())
                    .bind("timestamp", item.getTimestamp())
                    .bind("operation_type", item.getLifeCycleOperationType().name())
                    .bind("sync_status", item.getSyncStatus().name())
                    .bind("entity_id", reference.getId().toString())
                    .bind("entity_type_id", reference.getTypeId().toString())
                    .bind("account_id", reference.getAccountId() == null ? null : reference.getAccountId().getIdString())
                    .bind("entity_class", entity == null ? null : entity.getClass().getName())
                    .bind("entity", entity == null ? null : toJson(entity));
        }
        batch.execute();
    }

    /**
     * Stores the sync status of the items, the only part of an item that changes.
     */
    @Override
    public void updateAll(List<EntityJournalItem> entityJournalItems) {
        if (entityJournalItems.isEmpty()) {
            return;
        }
        // Only sync_status is written; an id with no row matches nothing and raises no error.
        PreparedBatch batch = handle.prepareBatch("UPDATE entity_journal SET sync_status = :sync_status WHERE id = :id");
        for (EntityJournalItem item : entityJournalItems) {
            batch.add()
                    .bind("sync_status", item.getSyncStatus().name())
                    .bind("id", item.getEntityJournalItemId().getIdString());
        }
        batch.execute();
    }

    @Override
    public void deleteAll(List<EntityJournalItem> entityJournalItems) {
        if (entityJournalItems.isEmpty()) {
            return;
        }
        PreparedBatch batch = handle.prepareBatch("DELETE FROM entity_journal WHERE id = :id");
        for (EntityJournalItem item : entityJournalItems) {
            batch.add().bind("id", item.getEntityJournalItemId().getIdString());
        }
        batch.execute();
    }

    /**
     * The items from the start to the end time, both included, oldest first.
     */
    @Override
    public List<EntityJournalItem> getByTimeRange(long epochNumerator, long epochDenominator) {
        // epochNumerator is bound as the lower bound :start and epochDenominator as the upper
        // bound :end; with start 200 and end 100 the list is empty. Rows sharing a timestamp have
        // no set order among themselves.
        return handle.createQuery("SELECT * FROM entity_journal WHERE timestamp >= :start AND timestamp <= :end "
                + "ORDER BY timestamp")
                .bind("start", epochNumerator)
                .bind("end", epochDenominator)
                .map(MAPPER_OF_ROWS)
                .list();
    }

    @Override
    public List<EntityJournalItem> getByOperationTypeInTimeRange(LifeCycleOperationType operationType,
                                                                 long epochNumerator, long epochDenominator) {
        // Same bounds and order as getByTimeRange, narrowed to one operation type matched by its
        // enum name.
        return handle.createQuery("SELECT * FROM entity_journal WHERE operation_type = :operation_type "
                + "AND timestamp >= :start AND timestamp <= :end ORDER BY timestamp")
                .bind("operation_type", operationType.name())
                .bind("start", epochNumerator)
                .bind("end", epochDenominator)
                .map(MAPPER_OF_ROWS)
                .list();
    }

    @Override
    public List<EntityJournalItem> getBySyncStatus(JournalItemSyncStatus syncStatus) {
        return handle.createQuery("SELECT * FROM entity_journal WHERE sync_status = :sync_status ORDER BY timestamp")
                .bind("sync_status", syncStatus.name())
                .map(MAPPER_OF_ROWS)
                .list();
    }

    /**
     * Deletes the items older than the given time, batchSize rows at a time, and returns how many
     * were deleted in all.
     */
    @Override
    public int purgeEntityJournal(long numberOfDays, int batchSize) {
        int total = 0;
        int deleted;
        do {
            // numberOfDays is bound unchanged as :before and compared directly with the timestamp
            // column; LIMIT caps each round at batchSize rows.
            deleted = handle.createStatement("DELETE FROM entity_journal WHERE timestamp < :before LIMIT :batch_size")
                    .bind("before", numberOfDays)
                    .bind("batch_size", batchSize)
                    .execute();
            // Another round runs only after a full one: with batchSize 100 and 250 old rows the
            // rounds delete 100, 100 and 50 and return 250; with exactly 200 rows a third round
            // deletes 0 and ends the loop. A batchSize of 0 ends after one round, since deleted >
            // 0 fails.
            total += deleted;
        } while (deleted == batchSize && deleted > 0);
        return total;
    }

    /**
     * A serialization failure becomes an EntityStoreException naming the entity reference; as this
     * runs inside the createAll loop, it aborts before the batch is executed, so none of the list
     * is inserted.
     */
    private static String toJson(Entity<?, ?> entity) {
        try {
            return MAPPER.writeValueAsString(entity);
        } catch (IOException e) {
            throw new EntityStoreException("Cannot write the journal entry of " + entity.getEntityReference(), e);
        }
    }

    /**
     * The inverse of createAll's binds; a stored operation_type or sync_status with no matching
     * constant makes valueOf throw IllegalArgumentException.
     */
    private static final ResultSetMapper<EntityJournalItem> MAPPER_OF_ROWS = new ResultSetMapper<EntityJournalItem>() {
        @Override
        public EntityJournalItem map(int index, ResultSet r, StatementContext ctx) throws SQLException {
            UuidEntityId id = EntityId.createEntityId(r.getString("id"), UuidEntityId.class);
            long timestamp = r.getLong("timestamp");
            LifeCycleOperationType operationType = LifeCycleOperationType.valueOf(r.getString("operation_type"));
            JournalItemSyncStatus syncStatus = JournalItemSyncStatus.valueOf(r.getString("sync_status"));
            String json = r.getString("entity");
            // Non-null JSON means an entity was stored, so the item gets the rebuilt entity and
            // the reference columns are not read.
            if (json != null) {
                return new EntityJournalItem(id, timestamp, operationType, syncStatus,
                        readEntity(r.getString("entity_class"), json));
            }
            // A NULL account_id stays null in the rebuilt reference, mirroring how createAll
            // stored a missing account id; entity_type_id is parsed as a NameEntityId.
            String accountId = r.getString("account_id");
            EntityReference<EntityId> reference = new EntityReference<>(EntityId.fromString(r.getString("entity_id")),
                    EntityId.fromString(r.getString("entity_type_id"), NameEntityId.class),
                    accountId == null ? null : EntityId.createEntityId(accountId, UuidEntityId.class));
            return new EntityJournalItem(id, timestamp, operationType, syncStatus, reference);
        }
    };

    /**
     * Loads the class named in entity_class and reads the JSON as that class. A missing class,
     * unreadable JSON or a class that is not an Entity is rethrown as SQLException, the checked
     * exception the row mapper is allowed to throw.
     */
    private static Entity<?, ?> readEntity(String className, String json) throws SQLException {
        try {
            return (Entity<?, ?>) MAPPER.readValue(json, Class.forName(className));
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new SQLException("Cannot read the journal entity of class " + className, e);
        }
    }
}
