/*
 * Maps one row linking a node to an app agent into a NodeAppAgentEntityRelationshipItem by turning
 * three UUID text columns into typed ids.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.NodeAppAgentEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Node, App Agent Entity Relationship ResultSet Mapper
 */
public class NodeAppAgentEntityRelationshipItemResultSetMapper
        implements ResultSetMapper<NodeAppAgentEntityRelationshipItem> {

    @Override
    public NodeAppAgentEntityRelationshipItem map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        // Each column is converted by EntityId.createEntityId into a UuidEntityId. The query must
        // select node_id, app_agent_id and account_id under these names.
        UuidEntityId nodeId = EntityId.createEntityId(r.getString("node_id"), UuidEntityId.class);
        UuidEntityId appAgentId = EntityId.createEntityId(r.getString("app_agent_id"), UuidEntityId.class);
        UuidEntityId accountId = EntityId.createEntityId(r.getString("account_id"), UuidEntityId.class);
        // Constructor order is node, app agent, account.
        return new NodeAppAgentEntityRelationshipItem(nodeId, appAgentId, accountId);
    }
}
