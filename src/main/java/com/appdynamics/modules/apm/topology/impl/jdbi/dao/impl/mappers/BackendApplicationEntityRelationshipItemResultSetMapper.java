/*
 * Maps one row linking a backend to an application into a
 * BackendApplicationEntityRelationshipItem, turning three UUID text columns into typed ids.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BackendApplicationEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Backend, Application Entity Relationship ResultSet Mapper
 */
public class BackendApplicationEntityRelationshipItemResultSetMapper
        implements ResultSetMapper<BackendApplicationEntityRelationshipItem> {

    @Override
    public BackendApplicationEntityRelationshipItem map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        // The variable btId holds the backend_id column here. The query must also select
        // application_id and account_id under these names.
        UuidEntityId btId = EntityId.createEntityId(r.getString("backend_id"), UuidEntityId.class);
        UuidEntityId appId = EntityId.createEntityId(r.getString("application_id"), UuidEntityId.class);
        UuidEntityId accountId = EntityId.createEntityId(r.getString("account_id"), UuidEntityId.class);
        // Constructor order is backend, application, account.
        return new BackendApplicationEntityRelationshipItem(btId, appId, accountId);
    }
}
