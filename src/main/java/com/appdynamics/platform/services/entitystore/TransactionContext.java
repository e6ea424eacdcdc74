package com.appdynamics.platform.services.entitystore;

import com.appdynamics.platform.services.entitystore.dao.BaseDao;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;

/**
 * The per-transaction context, which can be used to access the data access objects that needs to be used in the
 * transactional scope.
 */
public interface TransactionContext {

    /**
     * Return the relevant data access object for accessing the given entity type. The returned instance will be already
     * initialized with the correct persistence handle which gives it the ability to write to the store.
     *
     * @param nameId the entity type that is accepted by the DAO
     * @return the dao for accessing the entity
     */
    <T extends BaseDao<?>> T getDao(NameEntityId nameId);

    /**
     * Return the relevant data access object for accessing the given entity type. The returned instance will be already
     * initialized with the correct persistence handle which gives it the ability to write to the store.
     *
     * @param entityType the entity type that is accepted by the DAO
     * @param <A>        the generic entity type accepted by the DAO
     * @param <D>        the generic data access object type
     * @return the dao for accessing the entity
     */
    <A extends Persistable, D extends BaseDao<A>> D getDao(Class<A> entityType);

    /**
     * Return the current persistence handle.
     *
     * @param <H> the generic type of the handle
     * @return the persistence handle to the store
     */
    <H> H getPersistenceHandle();
}
