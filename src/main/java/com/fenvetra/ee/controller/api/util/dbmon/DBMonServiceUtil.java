/*
 * Converts database-monitoring data between controller DTOs and dbmon API DTOs. The data covered
 * is entity references, server and monitor-config records, and batches of block, query, wait and
 * bucket measurements. Enum types cross by constant name, entities by copying their fields one by
 * one, and arrays or collections by converting each element in input order. Monitor configs travel
 * both ways. The dbmon-to-controller direction has a variant that masks secrets with a
 * placeholder, and restoreRedactedPasswords later swaps the stored secrets back wherever that
 * placeholder returns. Nothing is shared between calls apart from the placeholder constant.
 */
package com.fenvetra.ee.controller.api.util.dbmon;

import com.appdynamics.dbmon.api.dtos.BlockStateMeasurement;
import com.appdynamics.dbmon.api.dtos.BucketStatMeasurement;
import com.appdynamics.dbmon.api.dtos.BucketStatType;
import com.appdynamics.dbmon.api.dtos.CustomJdbcConnectionProperty;
import com.appdynamics.dbmon.api.dtos.DBAppName;
import com.appdynamics.dbmon.api.dtos.DBClient;
import com.appdynamics.dbmon.api.dtos.DBHostOS;
import com.appdynamics.dbmon.api.dtos.DBModule;
import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBNamespace;
import com.appdynamics.dbmon.api.dtos.DBProgram;
import com.appdynamics.dbmon.api.dtos.DBSchema;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.dbmon.api.dtos.DBServerRole;
import com.appdynamics.dbmon.api.dtos.DBServerType;
import com.appdynamics.dbmon.api.dtos.DBSession;
import com.appdynamics.dbmon.api.dtos.DBWaitState;
import com.appdynamics.dbmon.api.dtos.QueryStatMeasurement;
import com.appdynamics.dbmon.api.dtos.QueryStatType;
import com.appdynamics.dbmon.api.dtos.SQLQuery;
import com.appdynamics.dbmon.api.dtos.WaitTimeMeasurement;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.primitives.Longs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Converts database-monitoring DTOs between the controller model (fully qualified
 * com.fenvetra.ee.controller.api.dto.dbmon types) and the dbmon API model (imported types).
 * Every method is static and stateless, and each returns new objects rather than changing its
 * input, except restoreRedactedPasswords, which fills in the config it is given.
 */
public class DBMonServiceUtil {

    /**
     * Placeholder written over non-empty secrets by redactPasswordsInDBMonConfig and matched by
     * restoreRedactedPasswords. Any secret field that comes back holding exactly this text is
     * replaced by the stored value, so this text itself cannot be saved as a secret through that
     * path.
     */
    @VisibleForTesting
    public static final String REDACTED_SECERET_DISPLAY_STRING = "appdynamics_redacted_password";

    /**
     * Entity references of this shape (schema, namespace, module, client, session, program, app
     * name) are copied as id, name and owning server id, and a null reference maps to null.
     */
    public static DBSchema controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.DBSchema schema) {
        if (schema == null) return null;
        return new DBSchema(schema.getId(), schema.getName(), schema.getDbServerId());
    }

    public static DBNamespace controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.DBNamespace namespace) {
        if (namespace == null) return null;
        return new DBNamespace(namespace.getId(), namespace.getName(), namespace.getDbServerId());
    }

    public static DBModule controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.DBModule module) {
        if (module == null) return null;
        return new DBModule(module.getId(), module.getName(), module.getDbServerId());
    }

    public static DBClient controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.DBClient client) {
        if (client == null) return null;
        return new DBClient(client.getId(), client.getName(), client.getDbServerId());
    }

    public static DBSession controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.DBSession session) {
        if (session == null) return null;
        return new DBSession(session.getId(), session.getName(), session.getDbServerId());
    }

    public static DBProgram controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.DBProgram program) {
        if (program == null) return null;
        return new DBProgram(program.getId(), program.getName(), program.getDbServerId());
    }

    public static DBAppName controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.DBAppName appName) {
        if (appName == null) return null;
        return new DBAppName(appName.getId(), appName.getName(), appName.getDbServerId());
    }

    /**
     * Unlike the entity copies above, the third argument is the wait state's database type given
     * as its enum constant name. getDbType() must therefore be non-null, or name() throws
     * NullPointerException.
     */
    public static DBWaitState controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.DBWaitState waitState) {
        if (waitState == null) return null;
        return new DBWaitState(waitState.getId(), waitState.getName(), waitState.getDbType().name());
    }

    /**
     * Enums cross by constant name: valueOf throws IllegalArgumentException when the controller
     * constant has no dbmon constant of the same name, so both enums must keep matching names.
     */
    public static DBServerType controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.DBServerType dbType) {
        if (dbType == null) return null;
        return DBServerType.valueOf(dbType.name());
    }

    public static DBServerType[] controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.DBServerType[] dbTypes) {
        // A null or empty input gives an empty array, not null, unlike the single-value overload.
        // A null element inside a non-empty array throws NullPointerException on name().
        if (dbTypes == null || dbTypes.length == 0) return new DBServerType[0];
        List<DBServerType> returnList = new LinkedList<DBServerType>();
        for (com.fenvetra.ee.controller.api.dto.dbmon.DBServerType type : dbTypes) {
            returnList.add(DBServerType.valueOf(type.name()));
        }
        // Order is kept: a two-element input yields a two-element array with each converted type
        // in the same position.
        return returnList.toArray(new DBServerType[returnList.size()]);
    }

    public static SQLQuery controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.SQLQuery query) {
        if (query == null) return null;
        String queryText = query.getQueryText();
        String queryHashCode = query.getQueryHashCode();
        String queryJavaHashCode = query.getQueryJavaHashCode();
        String displayName = query.getDisplayName();
        String groupId = query.getGroupId();
        // The dbmon query is built with id 0, not the controller query's id. Only the text,
        // display name, both hash codes and the group id carry over.
        SQLQuery dbmonQuery = new SQLQuery(0L, queryText, displayName, queryHashCode, queryJavaHashCode, groupId);
        // A null database type stays null through the single-enum overload.
        dbmonQuery.setDbType(DBMonServiceUtil.controllerToDBMon(query.getDbType()));
        return dbmonQuery;
    }

    public static DBServer controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.DBServer server) {
        if (server == null) return null;
        // Role and type go through their enum overloads, which keep null as null. This direction
        // passes no internal name and no backend ids.
        return new DBServer(server.getId(), server.getName(), server.getNodeId(), server.getConfigId(), DBMonServiceUtil.controllerToDBMon(server.getRole()), DBMonServiceUtil.controllerToDBMon(server.getType()), server.getCreatedOn(), server.getModifiedOn());
    }

    public static DBServerRole controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.DBServerRole role) {
        if (role == null) return null;
        // Reads the role through toString(), while the reverse direction uses name(). This only
        // works while toString() yields the name of a matching DBServerRole constant.
        return DBServerRole.valueOf(role.toString());
    }

    public static com.fenvetra.ee.controller.api.dto.dbmon.DBServerType dbMonToController(DBServerType dbType) {
        if (dbType == null) return null;
        // Reverse of the type mapping, under the same matching-name rule and with the same
        // exception for an unknown name.
        return com.fenvetra.ee.controller.api.dto.dbmon.DBServerType.valueOf(dbType.name());
    }

    public static com.fenvetra.ee.controller.api.dto.dbmon.DBServerRole dbMonToController(DBServerRole role) {
        if (role == null) return null;
        return com.fenvetra.ee.controller.api.dto.dbmon.DBServerRole.valueOf(role.name());
    }

    public static com.fenvetra.ee.controller.api.dto.dbmon.DBServer dbMonToController(DBServer server) {
        if (server == null) return null;
        // Unlike the forward direction, the controller server here also receives the dbmon
        // internal name.
        com.fenvetra.ee.controller.api.dto.dbmon.DBServer ret = new com.fenvetra.ee.controller.api.dto.dbmon.DBServer(server.getId(), server.getName(), server.getInternalName(), server.getNodeId(), server.getConfigId(), DBMonServiceUtil.dbMonToController(server.getRole()), DBMonServiceUtil.dbMonToController(server.getType()), server.getCreatedOn(), server.getModifiedOn());
        Collection<Long> backendIds = server.getBackendIds();
        // Backend ids are set only when present, so a null collection leaves the controller
        // object's default in place. Guava's Longs.toArray unboxes the ids into a new long[] and
        // throws NullPointerException on a null element.
        if (backendIds != null) {
            ret.setBackendIds(Longs.toArray(server.getBackendIds()));
        }
        return ret;
    }

    public static DBHostOS controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.DBHostOS hostOS) {
        // There is no null check: the host OS must be non-null. Both config converters test
        // getHostOS() for null before calling here.
        return DBHostOS.valueOf(hostOS.name());
    }

    public static com.fenvetra.ee.controller.api.dto.dbmon.DBHostOS dbMonToController(DBHostOS hostOS) {
        return com.fenvetra.ee.controller.api.dto.dbmon.DBHostOS.valueOf(hostOS.name());
    }

    public static DBMonitorConfig controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig config) {
        if (config == null) return null;

        // Arguments are positional and must follow the dbmon constructor's order. Secrets pass
        // through as given. Sub-configs recurse through the array overload, where null stays null,
        // while JDBC properties go through a helper that turns null into an empty array.
        return new DBMonitorConfig(
                config.getId(),
                config.getName(),
                DBMonServiceUtil.controllerToDBMon(config.getType()),
                config.getHostname(),
                config.isUseWindowsAuth(),
                config.getUsername(),
                config.getPassword(),
                config.getPort(),
                config.isLoggingEnabled(),
                config.getExcludedSchemas(),
                config.isEnabled(),
                config.getDatabaseName(),
                config.getFailoverPartner(),
                config.isConnectAsSysdba(),
                config.isUseServiceName(),
                config.getSid(),
                config.getCustomConnectionString(),
                config.isEnterpriseDB(),
                config.isEnableOSMonitor(),
                config.getHostOS() == null ? null : DBMonServiceUtil.controllerToDBMon(config.getHostOS()),
                config.isUseLocalWMI(),
                config.getHostDomain(),
                config.getHostUsername(),
                config.getHostPassword(),
                config.isCertificateAuth(),
                config.isRemoveLiterals(),
                config.getSshPort(),
                config.getAgentName(),
                config.getDbInstanceIdentifier(),
                config.getRegion(),
                config.getCreatedOn(),
                config.getModifiedOn(),
                config.isDbCyberArkEnabled(),
                config.getDbCyberArkApplication(),
                config.getDbCyberArkSafe(),
                config.getDbCyberArkFolder(),
                config.getDbCyberArkObject(),
                config.isHwCyberArkEnabled(),
                config.getHwCyberArkApplication(),
                config.getHwCyberArkSafe(),
                config.getHwCyberArkFolder(),
                config.getHwCyberArkObject(),
                config.isOrapkiSslEnabled(),
                config.isOrasslClientAuthEnabled(),
                config.getOrasslTruststoreLoc(),
                config.getOrasslTruststoreType(),
                config.getOrasslTruststorePassword(),
                config.getOrasslKeystoreLoc(),
                config.getOrasslKeystoreType(),
                config.getOrasslKeystorePassword(),
                config.isLdapEnabled(),
                DBMonServiceUtil.controllerToDBMon(config.getSubConfigs()),
                DBMonServiceUtil.controllerToDBMon(config.getJdbcConnectionProperties())
        );
    }

    /**
     * Null becomes an empty array, so the built config gets a non-null property array. Null
     * elements stay null in their positions, e.g. [p, null] becomes [p', null].
     */
    private static CustomJdbcConnectionProperty[] controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.CustomJdbcConnectionProperty[] customJdbcConnectionProperties) {
        if (customJdbcConnectionProperties == null) {
            return new CustomJdbcConnectionProperty[0];
        }
        CustomJdbcConnectionProperty[] connectionProperties = new CustomJdbcConnectionProperty[customJdbcConnectionProperties.length];
        for (int i = 0; i < customJdbcConnectionProperties.length; i++) {
            connectionProperties[i] = controllerToDBMon(customJdbcConnectionProperties[i]);
        }
        return connectionProperties;
    }

    /**
     * Copies the key, the value and the redact flag. The redact flag is what both masking and
     * restoring test, so it must survive the conversion.
     */
    private static CustomJdbcConnectionProperty controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.CustomJdbcConnectionProperty customJdbcConnectionProperty) {
        if (customJdbcConnectionProperty == null) {
            return null;
        }
        return new CustomJdbcConnectionProperty(
                customJdbcConnectionProperty.getKey(),
                customJdbcConnectionProperty.getValue(),
                customJdbcConnectionProperty.isRedact());
    }


    /**
     * Null stays null here, unlike the property helper. Each element goes through the
     * single-config converter, which maps a null element to null and recurses into that element's
     * own sub-configs.
     */
    public static DBMonitorConfig[] controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig[] configs) {
        if (configs == null) return null;

        DBMonitorConfig[] configArray = new DBMonitorConfig[configs.length];
        for (int i = 0; i < configs.length; i++) {
            configArray[i] = controllerToDBMon(configs[i]);
        }
        return configArray;
    }

    /**
     * Converting first means the masking works on the new controller copy, whose property and
     * sub-config arrays are freshly built, and not on the dbmon config passed in.
     */
    public static com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig dbMonToControllerWithPasswordRedacted(DBMonitorConfig config) {
        if (config == null) {
            return null;
        }
        com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig dbMonitorConfig = dbMonToController(config);
        redactPasswordsInDBMonConfig(dbMonitorConfig);
        return dbMonitorConfig;
    }

    public static com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig dbMonToController(DBMonitorConfig config) {
        if (config == null) return null;
        // Secrets, including all passwords, are copied unmasked;
        // dbMonToControllerWithPasswordRedacted is the masking variant. The literal false after
        // isEnterpriseDB fills a controller constructor argument that is not read from the dbmon
        // config, so it is false for every config converted here.
        return new com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig(
                config.getId(),
                config.getName(),
                DBMonServiceUtil.dbMonToController(config.getType()),
                config.getHostname(),
                config.isUseWindowsAuth(),
                config.getUsername(),
                config.getPassword(),
                config.getPort(),
                config.isLoggingEnabled(),
                config.getExcludedSchemas(),
                config.isEnabled(),
                config.getDatabaseName(),
                config.getFailoverPartner(),
                config.isConnectAsSysdba(),
                config.isUseServiceName(),
                config.getSid(),
                config.getCustomConnectionString(),
                config.isEnterpriseDB(),
                false,
                config.isEnableOSMonitor(),
                (config.getHostOS() == null) ? null : DBMonServiceUtil.dbMonToController(config.getHostOS()),
                config.isUseLocalWMI(),
                config.getHostDomain(),
                config.getHostUsername(),
                config.getHostPassword(),
                config.isCertificateAuth(),
                config.isRemoveLiterals(),
                config.getSshPort(),
                config.getAgentName(),
                config.getDbInstanceIdentifier(),
                config.getRegion(),
                config.getCreatedOn(),
                config.getModifiedOn(),
                config.isDbCyberArkEnabled(),
                config.getDbCyberArkApplication(),
                config.getDbCyberArkSafe(),
                config.getDbCyberArkFolder(),
                config.getDbCyberArkObject(),
                config.isHwCyberArkEnabled(),
                config.getHwCyberArkApplication(),
                config.getHwCyberArkSafe(),
                config.getHwCyberArkFolder(),
                config.getHwCyberArkObject(),
                config.isOrapkiSslEnabled(),
                config.isOrasslClientAuthEnabled(),
                config.getOrasslTruststoreLoc(),
                config.getOrasslTruststoreType(),
                config.getOrasslTruststorePassword(),
                config.getOrasslKeystoreLoc(),
                config.getOrasslKeystoreType(),
                config.getOrasslKeystorePassword(),
                config.isLdapEnabled(),
                dbMonToController(config.getSubConfigs()),
                dbMonToController(config.getJdbcConnectionProperties())
        );
    }

    /**
     * Mirror of the forward property helper: null gives an empty controller array, and null
     * elements stay null in place.
     */
    private static com.fenvetra.ee.controller.api.dto.dbmon.CustomJdbcConnectionProperty[] dbMonToController(CustomJdbcConnectionProperty[] customJdbcConnectionProperties) {
        if (customJdbcConnectionProperties == null) {
            return new com.fenvetra.ee.controller.api.dto.dbmon.CustomJdbcConnectionProperty[0];
        }
        com.fenvetra.ee.controller.api.dto.dbmon.CustomJdbcConnectionProperty[] connectionProperties = new com.fenvetra.ee.controller.api.dto.dbmon.CustomJdbcConnectionProperty[customJdbcConnectionProperties.length];
        for (int i = 0; i < customJdbcConnectionProperties.length; i++) {
            connectionProperties[i] = dbMonToController(customJdbcConnectionProperties[i]);
        }
        return connectionProperties;
    }

    /**
     * Keeps the redact flag, which redactPasswordsInDBMonConfig reads to decide which property
     * values to mask.
     */
    private static com.fenvetra.ee.controller.api.dto.dbmon.CustomJdbcConnectionProperty dbMonToController(CustomJdbcConnectionProperty customJdbcConnectionProperty) {
        if (customJdbcConnectionProperty == null) {
            return null;
        }
        return new com.fenvetra.ee.controller.api.dto.dbmon.CustomJdbcConnectionProperty(
                customJdbcConnectionProperty.getKey(),
                customJdbcConnectionProperty.getValue(),
                customJdbcConnectionProperty.isRedact());
    }

    /**
     * A null list gives null, and a null element gives a null slot. The counter c supplies the
     * index that the for-each loop lacks: a three-config list fills slots 0, 1 and 2 in iteration
     * order.
     */
    public static com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig[] dbMonToController(List<DBMonitorConfig> dbMonConfigs) {
        if (dbMonConfigs == null) return null;
        com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig[] configs = new com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig[dbMonConfigs.size()];
        int c = 0;
        for (DBMonitorConfig dbMonConfig : dbMonConfigs) {
            configs[c] = DBMonServiceUtil.dbMonToController(dbMonConfig);
            c++;
        }
        return configs;
    }


    /**
     * Same as the list overload, but for an array: null stays null, and slots line up with the
     * input positions.
     */
    public static com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig[] dbMonToController(DBMonitorConfig[] configs) {
        if (configs == null) return null;

        com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig[] ret = new com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig[configs.length];
        int i = 0;
        for (DBMonitorConfig dbMonConfig : configs) {
            ret[i] = DBMonServiceUtil.dbMonToController(dbMonConfig);
            i++;
        }
        return ret;
    }

    public static com.fenvetra.ee.controller.api.dto.dbmon.DBServer[] dbMonToController(Collection<DBServer> dbMonServers) {
        // There is no null check: a null collection throws NullPointerException at size(). Slots
        // follow the collection's iteration order, and a null server becomes a null slot.
        com.fenvetra.ee.controller.api.dto.dbmon.DBServer[] collectorServers = new com.fenvetra.ee.controller.api.dto.dbmon.DBServer[dbMonServers.size()];
        int i = 0;
        for (DBServer dbMonServer : dbMonServers) {
            collectorServers[i++] = DBMonServiceUtil.dbMonToController(dbMonServer);
        }
        return collectorServers;
    }

    public static BlockStateMeasurement controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.BlockStateMeasurement measurement) {
        // There is no null guard: a null measurement throws at its first getter. Every field,
        // including the block duration in milliseconds, is copied one to one onto a new dbmon
        // object.
        BlockStateMeasurement dbMonMeasurement = new BlockStateMeasurement();
        dbMonMeasurement.setServerId(measurement.getServerId());
        dbMonMeasurement.setConfigId(measurement.getConfigId());
        dbMonMeasurement.setQueryId(measurement.getQueryId());
        dbMonMeasurement.setBlockerQueryId(measurement.getBlockerQueryId());
        dbMonMeasurement.setTimestamp(measurement.getTimestamp());
        dbMonMeasurement.setBlockedSessionId(measurement.getBlockedSessionId());
        dbMonMeasurement.setBlockerSessionId(measurement.getBlockerSessionId());
        dbMonMeasurement.setBlockedClientId(measurement.getBlockedClientId());
        dbMonMeasurement.setBlockerUserId(measurement.getBlockerUserId());
        dbMonMeasurement.setBlockedUserId(measurement.getBlockedUserId());
        dbMonMeasurement.setBlockerClientId(measurement.getBlockerClientId());
        dbMonMeasurement.setlockObjectName(measurement.getLockObjectName());
        dbMonMeasurement.setBlockDurationMillis(measurement.getBlockDurationMillis());
        return dbMonMeasurement;
    }

    public static Collection<BlockStateMeasurement> controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.BlockStateMeasurement[] measurements) {
        // The list is presized to the input length and filled in input order. A null array throws
        // at length, and a null element throws inside the single converter.
        Collection<BlockStateMeasurement> dbMonMeasurements = new ArrayList<BlockStateMeasurement>(measurements.length);
        for (com.fenvetra.ee.controller.api.dto.dbmon.BlockStateMeasurement measurement : measurements) {
            dbMonMeasurements.add(controllerToDBMon(measurement));
        }
        return dbMonMeasurements;
    }

    private static QueryStatMeasurement controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.QueryStatMeasurement measurement) {
        // Stat values arrive as a map from integer codes to numbers. Each code is turned into a
        // QueryStatType by valueOf before its number is added, and plan handles pass over
        // unchanged.
        QueryStatMeasurement dbMonMeasurement = new QueryStatMeasurement();
        dbMonMeasurement.setQueryId(measurement.getQueryId());
        dbMonMeasurement.setTimestamp(measurement.getTimestamp());
        dbMonMeasurement.setGroupId(measurement.getGroupId());
        dbMonMeasurement.setServerId(measurement.getServerId());
        dbMonMeasurement.setConfigId(measurement.getConfigId());
        // getValues() must be non-null, since its entry set is iterated directly. A map with two
        // codes adds two values to the dbmon measurement.
        for (Map.Entry<Integer, Number> entry : measurement.getValues().entrySet()) {
            dbMonMeasurement.addValue(QueryStatType.valueOf(entry.getKey()), entry.getValue());
        }
        dbMonMeasurement.setPlanHandles(measurement.getPlanHandles());
        return dbMonMeasurement;
    }

    public static Collection<QueryStatMeasurement> controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.QueryStatMeasurement[] measurements) {
        // Same pattern as the block-state batch: presized, input order kept, and a null array or a
        // null element throws.
        Collection<QueryStatMeasurement> dbMonMeasurements = new ArrayList<QueryStatMeasurement>(measurements.length);
        for (com.fenvetra.ee.controller.api.dto.dbmon.QueryStatMeasurement measurement : measurements) {
            dbMonMeasurements.add(controllerToDBMon(measurement));
        }
        return dbMonMeasurements;
    }

    private static WaitTimeMeasurement controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.WaitTimeMeasurement measurement) {
        // Copies the identifying ids, snapshot guid, statement offsets, timing, wait state and
        // command type one to one. With no null guard, a null measurement throws.
        WaitTimeMeasurement dbMonMeasurement = new WaitTimeMeasurement();
        dbMonMeasurement.setQueryId(measurement.getQueryId());
        dbMonMeasurement.setGroupId(measurement.getGroupId());
        dbMonMeasurement.setClientId(measurement.getClientId());
        dbMonMeasurement.setConfigId(measurement.getConfigId());
        dbMonMeasurement.setModuleId(measurement.getModuleId());
        dbMonMeasurement.setNamespaceId(measurement.getNamespaceId());
        dbMonMeasurement.setProgramId(measurement.getProgramId());
        dbMonMeasurement.setAppNameId(measurement.getAppNameId());
        dbMonMeasurement.setSchemaId(measurement.getSchemaId());
        dbMonMeasurement.setServerId(measurement.getServerId());
        dbMonMeasurement.setSessionId(measurement.getSessionId());
        dbMonMeasurement.setSnapshotGuid(measurement.getSnapshotGuid());
        dbMonMeasurement.setStatementEndOffset(measurement.getStatementEndOffset());
        dbMonMeasurement.setStatementStartOffset(measurement.getStatementStartOffset());
        dbMonMeasurement.setDbUserId(measurement.getDbUserId());
        dbMonMeasurement.setTimestamp(measurement.getTimestamp());
        dbMonMeasurement.setWaitDurationMillis(measurement.getWaitDurationMillis());
        dbMonMeasurement.setWaitStateId(measurement.getWaitStateId());
        dbMonMeasurement.setCommandType(measurement.getCommandType());
        return dbMonMeasurement;
    }

    public static Collection<WaitTimeMeasurement> controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.WaitTimeMeasurement[] measurements) {
        // Batch form of the wait-time converter, with the same order and null rules as the other
        // measurement batches.
        Collection<WaitTimeMeasurement> dbMonMeasurements = new ArrayList<WaitTimeMeasurement>(measurements.length);
        for (com.fenvetra.ee.controller.api.dto.dbmon.WaitTimeMeasurement measurement : measurements) {
            dbMonMeasurements.add(controllerToDBMon(measurement));
        }
        return dbMonMeasurements;
    }

    private static BucketStatMeasurement controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.BucketStatMeasurement measurement) {
        // Built like the query-stat converter, but keyed by bucket id, with codes mapped through
        // BucketStatType and no plan handles.
        BucketStatMeasurement dbMonMeasurement = new BucketStatMeasurement();
        dbMonMeasurement.setBucketId(measurement.getBucketId());
        dbMonMeasurement.setTimestamp(measurement.getTimestamp());
        dbMonMeasurement.setServerId(measurement.getServerId());
        dbMonMeasurement.setConfigId(measurement.getConfigId());
        for (Map.Entry<Integer, Number> entry : measurement.getValues().entrySet()) {
            // Each integer code in getValues() becomes a BucketStatType before its number is
            // added, and a null map throws here.
            dbMonMeasurement.addValue(BucketStatType.valueOf(entry.getKey()), entry.getValue());
        }
        return dbMonMeasurement;
    }

    public static Collection<BucketStatMeasurement> controllerToDBMon(com.fenvetra.ee.controller.api.dto.dbmon.BucketStatMeasurement[] measurements) {
        // Batch form of the bucket converter, which keeps input order and throws on a null array
        // or a null element.
        Collection<BucketStatMeasurement> dbMonMeasurements = new ArrayList<BucketStatMeasurement>(measurements.length);
        for (com.fenvetra.ee.controller.api.dto.dbmon.BucketStatMeasurement measurement : measurements) {
            dbMonMeasurements.add(controllerToDBMon(measurement));
        }
        return dbMonMeasurements;
    }

    /**
     * These four fields and redact-flagged JDBC property values are masked, here and in every
     * sub-config. A null or empty value stays as it is, so an unset password can still be told
     * apart from a set one. CyberArk fields are not touched here.
     */
    private static void redactPasswordsInDBMonConfig(com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig config) {
        // Each field is tested on its own: a config with only a host password set has only that
        // field replaced, and a six-character password becomes the placeholder.
        if (!isEmpty(config.getPassword())) {
            config.setPassword(REDACTED_SECERET_DISPLAY_STRING);
        }
        if (!isEmpty(config.getHostPassword())) {
            config.setHostPassword(REDACTED_SECERET_DISPLAY_STRING);
        }
        if (!isEmpty(config.getOrasslTruststorePassword())) {
            config.setOrasslTruststorePassword(REDACTED_SECERET_DISPLAY_STRING);
        }
        if (!isEmpty(config.getOrasslKeystorePassword())) {
            config.setOrasslKeystorePassword(REDACTED_SECERET_DISPLAY_STRING);
        }
        // Masked properties are replaced by new entries in the array the config returns, not
        // changed in place. Each new entry keeps the key and has the redact flag set to true.
        com.fenvetra.ee.controller.api.dto.dbmon.CustomJdbcConnectionProperty[] properties = config.getJdbcConnectionProperties();
        if (properties != null) {
            for (int i = 0; i < properties.length; i++) {
                com.fenvetra.ee.controller.api.dto.dbmon.CustomJdbcConnectionProperty property = properties[i];
                // A null entry is skipped, an unflagged property keeps its value as it is not
                // treated as a secret, and an empty flagged value is left so it still reads as
                // unset.
                if (property != null && property.isRedact() && !isEmpty(property.getValue())) {
                    properties[i] = new com.fenvetra.ee.controller.api.dto.dbmon.CustomJdbcConnectionProperty(
                            property.getKey(), REDACTED_SECERET_DISPLAY_STRING, true);
                }
            }
        }
        // The recursion walks nested sub-configs to any depth and skips null entries.
        com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig[] subConfigs = config.getSubConfigs();
        if (subConfigs != null) {
            for (com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig subConfig : subConfigs) {
                if (subConfig != null) {
                    redactPasswordsInDBMonConfig(subConfig);
                }
            }
        }
    }

    /**
     * Puts the stored secret back into each field that comes back holding the placeholder, the
     * fields that redactPasswordsInDBMonConfig masks, so a redacted config sent back keeps its
     * secrets. Sub-configs are matched by position, which the redacted copy keeps, and flagged
     * JDBC properties by key. A new secret sent in place of the placeholder is kept.
     */
    public static void restoreRedactedPasswords(DBMonitorConfig config, DBMonitorConfig stored) {
        // config must be non-null. stored must be too, since getSubConfigs() is called on it
        // unconditionally further down. Calling equals on the constant means a null field is left
        // alone. An incoming placeholder with a stored value of pw1 becomes pw1, and an incoming
        // pw2 is kept. If the stored value is null, the placeholder becomes null.
        if (REDACTED_SECERET_DISPLAY_STRING.equals(config.getPassword())) {
            config.setPassword(stored.getPassword());
        }
        if (REDACTED_SECERET_DISPLAY_STRING.equals(config.getHostPassword())) {
            config.setHostPassword(stored.getHostPassword());
        }
        if (REDACTED_SECERET_DISPLAY_STRING.equals(config.getOrasslTruststorePassword())) {
            config.setOrasslTruststorePassword(stored.getOrasslTruststorePassword());
        }
        if (REDACTED_SECERET_DISPLAY_STRING.equals(config.getOrasslKeystorePassword())) {
            config.setOrasslKeystorePassword(stored.getOrasslKeystorePassword());
        }
        // If either side lacks a property array, any flagged placeholders stay as they are.
        if (config.getJdbcConnectionProperties() != null && stored.getJdbcConnectionProperties() != null) {
            for (CustomJdbcConnectionProperty property : config.getJdbcConnectionProperties()) {
                if (property != null && property.isRedact() && REDACTED_SECERET_DISPLAY_STRING.equals(property.getValue())) {
                    // The inner loop does not stop at the first key match, so when several stored
                    // properties share a key, the last one's value wins. A key missing from the
                    // stored config leaves the placeholder in place.
                    for (CustomJdbcConnectionProperty storedProperty : stored.getJdbcConnectionProperties()) {
                        if (storedProperty != null && Objects.equals(storedProperty.getKey(), property.getKey())) {
                            // Changes the incoming property object in place, so the caller's
                            // config holds the restored value.
                            property.setValue(storedProperty.getValue());
                        }
                    }
                }
            }
        }
        DBMonitorConfig[] subConfigs = config.getSubConfigs();
        DBMonitorConfig[] storedSubConfigs = stored.getSubConfigs();
        if (subConfigs != null && storedSubConfigs != null) {
            // Matching is by index up to the shorter array: three incoming sub-configs against two
            // stored ones restore slots 0 and 1, and slot 2 keeps any placeholder it holds.
            for (int i = 0; i < subConfigs.length && i < storedSubConfigs.length; i++) {
                if (subConfigs[i] != null && storedSubConfigs[i] != null) {
                    restoreRedactedPasswords(subConfigs[i], storedSubConfigs[i]);
                }
            }
        }
    }

    /**
     * Null and zero length both count as empty. A value of a single space is not empty, so it
     * would still be masked.
     */
    private static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}
