/*
 * Reads every row of the backend_properties table as pairs of backend type and property name, with
 * no account or other filter. The only read path is getProperties, which runs one fixed query
 * through a stateless mapper. The CREATOR builds the DAO from a JDBI handle and registers it under
 * the BackendPropertyRowResult type id.
 */
package com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.dao.BackendPropertiesDao;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.BackendPropertyRowResult;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

public class JdbiBackendPropertiesDao implements BackendPropertiesDao {
    private static final String TABLE_NAME = "backend_properties";
    private static final String COLUMN_BACKEND_TYPE = "backend_type";
    private static final String COLUMN_PROPERTY = "property";
    /**
     * Column names are unquoted here. There is no WHERE clause, so each call returns the whole
     * table.
     */
    private static final String GET = "SELECT " + COLUMN_BACKEND_TYPE + ", " + COLUMN_PROPERTY + " FROM " + TABLE_NAME;
    private static final BackendPropertiesMapper MAPPER = new BackendPropertiesMapper();
    /**
     * Type id the CREATOR reports, built from the row result class name.
     */
    private static final NameEntityId BACKEND_PROPERTY_ROW_RESULT_TYPE_ID = EntityId
            .createEntityId(BackendPropertyRowResult.class.getName(), NameEntityId.class);

    private final Handle handle;

    public JdbiBackendPropertiesDao(Handle handle) {
        this.handle = handle;
    }

    /**
     * The backend properties dao creator, used to create an instance of JdbiBackendPropertiesDao
     */
    static final DaoCreator<JdbiBackendPropertiesDao, Handle> CREATOR = new DaoCreator<JdbiBackendPropertiesDao, Handle>() {
        @Override
        public NameEntityId getPersistableTypeId() {
            return BACKEND_PROPERTY_ROW_RESULT_TYPE_ID;
        }

        @Override
        public JdbiBackendPropertiesDao createDao(
                final IdentityAccessClient identityAccessClient,
                final RequestContextSessionService requestContextSessionService,
                final LifeCycleStateRecorder lifeCycleStateRecorder,
                final Handle handle) {
            return new JdbiBackendPropertiesDao(handle);
        }
    };

    @Override
    public Collection<BackendPropertyRowResult> getProperties() {
        // list() collects every mapped row, so an empty table yields an empty collection rather
        // than null.
        return handle.createQuery(GET)
                .map(MAPPER)
                .list();
    }

    private static class BackendPropertiesMapper implements ResultSetMapper<BackendPropertyRowResult> {
        @Override
        public BackendPropertyRowResult map(final int index,
                                            final ResultSet resultSet,
                                            final StatementContext context) throws SQLException {
            // Each row becomes one result object holding the type and the property as strings;
            // either may be null if the column is NULL.
            return new BackendPropertyRowResult(resultSet.getString(COLUMN_BACKEND_TYPE), resultSet.getString(COLUMN_PROPERTY));
        }
    }
}
