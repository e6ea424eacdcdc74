/*
 * Builds an ApplicationEntity from one row. The constructor takes id, name and account_id, and
 * setters fill the remaining state, audit and descriptive fields.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

public class ApplicationResultSetMapper implements ResultSetMapper<ApplicationEntity> {

    @Override
    public ApplicationEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        ApplicationEntity entity = new ApplicationEntity(new UuidEntityId(r.getString("id")), r.getString("name"),
                new UuidEntityId(r.getString("account_id")));
        String modifiedByStr = r.getString("modified_by");
        // The modified_by and created_by columns may hold NULL or an empty string. Both cases give
        // a null id rather than being passed to the UuidEntityId constructor.
        UuidEntityId modifiedBy = modifiedByStr == null || "".equals(modifiedByStr) ? null : new UuidEntityId(modifiedByStr);
        String createdByStr = r.getString("created_by");
        UuidEntityId createdBy = createdByStr == null || "".equals(createdByStr) ? null : new UuidEntityId(createdByStr);

        // JDBC getBoolean and getLong return false and 0 for SQL NULL, so a missing active,
        // version, modified_on or created_on reads as false or 0.
        entity.setActive(r.getBoolean("active"));
        entity.setType(r.getString("type"));
        entity.setVersion(r.getLong("version"));
        entity.setModifiedOn(r.getLong("modified_on"));
        entity.setModifiedBy(modifiedBy);
        entity.setCreatedOn(r.getLong("created_on"));
        entity.setCreatedBy(createdBy);
        entity.setDescription(r.getString("description"));
        entity.setEnvironmentProperties(r.getString("environment_properties"));

        return entity;
    }
}
