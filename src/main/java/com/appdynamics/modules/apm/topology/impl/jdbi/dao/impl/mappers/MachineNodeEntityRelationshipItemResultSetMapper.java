/*
 * Maps one row linking a machine to a node into a MachineNodeEntityRelationshipItem by turning
 * three UUID text columns into typed ids.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MachineNodeEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * machine, node Entity Relationship ResultSet Mapper
 */
public class MachineNodeEntityRelationshipItemResultSetMapper implements ResultSetMapper<MachineNodeEntityRelationshipItem> {

    @Override
    public MachineNodeEntityRelationshipItem map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        // Each id comes from EntityId.createEntityId with UuidEntityId as the target. The query
        // must select machine_id, node_id and account_id under these names.
        UuidEntityId machineId = EntityId.createEntityId(r.getString("machine_id"), UuidEntityId.class);
        UuidEntityId nodeId = EntityId.createEntityId(r.getString("node_id"), UuidEntityId.class);
        UuidEntityId accountId = EntityId.createEntityId(r.getString("account_id"), UuidEntityId.class);
        // Constructor order is machine, node, account.
        return new MachineNodeEntityRelationshipItem(machineId, nodeId, accountId);
    }
}
