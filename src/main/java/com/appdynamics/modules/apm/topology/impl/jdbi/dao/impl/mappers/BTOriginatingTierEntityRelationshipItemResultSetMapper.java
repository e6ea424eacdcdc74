/*
 * Maps one row linking a business transaction to the tier it originates on into a
 * BTOriginatingTierEntityRelationshipItem, built from three UUID text columns.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BTOriginatingTierEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * BT, Originating Tier Entity Relationship ResultSet Mapper
 */
public class BTOriginatingTierEntityRelationshipItemResultSetMapper
        implements ResultSetMapper<BTOriginatingTierEntityRelationshipItem> {

    @Override
    public BTOriginatingTierEntityRelationshipItem map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        // Each column is converted by EntityId.createEntityId into a UuidEntityId. The query must
        // select business_transaction_id, originating_tier_id and account_id by these names.
        UuidEntityId btId = EntityId.createEntityId(r.getString("business_transaction_id"), UuidEntityId.class);
        UuidEntityId originatingTierId = EntityId.createEntityId(r.getString("originating_tier_id"), UuidEntityId.class);
        UuidEntityId accountId = EntityId.createEntityId(r.getString("account_id"), UuidEntityId.class);
        // Constructor order is business transaction, originating tier, account.
        return new BTOriginatingTierEntityRelationshipItem(btId, originatingTierId, accountId);
    }
}
