/*
 * Stores and reads configuration scope rows in the configuration_scope table through a JDBI v2
 * handle, as the JdbiEntityDao subclass for the config scope entity type. The base class drives
 * create, update, delete and lookup by id, natural key or account, while this class supplies the
 * SQL text, statements and field binding. Every statement is built on the one handle passed to the
 * constructor, including queries run through JDBIConfigScopeDaoInternal attached to it.
 * Rule-to-scope and scope-to-tier links are read from entity_relationship with positional
 * parameters. For updates, entity fields are bound first and updateInternal then rebinds id,
 * root_account_id and the caller's account.
 */
package com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationIdScopedNameNaturalKey;
import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.logging.LogMessage;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.config.model.ConfigMetadata;
import com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl.mappers.ConfigScopeResultSetMapper;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.dao.ConfigurationScopeDao;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeEntity;
import com.appdynamics.platform.services.entitystore.EntityStoreException;
import com.appdynamics.platform.services.entitystore.dao.annotation.RbacPermissionCheck;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.jdbi.dao.JdbiEntityDao;
import com.appdynamics.platform.services.entitystore.jdbi.dao.mappers.EntityRefResultSetMapper;
import com.appdynamics.platform.services.entitystore.jdbi.dao.mappers.EntityShortSummaryResultSetMapper;
import com.appdynamics.platform.services.entitystore.mappers.EntityRelMappingWithEntityRef;
import com.appdynamics.platform.services.entitystore.mappers.EntityRelMappingWithShortSummary;
import com.appdynamics.platform.services.entitystore.model.entity.EntityShortSummary;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.PreparedBatchPart;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.Update;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Per-entity RBAC checks are switched off for this DAO. Access is limited by the account clauses
 * in each SQL statement, and getRbacEntityType is never expected to be reached.
 */
@RbacPermissionCheck(none = true)
public class JDBIConfigurationScopeDao
        extends JdbiEntityDao<UuidEntityId, ApplicationIdScopedNameNaturalKey, ConfigScopeEntity>
        implements ConfigurationScopeDao {
    /**
     * Factory that the entity store uses to build this DAO for the configuration scope entity
     * type, one instance per handle.
     */
    final static DaoCreator<JDBIConfigurationScopeDao, Handle> CREATOR =
            new DaoCreator<JDBIConfigurationScopeDao, Handle>() {

                // Ties this factory to the config scope entity type, so the entity store picks it
                // for that type only.
                @Override
                public NameEntityId getPersistableTypeId() {
                    return ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID;
                }

                // Passes the four collaborators unchanged to the constructor, so each call yields
                // a new DAO bound to the given handle.
                @Override
                public JDBIConfigurationScopeDao createDao(IdentityAccessClient identityAccessClient,
                        RequestContextSessionService requestContextSessionService,
                        LifeCycleStateRecorder lifeCycleStateRecorder, Handle persistenceHandle) {
                    return new JDBIConfigurationScopeDao(identityAccessClient, requestContextSessionService,
                            lifeCycleStateRecorder, persistenceHandle);
                }
            };
    /**
     * Writes the entity's own account id, with no root account clause; getCreateSql fills every
     * placeholder but :id through createOrUpdateTierMapper.
     */
    private static final String CREATE_SQL = "INSERT INTO configuration_scope (id, name, scope_type , "
            + "description, application_id, created_on, modified_on, created_by, created_by_user_name, "
            + "modified_by, modified_by_user_name, account_id, version) VALUES (:id, :name, :scope_type, "
            + ":description, :application_id, :created_on, :modified_on, :created_by, :created_by_user_name, "
            + ":modified_by, :modified_by_user_name, :account_id, :version)";
    /**
     * Lists the same thirteen columns in the same order as CREATE_SQL, with the row tuples given
     * through :values rather than per-column placeholders.
     */
    private static final String BATCH_CREATE_SQL = "INSERT INTO configuration_scope (id, name, scope_type , "
            + "description, application_id, created_on, modified_on, created_by, created_by_user_name, "
            + "modified_by, modified_by_user_name, account_id, version) VALUES :values";
    /**
     * The version check makes this an optimistic lock: the row is written only if it still holds
     * the version the caller read, and the stored version then moves one higher, e.g. 4 becomes 5.
     */
    private static final String UPDATE_SQL = "UPDATE configuration_scope SET name = :name, scope_type = :scope_type, "
            + "description = :description, application_id = :application_id, created_on = :created_on, modified_on = "
            + ":modified_on, created_by = :created_by, created_by_user_name = :created_by_user_name, "
            + "modified_by = :modified_by, modified_by_user_name = :modified_by_user_name, version = :version + 1  "
            + "WHERE id = :id AND version = :version and (account_id = :account_id AND :account_id != :root_account_id)";
    /**
     * Writes need the row's account to equal the caller's and the caller not to be the root
     * account. Reads below instead let the root account see every account's rows.
     */
    private static final String DELETE_SQL = "DELETE FROM configuration_scope WHERE id = :id and (account_id " +
            "= :account_id AND :account_id != :root_account_id)";
    /**
     * Applies the same account rule as DELETE_SQL, but to a list of ids in (:id).
     */
    private static final String DELETE_BY_IDS_SQL = "DELETE FROM configuration_scope WHERE id IN (:id) " +
            "and (account_id = :account_id AND :account_id != :root_account_id)";
    /**
     * The root account matches every row here, while any other account matches only its own.
     */
    private static final String GET_BY_ID_SQL = "SELECT * FROM configuration_scope WHERE id = :id " +
            "and (account_id = :account_id OR :account_id = :root_account_id)";
    /**
     * getSelectByIdsSql rewrites the (:id) list through replaceIdsInSqlTemplate before the query
     * is created; the account filter matches GET_BY_ID_SQL.
     */
    private static final String GET_BY_IDS_SQL = "SELECT * FROM configuration_scope WHERE id IN (:id) " +
            "AND (account_id = :account_id OR :account_id = :root_account_id)";
    /**
     * The natural key is the pair of name and application id, looked up within the caller's
     * account.
     */
    private static final String GET_BY_KEY_SQL = "SELECT * FROM configuration_scope WHERE name = :name " +
            "and application_id = :application_id and (account_id = :account_id OR :account_id = :root_account_id)";
    /**
     * getSelectByKeysSql splices numbered placeholders into both IN lists, and a row matches on
     * any listed name with any listed application id, e.g. names a, b and ids X, Y match all four
     * pairs.
     */
    private static final String GET_BY_KEYS_SQL = "SELECT * FROM configuration_scope WHERE name IN (:name) AND " +
            "application_id IN (:application_id) AND (account_id = :account_id OR :account_id = :root_account_id)";
    /**
     * Used instead of GET_BY_KEY_SQL when the key has no application id, since equality with null
     * matches no row.
     */
    private static final String GET_BY_KEY_SQL_NULL_APP_ID = "SELECT * FROM configuration_scope WHERE name = :name " +
            "and application_id is null and (account_id = :account_id OR :account_id = :root_account_id)";
    /**
     * The multi-key form of GET_BY_KEY_SQL_NULL_APP_ID; only its name list is rewritten.
     */
    private static final String GET_BY_KEYS_SQL_NULL_APP_ID = "SELECT * FROM configuration_scope WHERE name IN (:name) " +
            "AND application_id is null AND (account_id = :account_id OR :account_id = :root_account_id)";
    /**
     * Has only the account filter, so the root account reads every row and any other account reads
     * its own.
     */
    private static final String GET_ALL_SQL = "SELECT * FROM configuration_scope where " +
            "(account_id = :account_id OR :account_id = :root_account_id)";
    /**
     * Positional parameters are the relationship type and then the rule id, matched on lhs_id; the
     * scopes returned are the rhs side of each link.
     */
    private static final String GET_MAPPING_SCOPE_SUMMARY_FOR_RULE_SQL = "SELECT id, name FROM configuration_scope "
            + "WHERE id IN (SELECT rhs_id FROM entity_relationship WHERE rel_type_id = ? AND lhs_id = ?)";
    /**
     * Returns the rhs id and rhs type of every link from the given lhs entity; parameters are the
     * relationship type and then the lhs id.
     */
    private static final String GET_RHS_FOR_LHS_ID_SQL = "SELECT lhs_id, rhs_id, rhs_type FROM entity_relationship "
            + "WHERE rel_type_id = ? and lhs_id= ?";
    /**
     * The reverse of GET_RHS_FOR_LHS_ID_SQL: it matches on rhs_id and returns the lhs id and lhs
     * type.
     */
    private static final String GET_LHS_FOR_RHS_ID_SQL = "SELECT lhs_id, rhs_id, lhs_type FROM entity_relationship "
            + "WHERE rel_type_id = ? and rhs_id= ?";
    /**
     * Yields a single boolean column, with the scope id as its only positional parameter.
     */
    private static final String CHECK_IF_SCOPE_EXISTS_SQL = "SELECT EXISTS(SELECT 1 FROM configuration_scope WHERE id = ?)";

    /**
     * Keeps no state of its own; the handle and collaborators are held by JdbiEntityDao and
     * reached through getHandle and getCurrentAccount.
     */
    public JDBIConfigurationScopeDao(IdentityAccessClient identityAccessClient,
            RequestContextSessionService requestContextSessionService, LifeCycleStateRecorder lifeCycleStateRecorder,
            Handle handle) {
        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
    }

    /**
     * The version bound by createOrUpdateTierMapper is the one the entity was read with, so a
     * stale entity fails the WHERE clause instead of overwriting newer data.
     */
    @Override
    protected void updateInternal(ConfigScopeEntity entity) {
        // Rebinding account_id after createOrUpdateTierMapper replaces the entity's account value,
        // so the WHERE clause tests the caller's account, not the one stored on the entity.
        UuidEntityId currentAccount = getCurrentAccount();
        // the root account may not update scopes
        final int rowsUpdated = this.getUpdateSql(entity).bind("id", entity.getId().getIdString())
                .bind("root_account_id", "00000000-0000-0000-0000-000000000002")
                .bind("account_id", currentAccount.getIdString()).execute();
        // Zero rows means the version no longer matches, the row belongs to another account, or
        // the caller is the root account; all three are reported the same way.
        if (rowsUpdated == 0) {
            // Throwing here stops the tag rewrite below, so tags change only after the row itself
            // was written.
            throw new EntityStoreException(LogMessage.NO_ROWS_UPDATED.getLogIdAndMessage());
        }
        // Tags are replaced as a whole, old rows deleted and then the current ones inserted, and
        // only when this DAO has a tags table.
        if (this.getTagsTableName() != null) {
            this.deleteTags(entity);
            this.insertTags(entity);
        }
    }

    /**
     * Any call fails with UnsupportedOperationException, since this DAO names no RBAC entity type.
     */
    @Override
    protected AccessibleEntityType getRbacEntityType() {
        throw new UnsupportedOperationException("Rbac check not implemented");
    }

    /**
     * A create that asks for scope references fails with UnsupportedOperationException rather than
     * returning an empty collection.
     */
    @Override
    protected Collection<CommonModel.ObjectReference> getScopeEntityReferencesForCreate(ConfigScopeEntity entity) {
        throw new UnsupportedOperationException();
    }

    /**
     * Matches the table named in every SQL string of this class.
     */
    @Override
    public String getMappedTableName() {
        return "configuration_scope";
    }

    /**
     * Creates a new statement on each call and binds every column but id.
     */
    @Override
    protected Update getCreateSql(ConfigScopeEntity entity) {
        return createOrUpdateTierMapper(this.getHandle().createStatement(CREATE_SQL), entity);
    }

    /**
     * Returns the statement with entity fields bound; updateInternal then adds id, root_account_id
     * and the caller's account_id on top.
     */
    @Override
    protected Update getUpdateSql(ConfigScopeEntity entity) {
        return createOrUpdateTierMapper(this.getHandle().createStatement(UPDATE_SQL), entity);
    }

    /**
     * The reference is not used: the statement comes back with no values bound, leaving :id,
     * :account_id and :root_account_id to the caller.
     */
    @Override
    protected Update getDeleteSql(EntityReference<UuidEntityId> entityReference) {
        return this.getHandle().createStatement(DELETE_SQL);
    }

    /**
     * Like getDeleteSql, it returns the query unbound and ignores its argument.
     */
    @Override
    protected Query<Map<String, Object>> getSelectByIdSql(EntityReference<UuidEntityId> entityId) {
        return this.getHandle().createQuery(GET_BY_ID_SQL);
    }

    /**
     * The id list is spliced into the SQL text by the base class helper; the account parameters
     * are not bound here.
     */
    @Override
    protected Query<Map<String, Object>> getSelectByIdsSql(Collection<EntityReference<UuidEntityId>> entityReferences) {
        final String sql = replaceIdsInSqlTemplate(entityReferences, GET_BY_IDS_SQL);

        return getHandle().createQuery(sql);
    }

    @Override
    protected Query<Map<String, Object>> getSelectByKeySql(EntityNaturalReference<ApplicationIdScopedNameNaturalKey> key) {
        Query<Map<String, Object>> query = null;
        String appId = null;
        // A key with no application id leaves appId null, which selects the is-null query below;
        // the account parameters are left to the caller in both branches.
        if (key.getKey().getId() != null) {
            appId = key.getKey().getId().getIdString();
        }
        // A null application id needs its own query with "is null", since "application_id = null"
        // never matches a row.
        if (appId == null) {
            query = this.getHandle().createQuery(GET_BY_KEY_SQL_NULL_APP_ID)
                    .bind("name", key.getKey().getName());
        } else {
            query = this.getHandle().createQuery(GET_BY_KEY_SQL)
                    .bind("name", key.getKey().getName())
                    .bind("application_id", appId);
        }
        return query;
    }

    @Override
    protected Query<Map<String, Object>> getSelectByKeysSql(Collection<EntityNaturalReference<ApplicationIdScopedNameNaturalKey>> keys) {
        // Application ids are added only when present. One non-null id is enough to switch to the
        // query that filters by application id.
        final Set<String> nameSet = new LinkedHashSet<>();
        final Set<String> applicationIdSet = new LinkedHashSet<>();
        // Each key adds its name, and its application id when present; both sets drop duplicates
        // while keeping first-seen order.
        for (EntityNaturalReference<ApplicationIdScopedNameNaturalKey> key : keys) {
            final ApplicationIdScopedNameNaturalKey naturalKey = key.getKey();
            nameSet.add(naturalKey.getName());
            final UuidEntityId appId = naturalKey.getId();
            if (appId != null) {
                applicationIdSet.add(naturalKey.getId().getIdString());
            }
        }
        // Names are deduplicated in first-seen order, and each gets its own numbered placeholder.
        // For example, ["a", "b", "a"] becomes ":name_0, :name_1", bound to "a" and "b".
        final List<String> nameList = new ArrayList<>(nameSet);
        // Sized to the distinct name count, so the placeholder list has one entry per bound name.
        final List<String> namePlaceholders = new ArrayList<>(nameList.size());
        for (int i = 0; i < nameList.size(); i++) {
            namePlaceholders.add(":name_" + i);
        }
        final String names = StringUtils.join(namePlaceholders, ", ");
        Query<Map<String, Object>> result;
        // The branch rests only on whether any key had an application id; for example keys (a,
        // null) and (b, X) take the else branch with names a, b and application id X.
        if (applicationIdSet.isEmpty())
        {
            // Every key had a null application id, so the query tests for null. Binding null into
            // IN would match nothing, because a comparison with null is never true.
            final String sql = GET_BY_KEYS_SQL_NULL_APP_ID.replace(":name", names);
            result = this.getHandle().createQuery(sql);
        }
        else
        {
            // Application ids get numbered placeholders the same way as names, e.g. X, Y become
            // ":application_id_0, :application_id_1".
            final List<String> applicationIdList = new ArrayList<>(applicationIdSet);
            final List<String> applicationIdPlaceholders = new ArrayList<>(applicationIdList.size());
            for (int i = 0; i < applicationIdList.size(); i++) {
                applicationIdPlaceholders.add(":application_id_" + i);
            }
            // String.replace swaps every literal occurrence, and ":name" and ":application_id" are
            // not part of any other parameter name in the template, so only the two IN lists
            // change.
            final String sql = GET_BY_KEYS_SQL.replace(":name", names)
                    .replace(":application_id", StringUtils.join(applicationIdPlaceholders, ", "));

            result = this.getHandle().createQuery(sql);
            // bind returns the query, so reassigning result keeps one chain that carries every
            // bound value.
            for (int i = 0; i < applicationIdList.size(); i++) {
                result = result.bind("application_id_" + i, applicationIdList.get(i));
            }
        }
        // These numbered binds must match the placeholders spliced into the SQL above, so both
        // loops walk the same nameList.
        for (int i = 0; i < nameList.size(); i++) {
            result = result.bind("name_" + i, nameList.get(i));
        }

        return result;
    }

    /**
     * Returns the unbound query; the account parameters decide which accounts' rows come back.
     */
    @Override
    protected Query<Map<String, Object>> getSelectAllSql() {
        return this.getHandle().createQuery(GET_ALL_SQL);
    }

    /**
     * The three *SqlString methods hand the base class the raw SQL templates, while the get*Sql
     * methods build statements on the handle.
     */
    @Override
    protected String getCreateSqlString() {
        return CREATE_SQL;
    }

    @Override
    protected String getUpdateSqlString() {
        return UPDATE_SQL;
    }

    @Override
    protected String getDeleteSqlString() {
        return DELETE_SQL;
    }

    /**
     * Unlike createOrUpdateTierMapper, this also binds id, because each batch part is a complete
     * row.
     */
    @Override
    protected void bindFieldsToBatchCreateOrUpdateStatement(PreparedBatchPart statement, ConfigScopeEntity entity) {
        String appId = null;
        if (entity.getApplicationId() != null) {
            appId = entity.getApplicationId().getIdString();
        }
        // Binds the entity's own account id; unlike updateInternal, nothing here replaces it with
        // the caller's account.
        statement
                .bind("id", entity.getId().getIdString())
                .bind("name", entity.getName())
                .bind("scope_type", entity.getType().getValueDescriptor().getName())
                .bind("description", entity.getDescription())
                .bind("application_id", appId)
                .bind("created_on", entity.getCreatedOn())
                .bind("modified_on", entity.getModifiedOn())
                .bind("created_by", entity.getCreatedBy().getIdString())
                .bind("created_by_user_name", entity.getCreatedByUserName())
                .bind("modified_by", entity.getModifiedBy().getIdString())
                .bind("modified_by_user_name", entity.getModifiedByUserName())
                .bind("account_id", entity.getAccountId().getIdString())
                .bind("version", entity.getVersion());
    }

    /**
     * Reads filtered by an allowed list fail with UnsupportedOperationException.
     */
    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithAllowedList() {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    /**
     * Reads filtered by a denied list fail the same way.
     */
    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithDeniedList() {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    /**
     * A new mapper is built on each call, turning configuration_scope rows into ConfigScopeEntity
     * objects.
     */
    @Override
    protected ResultSetMapper<ConfigScopeEntity> getResultSetMapper() {
        return new ConfigScopeResultSetMapper();
    }

    /**
     * The relationship type is fixed to the rule-scope link, and the whole list of rule ids goes
     * to one internal query.
     */
    @Override
    public List<EntityRelMappingWithShortSummary> getScopeSummaryForRules(List<String> ruleIds) {
        JDBIConfigScopeDaoInternal internal = this.getTransactionLocalInternalDaoInstance();
        return internal.getScopeSummaryForRules(ConfigMetadata.RULE_SCOPE_ENTITY_RELATIONSHIP_TYPE_ID.getIdString(),
                ruleIds);
    }

    /**
     * Unlike getScopeSummaryForRules, the caller picks the relationship type here.
     */
    @Override
    public List<EntityRelMappingWithEntityRef> getTierRefForScopes(List<String> scopeIds, String relationTypeId) {
        JDBIConfigScopeDaoInternal internal = this.getTransactionLocalInternalDaoInstance();
        return internal.getRhsEntityRefForLhsEntity(relationTypeId, scopeIds);
    }

    /**
     * Attaching to this DAO's handle runs the internal queries on the same connection and
     * transaction as the other statements here.
     */
    private JDBIConfigScopeDaoInternal getTransactionLocalInternalDaoInstance() {
        return this.getHandle().attach(JDBIConfigScopeDaoInternal.class);
    }

    /**
     * Handles a single rule with GET_MAPPING_SCOPE_SUMMARY_FOR_RULE_SQL; binds 0 and 1 fill its
     * two question marks in order, and each row maps to a short summary from id and name.
     */
    @Override
    public List<EntityShortSummary> getScopeSummaryForRule(String ruleId) {
        List<EntityShortSummary> ruleEntityMappings
                = this.getHandle().createQuery(GET_MAPPING_SCOPE_SUMMARY_FOR_RULE_SQL)
                .bind(0, ConfigMetadata.RULE_SCOPE_ENTITY_RELATIONSHIP_TYPE_ID.getIdString())
                .bind(1, ruleId).map(new EntityShortSummaryResultSetMapper()).list();

        return ruleEntityMappings;
    }

    /**
     * Reads the rhs side of each link from the scope; the mapper gets false here, while
     * getRuleRefForScope passes true and its query returns lhs_type instead of rhs_type.
     */
    @Override
    public List<EntityReference<?>> getTierRefForScope(String scopeId, String relationshipType) {
        List<EntityReference<?>> tierList
                = this.getHandle().createQuery(GET_RHS_FOR_LHS_ID_SQL)
                .bind(0, relationshipType)
                .bind(1, scopeId).map(new EntityRefResultSetMapper(false, getCurrentAccount())).list();

        return tierList;
    }

    /**
     * Finds the entities linking to the scope by matching it on rhs_id, and maps their lhs id and
     * type with the caller's account.
     */
    @Override
    public List<EntityReference<?>> getRuleRefForScope(String scopeId, String relationshipType) {
        List<EntityReference<?>> ruleList
                = this.getHandle().createQuery(GET_LHS_FOR_RHS_ID_SQL)
                .bind(0, relationshipType)
                .bind(1, scopeId).map(new EntityRefResultSetMapper(true, getCurrentAccount())).list();

        return ruleList;
    }

    /**
     * appEntityRef and its id are read directly, so both must be non-null; excluded scopes are
     * reduced to their ids before the internal query.
     */
    @Override
    public List<String> getScopeIdsByTypes(List<String> scopeTypes, List<EntityReference<?>> excludedScopes, EntityReference<?> appEntityRef) {
        final JDBIConfigScopeDaoInternal internal = this.getTransactionLocalInternalDaoInstance();

        return internal.getScopeIdsByTypes(appEntityRef.getId().getIdString(), scopeTypes, getIdsFromEntityRefs(excludedScopes));
    }

    /**
     * Takes the same inputs as getScopeIdsByTypes but returns full scope entities instead of ids.
     */
    @Override
    public List<ConfigScopeEntity> getScopesByTypes(List<String> scopeTypes, List<EntityReference<?>> excludedScopes,
                                                    EntityReference<?> appEntityRef) {
        final JDBIConfigScopeDaoInternal internal = this.getTransactionLocalInternalDaoInstance();

        return internal.getScopesByTypes(appEntityRef.getId().getIdString(), scopeTypes, getIdsFromEntityRefs(excludedScopes));
    }

    @Override
    public boolean checkIfScopeExists(String scopeId){
        // The EXISTS subquery always yields exactly one row, so first returns true or false rather
        // than an empty result.
        return this.getHandle().createQuery(CHECK_IF_SCOPE_EXISTS_SQL)
                .bind(0, scopeId)
                .first(Boolean.class);
    }

    /**
     * Deletes the listed scopes through the internal DAO, inside the same transaction as this
     * DAO's other statements.
     */
    @Override
    public void delete(List<String> scopeIds) {
        final JDBIConfigScopeDaoInternal internal = this.getTransactionLocalInternalDaoInstance();
        internal.delete(scopeIds);
    }

    /**
     * Binds every column except id and root_account_id, which callers bind themselves. scope_type
     * is stored as the name of the type's value descriptor, and a missing application id is stored
     * as null.
     */
    private Update createOrUpdateTierMapper(Update statement, ConfigScopeEntity entity) {
        String appId = null;
        if (entity.getApplicationId() != null) {
            appId = entity.getApplicationId().getIdString();
        }
        // getType, getCreatedBy, getModifiedBy and getAccountId are dereferenced without checks,
        // so each must be non-null, while description and the user names are bound as they are.
        statement
                .bind("name", entity.getName())
                .bind("scope_type", entity.getType().getValueDescriptor().getName())
                .bind("description", entity.getDescription())
                .bind("application_id", appId)
                .bind("created_on", entity.getCreatedOn())
                .bind("modified_on", entity.getModifiedOn())
                .bind("created_by", entity.getCreatedBy().getIdString())
                .bind("created_by_user_name", entity.getCreatedByUserName())
                .bind("modified_by", entity.getModifiedBy().getIdString())
                .bind("modified_by_user_name", entity.getModifiedByUserName())
                .bind("account_id", entity.getAccountId().getIdString())
                .bind("version", entity.getVersion());
        // Returns the same statement so callers can chain further binds, as updateInternal does
        // with id and account values.
        return statement;

    }
}
