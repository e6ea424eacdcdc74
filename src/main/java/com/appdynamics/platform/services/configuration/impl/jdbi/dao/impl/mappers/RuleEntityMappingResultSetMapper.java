/*
 * Turns one row of the rule-to-entity link table into a RuleEntityMapping made of two UUID ids.
 */
package com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl.mappers;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.RuleEntityMapping;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

public class RuleEntityMappingResultSetMapper implements ResultSetMapper<RuleEntityMapping> {

    @Override
    public RuleEntityMapping map(int index,
                                 ResultSet r,
                                 StatementContext ctx) throws SQLException {

        // Both columns are read as strings and wrapped as UuidEntityId; lhs_id becomes the first
        // constructor argument and rhs_id the second, so this order decides which side of the
        // mapping each id lands on.
        RuleEntityMapping entity = new RuleEntityMapping(new UuidEntityId(r.getString("lhs_id")),
                new UuidEntityId(r.getString("rhs_id")));

        return entity;
    }
}
