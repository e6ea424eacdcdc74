/*
 * Builds the Guice modules of the authentication, topology and configuration metadata services,
 * then starts and stops those services against one database. Each service gets a persistence
 * configuration with the same URL and credentials and its own schema name. The injector passed to
 * initializeMds and stopMds must contain the bindings from getMdsModules, since each service
 * instance is fetched from it by class. Start and stop each build fresh configuration objects, so
 * a service is stopped with a configuration equal in content to the one it was started with, not
 * the same object.
 */
package com.appdynamics.distribution.platform.applications.unifiedapp;

import com.appdynamics.modules.apm.topology.impl.service.TopologyService;
import com.appdynamics.modules.apm.topology.impl.service.TopologyServiceModule;
import com.appdynamics.platform.identityaccess.RbacClientConfiguration;
import com.appdynamics.platform.services.auth.impl.module.AuthenticationServiceModule;
import com.appdynamics.platform.services.auth.impl.service.AuthenticationService;
import com.appdynamics.platform.services.auth.impl.service.AuthenticationServiceConfig;
import com.appdynamics.platform.services.common.BaseService;
import com.appdynamics.platform.services.common.configuration.BaseServiceConfiguration;
import com.appdynamics.platform.services.configuration.impl.service.ConfigurationService;
import com.appdynamics.platform.services.configuration.impl.service.ConfigurationServiceModule;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiServicePersistenceConfiguration;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the Guice modules of the metadata services that run inside the controller, and starts
 * and stops those services on the controller database: each service keeps its entities in its
 * own schema.
 */
public final class MdsInitializationHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(MdsInitializationHelper.class);

    /**
     * Schema names passed to each service's persistence configuration; the auth schema goes
     * through authConfiguration, the other two through configuration.
     */
    static final String AUTH_SCHEMA = "mds_auth";
    static final String TOPOLOGY_SCHEMA = "mds_topology";
    static final String CONFIGURATION_SCHEMA = "mds_config";

    private MdsInitializationHelper() {
    }

    /**
     * The modules of the core metadata services: authentication, topology and configuration.
     */
    public static List<Module> getMdsModules(RbacClientConfiguration rbacClientConfiguration) {
        // A new list is built on every call, so a caller can append its own modules without
        // affecting later calls.
        List<Module> modules = new ArrayList<>();
        modules.add(new AuthenticationServiceModule(rbacClientConfiguration));
        modules.add(new TopologyServiceModule(rbacClientConfiguration));
        modules.add(new ConfigurationServiceModule(rbacClientConfiguration));
        return modules;
    }

    /**
     * The modules of the infrastructure metadata services. The infrastructure entities are kept
     * through the topology and configuration services, so there are no extra service modules.
     */
    public static List<Module> getMdsInfraModules(RbacClientConfiguration rbacClientConfiguration) {
        // Returns a new, empty, mutable list on every call, so adding it to a module list adds no
        // bindings.
        return new ArrayList<>();
    }

    /**
     * Starts the core services in the order auth, topology, configuration; configuration entities
     * refer to topology entities, which refer to accounts.
     */
    public static void initializeMds(Injector injector, String dbUser, String dbPassword, String dbUrl,
                                     boolean infraEnabled, boolean entitySearchSyncEnabled) {
        // The run helper catches nothing: if one service fails to start, the exception propagates,
        // the later services are never started, and the earlier ones keep running.
        run(injector.getInstance(AuthenticationService.class),
                authConfiguration(dbUser, dbPassword, dbUrl, entitySearchSyncEnabled));
        run(injector.getInstance(TopologyService.class),
                configuration(TOPOLOGY_SCHEMA, dbUser, dbPassword, dbUrl, entitySearchSyncEnabled));
        run(injector.getInstance(ConfigurationService.class),
                configuration(CONFIGURATION_SCHEMA, dbUser, dbPassword, dbUrl, entitySearchSyncEnabled));
        // The infrastructure flag only appears in this log message; it does not change which
        // services are started.
        LOGGER.info("Started the metadata services (infrastructure enabled: {})", infraEnabled);
    }

    /**
     * Stops the core services in the reverse order of initializeMds. A service that fails to stop
     * is logged and the others are still stopped.
     */
    public static void stopMds(Injector injector, String dbUser, String dbPassword, String dbUrl,
                               boolean infraEnabled, boolean entitySearchSyncEnabled) {
        // The configuration is rebuilt from the same arguments rather than kept from
        // initializeMds, so callers must pass the same user, password, URL and sync flag they used
        // at start.
        stop(injector.getInstance(ConfigurationService.class),
                configuration(CONFIGURATION_SCHEMA, dbUser, dbPassword, dbUrl, entitySearchSyncEnabled));
        stop(injector.getInstance(TopologyService.class),
                configuration(TOPOLOGY_SCHEMA, dbUser, dbPassword, dbUrl, entitySearchSyncEnabled));
        stop(injector.getInstance(AuthenticationService.class),
                authConfiguration(dbUser, dbPassword, dbUrl, entitySearchSyncEnabled));
        LOGGER.info("Stopped the metadata services (infrastructure enabled: {})", infraEnabled);
    }

    /**
     * The service is started with its persistence configuration; any exception goes straight back
     * to initializeMds.
     */
    private static void run(BaseService<BaseServiceConfiguration> service, BaseServiceConfiguration configuration) {
        LOGGER.info("Starting metadata service {}", service.getClass().getSimpleName());
        service.run(configuration);
    }

    private static void stop(BaseService<BaseServiceConfiguration> service, BaseServiceConfiguration configuration) {
        try {
            // Only RuntimeException is caught, so an Error from one service skips the stops that
            // follow it.
            service.stop(configuration);
        } catch (RuntimeException e) {
            LOGGER.error("Failed to stop metadata service " + service.getClass().getSimpleName(), e);
        }
    }

    /**
     * Authentication is the one service configured through the AuthenticationServiceConfig
     * subtype; topology and configuration use the plain base configuration.
     */
    private static BaseServiceConfiguration authConfiguration(String dbUser, String dbPassword, String dbUrl,
                                                              boolean entitySearchSyncEnabled) {
        AuthenticationServiceConfig configuration = new AuthenticationServiceConfig();
        configuration.setServicePersistenceConfiguration(
                persistence(AUTH_SCHEMA, dbUser, dbPassword, dbUrl, entitySearchSyncEnabled));
        return configuration;
    }

    private static BaseServiceConfiguration configuration(String schema, String dbUser, String dbPassword,
                                                          String dbUrl, boolean entitySearchSyncEnabled) {
        BaseServiceConfiguration configuration = new BaseServiceConfiguration();
        configuration.setServicePersistenceConfiguration(
                persistence(schema, dbUser, dbPassword, dbUrl, entitySearchSyncEnabled));
        return configuration;
    }

    /**
     * Shared persistence settings: for every service only the schema name differs, and the entity
     * search sync flag is passed through unchanged.
     */
    private static JdbiServicePersistenceConfiguration persistence(String schema, String dbUser, String dbPassword,
                                                                   String dbUrl, boolean entitySearchSyncEnabled) {
        JdbiServicePersistenceConfiguration persistence = new JdbiServicePersistenceConfiguration();
        persistence.setDbUrl(dbUrl);
        persistence.setDbUser(dbUser);
        persistence.setDbPassword(dbPassword);
        persistence.setSchemaName(schema);
        persistence.setShouldSyncWithEntitySearch(entitySearchSyncEnabled);
        return persistence;
    }
}
