package com.appdynamics.dbmon;

import com.appdynamics.dbmon.configuration.DBMonServiceConfiguration;
import com.appdynamics.dbmon.resources.context.DBMonRequestContextProvider;
import com.appdynamics.platform.identityaccess.RbacClientConfiguration;
import com.google.inject.PrivateModule;
import com.google.inject.name.Names;
import org.skife.jdbi.v2.DBI;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Binds what the embedded database monitoring service runs with: its configuration, its scheduler
 * (named {@link #EXECUTOR_NAME}) and the provider of the request context. The DBI is bound by
 * JDBIModule; it is kept here for subclasses.
 * <p>
 * A private module: subclasses add the service's own bindings (such as its permission scope
 * handlers) inside it; the configuration, the scheduler and the request context provider are
 * exposed.
 */
public class DBMonServiceModule extends PrivateModule {

    public static final String EXECUTOR_NAME = "dbmon-service";

    protected final DBI dbi;
    protected final DBMonServiceConfiguration configuration;
    protected final ScheduledExecutorService executor;
    protected final Class<? extends DBMonRequestContextProvider> requestContextProviderClass;
    protected final RbacClientConfiguration rbacClientConfiguration;

    public DBMonServiceModule(DBI dbi, DBMonServiceConfiguration configuration, ScheduledExecutorService executor,
                              Class<? extends DBMonRequestContextProvider> requestContextProviderClass,
                              RbacClientConfiguration rbacClientConfiguration) {
        this.dbi = dbi;
        this.configuration = configuration;
        this.executor = executor;
        this.requestContextProviderClass = requestContextProviderClass;
        this.rbacClientConfiguration = rbacClientConfiguration;
    }

    @Override
    protected void configure() {
        bind(DBMonServiceConfiguration.class).toInstance(configuration);
        bind(ScheduledExecutorService.class).annotatedWith(Names.named(EXECUTOR_NAME)).toInstance(executor);
        bind(DBMonRequestContextProvider.class).to(requestContextProviderClass);
        expose(DBMonServiceConfiguration.class);
        expose(ScheduledExecutorService.class).annotatedWith(Names.named(EXECUTOR_NAME));
        expose(DBMonRequestContextProvider.class);
    }
}
