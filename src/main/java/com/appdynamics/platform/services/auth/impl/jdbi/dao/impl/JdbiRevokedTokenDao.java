/*
 * Stores revoked tokens, one row per token, through the shared auth DAO SQL, and adds its own
 * account read and purge. The base class builds inserts, updates, deletes and selects from the
 * columns and natural-key condition given here, with bindValues and the row mapper converting
 * between entity and row. The natural key is the token string alone. Soft delete stays off, so
 * removed tokens are deleted outright. purgeExpiredTokens removes expired rows in bounded batches,
 * so a caller can clear a large backlog by calling it again while it returns batchSize.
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
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.RevokedTokenEntity;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.SQLStatement;
import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Jdbi DAO of the revoked tokens of the auth store (table revoked_token). Times are epoch seconds.
 */
public class JdbiRevokedTokenDao extends JdbiAuthEntityDao<NameNaturalKey, RevokedTokenEntity> {

    /**
     * Factory given to the auth DAO module. It ties this DAO to the revoked token entity type id
     * and builds a new DAO around each handle it is given.
     */
    static final DaoCreator<JdbiRevokedTokenDao, Handle> CREATOR =
            new DaoCreator<JdbiRevokedTokenDao, Handle>() {
                @Override
                public NameEntityId getPersistableTypeId() {
                    return AuthMetadata.REVOKED_TOKEN_ENTITY_TYPE_ID;
                }

                @Override
                public JdbiRevokedTokenDao createDao(IdentityAccessClient identityAccessClient,
                                        RequestContextSessionService requestContextSessionService,
                                        LifeCycleStateRecorder lifeCycleStateRecorder,
                                        Handle persistenceHandle) {
                    return new JdbiRevokedTokenDao(identityAccessClient, requestContextSessionService,
                            lifeCycleStateRecorder, persistenceHandle);
                }
            };

    /**
     * token, ttl and creation_time hold the revoked token data. The other three are the version
     * and state columns that the shared update SQL and the mapper use.
     */
    private static final List<String> VALUE_COLUMNS = Arrays.asList(
            "version",
            "modified_on",
            "active",
            "token",
            "ttl",
            "creation_time");

    public JdbiRevokedTokenDao(IdentityAccessClient identityAccessClient,
                  RequestContextSessionService requestContextSessionService,
                  LifeCycleStateRecorder lifeCycleStateRecorder,
                  Handle handle) {
        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
    }

    @Override
    public String getMappedTableName() {
        return "revoked_token";
    }

    @Override
    protected String getTagsTableName() {
        return "revoked_token_tags";
    }

    @Override
    protected List<String> getValueColumns() {
        return VALUE_COLUMNS;
    }

    /**
     * Binds one named parameter per value column; creation_time and ttl are bound as the entity
     * holds them, in epoch seconds.
     */
    @Override
    protected <S extends SQLStatement<S>> S bindValues(S statement, RevokedTokenEntity entity) {
        return statement
                .bind("version", entity.getVersion())
                .bind("modified_on", entity.getModifiedOn())
                .bind("active", entity.isActive())
                .bind("token", entity.getToken())
                .bind("ttl", entity.getTtl())
                .bind("creation_time", entity.getCreationTime());
    }

    /**
     * Example: suffix _2 gives token = :token_2. The key has no account term, but the shared reads
     * still add the account condition.
     */
    @Override
    protected String getNaturalKeyCondition(String suffix) {
        return "token = :token" + suffix;
    }

    /**
     * The token string is carried in the name of the natural key.
     */
    @Override
    protected void bindNaturalKey(Query<Map<String, Object>> query, NameNaturalKey key, String suffix) {
        query.bind("token" + suffix, key.getName());
    }

    /**
     * Allowed-list and denied-list reads are not supported here: both throw
     * UnsupportedOperationException.
     */
    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithAllowedList() {
        throw new UnsupportedOperationException("Not used yet.");
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithDeniedList() {
        throw new UnsupportedOperationException("Not used yet.");
    }

    /**
     * The entity is built from its ids, token, ttl and creation time. A SQL NULL in ttl or
     * creation_time comes back as 0, as JDBC's getLong specifies.
     */
    @Override
    protected ResultSetMapper<RevokedTokenEntity> getResultSetMapper() {
        return new ResultSetMapper<RevokedTokenEntity>() {
            @Override
            public RevokedTokenEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
                UuidEntityId id = UuidEntityId.createEntityId(r.getString("id"), UuidEntityId.class);
                UuidEntityId accountId = UuidEntityId.createEntityId(r.getString("account_id"), UuidEntityId.class);
                RevokedTokenEntity entity = new RevokedTokenEntity(id, accountId, r.getString("token"), r.getLong("ttl"),
                        r.getLong("creation_time"));
                entity.setVersion(r.getLong("version"));
                entity.setModifiedOn(r.getLong("modified_on"));
                entity.setActive(r.getBoolean("active"));
                return entity;
            }
        };
    }

    /**
     * Access checks on revoked tokens use the API client entity type.
     */
    @Override
    protected AccessibleEntityType getRbacEntityType() {
        return AccessibleEntityType.API_CLIENT;
    }

    /**
     * The revoked tokens of the given account.
     */
    public Collection<RevokedTokenEntity> getRevokedTokensForAccount(String accountId) {
        // Matches on account_id only, with no root-account widening and no account check of the
        // caller, so the root account sees just its own tokens.
        return getHandle().createQuery("SELECT * FROM revoked_token WHERE account_id = :token_account_id")
                .bind("token_account_id", accountId)
                .map(getResultSetMapper())
                .list();
    }

    /**
     * Deletes at most batchSize revoked tokens that have expired by now, and returns how many were
     * deleted.
     */
    public int purgeExpiredTokens(int batchSize) {
        // A token counts as expired once creation_time + ttl is below the current epoch second,
        // which is milliseconds divided by 1000. Example: a token created at 1000 with ttl 300 is
        // deleted when now is 1301 or later, not at 1300. The batch size caps the rows one call
        // removes.
        return getHandle().createStatement("DELETE FROM revoked_token WHERE creation_time + ttl < :now LIMIT :batch_size")
                .bind("now", System.currentTimeMillis() / 1000)
                .bind("batch_size", batchSize)
                .execute();
    }
}
