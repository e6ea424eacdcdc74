package com.fenvetra.ee.metrics.dbmon;

import com.appdynamics.dbmon.api.dtos.DBHostOS;
import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServerType;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSortedSet;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class holds metric names.
 */
public final class DBMetrics {
    /**
     * Used for warnings and the finest-level traces written by the checks below.
     */
    private static final Logger LOGGER = Logger.getLogger(DBMetrics.class.getName());

    // standard metric name pattern
    private static final Pattern standardDBMetricNamePattern = Pattern.compile("^DB\\|(\\D+\\|.+)$");
    /**
     * The whole name is group 1, so converting to a non-standard name keeps the "Hardware
     * Resources|" head. The DB pattern's group 1 drops "DB|" instead.
     */
    private static final Pattern standardHardwareMetricNamePattern = Pattern.compile("^(Hardware Resources\\|\\D+\\|.+)$");
    // non-standard metric name pattern
    private static final Pattern nonStandardMetricNamePattern = Pattern.compile("^DB\\|Server:(\\d+)\\|(.+)$");
    // custom metric name pattern
    private static final Pattern customMetricNamePattern = Pattern.compile("^DB\\|Custom Metric(.+)$");

    /**
     * The category for DB specific metrics
     */
    public static final String DB = "DB";

    /**
     * The category for Server type metrics
     */
    public static final String SERVER = "Server";
    /**
     * The category for Schema type metrics
     */
    public static final String SCHEMA = "Schema";

    /**
     * The category for Key Performance Indicator type metrics
     */
    public static final String KPI = "KPI";

    /**
     * The category for statistics type metrics
     */
    public static final String STATS = "Server Statistic";

    /**
     * The category for engine statistics type metrics
     */
    public static final String ENGINE_STATS = "Engine Statistics";

    // The category for Oracle performance metrics.
    public static final String ORASTATS = "Performance";

    public static final String IO = "IO";

    /**
     * The category for collector status metrics
     */
    public static final String COLLECTOR = "Collector Status";

    /**
     * The category for datafile metrics
     */
    public static final String DATAFILE = "Data File";

    /**
     * The category for custom metrics
     */
    public static final String CUSTOMMETRIC = "Custom Metric";

    // Category of N1QL Metrics
    public static final String N1QL = "N1QL";

    /**
     * The prefix of KPI category
     */
    public static final String KPI_P = DB + "|" + KPI + "|";

    /**
     * The prefix of STATS category
     */
    public static final String STATS_P = DB + "|" + STATS + "|";

    /**
     * The prefix of ENGINE_STATS category
     */
    public static final String ENGINE_STATS_P = DB + "|" + ENGINE_STATS + "|";

    /**
     * The prefix of IO category
     */
    public static final String IO_P = DB + "|" + IO + "|";

    /**
     * The prefix of COLLECTOR category
     */
    public static final String COLLECTOR_P = DB + "|" + COLLECTOR + "|";

    /**
     * The prefix of DATAFILE category
     */
    public static final String DATAFILE_P = DB + "|" + IO + "|" + DATAFILE + "|";

    public static final String ORASTATS_P = DB + "|" + ORASTATS + "|";

    /**
     * Expands to "DB|Schema|Server Statistic|".
     */
    public static final String POSTGRESSTAT_P = DB + "|" + SCHEMA + "|" + STATS + "|";

    /**
     * Expands to "DB|Server Statistic|N1QL|", so N1QL names sit below the statistic category.
     */
    public static final String N1QL_P = DB + "|" + STATS + "|" + N1QL + "|";

    /**
     * Standard DB metrics for KPI
     */
    private static final Set<String> KPIMetricNames;

    /**
     * Standard DB metrics for hardware
     */
    private static final Set<String> hardwareMetricNames;

    /**
     * Standard DB metrics for File IO.
     */
    private static final Set<String> fileIOMetricNames;

    /**
     * Last name segments of the standard File IO metrics.
     */
    private static final Set<String> fileIOMetricSuffixes;

    /**
     * Standard DB RDS metrics for hardware.
     */
    private static final Set<String> rdsMetricNames;

    /**
     * MSSQL Hardware monitoring metrics
     */
    private static final Set<String> MSSQLHardwareMetricNames = ImmutableSortedSet.of(
            "Hardware Resources|CPU|%Busy",
            "Hardware Resources|Memory|Used %",
            "Hardware Resources|Memory|Used (MB)",
            "Hardware Resources|Memory|Free (MB)",
            "Hardware Resources|Memory|Total (MB)",
            "Hardware Resources|Disks|Reads/sec",
            "Hardware Resources|Disks|Writes/sec",
            "Hardware Resources|Disks|KB read/sec",
            "Hardware Resources|Disks|KB written/sec"
    );

    /**
     * Standard DB metrics for DBServerStatistic
     */
    private static final Map<DBServerType, Set<String>> dbServerStatisticMetricNames;

    /**
     * Per node metrics
     */
    private static final Map<String, Set<Long>> perNodeMetrics = new HashMap<String, Set<Long>>();

    // helper method to build standard metric set
    private static Set<String> buildStandardMetricNameSet(Class metricClass) {
        // Collects the value of every public String field, inherited ones included; other field
        // types are skipped. Fields are read with a null target, so static fields are expected.
        // Two constants with the same value give one entry.
        Set<String> metricSet = new HashSet<String>();
        Field[] fields = metricClass.getFields();
        for (Field field : fields) {
            if (field.getType() == String.class) {
                try {
                    metricSet.add((String)field.get(null));
                } catch (IllegalAccessException e) {
                    // The field is logged and left out, so its name is later rejected by
                    // isValidMetric instead of failing class loading.
                    LOGGER.log(Level.WARNING, "Fail to access field value [" + field.getName() + "].", e);
                }
            }
        }
        // Sorted copy. The set is mutable and the getters below hand it out as is.
        return new TreeSet<String>(metricSet);
    }

    /**
     * These getters return the shared sets themselves; changing one changes what isValidMetric
     * accepts.
     */
    public static Set<String> getKPIMetricNames() {
        return KPIMetricNames;
    }

    public static Set<String> getHardwareMetricNames() {
        return hardwareMetricNames;
    }

    public static Set<String> getFileIOMetricNames() {
        return fileIOMetricNames;
    }

    public static Map<DBServerType, Set<String>> getDbServerStatisticMetricNames() {
        return dbServerStatisticMetricNames;
    }

    /**
     * Is metric valid by given db server type & host os.
     *
     * @param metricFullName full metric name
     * @param config         db monitor config
     *
     * @return boolean
     */
    public static boolean isValidMetric(String metricFullName, DBMonitorConfig config) {
        // db server type
        DBServerType dbServerType = config.getType();
        // host os
        DBHostOS host = config.getHostOS();
        // whether os monitor is enabled
        boolean isEnableOSMonitor = config.isEnableOSMonitor();

        boolean isValidMetric;

        // A type without an entry in the static map gets null here. It can still pass through the
        // generic checks below.
        Set<String> statisticMetricNames = dbServerStatisticMetricNames.get(dbServerType);
        if (statisticMetricNames == null) {
            isValidMetric = false;
            LOGGER.info(dbServerType.name() + " is not found in map of statistic metric names.");
        } else {
            isValidMetric = statisticMetricNames.contains(metricFullName);
        }

        // KPI and custom names pass for every type. Hardware names need the OS monitor on, and RDS
        // names also need an RDS host. The MSSQL hardware list passes for MSSQL even with the OS
        // monitor off. File IO names pass only for MSSQL and SQL Azure.
        isValidMetric = isValidMetric ||
                KPIMetricNames.contains(metricFullName) ||
                (isEnableOSMonitor && hardwareMetricNames.contains(metricFullName)) ||
                (isEnableOSMonitor && rdsMetricNames.contains(metricFullName) && DBHostOS.RDS.equals(host)) ||
                isValidFileIOMetric(metricFullName, dbServerType) ||
                isCustomMetric(metricFullName) ||
                (DBServerType.MSSQL.equals(dbServerType) && MSSQLHardwareMetricNames.contains(metricFullName));

        // for debug purpose
        LOGGER.finest("isValidMetric(" + metricFullName + ") = " + isValidMetric);

        return isValidMetric;
    }

    /**
     * Only the last segment is compared, so any file name in between is accepted. "DB|IO|f1|x" and
     * "DB|IO|f2|x" both pass when x ends some FileIOMetrics name. IO_P may occur anywhere in the
     * name, not just at the start.
     */
    private static boolean isValidFileIOMetric(String metricFullName, DBServerType dbServerType) {
        boolean valid = (dbServerType == DBServerType.SQLAZURE || dbServerType == DBServerType.MSSQL);
        valid = valid && metricFullName.contains(IO_P);
        if (valid) {
            // Never -1 here, since IO_P contains '|'.
            int index = metricFullName.lastIndexOf("|");
            String suffix = metricFullName.substring(index + 1);
            valid = fileIOMetricSuffixes.contains(suffix);
        }

        // for debug purpose
        LOGGER.finest("isValidFileIOMetric(" + metricFullName + ") = " + valid);
        return valid;
    }

    /**
     * \D+ forbids digits before the next '|', so "DB|Server:12|KPI|Calls" is not standard while
     * "DB|KPI|Calls" is. At least three segments are needed, so "DB|KPI" fails.
     */
    public static boolean isStandardMetric(String metricName) {
        boolean isDBMetric = standardDBMetricNamePattern.matcher(metricName).matches();
        boolean isHW = standardHardwareMetricNamePattern.matcher(metricName).matches();
        boolean isStandard = isDBMetric || isHW;
        // for debug purpose
        LOGGER.finest("isStandardMetric(" + metricName + ") = " + isStandard);
        return isStandard;
    }

    public static boolean isNonStandardMetric(String metricName) {
        boolean isNonStandardMetric = nonStandardMetricNamePattern.matcher(metricName).matches();
        // for debug purpose
        LOGGER.finest("isNonStandardMetric(" + metricName + ") = " + isNonStandardMetric);
        return isNonStandardMetric;
    }

    /**
     * Only needs some text after "DB|Custom Metric", so "DB|Custom Metric|q|n" passes. Such names
     * also count as standard.
     */
    public static boolean isCustomMetric(String metricName) {
        return customMetricNamePattern.matcher(metricName).matches();
    }

    /**
     * Parse non-standard metric name to get db server id
     *
     * @param metricName non-standard metric name
     *
     * @return db server id if not found return 0 by default
     */
    public static long parseNonStandardMetricName(String metricName) {
        // The pattern is anchored, so find() behaves like matches(). "DB|Server:42|KPI|Calls"
        // gives 42. A digit run too long for a long throws NumberFormatException.
        Matcher matcher = nonStandardMetricNamePattern.matcher(metricName);
        if (matcher.find()) {
            return Long.parseLong(matcher.group(1));
        }
        // by default return 0
        return 0l;
    }

    /**
     * prefix is a bare category such as KPI, not one of the *_P constants, which already begin
     * with "DB|". ("KPI", "Calls") gives "DB|KPI|Calls".
     */
    public static String getMetricNameByShortName(String prefix, String shortMetricName) {
        return DB + "|" + prefix + "|" + shortMetricName;
    }

    /**
     * Given metric name, if it's standard return it; if it's non-standard convert it to standard; if it's invalid throw exception.
     *
     * @param metricName metric name
     *
     * @return standard metric name
     */
    public static String getStandardMetricName(String metricName) {
        // Standard DB and hardware names come back unchanged.
        Matcher matcher = standardDBMetricNamePattern.matcher(metricName);
        if (matcher.matches()) {
            return metricName;
        }
        matcher = standardHardwareMetricNamePattern.matcher(metricName);
        if (matcher.matches()) {
            return metricName;
        }
        // "DB|Server:7|KPI|Calls" gives "DB|KPI|Calls", and "DB|Server:7|Hardware
        // Resources|CPU|%Busy" gives the hardware name without "DB|". A schema segment stays:
        // "DB|Server:7|Schema:3|KPI|Calls" gives "DB|Schema:3|KPI|Calls".
        matcher = nonStandardMetricNamePattern.matcher(metricName);
        if (matcher.find()) {
            String metricSuffix = matcher.group(2);
            if (metricSuffix.startsWith("Hardware Resources")) {
                return metricSuffix;
            } else {
                return DB + "|" + metricSuffix;
            }
        }
        // invalid
        throw new IllegalArgumentException("Invalid metric name: [" + metricName + "]");
    }

    /**
     * A schemaId of 0 or less adds no schema segment. (5, 0, "DB|KPI|Calls") gives
     * "DB|Server:5|KPI|Calls", and (5, 3, ...) gives "DB|Server:5|Schema:3|KPI|Calls".
     */
    public static String getNonStandardMetricName(long dbServerId,
                                                  long schemaId,
                                                  String baseMetricName) {
        String name = null;
        if (schemaId > 0) {
            name = Long.toString(schemaId);
        }

        return getNonStandardMetricName(dbServerId, SCHEMA, name, baseMetricName);
    }

    /**
     * Given db server id, name and metric name, if metric name is non-standard return it; if it's standard convert it to non-standard; if it's invalid
     * throw exception.
     *
     * @param dbServerId db server id
     * @param metricName metric name
     *
     * @return non-standard metric name
     */
    public static String getNonStandardMetricName(long dbServerId,
                                                  String header,
                                                  String name,
                                                  String metricName) {
        // A name that already has a server id is returned as is, and dbServerId, header and name
        // are then ignored.
        Matcher matcher = nonStandardMetricNamePattern.matcher(metricName);

        if (matcher.matches()) {
            return metricName;
        }

        String nonStandardMetricName = "DB|Server:" + dbServerId + "|";

        // header is used only together with a non-empty name.
        if (!Strings.isNullOrEmpty(name)) {
            nonStandardMetricName = nonStandardMetricName + header + ":" + name +
                                    "|";
        }

        // Group 1 drops the leading "DB|". Hardware names keep all of theirs, giving
        // "DB|Server:5|Hardware Resources|CPU|%Busy", which getStandardMetricName maps back.
        matcher = standardDBMetricNamePattern.matcher(metricName);
        if (matcher.find()) {
            return nonStandardMetricName + matcher.group(1);
        }
        matcher = standardHardwareMetricNamePattern.matcher(metricName);
        if (matcher.find()) {
            return nonStandardMetricName + matcher.group(1);
        }

        // invalid
        throw new IllegalArgumentException("Invalid metric name: [" + metricName + "]");
    }

    static {
        // KPI metric names
        KPIMetricNames = buildStandardMetricNameSet(DBKPIMetrics.class);
        // hardware metric names
        hardwareMetricNames = buildStandardMetricNameSet(HardwareMetrics.class);
        // This block comes last, so it runs after the field initializers above. The metric classes
        // use STATS_P, a compile-time constant copied into them, so loading them does not re-enter
        // this initializer.
        fileIOMetricNames = buildStandardMetricNameSet(FileIOMetrics.class);
        rdsMetricNames = buildStandardMetricNameSet(RDSHardwareMetrics.class);
        // isValidMetric logs any type missing from this map, and such a type relies on the generic
        // checks alone.
        Map<DBServerType, Set<String>> map = new HashMap<DBServerType, Set<String>>();
        map.put(DBServerType.MYSQL, buildStandardMetricNameSet(MySQLMetrics.class));
        map.put(DBServerType.ORACLE, buildStandardMetricNameSet(OracleMetrics.class));
        map.put(DBServerType.POSTGRESQL, buildStandardMetricNameSet(PostgreSQLMetrics.class));
        Set<String> metricNames = buildStandardMetricNameSet(MSSQLMetrics.class);
        map.put(DBServerType.MSSQL, metricNames);
        metricNames = buildStandardMetricNameSet(MSSQLAzureMetrics.class);
        map.put(DBServerType.SQLAZURE, metricNames);
        map.put(DBServerType.DB2, buildStandardMetricNameSet(DB2Metrics.class));
        map.put(DBServerType.SYBASE, buildStandardMetricNameSet(SybaseMetrics.class));
        map.put(DBServerType.MONGO, buildStandardMetricNameSet(MongoDBMetrics.class));
        map.put(DBServerType.COUCHBASE, buildStandardMetricNameSet(CouchbaseDBMetrics.class));
        map.put(DBServerType.CASSANDRA, buildStandardMetricNameSet(CassandraDBMetrics.class));
        dbServerStatisticMetricNames = map;

        // Must run after fileIOMetricNames is built. Only the last segment is kept: "a|b|c" adds
        // "c", and names sharing a last segment collapse into one entry.
        fileIOMetricSuffixes = new HashSet<String>();
        for (String metric : fileIOMetricNames) {
            int index = metric.lastIndexOf("|");
            fileIOMetricSuffixes.add(metric.substring(index + 1));
        }
    }

}
