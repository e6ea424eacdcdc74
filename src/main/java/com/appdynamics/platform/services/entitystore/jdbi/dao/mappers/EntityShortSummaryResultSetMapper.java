/*
 * Maps each query row to an EntityShortSummary by reading the id and name columns as strings.
 */
package com.appdynamics.platform.services.entitystore.jdbi.dao.mappers;

import com.appdynamics.platform.services.entitystore.model.entity.EntityShortSummary;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Maps the id and name columns of a row to an EntityShortSummary.
 */
public class EntityShortSummaryResultSetMapper implements ResultSetMapper<EntityShortSummary> {

    @Override
    public EntityShortSummary map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        // Null column values pass through as null fields; only the two named columns are read.
        return new EntityShortSummary(r.getString("id"), r.getString("name"));
    }
}
