/*
 * Stores backend configuration rules in the backend_config_rule table, keyed by rule id and
 * account id. Each rule's match conditions and naming configs go through two child DAOs that are
 * built on the same JDBI handle. A write upserts the rule row first and then replaces that rule's
 * child rows. A read fetches one rule row per requested rule id or scope id, maps it to a builder,
 * and fills in the children before building the entity. Deletes of rule rows are sent in batches
 * of at most 500, and the CREATOR wires the three DAOs together on one handle.
 */
package com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.dao.BackendConfigDao;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.dao.MatchConditionDao;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.dao.NamingConfigDao;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.BackendConfigEntity;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.UUID;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.PreparedBatch;
import org.skife.jdbi.v2.PreparedBatchPart;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.Update;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * This is used to store and read {@link BackendConfigEntity} rules.
 */
public class JdbiBackendConfigDao implements BackendConfigDao {

    private static final String TABLE = "backend_config_rule";
    /**
     * Type id made from the entity class name; the CREATOR below returns it as the persistable
     * type this DAO serves.
     */
    public static final NameEntityId ENTITY_ID = EntityId.createEntityId(
            BackendConfigEntity.class.getName(), NameEntityId.class);
    private static final String PARAM_ID = "id";
    private static final String PARAM_ACCOUNT_ID = "account_id";
    private static final String PARAM_PRIORITY = "priority";
    private static final String PARAM_BACKEND_TYPE = "backend_type";
    private static final String PARAM_IS_ENABLED = "is_enabled";
    private static final String PARAM_IS_CORRELATION_ENABLED = "is_correlation_enabled";
    private static final String PARAM_NAME = "name";
    private static final String PARAM_SCOPE_ID = "scope_id";
    private static final String PARAM_CREATED_ON_MILLISECONDS = "created_on_milliseconds";
    private static final String PARAM_MODIFIED_ON_MILLISECONDS = "modified_on_milliseconds";
    private static final String PARAM_CREATED_BY = "created_by";
    private static final String PARAM_MODIFIED_BY = "modified_by";

    /**
     * Column list shared by both SELECT statements, so the mapper can read every column it needs
     * by name from either query.
     */
    private static final String SELECT_VALUES =
            wrapInBackticks(PARAM_ID) + ", " + wrapInBackticks(PARAM_ACCOUNT_ID) + ", " +
            wrapInBackticks(PARAM_PRIORITY) + ", " + wrapInBackticks(PARAM_BACKEND_TYPE) + ", " +
            wrapInBackticks(PARAM_IS_ENABLED) + ", " + wrapInBackticks(PARAM_IS_CORRELATION_ENABLED) + ", " +
            wrapInBackticks(PARAM_NAME) + ", " + wrapInBackticks(PARAM_SCOPE_ID) + ", " +
            wrapInBackticks(PARAM_CREATED_ON_MILLISECONDS) + ", " + wrapInBackticks(PARAM_MODIFIED_ON_MILLISECONDS) + ", " +
            wrapInBackticks(PARAM_CREATED_BY) + ", " + wrapInBackticks(PARAM_MODIFIED_BY) + ", " + wrapInBackticks(PARAM_ACCOUNT_ID);


    /**
     * Matches on both rule id and account id, so a rule id that belongs to another account finds
     * no row.
     */
    private static final String GET_BACKEND_CONFIG_BY_ID =
            "SELECT " + SELECT_VALUES + " FROM " + wrapInBackticks(TABLE)
            + " WHERE " + wrapInBackticks(PARAM_ID) + " = :" + PARAM_ID
            + " AND " + wrapInBackticks(PARAM_ACCOUNT_ID) + " = :" + PARAM_ACCOUNT_ID;

    /**
     * Same column list as the lookup by id, but filtered on scope_id; the caller keeps only the
     * first matching row.
     */
    private static final String GET_BACKEND_CONFIG_BY_SCOPE_ID =
            "SELECT " + SELECT_VALUES + " FROM " + wrapInBackticks(TABLE)
            + " WHERE " + wrapInBackticks(PARAM_SCOPE_ID) + " = :" + PARAM_SCOPE_ID
            + " AND " + wrapInBackticks(PARAM_ACCOUNT_ID) + " = :" + PARAM_ACCOUNT_ID;

    /**
     * Upsert: a new id inserts the created_on and created_by values and leaves the modified
     * columns unset. An existing key updates name, type, priority, both flags, scope and the
     * modified columns from the bound parameters, but keeps account_id, created_on_milliseconds
     * and created_by. So a rule saved twice keeps its first creation stamp, and only the second
     * save fills modified_by.
     */
    private static final String CREATE_OR_UPDATE =
            "INSERT INTO " + wrapInBackticks(TABLE)
            + " ("
            + wrapInBackticks(PARAM_ID) + ", "
            + wrapInBackticks(PARAM_ACCOUNT_ID) + ", "
            + wrapInBackticks(PARAM_NAME) + ", "
            + wrapInBackticks(PARAM_BACKEND_TYPE) + ", "
            + wrapInBackticks(PARAM_PRIORITY) + ", "
            + wrapInBackticks(PARAM_IS_ENABLED) + ", "
            + wrapInBackticks(PARAM_IS_CORRELATION_ENABLED) + ", "
            + wrapInBackticks(PARAM_SCOPE_ID) + ", "
            + wrapInBackticks(PARAM_CREATED_ON_MILLISECONDS) + ", "
            + wrapInBackticks(PARAM_CREATED_BY)
            + ")"
            + " VALUES ("
            + ":" + PARAM_ID + ", "
            + ":" + PARAM_ACCOUNT_ID + ", "
            + ":" + PARAM_NAME + ", "
            + ":" + PARAM_BACKEND_TYPE + ", "
            + ":" + PARAM_PRIORITY + ", "
            + ":" + PARAM_IS_ENABLED + ", "
            + ":" + PARAM_IS_CORRELATION_ENABLED + ", "
            + ":" + PARAM_SCOPE_ID + ", "
            + ":" + PARAM_CREATED_ON_MILLISECONDS + ", "
            + ":" + PARAM_CREATED_BY
            + ")"
            + " ON DUPLICATE KEY UPDATE "
            + wrapInBackticks(PARAM_NAME) + "=VALUES(" + wrapInBackticks(PARAM_NAME) + "), "
            + wrapInBackticks(PARAM_BACKEND_TYPE) + "=VALUES(" + wrapInBackticks(PARAM_BACKEND_TYPE) + "), "
            + wrapInBackticks(PARAM_PRIORITY) + "=VALUES(" + wrapInBackticks(PARAM_PRIORITY) + "), "
            + wrapInBackticks(PARAM_IS_ENABLED) + "=VALUES(" + wrapInBackticks(PARAM_IS_ENABLED) + "), "
            + wrapInBackticks(PARAM_IS_CORRELATION_ENABLED) + "=VALUES(" + wrapInBackticks(PARAM_IS_CORRELATION_ENABLED) + "), "
            + wrapInBackticks(PARAM_SCOPE_ID) + "=VALUES(" + wrapInBackticks(PARAM_SCOPE_ID) + "), "
            + wrapInBackticks(PARAM_MODIFIED_ON_MILLISECONDS)+ "= :" + PARAM_MODIFIED_ON_MILLISECONDS + " , "
            + wrapInBackticks(PARAM_MODIFIED_BY) + "= :" + PARAM_MODIFIED_BY;

    /**
     * Deletes only when the account also matches, so ids from another account are left untouched.
     */
    private static final String DELETE =
            "DELETE FROM " + wrapInBackticks(TABLE)
                    + " WHERE " + wrapInBackticks(PARAM_ID) + " = :" + PARAM_ID
                    + " AND " + wrapInBackticks(PARAM_ACCOUNT_ID) + " = :" + PARAM_ACCOUNT_ID;

    private final Handle handle;
    private final MatchConditionDao matchConditionDao;
    private final NamingConfigDao namingConfigDao;

    public JdbiBackendConfigDao(Handle handle, MatchConditionDao matchConditionDao,  NamingConfigDao namingConfigDao) {
        this.handle = handle;
        this.matchConditionDao = matchConditionDao;
        this.namingConfigDao = namingConfigDao;
    }

    /**
     * Quotes an identifier with MySQL-style backticks. It is static because the SQL string
     * constants call it during class initialisation.
     */
    private static String wrapInBackticks(String value) {
        return "`" + value + "`";
    }

    /**
     * Upper bound on rows per executed batch in delete.
     */
    private static final int DELETIONS_PER_BATCH = 500;

    @Override
    public void delete(Collection<UUID> ruleIds, UUID accountId) {
        int recordsInCurrentBatch = 0;
        PreparedBatch batchStmt = handle.prepareBatch(DELETE);
        for (UUID ruleId : ruleIds) {
            if (recordsInCurrentBatch >= DELETIONS_PER_BATCH) {
                batchStmt.execute();
                recordsInCurrentBatch = 0;
            }

            PreparedBatchPart part = batchStmt.add();
            part.bind(PARAM_ACCOUNT_ID, accountId.toString());
            part.bind(PARAM_ID, ruleId.toString());
            recordsInCurrentBatch++;
        }

        if (batchStmt.getSize() > 0) {
            batchStmt.execute();
        }
    }


    @Override
    public Collection<BackendConfigEntity> getAll(final Collection<UUID> ruleIds, UUID accountId) {
        Collection<BackendConfigEntity> configRuleEntities = new ArrayList<>();
        for (UUID id : ruleIds) {
            Optional<BackendConfigEntity> entityOpt = get(id, accountId);
            if (entityOpt.isPresent()) {
                configRuleEntities.add(entityOpt.get());
            }
        }
        return Collections.unmodifiableCollection(configRuleEntities);
    }

    private Optional<BackendConfigEntity> get(final UUID ruleId, UUID accountId) {
        // JDBI's first() returns null when no row matches, and ofNullable turns that into an empty
        // Optional.
        Optional<BackendConfigEntity.Builder> builderOp = Optional.ofNullable(handle.createQuery(GET_BACKEND_CONFIG_BY_ID)
                .bind(PARAM_ID, ruleId.toString())
                .bind(PARAM_ACCOUNT_ID, accountId.toString())
                .map(BACKEND_CONFIG_MAPPER)
                .first());
        if (!builderOp.isPresent()) {
            return Optional.empty();
        }
        // The child lookups are keyed only by rule id. They run only after the row lookup has
        // confirmed that the rule exists for this account.
        return Optional.of(builderOp.get()
                .namingConfigEntities(namingConfigDao.get(ruleId))
                .matchConditionEntities(matchConditionDao.get(ruleId))
                .build());
    }

    @Override
    public void createOrUpdate(Collection<BackendConfigEntity> backendConfigEntities) {
        for (BackendConfigEntity entity : backendConfigEntities) {
            createOrUpdateRule(entity);
            matchConditionDao.createOrReplace(entity.getMatchConditionEntities(), entity.getId());
            namingConfigDao.createOrReplace(entity.getNamingConfigEntities(), entity.getId());
        }
    }

    @Override
    public Collection<BackendConfigEntity> getByScopeId(final Collection<UUID> scopeIds, UUID accountId) {
        Collection<BackendConfigEntity> configRuleEntities = new ArrayList<>();
        for (UUID scopeId : scopeIds) {
            Optional<BackendConfigEntity> entityOpt = getByScopeId(scopeId, accountId);
            if (entityOpt.isPresent()) {
                configRuleEntities.add(entityOpt.get());
            }
        }
        return Collections.unmodifiableCollection(configRuleEntities);
    }

    private Optional<BackendConfigEntity> getByScopeId(final UUID scopeId, UUID accountId) {
        Optional<BackendConfigEntity.Builder> builderOp = Optional.ofNullable(handle.createQuery(GET_BACKEND_CONFIG_BY_SCOPE_ID)
                .bind(PARAM_SCOPE_ID, scopeId.toString())
                .bind(PARAM_ACCOUNT_ID, accountId.toString())
                .map(BACKEND_CONFIG_MAPPER)
                .first());
        if(!builderOp.isPresent()){
            return Optional.empty();
        }
        // The rule id is not known from the scope id alone, so it is read by building the mapped
        // row once, and that id keys the child lookups.
        UUID ruleId = builderOp.get().build().getId();
        return Optional.of(builderOp.get()
                .namingConfigEntities(namingConfigDao.get(ruleId))
                .matchConditionEntities(matchConditionDao.get(ruleId))
                .build());
    }

    /**
     * Binds every named parameter in CREATE_OR_UPDATE, including the modified pair used only on
     * the update path. An absent scope id is bound as SQL NULL, which the mapper reads back as a
     * null scopeId.
     */
    private void createOrUpdateRule(BackendConfigEntity backendConfigEntity) {
        handle.createStatement(CREATE_OR_UPDATE)
                .bind(PARAM_ID, backendConfigEntity.getId().toString())
                .bind(PARAM_ACCOUNT_ID, backendConfigEntity.getAccountId().toString())
                .bind(PARAM_NAME, backendConfigEntity.getName())
                .bind(PARAM_PRIORITY, backendConfigEntity.getPriority())
                .bind(PARAM_BACKEND_TYPE, backendConfigEntity.getBackendType())
                .bind(PARAM_IS_CORRELATION_ENABLED, backendConfigEntity.isCorrelationEnabled())
                .bind(PARAM_IS_ENABLED, backendConfigEntity.isEnabled())
                .bind(PARAM_SCOPE_ID, backendConfigEntity.getScopeId().isPresent() ? backendConfigEntity.getScopeId().get().toString() : null)
                .bind(PARAM_CREATED_BY, backendConfigEntity.getCreatedBy())
                .bind(PARAM_MODIFIED_BY, backendConfigEntity.getModifiedBy())
                .bind(PARAM_CREATED_ON_MILLISECONDS, backendConfigEntity.getCreatedOnMilliSeconds())
                .bind(PARAM_MODIFIED_ON_MILLISECONDS, backendConfigEntity.getModifiedOnMilliSeconds())
                .execute();
    }

    /**
     * A single shared mapper instance; it keeps no state between rows.
     */
    private static final BackendConfigMapper BACKEND_CONFIG_MAPPER = new BackendConfigMapper();

    /**
     * Maps one result row to a builder without children; the callers add naming configs and match
     * conditions before build().
     */
    private static class BackendConfigMapper implements ResultSetMapper<BackendConfigEntity.Builder> {
        @Override
        public BackendConfigEntity.Builder map(final int index,
                                               final ResultSet resultSet,
                                               final StatementContext context) throws SQLException {
            // id and account_id must hold valid UUID text, or UUID.fromString throws
            // IllegalArgumentException.
            final UUID id = UUID.fromString(resultSet.getString(PARAM_ID));
            final UUID accountId = UUID.fromString(resultSet.getString(PARAM_ACCOUNT_ID));
            final int priority = resultSet.getInt(PARAM_PRIORITY);
            final String backendType = resultSet.getString(PARAM_BACKEND_TYPE);
            final boolean isEnabled =  resultSet.getBoolean(PARAM_IS_ENABLED);
            final boolean isCorrelationEnabled =  resultSet.getBoolean(PARAM_IS_CORRELATION_ENABLED);
            final String name = resultSet.getString(PARAM_NAME);
            final String scopeIdString = resultSet.getString(PARAM_SCOPE_ID);
            // scope_id is nullable; a NULL column becomes a null scope instead of a parse failure.
            final UUID scopeId  = scopeIdString == null ? null : UUID.fromString(scopeIdString);
            final long createdOnMilliSeconds =  resultSet.getLong(PARAM_CREATED_ON_MILLISECONDS);
            // For a row that was inserted and never updated, the modified columns are NULL. JDBC
            // getLong then gives 0, and getString gives null for modifiedBy.
            final long modifiedOnMilliSeconds = resultSet.getLong(PARAM_MODIFIED_ON_MILLISECONDS);
            final String modifiedBy = resultSet.getString(PARAM_MODIFIED_BY);
            final String createdBy = resultSet.getString(PARAM_CREATED_BY);

            return new BackendConfigEntity.Builder()
                    .id(id)
                    .accountId(accountId)
                    .priority(priority)
                    .backendType(backendType)
                    .isEnabled(isEnabled)
                    .isCorrelationEnabled(isCorrelationEnabled)
                    .name(name)
                    .scopeId(scopeId)
                    .createdOnMilliSeconds(createdOnMilliSeconds)
                    .modifiedOnMilliSeconds(modifiedOnMilliSeconds)
                    .modifiedBy(modifiedBy)
                    .createdBy(createdBy);
        }

    }

    /**
     * Factory registered with the entity store module. The identity, session and lifecycle
     * arguments are not used here.
     */
    static final DaoCreator<JdbiBackendConfigDao, Handle> CREATOR = new DaoCreator<JdbiBackendConfigDao, Handle>() {
        @Override
        public NameEntityId getPersistableTypeId() {
            return ENTITY_ID;
        }

        @Override
        public JdbiBackendConfigDao createDao(IdentityAccessClient identityAccessClient,
                                              RequestContextSessionService requestContextSessionService,
                                              LifeCycleStateRecorder lifeCycleStateRecorder,
                                              Handle persistenceHandle) {
            // Both child DAOs get the same handle as the rule DAO, so all three run their
            // statements on one connection.
            return new JdbiBackendConfigDao(persistenceHandle, new JdbiMatchConditionDao(persistenceHandle), new JdbiNamingConfigDao(persistenceHandle));
        }
    };

}
