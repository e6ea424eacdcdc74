/*
 * Maps one row of an application-to-tier link into an ApplicationTierEntityRelationshipItem by
 * turning three UUID text columns into typed ids.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationTierEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Application, Tier Entity Relationship ResultSet Mapper
 */
public class ApplicationTierEntityRelationshipItemResultSetMapper implements ResultSetMapper<ApplicationTierEntityRelationshipItem> {

    @Override
    public ApplicationTierEntityRelationshipItem map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        // Each id is built by EntityId.createEntityId with UuidEntityId as the target class.
        // Columns are read by name, so the query must select application_id, tier_id and
        // account_id.
        UuidEntityId applicationId = EntityId.createEntityId(r.getString("application_id"), UuidEntityId.class);
        UuidEntityId tierId = EntityId.createEntityId(r.getString("tier_id"), UuidEntityId.class);
        UuidEntityId accountId = EntityId.createEntityId(r.getString("account_id"), UuidEntityId.class);
        // Constructor order is application, tier, account.
        return new ApplicationTierEntityRelationshipItem(applicationId, tierId, accountId);
    }
}
