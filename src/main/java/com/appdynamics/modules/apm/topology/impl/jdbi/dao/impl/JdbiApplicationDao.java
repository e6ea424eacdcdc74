/*
 * Persists application entities to the application table over a JDBI v2 handle, and keeps at most
 * one row of EUM properties per application in application_eum_properties. The versioned entity
 * base class drives create, read, update and delete, and calls back into this class for SQL text,
 * statements, parameter bindings, the row mapper and the tag table names. Each create, update and
 * get override first runs the base operation and then writes or reads the EUM row on the same
 * handle. Reads match rows of the bound account, or any row when that account is the root account;
 * updates and deletes match only the bound account and never the root account.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers.ApplicationEumPropertiesResultSetMapper;
import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers.ApplicationResultSetMapper;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.ApplicationDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEumProperties;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.jdbi.dao.JdbiVersionedEntityDao;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.AccountAndNameNaturalKey;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.PreparedBatchPart;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.Update;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

public class JdbiApplicationDao extends
        JdbiVersionedEntityDao<UuidEntityId, AccountAndNameNaturalKey, ApplicationEntity> implements ApplicationDao {

    /**
     * Factory keyed by the application type id that builds a DAO bound to the given handle, so
     * each instance works on the handle it was created with.
     */
    static final DaoCreator<JdbiApplicationDao, Handle> CREATOR = new DaoCreator<JdbiApplicationDao, Handle>() {
        @Override
        public NameEntityId getPersistableTypeId() {
            return TopologyMetadata.APPLICATION_ENTITY_TYPE_ID;
        }

        @Override
        public JdbiApplicationDao createDao(IdentityAccessClient identityAccessClient,
                RequestContextSessionService requestContextSessionService,
                LifeCycleStateRecorder lifeCycleStateRecorder,
                Handle persistenceHandle) {
            return new JdbiApplicationDao(identityAccessClient, requestContextSessionService,
                    lifeCycleStateRecorder, persistenceHandle);
        }
    };

    /**
     * Column list shared by every application SELECT. A new column has to be added here, in
     * CREATE_SQL and UPDATE_SQL, and in both binding methods, or reads and writes drift apart.
     */
    private static final String ALL_COLUMNS = "id, name, " +
            "version, type, " +
            "active, " +
            "modified_on, modified_by, " +
            "created_on, created_by, " +
            "description, " +
            " environment_properties " +
            ", account_id";

    /**
     * The :id parameter is not bound by createOrUpdateApplicationMapper, so whoever runs the
     * statement from getCreateSql must bind it.
     */
    private static final String CREATE_SQL = "INSERT INTO application (id, name, version, type, active, "
            +
            "modified_on, modified_by, created_on, created_by, description, " +
            " environment_properties " +
            ", account_id) VALUES (:id, :name, :version, :type, :active, "
            +
            ":modified_on, :modified_by, :created_on, :created_by, :description, " +
            ":environment_properties" +
            ", :account_id)";

    /**
     * The WHERE clause matches only when the row's account equals :account_id and that account is
     * not the root account. For example, an entity of account A updates A's row, but an update
     * bound with the root account id changes nothing. :id and :root_account_id are left for the
     * caller to bind.
     */
    private static final String UPDATE_SQL = "UPDATE application SET "
            +
            "name = :name, version = :version, type = :type, " +
            "active = :active, " +
            "modified_on = :modified_on, modified_by = :modified_by, " +
            "created_on = :created_on, created_by = :created_by, " +
            "description = :description, " +
            "environment_properties = :environment_properties " +
            "WHERE" +
            " id = :id AND (account_id = :account_id AND :account_id != :root_account_id)";

    /**
     * Uses the same account rule as UPDATE_SQL: a delete bound with the root account id matches no
     * rows.
     */
    private static final String DELETE_SQL = "DELETE FROM application WHERE" +
            " id = :id AND (account_id = :account_id AND :account_id != :root_account_id)";

    /**
     * Read rule: the row's account must equal :account_id, unless :account_id is the root account,
     * in which case every account's row can match.
     */
    private static final String GET_BY_ID_SQL = "SELECT " + ALL_COLUMNS + " FROM application WHERE" +
            " id = :id AND (account_id = :account_id OR :account_id = :root_account_id)";

    private static final String GET_BY_IDS_SQL =
            "SELECT " + ALL_COLUMNS + " " +
                    "FROM application " +
                    "WHERE" +
                    " id IN (:id) AND (account_id = :account_id OR :account_id = :root_account_id)";

    private static final String GET_BY_KEY_SQL =
            "SELECT " + ALL_COLUMNS + " FROM application WHERE" +
                    " name = :name AND (account_id = :account_id OR :account_id = :root_account_id)";

    private static final String GET_BY_KEYS_SQL =
            "SELECT " + ALL_COLUMNS + " FROM application WHERE" +
                    " name IN (:name) AND (account_id = :account_id OR :account_id = :root_account_id)";

    /**
     * Joins each application to its tag rows through application_tags.application_id and keeps
     * only those with the given tag name and value.
     */
    private static final String GET_ALL_BY_TAG_PREFIX =
            "SELECT " + ALL_COLUMNS + " FROM application, application_tags WHERE" +
                    " id = application_id AND" +
                    " tag_name = :tag_name AND" +
                    " tag_value = :tag_value" +
                    " AND (account_id = :account_id OR :account_id = :root_account_id)"
            ;

    /**
     * GROUP BY id keeps one result per application when the join yields more than one matching tag
     * row for it.
     */
    private static final String GET_ALL_BY_TAG_SQL =
            GET_ALL_BY_TAG_PREFIX +
                    " AND (account_id = :account_id OR :account_id = :root_account_id)" +
                    " GROUP BY id";

    /**
     * The :allowed_list parameter is not bound by getSelectAllByTagSqlWithAllowedList, so the
     * caller supplies it along with the account ids.
     */
    private static final String GET_ALL_BY_TAG_SQL_WITH_ALLOWED_LIST =
            GET_ALL_BY_TAG_PREFIX +
                    " AND  id IN (:allowed_list)" +
                    " GROUP BY id";

    private static final String GET_ALL_BY_TAG_SQL_WITH_DENIED_LIST =
            GET_ALL_BY_TAG_PREFIX +
                    " AND id NOT IN (:denied_list)" +
                    " GROUP BY id";

    private static final String GET_ALL_SQL =
            "SELECT " + ALL_COLUMNS + " FROM application WHERE" +
                    " (account_id = :account_id OR :account_id = :root_account_id)";

    private static final String GET_ALL_ACTIVE_SQL =
            "SELECT " + ALL_COLUMNS + " FROM application WHERE active = true AND" +
                    " (account_id = :account_id OR :account_id = :root_account_id)";

    /**
     * Neither the account ids nor :allowed_list are bound by getSelectAllSqlWithAllowedList; the
     * returned query still needs them.
     */
    private static final String GET_ALL_SQL_WITH_ALLOWED_LIST =
            "SELECT " + ALL_COLUMNS + " FROM application WHERE" +
                    " (account_id = :account_id OR :account_id = :root_account_id)" +
                    " AND  id IN (:allowed_list)";

    private static final String GET_ALL_SQL_WITH_DENIED_LIST =
            "SELECT " + ALL_COLUMNS + " FROM application WHERE" +
                    " (account_id = :account_id OR :account_id = :root_account_id)" +
                    " AND id NOT IN (:denied_list)";

    private static final String ALL_EUM_PROPERTIES_COLUMNS = "application_id, eum_fake_component_id, "
            +
            "eum_fake_node_id, eum_last_synth_event_id, " +
            "eum_app_name"
            +
            ", account_id";

    /**
     * Reads the one EUM row for an application under the same account read rule as the application
     * queries.
     */
    private static final String GET_EUM_PROPERTIES_SQL = "SELECT " + ALL_EUM_PROPERTIES_COLUMNS
            +
            " FROM application_eum_properties WHERE application_id = :application_id " +
            "AND (account_id = :account_id OR :account_id = :root_account_id)";

    private static final String INSERT_EUM_PROPERTIES_SQL =
            "INSERT INTO application_eum_properties (application_id, eum_fake_component_id, "
                    +
                    "eum_fake_node_id, eum_last_synth_event_id, eum_app_name"
                    +
                    ", account_id) VALUES (:application_id, :eum_fake_component_id, :eum_fake_node_id, "
                    +
                    ":eum_last_synth_event_id, :eum_app_name" +
                    ", :account_id)";

    /**
     * Deletes follow the write rule, so with the root account id bound no EUM row is removed.
     */
    private static final String DELETE_EUM_PROPERTIES_SQL =
            "DELETE FROM application_eum_properties WHERE" +
                    " application_id = :application_id"
                    +
                    " and (account_id = :account_id AND :account_id != :root_account_id)";

    public JdbiApplicationDao(IdentityAccessClient identityAccessClient,
            RequestContextSessionService requestContextSessionService,
            LifeCycleStateRecorder lifeCycleStateRecorder,
            Handle handle) {
        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
    }

    /**
     * Must name the same table as the SQL constants above.
     */
    public String getMappedTableName() {
        return "application";
    }

    /**
     * Must agree with the join column used in GET_ALL_BY_TAG_PREFIX.
     */
    protected String getTagTableIdColumnName() {
        return "application_id";
    }

    protected String getTagsTableName() {
        return "application_tags";
    }

    /**
     * The create scope is the entity's account: a single reference of type ACCOUNT whose id and
     * account id are both the entity's account id.
     */
    @Override
    protected Collection<CommonModel.ObjectReference> getScopeEntityReferencesForCreate(
            ApplicationEntity entity) {
        return Collections.singleton(CommonModel.ObjectReference.newBuilder()
                .setAccountId(entity.getAccountId().getIdString())
                .setType(AccessibleEntityType.ACCOUNT.name())
                .setId(entity.getAccountId().getIdString())
                .build());
    }

    /**
     * Checks the reference type, then binds the application id, its account id and the fixed root
     * account id. JDBI's first() yields null when no EUM row exists.
     */
    private ApplicationEumProperties getEumProperties(
            EntityReference<UuidEntityId> applicationRef) {
        validateApplicationReference(applicationRef);
        ApplicationEumProperties entity = getHandle()
                .createQuery(GET_EUM_PROPERTIES_SQL)
                .bind("application_id", applicationRef.getId().getIdString())
                .bind("account_id", applicationRef.getAccountId().getIdString())
                .bind("root_account_id", "00000000-0000-0000-0000-000000000002")
                .map(new ApplicationEumPropertiesResultSetMapper())
                .first();
        return entity;
    }

    /**
     * Replaces rather than merges. The existing row is always deleted first, so null properties
     * leave the application with no EUM row. The insert takes its application and account ids from
     * the properties object, not from entityReference.
     */
    private void setEumProperties(EntityReference<UuidEntityId> entityReference,
            ApplicationEumProperties properties) {
        deleteEumProperties(entityReference);
        if (properties != null) {
            updateApplicationEumPropertiesMapper(getHandle().createStatement(INSERT_EUM_PROPERTIES_SQL), properties)
                    .execute();
        }
    }

    /**
     * Uses the reference's own account id, so under the write rule a reference that carries the
     * root account id deletes nothing.
     */
    private void deleteEumProperties(EntityReference<UuidEntityId> applicationRef) {
        validateApplicationReference(applicationRef);
        getHandle()
                .createStatement(DELETE_EUM_PROPERTIES_SQL)
                .bind("application_id", applicationRef.getId().getIdString())
                .bind("account_id", applicationRef.getAccountId().getIdString())
                .bind("root_account_id", "00000000-0000-0000-0000-000000000002")
                .execute();
    }

    /**
     * Rejects any reference whose type id differs from the application type id with
     * IllegalArgumentException before any SQL runs.
     */
    private void validateApplicationReference(EntityReference<UuidEntityId> ref) {
        if (TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.equals(ref.getTypeId())) {
            return;
        }
        throw new IllegalArgumentException(
                "Application dao called with entity reference of wrong type: " + ref.toString());
    }

    /**
     * Binds every column but id and root_account_id. A null modifier or creator is stored as an
     * empty string rather than SQL null; the account id must be non-null or this throws.
     */
    private Update createOrUpdateApplicationMapper(Update statement,
            ApplicationEntity entity) {
        return statement.bind("name", entity.getName())
                .bind("version", entity.getVersion())
                .bind("type", entity.getType())
                .bind("active", entity.isActive())
                .bind("modified_on", entity.getModifiedOn())
                .bind("modified_by", entity.getModifiedBy() == null ? "" :
                        entity.getModifiedBy().getIdString())
                .bind("created_on", entity.getCreatedOn())
                .bind("created_by", entity.getCreatedBy() == null ? "" :
                        entity.getCreatedBy().getIdString())
                .bind("description", entity.getDescription())
                .bind("environment_properties", entity.getEnvironmentProperties())
                .bind("account_id", entity.getAccountId().getIdString());
    }

    /**
     * Optional EUM ids bind as SQL null when absent, unlike the empty string used for creator and
     * modifier above. The application id and account id must be non-null.
     */
    private Update updateApplicationEumPropertiesMapper(
            Update statement, ApplicationEumProperties entity) {
        return statement
                .bind("application_id", entity.getApplicationId().getIdString())
                .bind("eum_fake_component_id",
                        entity.getFakeComponentId() == null ?
                                null : entity.getFakeComponentId().getIdString())
                .bind("eum_fake_node_id",
                        entity.getFakeNodeId() == null ?
                                null : entity.getFakeNodeId().getIdString())
                .bind("eum_last_synth_event_id",
                        entity.getLastSynthEventId() == null ?
                                null : entity.getLastSynthEventId().getIdString())
                .bind("eum_app_name", entity.getEumAppName())
                .bind("account_id", entity.getAccountId().getIdString());
    }

    /**
     * The application row is written by the base class first; the EUM row follows on the same
     * handle.
     */
    @Override
    protected void createInternal(ApplicationEntity entity) {
        super.createInternal(entity);
        setEumProperties(entity.getEntityReference(), entity.getEumProperties());
    }

    /**
     * The base class inserts the batch, but EUM rows are then written one entity at a time, with a
     * delete and an optional insert for each.
     */
    @Override
    protected void batchCreateInternal(Collection<ApplicationEntity> entities) {
        super.batchCreateInternal(entities);
        for (ApplicationEntity entity : entities) {
            setEumProperties(entity.getEntityReference(), entity.getEumProperties());
        }
    }

    /**
     * Because setEumProperties deletes before inserting, an update whose entity has no EUM
     * properties removes the stored row.
     */
    @Override
    protected void updateInternal(ApplicationEntity entity) {
        super.updateInternal(entity);
        setEumProperties(entity.getEntityReference(), entity.getEumProperties());
    }

    @Override
    protected void batchUpdateInternal(Collection<ApplicationEntity> entities) {
        super.batchUpdateInternal(entities);
        for (ApplicationEntity entity : entities) {
            setEumProperties(entity.getEntityReference(), entity.getEumProperties());
        }
    }

    @Override
    protected Update getCreateSql(ApplicationEntity entity) {
        return createOrUpdateApplicationMapper(
                getHandle().createStatement(CREATE_SQL), entity);
    }

    @Override
    protected Update getUpdateSql(ApplicationEntity entity) {
        return createOrUpdateApplicationMapper(
                getHandle().createStatement(UPDATE_SQL), entity);
    }

    /**
     * Only the statement is created here; the id and account parameters of DELETE_SQL are left for
     * the caller to bind.
     */
    protected Update getDeleteSql(EntityReference<UuidEntityId> entityId) {
        return getHandle().createStatement(DELETE_SQL);
    }

    protected Query<Map<String, Object>> getSelectByIdSql(
            EntityReference<UuidEntityId> entityId) {
        return getHandle().createQuery(GET_BY_ID_SQL);
    }

    /**
     * The base lookup may return null when no row matches; loadEumProperties then returns null
     * without querying.
     */
    @Override
    protected ApplicationEntity getInternal(EntityReference<UuidEntityId> entityReference) {
        return loadEumProperties(super.getInternal(entityReference));
    }

    /**
     * Fills EUM properties into each returned entity in place, costing one extra query per entity,
     * and returns the same collection.
     */
    @Override
    protected Collection<ApplicationEntity> batchGetInternal(
            Collection<EntityReference<UuidEntityId>> entityReferences) {
        Collection<ApplicationEntity> entities = super.batchGetInternal(entityReferences);
        for (ApplicationEntity entity : entities) {
            loadEumProperties(entity);
        }
        return entities;
    }

    @Override
    protected ApplicationEntity getInternal(EntityNaturalReference<AccountAndNameNaturalKey> key) {
        return loadEumProperties(super.getInternal(key));
    }

    /**
     * Reads the stored EUM properties into the entity, so that a later update writes them back
     * rather than deleting them. A null entity is returned as is.
     */
    private ApplicationEntity loadEumProperties(ApplicationEntity entity) {
        if (entity != null) {
            entity.setEumProperties(getEumProperties(entity.getEntityReference()));
        }
        return entity;
    }

    /**
     * The base-class helper rewrites GET_BY_IDS_SQL for the given references before the query is
     * created.
     */
    protected Query<Map<String, Object>> getSelectByIdsSql(
            Collection<EntityReference<UuidEntityId>> entityReferences) {
        String sql = replaceIdsInSqlTemplate(entityReferences, GET_BY_IDS_SQL);
        return getHandle().createQuery(sql);
    }

    /**
     * Only the name is bound; the account ids are left to the caller.
     */
    protected Query<Map<String, Object>> getSelectByKeySql(
            EntityNaturalReference<AccountAndNameNaturalKey> key) {
        return getHandle().createQuery(GET_BY_KEY_SQL)
                .bind("name", key.getKey().getName());
    }

    /**
     * Collapses the names into an ordered set, so duplicate keys produce one placeholder. For keys
     * named "a", "b", "a", the set is {a, b}, the IN list becomes ":name_0, :name_1", and name_0 =
     * a and name_1 = b are bound in the same order the placeholders were built.
     */
    protected Query<Map<String, Object>> getSelectByKeysSql(
            Collection<EntityNaturalReference<AccountAndNameNaturalKey>> keys) {
        Set<String> nameList = new LinkedHashSet<>();
        for (EntityNaturalReference<AccountAndNameNaturalKey> key : keys) {
            nameList.add(key.getKey().getName());
        }
        Set<String> placeholders = new LinkedHashSet<>();
        for (int i = 0; i < nameList.size(); i++) {
            placeholders.add(":name_" + i);
        }
        String names = StringUtils.join(placeholders, ", ");
        // GET_BY_KEYS_SQL contains ":name" only once, inside "IN (:name)", so this replace touches
        // just that placeholder.
        String batchGetByKeysSql = GET_BY_KEYS_SQL.replace(":name", names);
        Query<Map<String, Object>> query = getHandle().createQuery(batchGetByKeysSql);
        int index = 0;
        for (String name : nameList) {
            query.bind("name_" + index, name);
            index++;
        }
        return query;
    }

    protected Query<Map<String, Object>> getSelectAllSql() {
        return getHandle().createQuery(GET_ALL_SQL);
    }

    protected String getCreateSqlString() {
        return CREATE_SQL;
    }

    protected String getUpdateSqlString() {
        return UPDATE_SQL;
    }

    protected String getDeleteSqlString() {
        return DELETE_SQL;
    }

    /**
     * Binds the same values as createOrUpdateApplicationMapper, plus the id, which binds as null
     * when the entity has none.
     */
    @Override
    protected void bindFieldsToBatchCreateOrUpdateStatement(PreparedBatchPart statement,
            ApplicationEntity entity) {
        statement.bind("id", entity.getId() == null ? null : entity.getId().getIdString())
                .bind("name", entity.getName())
                .bind("version", entity.getVersion())
                .bind("type", entity.getType())
                .bind("active", entity.isActive())
                .bind("modified_on", entity.getModifiedOn())
                .bind("modified_by", entity.getModifiedBy() == null ? "" :
                        entity.getModifiedBy().getIdString())
                .bind("created_on", entity.getCreatedOn())
                .bind("created_by", entity.getCreatedBy() == null ? "" :
                        entity.getCreatedBy().getIdString())
                .bind("description", entity.getDescription())
                .bind("environment_properties", entity.getEnvironmentProperties())
                .bind("account_id", entity.getAccountId().getIdString());
    }

    protected Query<Map<String, Object>> getSelectAllActiveSql() {
        return getHandle().createQuery(GET_ALL_ACTIVE_SQL);
    }

    protected Query<Map<String, Object>> getSelectAllSqlWithAllowedList() {
        return getHandle().createQuery(GET_ALL_SQL_WITH_ALLOWED_LIST);
    }

    protected Query<Map<String, Object>> getSelectAllSqlWithDeniedList() {
        return getHandle().createQuery(GET_ALL_SQL_WITH_DENIED_LIST);
    }

    /**
     * Only the tag name and value are bound; the account ids are still to be bound by the caller.
     */
    protected Query<Map<String, Object>> getSelectAllByTagSql(Tag tag) {
        return getHandle().createQuery(GET_ALL_BY_TAG_SQL)
                .bind("tag_name", tag.getName())
                .bind("tag_value", tag.getValue());
    }

    protected Query<Map<String, Object>> getSelectAllByTagSqlWithAllowedList(Tag tag) {
        return getHandle().createQuery(GET_ALL_BY_TAG_SQL_WITH_ALLOWED_LIST)
                .bind("tag_name", tag.getName())
                .bind("tag_value", tag.getValue());
    }

    protected Query<Map<String, Object>> getSelectAllByTagSqlWithDeniedList(Tag tag) {
        return getHandle().createQuery(GET_ALL_BY_TAG_SQL_WITH_DENIED_LIST)
                .bind("tag_name", tag.getName())
                .bind("tag_value", tag.getValue());
    }

    /**
     * Returns a fresh mapper on each call.
     */
    protected ResultSetMapper<ApplicationEntity> getResultSetMapper() {
        return new ApplicationResultSetMapper();
    }

    /**
     * RBAC checks treat these rows as the APPLICATION type, while the create scope built above is
     * the account.
     */
    protected AccessibleEntityType getRbacEntityType() {
        return AccessibleEntityType.APPLICATION;
    }
}
