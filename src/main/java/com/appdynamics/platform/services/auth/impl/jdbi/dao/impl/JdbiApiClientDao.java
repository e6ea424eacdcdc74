/*
 * Adapts the generic auth-entity DAO it extends to the api_client table and its api_client_tags
 * tag table. It gives ten value columns and binds them from an entity. Its natural key pairs
 * client name with owning account, bound under a caller-chosen suffix. Deletes take the inherited
 * soft-delete path. Two direct statements set or clear a client's temporary token on the same
 * Handle without touching version or modified_on, and the mapper reads every column back by name.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.ApiClientEntity;
import com.appdynamics.platform.services.entitystore.model.key.AccountAndNameNaturalKey;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.SQLStatement;
import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Jdbi DAO of the API clients of the auth store (table api_client). Deleted clients stay as inactive rows.
 */
public class JdbiApiClientDao extends JdbiAuthEntityDao<AccountAndNameNaturalKey, ApiClientEntity> {

    /**
     * Pairs the API client type id with a constructor call, so each createDao call yields a new
     * DAO over the given Handle.
     */
    static final DaoCreator<JdbiApiClientDao, Handle> CREATOR =
            new DaoCreator<JdbiApiClientDao, Handle>() {
                @Override
                public NameEntityId getPersistableTypeId() {
                    return AuthMetadata.API_CLIENT_ENTITY_TYPE_ID;
                }

                @Override
                public JdbiApiClientDao createDao(IdentityAccessClient identityAccessClient,
                                        RequestContextSessionService requestContextSessionService,
                                        LifeCycleStateRecorder lifeCycleStateRecorder,
                                        Handle persistenceHandle) {
                    return new JdbiApiClientDao(identityAccessClient, requestContextSessionService,
                            lifeCycleStateRecorder, persistenceHandle);
                }
            };

    /**
     * These names must match the parameters bound in bindValues one for one; the temporary token
     * columns are also written by updateTemporaryToken and clearTemporaryToken.
     */
    private static final List<String> VALUE_COLUMNS = Arrays.asList(
            "version",
            "modified_on",
            "active",
            "name",
            "description",
            "secret",
            "default_token_ttl",
            "temporary_token",
            "temporary_token_ttl",
            "token_creation_timestamp");

    public JdbiApiClientDao(IdentityAccessClient identityAccessClient,
                  RequestContextSessionService requestContextSessionService,
                  LifeCycleStateRecorder lifeCycleStateRecorder,
                  Handle handle) {
        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
    }

    @Override
    public String getMappedTableName() {
        return "api_client";
    }

    @Override
    protected String getTagsTableName() {
        return "api_client_tags";
    }

    @Override
    protected boolean isSoftDelete() {
        // Returning true switches the inherited delete path for this table to soft delete.
        return true;
    }

    @Override
    protected List<String> getValueColumns() {
        return VALUE_COLUMNS;
    }

    @Override
    protected <S extends SQLStatement<S>> S bindValues(S statement, ApiClientEntity entity) {
        // Binds exactly the ten names in VALUE_COLUMNS; id and account_id are not bound here.
        return statement
                .bind("version", entity.getVersion())
                .bind("modified_on", entity.getModifiedOn())
                .bind("active", entity.isActive())
                .bind("name", entity.getName())
                .bind("description", entity.getDescription())
                .bind("secret", entity.getSecret())
                .bind("default_token_ttl", entity.getDefaultTokenTtl())
                .bind("temporary_token", entity.getTemporaryToken())
                .bind("temporary_token_ttl", entity.getTemporaryTokenTtl())
                .bind("token_creation_timestamp", entity.getTokenCreationTimeStamp());
    }

    @Override
    protected String getNaturalKeyCondition(String suffix) {
        // Both parts take the suffix: "_1" gives "name = :name_1 AND account_id =
        // :key_account_id_1"; the account part uses its own parameter name rather than
        // :account_id.
        return "name = :name" + suffix + " AND account_id = :key_account_id" + suffix;
    }

    @Override
    protected void bindNaturalKey(Query<Map<String, Object>> query, AccountAndNameNaturalKey key, String suffix) {
        // The suffix must match the one passed to getNaturalKeyCondition; the account id is bound
        // as its id string.
        query.bind("name" + suffix, key.getName()).bind("key_account_id" + suffix, key.getAccountId().getIdString());
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithAllowedList() {
        throw new UnsupportedOperationException("Not used yet.");
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithDeniedList() {
        throw new UnsupportedOperationException("Not used yet.");
    }

    @Override
    protected ResultSetMapper<ApiClientEntity> getResultSetMapper() {
        // A new mapper is returned on each call and reads columns by name.
        return new ResultSetMapper<ApiClientEntity>() {
            @Override
            public ApiClientEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
                UuidEntityId id = UuidEntityId.createEntityId(r.getString("id"), UuidEntityId.class);
                UuidEntityId accountId = UuidEntityId.createEntityId(r.getString("account_id"), UuidEntityId.class);
                ApiClientEntity entity = new ApiClientEntity(id, r.getString("name"), accountId);
                entity.setDescription(r.getString("description"));
                entity.setSecret(r.getString("secret"));
                // JDBC getLong gives 0 for SQL NULL, so a client with no temporary token reads a
                // TTL and creation time of 0.
                entity.setDefaultTokenTtl(r.getLong("default_token_ttl"));
                entity.setTemporaryToken(r.getString("temporary_token"));
                entity.setTemporaryTokenTtl(r.getLong("temporary_token_ttl"));
                entity.setTokenCreationTimeStamp(r.getLong("token_creation_timestamp"));
                entity.setVersion(r.getLong("version"));
                entity.setModifiedOn(r.getLong("modified_on"));
                entity.setActive(r.getBoolean("active"));
                return entity;
            }
        };
    }

    @Override
    protected AccessibleEntityType getRbacEntityType() {
        // API clients have their own RBAC type, unlike account sources.
        return AccessibleEntityType.API_CLIENT;
    }

    /**
     * Stores a temporary token of the API client, with its lifetime and creation time (epoch
     * seconds).
     */
    public void updateTemporaryToken(String apiClientId, String temporaryToken, long temporaryTokenTtl,
                                     long tokenCreationTimeStamp) {
        // Only the three token columns change, so version and modified_on stay as they were, and
        // an unknown id updates zero rows without error.
        getHandle().createStatement("UPDATE api_client SET temporary_token = :temporary_token, "
                + "temporary_token_ttl = :temporary_token_ttl, token_creation_timestamp = :token_creation_timestamp "
                + "WHERE id = :id")
                .bind("temporary_token", temporaryToken)
                .bind("temporary_token_ttl", temporaryTokenTtl)
                .bind("token_creation_timestamp", tokenCreationTimeStamp)
                .bind("id", apiClientId)
                .execute();
    }

    /**
     * Removes the temporary token of the API client.
     */
    public void clearTemporaryToken(String apiClientId) {
        // The token becomes NULL and its creation time 0, while temporary_token_ttl keeps its last
        // value.
        getHandle().createStatement("UPDATE api_client SET temporary_token = NULL, token_creation_timestamp = 0 "
                + "WHERE id = :id")
                .bind("id", apiClientId)
                .execute();
    }
}
