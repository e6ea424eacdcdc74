/*
 * Builds a ThreadEntity from one row. The id, name, tier_id and account_id columns go to the
 * constructor, and version and active are set after it.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ThreadEntity;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Thread ResultSet Mapper
 */
public class ThreadResultSetMapper implements ResultSetMapper<ThreadEntity> {

    @Override
    public ThreadEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        ThreadEntity entity = new ThreadEntity(new UuidEntityId(r.getString("id")), r.getString("name"),
                new UuidEntityId(r.getString("tier_id")), new UuidEntityId(r.getString("account_id")));

        // A NULL version or active reads as 0 or false through getLong and getBoolean.
        entity.setVersion(r.getLong("version"));
        entity.setActive(r.getBoolean("active"));
        return entity;
    }
}
