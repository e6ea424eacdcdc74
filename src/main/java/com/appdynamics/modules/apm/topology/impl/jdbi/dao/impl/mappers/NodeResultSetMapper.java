/*
 * Builds a NodeEntity from one row. The id, tier_id, name and account_id columns feed the
 * constructor, and setters copy type, version, local identifiers, license units, machine id and
 * timestamps.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.NodeEntity;
import com.appdynamics.modules.apm.topology.model.NodeType;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Node ResultSet Mapper
 */
public class NodeResultSetMapper implements ResultSetMapper<NodeEntity> {

    @Override
    public NodeEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {

        String id = r.getString("id");
        String tierIdStr = r.getString("tier_id");
        UuidEntityId tierId = null;
        // A NULL or empty tier_id leaves tierId null, so a node row without a tier still maps; any
        // other value is converted to a UuidEntityId.
        if (tierIdStr != null && !"".equals(tierIdStr)) {
            tierId = EntityId.createEntityId(tierIdStr, UuidEntityId.class);
        }
        String name = r.getString("name");
        String accountId = r.getString("account_id");

        NodeEntity result = new NodeEntity(EntityId.createEntityId(id, UuidEntityId.class), tierId, name,
                EntityId.createEntityId(accountId, UuidEntityId.class));
        result.setActive(r.getBoolean("active"));
        // The type column is passed as text to NodeType.fromString, which produces the enum value
        // stored on the entity.
        result.setType(NodeType.fromString(r.getString("type")));
        result.setVersion(r.getLong("version"));
        result.setUniqueLocalId(r.getString("unique_local_id"));
        result.setSha1OfUniqueLocalId(r.getString("unique_local_id_sha1"));
        // getInt returns 0 for SQL NULL, so a missing license unit count reads as 0.
        result.setNumberOfLicenseUnits(r.getInt("number_of_license_units"));
        String machineId = r.getString("machine_id");
        // Only NULL counts as absent for machine_id; any other value, including an empty string,
        // goes to createEntityId.
        result.setMachineId(machineId == null ? null : EntityId.createEntityId(machineId, UuidEntityId.class));
        result.setModifiedOn(r.getLong("modified_on"));
        result.setCreatedOn(r.getLong("created_on"));

        return result;
    }
}
