/*
 * Maps API key entities to rows of one table and back, using the shared auth DAO SQL. The base
 * class builds the insert, update, delete and select statements from the column list and
 * natural-key condition given here. It fills the value parameters through bindValues and turns
 * each result row into an ApiKeyEntity with the row mapper. The natural key is a name within an
 * account. Because soft delete is on, the base class's reads by id, key or tag, and of all rows,
 * add an active filter.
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
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.ApiKeyEntity;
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
 * Jdbi DAO of the API keys of the auth store (table api_key). Deleted keys stay as inactive rows.
 */
public class JdbiApiKeyDao extends JdbiAuthEntityDao<AccountAndNameNaturalKey, ApiKeyEntity> {

    /**
     * Factory registered by the auth DAO module. It ties this DAO to the API key entity type id
     * and builds a new DAO around the handle passed to each call.
     */
    static final DaoCreator<JdbiApiKeyDao, Handle> CREATOR =
            new DaoCreator<JdbiApiKeyDao, Handle>() {
                @Override
                public NameEntityId getPersistableTypeId() {
                    return AuthMetadata.API_KEY_ENTITY_TYPE_ID;
                }

                @Override
                public JdbiApiKeyDao createDao(IdentityAccessClient identityAccessClient,
                                        RequestContextSessionService requestContextSessionService,
                                        LifeCycleStateRecorder lifeCycleStateRecorder,
                                        Handle persistenceHandle) {
                    return new JdbiApiKeyDao(identityAccessClient, requestContextSessionService,
                            lifeCycleStateRecorder, persistenceHandle);
                }
            };

    /**
     * Value columns written on insert and update, besides id and account_id. Each name must match
     * a parameter bound in bindValues and a column read by the row mapper. The shared update SQL
     * assigns version as version + 1 instead of using the bound value.
     */
    private static final List<String> VALUE_COLUMNS = Arrays.asList(
            "version",
            "modified_on",
            "active",
            "name",
            "api_key",
            "description",
            "expiry_date",
            "can_expire",
            "enabled");

    public JdbiApiKeyDao(IdentityAccessClient identityAccessClient,
                  RequestContextSessionService requestContextSessionService,
                  LifeCycleStateRecorder lifeCycleStateRecorder,
                  Handle handle) {
        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
    }

    @Override
    public String getMappedTableName() {
        return "api_key";
    }

    @Override
    protected String getTagsTableName() {
        return "api_key_tags";
    }

    /**
     * Returning true turns on the active = true filter in the shared reads, so deleted keys drop
     * out of lookups while their rows remain.
     */
    @Override
    protected boolean isSoftDelete() {
        return true;
    }

    @Override
    protected List<String> getValueColumns() {
        return VALUE_COLUMNS;
    }

    /**
     * Binds one named parameter per value column. The order does not matter because binding is by
     * name.
     */
    @Override
    protected <S extends SQLStatement<S>> S bindValues(S statement, ApiKeyEntity entity) {
        return statement
                .bind("version", entity.getVersion())
                .bind("modified_on", entity.getModifiedOn())
                .bind("active", entity.isActive())
                .bind("name", entity.getName())
                .bind("api_key", entity.getKey())
                .bind("description", entity.getDescription())
                .bind("expiry_date", entity.getExpiryDate())
                .bind("can_expire", entity.isCanExpire())
                .bind("enabled", entity.isEnabled());
    }

    /**
     * The account parameter is key_account_id rather than account_id because the shared reads
     * already use :account_id for the current account. Example: suffix _0 gives name = :name_0 AND
     * account_id = :key_account_id_0.
     */
    @Override
    protected String getNaturalKeyCondition(String suffix) {
        return "name = :name" + suffix + " AND account_id = :key_account_id" + suffix;
    }

    /**
     * Binds the parameters named by getNaturalKeyCondition under the same suffix; the account goes
     * in as its id string.
     */
    @Override
    protected void bindNaturalKey(Query<Map<String, Object>> query, AccountAndNameNaturalKey key, String suffix) {
        query.bind("name" + suffix, key.getName()).bind("key_account_id" + suffix, key.getAccountId().getIdString());
    }

    /**
     * Allowed-list and denied-list reads are not supported for API keys: both throw
     * IllegalStateException.
     */
    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithAllowedList() {
        throw new IllegalStateException("Not used yet.");
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithDeniedList() {
        throw new IllegalStateException("Not used yet.");
    }

    /**
     * Turns one result row into an ApiKeyEntity: the ids are parsed from the id and account_id
     * strings, and the other values are read by column name. Version, modified_on and active are
     * set after construction because the constructor call passes none of them.
     */
    @Override
    protected ResultSetMapper<ApiKeyEntity> getResultSetMapper() {
        return new ResultSetMapper<ApiKeyEntity>() {
            @Override
            public ApiKeyEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
                UuidEntityId id = UuidEntityId.createEntityId(r.getString("id"), UuidEntityId.class);
                UuidEntityId accountId = UuidEntityId.createEntityId(r.getString("account_id"), UuidEntityId.class);
                ApiKeyEntity entity = new ApiKeyEntity(id, r.getString("name"), r.getString("api_key"), accountId,
                        r.getLong("expiry_date"), r.getBoolean("can_expire"), r.getBoolean("enabled"),
                        r.getString("description"));
                entity.setVersion(r.getLong("version"));
                entity.setModifiedOn(r.getLong("modified_on"));
                entity.setActive(r.getBoolean("active"));
                return entity;
            }
        };
    }

    /**
     * Entity type used for access checks on API keys.
     */
    @Override
    protected AccessibleEntityType getRbacEntityType() {
        return AccessibleEntityType.API_KEY;
    }
}
