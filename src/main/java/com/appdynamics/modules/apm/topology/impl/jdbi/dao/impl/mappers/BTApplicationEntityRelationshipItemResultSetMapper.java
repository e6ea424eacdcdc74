/*
 * Maps one row linking a business transaction to its application into a
 * BTApplicationEntityRelationshipItem, with each of the three UUID columns turned into a typed id.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BTApplicationEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * BT, Application Entity Relationship ResultSet Mapper
 */
public class BTApplicationEntityRelationshipItemResultSetMapper implements ResultSetMapper<BTApplicationEntityRelationshipItem> {

    @Override
    public BTApplicationEntityRelationshipItem map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        // Columns are read by name, so the query must select business_transaction_id,
        // application_id and account_id.
        UuidEntityId btId = EntityId.createEntityId(r.getString("business_transaction_id"), UuidEntityId.class);
        UuidEntityId appId = EntityId.createEntityId(r.getString("application_id"), UuidEntityId.class);
        UuidEntityId accountId = EntityId.createEntityId(r.getString("account_id"), UuidEntityId.class);
        // Constructor order is business transaction, application, account.
        return new BTApplicationEntityRelationshipItem(btId, appId, accountId);
    }
}
