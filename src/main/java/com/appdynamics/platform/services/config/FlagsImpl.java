/*
 * Keeps the process flags as text in one concurrent map keyed by property name, filled once when
 * the class initializes. The key set is fixed to the six names seeded in the constructor, because
 * set only replaces existing keys. Typed getters parse the stored text on every call, so a change
 * made through set or the config service takes effect on the next read.
 */
package com.appdynamics.platform.services.config;

import com.appdynamics.platform.services.cache.CacheImplType;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The flags of the process. Each flag starts with the system property of its name, or its default
 * value, and can be changed at run time.
 */
public final class FlagsImpl implements Flags {

    public static final String CACHE_IMPLEMENTATION_TYPE = "appdynamics.mds.cache.implementation.type";
    public static final String ENTITY_STORE_JOURNALING_RETRY_PERIOD_MINUTES = "appdynamics.mds.entitystore.journaling.retry.period.minutes";
    public static final String REUSE_EXISTING_TRANSACTION = "appdynamics.mds.entitystore.reuse.existing.transaction";
    public static final String MYSQL_JDBC_URL = "appdynamics.mds.mysql.jdbc.url";
    public static final String MYSQL_USERNAME = "appdynamics.mds.mysql.username";
    public static final String MYSQL_PASSWORD = "appdynamics.mds.mysql.password";

    /**
     * Created eagerly during class initialization, so the constructor and its system property
     * reads run exactly once.
     */
    private static final FlagsImpl INSTANCE = new FlagsImpl();

    /**
     * Concurrent map lets readers and run-time updates on different threads proceed without extra
     * locking.
     */
    private final Map<String, String> values = new ConcurrentHashMap<>();

    private FlagsImpl() {
        init(CACHE_IMPLEMENTATION_TYPE, CacheImplType.INMEMORY.name());
        init(ENTITY_STORE_JOURNALING_RETRY_PERIOD_MINUTES, "5");
        init(REUSE_EXISTING_TRANSACTION, "true");
        init(MYSQL_JDBC_URL, "jdbc:mysql://localhost:3388");
        init(MYSQL_USERNAME, "root");
        init(MYSQL_PASSWORD, "");
    }

    public static FlagsImpl getInstance() {
        return INSTANCE;
    }

    private void init(String name, String defaultValue) {
        // A system property of the same name wins over the default; it is read only here, so later
        // changes to system properties are not picked up.
        values.put(name, System.getProperty(name, defaultValue));
    }

    /**
     * All flags with their current values, sorted by name.
     */
    public Map<String, String> getAll() {
        // Copying into a TreeMap gives a name-sorted snapshot; later calls to set do not show up
        // in a map already returned.
        return Collections.unmodifiableMap(new TreeMap<>(values));
    }

    /**
     * Changes a known flag; returns false for an unknown name or a null value.
     */
    public boolean set(String name, String value) {
        // The containsKey check is what keeps the key set fixed to the seeded flags.
        if (value == null || !values.containsKey(name)) {
            return false;
        }
        values.put(name, value);
        return true;
    }

    @Override
    public String getCacheImplementationType() {
        return values.get(CACHE_IMPLEMENTATION_TYPE);
    }

    @Override
    public void setCacheImplementationType(String cacheImplementationType) {
        values.put(CACHE_IMPLEMENTATION_TYPE, cacheImplementationType);
    }

    @Override
    public int getEntityStoreJournalingRetryPeriodInMinutes() {
        // Trimmed before parsing, so " 5 " gives 5; text that is not an integer throws
        // NumberFormatException.
        return Integer.parseInt(values.get(ENTITY_STORE_JOURNALING_RETRY_PERIOD_MINUTES).trim());
    }

    @Override
    public boolean getReuseExistingTransaction() {
        // True only for "true" in any case after trimming; "yes" or "1" gives false.
        return Boolean.parseBoolean(values.get(REUSE_EXISTING_TRANSACTION).trim());
    }

    @Override
    public String getMysqlJdbcUrl() {
        return values.get(MYSQL_JDBC_URL);
    }

    @Override
    public String getMysqlUsername() {
        return values.get(MYSQL_USERNAME);
    }

    @Override
    public String getMysqlPassword() {
        return values.get(MYSQL_PASSWORD);
    }
}
