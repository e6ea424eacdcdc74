/*
 * Turns one user row into a UserEntity through the entity's builder, parsing both ids and the
 * optional provider type from their stored strings.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl.mappers;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.UserEntity;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * user ResultSet Mapper
 */
public class UserResultSetMapper implements ResultSetMapper<UserEntity> {

    @Override
    public UserEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        UuidEntityId id = UuidEntityId.createEntityId(r.getString("id"), UuidEntityId.class);
        UuidEntityId accountId = UuidEntityId.createEntityId(r.getString("account_id"), UuidEntityId.class);
        // A NULL security_provider_type gives a null type; any other value must equal a
        // SecurityProviderType constant name, as JdbiUserDao writes it, or valueOf throws.
        String providerType = r.getString("security_provider_type");

        // getLong and getBoolean map SQL NULL to 0 and false, so missing version, modified_on,
        // active or hidden values read as those.
        return UserEntity.newBuilder(id, accountId)
                .setVersion(r.getLong("version"))
                .setModifiedOn(r.getLong("modified_on"))
                .setActive(r.getBoolean("active"))
                .setName(r.getString("name"))
                .setDisplayName(r.getString("display_name"))
                .setEmail(r.getString("email"))
                .setHashedPassword(r.getString("hashed_password"))
                .setPreferences(r.getString("preferences"))
                .setHidden(r.getBoolean("hidden"))
                .setSecurityProviderType(providerType == null ? null : Model.SecurityProviderType.valueOf(providerType))
                .setProviderUniqueName(r.getString("provider_unique_name"))
                .build();
    }
}
