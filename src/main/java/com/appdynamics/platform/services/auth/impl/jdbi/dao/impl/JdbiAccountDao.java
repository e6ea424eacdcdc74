/*
 * Supplies the account-specific SQL, parameter binding and tenancy rules to the generic versioned
 * entity DAO it extends, which runs the statements these overrides return. Every statement is
 * built on the Handle from getHandle(). Value columns are bound through bindFields, while :id,
 * :account_id, :root_account_id and the allowed or denied lists are not bound here. Beyond the
 * overrides, it adds row locking, a version bump guarded by the expected version, and direct reads
 * and writes of the oauth_secret_key column, all on that same handle.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.impl.jdbi.dao.impl.mappers.AccountResultSetMapper;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AuthEntityToDtoMapper;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.EntityStoreException;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.jdbi.dao.JdbiVersionedEntityDao;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.PreparedBatchPart;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.SQLStatement;
import org.skife.jdbi.v2.Update;
import org.skife.jdbi.v2.tweak.ResultSetMapper;
import org.skife.jdbi.v2.util.StringMapper;

/**
 * Jdbi DAO of the accounts of the auth store (table account, tags in account_tags).
 */
public class JdbiAccountDao extends JdbiVersionedEntityDao<UuidEntityId, NameNaturalKey, AccountEntity> {

    /**
     * Pairs the account entity type id with a constructor call, so each createDao call yields a
     * new DAO over the Handle it is given.
     */
    static final DaoCreator<JdbiAccountDao, Handle> CREATOR =
            new DaoCreator<JdbiAccountDao, Handle>() {
                @Override
                public NameEntityId getPersistableTypeId() {
                    return AuthMetadata.Account_ENTITY_TYPE_ID;
                }

                @Override
                public JdbiAccountDao createDao(IdentityAccessClient identityAccessClient,
                                                RequestContextSessionService requestContextSessionService,
                                                LifeCycleStateRecorder lifeCycleStateRecorder,
                                                Handle persistenceHandle) {
                    return new JdbiAccountDao(identityAccessClient, requestContextSessionService,
                            lifeCycleStateRecorder, persistenceHandle);
                }
            };

    /**
     * The insert lists its columns from this constant, so the order here must match the 15 VALUES
     * placeholders in CREATE_SQL; every SELECT constant below also reads all 15.
     */
    public static final String ALL_COLUMNS = "id, version, modified_on, active, name, display_name, description, "
            + "access_key, encryption_scheme, account_source_id, security_provider, controller_url, "
            + "global_account_name, oauth_secret_key, account_id";

    /**
     * Write guard: a row passes when its account_id column equals the bound :account_id, or when
     * :account_id equals :root_account_id; with the root bound every row passes, while any other
     * account passes only rows whose account_id is itself.
     */
    private static final String ACCOUNT_CONDITION = "(account_id = :account_id OR :account_id = :root_account_id)";

    /**
     * Lists bind the current account: an account sees itself, the root account sees every account.
     * Reads of single accounts are not filtered: their results are cached for every caller, and the
     * tenancy of each read is checked on the account itself (getAccountIdForMultiTenancyCheck).
     */
    private static final String READ_CONDITION = "(id = :account_id OR :account_id = :root_account_id)";

    public static final String GET_BY_ID_SQL = "SELECT " + ALL_COLUMNS + " FROM account WHERE id = :id";

    public static final String GET_BY_IDS_SQL = "SELECT " + ALL_COLUMNS + " FROM account WHERE id IN (:id)";

    public static final String GET_BY_KEY_SQL = "SELECT " + ALL_COLUMNS + " FROM account WHERE name = :name";

    /**
     * :names is a text placeholder that getSelectByKeysSql replaces with one named parameter per
     * distinct name before the query is created.
     */
    public static final String GET_BY_KEYS_SQL = "SELECT " + ALL_COLUMNS + " FROM account WHERE name IN (:names)";

    public static final String GET_ALL_SQL = "SELECT " + ALL_COLUMNS + " FROM account WHERE " + READ_CONDITION;

    /**
     * Appending with AND works because GET_ALL_SQL ends inside its WHERE clause, so the extra
     * predicate joins READ_CONDITION.
     */
    public static final String GET_ALL_ACTIVE_SQL = GET_ALL_SQL + " AND active = true";

    /**
     * The :allowed_list and :denied_list parameters of these two queries are not bound in this
     * class.
     */
    public static final String GET_ALL_WITH_ALLOWED_LIST_SQL = GET_ALL_SQL + " AND id IN (:allowed_list)";

    public static final String GET_ALL_WITH_DENIED_LIST_SQL = GET_ALL_SQL + " AND id NOT IN (:denied_list)";

    /**
     * Joins each account to its tag rows on account_entity_id and keeps rows with the exact tag
     * name and value; the prefix ends before GROUP BY so the list variants can add predicates to
     * the WHERE clause first.
     */
    private static final String GET_ALL_BY_TAG_PREFIX = "SELECT " + ALL_COLUMNS + " FROM account, account_tags "
            + "WHERE id = account_entity_id AND " + READ_CONDITION
            + " AND tag_name = :tag_name AND tag_value = :tag_value";

    /**
     * GROUP BY id keeps one row per account even when the join yields several matching tag rows
     * for it.
     */
    private static final String GET_ALL_BY_TAG_SQL = GET_ALL_BY_TAG_PREFIX + " GROUP BY id";

    private static final String GET_ALL_BY_TAG_WITH_ALLOWED_LIST_SQL = GET_ALL_BY_TAG_PREFIX + " AND id IN (:allowed_list) GROUP BY id";

    private static final String GET_ALL_BY_TAG_WITH_DENIED_LIST_SQL = GET_ALL_BY_TAG_PREFIX + " AND id NOT IN (:denied_list) GROUP BY id";

    /**
     * id and account_id are not set by bindFields, so both must be bound elsewhere before this
     * insert runs.
     */
    public static final String CREATE_SQL = "INSERT INTO account (" + ALL_COLUMNS + ") VALUES (:id, :version, :modified_on, "
            + ":active, :name, :display_name, :description, :access_key, :encryption_scheme, :account_source_id, "
            + ":security_provider, :controller_url, :global_account_name, :oauth_secret_key, :account_id)";

    /**
     * id and account_id are never changed by this update, so an account cannot move to another
     * owner; a row that fails ACCOUNT_CONDITION is simply not updated, giving zero changed rows.
     */
    public static final String UPDATE_SQL = "UPDATE account SET version = :version, modified_on = :modified_on, "
            + "active = :active, name = :name, display_name = :display_name, description = :description, "
            + "access_key = :access_key, encryption_scheme = :encryption_scheme, account_source_id = :account_source_id, "
            + "security_provider = :security_provider, controller_url = :controller_url, "
            + "global_account_name = :global_account_name, oauth_secret_key = :oauth_secret_key "
            + "WHERE id = :id AND " + ACCOUNT_CONDITION;

    /**
     * The SQL guard applies on top of checkMultiTenancyForDelete, so a delete must pass both.
     */
    public static final String DELETE_SQL = "DELETE FROM account WHERE id = :id AND " + ACCOUNT_CONDITION;

    public JdbiAccountDao(IdentityAccessClient identityAccessClient,
                          RequestContextSessionService requestContextSessionService,
                          LifeCycleStateRecorder lifeCycleStateRecorder,
                          Handle handle) {
        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
    }

    @Override
    public String getMappedTableName() {
        return "account";
    }

    @Override
    protected String getTagsTableName() {
        return "account_tags";
    }

    @Override
    protected String getTagTableIdColumnName() {
        // This is the column GET_ALL_BY_TAG_PREFIX joins account_tags on.
        return "account_entity_id";
    }

    @Override
    protected Collection<CommonModel.ObjectReference> getScopeEntityReferencesForCreate(AccountEntity entity) {
        // A new account's only scope reference is the account itself.
        return Collections.singletonList(AuthEntityToDtoMapper.toObjectReference(entity));
    }

    @Override
    protected Update getCreateSql(AccountEntity entity) {
        // bindFields fills the value columns only; id, account_id and the guard parameters remain
        // for the caller.
        return bindFields(getHandle().createStatement(CREATE_SQL), entity);
    }

    @Override
    protected Update getUpdateSql(AccountEntity entity) {
        return bindFields(getHandle().createStatement(UPDATE_SQL), entity);
    }

    @Override
    protected Update getDeleteSql(EntityReference<UuidEntityId> entityReference) {
        // The statement is returned with :id and the ACCOUNT_CONDITION parameters unbound.
        return getHandle().createStatement(DELETE_SQL);
    }

    @Override
    protected Query<Map<String, Object>> getSelectByIdSql(EntityReference<UuidEntityId> entityReference) {
        return getHandle().createQuery(GET_BY_ID_SQL);
    }

    @Override
    protected Query<Map<String, Object>> getSelectByIdsSql(Collection<EntityReference<UuidEntityId>> entityReferences) {
        // The id list is written into GET_BY_IDS_SQL by replaceIdsInSqlTemplate before the query
        // is created, unlike the by-key variant, which binds names one at a time.
        return getHandle().createQuery(replaceIdsInSqlTemplate(entityReferences, GET_BY_IDS_SQL));
    }

    @Override
    protected Query<Map<String, Object>> getSelectByKeySql(EntityNaturalReference<NameNaturalKey> key) {
        return getHandle().createQuery(GET_BY_KEY_SQL).bind("name", key.getKey().getName());
    }

    @Override
    protected Query<Map<String, Object>> getSelectByKeysSql(Collection<EntityNaturalReference<NameNaturalKey>> keys) {
        // One bound parameter per distinct name: name IN (:name_0, :name_1, ...)
        Set<String> names = new LinkedHashSet<>();
        // A LinkedHashSet drops repeated names and keeps first-seen order; for example, keys a, b,
        // a give the set {a, b}.
        for (EntityNaturalReference<NameNaturalKey> key : keys) {
            names.add(key.getKey().getName());
        }
        StringBuilder parameters = new StringBuilder();
        int i = 0;
        // Only the count matters here: two names give the text ":name_0, :name_1".
        for (String ignored : names) {
            parameters.append(i == 0 ? "" : ", ").append(":name_").append(i);
            i++;
        }
        // Replacing the :names text yields "name IN (:name_0, :name_1)".
        Query<Map<String, Object>> query = getHandle().createQuery(GET_BY_KEYS_SQL.replace(":names", parameters.toString()));
        // Resetting the counter lets the second pass reuse the same numbering as the placeholders.
        i = 0;
        // This pass walks the same set in the same order, so name_0 gets a and name_1 gets b,
        // matching the placeholders built above.
        for (String name : names) {
            query.bind("name_" + i, name);
            i++;
        }
        return query;
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSql() {
        return getHandle().createQuery(GET_ALL_SQL);
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllActiveSql() {
        return getHandle().createQuery(GET_ALL_ACTIVE_SQL);
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithAllowedList() {
        return getHandle().createQuery(GET_ALL_WITH_ALLOWED_LIST_SQL);
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithDeniedList() {
        return getHandle().createQuery(GET_ALL_WITH_DENIED_LIST_SQL);
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllByTagSql(Tag tag) {
        // Only the tag name and value are bound; the READ_CONDITION parameters are left to the
        // caller.
        return getHandle().createQuery(GET_ALL_BY_TAG_SQL).bind("tag_name", tag.getName()).bind("tag_value", tag.getValue());
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllByTagSqlWithAllowedList(Tag tag) {
        return getHandle().createQuery(GET_ALL_BY_TAG_WITH_ALLOWED_LIST_SQL)
                .bind("tag_name", tag.getName()).bind("tag_value", tag.getValue());
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllByTagSqlWithDeniedList(Tag tag) {
        return getHandle().createQuery(GET_ALL_BY_TAG_WITH_DENIED_LIST_SQL)
                .bind("tag_name", tag.getName()).bind("tag_value", tag.getValue());
    }

    /**
     * These return the same constants the single-row statements use, so batch and single writes
     * run identical SQL.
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
    protected void bindFieldsToBatchCreateOrUpdateStatement(PreparedBatchPart statement, AccountEntity entity) {
        // Sharing bindFields keeps batch parts bound exactly like single create and update
        // statements.
        bindFields(statement, entity);
    }

    @Override
    protected ResultSetMapper<AccountEntity> getResultSetMapper() {
        // A new mapper is created on each call.
        return new AccountResultSetMapper();
    }

    @Override
    protected AccessibleEntityType getRbacEntityType() {
        return AccessibleEntityType.ACCOUNT;
    }

    /**
     * The tenancy of an account is the account itself.
     */
    @Override
    protected UuidEntityId getAccountIdForMultiTenancyCheck(AccountEntity entity) {
        return entity.getId();
    }

    @Override
    protected UuidEntityId getAccountIdForMultiTenancyCheck(EntityReference<UuidEntityId> entityReference) {
        // The reference's own id is the account to check, so a read of account X is checked
        // against X.
        return entityReference.getId();
    }

    /**
     * Accounts are created from the root account.
     */
    @Override
    protected void checkMultiTenancyForCreate(UuidEntityId accountToAccess) {
        // Create follows whatever rule checkMultiTenancyForRead applies to the new account's id.
        checkMultiTenancyForRead(accountToAccess);
    }

    /**
     * Accounts are updated from the root account or from themselves.
     */
    @Override
    protected void checkMultiTenancyForUpdate(UuidEntityId accountToAccess) {
        // Update shares that same read check, and UPDATE_SQL adds ACCOUNT_CONDITION in SQL as
        // well.
        checkMultiTenancyForRead(accountToAccess);
    }

    /**
     * Accounts are deleted from the root account.
     */
    @Override
    protected void checkMultiTenancyForDelete(UuidEntityId accountToAccess) {
        // The test compares id strings of the current account and the root; any non-root caller
        // fails whichever account is targeted, and accountToAccess appears only in the message.
        if (!ROOT_ACCOUNT_UUID.getIdString().equals(getCurrentAccount().getIdString())) {
            throwOnMultiTenancyCheckFailure("Only the root account may delete account: " + accountToAccess.getIdString());
        }
    }

    /**
     * Locks the row of the account until the end of the current transaction.
     */
    public void lock(AccountEntity entity) {
        // list() forces the query to run, and its rows are discarded; outside an explicit
        // transaction, autocommit would end it and drop the lock at once.
        getHandle().createQuery("SELECT id FROM account WHERE id = :id FOR UPDATE")
                .bind("id", entity.getId().getIdString())
                .list();
    }

    /**
     * Raises the stored version of the account by one, provided the stored version still equals
     * the version of the given entity; the entity then carries the new version.
     *
     * @throws EntityStoreException when the account is gone or was changed by someone else
     */
    public void incrementVersion(AccountEntity entity) {
        // The version predicate makes the bump conditional: with the entity at version 4, the row
        // becomes 5 only if it still holds 4.
        int updated = getHandle()
                .createStatement("UPDATE account SET version = version + 1 WHERE id = :id AND version = :version")
                .bind("id", entity.getId().getIdString())
                .bind("version", entity.getVersion())
                .execute();
        // Zero changed rows means the id is gone or another writer already moved the version past
        // the entity's.
        if (updated != 1) {
            throw new EntityStoreException("Account " + entity.getId().getIdString()
                    + " was not found at version " + entity.getVersion());
        }
        // The local copy is bumped only after the row changed, so entity and row stay equal, e.g.
        // both at 5.
        entity.setVersion(entity.getVersion() + 1);
    }

    /**
     * The OAuth secret key of the account with the given id, or null when there is no such account.
     */
    public String getOauthSecretKey(String accountId) {
        // StringMapper.FIRST reads the first column as a String, and first() yields null when no
        // row matches.
        return getHandle().createQuery("SELECT oauth_secret_key FROM account WHERE id = :id")
                .bind("id", accountId)
                .map(StringMapper.FIRST)
                .first();
    }

    /**
     * Replaces the OAuth secret key of the account with the given id.
     */
    public void updateOauthSecretKey(String accountId, String oauthSecretKey) {
        // Only this column is written; version and modified_on stay as they were, and an unknown
        // id changes zero rows without error.
        getHandle().createStatement("UPDATE account SET oauth_secret_key = :oauth_secret_key WHERE id = :id")
                .bind("oauth_secret_key", oauthSecretKey)
                .bind("id", accountId)
                .execute();
    }

    /**
     * Binds the value columns of the account; id and account_id are bound by the base class.
     */
    private static <S extends SQLStatement<S>> S bindFields(S statement, AccountEntity entity) {
        // The generic statement type lets Update and PreparedBatchPart share this binder; a null
        // account source or security provider is bound as SQL NULL, and otherwise as its id string
        // or enum name.
        return statement.bind("version", entity.getVersion())
                .bind("modified_on", entity.getModifiedOn())
                .bind("active", entity.isActive())
                .bind("name", entity.getName())
                .bind("display_name", entity.getDisplayName())
                .bind("description", entity.getDescription())
                .bind("access_key", entity.getAccessKey())
                .bind("encryption_scheme", entity.getEncryptionScheme())
                .bind("account_source_id", entity.getAccountSourceId() == null ? null : entity.getAccountSourceId().getIdString())
                .bind("security_provider", entity.getSecurityProvider() == null ? null : entity.getSecurityProvider().name())
                .bind("controller_url", entity.getControllerUrl())
                .bind("global_account_name", entity.getGlobalAccountName())
                .bind("oauth_secret_key", entity.getOauthSecretKey());
    }
}
