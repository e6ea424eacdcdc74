/*
 * Looks up one configuration property of an account with a single query that joins the account's
 * configuration to its properties. Each call opens its own JDBI handle, and try-with-resources
 * closes it even when the query throws.
 */
package com.appdynamics.sim.controller.biz.config;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;

import java.util.Map;

/**
 * Reads the per account properties of server infrastructure monitoring from the account's
 * configuration properties.
 */
@Singleton
public class SimAccountPropertiesManager implements ISimAccountPropertiesManager {

    private static final String FIND_PROPERTY = "SELECT p.value FROM account_configuration_property p"
            + " JOIN account_configuration c ON c.id = p.account_configuration_id"
            + " WHERE c.account_id = :accountId AND p.name = :name";

    private final DBI dbi;

    @Inject
    public SimAccountPropertiesManager(DBI dbi) {
        this.dbi = dbi;
    }

    @Override
    public Optional<String> getPropertyValueForAccount(long accountId, String propertyName) {
        try (Handle handle = dbi.open()) {
            Map<String, Object> row = handle.createQuery(FIND_PROPERTY)
                    .bind("accountId", accountId)
                    .bind("name", propertyName)
                    .first();
            // If no row matches, the result is absent, and a row whose value column is null also
            // gives absent through fromNullable. If several rows match, first() keeps only the
            // first one the database returns, because the query has no ORDER BY.
            return row == null ? Optional.<String>absent() : Optional.fromNullable((String) row.get("value"));
        }
    }
}
