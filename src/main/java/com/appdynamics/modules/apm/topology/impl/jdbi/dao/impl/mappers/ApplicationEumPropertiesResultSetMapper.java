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
     * Maps one row to ApplicationEumProperties keyed by application and account. The three eum_ id
     * columns are stored as NULL when absent and map back to null.
     */
    @Override
    public ApplicationEumProperties map(int index, ResultSet r, StatementContext ctx) throws SQLException {

        ApplicationEumProperties entity = new ApplicationEumProperties(new UuidEntityId(r.getString("application_id")),
                new UuidEntityId(r.getString("account_id")));

        entity.setFakeComponentId(UuidEntityId.safeGetUUIDEntityId(r.getString("eum_fake_component_id")));
        entity.setFakeNodeId(UuidEntityId.safeGetUUIDEntityId(r.getString("eum_fake_node_id")));
        entity.setLastSynthEventId(UuidEntityId.safeGetUUIDEntityId(r.getString("eum_last_synth_event_id")));
        entity.setEumAppName(r.getString("eum_app_name"));

        return entity;
    }
}
