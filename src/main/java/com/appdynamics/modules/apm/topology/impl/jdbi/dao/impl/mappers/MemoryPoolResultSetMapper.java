/*
 * Builds a MemoryPoolEntity from one row. The id, name and account_id columns go to the
 * constructor, and version and created_on are set afterwards.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MemoryPoolEntity;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Memory Pool ResultSet Mapper
 */
public class MemoryPoolResultSetMapper implements ResultSetMapper<MemoryPoolEntity> {

    @Override
    public MemoryPoolEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {

        String id = r.getString("id");
        String name = r.getString("name");
        String accountId = r.getString("account_id");
        // getLong returns 0 for SQL NULL, so a missing created_on or version becomes 0.
        long createdOn = r.getLong("created_on");
        long version = r.getLong("version");

        MemoryPoolEntity result = new MemoryPoolEntity(EntityId.createEntityId(id, UuidEntityId.class), name,
                EntityId.createEntityId(accountId, UuidEntityId.class));
        // Version and creation time are not constructor arguments, so they are set through setters
        // after construction.
        result.setVersion(version);
        result.setCreatedOn(createdOn);

        return result;
    }
}
