/*
 * Stores and reads node rows in the node table through JDBI by supplying SQL text and parameter
 * bindings to the inherited versioned-entity DAO, which runs them for create, update, delete,
 * lookups by id or natural key, and tag queries. The static CREATOR builds an instance for the
 * node entity type around a shared Handle. Reads match rows of the bound account, or every row
 * when the bound account equals root_account_id. Updates and deletes match only the bound account,
 * and never when that account equals the root id. Single-row writes share bindCreateOrUpdate,
 * while batch writes use bindFieldsToBatchCreateOrUpdateStatement, which also binds the id and
 * account parameters.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers.NodeResultSetMapper;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.NodeDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MachineIdScopedNameNaturalKey;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.NodeEntity;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.dao.annotation.RbacPermissionCheck;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.jdbi.dao.JdbiVersionedEntityDao;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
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

@RbacPermissionCheck(none=true)
public class JdbiNodeDao extends JdbiVersionedEntityDao<UuidEntityId, MachineIdScopedNameNaturalKey, NodeEntity>
        implements NodeDao {

    /**
     * Factory for the node entity type: getPersistableTypeId ties it to the node type id, and
     * createDao wraps the given Handle, so every DAO it returns shares that handle's connection
     * and transaction.
     */
    static final DaoCreator<JdbiNodeDao, Handle> CREATOR = new DaoCreator<JdbiNodeDao, Handle>() {
        @Override
        public NameEntityId getPersistableTypeId() {
            return TopologyMetadata.NODE_ENTITY_TYPE_ID;
        }

        @Override
        public JdbiNodeDao createDao(IdentityAccessClient identityAccessClient, RequestContextSessionService requestContextSessionService, LifeCycleStateRecorder lifeCycleStateRecorder, Handle persistenceHandle) {
            return new JdbiNodeDao(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, persistenceHandle);
        }
    };

    /**
     * Named-parameter names; MACHINE_ID_SQL_PARAMETER and MACHINE_NAME_SHAL1_SQL_PARAMETER also
     * serve as prefixes for the numbered parameters built in getSelectByKeysSql.
     */
    protected static final String MACHINE_ID_SQL_PARAMETER = "machine_id";
    protected static final String MACHINE_NAME_SQL_PARAMETER = "unique_local_id";
    protected static final String MACHINE_NAME_SHAL1_SQL_PARAMETER = "unique_local_id_sha1";
    protected static final String TIER_ID_SQL_PARAMETER = "tier_id";
    protected static final String LICENSE_NO_SQL_PARAMETER = "number_of_license_units";

    /**
     * The column order here must match the VALUES list in CREATE_SQL, because the insert pairs
     * columns with values by position.
     */
    private static final String ALL_COLUMNS = "id, version, active, name, type, modified_on, created_on, unique_local_id, unique_local_id_sha1, number_of_license_units, tier_id, machine_id, account_id";

    /**
     * A caller sees only its own account's row, unless the bound account id equals
     * root_account_id, in which case the second test is true for every row.
     */
    private static final String GET_BY_ID_SQL = "SELECT " + ALL_COLUMNS + " FROM node" +
            " WHERE id = :id" +
            " AND (account_id = :account_id OR :account_id = :root_account_id)";

    /**
     * The IN (:id) template is passed with the references through the inherited
     * replaceIdsInSqlTemplate in getSelectByIdsSql before a query is created from it.
     */
    private static final String GET_BY_IDS_SQL = "SELECT " + ALL_COLUMNS + " FROM node" +
            " WHERE id IN (:id)" +
            " AND (account_id = :account_id OR :account_id = :root_account_id)";

    /**
     * The natural key is the machine id together with the unique_local_id_sha1 column.
     */
    private static final String GET_BY_KEY_SQL = "SELECT " + ALL_COLUMNS + " FROM node" +
            " WHERE machine_id = :machine_id AND unique_local_id_sha1 = :unique_local_id_sha1" +
            " AND (account_id = :account_id OR :account_id = :root_account_id)";

    /**
     * The two IN lists are matched independently; the key pairs clause then requires a row's machine
     * id and hash to come from the same key. Unlike the single-key query, this one selects every
     * column with *.
     */
    private static final String GET_BY_KEYS_SQL = "SELECT * FROM node" +
            " WHERE machine_id IN (:machine_id) AND unique_local_id_sha1 IN (:unique_local_id_sha1)" +
            " AND (:key_pairs)" +
            " AND (account_id = :account_id OR :account_id = :root_account_id)";

    private static final String GET_ALL_SQL = "SELECT * FROM node" +
            " WHERE (account_id = :account_id OR :account_id = :root_account_id)";

    /**
     * The comma join pairs each node with its node_tags rows, and a node matches when one of those
     * rows has both the given name and the given value.
     */
    private static final String GET_ALL_BY_TAG_PREFIX = "SELECT * FROM node, node_tags" +
            " WHERE id = node_id AND (account_id = :account_id OR :account_id = :root_account_id)" +
            " AND tag_name = :tag_name AND tag_value = :tag_value";

    /**
     * GROUP BY id keeps one row per node even when the join yields several matching tag rows.
     */
    private static final String GET_ALL_BY_TAG_SQL = GET_ALL_BY_TAG_PREFIX +
            " GROUP BY id";

    /**
     * The :allowed_list and :denied_list placeholders are not bound by this class's tag methods,
     * which bind only tag_name and tag_value.
     */
    private static final String GET_ALL_BY_TAG_SQL_WITH_ALLOWED_LIST = GET_ALL_BY_TAG_PREFIX +
            " AND  id IN (:allowed_list) GROUP BY id";


    private static final String GET_ALL_BY_TAG_SQL_WITH_DENIED_LIST = GET_ALL_BY_TAG_PREFIX +
            " AND id NOT IN (:denied_list) GROUP BY id";

    private static final String CREATE_SQL = "INSERT INTO node " +
            "(" + ALL_COLUMNS + ") " +
            "VALUES " +
            "(:id, :version, :active, :name, :type, :modified_on, :created_on, :unique_local_id, :unique_local_id_sha1, " +
            ":number_of_license_units, :tier_id, :machine_id, :account_id)";

    /**
     * created_on and account_id are absent from the SET list, so an update never changes them, and
     * the WHERE clause matches no row when the bound account equals root_account_id.
     */
    private static final String UPDATE_SQL = "UPDATE node" +
            " SET name = :name, version = :version, active = :active, type = :type," +
                " modified_on = :modified_on, unique_local_id = :unique_local_id, unique_local_id_sha1 = :unique_local_id_sha1," +
                " number_of_license_units = :number_of_license_units, machine_id = :machine_id, tier_id = :tier_id" +
            " WHERE id = :id" +
            " AND (account_id = :account_id AND :account_id != :root_account_id)";

    /**
     * Same account rule as UPDATE_SQL: a delete bound with the root account id removes nothing.
     */
    private static final String DELETE_SQL = "DELETE FROM node" +
            " WHERE id = :id" +
            " AND (account_id = :account_id AND :account_id != :root_account_id)";





    /**
     * @param handle database connection/transaction handle
     */
    public JdbiNodeDao(IdentityAccessClient identityAccessClient, RequestContextSessionService requestContextSessionService, LifeCycleStateRecorder lifeCycleStateRecorder, Handle handle) {
        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
    }

    /**
     * Binds the fields shared by CREATE_SQL and UPDATE_SQL, turning the type and id objects into
     * strings and keeping null as null. id, account_id and root_account_id are not bound here, and
     * the created_on binding has no matching placeholder in UPDATE_SQL.
     */
    private Update bindCreateOrUpdate(Update statement, NodeEntity entity) {
        Update cs = statement
                .bind("name", entity.getName())
                .bind("version", entity.getVersion())
                .bind("active", entity.isActive())
                .bind("type", entity.getType() == null ? null : entity.getType().toString())
                .bind("modified_on", entity.getModifiedOn())
                .bind("created_on", entity.getCreatedOn())

                .bind("unique_local_id", entity.getUniqueLocalId())
                .bind("unique_local_id_sha1", entity.getSha1OfUniqueLocalId())
                .bind("number_of_license_units", entity.getNumberOfLicenseUnits())
                .bind("tier_id", entity.getTierId() == null ? null : entity.getTierId().getIdString())
                .bind("machine_id", entity.getMachineId() == null ? null : entity.getMachineId().getIdString());

        return cs;
    }

    @Override
    public String getMappedTableName() {
        return "node";
    }

    /**
     * The tag table and its foreign-key column must match the node_tags join used in
     * GET_ALL_BY_TAG_PREFIX.
     */
    @Override
    protected String getTagTableIdColumnName() {
        return "node_id";
    }

    @Override
    protected String getTagsTableName() {
        return "node_tags";
    }

    @Override
    protected Collection<CommonModel.ObjectReference> getScopeEntityReferencesForCreate(NodeEntity nodeEntity) {
        throw new UnsupportedOperationException("Rbac permission check not implemented");
    }

    @Override
    protected Update getCreateSql(NodeEntity entity) {
        return bindCreateOrUpdate(
                getHandle().createStatement(CREATE_SQL),
                entity
        );
    }

    @Override
    protected Update getUpdateSql(NodeEntity entity) {
        return bindCreateOrUpdate(
                getHandle().createStatement(UPDATE_SQL),
                entity
        );
    }

    /**
     * The reference argument is unused, so the returned statement still has its id and account
     * parameters unbound.
     */
    @Override
    protected Update getDeleteSql(EntityReference<UuidEntityId> entityId) {
        return getHandle().createStatement(DELETE_SQL);
    }

    @Override
    protected Query<Map<String, Object>> getSelectByIdSql(EntityReference<UuidEntityId> entityId) {
        return getHandle().createQuery(GET_BY_ID_SQL);
    }


    @Override
    protected Query<Map<String, Object>> getSelectByIdsSql(Collection<EntityReference<UuidEntityId>> entityReferences) {

        String sql = this.replaceIdsInSqlTemplate(entityReferences, GET_BY_IDS_SQL);

        return getHandle().createQuery(sql);
    }

    /**
     * The machine id becomes its string or null, and the key's name is bound to the SHA-1
     * parameter, so that name is compared with unique_local_id_sha1, not unique_local_id. A null
     * machine id binds null, which machine_id = NULL never matches in SQL.
     */
    @Override
    protected Query<Map<String, Object>> getSelectByKeySql(EntityNaturalReference<MachineIdScopedNameNaturalKey> key) {
        return getHandle().createQuery(GET_BY_KEY_SQL)
                .bind(MACHINE_ID_SQL_PARAMETER, key.getKey().getId() == null ? null : key.getKey().getId().getIdString())
                .bind(MACHINE_NAME_SHAL1_SQL_PARAMETER, key.getKey().getName());
    }

    /**
     * Builds the SQL by text substitution, then binds three groups of numbered parameters. For
     * keys (m1,h1) and (m1,h2), nameSet is {h1,h2} and machineIdSet is {m1}. The IN lists become
     * ":unique_local_id_sha1_0, :unique_local_id_sha1_1" and ":machine_id_0", and keyPairs becomes
     * "(machine_id = :key_machine_id_0 AND unique_local_id_sha1 = :key_name_0) OR (machine_id =
     * :key_machine_id_1 AND unique_local_id_sha1 = :key_name_1)".
     */
    @Override
    protected Query<Map<String, Object>> getSelectByKeysSql(Collection<EntityNaturalReference<MachineIdScopedNameNaturalKey>> keys) {
        //linked hash sets keep the keys' order and drop duplicates; each value is bound to its own parameter
        Set<String> nameSet = new LinkedHashSet<>();
        Set<String> machineIdSet = new LinkedHashSet<>();
        StringBuilder keyPairs = new StringBuilder();
        // k numbers every key, duplicates included, so each pair clause gets its own parameter
        // index.
        int k = 0;

        for(EntityNaturalReference<MachineIdScopedNameNaturalKey> key : keys) {
            // OR joins the pair clauses, so a row passes when it equals any one key, which the two
            // IN lists alone cannot ensure.
            if (k > 0) {
                keyPairs.append(" OR ");
            }
            keyPairs.append("(machine_id = :key_machine_id_").append(k)
                    .append(" AND unique_local_id_sha1 = :key_name_").append(k).append(')');
            k++;
            nameSet.add(key.getKey().getName());
            machineIdSet.add(key.getKey().getId().getIdString());
        }

        // listParameters numbers placeholders from 0 to size minus 1, which is the same order the
        // loops below bind in, because LinkedHashSet iterates in insertion order.
        String names = listParameters(MACHINE_NAME_SHAL1_SQL_PARAMETER, nameSet.size());
        String machineIds = listParameters(MACHINE_ID_SQL_PARAMETER, machineIdSet.size());
        // String.replace swaps every occurrence, and no inserted text contains a placeholder
        // replaced after it, so these three replaces give the same result in any order.
        String getByKeysSql = GET_BY_KEYS_SQL.replace(":unique_local_id_sha1", names)
                .replace(":machine_id", machineIds)
                .replace(":key_pairs", keyPairs.toString());

        Query<Map<String, Object>> query = getHandle().createQuery(getByKeysSql);
        int i = 0;
        for (String name : nameSet) {
            query.bind(MACHINE_NAME_SHAL1_SQL_PARAMETER + "_" + i++, name);
        }
        i = 0;
        for (String machineId : machineIdSet) {
            query.bind(MACHINE_ID_SQL_PARAMETER + "_" + i++, machineId);
        }
        i = 0;
        // Walks keys in the same order as the first loop, so index i lines up with the k written
        // into keyPairs; this needs the collection to iterate the same way twice.
        for (EntityNaturalReference<MachineIdScopedNameNaturalKey> key : keys) {
            query.bind("key_machine_id_" + i, key.getKey().getId().getIdString());
            query.bind("key_name_" + i++, key.getKey().getName());
        }
        return query;
    }

    /**
     * Example: listParameters("machine_id", 3) returns ":machine_id_0, :machine_id_1,
     * :machine_id_2", and a count of 0 returns an empty string.
     */
    private static String listParameters(String name, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(':').append(name).append('_').append(i);
        }
        return sb.toString();
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSql() {
        return getHandle().createQuery(GET_ALL_SQL);
    }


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
     * Unlike bindCreateOrUpdate, this binds id, account_id and a fixed root_account_id as well, so
     * one batch part fills every placeholder of CREATE_SQL or UPDATE_SQL. An entity whose account
     * equals that fixed value fails the account test in UPDATE_SQL. The node's id and account id
     * must be non-null, while a null type, tier id or machine id binds null.
     */
    @Override
    protected void bindFieldsToBatchCreateOrUpdateStatement(PreparedBatchPart statement, NodeEntity node) {
        statement
                .bind("id", node.getId().getIdString())
                .bind("account_id", node.getAccountId().getIdString())
                .bind("root_account_id", "00000000-0000-0000-0000-000000000002")
                .bind("name", node.getName())
                .bind("version", node.getVersion())
                .bind("active", node.isActive())
                .bind("type", node.getType() == null ? null : node.getType().toString())
                .bind("modified_on", node.getModifiedOn())
                .bind("created_on", node.getCreatedOn())

                .bind("unique_local_id", node.getUniqueLocalId())
                .bind("unique_local_id_sha1", node.getSha1OfUniqueLocalId())
                .bind("number_of_license_units", node.getNumberOfLicenseUnits())
                .bind("tier_id", node.getTierId() == null ? null : node.getTierId().getIdString())
                .bind("machine_id", node.getMachineId() == null ? null : node.getMachineId().getIdString());
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithAllowedList() {
        throw new IllegalStateException("Not used for now.");
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithDeniedList() {
        throw new IllegalStateException("Not used for now.");
    }

    /**
     * Returns every node visible to the account that carries this exact tag name and value, with
     * one row per node.
     */
    @Override
    protected Query<Map<String, Object>> getSelectAllByTagSql(Tag tag) {
        return getHandle().createQuery(GET_ALL_BY_TAG_SQL)
                .bind("tag_name", tag.getName())
                .bind("tag_value", tag.getValue());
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

    /**
     * Builds a new mapper on every call.
     */
    @Override
    protected ResultSetMapper<NodeEntity> getResultSetMapper() {
        return new NodeResultSetMapper();
    }

    @Override
    protected AccessibleEntityType getRbacEntityType() {
        throw new UnsupportedOperationException("Rbac check not implemented");
    }

}
