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
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

/**
 * Binds the universal agent DAOs to their implementations over the controller database.
 */
public class UaModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(IUaAgentDao.class).to(UaAgentDao.class).in(Scopes.SINGLETON);
        bind(IUaBookDao.class).to(UaBookDao.class).in(Scopes.SINGLETON);
        bind(IUaConfigurationDao.class).to(UaConfigurationDao.class).in(Scopes.SINGLETON);
        bind(IUaGroupAgentDao.class).to(UaGroupAgentDao.class).in(Scopes.SINGLETON);
        bind(IUaGroupBookDao.class).to(UaGroupBookDao.class).in(Scopes.SINGLETON);
    }
}
