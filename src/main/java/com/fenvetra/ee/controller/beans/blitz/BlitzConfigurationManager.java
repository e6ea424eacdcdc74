/*
 * Serves Blitz settings stored as name/value rows in a database table, through a static cache and
 * typed getters that fall back to defaults when a row is missing or unusable. initializeIfNeeded
 * creates the single instance. start or refreshCache loads every row into the cache, and each
 * getter then reads a copy of the cached item and parses it. Writes go through
 * setConfigurationValue, which checks permission, runs an UPDATE and reloads the cache.
 * refreshCacheAndNotify rebuilds a BlitzConfiguration snapshot from the cache and hands it to the
 * static listener set only when the compared client fields differ from the last published
 * snapshot.
 */
package com.fenvetra.ee.controller.beans.blitz;

import com.appdynamics.blitz.shared.config.BlitzClientConfiguration;
import com.appdynamics.blitz.shared.constants.ApiVersion;
import com.appdynamics.metric.query.MetricQueryAdminService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.WrapperException;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.interceptor.Interceptors;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

/**
 * Holds the Blitz settings stored in the blitz_system_properties table. Values are served from a
 * static in-memory cache, and listeners are told when the client part of the configuration
 * changes.
 */
@Interceptors({GuiceInterceptor.class})
public class BlitzConfigurationManager implements IBlitzConfigurationManager {

    // The UPDATE only changes existing rows and never inserts. A name with no row matches nothing,
    // and setConfigurationValueInternal then only logs a warning.
    private static final String UPDATE_CONFIG_ITEM_SQL = "UPDATE blitz_system_properties set value=? where name = ? ";
    // getItemsFromDatabase reads the result by column index 1, 2 and 3, so the select list must
    // stay in the order name, value, description.
    private static final String GET_ALL_CONFIG_ITEM_SQL = "SELECT name,value,description FROM blitz_system_properties";

    // These keys name rows in the table. The cache is looked up by exact string, so a key must
    // match the stored name character for character.
    private static final String METRIC_WRITE_QUEUE_SIZE = "metric.write.queue.size";
    private static final String METRIC_WRITE_THREADPOOL_SIZE = "metric.write.threadpool.size";
    private static final String METRIC_WRITE_MAX_CONNECTIONS = "metric.write.max.connections";
    private static final String METRIC_WRITE_MAX_CONNECTIONS_PER_ROUTE = "metric.write.max.connections.per.route";

    // This is the fallback for both getBlitzApiVersion and getBlitzReadApiVersion when the stored
    // value is blank or is not the name of an ApiVersion constant.
    private static final ApiVersion DEFAULT_API_VERSION = ApiVersion.V2;

    // It is volatile so getInstance(), which takes no lock, sees the instance published under the
    // class lock. It is null before the first initializeIfNeeded and after uninitialize.
    private static volatile BlitzConfigurationManager INSTANCE = null;

    // The configuration last published to listeners. It stays null until the first
    // refreshCacheAndNotify, which guarantees that first call publishes.
    private volatile BlitzConfiguration blitzConfiguration;

    private static final Logger logger = Logger.getLogger(BlitzConfigurationManager.class.getName());

    // Public keys, so other code can name the same rows, for example when calling
    // setConfigurationValue.
    public static final String SOURCE_KEY = "source.key";
    public static final String SSL_ENABLED = "ssl.enabled";
    public static final String BLITZ_REGISTRATION_HOST = "registration.host";
    public static final String BLITZ_REGISTRATION_URI = "registration.uri";
    public static final String BLITZ_METRIC_RECEIVER_URI = "metric.receiver.uri";
    public static final String BLITZ_REGISTRATION_PORT = "registration.port";
    public static final String BLITZ_API_VERSION = "blitz.api.version";
    public static final String BLITZ_READER_HOST = "reader.host";
    public static final String BLITZ_READER_PORT = "reader.port";
    public static final String BLITZ_READER_URI = "reader.uri";
    public static final String BLITZ_READ_ENABLED = "blitz.read.enabled";

    public static final String BLITZ_READ_API_VERSION = "blitz.read.api.version";

    public static final String BLITZ_READ_METRIC_BATCH_SIZE = "blitz.read.metric.batch.size";
    public static final String BLITZ_READ_TIMEOUT_IN_MS = "blitz.read.timeoutInMs";
    public static final String MYSQL_WRITE_ENABLED = "mysql.write.enabled";
    public static final String BLITZ_RETRY_ENABLED = "blitz.retry.enabled";

    public static final String BLITZ_RETRY_POOL_SIZE = "blitz.retry.pool.size";

    public static final String BLITZ_MAX_RETRIES = "blitz.max.retries";

    public static final String BLITZ_RETRY_QUEUE_SIZE = "blitz.retry.queue.size";

    // These two periods are read as hours by getMetricsMinRetentionPeriod and
    // getMetricsTenMinRetentionPeriod.
    public static final String BLITZ_METRICS_MIN_RETENTION_PERIOD = "metrics.min.retention.period";

    public static final String BLITZ_METRICS_TEN_MIN_RETENTION_PERIOD = "metrics.ten.min.retention.period";

    // The stored text is passed unchanged to TimeZone.getTimeZone by getBlitzBaselineTimeZone.
    public static final String BLITZ_BASELINE_READ_TIME_ZONE = "blitz.baseline.read.time.zone";

    // The reactive read keys are private and are read only by the isBlitzReadReact and
    // getBlitzReadReact getters. populateBlitzClientConfiguration does not use them.
    private static final String BLITZ_READ_REACTIVE_ENABLED = "blitz.read.reactive.enabled";

    private static final String BLITZ_READ_REACTIVE_CONNECTION_REQUEST_TIMEOUT = "blitz.read.reactive.connectionRequestTimeoutInMs";

    private static final String BLITZ_READ_REACTIVE_CONNECT_TIMEOUT = "blitz.read.reactive.connectTimeoutInMs";

    private static final String BLITZ_READ_REACTIVE_SOCKET_TIMEOUT = "blitz.read.reactive.socketTimeoutInMs";

    private static final String BLITZ_READ_REACTIVE_MAX_ENTITY_SIZE = "blitz.read.reactive.maxEntitySize";

    private static final String BLITZ_READ_REACTIVE_IO_POOL_SIZE = "blitz.read.reactive.io.pool.size";

    // The defaults below are returned when a row is missing or its value is empty. A value that is
    // present but not a number is not replaced by them.
    public static final int BLITZ_DEFAULT_METRIC_WRITE_QUEUE_SIZE = 2000;
    public static final int BLITZ_DEFAULT_METRIC_WRITE_THREADPOOL_SIZE = 8;

    public static final int BLITZ_DEFAULT_WRITE_MAX_CONNECTIONS_PER_ROUTE = 100;
    public static final int BLITZ_DEFAULT_WRITE_MAX_CONNECTIONS = 100;

    public static final int BLITZ_DEFAULT_MAX_RETRIES = 3;

    public static final int BLITZ_DEFAULT_RETRY_POOL_SIZE = 10;

    public static final int BLITZ_DEFAULT_RETRY_QUEUE_SIZE = 2000;

    public static final int BLITZ_DEFAULT_METRIC_BATCH_READ_SIZE = 10000;

    private static final boolean BLITZ_DEFAULT_READ_REACTIVE_ENABLED = false;
    private static final int BLITZ_DEFAULT_READ_REACTIVE_CONNECTION_REQUEST_TIMEOUT = 2000;
    private static final int BLITZ_DEFAULT_READ_REACTIVE_CONNECT_TIMEOUT = 1000;
    private static final int BLITZ_DEFAULT_READ_REACTIVE_SOCKET_TIMEOUT = 5000;
    // Returned by getBlitzReadReactMaxEntitySize when the property is unset.
    private static final int BLITZ_DEFAULT_READ_REACTIVE_MAX_ENTITY_SIZE = 0;


    // The JVM default zone is captured once at class load. Later changes to the default are not
    // seen.
    public static final TimeZone CONTROLLER_TIME_ZONE = Calendar.getInstance().getTimeZone();
    // Each read or update opens its own connection from this source and closes it through
    // try-with-resources.
    private final DataSource dataSource;
    // Consulted only by checkPermission. The getters and setSourceKey never reach it.
    private final IPermissionsManagerInternal permissionManager;
    private final MetricQueryAdminService metricQueryAdminService;

    // The first call creates the instance. Later calls ignore ds and return the existing one until
    // uninitialize() runs.
    public static synchronized BlitzConfigurationManager initializeIfNeeded(DataSource ds) {
        // The check and the assignment both happen under the class lock, so two threads racing on
        // the first call still create only one instance.
        if (INSTANCE == null) {
            INSTANCE = new BlitzConfigurationManager(ds);
        }
        return INSTANCE;
    }

    // This only drops the reference. The static cache and listener set remain, and the next
    // instance created by initializeIfNeeded reuses them.
    public static synchronized void uninitialize() {
        // After this, getInstance returns null until initializeIfNeeded runs again.
        INSTANCE = null;
    }

    // Returns null when no instance exists. Callers that may run before initialization must allow
    // for that.
    public static BlitzConfigurationManager getInstance() {
        return INSTANCE;
    }

    // The permission manager and query service come from the Guice injector, which must be
    // available when initializeIfNeeded first runs.
    private BlitzConfigurationManager(DataSource dataSource) {
        this(dataSource, GuiceEJBInjectorHolder.getInjector().getInstance(IPermissionsManagerInternal.class));
    }

    // The protected constructors let a subclass pass its own collaborators. This one still takes
    // the query service from the injector.
    protected BlitzConfigurationManager(DataSource dataSource, IPermissionsManagerInternal permissionManager) {
        this(dataSource, permissionManager, GuiceEJBInjectorHolder.getInjector().getInstance(MetricQueryAdminService.class));
    }

    // All three collaborators are stored as given, with no null checks.
    protected BlitzConfigurationManager(DataSource dataSource, IPermissionsManagerInternal permissionManager, MetricQueryAdminService metricQueryAdminService) {
        this.dataSource = dataSource;
        this.permissionManager = permissionManager;
        this.metricQueryAdminService = metricQueryAdminService;
    }

    // This is static, so it is shared by every instance and survives uninitialize(). Entries are
    // only ever added or replaced.
    private static final ConcurrentHashMap<String, ConfigurationItem> itemsCache = new ConcurrentHashMap<>();

    // Static and shared by every instance, like itemsCache. publish iterates it directly.
    private static Set<BlitzConfigurationListener> listeners = new HashSet<>();

    // Any exception from the cache lookup is logged and treated as a missing value, so callers see
    // null rather than an error. A blank property name also yields null.
    @VisibleForTesting
    Object getSafeConfigurationPropertyValue(String property) {
        ConfigurationItem item = null;
        try {
            item = getConfigurationItemInternal(property);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed in getting configuration item.", e);
        }
        return item == null ? null : item.getValue();
    }

    // A missing or empty value returns defaultValue. A non-numeric value such as "abc" makes
    // parseInt throw NumberFormatException, which is not caught here. Whitespace is not trimmed,
    // so " 8" also throws.
    private Integer getSafeConfigurationIntegerPropertyValue(String property, Integer defaultValue) {
        // The cached value is cast to String, so each value stored in the cache is expected to be
        // text.
        String value = (String) getSafeConfigurationPropertyValue(property);
        if (StringUtils.isEmpty(value)) {
            return defaultValue;
        }
        return Integer.parseInt(value);
    }

    @Override
    public String getSourceKey() {
        // Returns the raw stored key, which is null when the row is missing.
        return (String) getSafeConfigurationPropertyValue(SOURCE_KEY);
    }

    @Override
    public void setSourceKey(String sourceKey) throws ServerException {
        // No permission check is made here. The update goes straight to
        // setConfigurationValueInternal, unlike setConfigurationValue.
        setConfigurationValueInternal(SOURCE_KEY, sourceKey);
    }

    // Only a null value yields the default. Any other text, including the empty string, is parsed,
    // and anything but "true" in any case gives false.
    private boolean getSafeConfigurationBooleanPropertyValue(String prop, boolean defaultValue) {
        String val = (String) getSafeConfigurationPropertyValue(prop);
        return val == null ? defaultValue : Boolean.parseBoolean(val);
    }

    @Override
    public Boolean isSslEnabled() {
        // An unset value means SSL is off.
        return getSafeConfigurationBooleanPropertyValue(SSL_ENABLED, false);
    }

    @Override
    public Boolean isMysqlWriteEnabled() {
        // An unset value means MySQL writes stay on, the reverse of the other flags.
        return getSafeConfigurationBooleanPropertyValue(MYSQL_WRITE_ENABLED, true);
    }

    @Override
    public Boolean isBlitzReadEnabled() {
        return getSafeConfigurationBooleanPropertyValue(BLITZ_READ_ENABLED, false);
    }

    @Override
    public ApiVersion getBlitzReadApiVersion() {
        // A blank value gives the default. Otherwise valueOf needs the exact constant name: "v2"
        // or " V2" with a leading space throws IllegalArgumentException, which is logged before
        // the default is returned.
        String apiVersionString = (String) getSafeConfigurationPropertyValue(BLITZ_READ_API_VERSION);
        if (StringUtils.isBlank(apiVersionString)) {
            logger.warning("blitz api version not specified. Using " + DEFAULT_API_VERSION);
            return DEFAULT_API_VERSION;
        }
        try {
            return ApiVersion.valueOf(apiVersionString);
        } catch (IllegalArgumentException e) {
            logger.warning("error reading the blitz api version " + e.getMessage() + ". Using " + DEFAULT_API_VERSION);
        }
        return DEFAULT_API_VERSION;
    }

    @Override
    public String getBlitzRegistrationPort() {
        return (String) getSafeConfigurationPropertyValue(BLITZ_REGISTRATION_PORT);
    }

    @Override
    public String getBlitzRegistrationHost() {
        return (String) getSafeConfigurationPropertyValue(BLITZ_REGISTRATION_HOST);
    }

    @Override
    public String getBlitzRegistrationUri() {
        return (String) getSafeConfigurationPropertyValue(BLITZ_REGISTRATION_URI);
    }

    @Override
    public ApiVersion getBlitzApiVersion() {
        // Uses the same parsing and fallback as getBlitzReadApiVersion, but reads the write-side
        // key.
        String apiVersionString = (String) getSafeConfigurationPropertyValue(BLITZ_API_VERSION);
        if (StringUtils.isBlank(apiVersionString)) {
            logger.warning("blitz api version not specified. Using " + DEFAULT_API_VERSION);
            return DEFAULT_API_VERSION;
        }
        try {
            return ApiVersion.valueOf(apiVersionString);
        } catch (IllegalArgumentException e) {
            logger.warning("error reading the blitz api version " + e.getMessage() + ". Using " + DEFAULT_API_VERSION);
        }
        return DEFAULT_API_VERSION;
    }

    @Override
    public String getMetricReceiverUri() {
        return (String) getSafeConfigurationPropertyValue(BLITZ_METRIC_RECEIVER_URI);
    }

    @Override
    public String getBlitzReaderUri() {
        return (String) getSafeConfigurationPropertyValue(BLITZ_READER_URI);
    }

    @Override
    public String getBlitzReaderPort() {
        return (String) getSafeConfigurationPropertyValue(BLITZ_READER_PORT);
    }

    @Override
    public String getBlitzReaderHost() {
        return (String) getSafeConfigurationPropertyValue(BLITZ_READER_HOST);
    }

    @Override
    public TimeZone getBlitzBaselineTimeZone() {
        // An empty value uses the controller's zone. TimeZone.getTimeZone returns GMT for an ID it
        // does not recognise, so a misspelt zone silently becomes GMT.
        String timeZoneString = (String) getSafeConfigurationPropertyValue(BLITZ_BASELINE_READ_TIME_ZONE);
        // isEmpty does not treat whitespace as empty. A value of " " therefore goes to
        // getTimeZone, which does not recognise it and returns GMT.
        if (StringUtils.isEmpty(timeZoneString)) {
            return CONTROLLER_TIME_ZONE;
        }
        return TimeZone.getTimeZone(timeZoneString);
    }

    @Override
    public int getBlitzMetricsWriteThreadPoolSize() {
        // For example, a row value of "16" returns 16, while a missing row or an empty value
        // returns 8.
        return getSafeConfigurationIntegerPropertyValue(METRIC_WRITE_THREADPOOL_SIZE, BLITZ_DEFAULT_METRIC_WRITE_THREADPOOL_SIZE);
    }

    @Override
    public int getBlitzMetricsWriteQueueSize() {
        return getSafeConfigurationIntegerPropertyValue(METRIC_WRITE_QUEUE_SIZE, BLITZ_DEFAULT_METRIC_WRITE_QUEUE_SIZE);
    }

    @Override
    public int getBlitzMaxConnections() {
        return getSafeConfigurationIntegerPropertyValue(METRIC_WRITE_MAX_CONNECTIONS, BLITZ_DEFAULT_WRITE_MAX_CONNECTIONS);
    }

    @Override
    public int getBlitzMaxConnectionsPerRoute() {
        return getSafeConfigurationIntegerPropertyValue(METRIC_WRITE_MAX_CONNECTIONS_PER_ROUTE, BLITZ_DEFAULT_WRITE_MAX_CONNECTIONS_PER_ROUTE);
    }

    @Override
    public int getBlitzReadMetricBatchSize() {
        // With no row, reads are batched 10000 metrics at a time.
        return getSafeConfigurationIntegerPropertyValue(BLITZ_READ_METRIC_BATCH_SIZE, BLITZ_DEFAULT_METRIC_BATCH_READ_SIZE);
    }

    @Override
    public int getBlitzReadTimeoutInMs() {
        // The default is 60,000 ms, which is one minute.
        return getSafeConfigurationIntegerPropertyValue(BLITZ_READ_TIMEOUT_IN_MS, 60_000);
    }

    @Override
    public boolean isRetryEnabled() {
        return getSafeConfigurationBooleanPropertyValue(BLITZ_RETRY_ENABLED, true);
    }

    @Override
    public int getMaxRetries() {
        return getSafeConfigurationIntegerPropertyValue(BLITZ_MAX_RETRIES, BLITZ_DEFAULT_MAX_RETRIES);
    }

    @Override
    public int getRetryPoolSize() {
        return getSafeConfigurationIntegerPropertyValue(BLITZ_RETRY_POOL_SIZE, BLITZ_DEFAULT_RETRY_POOL_SIZE);
    }

    @Override
    public int getRetryQueueSize() {
        return getSafeConfigurationIntegerPropertyValue(BLITZ_RETRY_QUEUE_SIZE, BLITZ_DEFAULT_RETRY_QUEUE_SIZE);
    }

    @Override
    public int getMetricsMinRetentionPeriod() {
        // The unit is hours, matching setMinuteRetentionPeriodHours.
        return getSafeConfigurationIntegerPropertyValue(BLITZ_METRICS_MIN_RETENTION_PERIOD, /*one day*/ 24);
    }

    @Override
    public int getMetricsTenMinRetentionPeriod() {
        // 24 * 7 = 168 hours.
        return getSafeConfigurationIntegerPropertyValue(BLITZ_METRICS_TEN_MIN_RETENTION_PERIOD, /*one week*/ 24 * 7);
    }

    @Override
    public boolean isBlitzReadReactEnabled() {
        return getSafeConfigurationBooleanPropertyValue(BLITZ_READ_REACTIVE_ENABLED, BLITZ_DEFAULT_READ_REACTIVE_ENABLED);
    }

    @Override
    public int getBlitzReadReactConnectionRequestTimeoutInMillis() {
        return getSafeConfigurationIntegerPropertyValue(BLITZ_READ_REACTIVE_CONNECTION_REQUEST_TIMEOUT, BLITZ_DEFAULT_READ_REACTIVE_CONNECTION_REQUEST_TIMEOUT);
    }

    @Override
    public int getBlitzReadReactConnectTimeoutInMillis() {
        return getSafeConfigurationIntegerPropertyValue(BLITZ_READ_REACTIVE_CONNECT_TIMEOUT, BLITZ_DEFAULT_READ_REACTIVE_CONNECT_TIMEOUT);
    }

    @Override
    public int getBlitzReadReactSocketTimeoutInMillis() {
        return getSafeConfigurationIntegerPropertyValue(BLITZ_READ_REACTIVE_SOCKET_TIMEOUT, BLITZ_DEFAULT_READ_REACTIVE_SOCKET_TIMEOUT);
    }

    @Override
    public int getBlitzReadReactMaxEntitySize() {
        // With no row this returns 0.
        return getSafeConfigurationIntegerPropertyValue(BLITZ_READ_REACTIVE_MAX_ENTITY_SIZE, BLITZ_DEFAULT_READ_REACTIVE_MAX_ENTITY_SIZE);
    }

    @Override
    public Integer getBlitzReadReactIoPoolSize() {
        // The default is null, so when the property is unset this returns null instead of a
        // number.
        return getSafeConfigurationIntegerPropertyValue(BLITZ_READ_REACTIVE_IO_POOL_SIZE, null);
    }

    // Every row is read on each call. A SQLException is logged and rethrown wrapped, so
    // refreshCache can keep the old cache.
    private ConfigurationItem[] getItemsFromDatabase() throws WrapperException {
        // Rows are collected in full before returning, so a failure partway through leaves no
        // partial result for refreshCache.
        ArrayList<ConfigurationItem> configList = new ArrayList<ConfigurationItem>();
        try {
            // The connection, statement and result set are closed in reverse order, even when
            // reading a row throws.
            try (Connection conn = dataSource.getConnection();
                 PreparedStatement stmt = conn.prepareStatement(GET_ALL_CONFIG_ITEM_SQL)) {
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        ConfigurationItem item = new ConfigurationItem();
                        // A row whose name is NULL produces an item with a null name.
                        // ConcurrentHashMap.put then throws NullPointerException in refreshCache,
                        // which that method does not catch.
                        item.setName(rs.getString(1));
                        item.setValue(rs.getString(2));
                        item.setDescription(rs.getString(3));
                        configList.add(item);
                    }
                }
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "Failed retrieving global configuration from database", ex);
            throw new WrapperException("Failed retrieving global configuration from database", ex);
        }
        // An empty table gives an empty array, and refreshCache then leaves the cache unchanged.
        return configList.toArray(new ConfigurationItem[configList.size()]);
    }

    @Override
    public void refreshCache() {
        try {
            // Each row is put over any existing entry, so the cache is merged rather than
            // replaced. A row deleted from the table keeps its last value in the cache.
            for (ConfigurationItem item : getItemsFromDatabase()) {
                itemsCache.put(item.getName(), item);
            }
        } catch (WrapperException e) {
            logger.log(Level.SEVERE, "Error refreshing BlitzConfigurationManager class", e);
        }
    }

    @Override
    public void refreshCacheAndNotify() {
        // The cache must be refreshed first, because the snapshot built below reads only from the
        // cache, never from the database.
        refreshCache();

        // This still runs when refreshCache failed, and then compares against whatever the cache
        // held before.
        populateAndNotifyBlitzConfigChanges();
    }

    // Only the client configuration is compared. A change to only blitzReadEnabled or
    // mysqlWriteEnabled neither publishes nor replaces blitzConfiguration. When blitzConfiguration
    // is null, the first call always publishes.
    private void populateAndNotifyBlitzConfigChanges() {
        // Built through the same getters as getConfig, so it reflects the cache exactly as
        // refreshCache left it.
        BlitzConfiguration latestConfig = new BlitzConfiguration();
        populateBlitzConfiguration(latestConfig); // gets the latest config from the cache

        BlitzClientConfiguration latestClientConf = latestConfig.getBlitzClientConfiguration();

        // compare and notify if configs have been updated
        if (blitzConfiguration == null || compare(blitzConfiguration.getBlitzClientConfiguration(), latestClientConf) != 0) {
            // update local
            blitzConfiguration = latestConfig;
            //notify listeners
            publish(latestConfig);
        }
    }

    // Each listener is isolated: an exception from one is logged and the remaining listeners are
    // still called.
    private void publish(BlitzConfiguration latestConfig) {
        // Listeners are called on the calling thread, one after another, and each gets the same
        // BlitzConfiguration object.
        for (BlitzConfigurationListener listener : listeners) {
            try {
                listener.onEvent(latestConfig);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error executing listener", e);
            }
        }
    }

    /**
     * use this method for non-admin purposes
     */
    @VisibleForTesting
    protected ConfigurationItem getConfigurationItemInternal(String name) {
        // A blank name returns null without touching the map, so the getters fall back to their
        // defaults.
        if (StringUtils.isBlank(name)) {
            return null;
        }
        ConfigurationItem item = itemsCache.get(name);
        // Returns a new ConfigurationItem built from the cached one rather than the cached object
        // itself.
        return item == null ? item : new ConfigurationItem(item);
    }

    public ConfigurationItem getConfigurationItem(String name) throws ServerException {
        // The item name itself is the permission target, checked for READ before the cache is
        // read.
        checkPermission(name, AccessManagement.Permission.Action.READ);
        return getConfigurationItemInternal(name);
    }

    public ConfigurationItem[] getAllConfigurationItems() throws ServerException {
        // The literal "ALL" is the permission target for listing every item.
        checkPermission("ALL", AccessManagement.Permission.Action.READ);
        // Reads the cache only. Rows added to the table since the last refresh are not listed.
        List<ConfigurationItem> rv = new ArrayList<>();
        // Each entry is copied. The order follows map iteration, not table order.
        for (Map.Entry<String, ConfigurationItem> entry : itemsCache.entrySet()) {
            rv.add(new ConfigurationItem(entry.getValue()));
        }
        return rv.toArray(new ConfigurationItem[rv.size()]);
    }

    // Timer-driven and system-role requests bypass the check. Otherwise, a denied action throws
    // PermissionException.
    private void checkPermission(String name, AccessManagement.Permission.Action action) throws ServerException {
        // automated timers and system-role callers skip the permission check
        if (!RequestOrigin.isTimer() && !UserLoginContext.isSystemRole()) {
            // The name is checked against the global configuration entity type. A false result
            // stops the call before any read or write.
            if (!permissionManager.checkPermission(name, AccessibleEntityType.GLOBAL_CONFIGURATION, action)) {
                throw new PermissionException("Current user does not have access to this method.");
            }
        }
    }

    // This is the permission-checked entry point for writes. setSourceKey and tests go straight to
    // setConfigurationValueInternal.
    public void setConfigurationValue(String name, String value) throws WrapperException {
        // Any permission failure, including PermissionException, surfaces as WrapperException
        // carrying the name and value. The update is not attempted.
        try {
            checkPermission(name, AccessManagement.Permission.Action.UPDATE);
        } catch (Exception ex) {
            //wrap any exception into WrapperException
            throw new WrapperException("Failed saving new configuration value to database: (" + name + "," + value + ")", ex);
        }
        // Runs only after the permission check has passed. Database errors from here come back as
        // WrapperException without further wrapping.
        setConfigurationValueInternal(name, value);
    }


    @VisibleForTesting
    protected void setConfigurationValueInternal(String name, String value) throws WrapperException {
        try {
            try (Connection conn = dataSource.getConnection();
                 PreparedStatement stmt = conn.prepareStatement(UPDATE_CONFIG_ITEM_SQL)) {
                // Parameter 1 is the new value and parameter 2 the row name, matching the
                // placeholder order in UPDATE_CONFIG_ITEM_SQL.
                stmt.setString(1, value);
                stmt.setString(2, name);
                int count = stmt.executeUpdate();
                // A count of 0 means no row had that name. The cache is not refreshed, so reads
                // keep returning the old value or the default. On success the whole table is
                // reloaded, not only this row.
                if (count < 1) {
                    logger.warning("configuration manager failed to add configuration: (" + name + "," + value + ")");
                } else {
                    // cached copy is now stale
                    refreshCache();
                }
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "Failed saving new configuration value to database: (" + name + "," + value + ")", ex);
            // The update runs without a transaction here, so a failure after executeUpdate has not
            // undone a row that was already changed.
            throw new WrapperException("Failed saving new configuration value to database: (" + name + "," + value + ")", ex);
        }
    }

    @Override
    public BlitzConfiguration getConfig() {
        BlitzConfiguration config = new BlitzConfiguration();
        populateBlitzConfiguration(config);
        return config;
    }

    private void populateBlitzConfiguration(BlitzConfiguration config) {
        // Each getter reads the cache again, so a refresh on another thread between calls can mix
        // old and new values in one snapshot.
        config.setBlitzReadEnabled(isBlitzReadEnabled() == null ? false : isBlitzReadEnabled());
        config.setMysqlWriteEnabled(isMysqlWriteEnabled() == null ? true : isMysqlWriteEnabled());

        // The client configuration is filled in place on the object held by config, which must
        // already exist.
        populateBlitzClientConfiguration(config.getBlitzClientConfiguration());
    }

    // Copies each client setting from its getter, defaults included, into the given object.
    private void populateBlitzClientConfiguration(BlitzClientConfiguration blitzClientConfiguration) {
        // populate the BlitzClientConfiguration
        blitzClientConfiguration.setSourceKey(getSourceKey());
        blitzClientConfiguration.setSslEnabled(isSslEnabled());
        blitzClientConfiguration.setRegistrationHost(getBlitzRegistrationHost());
        blitzClientConfiguration.setRegistrationPort(getBlitzRegistrationPort());
        blitzClientConfiguration.setRegistrationUri(getBlitzRegistrationUri());
        blitzClientConfiguration.setMetricReceiverUri(getMetricReceiverUri());
        // These reader fields are set but are not part of compare(). None of the reactive read
        // settings are copied into the client configuration.
        blitzClientConfiguration.setReaderHost(getBlitzReaderHost());
        blitzClientConfiguration.setReaderPort(getBlitzReaderPort());
        blitzClientConfiguration.setReaderUri(getBlitzReaderUri());
        blitzClientConfiguration.setMaxConnections(getBlitzMaxConnections());
        blitzClientConfiguration.setMaxConnectionsPerRoute(getBlitzMaxConnectionsPerRoute());
        blitzClientConfiguration.setMetricsWriteQueueSize(getBlitzMetricsWriteQueueSize());
        blitzClientConfiguration.setMetricsWriteThreadPoolSize(getBlitzMetricsWriteThreadPoolSize());
        blitzClientConfiguration.setRetryEnabled(isRetryEnabled());
        blitzClientConfiguration.setMaxRetries(getMaxRetries());
        blitzClientConfiguration.setRetryPoolSize(getRetryPoolSize());
        blitzClientConfiguration.setRetryQueueSize(getRetryQueueSize());
        // Both retention values are in hours, for example 24 and 168 when unset.
        blitzClientConfiguration.setMinuteRetentionPeriodHours(getMetricsMinRetentionPeriod());
        blitzClientConfiguration.setTenMinuteRetentionPeriodHours(getMetricsTenMinRetentionPeriod());

        // Read API version, batch size and timeout are set here, but compare does not check them,
        // so changing only these does not publish.
        blitzClientConfiguration.setReadApiVersion(getBlitzReadApiVersion());
        blitzClientConfiguration.setReadMetricBatchSize(getBlitzReadMetricBatchSize());
        blitzClientConfiguration.setReadTimeoutInMillis(getBlitzReadTimeoutInMs());
    }

    // Registrations go into the static set, so they outlive this instance. Adding an equal
    // listener twice keeps one entry.
    public void registerListener(BlitzConfigurationListener listener) {
        // The set is static, so a listener registered through any instance is notified by
        // whichever instance publishes.
        logger.info("Blitz Config change: Registering listener to blitz configuration");
        listeners.add(listener);
    }

    // Removal uses the listener's equality, so an equal but different object also removes the
    // entry.
    public void removeListener(BlitzConfigurationListener listener) {
        logger.info("De-Registering listener to blitz configuration");
        listeners.remove(listener);
    }

    // This only loads the cache. It neither sets blitzConfiguration nor notifies anyone, so the
    // first refreshCacheAndNotify afterwards always publishes.
    public void start() {
        refreshCache();
    }

    // Nothing is released: the cache, listeners and instance all stay as they are.
    public void stop() {
    }

    /**
     * @return 0 if no difference in values
     * else returns -1
     */
    private int compare(BlitzClientConfiguration o1, BlitzClientConfiguration o2) {
        // Checks run in a fixed order, and only the first difference is logged. If host and port
        // both change, only the host change appears in the log. The source id is not set by
        // populateBlitzClientConfiguration.
        if (o1.getSourceId() != o2.getSourceId()) {
            logger.info("Blitz Config change: Source id change from " + o1.getSourceId() + " to " + o2.getSourceId());
            return -1;
        }
        // Unlike the other fields, the key's old and new values are kept out of the log.
        if (!StringUtils.equals(o1.getSourceKey(), o2.getSourceKey())) {
            logger.info("Blitz Config change: Source key changed");
            return -1;
        }
        // Flags and sizes are compared by value, and strings through StringUtils.equals, so two
        // nulls count as equal.
        if (o1.isSslEnabled() != o2.isSslEnabled()) {
            logger.info("Blitz Config change: sslEnabled from " + o1.isSslEnabled() + " to " + o2.isSslEnabled());
            return -1;
        }
        if (!StringUtils.equals(o1.getRegistrationHost(), o2.getRegistrationHost())) {
            logger.info("Blitz Config change: Blitz Config change: RegistrationHost from " + o1.getRegistrationHost() + " to " + o2.getRegistrationHost());
            return -1;
        }
        if (!StringUtils.equals(o1.getRegistrationPort(), o2.getRegistrationPort())) {
            logger.info("Blitz Config change: Blitz Config change: RegistrationPort from " + o1.getRegistrationPort() + " to " + o2.getRegistrationPort());
            return -1;
        }
        if (!StringUtils.equals(o1.getRegistrationUri(), o2.getRegistrationUri())) {
            logger.info("Blitz Config change: Blitz Config change: RegistrationUri from " + o1.getRegistrationUri() + " to " + o2.getRegistrationUri());
            return -1;
        }
        if (!StringUtils.equals(o1.getMetricReceiverUri(), o2.getMetricReceiverUri())) {
            logger.info("Blitz Config change: Blitz Config change: MetricReceiverUri from " + o1.getMetricReceiverUri() + " to " + o2.getMetricReceiverUri());
            return -1;
        }
        // Each write-side size comes from the cache or its default, so changing a row from empty
        // to the default number, such as "2000", is not a change.
        if (o1.getMetricsWriteQueueSize() != o2.getMetricsWriteQueueSize()) {
            logger.info("Blitz Config change: Blitz Config change: MetricsWriteQueueSize from " + o1.getMetricsWriteQueueSize() + " to " + o2.getMetricsWriteQueueSize());
            return -1;
        }
        if (o1.getMetricsWriteThreadPoolSize() != o2.getMetricsWriteThreadPoolSize()) {
            logger.info("Blitz Config change: Blitz Config change: MetricsWriteThreadPoolSize from " + o1.getMetricsWriteThreadPoolSize() + " to " + o2.getMetricsWriteThreadPoolSize());
            return -1;
        }
        if (o1.getMaxConnections() != o2.getMaxConnections()) {
            logger.info("Blitz Config change: Blitz Config change: MaxConnections from " + o1.getMaxConnections() + " to " + o2.getMaxConnections());
            return -1;
        }
        if (o1.getMaxConnectionsPerRoute() != o2.getMaxConnectionsPerRoute()) {
            logger.info("Blitz Config change: Blitz Config change: MaxConnectionsPerRoute from " + o1.getMaxConnectionsPerRoute() + " to " + o2.getMaxConnectionsPerRoute());
            return -1;
        }
        if (o1.isRetryEnabled() != o2.isRetryEnabled()) {
            logger.info("Blitz Config change: Blitz Config change: RetryEnabled from " + o1.isRetryEnabled() + " to " + o2.isRetryEnabled());
            return -1;
        }
        if (o1.getMaxRetries() != o2.getMaxRetries()) {
            logger.info("Blitz Config change: Blitz Config change: MaxRetries from " + o1.getMaxRetries() + " to " + o2.getMaxRetries());
            return -1;
        }
        if (o1.getRetryPoolSize() != o2.getRetryPoolSize()) {
            logger.info("Blitz Config change: Blitz Config change: RetryPoolSize from " + o1.getRetryPoolSize() + " to " + o2.getRetryPoolSize());
            return -1;
        }
        if (o1.getRetryQueueSize() != o2.getRetryQueueSize()) {
            logger.info("Blitz Config change: Blitz Config change: RetryQueueSize from " + o1.getRetryQueueSize() + " to " + o2.getRetryQueueSize());
            return -1;
        }
        // Reached only when every compared field matches. The fields compare does not check can
        // differ and still give 0.
        return 0;
    }
}
