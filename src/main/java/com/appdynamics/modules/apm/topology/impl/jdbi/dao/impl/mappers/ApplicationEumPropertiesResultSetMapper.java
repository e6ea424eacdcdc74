package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEumProperties;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Application EUM Properties ResultSet Mapper
 */
public class ApplicationEumPropertiesResultSetMapper implements ResultSetMapper<ApplicationEumProperties> {

    /**
     * Maps one row to ApplicationEumProperties keyed by application and account. Every id column,
     * including the three eum_ ones, is wrapped in a UuidEntityId with no null or empty check, so
     * each row must carry them.
     */
    @Override
    public ApplicationEumProperties map(int index, ResultSet r, StatementContext ctx) throws SQLException {

        ApplicationEumProperties entity = new ApplicationEumProperties(new UuidEntityId(r.getString("application_id")),
                new UuidEntityId(r.getString("account_id")));

        entity.setFakeComponentId(new UuidEntityId(r.getString("eum_fake_component_id")));
        entity.setFakeNodeId(new UuidEntityId(r.getString("eum_fake_node_id")));
        entity.setLastSynthEventId(new UuidEntityId(r.getString("eum_last_synth_event_id")));
        entity.setEumAppName(r.getString("eum_app_name"));

        return entity;
    }
}
