/*
 * Builds a BackendEntity from one row. The id, application_id and account_id columns go to the
 * constructor, the exit point and identifier columns are copied directly, and four optional
 * columns are applied only when they hold text.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BackendEntity;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Backend ResultSet Mapper
 */
public class BackendResultSetMapper implements ResultSetMapper<BackendEntity> {

    @Override
    public BackendEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {

        BackendEntity entity = new BackendEntity(new UuidEntityId(r.getString("id")),
                new UuidEntityId(r.getString("application_id")),
                new UuidEntityId(r.getString("account_id")));

        // JDBC getBoolean and getLong return false and 0 for SQL NULL, so a missing active or
        // version reads as false or 0.
        entity.setActive(r.getBoolean("active"));
        entity.setVersion(r.getLong("version"));
        entity.setExitPointType(r.getString("exit_point_type"));
        entity.setExitPointSubtype(r.getString("exit_point_subtype"));
        entity.setIdentifierProperties(r.getString("identifier_properties"));

        // StringUtils.isNotBlank rejects null, empty and whitespace-only values. For such a name
        // the setter is not called, and the field keeps whatever the constructor left.
        String name = r.getString("name");
        if (StringUtils.isNotBlank(name)) {
            entity.setName(name);
        }

        String discovered = r.getString("discovered");
        if (StringUtils.isNotBlank(discovered)) {
            entity.setDiscovered(discovered);
        }

        // The node_id and tier_id columns are optional. They are parsed into UuidEntityId only
        // when non-blank; for example, a whitespace-only tier_id leaves the tier id unset instead
        // of being parsed.
        String nodeIdString = r.getString("node_id");
        if (StringUtils.isNotBlank(nodeIdString)) {
            entity.setNodeId(new UuidEntityId(nodeIdString));
        }

        String tierIdString = r.getString("tier_id");
        if (StringUtils.isNotBlank(tierIdString)) {
            entity.setTierId(new UuidEntityId(tierIdString));
        }

        return entity;
    }
}
