/*
 * Adapts the generic auth-entity DAO it extends to the account_source table and its
 * account_source_tags tag table. It gives the eight value columns, binds them from an entity, and
 * forms the natural-key condition on name with a caller-chosen parameter suffix. A ResultSetMapper
 * builds entities back from rows. CREATOR gives a new DAO for each Handle. Access checks use the
 * ACCOUNT RBAC type.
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
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountSourceEntity;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountSourceType;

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
 * Jdbi DAO of the account sources of the auth store (table account_source).
 */
public class JdbiAccountSourceDao extends JdbiAuthEntityDao<NameNaturalKey, AccountSourceEntity> {

    /**
     * Pairs the account source type id with a constructor call, so each createDao call yields a
     * new DAO over the given Handle.
     */
    static final DaoCreator<JdbiAccountSourceDao, Handle> CREATOR =
            new DaoCreator<JdbiAccountSourceDao, Handle>() {
                @Override
                public NameEntityId getPersistableTypeId() {
                    return AuthMetadata.AccountSource_ENTITY_TYPE_ID;
                }

                @Override
                public JdbiAccountSourceDao createDao(IdentityAccessClient identityAccessClient,
                                        RequestContextSessionService requestContextSessionService,
                                        LifeCycleStateRecorder lifeCycleStateRecorder,
                                        Handle persistenceHandle) {
                    return new JdbiAccountSourceDao(identityAccessClient, requestContextSessionService,
                            lifeCycleStateRecorder, persistenceHandle);
                }
            };

    /**
     * Each name here must match a parameter name bound in bindValues; a new column means changing
     * this list, bindValues and the mapper together.
     */
    private static final List<String> VALUE_COLUMNS = Arrays.asList(
            "version",
            "modified_on",
            "active",
            "name",
            "display_name",
            "description",
            "url",
            "type");

    public JdbiAccountSourceDao(IdentityAccessClient identityAccessClient,
                  RequestContextSessionService requestContextSessionService,
                  LifeCycleStateRecorder lifeCycleStateRecorder,
                  Handle handle) {
        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
    }

    @Override
    public String getMappedTableName() {
        return "account_source";
    }

    @Override
    protected String getTagsTableName() {
        return "account_source_tags";
    }

    @Override
    protected List<String> getValueColumns() {
        return VALUE_COLUMNS;
    }

    @Override
    protected <S extends SQLStatement<S>> S bindValues(S statement, AccountSourceEntity entity) {
        // Binds exactly the eight names in VALUE_COLUMNS; id and account_id are not bound here.
        return statement
                .bind("version", entity.getVersion())
                .bind("modified_on", entity.getModifiedOn())
                .bind("active", entity.isActive())
                .bind("name", entity.getName())
                .bind("display_name", entity.getDisplayName())
                .bind("description", entity.getDescription())
                .bind("url", entity.getUrl())
                .bind("type", entity.getType() == null ? null : entity.getType().name());
    }

    @Override
    protected String getNaturalKeyCondition(String suffix) {
        // The suffix keeps parameter names distinct when several keys share one statement: suffix
        // "_0" gives "name = :name_0".
        return "name = :name" + suffix;
    }

    @Override
    protected void bindNaturalKey(Query<Map<String, Object>> query, NameNaturalKey key, String suffix) {
        // The bound name must use the same suffix as getNaturalKeyCondition, e.g. "name_0", or the
        // parameter stays unbound.
        query.bind("name" + suffix, key.getName());
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithAllowedList() {
        throw new IllegalStateException("Not used yet.");
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithDeniedList() {
        throw new IllegalStateException("Not used yet.");
    }

    @Override
    protected ResultSetMapper<AccountSourceEntity> getResultSetMapper() {
        // A new anonymous mapper is returned on each call; it reads columns by name, so column
        // order in the query does not matter.
        return new ResultSetMapper<AccountSourceEntity>() {
            @Override
            public AccountSourceEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
                // id and account_id are both parsed as UUID ids and passed to the constructor
                // together with name.
                UuidEntityId id = UuidEntityId.createEntityId(r.getString("id"), UuidEntityId.class);
                UuidEntityId accountId = UuidEntityId.createEntityId(r.getString("account_id"), UuidEntityId.class);
                AccountSourceEntity entity = new AccountSourceEntity(id, r.getString("name"), accountId);
                entity.setDisplayName(r.getString("display_name"));
                entity.setDescription(r.getString("description"));
                entity.setUrl(r.getString("url"));
                // A NULL type leaves the entity's type unset; a stored name that matches no
                // AccountSourceType makes valueOf throw IllegalArgumentException.
                String type = r.getString("type");
                if (type != null) {
                    entity.setType(AccountSourceType.valueOf(type));
                }
                // JDBC getLong and getBoolean return 0 and false for SQL NULL, so null version,
                // modified_on or active read as those values.
                entity.setVersion(r.getLong("version"));
                entity.setModifiedOn(r.getLong("modified_on"));
                entity.setActive(r.getBoolean("active"));
                return entity;
            }
        };
    }

    @Override
    protected AccessibleEntityType getRbacEntityType() {
        // Account sources are checked under the ACCOUNT RBAC type rather than a type of their own.
        return AccessibleEntityType.ACCOUNT;
    }
}
