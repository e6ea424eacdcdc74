/*
 * Looks up one configuration row by name within an account and maps it into a
 * UaConfigurationEntity. The config and referred_rule_books JSON columns are decoded through the
 * entity's FromString setters. Each call opens its own JDBI handle and closes it before returning,
 * so the singleton keeps no connection between calls.
 */
package com.appdynamics.ua.controller.db.configurations;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;

import java.util.Map;

/**
 * Reads universal agent configurations from the ua_configuration table. The config and
 * referred_rule_books columns hold JSON.
 */
@Singleton
public class UaConfigurationDao implements IUaConfigurationDao {

    static final String TABLE = "ua_configuration";
    /**
     * The query has no ORDER BY, so if several rows share a name within an account, first() takes
     * whichever row the database returns first.
     */
    private static final String SELECT_BY_NAME = "SELECT id, account_id, version, name, model, config, referred_rule_books FROM "
            + TABLE + " WHERE name = :name AND account_id = :accountId";

    private final DBI dbi;

    @Inject
    public UaConfigurationDao(DBI dbi) {
        this.dbi = dbi;
    }

    @Override
    public Optional<UaConfigurationEntity> findByNameAndAccountId(String name, long accountId) {
        try (Handle handle = dbi.open()) {
            Map<String, Object> row = handle.createQuery(SELECT_BY_NAME)
                    .bind("name", name)
                    .bind("accountId", accountId)
                    .first();
            // No matching row gives absent rather than null.
            if (row == null) {
                return Optional.absent();
            }
            UaConfigurationEntity configuration = new UaConfigurationEntity();
            // Numeric columns are cast through Number so that Integer, Long or other numeric types
            // from the driver all convert.
            configuration.setId(((Number) row.get("id")).longValue());
            configuration.setAccountId(((Number) row.get("account_id")).longValue());
            configuration.setVersion(((Number) row.get("version")).intValue());
            configuration.setName((String) row.get("name"));
            configuration.setModel((String) row.get("model"));
            // Malformed JSON in either column makes this lookup throw IllegalArgumentException;
            // NULL or empty text leaves that field null.
            configuration.setConfigFromString((String) row.get("config"));
            configuration.setReferredRuleBooksFromString((String) row.get("referred_rule_books"));
            return Optional.of(configuration);
        }
    }
}
