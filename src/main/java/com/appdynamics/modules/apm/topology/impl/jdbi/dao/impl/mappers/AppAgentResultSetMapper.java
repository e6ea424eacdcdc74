/*
 * Turns one row of a JDBI query into an AppAgentEntity. The id, tier_id and account_id text
 * columns become UUID entity ids, and name and description are copied as read.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.AppAgentEntity;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * App Agent ResultSet Mapper
 */
public class AppAgentResultSetMapper implements ResultSetMapper<AppAgentEntity> {

    @Override
    public AppAgentEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {

        String id = r.getString("id");
        String tierId = r.getString("tier_id");
        String name = r.getString("name");
        String description = r.getString("description");
        String accountId = r.getString("account_id");

        UuidEntityId entityId = EntityId.createEntityId(id, UuidEntityId.class);
        // A NULL tier_id gives a null tier id, so an agent row without a tier still maps; id and
        // account_id are converted with no such check.
        UuidEntityId tierEntityId = tierId == null ? null : EntityId.createEntityId(tierId, UuidEntityId.class);
        UuidEntityId accountEntityId = EntityId.createEntityId(accountId, UuidEntityId.class);
        AppAgentEntity result = new AppAgentEntity(entityId, tierEntityId, name, accountEntityId);
        // Description is not a constructor argument, so it is set after the entity is built.
        result.setDescription(description);
        return result;
    }
}
