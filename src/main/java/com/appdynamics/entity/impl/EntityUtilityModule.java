/*
 * Binds the class graph builder, delete helper and cache helper interfaces to their
 * package-private implementations as singletons. Every injection point within one injector
 * therefore shares a single instance of each.
 */
package com.appdynamics.entity.impl;

import com.appdynamics.entity.api.ClassGraphBuilder;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.entity.api.HibernateSessionCacheHelper;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

public class EntityUtilityModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ClassGraphBuilder.class).to(ClassGraphBuilderImpl.class).in(Scopes.SINGLETON);
        bind(DeleteEntitiesHelper.class).to(DeleteEntitiesHelperImpl.class).in(Scopes.SINGLETON);
        bind(HibernateSessionCacheHelper.class).to(HibernateSessionCacheHelperImpl.class).in(Scopes.SINGLETON);
    }
}
