package com.appdynamics.platform.services.entitystore.jdbi.dao;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.entitystore.EntityStoreException;
import com.appdynamics.platform.services.entitystore.dao.VersionedEntityDao;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.model.entity.VersionedEntity;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;

import java.util.List;
import java.util.Map;

import org.skife.jdbi.v2.Handle;

/**
 * JdbiEntityDao of versioned entities, whose table has a modified_on column.
 */
public abstract class JdbiVersionedEntityDao<I extends EntityId, K extends NaturalKey, T extends VersionedEntity<I, K>>
        extends JdbiEntityDao<I, K, T> implements VersionedEntityDao<I, K, T> {

    protected JdbiVersionedEntityDao(IdentityAccessClient identityAccessClient,
                                     RequestContextSessionService requestContextSessionService,
                                     LifeCycleStateRecorder lifeCycleStateRecorder,
                                     Handle handle) {
        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
    }

    /**
     * The entities of the account modified from startTime (inclusive) to endTime (exclusive), oldest
     * first, in pages of limit entities starting at offset. Callers pass the account id, then the
     * page size, then the offset.
     */
    @Override
    public List<T> getEntitiesModifiedBetween(long startTime, long endTime, UuidEntityId accountId,
                                              long limit, long offset) {
        return getHandle()
                .createQuery("SELECT * FROM " + getMappedTableName()
                        + " WHERE modified_on >= :start_time AND modified_on < :end_time AND account_id = :account_id"
                        + " ORDER BY modified_on, id LIMIT :limit OFFSET :offset")
                .bind("start_time", startTime)
                .bind("end_time", endTime)
                .bind("account_id", accountId.getIdString())
                .bind("limit", limit)
                .bind("offset", offset)
                .map(getResultSetMapper())
                .list();
    }

    /**
     * Raises the stored version of the entity by one when it still has the entity's version; throws
     * EntityStoreException when the row is gone or another writer changed it (optimistic locking).
     * The given entity object is not changed.
     */
    public void incrementVersion(T entity) {
        int rows = getHandle()
                .createStatement("UPDATE " + getMappedTableName()
                        + " SET version = version + 1 WHERE id = :id AND version = :version")
                .bind("id", entity.getId().getIdString())
                .bind("version", entity.getVersion())
                .execute();
        if (rows != 1) {
            throw new EntityStoreException("Version " + entity.getVersion() + " of entity "
                    + entity.getId().getIdString() + " is no longer current");
        }
    }

    /**
     * Locks the row of the entity until the end of the transaction; throws EntityStoreException when
     * the entity is not stored.
     */
    public void lock(T entity) {
        List<Map<String, Object>> rows = getHandle()
                .createQuery("SELECT id FROM " + getMappedTableName() + " WHERE id = :id FOR UPDATE")
                .bind("id", entity.getId().getIdString())
                .list();
        if (rows.isEmpty()) {
            throw new EntityStoreException("Entity " + entity.getId().getIdString() + " does not exist");
        }
    }
}
