package com.appdynamics.platform.services.entitystore.jdbi.dao.mappers;

import com.appdynamics.platform.services.entitystore.mappers.EntityRelMappingWithShortSummary;
import com.appdynamics.platform.services.entitystore.model.entity.EntityShortSummary;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Maps the lhsId, rhsId and rhsName columns of a row to the left entity id with the summary of the
 * right entity.
 */
public class EntitySummaryResultSetMapper implements ResultSetMapper<EntityRelMappingWithShortSummary> {

    @Override
    public EntityRelMappingWithShortSummary map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        return new EntityRelMappingWithShortSummary(new UuidEntityId(r.getString("lhsId")),
                new EntityShortSummary(r.getString("rhsId"), r.getString("rhsName")));
    }
}
