/*
 * Holds one cache map per store instance, and with the singleton binding every request thread
 * shares it. A read loads the account's rows in name order, then serves them from memory; a write
 * goes straight to the table and then evicts that account's entry, so the next read reloads it.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.DBMonPropertyStore;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;

/**
 * The database monitoring properties of an account, in table dbmon_property, read through a cache
 * per account; an update drops the account's entry, invalidate drops every entry.
 */
@Singleton
public class JdbiDBMonPropertyStore extends AbstractJdbiStore implements DBMonPropertyStore {

    /**
     * Keyed by account id; a ConcurrentHashMap lets request threads share the singleton.
     */
    private final Map<Long, Map<String, String>> cache = new ConcurrentHashMap<>();

    @Inject
    public JdbiDBMonPropertyStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiDBMonPropertyStore(DBI dbi, LongSupplier accountIdSupplier) {
        super(dbi, accountIdSupplier);
    }

    @Override
    public Map<String, String> getAll() {
        // computeIfAbsent queries only on a miss; callers get the unmodifiable map itself, so they
        // cannot change the cached copy.
        return cache.computeIfAbsent(accountId(), key -> {
            Map<String, String> properties = new LinkedHashMap<>();
            for (String[] row : query("SELECT name, value FROM dbmon_property WHERE account_id = :account_id ORDER BY name",
                    (index, rs, ctx) -> new String[]{rs.getString("name"), rs.getString("value")}, q -> { })) {
                properties.put(row[0], row[1]);
            }
            return Collections.unmodifiableMap(properties);
        });
    }

    @Override
    public boolean updateAccountProperty(String propertyName, String propertyValue) {
        // An upsert: a new name is inserted, and an existing account and name pair (a duplicate
        // key) gets its value overwritten.
        int updated = update("INSERT INTO dbmon_property (account_id, name, value) VALUES (:account_id, :name, :value)"
                + " ON DUPLICATE KEY UPDATE value = VALUES(value)", u -> u.bind("name", propertyName).bind("value", propertyValue));
        // The entry is evicted even when no row changed, so the next getAll rereads the table.
        cache.remove(accountId());
        return updated > 0;
    }

    @Override
    public boolean invalidate() {
        cache.clear();
        return true;
    }
}
