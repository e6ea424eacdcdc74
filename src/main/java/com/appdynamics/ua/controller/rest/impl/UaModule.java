package com.appdynamics.ua.controller.rest.impl;

import com.appdynamics.ua.controller.db.agents.IUaAgentDao;
import com.appdynamics.ua.controller.db.agents.UaAgentDao;
import com.appdynamics.ua.controller.db.books.IUaBookDao;
import com.appdynamics.ua.controller.db.books.UaBookDao;
import com.appdynamics.ua.controller.db.configurations.IUaConfigurationDao;
import com.appdynamics.ua.controller.db.configurations.UaConfigurationDao;
import com.appdynamics.ua.controller.db.groups.IUaGroupAgentDao;
import com.appdynamics.ua.controller.db.groups.IUaGroupBookDao;
import com.appdynamics.ua.controller.db.groups.UaGroupAgentDao;
import com.appdynamics.ua.controller.db.groups.UaGroupBookDao;
import com.appdynamics.ua.controller.rest.UaRestPaths;
import com.appdynamics.ua.controller.rest.impl.agents.UaAgentsAgentResource;
import com.appdynamics.ua.controller.rest.impl.books.UaBooksAgentResource;
import com.appdynamics.ua.controller.rest.impl.configurations.UaConfigurationsAgentResource;
import com.appdynamics.ua.controller.rest.impl.events.UaEventsAgentResource;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.google.inject.servlet.ServletModule;
import com.sun.jersey.api.core.ClassNamesResourceConfig;
import com.sun.jersey.guice.spi.container.servlet.GuiceContainer;

import java.util.Map;

/**
 * Binds the universal agent DAOs to their implementations over the controller database, and serves
 * the universal agents' REST resources under {@link UaRestPaths#CONTEXT_PATH}
 * (/controller/universalagent/v1/agent/...).
 */
public class UaModule extends ServletModule {

    /**
     * The resource classes. Their @Path is on the service interfaces, so they are named here; the
     * container builds them through their @Inject constructors.
     */
    private static final ImmutableList<Class<?>> RESOURCES = ImmutableList.<Class<?>>of(
            UaAgentsAgentResource.class,
            UaBooksAgentResource.class,
            UaConfigurationsAgentResource.class,
            UaEventsAgentResource.class);

    @Override
    protected void configureServlets() {
        bind(IUaAgentDao.class).to(UaAgentDao.class).in(Scopes.SINGLETON);
        bind(IUaBookDao.class).to(UaBookDao.class).in(Scopes.SINGLETON);
        bind(IUaConfigurationDao.class).to(UaConfigurationDao.class).in(Scopes.SINGLETON);
        bind(IUaGroupAgentDao.class).to(UaGroupAgentDao.class).in(Scopes.SINGLETON);
        bind(IUaGroupBookDao.class).to(UaGroupBookDao.class).in(Scopes.SINGLETON);
        Map<String, String> initParams = ImmutableMap.of(
                "com.sun.jersey.config.property.resourceConfigClass", ClassNamesResourceConfig.class.getName(),
                "com.sun.jersey.config.property.classnames", Joiner.on(' ').join(RESOURCES.stream().map(Class::getName).iterator()),
                "com.sun.jersey.api.json.POJOMappingFeature", "true");
        serve(UaRestPaths.CONTEXT_PATH + "/*").with(UaGuiceContainer.class, initParams);
    }

    /**
     * A container of its own, so its init parameters do not mix with those of the other Jersey
     * servlets of the injector.
     */
    @Singleton
    static class UaGuiceContainer extends GuiceContainer {

        @Inject
        UaGuiceContainer(Injector injector) {
            super(injector);
        }
    }
}
