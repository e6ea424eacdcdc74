package com.appdynamics.ui.dbmon.impl;

import com.appdynamics.ui.controllerWeb.exceptionHandlers.ServerExceptionMapper;
import com.appdynamics.ui.controllerWeb.exceptionHandlers.UiServiceExceptionMapper;
import com.appdynamics.ui.dbmon.impl.services.alldatabaseslist.DatabaseListUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.services.backendmapping.DBBackendMappingUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.services.buckets.DBBucketsUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.services.collectors.CollectorsUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.services.custommetrics.DBCustomQueryMetricsUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.services.dashboard.DBServerDashboardUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.services.dbserver.DBServerUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.services.liveview.LiveViewUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.services.parameterchanges.DBParameterChangesUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.services.permission.DBMonPermissionUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.services.querydetails.QueryDetailsUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.services.reports.DBMonReportsUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.services.settings.DBSettingsUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.services.snapshot.DBSnapshotUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.services.waitstatesfiltering.WaitStateFilteringUiServiceImpl;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.google.inject.servlet.ServletModule;
import com.sun.jersey.api.core.ClassNamesResourceConfig;
import com.sun.jersey.api.container.filter.GZIPContentEncodingFilter;
import com.sun.jersey.guice.spi.container.servlet.GuiceContainer;

import java.util.Map;

/**
 * Serves the database monitoring UI services under {@link #DATABASES_UI_PATH}, the base path the
 * UI and the REST UI clients call (/controller/databasesui/...). The resources are created through
 * the injector, so they get the locator and helpers bound by DbMonUiServiceModule.
 */
public class DbMonUiServiceServletModule extends ServletModule {

    public static final String DATABASES_UI_PATH = "/databasesui";
    /**
     * The resource classes. Their @Path is on the service interfaces, so they are named here
     * rather than found by package scanning. They are not bound explicitly: the container builds
     * them through their @Inject constructors, and an explicit binding would make every Jersey
     * container of the injector serve them. With them the exception mappers of /restui, so a
     * service's checked error answers its status and message as JSON here too.
     */
    private static final ImmutableList<Class<?>> RESOURCES = ImmutableList.<Class<?>>of(
            CollectorsUiServiceImpl.class,
            DatabaseListUiServiceImpl.class,
            DBBackendMappingUiServiceImpl.class,
            DBBucketsUiServiceImpl.class,
            DBCustomQueryMetricsUiServiceImpl.class,
            DbMonitoringUiServiceImpl.class,
            DBMonPermissionUiServiceImpl.class,
            DBMonReportsUiServiceImpl.class,
            DBParameterChangesUiServiceImpl.class,
            DBServerDashboardUiServiceImpl.class,
            DBServerUiServiceImpl.class,
            DBSettingsUiServiceImpl.class,
            DBSnapshotUiServiceImpl.class,
            LiveViewUiServiceImpl.class,
            QueryDetailsUiServiceImpl.class,
            WaitStateFilteringUiServiceImpl.class,
            ServerExceptionMapper.class,
            UiServiceExceptionMapper.class);

    @Override
    protected void configureServlets() {
        Map<String, String> initParams = ImmutableMap.of(
                "com.sun.jersey.config.property.resourceConfigClass", ClassNamesResourceConfig.class.getName(),
                "com.sun.jersey.config.property.classnames", Joiner.on(' ').join(RESOURCES.stream().map(Class::getName).iterator()),
                "com.sun.jersey.api.json.POJOMappingFeature", "true",
                "com.sun.jersey.spi.container.ContainerRequestFilters", GZIPContentEncodingFilter.class.getName(),
                "com.sun.jersey.spi.container.ContainerResponseFilters", GZIPContentEncodingFilter.class.getName());
        serve(DATABASES_UI_PATH + "/*").with(DbMonUiGuiceContainer.class, initParams);
    }

    /**
     * A container of its own, so its init parameters do not mix with those of the other Jersey
     * servlets of the injector.
     */
    @Singleton
    static class DbMonUiGuiceContainer extends GuiceContainer {

        @Inject
        DbMonUiGuiceContainer(Injector injector) {
            super(injector);
        }
    }
}
