/*
 * Persists configuration rules in the configrule table through JDBI, supplying the SQL text and
 * parameter bindings behind the inherited JdbiEntityDao operations. Each protected hook builds a
 * statement on the shared Handle, and entity fields are bound by createOrUpdateTierMapper for
 * single statements or bindFieldsToBatchCreateOrUpdateStatement for batch parts. Reads return the
 * current account's rows, or every row when the current account equals the bound root account id.
 * Update and delete touch only the current account's rows and match nothing for the root account.
 * List-based calls go through JDBIConfigRuleDaoInternal, attached to the same Handle.
 */
package com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.logging.LogMessage;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.config.model.ConfigMetadata;
import com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl.mappers.ConfigRuleResultSetMapper;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.dao.ConfigRuleDao;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigRuleEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigRuleKey;
import com.appdynamics.platform.services.entitystore.EntityStoreException;
import com.appdynamics.platform.services.entitystore.dao.annotation.RbacPermissionCheck;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.jdbi.dao.JdbiEntityDao;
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
 * DAO with CRUD for JDBI implementation
 *
 * Note: RBAC is not supported for the rules, hence RbacPermissionCheck with none=true.
 */
@RbacPermissionCheck(none = true)
public class JDBIConfigRuleDao extends JdbiEntityDao<UuidEntityId, ConfigRuleKey, ConfigRuleEntity> implements ConfigRuleDao {

    //Our initialized Entity type id
    static final DaoCreator<JDBIConfigRuleDao, Handle> CREATOR =
        new DaoCreator<JDBIConfigRuleDao, Handle>() {
            // CREATOR and TX_CREATOR build the same DAO class and differ only in the persistable
            // type id returned here.
            @Override public NameEntityId getPersistableTypeId() {
                return ConfigMetadata.CONFIG_RULE_ENTITY_TYPE_ID;
            }

            @Override public JDBIConfigRuleDao createDao(IdentityAccessClient identityAccessClient,
                RequestContextSessionService requestContextSessionService,
                LifeCycleStateRecorder lifeCycleStateRecorder, Handle persistenceHandle) {
                return new JDBIConfigRuleDao(identityAccessClient, requestContextSessionService,
                    lifeCycleStateRecorder, persistenceHandle);
            }
        };

    /**
     * Because this creator also returns JDBIConfigRuleDao, the tx match rule type uses the
     * configrule table and all SQL in this class, just like the config rule type.
     */
    static final DaoCreator<JDBIConfigRuleDao, Handle> TX_CREATOR =
            new DaoCreator<JDBIConfigRuleDao, Handle>() {
                @Override public NameEntityId getPersistableTypeId() {
                    return ConfigMetadata.TX_MATCH_RULE_ENTITY_TYPE_ID;
                }

                @Override public JDBIConfigRuleDao createDao(IdentityAccessClient identityAccessClient,
                                                             RequestContextSessionService requestContextSessionService,
                                                             LifeCycleStateRecorder lifeCycleStateRecorder, Handle persistenceHandle) {
                    return new JDBIConfigRuleDao(identityAccessClient, requestContextSessionService,
                            lifeCycleStateRecorder, persistenceHandle);
                }
            };

    //SQL statements
    private static final String CREATE_SQL =
        "INSERT INTO configrule (id, name, enabled, description, priority, created_on, " +
            "modified_on, created_by, created_by_user_name, modified_by, modified_by_user_name, " +
            "rule_type, agent_type, application_id, account_id, rule_contents) VALUES (:id, :name, " +
            ":enabled, :description, :priority, :created_on, :modified_on, :created_by, :created_by_user_name, " +
            ":modified_by, :modified_by_user_name, :rule_type, :agent_type, :application_id, :account_id, :rule_contents)";

    /**
     * Optimistic locking: the row changes only if its stored version equals the entity's version,
     * and the version is then incremented. For example, an entity read at version 3 updates a row
     * still at 3 and leaves it at 4, and a second writer that also read 3 then matches no row. The
     * account clause limits the update to the current account's rows and matches nothing when the
     * current account equals the root account id.
     */
    private static final String UPDATE_SQL =
        "UPDATE configrule SET name = :name, enabled = :enabled, description = :description, " +
            "priority = :priority, created_on = :created_on, modified_on = :modified_on, " +
            "created_by = :created_by, created_by_user_name = :created_by_user_name, " +
            "modified_by = :modified_by, modified_by_user_name = :modified_by_user_name, " +
            "rule_type = :rule_type, agent_type = :agent_type, application_id = :application_id, " +
            "account_id = :account_id, " +
            "rule_contents = :rule_contents, version = :version + 1 " +
            " WHERE id = :id " +
            " AND version = :version AND (account_id = :account_id AND :account_id != :root_account_id)";

    /**
     * Same account rule as UPDATE_SQL: only the current account's row is deleted, and nothing is
     * deleted when the current account is the root account id.
     */
    private static final String DELETE_SQL =
        "DELETE FROM configrule WHERE id = :id AND " +
            "(account_id = :account_id AND :account_id != :root_account_id)";

    /**
     * Read scope: a caller sees rows of its own account, or rows of any account when its account
     * id equals the root account id.
     */
    private static final String GET_BY_ID_SQL =
        "SELECT * FROM configrule WHERE id = :id AND " +
            "(account_id = :account_id OR :account_id = :root_account_id)";

    private static final String GET_BY_IDS_SQL =
        "SELECT * FROM configrule WHERE id IN (:id) AND " +
            "(account_id = :account_id OR :account_id = :root_account_id)";

    /**
     * In SQL, application_id = NULL is never true, so rules without an application are reached
     * through the null_application_ids flag, which getSelectByKeySql sets to 1 only when the key
     * has no application id.
     */
    private static final String GET_BY_KEY_SQL =
        "SELECT * FROM configrule WHERE name = :name AND description = :description AND (application_id = :application_id OR " +
                "(application_id IS NULL AND :null_application_ids > 0)) AND " +
                "(account_id = :account_id OR :account_id = :root_account_id)";

    /**
     * getSelectByKeysSql rewrites the three IN lists. Each column is filtered on its own, so a row
     * qualifies when its name, description and application id each occur in some key, not
     * necessarily the same key.
     */
    private static final String GET_BY_KEYS_SQL =
            "SELECT * FROM configrule WHERE name IN (:name) AND description IN (:description) AND (application_id IN (:application_id) " +
                    "OR (application_id IS NULL AND :null_application_ids > 0)) " +
                    "AND (account_id = :account_id OR :account_id = :root_account_id)";

    private static final String GET_ALL_SQL =
        "SELECT * FROM configrule where (account_id = :account_id OR :account_id = :root_account_id)";


    public JDBIConfigRuleDao(IdentityAccessClient identityAccessClient,
        RequestContextSessionService requestContextSessionService,
        LifeCycleStateRecorder lifeCycleStateRecorder, Handle handle) {

        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
    }

    /**
     * Attaches the SQL-object interface to this DAO's Handle, so its statements run on the same
     * connection and transaction as the inherited operations; every call makes a new attachment.
     */
    private JDBIConfigRuleDaoInternal getTransactionLocalInternalDaoInstance() {
        return getHandle().attach(JDBIConfigRuleDaoInternal.class);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateInternal(ConfigRuleEntity entity) {
        final UuidEntityId currentAccount = getCurrentAccount();
        // Rebinding account_id after createOrUpdateTierMapper replaces the entity's account id, so
        // both the SET and WHERE clauses use the current account from the request context.
        // root_account_id is bound only so UPDATE_SQL can refuse that account.
        Update update = getUpdateSql(entity)
            .bind("id", entity.getId().getIdString()).bind("root_account_id", "00000000-0000-0000-0000-000000000002")
            .bind("account_id", currentAccount.getIdString());
        int rowsUpdated = update.execute();
        // Zero rows covers a stale version, another account's row, the root account and a missing
        // id alike; all of them raise the same exception, and the tag rewrite below is then
        // skipped.
        if (rowsUpdated == 0) {
            throw new EntityStoreException(LogMessage.NO_ROWS_UPDATED.getLogIdAndMessage());
        }
        // Tags are rewritten only when the inherited tag table name is set, deleting before
        // inserting from the entity.
        if (getTagsTableName() != null) {
            deleteTags(entity);
            insertTags(entity);
        }
    }

    /**
     * No RBAC check for tx rules.
     */
    @Override
    protected AccessibleEntityType getRbacEntityType() {
        throw new UnsupportedOperationException("Rbac check not implemented");
    }

    /**
     * No RBAC check for tx rules.
     */
    @Override
    protected Collection<CommonModel.ObjectReference> getScopeEntityReferencesForCreate(ConfigRuleEntity entity) {
        throw new UnsupportedOperationException();
    }

    private static List<String> formIdList(List<UuidEntityId> ids) {
        List<String> idList = new ArrayList<>();
        for(UuidEntityId ruleId : ids) {
            idList.add(ruleId.getIdString());
        }
        return idList;
    }

    /**
     * The internal query filters by id only, with no account condition, and BindIn needs a
     * non-empty list.
     */
    @Override
    public List<ConfigRuleEntity> getAll(List<String> ruleIds) {
        JDBIConfigRuleDaoInternal internal = getTransactionLocalInternalDaoInstance();
        return internal.getAll(ruleIds);
    }

    /**
     * Removes all listed ids in one statement, without the account, root and version conditions
     * that DELETE_SQL and UPDATE_SQL apply.
     */
    @Override
    public void delete(final List<String> ruleIds) {
        JDBIConfigRuleDaoInternal internal = getTransactionLocalInternalDaoInstance();
        internal.delete(ruleIds);
    }

    @Override
    public List<ConfigRuleEntity> getRules(String agentType, List<String> scopeIds) {
        JDBIConfigRuleDaoInternal internal = getTransactionLocalInternalDaoInstance();
        // The internal query expands scopeIds into an IN list, so an empty list is padded with one
        // empty string to keep that list non-empty; the string is added to the caller's list in
        // place.
        if(scopeIds.size() == 0) {
            scopeIds.add("");
        }
        return internal.getRules(agentType, scopeIds);
    }

    /**
     * Returns the subset of the given ids that exist as rows, in no guaranteed order; for example,
     * [a, b, c] with only a and c stored gives a and c.
     */
    @Override
    public List<String> getExistingRules(List<String> ruleIds) {
        return this.getTransactionLocalInternalDaoInstance().getExistingRules(ruleIds);
    }

    /**
     * Must match the table named in every SQL constant of this class.
     */
    @Override
    public String getMappedTableName() {
        return "configrule";
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithAllowedList() {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithDeniedList() {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    protected Update getCreateSql(ConfigRuleEntity entity) {
        Update createSql = getHandle().createStatement(CREATE_SQL);
        return createOrUpdateTierMapper(createSql, entity);
    }

    /**
     * The returned statement still lacks root_account_id, which updateInternal binds before
     * executing.
     */
    @Override
    protected org.skife.jdbi.v2.Update getUpdateSql(ConfigRuleEntity entity) {
        Update updateSql = getHandle().createStatement(UPDATE_SQL);
        return createOrUpdateTierMapper(updateSql, entity);
    }

    /**
     * Only the statement is built here; its id, account_id and root_account_id parameters are not
     * bound in this method.
     */
    @Override
    protected Update getDeleteSql(EntityReference<UuidEntityId> key) {
        return getHandle().createStatement(DELETE_SQL);
    }

    /**
     * Like getDeleteSql, returns the query unbound; GET_BY_ID_SQL still needs id, account_id and
     * root_account_id.
     */
    @Override
    protected Query<Map<String, Object>> getSelectByIdSql(EntityReference<UuidEntityId> id) {
        return getHandle().createQuery(GET_BY_ID_SQL);
    }


    @Override
    protected Query<Map<String, Object>> getSelectByIdsSql(Collection<EntityReference<UuidEntityId>> ids) {
        final String sql = replaceIdsInSqlTemplate(ids, GET_BY_IDS_SQL);
        return getHandle().createQuery(sql);
    }

    @Override
    protected Query<Map<String, Object>> getSelectByKeySql(EntityNaturalReference<ConfigRuleKey> key) {

        // A key with no application gives a null application_id, and the flag binding then makes
        // the SQL match NULL rows instead. For example, key (rule1, desc, no app) binds
        // application_id null and null_application_ids 1.
        String appId = null;
        if(key.getKey().getAppId() != null) {
            appId = key.getKey().getAppId().getIdString();
        }
        return getHandle().createQuery(GET_BY_KEY_SQL)
                .bind("name", key.getKey().getName())
                .bind("description", key.getKey().getDescription())
                .bind("application_id", appId)
                .bind("null_application_ids", appId == null ? 1 : 0);
    }

    @Override
    protected Query<Map<String, Object>> getSelectByKeysSql(Collection<EntityNaturalReference<ConfigRuleKey>> keys) {
        /*
            Named placeholders for the key values are substituted into the IN clauses
            of the SQL template with string.replace, and the values are bound to them
         */
        Set<String> nameSet = new LinkedHashSet<>();
        Set<String> applicationIdSet = new LinkedHashSet<>();
        Set<String> descrptionSet = new LinkedHashSet<>();
        boolean nullApplicationId = false;
        for(EntityNaturalReference<ConfigRuleKey> key : keys) {
            final ConfigRuleKey naturalKey = key.getKey();
            nameSet.add(naturalKey.getName());
            if (naturalKey.getAppId() != null) {
                applicationIdSet.add(naturalKey.getAppId().getIdString());
            } else {
                // A LinkedHashSet holds at most one null, so the placeholder count includes it
                // once. Binding null inside IN matches no row, which is why the flag set next is
                // what makes NULL rows match.
                applicationIdSet.add(null);
                nullApplicationId = true;
            }
            descrptionSet.add(naturalKey.getDescription());
        }
        // Sets collapse duplicates, so counts are distinct values. For example, keys (A, d1, app1)
        // and (B, d1, no app) give {A, B}, {d1} and {app1, null}. That makes names ':key_name_0,
        // :key_name_1', descriptions ':key_description_0' and applicationIds
        // ':key_application_id_0, :key_application_id_1', with the null flag set to 1.
        String names = placeholders("key_name_", nameSet.size());
        String descriptions = placeholders("key_description_", descrptionSet.size());
        String applicationIds = placeholders("key_application_id_", applicationIdSet.size());
        // Plain text replacement: a new placeholder prefix must not contain ":name",
        // ":application_id" or ":description". It also must not collide with the still-bound
        // :account_id, :root_account_id and :null_application_ids.
        String getByKeysSql = GET_BY_KEYS_SQL.replace(":name", names)
                .replace(":application_id", applicationIds)
                .replace(":description", descriptions);
        Query<Map<String, Object>> query = getHandle().createQuery(getByKeysSql);
        // Indices follow the same set and size used for the placeholders, so each placeholder from
        // 0 to size-1 receives exactly one value.
        bindValues(query, "key_name_", nameSet);
        bindValues(query, "key_description_", descrptionSet);
        bindValues(query, "key_application_id_", applicationIdSet);
        query.bind("null_application_ids", nullApplicationId ? 1 : 0);
        return query;
    }

    /**
     * Builds named parameters numbered from 0 and joined by ', '. For example, ('key_name_', 3)
     * gives ':key_name_0, :key_name_1, :key_name_2', and a count of 0 gives an empty string.
     */
    private static String placeholders(String prefix, int count) {
        List<String> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(":" + prefix + i);
        }
        return StringUtils.join(list, ", ");
    }

    /**
     * Binds values in iteration order to prefix0, prefix1 and so on, matching the names that
     * placeholders produced for the same prefix and size; a null value is bound as SQL NULL.
     */
    private static void bindValues(Query<Map<String, Object>> query, String prefix, Collection<String> values) {
        int i = 0;
        for (String value : values) {
            query.bind(prefix + i, value);
            i++;
        }
    }

    /**
     * Returned unbound; GET_ALL_SQL still needs account_id and root_account_id.
     */
    @Override
    protected Query<Map<String, Object>> getSelectAllSql() {
        return getHandle().createQuery(GET_ALL_SQL);
    }

    /**
     * Same constant that getCreateSql uses, so a statement built from this string takes the
     * parameter names that bindFieldsToBatchCreateOrUpdateStatement binds.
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

    @Override
    protected void bindFieldsToBatchCreateOrUpdateStatement(PreparedBatchPart statement,
        ConfigRuleEntity entity) {

        // Binds the same columns and values as createOrUpdateTierMapper, but on a prepared batch
        // part instead of a single Update, so a change to one set of bindings belongs in the other
        // too. UPDATE_SQL also needs root_account_id, which is not bound here.
        String appId = null;
        if(entity.getApplicationId() != null) {
            appId = entity.getApplicationId().getIdString();
        }

        // Both user-name columns are bound as null, and the cast selects the String overload of
        // bind. rule_type stores the descriptor name of the entity's rule type value.
        statement.bind("id", entity.getId().getIdString())
            .bind("name", entity.getName())
            .bind("enabled", entity.isEnabled())
            .bind("description", entity.getDescription())
            .bind("priority", entity.getPriority())
            .bind("created_on", entity.getCreatedOn())
            .bind("modified_on", entity.getModifiedOn())
            .bind("created_by", entity.getCreatedBy().getIdString())
            .bind("created_by_user_name", (String)null)
            .bind("modified_by", entity.getModifiedBy().getIdString())
            .bind("modified_by_user_name", (String)null)
            .bind("rule_type", entity.getRuleType().getValueDescriptor().getName())
            .bind("agent_type", entity.getAgentType())
            .bind("application_id", appId)
            .bind("account_id", entity.getAccountId().getIdString())
            .bind("rule_contents", entity.getRuleContents())
            .bind("version", entity.getVersion());
    }

    /**
     * JDBIConfigRuleDaoInternal registers the same mapper class for its entity queries, so both
     * paths build ConfigRuleEntity from rows the same way.
     */
    @Override
    protected ResultSetMapper<ConfigRuleEntity> getResultSetMapper() {
        return new ConfigRuleResultSetMapper();
    }

    /**
     * Binds every entity-backed parameter of CREATE_SQL and UPDATE_SQL onto the given statement
     * and returns it for chaining. version is referenced only by UPDATE_SQL, and the account check
     * parameters are left to the caller.
     */
    private Update createOrUpdateTierMapper(final Update statement, final ConfigRuleEntity entity) {
        String appId = null;
        if(entity.getApplicationId() != null) {
            appId = entity.getApplicationId().getIdString();
        }
        return statement.bind("id", entity.getId().getIdString())
            .bind("name", entity.getName())
            .bind("enabled", entity.isEnabled())
            .bind("description", entity.getDescription())
            .bind("priority", entity.getPriority())
            .bind("created_on", entity.getCreatedOn())
            .bind("modified_on", entity.getModifiedOn())
            .bind("created_by", entity.getCreatedBy().getIdString())
            .bind("created_by_user_name", (String)null)
            .bind("modified_by", entity.getModifiedBy().getIdString())
            .bind("modified_by_user_name", (String)null)
            .bind("rule_type", entity.getRuleType().getValueDescriptor().getName())
            .bind("agent_type", entity.getAgentType())
            .bind("application_id", appId)
            .bind("account_id", entity.getAccountId().getIdString())
            .bind("rule_contents", entity.getRuleContents())
            .bind("version", entity.getVersion());
    }


}
