/*
 * Maps each JDBI result-set row to a ConfigRuleEntity by passing the row to the entity's Builder,
 * which picks the concrete rule subclass from the row's rule_type column.
 */
package com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl.mappers;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigRuleEntity;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Result set mapper for {@link ConfigRuleEntity}
 */
public class ConfigRuleResultSetMapper implements ResultSetMapper<ConfigRuleEntity> {

    @Override
    public ConfigRuleEntity map(int index,
                                ResultSet r,
                                StatementContext ctx) throws SQLException {
        // Returns null for any row whose rule_type is not TX_MATCH_RULE, because the Builder only
        // builds that type.
        return new ConfigRuleEntity.Builder().build(r);
    }
}
