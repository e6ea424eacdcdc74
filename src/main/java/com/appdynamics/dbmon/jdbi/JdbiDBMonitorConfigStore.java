/*
 * Persists an account's database monitor configs in dbmon_config and answers the change-tracking
 * queries that a synchronizer polls. Reads go through SELECT_SQL and the static map method;
 * inserts and updates fill their parameters through the static bind method, so a new column has to
 * be added to COLUMNS, CREATE_SQL, REPLACE_SQL, bind and map together. Each statement filters on
 * the supplier's account except the two in getCurrentTimeAndAccountIdsModifiedAfter. Writes call
 * modified or modifiedIfChanged with the event bus after their statement; reads never do.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.DBMonitorConfigStore;
import com.appdynamics.dbmon.api.dtos.CustomJdbcConnectionProperty;
import com.appdynamics.dbmon.api.dtos.DBHostOS;
import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServerType;
import com.appdynamics.dbmon.resources.adapter.DBMonStoreEventBus;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Update;
import org.skife.jdbi.v2.tweak.ResultSetMapper;
import org.skife.jdbi.v2.util.LongMapper;

/**
 * The DB monitor configs of an account, in table dbmon_config. The sub-configs (of a cluster) and
 * the custom JDBC connection properties of a config are kept with it as JSON. Changes are recorded
 * for the account in dbmon_account_modification and posted on the store event bus.
 */
@Singleton
public class JdbiDBMonitorConfigStore extends AbstractJdbiStore implements DBMonitorConfigStore {

    /**
     * One shared Jackson mapper serves the sub_configs and jdbc_connection_properties columns;
     * unknown JSON fields are skipped instead of failing the read, so stored JSON with fields the
     * DTOs lack still loads.
     */
    private static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Shared by SELECT_SQL and CREATE_SQL. Its order must match the named parameters in
     * CREATE_SQL's VALUES, because the insert pairs columns with values by position; id,
     * account_id, the two dates and the JSON columns are left out because each statement handles
     * them differently.
     */
    private static final String COLUMNS = "name, type, hostname, use_windows_auth, username, password, port, logging_enabled, "
            + "excluded_schemas, enabled, database_name, failover_partner, connect_as_sysdba, "
            + "use_service_name, sid, custom_connection_string, enterprise_db, enable_os_monitor, "
            + "host_os, use_local_wmi, host_domain, host_username, host_password, certificate_auth, "
            + "remove_literals, ssh_port, agent_name, db_instance_identifier, region, "
            + "db_cyberark_enabled, db_cyberark_application, db_cyberark_safe, db_cyberark_folder, "
            + "db_cyberark_object, hw_cyberark_enabled, hw_cyberark_application, hw_cyberark_safe, "
            + "hw_cyberark_folder, hw_cyberark_object, orapki_ssl_enabled, orassl_client_auth_enabled, "
            + "orassl_truststore_loc, orassl_truststore_type, orassl_truststore_password, "
            + "orassl_keystore_loc, orassl_keystore_type, orassl_keystore_password, ldap_enabled";

    /**
     * Callers append a WHERE clause on :account_id plus their own filter and ordering; the
     * selected columns are exactly those that map reads.
     */
    private static final String SELECT_SQL = "SELECT id, " + COLUMNS
            + ", created_on, modified_on, sub_configs, jdbc_connection_properties FROM dbmon_config";

    /**
     * id is not inserted, so the database assigns it and create reads it back as the generated
     * key.
     */
    private static final String CREATE_SQL = "INSERT INTO dbmon_config (account_id, " + COLUMNS
            + ", created_on, modified_on, sub_configs, jdbc_connection_properties) VALUES (:account_id, "
            + ":name, :type, :hostname, :use_windows_auth, :username, :password, :port, :logging_enabled, "
            + ":excluded_schemas, :enabled, :database_name, :failover_partner, :connect_as_sysdba, "
            + ":use_service_name, :sid, :custom_connection_string, :enterprise_db, :enable_os_monitor, "
            + ":host_os, :use_local_wmi, :host_domain, :host_username, :host_password, :certificate_auth, "
            + ":remove_literals, :ssh_port, :agent_name, :db_instance_identifier, :region, "
            + ":db_cyberark_enabled, :db_cyberark_application, :db_cyberark_safe, :db_cyberark_folder, "
            + ":db_cyberark_object, :hw_cyberark_enabled, :hw_cyberark_application, :hw_cyberark_safe, "
            + ":hw_cyberark_folder, :hw_cyberark_object, :orapki_ssl_enabled, "
            + ":orassl_client_auth_enabled, :orassl_truststore_loc, :orassl_truststore_type, "
            + ":orassl_truststore_password, :orassl_keystore_loc, :orassl_keystore_type, "
            + ":orassl_keystore_password, :ldap_enabled"
            + ", :created_on, :modified_on, :sub_configs, :jdbc_connection_properties)";

    /**
     * created_on and account_id are never changed by an update.
     */
    private static final String REPLACE_SQL = "UPDATE dbmon_config SET "
            + "name = :name, type = :type, hostname = :hostname, use_windows_auth = :use_windows_auth, "
            + "username = :username, password = :password, port = :port, logging_enabled = "
            + ":logging_enabled, excluded_schemas = :excluded_schemas, enabled = :enabled, database_name "
            + "= :database_name, failover_partner = :failover_partner, connect_as_sysdba = "
            + ":connect_as_sysdba, use_service_name = :use_service_name, sid = :sid, "
            + "custom_connection_string = :custom_connection_string, enterprise_db = :enterprise_db, "
            + "enable_os_monitor = :enable_os_monitor, host_os = :host_os, use_local_wmi = "
            + ":use_local_wmi, host_domain = :host_domain, host_username = :host_username, host_password "
            + "= :host_password, certificate_auth = :certificate_auth, remove_literals = "
            + ":remove_literals, ssh_port = :ssh_port, agent_name = :agent_name, db_instance_identifier = "
            + ":db_instance_identifier, region = :region, db_cyberark_enabled = :db_cyberark_enabled, "
            + "db_cyberark_application = :db_cyberark_application, db_cyberark_safe = :db_cyberark_safe, "
            + "db_cyberark_folder = :db_cyberark_folder, db_cyberark_object = :db_cyberark_object, "
            + "hw_cyberark_enabled = :hw_cyberark_enabled, hw_cyberark_application = "
            + ":hw_cyberark_application, hw_cyberark_safe = :hw_cyberark_safe, hw_cyberark_folder = "
            + ":hw_cyberark_folder, hw_cyberark_object = :hw_cyberark_object, orapki_ssl_enabled = "
            + ":orapki_ssl_enabled, orassl_client_auth_enabled = :orassl_client_auth_enabled, "
            + "orassl_truststore_loc = :orassl_truststore_loc, orassl_truststore_type = "
            + ":orassl_truststore_type, orassl_truststore_password = :orassl_truststore_password, "
            + "orassl_keystore_loc = :orassl_keystore_loc, orassl_keystore_type = :orassl_keystore_type, "
            + "orassl_keystore_password = :orassl_keystore_password, ldap_enabled = :ldap_enabled"
            + ", modified_on = :modified_on, sub_configs = :sub_configs,"
            + " jdbc_connection_properties = :jdbc_connection_properties"
            + " WHERE id = :id AND account_id = :account_id";

    /**
     * Current time of the database server in milliseconds.
     */
    private static final String CURRENT_TIME_SQL = "SELECT CAST(ROUND(UNIX_TIMESTAMP(NOW(3)) * 1000) AS SIGNED)";

    /**
     * COALESCE falls back to the database's current time in milliseconds when the account has no
     * dbmon_account_modification row, so the query always yields a number; for example, a recorded
     * modified_on of 1000 returns 1000.
     */
    private static final String PING_SQL = "SELECT COALESCE((SELECT modified_on FROM dbmon_account_modification"
            + " WHERE account_id = :account_id), CAST(ROUND(UNIX_TIMESTAMP(NOW(3)) * 1000) AS SIGNED))";

    /**
     * Delegates to map, which can throw SQLException when a JSON column cannot be parsed.
     */
    private static final ResultSetMapper<DBMonitorConfig> MAPPER = (index, rs, ctx) -> map(rs);

    /**
     * Passed to modified and modifiedIfChanged after writes.
     */
    private final DBMonStoreEventBus eventBus;

    /**
     * Guice calls this constructor; it turns the request context provider, through requestAccount,
     * into the account id supplier the protected constructor takes.
     */
    @Inject
    public JdbiDBMonitorConfigStore(DBI dbi, DBMonStoreEventBus eventBus, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, eventBus, requestAccount(contextProvider));
    }

    protected JdbiDBMonitorConfigStore(DBI dbi, DBMonStoreEventBus eventBus, LongSupplier accountIdSupplier) {
        super(dbi, accountIdSupplier);
        this.eventBus = eventBus;
    }

    @Override
    public long create(DBMonitorConfig config) {
        // The account id and the time are read once, before the handle opens; both dates are
        // milliseconds from the application's clock, whereas ping and
        // getCurrentTimeAndAccountIdsModifiedAfter read the database's clock.
        final long accountId = accountId();
        final long now = System.currentTimeMillis();
        // A config that already carries a creation date keeps it; otherwise created_on and
        // modified_on both get the same now. The first generated key of the insert is the new id.
        long id = dbi.withHandle(handle -> bind(handle.createStatement(CREATE_SQL), config)
                .bind("account_id", accountId)
                .bind("created_on", config.getCreatedOn() != null ? config.getCreatedOn().getTime() : now)
                .bind("modified_on", now)
                .executeAndReturnGeneratedKeys(LongMapper.FIRST)
                .first());
        // Called without a row count, since reaching this line means the insert produced a key
        // that unboxed into id.
        modified(eventBus, accountId);
        return id;
    }

    @Override
    public DBMonitorConfig getById(long id) {
        // Matching on account_id as well as id keeps a config of another account from being
        // returned.
        return queryFirst(SELECT_SQL + " WHERE account_id = :account_id AND id = :id", MAPPER, q -> q.bind("id", id));
    }

    @Override
    public Map<Long, DBMonitorConfig> getByIds(Collection<Long> ids) {
        // Keyed by config id in row order; ids with no config of this account are absent, and an
        // id listed twice yields one entry, since IN matches each row once.
        Map<Long, DBMonitorConfig> result = new LinkedHashMap<>();
        for (DBMonitorConfig config : selectIn("id", nonNull(ids))) {
            result.put(config.getId(), config);
        }
        return result;
    }

    @Override
    public List<DBMonitorConfig> getAll() {
        // Sorted by id only.
        return list(" ORDER BY id");
    }

    @Override
    public int count() {
        // COUNT(*) is read as a long and narrowed to int.
        return queryFirst("SELECT COUNT(*) FROM dbmon_config WHERE account_id = :account_id", LongMapper.FIRST, q -> { })
                .intValue();
    }

    @Override
    public List<DBMonitorConfig> getAllByName(Boolean ascending) {
        // id breaks ties between equal names, always ascending, so the order is the same on every
        // call; a null ascending sorts ascending.
        return list(" ORDER BY name " + direction(ascending) + ", id");
    }

    @Override
    public List<DBMonitorConfig> getAllByType(Boolean ascending) {
        // Equal types are ordered by name and then id, both ascending whatever direction was asked
        // for the type.
        return list(" ORDER BY type " + direction(ascending) + ", name, id");
    }

    /**
     * Configs whose name contains the given text (an empty text matches every name) and whose type
     * is one of the given types.
     */
    @Override
    public List<DBMonitorConfig> getAllFilteredByNameAndType(String configName, List<DBServerType> serverTypes) {
        // Types are bound as their enum names.
        final List<String> types = new ArrayList<>();
        for (DBServerType type : nonNull(serverTypes)) {
            types.add(type.name());
        }
        // With no types the IN list would be empty, which is not valid SQL, so an empty list is
        // returned without a query.
        if (types.isEmpty()) {
            return new ArrayList<>();
        }
        // Backslash, percent and underscore are escaped so the name matches as literal text,
        // backslash being LIKE's default escape character; backslash goes first, or the
        // backslashes added for % and _ would be doubled. Example: db_1% becomes the pattern
        // %db\_1\%%. A null name gives %%, which matches every name.
        final String pattern = "%" + (configName == null ? "" : configName.replace("\\", "\\\\").replace("%", "\\%")
                .replace("_", "\\_")) + "%";
        // inList writes one placeholder per type, and bindList binds the list under the same type
        // prefix, so the two counts must agree.
        return query(SELECT_SQL + " WHERE account_id = :account_id AND name LIKE :pattern AND type IN ("
                + inList("type", types.size()) + ") ORDER BY name, id", MAPPER,
                q -> bindList(q, "type", types).bind("pattern", pattern));
    }

    @Override
    public DBMonitorConfig getByName(String name) {
        // Exact comparison, unlike the LIKE search above.
        return queryFirst(SELECT_SQL + " WHERE account_id = :account_id AND name = :name", MAPPER, q -> q.bind("name", name));
    }

    @Override
    public Map<String, DBMonitorConfig> getByNames(Collection<String> names) {
        // Keyed by name; if two configs of the account shared a name, the row read later would
        // replace the earlier one in the map.
        Map<String, DBMonitorConfig> result = new LinkedHashMap<>();
        for (DBMonitorConfig config : selectIn("name", nonNull(names))) {
            result.put(config.getName(), config);
        }
        return result;
    }

    /**
     * Writes the config over the stored one of the same id and returns what is stored now, or null
     * when the account has no config of that id.
     */
    @Override
    public DBMonitorConfig replace(DBMonitorConfig config) {
        // Stamps modified_on with the application's clock; created_on and account_id are absent
        // from the SET list, and the row must match both id and account.
        int updated = update(REPLACE_SQL, u -> bind(u, config)
                .bind("id", config.getId())
                .bind("modified_on", System.currentTimeMillis()));
        // When modifiedIfChanged yields 0, null is returned without a read; otherwise the row is
        // read back, so the caller sees the stored created_on and the new modified_on.
        return modifiedIfChanged(eventBus, updated) == 0 ? null : getById(config.getId());
    }

    @Override
    public int updateStatusByIds(List<Long> ids, boolean enabled) {
        // An empty list returns 0 without a statement, since an empty IN list is not valid SQL.
        final List<Long> idList = nonNull(ids);
        if (idList.isEmpty()) {
            return 0;
        }
        // Ids that are unknown or belong to another account are not updated; the count returned is
        // what modifiedIfChanged yields for the rows the statement reports.
        return modifiedIfChanged(eventBus, update("UPDATE dbmon_config SET enabled = :enabled, modified_on = :modified_on"
                + " WHERE account_id = :account_id AND id IN (" + inList("id", idList.size()) + ")",
                u -> bindList(u, "id", idList).bind("enabled", enabled).bind("modified_on", System.currentTimeMillis())));
    }

    @Override
    public boolean deleteById(long id) {
        // Goes through deleteByIds so the change is recorded the same way; true when at least one
        // row was deleted.
        return deleteByIds(Collections.singletonList(id)) > 0;
    }

    @Override
    public int deleteByIds(List<Long> ids) {
        // As in updateStatusByIds, an empty list ends with 0 before any SQL is built.
        final List<Long> idList = nonNull(ids);
        if (idList.isEmpty()) {
            return 0;
        }
        // Deletes only the listed configs of this account; the deleted row count passes through
        // modifiedIfChanged.
        return modifiedIfChanged(eventBus, update("DELETE FROM dbmon_config WHERE account_id = :account_id AND id IN ("
                + inList("id", idList.size()) + ")", u -> bindList(u, "id", idList)));
    }

    @Override
    public int deleteAll() {
        // Removes every config of the account, including their sub-configs and connection
        // properties, because those live as JSON inside each row.
        return modifiedIfChanged(eventBus, update("DELETE FROM dbmon_config WHERE account_id = :account_id", u -> { }));
    }

    @Override
    public List<Long> findAll() {
        // Returns ids alone, ascending, without mapping full rows.
        return query("SELECT id FROM dbmon_config WHERE account_id = :account_id ORDER BY id", LongMapper.FIRST, q -> { });
    }

    @Override
    public List<Long> findByIds(List<Long> ids) {
        // An empty list returns an empty result without a query.
        final List<Long> idList = nonNull(ids);
        if (idList.isEmpty()) {
            return new ArrayList<>();
        }
        // Returns the given ids that exist for this account, ascending; an id listed twice comes
        // back once.
        return query("SELECT id FROM dbmon_config WHERE account_id = :account_id AND id IN ("
                + inList("id", idList.size()) + ") ORDER BY id", LongMapper.FIRST, q -> bindList(q, "id", idList));
    }

    /**
     * Answers from the database: the time the account's configs or servers last changed, or the
     * database's current time when no change of the account was recorded yet. The synchronizer
     * compares it with the time of its last sync of the account.
     */
    @Override
    public long ping() {
        // The value is in milliseconds, either the stored modified_on or the database's own clock,
        // never the application's.
        return queryFirst(PING_SQL, LongMapper.FIRST, q -> { });
    }

    /**
     * Element 0 is the database's current time, the others the ids of the accounts changed after
     * the given time. For the first request (timestamp 0) a single null id stands for every account.
     */
    @Override
    public List<Long> getCurrentTimeAndAccountIdsModifiedAfter(long timestamp) {
        // Both queries run on one handle, so a single connection serves the whole call.
        return dbi.withHandle(handle -> {
            List<Long> result = new ArrayList<>();
            // The current time is read before the changed accounts; a caller that passes it back
            // next time then cannot miss a change committed between the two queries, which is
            // reported again on the next call instead.
            result.add(handle.createQuery(CURRENT_TIME_SQL).map(LongMapper.FIRST).first());
            // A timestamp of 0 or less gives [now, null]; for example, timestamp 5000 with
            // accounts 7 and 3 changed after it gives [now, 3, 7], accounts ascending.
            if (timestamp <= 0) {
                result.add(null);
            } else {
                // The comparison is strictly greater, so an account whose modified_on equals the
                // given time is not returned.
                result.addAll(handle.createQuery("SELECT account_id FROM dbmon_account_modification"
                                + " WHERE modified_on > :timestamp ORDER BY account_id")
                        .bind("timestamp", timestamp)
                        .map(LongMapper.FIRST)
                        .list());
            }
            return result;
        });
    }

    /**
     * orderBy is appended directly after the WHERE clause, so it must start with a space, as each
     * caller's string does.
     */
    private List<DBMonitorConfig> list(String orderBy) {
        return query(SELECT_SQL + " WHERE account_id = :account_id" + orderBy, MAPPER, q -> { });
    }

    /**
     * The account's configs whose column has one of the given values.
     */
    private List<DBMonitorConfig> selectIn(String column, List<?> values) {
        // An empty list returns an empty result, since an empty IN list is not valid SQL. column
        // is pasted into the SQL text and used as the parameter prefix; only getByIds and
        // getByNames call this, with id and name.
        if (values.isEmpty()) {
            return new ArrayList<>();
        }
        return query(SELECT_SQL + " WHERE account_id = :account_id AND " + column + " IN (" + inList(column, values.size())
                + ")", MAPPER, q -> bindList(q, column, values));
    }

    private static String direction(Boolean ascending) {
        // Only an explicit FALSE sorts descending; TRUE and null both give ASC.
        return Boolean.FALSE.equals(ascending) ? "DESC" : "ASC";
    }

    /**
     * Binds the parameters for every column of COLUMNS plus the two JSON columns; id, account_id,
     * created_on and modified_on are left for each caller to bind. Enums go through name(), and a
     * null array goes through toJson as null, so its column is stored as SQL NULL.
     */
    private static Update bind(Update update, DBMonitorConfig config) {
        return update
                .bind("name", config.getName())
                .bind("type", name(config.getType()))
                .bind("hostname", config.getHostname())
                .bind("use_windows_auth", config.isUseWindowsAuth())
                .bind("username", config.getUsername())
                .bind("password", config.getPassword())
                .bind("port", config.getPort())
                .bind("logging_enabled", config.isLoggingEnabled())
                .bind("excluded_schemas", config.getExcludedSchemas())
                .bind("enabled", config.isEnabled())
                .bind("database_name", config.getDatabaseName())
                .bind("failover_partner", config.getFailoverPartner())
                .bind("connect_as_sysdba", config.isConnectAsSysdba())
                .bind("use_service_name", config.isUseServiceName())
                .bind("sid", config.getSid())
                .bind("custom_connection_string", config.getCustomConnectionString())
                .bind("enterprise_db", config.isEnterpriseDB())
                .bind("enable_os_monitor", config.isEnableOSMonitor())
                .bind("host_os", name(config.getHostOS()))
                .bind("use_local_wmi", config.isUseLocalWMI())
                .bind("host_domain", config.getHostDomain())
                .bind("host_username", config.getHostUsername())
                .bind("host_password", config.getHostPassword())
                .bind("certificate_auth", config.isCertificateAuth())
                .bind("remove_literals", config.isRemoveLiterals())
                .bind("ssh_port", config.getSshPort())
                .bind("agent_name", config.getAgentName())
                .bind("db_instance_identifier", config.getDbInstanceIdentifier())
                .bind("region", config.getRegion())
                .bind("db_cyberark_enabled", config.isDbCyberArkEnabled())
                .bind("db_cyberark_application", config.getDbCyberArkApplication())
                .bind("db_cyberark_safe", config.getDbCyberArkSafe())
                .bind("db_cyberark_folder", config.getDbCyberArkFolder())
                .bind("db_cyberark_object", config.getDbCyberArkObject())
                .bind("hw_cyberark_enabled", config.isHwCyberArkEnabled())
                .bind("hw_cyberark_application", config.getHwCyberArkApplication())
                .bind("hw_cyberark_safe", config.getHwCyberArkSafe())
                .bind("hw_cyberark_folder", config.getHwCyberArkFolder())
                .bind("hw_cyberark_object", config.getHwCyberArkObject())
                .bind("orapki_ssl_enabled", config.isOrapkiSslEnabled())
                .bind("orassl_client_auth_enabled", config.isOrasslClientAuthEnabled())
                .bind("orassl_truststore_loc", config.getOrasslTruststoreLoc())
                .bind("orassl_truststore_type", config.getOrasslTruststoreType())
                .bind("orassl_truststore_password", config.getOrasslTruststorePassword())
                .bind("orassl_keystore_loc", config.getOrasslKeystoreLoc())
                .bind("orassl_keystore_type", config.getOrasslKeystoreType())
                .bind("orassl_keystore_password", config.getOrasslKeystorePassword())
                .bind("ldap_enabled", config.isLdapEnabled())
                .bind("sub_configs", toJson(config.getSubConfigs()))
                .bind("jdbc_connection_properties", toJson(config.getJdbcConnectionProperties()));
    }

    /**
     * Reads one row into a new config. getBoolean and getInt turn SQL NULL into false and 0, so a
     * NULL port reads as 0, while the getString and JSON columns keep null; enums return through
     * toEnum and the two dates through toDate.
     */
    private static DBMonitorConfig map(ResultSet rs) throws SQLException {
        DBMonitorConfig config = new DBMonitorConfig();
        config.setId(rs.getLong("id"));
        config.setName(rs.getString("name"));
        config.setType(toEnum(DBServerType.class, rs.getString("type")));
        config.setHostname(rs.getString("hostname"));
        config.setUseWindowsAuth(rs.getBoolean("use_windows_auth"));
        config.setUsername(rs.getString("username"));
        config.setPassword(rs.getString("password"));
        config.setPort(rs.getInt("port"));
        config.setLoggingEnabled(rs.getBoolean("logging_enabled"));
        config.setExcludedSchemas(rs.getString("excluded_schemas"));
        config.setEnabled(rs.getBoolean("enabled"));
        config.setDatabaseName(rs.getString("database_name"));
        config.setFailoverPartner(rs.getString("failover_partner"));
        config.setConnectAsSysdba(rs.getBoolean("connect_as_sysdba"));
        config.setUseServiceName(rs.getBoolean("use_service_name"));
        config.setSid(rs.getString("sid"));
        config.setCustomConnectionString(rs.getString("custom_connection_string"));
        config.setEnterpriseDB(rs.getBoolean("enterprise_db"));
        config.setEnableOSMonitor(rs.getBoolean("enable_os_monitor"));
        config.setHostOS(toEnum(DBHostOS.class, rs.getString("host_os")));
        config.setUseLocalWMI(rs.getBoolean("use_local_wmi"));
        config.setHostDomain(rs.getString("host_domain"));
        config.setHostUsername(rs.getString("host_username"));
        config.setHostPassword(rs.getString("host_password"));
        config.setCertificateAuth(rs.getBoolean("certificate_auth"));
        config.setRemoveLiterals(rs.getBoolean("remove_literals"));
        config.setSshPort(rs.getInt("ssh_port"));
        config.setAgentName(rs.getString("agent_name"));
        config.setDbInstanceIdentifier(rs.getString("db_instance_identifier"));
        config.setRegion(rs.getString("region"));
        config.setDbCyberArkEnabled(rs.getBoolean("db_cyberark_enabled"));
        config.setDbCyberArkApplication(rs.getString("db_cyberark_application"));
        config.setDbCyberArkSafe(rs.getString("db_cyberark_safe"));
        config.setDbCyberArkFolder(rs.getString("db_cyberark_folder"));
        config.setDbCyberArkObject(rs.getString("db_cyberark_object"));
        config.setHwCyberArkEnabled(rs.getBoolean("hw_cyberark_enabled"));
        config.setHwCyberArkApplication(rs.getString("hw_cyberark_application"));
        config.setHwCyberArkSafe(rs.getString("hw_cyberark_safe"));
        config.setHwCyberArkFolder(rs.getString("hw_cyberark_folder"));
        config.setHwCyberArkObject(rs.getString("hw_cyberark_object"));
        config.setOrapkiSslEnabled(rs.getBoolean("orapki_ssl_enabled"));
        config.setOrasslClientAuthEnabled(rs.getBoolean("orassl_client_auth_enabled"));
        config.setOrasslTruststoreLoc(rs.getString("orassl_truststore_loc"));
        config.setOrasslTruststoreType(rs.getString("orassl_truststore_type"));
        config.setOrasslTruststorePassword(rs.getString("orassl_truststore_password"));
        config.setOrasslKeystoreLoc(rs.getString("orassl_keystore_loc"));
        config.setOrasslKeystoreType(rs.getString("orassl_keystore_type"));
        config.setOrasslKeystorePassword(rs.getString("orassl_keystore_password"));
        config.setLdapEnabled(rs.getBoolean("ldap_enabled"));
        config.setCreatedOn(toDate(rs, "created_on"));
        config.setModifiedOn(toDate(rs, "modified_on"));
        // Sub-configs are stored as a JSON array of full configs; a NULL column gives null, not an
        // empty array.
        config.setSubConfigs(fromJson(rs.getString("sub_configs"), DBMonitorConfig[].class));
        config.setJdbcConnectionProperties(fromJson(rs.getString("jdbc_connection_properties"),
                CustomJdbcConnectionProperty[].class));
        return config;
    }

    /**
     * A null array returns null, so the column gets SQL NULL rather than the text null; a write
     * failure becomes an unchecked IllegalArgumentException, which bind can throw without a throws
     * clause.
     */
    private static String toJson(Object[] values) {
        if (values == null) {
            return null;
        }
        try {
            return JSON.writeValueAsString(values);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Cannot write " + values.getClass().getSimpleName() + " as JSON", e);
        }
    }

    /**
     * A parse failure becomes SQLException, the checked exception a ResultSetMapper's map may
     * throw, so a corrupt JSON column aborts reading the result; a NULL column returns null
     * without parsing.
     */
    private static <T> T fromJson(String json, Class<T> type) throws SQLException {
        if (json == null) {
            return null;
        }
        try {
            return JSON.readValue(json, type);
        } catch (IOException e) {
            throw new SQLException("Cannot read " + type.getSimpleName() + " from JSON", e);
        }
    }
}
