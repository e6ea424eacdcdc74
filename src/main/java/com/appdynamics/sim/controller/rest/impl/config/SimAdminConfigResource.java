/*
 * Reads, writes and deletes per account SIM properties for the account of the current request, and
 * clears that account's cached SIM application. Reads go through the account properties manager.
 * Writes and deletes run SQL against account_configuration_property, keyed by the account's
 * configuration row id, which is looked up first on the same handle. An account with no
 * configuration row gets 404 on writes and deletes, and a failure to read the request's account
 * gets 401.
 */
package com.appdynamics.sim.controller.rest.impl.config;

import com.appdynamics.controller.sim.internal.ISimApplicationManagerInternal;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.sim.controller.biz.config.ISimAccountPropertiesManager;
import com.appdynamics.sim.controller.rest.config.PerAccountConfigDto;
import com.appdynamics.sim.controller.rest.config.SimAdminConfigService;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;

import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The per account properties of server infrastructure monitoring of the current account, kept
 * among the account's configuration properties, and the refresh of the account's cached SIM
 * application.
 */
@Singleton
public class SimAdminConfigResource implements SimAdminConfigService {

    private static final String FIND_ACCOUNT_CONFIGURATION = "SELECT id FROM account_configuration WHERE account_id = :accountId";
    /**
     * When the insert collides with a unique key, the existing row's value is replaced instead, so
     * a repeated update of one key does not fail.
     */
    private static final String UPSERT_PROPERTY = "INSERT INTO account_configuration_property"
            + " (account_configuration_id, name, value) VALUES (:configurationId, :name, :value)"
            + " ON DUPLICATE KEY UPDATE value = VALUES(value)";
    /**
     * Deleting a name that is not present affects no rows and raises no error.
     */
    private static final String DELETE_PROPERTY = "DELETE FROM account_configuration_property"
            + " WHERE account_configuration_id = :configurationId AND name = :name";

    private final DBI dbi;
    private final ISimAccountPropertiesManager accountPropertiesManager;
    private final ISimApplicationManagerInternal simApplicationManager;
    private final IControllerRequestContextService requestContextService;

    @Inject
    public SimAdminConfigResource(DBI dbi, ISimAccountPropertiesManager accountPropertiesManager,
                                  ISimApplicationManagerInternal simApplicationManager,
                                  IControllerRequestContextService requestContextService) {
        this.dbi = dbi;
        this.accountPropertiesManager = accountPropertiesManager;
        this.simApplicationManager = simApplicationManager;
        this.requestContextService = requestContextService;
    }

    /**
     * Drops the cached SIM application of the account, so it is read again.
     */
    @Override
    public void refreshCache() {
        // The cache entry is keyed by the request's account, so only the caller's entry is
        // dropped.
        simApplicationManager.removeFromAccountToSimAppCache(currentAccountId());
    }

    @Override
    public Optional<String> getConfigValue(String configKey) {
        return accountPropertiesManager.getPropertyValueForAccount(currentAccountId(), configKey);
    }

    @Override
    public void updateConfigValue(PerAccountConfigDto configDto) {
        // An empty key is refused, but an empty value is accepted and stored; only a null value is
        // refused.
        if (configDto == null || configDto.getConfigKey() == null || configDto.getConfigKey().isEmpty()
                || configDto.getConfigValue() == null) {
            throw badRequest("A config key and value are required");
        }
        try (Handle handle = dbi.open()) {
            // The configuration id is resolved on the same handle before the statement runs, so a
            // missing configuration row stops the request with 404 before anything is written.
            handle.createStatement(UPSERT_PROPERTY).bind("configurationId", accountConfigurationId(handle))
                    .bind("name", configDto.getConfigKey()).bind("value", configDto.getConfigValue()).execute();
        }
    }

    @Override
    public void deleteConfigValue(String configKey) {
        // The key is not checked here. A null configKey is bound as SQL NULL, and since name =
        // NULL is never true, nothing is deleted.
        try (Handle handle = dbi.open()) {
            handle.createStatement(DELETE_PROPERTY).bind("configurationId", accountConfigurationId(handle))
                    .bind("name", configKey).execute();
        }
    }

    private long accountConfigurationId(Handle handle) {
        // first() gives the first row or null, and only the id column is read from it.
        Map<String, Object> row = handle.createQuery(FIND_ACCOUNT_CONFIGURATION).bind("accountId", currentAccountId()).first();
        if (row == null) {
            throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND)
                    .entity("No account configuration").type(MediaType.TEXT_PLAIN).build());
        }
        return ((Number) row.get("id")).longValue();
    }

    /**
     * Any failure while reading the request's account becomes 401, with the cause kept.
     */
    private long currentAccountId() {
        try {
            return requestContextService.getCurrentAccountId();
        } catch (Exception e) {
            throw new WebApplicationException(e, 401);
        }
    }

    /**
     * The reason goes in a plain text body so the client can read it.
     */
    private static WebApplicationException badRequest(String message) {
        return new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity(message)
                .type(MediaType.TEXT_PLAIN).build());
    }
}
