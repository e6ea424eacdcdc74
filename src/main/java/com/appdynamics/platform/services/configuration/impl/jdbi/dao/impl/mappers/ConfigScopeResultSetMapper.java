/*
 * Maps each JDBI result-set row to a ConfigScopeEntity by passing the whole row to
 * ConfigScopeEntity.Builder, which reads the columns itself.
 */
package com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl.mappers;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeEntity;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Result set mapper for {@link ConfigScopeEntity}
 */
public class ConfigScopeResultSetMapper implements ResultSetMapper<ConfigScopeEntity> {

    @Override
    public ConfigScopeEntity map(int index,
                                 ResultSet r,
                                 StatementContext ctx) throws SQLException {
        // All column reading happens in the Builder, so a change to the scope column names belongs
        // there rather than here.
        return new ConfigScopeEntity.Builder().build(r);
    }
}
