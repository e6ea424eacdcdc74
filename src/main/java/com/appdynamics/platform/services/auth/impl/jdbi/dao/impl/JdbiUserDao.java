/*
 * Stores users in the user table for the versioned entity DAO it extends, supplying SQL for
 * create, update, delete and the various selects, plus the tag table, a batch binder and the row
 * mapper. Every select carries an account condition that lets the root account read the users of
 * all accounts. Updates and deletes are limited to the bound account and match nothing when that
 * account is the root one. bindFields binds the values for both single and batch writes, and
 * UserResultSetMapper turns rows back into UserEntity objects.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.impl.jdbi.dao.impl.mappers.UserResultSetMapper;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AuthEntityToDtoMapper;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.NameAndSecurityProviderNaturalKey;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.UserEntity;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.jdbi.dao.JdbiVersionedEntityDao;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.PreparedBatchPart;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.SQLStatement;
import org.skife.jdbi.v2.Update;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Jdbi DAO of the users of the auth store (table user, tags in user_tags). Lookups by id and by
 * natural key only see active users.
 */
public class JdbiUserDao extends JdbiVersionedEntityDao<UuidEntityId, NameAndSecurityProviderNaturalKey, UserEntity> {

    /**
     * Factory for this DAO under the user entity type id; each call wraps the Handle it is given
     * in a new DAO.
     */
    static final DaoCreator<JdbiUserDao, Handle> CREATOR =
            new DaoCreator<JdbiUserDao, Handle>() {
                @Override
                public NameEntityId getPersistableTypeId() {
                    return AuthMetadata.USER_ENTITY_TYPE_ID;
                }

                @Override
                public JdbiUserDao createDao(IdentityAccessClient identityAccessClient,
                                             RequestContextSessionService requestContextSessionService,
                                             LifeCycleStateRecorder lifeCycleStateRecorder,
                                             Handle persistenceHandle) {
                    return new JdbiUserDao(identityAccessClient, requestContextSessionService,
                            lifeCycleStateRecorder, persistenceHandle);
                }
            };

    /**
     * A row qualifies when it belongs to the bound account, or for any row when the bound account
     * is the root account: binding account_id to the root id makes the second test true for every
     * row, so that caller reads users of all accounts.
     */
    private static final String READ_ACCOUNT_CONDITION = "(account_id = :account_id OR :account_id = :root_account_id)";

    /**
     * Writes need both tests: the row must belong to the bound account, and that account must not
     * be the root account, so with account_id equal to the root id an update or delete matches
     * zero rows.
     */
    private static final String WRITE_ACCOUNT_CONDITION = "(account_id = :account_id AND :account_id != :root_account_id)";

    /**
     * Seventeen columns; bindFields gives created_by and modified_by the same user, and created_on
     * and modified_on the same time.
     */
    public static final String CREATE_SQL = "INSERT INTO user (id, account_id, version, name, display_name, email, "
            + "hashed_password, security_provider_type, provider_unique_name, provider_unique_name_hash, preferences, "
            + "hidden, active, created_by, created_on, modified_by, modified_on) VALUES (:id, :account_id, :version, "
            + ":name, :display_name, :email, :hashed_password, :security_provider_type, :provider_unique_name, "
            + ":provider_unique_name_hash, :preferences, :hidden, :active, :created_by, :created_on, :modified_by, "
            + ":modified_on)";

    /**
     * Sets every value column but leaves created_by and created_on as they are, even though
     * bindFields also binds values for them; the row is found by id plus the write account
     * condition.
     */
    public static final String UPDATE_SQL = "UPDATE user SET version = :version, name = :name, "
            + "display_name = :display_name, email = :email, hashed_password = :hashed_password, "
            + "security_provider_type = :security_provider_type, "
            + "provider_unique_name = :provider_unique_name, provider_unique_name_hash = :provider_unique_name_hash, "
            + "preferences = :preferences, hidden = :hidden, active = :active, "
            + "modified_by = :modified_by, modified_on = :modified_on WHERE id = :id AND " + WRITE_ACCOUNT_CONDITION;

    public static final String DELETE_SQL = "DELETE FROM user WHERE id = :id AND " + WRITE_ACCOUNT_CONDITION;

    /**
     * Only active users are found by id, so an inactive user looks absent here even though
     * GET_ALL_SQL still returns it.
     */
    public static final String GET_BY_ID_SQL = "SELECT * FROM user WHERE id = :id AND " + READ_ACCOUNT_CONDITION
            + " AND (active = :active)";

    public static final String GET_BY_IDS_SQL = "SELECT * FROM user WHERE id IN (:id) AND " + READ_ACCOUNT_CONDITION
            + " AND (active = :active)";

    /**
     * The provider type is matched against the enum constant's name, the same text that bindFields
     * writes.
     */
    public static final String GET_BY_KEY_SQL = "SELECT * FROM user WHERE name = :name AND "
            + "security_provider_type = :security_provider_type AND " + READ_ACCOUNT_CONDITION + " AND (active = :active)";

    /**
     * No active filter, so inactive users are included; GET_ALL_ACTIVE_SQL is this plus the active
     * test.
     */
    public static final String GET_ALL_SQL = "SELECT * FROM user WHERE " + READ_ACCOUNT_CONDITION;

    public static final String GET_ALL_ACTIVE_SQL = GET_ALL_SQL + " AND (active = :active)";

    /**
     * Joins each user to its tag rows through user_id and keeps the users that have a tag with the
     * given name and value; GROUP BY id returns such a user once even if several tag rows match,
     * and no active filter applies.
     */
    private static final String GET_ALL_BY_TAG_SQL = "SELECT user.* FROM user, user_tags WHERE id = user_id AND "
            + READ_ACCOUNT_CONDITION + " AND tag_name = :tag_name AND tag_value = :tag_value GROUP BY id";

    public JdbiUserDao(IdentityAccessClient identityAccessClient,
                       RequestContextSessionService requestContextSessionService,
                       LifeCycleStateRecorder lifeCycleStateRecorder,
                       Handle handle) {
        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
    }

    @Override
    public String getMappedTableName() {
        return "user";
    }

    @Override
    protected String getTagsTableName() {
        return "user_tags";
    }

    @Override
    protected String getTagTableIdColumnName() {
        return "user_id";
    }

    @Override
    protected Collection<CommonModel.ObjectReference> getScopeEntityReferencesForCreate(UserEntity entity) {
        // The user being created is its own, single scope reference.
        return Collections.singletonList(AuthEntityToDtoMapper.toObjectReference(entity));
    }

    @Override
    protected Update getCreateSql(UserEntity entity) {
        return bindFields(getHandle().createStatement(CREATE_SQL), entity);
    }

    @Override
    protected Update getUpdateSql(UserEntity entity) {
        return bindFields(getHandle().createStatement(UPDATE_SQL), entity);
    }

    @Override
    protected Update getDeleteSql(EntityReference<UuidEntityId> entityReference) {
        // The reference is not used here; the returned statement still has :id, :account_id and
        // :root_account_id unbound.
        return getHandle().createStatement(DELETE_SQL);
    }

    @Override
    protected Query<Map<String, Object>> getSelectByIdSql(EntityReference<UuidEntityId> entityReference) {
        // Binds only the active flag; :id and the account parameters of GET_BY_ID_SQL remain
        // unbound in the returned query.
        return getHandle().createQuery(GET_BY_ID_SQL).bind("active", true);
    }

    @Override
    protected Query<Map<String, Object>> getSelectByIdsSql(Collection<EntityReference<UuidEntityId>> entityReferences) {
        // The template is passed through replaceIdsInSqlTemplate with the references before the
        // query is created; only the active flag is bound here.
        return getHandle().createQuery(replaceIdsInSqlTemplate(entityReferences, GET_BY_IDS_SQL)).bind("active", true);
    }

    @Override
    protected Query<Map<String, Object>> getSelectByKeySql(EntityNaturalReference<NameAndSecurityProviderNaturalKey> key) {
        return getHandle().createQuery(GET_BY_KEY_SQL)
                .bind("name", key.getKey().getName())
                .bind("security_provider_type", key.getKey().getSecurityProviderType().name())
                .bind("active", true);
    }

    /**
     * One (name, provider type) pair of bound parameters per key, OR-ed together.
     */
    @Override
    protected Query<Map<String, Object>> getSelectByKeysSql(Collection<EntityNaturalReference<NameAndSecurityProviderNaturalKey>> keys) {
        // With two keys the clause becomes (name = :name_0 AND security_provider_type =
        // :security_provider_type_0) OR (name = :name_1 AND security_provider_type =
        // :security_provider_type_1), followed by the read account and active conditions.
        List<String> conditions = new ArrayList<>(keys.size());
        for (int i = 0; i < keys.size(); i++) {
            conditions.add("(name = :name_" + i + " AND security_provider_type = :security_provider_type_" + i + ")");
        }
        Query<Map<String, Object>> query = getHandle().createQuery("SELECT * FROM user WHERE ("
                + String.join(" OR ", conditions) + ") AND " + READ_ACCOUNT_CONDITION + " AND (active = :active)")
                .bind("active", true);
        // The index restarts at 0 and follows the collection's iteration order, so the i-th key
        // visited fills the i-th placeholder pair created above; both loops run keys.size() times.
        int i = 0;
        for (EntityNaturalReference<NameAndSecurityProviderNaturalKey> key : keys) {
            query.bind("name_" + i, key.getKey().getName())
                    .bind("security_provider_type_" + i, key.getKey().getSecurityProviderType().name());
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
        return getHandle().createQuery(GET_ALL_ACTIVE_SQL).bind("active", true);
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
    protected Query<Map<String, Object>> getSelectAllByTagSql(Tag tag) {
        return getHandle().createQuery(GET_ALL_BY_TAG_SQL).bind("tag_name", tag.getName()).bind("tag_value", tag.getValue());
    }

    /**
     * These three return the same constants that getCreateSql, getUpdateSql and getDeleteSql use,
     * so both forms run identical SQL text.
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
    protected void bindFieldsToBatchCreateOrUpdateStatement(PreparedBatchPart statement, UserEntity entity) {
        // Batch parts get exactly the bindings used for single creates and updates.
        bindFields(statement, entity);
    }

    @Override
    protected ResultSetMapper<UserEntity> getResultSetMapper() {
        // A new mapper on each call; the mapper does not read the provider_unique_name_hash,
        // created_by or created_on columns.
        return new UserResultSetMapper();
    }

    @Override
    protected AccessibleEntityType getRbacEntityType() {
        return AccessibleEntityType.USER;
    }

    /**
     * Binds the value columns of the user; id and account_id are bound by the base class.
     */
    private <S extends SQLStatement<S>> S bindFields(S statement, UserEntity entity) {
        // Read once, so the name and its hash come from the same value: a null name gives a null
        // hash, and any other name gives DigestUtils.sha1Hex's 40 lowercase hex characters.
        String providerUniqueName = entity.getProviderUniqueName();
        // The acting user's id string goes to both created_by and modified_by; on update only
        // modified_by reaches the row.
        String currentUser = getCurrentUser().getIdString();
        // security_provider_type is stored as the enum constant's name(), the form
        // UserResultSetMapper parses back with valueOf. created_on reuses modifiedOn, so a newly
        // created row has identical created and modified times.
        return statement.bind("version", entity.getVersion())
                .bind("name", entity.getName())
                .bind("display_name", entity.getDisplayName())
                .bind("email", entity.getEmail())
                .bind("hashed_password", entity.getHashedPassword())
                .bind("security_provider_type", entity.getSecurityProvider().getType().name())
                .bind("provider_unique_name", providerUniqueName)
                .bind("provider_unique_name_hash", providerUniqueName == null ? null : DigestUtils.sha1Hex(providerUniqueName))
                .bind("preferences", entity.getPreferences())
                .bind("hidden", entity.isHidden())
                .bind("active", entity.isActive())
                .bind("created_by", currentUser)
                .bind("created_on", entity.getModifiedOn())
                .bind("modified_by", currentUser)
                .bind("modified_on", entity.getModifiedOn());
    }
}
