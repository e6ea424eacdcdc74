/*
 * Turns one row of a tier query result into a TierEntity for JDBI. The id, name, application and
 * account columns go into the constructor, and each other column is copied onto the entity through
 * a setter. Every value is read by column label, so the query's select list must use these exact
 * column names.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity;
import com.appdynamics.modules.apm.topology.model.TierType;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

public class TierResultSetMapper implements ResultSetMapper<TierEntity> {

  public TierEntity map(int index, ResultSet rs, StatementContext ctx) throws SQLException {
    TierEntity entity = new TierEntity(new UuidEntityId(rs.getString("id")),
                                       rs.getString("name"),
                                       new UuidEntityId(rs.getString("application_id")),
                                       new UuidEntityId(rs.getString("account_id")));
    // For SQL NULL, JDBC's getBoolean, getLong and getInt return false or 0. A missing flag,
    // version, limit or timestamp therefore reads as false or 0, never as null.
    entity.setActive(rs.getBoolean("active"));
    entity.setVersion(rs.getLong("version"));
    entity.setType(TierType.fromString(rs.getString("type")));
    entity.setDescription(rs.getString("description"));
    entity.setScalingEnabled(rs.getBoolean("is_scaling_enabled"));
    entity.setVisualization(rs.getString("visualization"));
    entity.setMatchPointConfigChangeTimestamp(rs.getLong("match_point_config_change_timestamp"));
    entity.setDiscoveredBtLimit(rs.getInt("discovered_bt_limit"));
    entity.setBtTimestampMs(rs.getLong("bt_timestamp_ms"));
    entity.setModifiedOn(rs.getLong("modified_on"));
    entity.setCreatedOn(rs.getLong("created_on"));
    return entity;
  }
}
