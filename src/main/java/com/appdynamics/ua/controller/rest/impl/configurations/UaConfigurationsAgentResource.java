/*
 * Serves universal agent configurations that belong to the account support reports as current,
 * reading them through the configuration DAO and converting each entity to a DTO with the DTO
 * factory. A single lookup goes straight to the DAO by name and account id. The list first runs
 * its own name query on a JDBI handle and then loads each named configuration through the DAO. The
 * Guice singleton keeps only its three injected collaborators as instance state, so each request
 * reads the account id again rather than caching it.
 */
package com.appdynamics.ua.controller.rest.impl.configurations;

import com.appdynamics.ua.controller.db.configurations.IUaConfigurationDao;
import com.appdynamics.ua.controller.db.configurations.UaConfigurationEntity;
import com.appdynamics.ua.controller.rest.configurations.UaConfigurationDto;
import com.appdynamics.ua.controller.rest.configurations.UaConfigurationsAgentService;
import com.appdynamics.ua.controller.rest.configurations.UaConfigurationsDtoFactory;
import com.appdynamics.ua.controller.rest.impl.UaAgentSupport;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;

/**
 * The universal agent configurations of the calling account.
 */
@Singleton
public class UaConfigurationsAgentResource implements UaConfigurationsAgentService {

    /**
     * Selects only the name column, sorted by name, so the list built from it comes out in name
     * order. The account id is bound as a named parameter, not concatenated into the SQL.
     */
    private static final String FIND_NAMES = "SELECT name FROM ua_configuration WHERE account_id = :accountId ORDER BY name";

    private final DBI dbi;
    private final IUaConfigurationDao configurationDao;
    private final UaAgentSupport support;

    @Inject
    public UaConfigurationsAgentResource(DBI dbi, IUaConfigurationDao configurationDao, UaAgentSupport support) {
        this.dbi = dbi;
        this.configurationDao = configurationDao;
        this.support = support;
    }

    /**
     * 404 when the account has no configuration of that name.
     */
    @Override
    public UaConfigurationDto getConfiguration(String name) {
        // The account id is fetched from support on every call, so a name that exists only under
        // another account is treated as absent.
        Optional<UaConfigurationEntity> configuration =
                configurationDao.findByNameAndAccountId(name, support.currentAccountId());
        // An empty Optional becomes an HTTP 404 instead of a null body.
        if (!configuration.isPresent()) {
            throw new WebApplicationException(404);
        }
        return UaConfigurationsDtoFactory.fromEntityToDto(configuration.get());
    }

    @Override
    public List<UaConfigurationDto> listConfigurations() {
        long accountId = support.currentAccountId();
        List<UaConfigurationDto> configurations = new ArrayList<>();
        // try-with-resources closes the handle after the loop, even when a DAO lookup or the DTO
        // conversion throws.
        try (Handle handle = dbi.open()) {
            // Each row arrives as a map keyed by column name, and the value under "name" is cast
            // to String for the DAO lookup.
            for (Map<String, Object> row : handle.createQuery(FIND_NAMES).bind("accountId", accountId).list()) {
                Optional<UaConfigurationEntity> configuration =
                        configurationDao.findByNameAndAccountId((String) row.get("name"), accountId);
                // A name the DAO does not return is skipped, so the result can hold fewer entries
                // than the name query produced. With no rows the method returns an empty list,
                // never null.
                if (configuration.isPresent()) {
                    configurations.add(UaConfigurationsDtoFactory.fromEntityToDto(configuration.get()));
                }
            }
        }
        return configurations;
    }
}
