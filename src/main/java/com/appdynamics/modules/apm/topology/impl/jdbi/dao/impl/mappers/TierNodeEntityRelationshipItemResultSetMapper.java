/*
 * Maps one row linking a tier to a node into a TierNodeEntityRelationshipItem by turning three
 * UUID text columns into typed ids.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierNodeEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Tier, Node Entity Relationship ResultSet Mapper
 */

public class TierNodeEntityRelationshipItemResultSetMapper implements ResultSetMapper<TierNodeEntityRelationshipItem> {

    @Override
    public TierNodeEntityRelationshipItem map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        // Each id comes from EntityId.createEntityId with UuidEntityId as the target. The query
        // must select tier_id, node_id and account_id under these names.
        UuidEntityId tierId = EntityId.createEntityId(r.getString("tier_id"), UuidEntityId.class);
        UuidEntityId nodeId = EntityId.createEntityId(r.getString("node_id"), UuidEntityId.class);
        UuidEntityId accountId = EntityId.createEntityId(r.getString("account_id"), UuidEntityId.class);
        // Constructor order is tier, node, account.
        return new TierNodeEntityRelationshipItem(tierId, nodeId, accountId);
    }
}
