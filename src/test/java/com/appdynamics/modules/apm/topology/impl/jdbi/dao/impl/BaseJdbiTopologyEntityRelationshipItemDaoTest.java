/*
 * Points the shared relationship-item DAO test base at the mds_topology schema, keeping both type
 * parameters open for concrete relationship tests in this package.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.entitystore.jdbi.dao.BaseJdbiEntityRelationshipItemDaoTest;
import com.appdynamics.platform.services.entitystore.jdbi.dao.JdbiEntityRelationshipDao;
import com.appdynamics.platform.services.entitystore.model.relationship.EntityRelationshipItem;

public abstract class BaseJdbiTopologyEntityRelationshipItemDaoTest<R extends EntityRelationshipItem, D extends JdbiEntityRelationshipDao<R>>
        extends BaseJdbiEntityRelationshipItemDaoTest<R, D> {

    @Override
    protected String getSchema() {
        return "mds_topology";
    }
}
