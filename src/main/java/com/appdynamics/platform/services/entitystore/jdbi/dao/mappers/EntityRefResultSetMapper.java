/*
 * Turns each row of a JDBI query into an EntityReference for one side of a relationship. The side
 * is fixed once per mapper instance. Every reference gets the same account given at construction,
 * since the account is not read from the row.
 */
package com.appdynamics.platform.services.entitystore.jdbi.dao.mappers;

import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Maps an entity_relationship row to the reference of its left (lhs_id, lhs_type) or right
 * (rhs_id, rhs_type) entity, in the given account.
 */
public class EntityRefResultSetMapper implements ResultSetMapper<EntityReference<?>> {

    private final boolean lhs;
    private final UuidEntityId accountId;

    public EntityRefResultSetMapper(boolean lhs, UuidEntityId accountId) {
        this.lhs = lhs;
        this.accountId = accountId;
    }

    @Override
    public EntityReference<?> map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        // One flag picks both the id and the type column, so a mapper for the left side never
        // mixes in rhs_type.
        String id = r.getString(lhs ? "lhs_id" : "rhs_id");
        String type = r.getString(lhs ? "lhs_type" : "rhs_type");
        // A null type column gives a reference with a null type id rather than a NameEntityId
        // wrapping null.
        return new EntityReference<>(new UuidEntityId(id), type == null ? null : new NameEntityId(type), accountId);
    }
}
