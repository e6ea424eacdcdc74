/*
 * Reads and writes machine rows through JDBI for a generic entity DAO base class, which calls back
 * here for table names, SQL text, prepared statements and a row mapper. Reads match rows of the
 * bound account, or every row when the bound account equals the root account. Update and delete
 * only touch rows whose account matches and is not the root account. The single-row statement
 * builders bind only entity fields or tag values and leave placeholders such as :id, :account_id
 * and :root_account_id unbound, while the batch binder sets every parameter the create, update and
 * delete statements use.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers.MachineResultSetMapper;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.MachineDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MachineEntity;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.dao.annotation.RbacPermissionCheck;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.jdbi.dao.JdbiEntityDao;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.PreparedBatchPart;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.Update;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

@RbacPermissionCheck(none = true)
public class JdbiMachineDao extends JdbiEntityDao<UuidEntityId, NameNaturalKey, MachineEntity> implements MachineDao {

    /**
     * Factory keyed by the machine entity type id, so a DAO for this type can be built around a
     * given JDBI handle; it forwards its four arguments unchanged to the constructor.
     */
    static final DaoCreator<JdbiMachineDao, Handle> CREATOR =
            new DaoCreator<JdbiMachineDao, Handle>() {
                @Override
                public NameEntityId getPersistableTypeId() {
                    return TopologyMetadata.MACHINE_ENTITY_TYPE_ID;
                }

                @Override
                public JdbiMachineDao createDao(IdentityAccessClient identityAccessClient,
                                                RequestContextSessionService requestContextSessionService,
                                                LifeCycleStateRecorder lifeCycleStateRecorder,
                                                Handle persistenceHandle) {
                    return new JdbiMachineDao(identityAccessClient,
                            requestContextSessionService,
                            lifeCycleStateRecorder,
                            persistenceHandle);
                }
            };

    /**
     * Serves as both the column name and the named parameter in the key queries, so the key SQL
     * reads name_sha1 = :name_sha1.
     */
    protected static final String NAME_SHA1_SQL_PARAMETER = "name_sha1";

    /**
     * The insert lists these columns by position, so their order must stay in step with the VALUES
     * list in CREATE_SQL.
     */
    public static final String ALL_COLUMNS = "id, version, active, name, name_sha1, account_id";

    /**
     * The account filter passes a row that belongs to the bound account, or any row when the bound
     * account equals the root account.
     */
    public static final String GET_BY_ID_SQL = "SELECT "
            + ALL_COLUMNS
            + " FROM machine WHERE id = :id AND (account_id = :account_id OR :account_id = :root_account_id)";

    /**
     * getSelectByIdsSql runs this template through replaceIdsInSqlTemplate before creating the
     * query.
     */
    public static final String GET_BY_IDS_SQL = "SELECT "
            + ALL_COLUMNS
            + " FROM machine WHERE id IN (:id) AND (account_id = :account_id OR :account_id = :root_account_id)";

    public static final String GET_BY_KEY_SQL = "SELECT "
            + ALL_COLUMNS
            + " FROM machine WHERE " + NAME_SHA1_SQL_PARAMETER + " = :" + NAME_SHA1_SQL_PARAMETER
            + " AND (account_id = :account_id OR :account_id = :root_account_id)";

    /**
     * getSelectByKeysSql replaces the :name_sha1 inside IN (...) with a comma-joined text list, so
     * no value is bound to that parameter.
     */
    public static final String GET_BY_KEYS_SQL = "SELECT "
            + ALL_COLUMNS
            + " FROM machine WHERE " + NAME_SHA1_SQL_PARAMETER + " IN (:" + NAME_SHA1_SQL_PARAMETER + ")"
            + " AND (account_id = :account_id OR :account_id = :root_account_id)";

    public static final String GET_ALL_SQL = "SELECT "
            + ALL_COLUMNS
            + " FROM machine WHERE (account_id = :account_id OR :account_id = :root_account_id)";

    public static final String GET_ALL_ACTIVE_SQL = "SELECT "
            + ALL_COLUMNS
            + " FROM machine WHERE active = true AND (account_id = :account_id OR :account_id = :root_account_id)";

    /**
     * Joins each machine to its tag rows through machine_id and keeps only rows with the exact tag
     * name and value; SELECT * takes columns from both tables, so result rows also carry the tag
     * columns.
     */
    private static final String GET_ALL_BY_TAG_PREFIX = "SELECT * FROM machine, machine_tags "
                                                        + "WHERE id = machine_id "
                                                        + "AND (account_id = :account_id OR :account_id = :root_account_id) "
                                                        + "AND tag_name = :tag_name AND tag_value = :tag_value";

    /**
     * GROUP BY id leaves one result row per machine even when the join yields several matching tag
     * rows for it.
     */
    private static final String GET_ALL_BY_TAG_SQL = GET_ALL_BY_TAG_PREFIX + " GROUP BY id";


    /**
     * Adds an id IN (:allowed_list) filter ahead of the grouping; the matching builder below binds
     * only the tag name and value.
     */
    private static final String GET_ALL_BY_TAG_SQL_WITH_ALLOWED_LIST = GET_ALL_BY_TAG_PREFIX + " AND "
            + " id IN (:allowed_list) GROUP BY id";

    /**
     * Like the allowed-list form but excludes ids in :denied_list; its builder below also binds
     * only the tag pair.
     */
    private static final String GET_ALL_BY_TAG_SQL_WITH_DENIED_LIST = GET_ALL_BY_TAG_PREFIX + " AND id NOT IN (:denied_list)"
            + " GROUP BY id";

    public static final String CREATE_SQL = "INSERT INTO machine (" + ALL_COLUMNS + ") "
            + "VALUES (:id, :version, :active, :name, :name_sha1, :account_id)";

    /**
     * A row changes only when its account matches and the bound account is not the root account,
     * so a root-account caller updates nothing; id and account_id themselves are never rewritten.
     */
    public static final String UPDATE_SQL = "UPDATE machine SET name = :name, active =:active, name_sha1 =:name_sha1, version = :version"
                                            + " WHERE id = :id AND (account_id = :account_id AND :account_id != :root_account_id)";

    /**
     * Same account rule as UPDATE_SQL, so a root-account caller deletes no rows.
     */
    public static final String DELETE_SQL = "DELETE FROM machine WHERE id = :id AND (account_id = :account_id AND :account_id != :root_account_id)";


    public JdbiMachineDao(IdentityAccessClient identityAccessClient,
                          RequestContextSessionService requestContextSessionService,
                          LifeCycleStateRecorder lifeCycleStateRecorder,
                          Handle handle) {
        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
    }

    @Override
    public String getMappedTableName() {
        return "machine";
    }

    /**
     * Tag table and its foreign-key column; they must agree with the machine_tags and machine_id
     * names written into GET_ALL_BY_TAG_PREFIX.
     */
    @Override
    protected String getTagTableIdColumnName() {
        return "machine_id";
    }

    @Override
    protected String getTagsTableName() {
        return "machine_tags";
    }

    @Override
    protected Collection<CommonModel.ObjectReference> getScopeEntityReferencesForCreate(MachineEntity entity) {
        throw new UnsupportedOperationException("Rbac permission check not implemented");
    }

    /**
     * Binds only the four entity fields; the :id and :account_id placeholders in CREATE_SQL are
     * not bound here.
     */
    @Override
    protected Update getCreateSql(MachineEntity entity) {
        return getHandle()
                .createStatement(CREATE_SQL)
                .bind("name", entity.getName())
                .bind("name_sha1", entity.getNameSha1())
                .bind("version", entity.getVersion())
                .bind("active", entity.isActive());
    }

    /**
     * Same four bindings as create; the :id, :account_id and :root_account_id placeholders in the
     * WHERE clause are not bound here.
     */
    @Override
    protected Update getUpdateSql(MachineEntity entity) {
        return getHandle()
                .createStatement(UPDATE_SQL)
                .bind("name", entity.getName())
                .bind("name_sha1", entity.getNameSha1())
                .bind("version", entity.getVersion())
                .bind("active", entity.isActive());
    }

    @Override
    protected Update getDeleteSql(EntityReference<UuidEntityId> entityId) {
        return getHandle().createStatement(DELETE_SQL);
    }

    @Override
    protected Query<Map<String, Object>> getSelectByIdSql(EntityReference<UuidEntityId> entityReference) {
        return getHandle().createQuery(GET_BY_ID_SQL);
    }

    @Override
    protected Query<Map<String, Object>> getSelectByIdsSql(Collection<EntityReference<UuidEntityId>> entityIds) {
        String batchGetByIdsSql = replaceIdsInSqlTemplate(entityIds, GET_BY_IDS_SQL);
        return getHandle().createQuery(batchGetByIdsSql);
    }

    @Override
    protected Query<Map<String, Object>> getSelectByKeySql(EntityNaturalReference<NameNaturalKey> key) {
        return getHandle().createQuery(GET_BY_KEY_SQL)
                          .bind(NAME_SHA1_SQL_PARAMETER, key.getKey().getName());
    }

    @Override
    protected Query<Map<String, Object>> getSelectByKeysSql(Collection<EntityNaturalReference<NameNaturalKey>> entityKeys) {
        // A LinkedHashSet drops duplicate names and keeps first-seen order, so keys named a, b, a
        // yield two entries, a then b.
        Set<String> nameSet = new LinkedHashSet<String>();
        for (EntityNaturalReference<NameNaturalKey> key : entityKeys) {
            nameSet.add(quote(key.getKey().getName()));
        }
        String names = StringUtils.join(nameSet, ", ");
        // Only the placeholder carries a leading colon, so the column name before IN is left as is
        // and the joined list takes the placeholder's place.
        String batchGetByKeysSql = GET_BY_KEYS_SQL.replace(":" + NAME_SHA1_SQL_PARAMETER, names);
        return getHandle().createQuery(batchGetByKeysSql);
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSql() {
        return getHandle().createQuery(GET_ALL_SQL);
    }

    /**
     * These raw strings sit beside the prepared Update builders; the batch binder below sets every
     * named parameter that CREATE_SQL, UPDATE_SQL and DELETE_SQL use.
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
    protected void bindFieldsToBatchCreateOrUpdateStatement(PreparedBatchPart statement, MachineEntity entity) {
        // A new entity may still lack an id, so null is bound instead of calling getIdString on
        // null; getAccountId, by contrast, must be non-null here.
        String idString = (entity.getId() == null ? null : entity.getId().getIdString());

        // Binds the union of the parameters in CREATE_SQL and UPDATE_SQL, with root_account_id set
        // to a fixed literal, so one binder serves both statements.
        statement.bind("id", idString)
                .bind("account_id", entity.getAccountId().getIdString())
                .bind("root_account_id", "00000000-0000-0000-0000-000000000002")
                .bind("name", entity.getName())
                .bind("name_sha1", entity.getNameSha1())
                .bind("version", entity.getVersion())
                .bind("active", entity.isActive());
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllActiveSql() {
        return getHandle().createQuery(GET_ALL_ACTIVE_SQL);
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
        // Binds only the tag pair; the :account_id and :root_account_id placeholders in the prefix
        // stay unbound here.
        return getHandle().createQuery(GET_ALL_BY_TAG_SQL).bind("tag_name", tag.getName()).bind("tag_value", tag.getValue());
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllByTagSqlWithAllowedList(Tag tag) {
        return getHandle().createQuery(GET_ALL_BY_TAG_SQL_WITH_ALLOWED_LIST)
                .bind("tag_name", tag.getName())
                .bind("tag_value", tag.getValue());
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllByTagSqlWithDeniedList(Tag tag) {
        return getHandle().createQuery(GET_ALL_BY_TAG_SQL_WITH_DENIED_LIST)
                .bind("tag_name", tag.getName())
                .bind("tag_value", tag.getValue());
    }

    @Override
    protected ResultSetMapper<MachineEntity> getResultSetMapper() {
        // Each call returns a new mapper that turns a result row into a MachineEntity.
        return new MachineResultSetMapper();
    }

    @Override
    protected AccessibleEntityType getRbacEntityType() {
        throw new UnsupportedOperationException("Rbac check not implemented");
    }
}
