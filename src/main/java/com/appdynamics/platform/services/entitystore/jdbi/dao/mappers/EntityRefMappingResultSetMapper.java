package com.appdynamics.platform.services.entitystore.jdbi.dao.mappers;

import com.appdynamics.platform.services.entitystore.mappers.EntityRelMappingWithEntityRef;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Maps the lhs_id, rhs_id and rhs_type columns of an entity_relationship row to the left entity id
 * with the reference of the right entity.
 */
public class EntityRefMappingResultSetMapper implements ResultSetMapper<EntityRelMappingWithEntityRef> {

    @Override
    public EntityRelMappingWithEntityRef map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        String rhsType = r.getString("rhs_type");
        EntityReference<UuidEntityId> rhs = new EntityReference<>(new UuidEntityId(r.getString("rhs_id")),
                rhsType == null ? null : new NameEntityId(rhsType), null);
        return new EntityRelMappingWithEntityRef(new UuidEntityId(r.getString("lhs_id")), rhs);
    }
}
