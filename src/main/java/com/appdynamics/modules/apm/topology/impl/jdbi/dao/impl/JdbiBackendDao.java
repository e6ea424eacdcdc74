/*
 * Stores and reads backend entities in the backend table through JDBI, by overriding the SQL and
 * binding hooks of the generic JdbiEntityDao. Create, update and batch statements get every entity
 * column bound here except id and account_id. Id lookups, deletes, listings and tag queries come
 * back with their id, account and list placeholders unbound here. Natural-key lookups build their
 * SQL at runtime: IN lists become numbered parameters, which are then bound by the two static
 * helpers at the end. Reads let the root account see every account's rows, while update and delete
 * never match for the root account.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers.BackendResultSetMapper;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.BackendDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.AppIdExitTypeIdNaturalKey;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BackendEntity;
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
import com.appdynamics.platform.services.rbac.AccessibleEntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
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

@RbacPermissionCheck(none = true)
public class JdbiBackendDao extends JdbiEntityDao<UuidEntityId, AppIdExitTypeIdNaturalKey, BackendEntity> implements BackendDao {

    /**
     * Factory that pairs the backend entity type id with a constructor call, so a DAO for a given
     * handle and set of services can be built without naming this class.
     */
    static final DaoCreator<JdbiBackendDao, Handle> CREATOR = new DaoCreator<JdbiBackendDao, Handle>() {

        @Override
        public NameEntityId getPersistableTypeId() {
            return TopologyMetadata.BACKEND_ENTITY_TYPE_ID;
        }

        @Override
        public JdbiBackendDao createDao(IdentityAccessClient identityAccessClient, RequestContextSessionService requestContextSessionService,
                                        LifeCycleStateRecorder lifeCycleStateRecorder, Handle persistenceHandle) {
            return new JdbiBackendDao(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, persistenceHandle);
        }
    };

    /**
     * These names appear both as :placeholders in the SQL and in bind calls, and the natural-key
     * lookups also use them as prefixes for numbered parameters such as exit_point_type0, so a
     * rename must stay in step everywhere.
     */
    private static final String NODE_ID_SQL_PARAMETER = "node_id";
    private static final String TIER_ID_SQL_PARAMETER = "tier_id";
    private static final String EXIT_POINT_SUB_TYPE_SQL_PARAMETER = "exit_point_subtype";
    private static final String EXIT_POINT_TYPE_SQL_PARAMETER = "exit_point_type";
    private static final String ID_PROP_SQL_PARAMETER = "identifier_properties";
    private static final String ID_PROP_SHA1_SQL_PARAMETER = "identifier_properties_sha1";
    private static final String DISCOVERED_SQL_PARAMETER = "discovered";
    /**
     * The column order here must match the VALUES order in CREATE_SQL, since the insert pairs them
     * by position.
     */
    private static final String ALL_COLUMNS = "id, name, version, active, exit_point_type, exit_point_subtype, identifier_properties, " +
            "identifier_properties_sha1, discovered, " + "node_id, tier_id, application_id, account_id";
    private static final String CREATE_SQL = "INSERT INTO backend (" + ALL_COLUMNS + ") VALUES (:id,  :name,  :version,  :active,  "
            + ":exit_point_type,  :exit_point_subtype,  :identifier_properties,  :identifier_properties_sha1,  :discovered,  "
            + ":node_id,  :tier_id,  :application_id,  :account_id)";

    private static final String BATCH_CREATE_SQL = "INSERT INTO backend (" + ALL_COLUMNS + ") VALUES :values";

    /**
     * Writes are limited to the caller's own account: with caller account a1 and root r, only a1
     * rows match, and a caller that is r matches nothing because the last condition is false.
     */
    private static final String UPDATE_SQL = "UPDATE backend SET name = :name, version = :version, active = :active, exit_point_subtype = :exit_point_subtype, exit_point_type = :exit_point_type, " +
            "identifier_properties = :identifier_properties, identifier_properties_sha1 = :identifier_properties_sha1, discovered = :discovered, node_id = :node_id, " +
            "tier_id = :tier_id, application_id = :application_id WHERE  id = :id AND (account_id = :account_id AND :account_id != :root_account_id)";
    /**
     * Reads work the other way: the OR lets a caller whose account equals the root id see rows of
     * every account.
     */
    private static final String GET_BY_ID_SQL = "SELECT " + ALL_COLUMNS + " FROM backend WHERE id = :id AND (account_id = :account_id OR :account_id = :root_account_id)";
    private static final String GET_BY_IDS_SQL = "SELECT " + ALL_COLUMNS + " FROM backend WHERE id IN (:id) AND (account_id = :account_id OR :account_id = :root_account_id)";
    private static final String DELETE_SQL = "DELETE FROM backend WHERE id = :id AND (account_id = :account_id AND :account_id != :root_account_id)";
    /**
     * Uses * rather than ALL_COLUMNS, so the mapper receives every column the table has.
     */
    private static final String GET_ALL_SQL = "SELECT * FROM backend WHERE (account_id = :account_id OR :account_id = :root_account_id)";
    /**
     * Joins each backend to its tag rows by backend_id and keeps those with the given tag name and
     * value.
     */
    private static final String GET_ALL_BY_TAG_PREFIX = "SELECT " + ALL_COLUMNS + " FROM backend, backend_tags where id = backend_id AND (account_id = :account_id OR :account_id = :root_account_id)"
            + " AND tag_name = :tag_name AND tag_value = :tag_value";
    /**
     * GROUP BY id returns a backend once even when the join yields several rows for it.
     */
    private static final String GET_ALL_BY_TAG_SQL = GET_ALL_BY_TAG_PREFIX + " GROUP BY id";
    /**
     * :allowed_list and :denied_list are not bound by the builders in this file, which bind only
     * the tag name and value.
     */
    private static final String GET_ALL_BY_TAG_SQL_WITH_ALLOWED_LIST = GET_ALL_BY_TAG_PREFIX + " AND  id IN (:allowed_list) GROUP BY id";
    private static final String GET_ALL_BY_TAG_SQL_WITH_DENIED_LIST = GET_ALL_BY_TAG_PREFIX + " AND id NOT IN (:denied_list) GROUP BY id";
    /**
     * Callers append the discovered condition and the account filter after this prefix.
     */
    private static final String GET_BY_KEY_SQL_PREFIX = "SELECT * FROM backend WHERE application_id = :application_id AND exit_point_type = :exit_point_type AND " +
            "exit_point_subtype = :exit_point_subtype AND identifier_properties_sha1 = :identifier_properties_sha1";
    /**
     * Each "(:name)" here is rewritten by expandInList into numbered parameters before the query
     * is created; the trailing space lets further AND clauses be appended directly.
     */
    private static final String GET_BY_KEYS_SQL_PREFIX = "SELECT * FROM backend WHERE  application_id IN (:application_id) AND  exit_point_type IN (:exit_point_type) AND  " +
            "exit_point_subtype IN (:exit_point_subtype) AND  identifier_properties_sha1 IN (:identifier_properties_sha1) ";

    public JdbiBackendDao(final IdentityAccessClient identityAccessClient, final RequestContextSessionService requestContextSessionService,
                          final LifeCycleStateRecorder lifeCycleStateRecorder, final Handle handle) {
        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
    }

    public String getMappedTableName() {
        return "backend";
    }

    protected String getTagTableIdColumnName() {
        return "backend_id";
    }

    @Override
    protected String getTagsTableName() {
        return "backend_tags";
    }

    /**
     * Blank and whitespace-only text is stored as NULL, which is what the key lookups expect when
     * they match a blank discovered value with "is null".
     */
    private String getBindingParamForString(String field) {
        return (StringUtils.isNotBlank(field)) ? field : null;
    }

    /**
     * A missing node or tier reference becomes NULL, not an error.
     */
    private String getBindingParamForUUID(UuidEntityId id) {
        return (id != null) ? id.getIdString() : null;
    }

    /**
     * Shared by create and update, so both statements bind the same values; id, account_id and
     * root_account_id are left unbound here. The entity must have an application id, or
     * getIdString throws a NullPointerException.
     */
    private Update createOrUpdateBackendMapper(Update statement, BackendEntity entity) {
        return statement.bind("name", getBindingParamForString(entity.getName()))
                .bind("version", entity.getVersion())
                .bind("active", entity.isActive())
                .bind(EXIT_POINT_TYPE_SQL_PARAMETER, entity.getExitPointType())
                .bind(EXIT_POINT_SUB_TYPE_SQL_PARAMETER, entity.getExitPointSubtype())
                .bind(ID_PROP_SQL_PARAMETER, entity.getIdentifierProperties())
                .bind(ID_PROP_SHA1_SQL_PARAMETER, entity.getSha1OfIdentifierProperties())
                .bind(DISCOVERED_SQL_PARAMETER, getBindingParamForString(entity.getDiscovered()))
                .bind(NODE_ID_SQL_PARAMETER, getBindingParamForUUID(entity.getNodeId()))
                .bind(TIER_ID_SQL_PARAMETER, getBindingParamForUUID(entity.getTierId()))
                .bind("application_id", entity.getApplicationId().getIdString());
    }

    @Override
    protected Update getCreateSql(final BackendEntity entity) {
        return createOrUpdateBackendMapper(getHandle().createStatement(CREATE_SQL), entity);
    }

    @Override
    protected Update getUpdateSql(final BackendEntity entity) {
        return createOrUpdateBackendMapper(getHandle().createStatement(UPDATE_SQL), entity);
    }

    /**
     * The reference is not used; :id, :account_id and :root_account_id stay unbound on the
     * returned statement.
     */
    protected Update getDeleteSql(final EntityReference<UuidEntityId> entityId) {
        return getHandle().createStatement(DELETE_SQL);
    }

    protected Query<Map<String, Object>> getSelectByIdSql(final EntityReference<UuidEntityId> entityId) {
        return getHandle().createQuery(GET_BY_ID_SQL);
    }

    /**
     * Runs the id-list template and the references through replaceIdsInSqlTemplate, then builds
     * the query from the text it returns.
     */
    protected Query<Map<String, Object>> getSelectByIdsSql(final Collection<EntityReference<UuidEntityId>> entityReferences) {
        String rawSql = replaceIdsInSqlTemplate(entityReferences, GET_BY_IDS_SQL);
        return getHandle().createQuery(rawSql);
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
     * Binds the same values as createOrUpdateBackendMapper, but onto a batch part. The two must
     * change together, or batched and single writes will store rows differently.
     */
    @Override
    protected void bindFieldsToBatchCreateOrUpdateStatement(final PreparedBatchPart statement, final BackendEntity entity) {
        statement.bind("name", getBindingParamForString(entity.getName()))
                .bind("version", entity.getVersion())
                .bind("active", entity.isActive())
                .bind(EXIT_POINT_TYPE_SQL_PARAMETER, entity.getExitPointType())
                .bind(EXIT_POINT_SUB_TYPE_SQL_PARAMETER, entity.getExitPointSubtype())
                .bind(ID_PROP_SQL_PARAMETER, entity.getIdentifierProperties())
                .bind(ID_PROP_SHA1_SQL_PARAMETER, entity.getSha1OfIdentifierProperties())
                .bind(DISCOVERED_SQL_PARAMETER, getBindingParamForString(entity.getDiscovered()))
                .bind(NODE_ID_SQL_PARAMETER, getBindingParamForUUID(entity.getNodeId()))
                .bind(TIER_ID_SQL_PARAMETER, getBindingParamForUUID(entity.getTierId()))
                .bind("application_id", entity.getApplicationId().getIdString());
    }

    protected Query<Map<String, Object>> getSelectAllSqlWithAllowedList() {
        throw new IllegalStateException("Not used for now.");
    }

    protected Query<Map<String, Object>> getSelectAllSqlWithDeniedList() {
        throw new IllegalStateException("Not used for now.");
    }

    /**
     * Only the tag name and value are bound; the account placeholders remain open.
     */
    protected Query<Map<String, Object>> getSelectAllByTagSql(final Tag tag) {
        return getHandle().createQuery(GET_ALL_BY_TAG_SQL)
                .bind("tag_name", tag.getName())
                .bind("tag_value", tag.getValue());
    }

    protected Query<Map<String, Object>> getSelectAllByTagSqlWithAllowedList(final Tag tag) {
        return getHandle().createQuery(GET_ALL_BY_TAG_SQL_WITH_ALLOWED_LIST)
                .bind("tag_name", tag.getName())
                .bind("tag_value", tag.getValue());
    }

    protected Query<Map<String, Object>> getSelectAllByTagSqlWithDeniedList(final Tag tag) {
        return getHandle().createQuery(GET_ALL_BY_TAG_SQL_WITH_DENIED_LIST)
                .bind("tag_name", tag.getName())
                .bind("tag_value", tag.getValue());
    }

    /**
     * Returns a new mapper on each call.
     */
    protected ResultSetMapper<BackendEntity> getResultSetMapper() {

        return new BackendResultSetMapper();
    }

    /**
     * Looks up one backend by natural key. Note that the key's getIdProp value is compared with
     * identifier_properties_sha1, so it must hold the hash, not the raw properties.
     */
    protected Query<Map<String, Object>> getSelectByKeySql(EntityNaturalReference<AppIdExitTypeIdNaturalKey> key) {
        AppIdExitTypeIdNaturalKey naturalKey = key.getKey();
        String discovered = naturalKey.getDiscovered();

        // A non-blank discovered value adds an equality match on it, plus the account filter.
        if (StringUtils.isNotBlank(discovered)) {
            String query = GET_BY_KEY_SQL_PREFIX + " AND " + DISCOVERED_SQL_PARAMETER + " = :" + DISCOVERED_SQL_PARAMETER + " AND "
                    + "(account_id = :account_id OR :account_id = :root_account_id)";
            return getHandle().createQuery(query)
                    .bind("application_id", naturalKey.getAppId().getIdString())
                    .bind(EXIT_POINT_TYPE_SQL_PARAMETER, naturalKey.getExitPointType())
                    .bind(EXIT_POINT_SUB_TYPE_SQL_PARAMETER, naturalKey.getExitPointSubType())
                    .bind(ID_PROP_SHA1_SQL_PARAMETER, naturalKey.getIdProp())
                    .bind(DISCOVERED_SQL_PARAMETER, discovered);
        }

        // A blank discovered value matches only rows without one
        String query = GET_BY_KEY_SQL_PREFIX + " AND " + DISCOVERED_SQL_PARAMETER + " is null AND (account_id = :account_id OR :account_id = :root_account_id)";
        return getHandle().createQuery(query)
                .bind("application_id", naturalKey.getAppId().getIdString())
                .bind(EXIT_POINT_TYPE_SQL_PARAMETER, naturalKey.getExitPointType())
                .bind(EXIT_POINT_SUB_TYPE_SQL_PARAMETER, naturalKey.getExitPointSubType())
                .bind(ID_PROP_SHA1_SQL_PARAMETER, naturalKey.getIdProp());
    }

    /**
     * Looks up many keys with one query. For example, keys (A, http, s, h1, no discovered) and (B,
     * db, s, h2, "x") fill the sets {A,B}, {http,db}, {s}, {h1,h2} and {"x"}. Each IN list is then
     * expanded to numbered parameters, one clause per key is added, and the values are bound.
     */
    protected Query<Map<String, Object>> getSelectByKeysSql(Collection<EntityNaturalReference<AppIdExitTypeIdNaturalKey>> keys) {
        Set<String> appIdsSet = new HashSet<>();
        Set<String> exitPointTypeSet = new HashSet<>();
        Set<String> exitPointSubTypeSet = new HashSet<>();
        Set<String> identifierPropSet = new HashSet<>();
        Set<String> discoveredSet = new HashSet<>();
        // Records whether any key has a blank discovered value, so that the final filter also
        // admits rows where discovered is null.
        boolean foundEmptyDiscoveredKey = false;
        for (EntityNaturalReference<AppIdExitTypeIdNaturalKey> key : keys) {
            AppIdExitTypeIdNaturalKey naturalKey = key.getKey();

            String discovered = naturalKey.getDiscovered();
            appIdsSet.add(naturalKey.getAppId().getIdString());
            exitPointTypeSet.add(naturalKey.getExitPointType());
            exitPointSubTypeSet.add(naturalKey.getExitPointSubType());
            identifierPropSet.add(naturalKey.getIdProp());

            // Blank discovered values go into no set, which matches how writes store them as NULL.
            if (StringUtils.isNotBlank(discovered)) {
                discoveredSet.add(discovered);
            } else {
                foundEmptyDiscoveredKey = true;
            }
        }

        // After these calls, "(:application_id)" reads "(:application_id0, :application_id1)" for
        // two app ids, and likewise for the other three lists.
        String keysSqlPrefix = expandInList(GET_BY_KEYS_SQL_PREFIX, "application_id", appIdsSet);
        keysSqlPrefix = expandInList(keysSqlPrefix, EXIT_POINT_TYPE_SQL_PARAMETER, exitPointTypeSet);
        keysSqlPrefix = expandInList(keysSqlPrefix, EXIT_POINT_SUB_TYPE_SQL_PARAMETER, exitPointSubTypeSet);
        keysSqlPrefix = expandInList(keysSqlPrefix, ID_PROP_SHA1_SQL_PARAMETER, identifierPropSet);
        // The IN lists alone match every combination of their values, so each requested key is
        // also required, reusing the numbered parameters.
        List<String> appIds = new ArrayList<>(appIdsSet);
        // These lists are copied from the same unmodified sets that bindInList iterates later, so
        // a value's indexOf here equals the number it is bound under, for example application_id1
        // for the second app id.
        List<String> exitPointTypes = new ArrayList<>(exitPointTypeSet);
        List<String> exitPointSubTypes = new ArrayList<>(exitPointSubTypeSet);
        List<String> identifierProps = new ArrayList<>(identifierPropSet);
        List<String> discovereds = new ArrayList<>(discoveredSet);
        // A LinkedHashSet drops identical clauses from repeated keys and keeps them in key order.
        Set<String> keyClauses = new LinkedHashSet<>();
        for (EntityNaturalReference<AppIdExitTypeIdNaturalKey> key : keys) {
            AppIdExitTypeIdNaturalKey naturalKey = key.getKey();
            keyClauses.add("(application_id = :application_id" + appIds.indexOf(naturalKey.getAppId().getIdString())
                    + " AND exit_point_type = :" + EXIT_POINT_TYPE_SQL_PARAMETER + exitPointTypes.indexOf(naturalKey.getExitPointType())
                    + " AND exit_point_subtype = :" + EXIT_POINT_SUB_TYPE_SQL_PARAMETER + exitPointSubTypes.indexOf(naturalKey.getExitPointSubType())
                    + " AND identifier_properties_sha1 = :" + ID_PROP_SHA1_SQL_PARAMETER + identifierProps.indexOf(naturalKey.getIdProp())
                    + (StringUtils.isNotBlank(naturalKey.getDiscovered())
                    ? " AND discovered = :" + DISCOVERED_SQL_PARAMETER + discovereds.indexOf(naturalKey.getDiscovered()) + ")"
                    : " AND discovered is null)"));
        }
        // In the example this adds "(A-clause) OR (B-clause)", so mixed pairs such as A with db no
        // longer match.
        keysSqlPrefix += " AND (" + StringUtils.join(keyClauses, " OR ") + ")";

        // Each key clause already restricts discovered, so this IN filter is an extra check. When
        // a blank key is present it must also allow NULL, or that key's rows would be dropped.
        if (!discoveredSet.isEmpty()) {
            String query = null;
            if (foundEmptyDiscoveredKey) {
                query = keysSqlPrefix + " AND (discovered is null or " + DISCOVERED_SQL_PARAMETER + " in (:" + DISCOVERED_SQL_PARAMETER + ")) AND "
                        + "(account_id = :account_id OR :account_id = :root_account_id)";
            } else {
                query = keysSqlPrefix + " AND " + DISCOVERED_SQL_PARAMETER + " in (:" + DISCOVERED_SQL_PARAMETER + ") AND "
                        + "(account_id = :account_id OR :account_id = :root_account_id)";

            }
            // The discovered IN list is expanded on the final text, and its numbered parameters
            // are the same ones the key clauses refer to.
            Query<Map<String, Object>> result = getHandle().createQuery(expandInList(query, DISCOVERED_SQL_PARAMETER, discoveredSet));
            bindInList(result, "application_id", appIdsSet);
            bindInList(result, EXIT_POINT_TYPE_SQL_PARAMETER, exitPointTypeSet);
            bindInList(result, EXIT_POINT_SUB_TYPE_SQL_PARAMETER, exitPointSubTypeSet);
            bindInList(result, ID_PROP_SHA1_SQL_PARAMETER, identifierPropSet);
            bindInList(result, DISCOVERED_SQL_PARAMETER, discoveredSet);
            return result;
        } else {
            // No key has a discovered value, so only rows with NULL discovered can match and no
            // discovered parameters are needed.
            String query = keysSqlPrefix + " AND discovered is null AND (account_id = :account_id OR :account_id = :root_account_id)";
            Query<Map<String, Object>> result = getHandle().createQuery(query);
            bindInList(result, "application_id", appIdsSet);
            bindInList(result, EXIT_POINT_TYPE_SQL_PARAMETER, exitPointTypeSet);
            bindInList(result, EXIT_POINT_SUB_TYPE_SQL_PARAMETER, exitPointSubTypeSet);
            bindInList(result, ID_PROP_SHA1_SQL_PARAMETER, identifierPropSet);
            return result;

        }
    }

    /**
     * Rewrites "(:name)" into a list of numbered parameters. For name "tier" and three values it
     * yields "(:tier0, :tier1, :tier2)". An empty set leaves the SQL unchanged.
     */
    private static String expandInList(String sql, String name, Set<String> values) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            names.append(i == 0 ? ":" : ", :").append(name).append(i);
        }
        return values.isEmpty() ? sql : sql.replace("(:" + name + ")", "(" + names + ")");
    }

    /**
     * Binds values in set iteration order as name0, name1 and so on, matching expandInList's
     * numbering. An empty set binds the plain name to NULL, so "IN (NULL)" matches no row.
     */
    private static void bindInList(Query<Map<String, Object>> query, String name, Set<String> values) {
        if (values.isEmpty()) {
            query.bind(name, (String) null);
        }
        int i = 0;
        for (String value : values) {
            query.bind(name + i++, value);
        }
    }

    protected AccessibleEntityType getRbacEntityType() {
        return AccessibleEntityType.BACKEND;
    }

    @Override
    protected Collection<CommonModel.ObjectReference> getScopeEntityReferencesForCreate(BackendEntity entity) {
        throw new UnsupportedOperationException("Rbac permission check for CREATE not implemented");
    }
}
