package com.appdynamics.platform.services.entitystore.jdbi.dao;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.entitystore.dao.VersionedEntityDao;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.model.entity.VersionedEntity;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;

import java.util.List;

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
     * The entities modified from startTime (inclusive) to endTime (exclusive), oldest first, in
     * pages of limit entities starting at offset. The object definition id is the entity type
     * asked for; each DAO serves one entity type.
     */
    @Override
    public List<T> getEntitiesModifiedBetween(long startTime, long endTime, UuidEntityId objectDefinitionId,
                                              long offset, long limit) {
        return getHandle()
                .createQuery("SELECT * FROM " + getMappedTableName()
                        + " WHERE modified_on >= :start_time AND modified_on < :end_time"
                        + " ORDER BY modified_on, id LIMIT :limit OFFSET :offset")
                .bind("start_time", startTime)
                .bind("end_time", endTime)
                .bind("limit", limit)
                .bind("offset", offset)
                .map(getResultSetMapper())
                .list();
    }
}
