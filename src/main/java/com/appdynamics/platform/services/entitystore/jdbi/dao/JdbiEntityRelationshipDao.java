/*
 * Holds the JDBI handle for relationship DAO subclasses while passing the state recorder up to
 * BaseEntityRelationshipDao; subclasses supply the table name.
 */
package com.appdynamics.platform.services.entitystore.jdbi.dao;

import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.dao.BaseEntityRelationshipDao;
import com.appdynamics.platform.services.entitystore.model.relationship.EntityRelationshipItem;

import org.skife.jdbi.v2.Handle;

/**
 * Relationship DAO on a relational table accessed through a JDBI handle.
 */
public abstract class JdbiEntityRelationshipDao<T extends EntityRelationshipItem> extends BaseEntityRelationshipDao<T> {

    private final Handle handle;

    protected JdbiEntityRelationshipDao(LifeCycleStateRecorder recorder, Handle handle) {
        super(recorder);
        this.handle = handle;
    }

    /**
     * Subclasses reach the constructor's handle only through this accessor, as the field is
     * private.
     */
    protected Handle getHandle() {
        return handle;
    }

    public abstract String getMappedTableName();
}
