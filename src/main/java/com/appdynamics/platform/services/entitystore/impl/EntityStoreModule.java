/*
 * Guice module that assembles the entity store. configure installs the thread-pool and
 * journal-sync modules through overridable factory methods, then the caching module. It binds the
 * store, DAO factory, helper interfaces and lifecycle handlers to their implementations.
 * EntityStore and EntityStoreLifecycleListener both resolve to EntityStoreImpl. Lifecycle handlers
 * are gathered into a Set through a Multibinder, so other modules can add more. The
 * CacheConfiguration set binder has no entries here, so a Set of CacheConfiguration can still be
 * injected when no module adds one.
 */
package com.appdynamics.platform.services.entitystore.impl;

import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.EntityStoreLifecycleListener;
import com.appdynamics.platform.services.entitystore.dao.EntityDaoFactory;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleHandler;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.helpers.EntityRelationshipHelper;
import com.appdynamics.platform.services.entitystore.impl.dao.EntityDaoFactoryImpl;
import com.appdynamics.platform.services.entitystore.impl.entitylifecycle.CacheLifeCycleHandler;
import com.appdynamics.platform.services.entitystore.impl.entitylifecycle.JournalLifeCycleHandler;
import com.appdynamics.platform.services.entitystore.impl.entitylifecycle.PubSubHandler;
import com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache.EntityStoreCachingModule;
import com.appdynamics.platform.services.entitystore.impl.helpers.EntityHelperImpl;
import com.appdynamics.platform.services.entitystore.impl.helpers.EntityRelationshipHelperImpl;
import com.appdynamics.platform.services.entitystore.impl.journal.JournalSyncModule;
import com.appdynamics.platform.services.entitystore.impl.journal.JournalSyncProcessor;
import com.appdynamics.platform.services.entitystore.mappers.EntityGenericEntityMapper;
import com.appdynamics.platform.services.entitystore.model.features.CacheConfiguration;
import com.appdynamics.platform.services.threads.ThreadPoolManagerModule;
import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

/**
 * Binds the entity store implementation and adds in a hookup of LifeCycle handlers.
 */
public class EntityStoreModule extends AbstractModule {
    @Override
    protected void configure() {
        // A subclass can override the factory method to return null, and then no thread-pool
        // module is installed here.
        Module threadPoolManagerModule = getThreadPoolManagerModule();
        if (threadPoolManagerModule != null) {
            install(threadPoolManagerModule);
        }

        // The same null check applies: a null journal-sync module is skipped.
        Module journalSyncModule = getJournalSyncModule();
        if (journalSyncModule != null) {
            install(journalSyncModule);
        }
        install(new EntityStoreCachingModule());

        bind(EntityStore.class).to(EntityStoreImpl.class);
        // Neither binding names a scope, so whether the store and the listener share one instance
        // depends on how EntityStoreImpl itself is scoped.
        bind(EntityStoreLifecycleListener.class).to(EntityStoreImpl.class);
        //placeholder for creating set of CacheConfiguration.
        Multibinder.newSetBinder(binder(), CacheConfiguration.class);

        // Handlers are added in the order cache, pub-sub, journal. The injected Set iterates in
        // binding order, so code that loops over it sees them in that order.
        Multibinder<LifeCycleHandler> lifeCycleHandlerBinder = Multibinder.newSetBinder(binder(), LifeCycleHandler.class);
        lifeCycleHandlerBinder.addBinding().to(CacheLifeCycleHandler.class);
        lifeCycleHandlerBinder.addBinding().to(PubSubHandler.class);
        lifeCycleHandlerBinder.addBinding().to(JournalLifeCycleHandler.class);

        bind(EntityDaoFactory.class).to(EntityDaoFactoryImpl.class);
        bind(EntityHelper.class).to(EntityHelperImpl.class);
        bind(EntityRelationshipHelper.class).to(EntityRelationshipHelperImpl.class);
        // Each of these two types gets one instance per injector.
        bind(EntityGenericEntityMapper.class).in(Singleton.class);
        bind(JournalSyncProcessor.class).in(Singleton.class);
    }

    protected Module getThreadPoolManagerModule() {
        ThreadPoolManagerModule threadPoolManagerModule = new ThreadPoolManagerModule();
        return threadPoolManagerModule;
    }

    protected Module getJournalSyncModule() {
        JournalSyncModule journalSyncModule = new JournalSyncModule();
        return journalSyncModule;
    }
}
