/*
 * Builds a BusinessTransactionEntity from one row. The id, name, application_id and account_id
 * columns go to the constructor, and setters copy flags, timestamps and related ids.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BusinessTransactionEntity;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * BusinessTransaction ResultSet Mapper
 */
public class BusinessTransactionResultSetMapper implements ResultSetMapper<BusinessTransactionEntity> {

    @Override
    public BusinessTransactionEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {

        BusinessTransactionEntity entity = new BusinessTransactionEntity(new UuidEntityId(r.getString("id")),
                r.getString("name"), new UuidEntityId(r.getString("application_id")),
                new UuidEntityId(r.getString("account_id")));

        // JDBC getBoolean and getLong give false and 0 for SQL NULL, so missing active, excluded,
        // background or version values read as false or 0.
        entity.setActive(r.getBoolean("active"));
        entity.setVersion(r.getLong("version"));
        entity.setEntryPointType(r.getString("entry_point_type"));
        entity.setExcluded(r.getBoolean("excluded"));
        entity.setBackground(r.getBoolean("background"));
        // The originating_tier_id column is passed to the UuidEntityId constructor with no blank
        // check, unlike created_node_id below.
        entity.setOriginatingTierId(new UuidEntityId(r.getString("originating_tier_id")));

        // The created_node_id column is optional. A null, empty or whitespace-only value leaves
        // the created node id unset.
        String nodeIdString = r.getString("created_node_id");
        if (StringUtils.isNotBlank(nodeIdString)) {
            entity.setCreatedNodeId(new UuidEntityId(nodeIdString));
        }

        // A NULL modified_on or created_on reads as 0 through getLong.
        entity.setModifiedOn(r.getLong("modified_on"));
        entity.setCreatedOn(r.getLong("created_on"));

        return entity;
    }
}
