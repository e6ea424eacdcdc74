/*
 * A Guice module that wires the health rule metadata layer. configure gives one shared instance
 * each to the rule cache, the condition tree builder and validator, the database monitoring
 * helper, the entity-change event handlers, the cache manager and the default health rule manager.
 * Interfaces are bound to their implementations, so injecting HealthRuleCacheManager yields the
 * single HealthRuleCacheManagerImpl that the refresh timer task also receives. The wildcard
 * refresh task is bound as a named ISchedulerTimerTask through bindByName, so a consumer can look
 * it up by its class's simple name.
 */
package com.appdynamics.alerting.healthrules.metadata;

import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyAccountLifeCycleEventHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyAcnEventHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyAddEventHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyApplicationComponentEventHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyBackendEventHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyBtEventHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyDbServerEventHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyInfoPointEventHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyJmxHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyMachineInstanceEventHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyMobileApplicationEventHandler;
import com.appdynamics.alerting.healthrules.parser.HealthRuleConditionExpressionTreeBuilder;
import com.appdynamics.alerting.healthrules.parser.HealthRuleConditionExpressionTreeBuilderImpl;
import com.appdynamics.alerting.healthrules.parser.HealthRuleConditionExpressionTreeValidator;
import com.appdynamics.alerting.healthrules.parser.HealthRuleConditionExpressionTreeValidatorImpl;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.name.Names;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;

/**
 * Binds the caches of the health rule definitions, the condition tree builder and the handlers
 * that keep the cache in step with entity changes.
 */
public class HealthRuleMetadataCacheModule extends AbstractModule {

    @Override
    protected void configure() {
        // One PolicyCache instance matters because its schedule map is an instance field; a second
        // instance would see no schedules, though the static template map is shared either way.
        bind(PolicyCache.class).in(Singleton.class);
        // Interface-to-implementation bindings in singleton scope: every injection point gets the
        // same builder, validator and helper.
        bind(HealthRuleConditionExpressionTreeBuilder.class).to(HealthRuleConditionExpressionTreeBuilderImpl.class).in(Singleton.class);
        bind(HealthRuleConditionExpressionTreeValidator.class).to(HealthRuleConditionExpressionTreeValidatorImpl.class).in(Singleton.class);
        bind(DbMonHealthRuleHelper.class).to(DbMonHealthRuleHelperImpl.class).in(Singleton.class);
        // Concrete handler classes bound in singleton scope, so each kind of entity-change event
        // is handled by one shared instance.
        bind(PolicyBtEventHandler.class).in(Singleton.class);
        bind(PolicyApplicationComponentEventHandler.class).in(Singleton.class);
        bind(PolicyAcnEventHandler.class).in(Singleton.class);
        bind(PolicyAddEventHandler.class).in(Singleton.class);
        bind(PolicyMachineInstanceEventHandler.class).in(Singleton.class);
        bind(PolicyMobileApplicationEventHandler.class).in(Singleton.class);
        bind(PolicyAccountLifeCycleEventHandler.class).in(Singleton.class);
        bind(PolicyInfoPointEventHandler.class).in(Singleton.class);
        bind(PolicyDbServerEventHandler.class).in(Singleton.class);
        bind(PolicyBackendEventHandler.class).in(Singleton.class);
        bind(PolicyHandler.class).in(Singleton.class);
        bind(PolicyJmxHandler.class).in(Singleton.class);
        // The refresh timer task depends on this binding through its injected constructor.
        bind(HealthRuleCacheManager.class).to(HealthRuleCacheManagerImpl.class).in(Singleton.class);
        bind(IDefaultHealthRulesManager.class).to(DefaultHealthRulesManager.class).in(Singleton.class);
        // Registers the refresh task under the key @Named("WildcardHealthRuleRefreshTimerTask").
        bindByName(ISchedulerTimerTask.class, WildcardHealthRuleRefreshTimerTask.class);
    }

    /**
     * ControllerManagerBean injects its Guice-made timer tasks as ISchedulerTimerTask named by
     * their simple class name.
     */
    private <I, E extends I> void bindByName(final Class<I> itf, final Class<E> impl) {
        // The name comes from getSimpleName, so renaming the implementation class changes the key
        // consumers must ask for. No scope is set here; the @Singleton annotation on the
        // implementation class supplies it.
        bind(itf).annotatedWith(Names.named(impl.getSimpleName())).to(impl);
    }
}
