/*
 * Tells Guice which concrete class to build whenever one of the auth resource interfaces is
 * injected. It also adds the account cache configuration to a set of cache configurations that
 * other modules can extend. AuthenticationServiceModule installs this module among its service
 * modules, so these bindings live inside that private module. Because Guice resolves the bindings
 * when the injector is built, a missing or abstract implementation class shows up as an error at
 * startup rather than at the first request.
 */
package com.appdynamics.platform.services.auth.impl.module;

import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.auth.AccountSourceResource;
import com.appdynamics.platform.services.auth.ApiClientResource;
import com.appdynamics.platform.services.auth.ApiKeyResource;
import com.appdynamics.platform.services.auth.AuthenticationResource;
import com.appdynamics.platform.services.auth.KeyResource;
import com.appdynamics.platform.services.auth.LdapAuthenticationResource;
import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.auth.LdapConnectionResource;
import com.appdynamics.platform.services.auth.LdapSyncResource;
import com.appdynamics.platform.services.auth.SamlAuthenticationResource;
import com.appdynamics.platform.services.auth.SamlConfigurationResource;
import com.appdynamics.platform.services.auth.UserResource;
import com.appdynamics.platform.services.auth.ValidationResource;
import com.appdynamics.platform.services.auth.impl.resource.AccountEntityCacheConfiguration;
import com.appdynamics.platform.services.auth.impl.resource.AccountResourceImpl;
import com.appdynamics.platform.services.auth.impl.resource.AccountSourceResourceImpl;
import com.appdynamics.platform.services.auth.impl.resource.ApiClientResourceImpl;
import com.appdynamics.platform.services.auth.impl.resource.ApiKeyResourceImpl;
import com.appdynamics.platform.services.auth.impl.resource.AuthenticationResourceImpl;
import com.appdynamics.platform.services.auth.impl.resource.KeyResourceImpl;
import com.appdynamics.platform.services.auth.impl.resource.LdapAuthenticationResourceImpl;
import com.appdynamics.platform.services.auth.impl.resource.LdapConfigurationResourceImpl;
import com.appdynamics.platform.services.auth.impl.resource.LdapConnectionResourceImpl;
import com.appdynamics.platform.services.auth.impl.resource.LdapSyncResourceImpl;
import com.appdynamics.platform.services.auth.impl.resource.SamlAuthenticationResourceImpl;
import com.appdynamics.platform.services.auth.impl.resource.SamlConfigurationResourceImpl;
import com.appdynamics.platform.services.auth.impl.resource.UserResourceImpl;
import com.appdynamics.platform.services.auth.impl.resource.ValidationResourceImpl;
import com.appdynamics.platform.services.entitystore.model.features.CacheConfiguration;
import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;

/**
 * Guice module that maps the auth resource interfaces to their implementations and registers the
 * cache configuration of the accounts.
 */
public class AuthenticationModule extends AbstractModule {

    /**
     * Each bind(interface).to(class) maps one interface to exactly one implementation. Binding the
     * same interface twice in one injector is a Guice error, so a new implementation must replace
     * its line here rather than be added beside it.
     */
    @Override
    protected void configure() {
        // AuthenticationServiceModule serves these same interfaces as REST resources. These lines
        // decide which implementation answers each of them.
        bind(AccountResource.class).to(AccountResourceImpl.class);
        bind(AccountSourceResource.class).to(AccountSourceResourceImpl.class);
        bind(UserResource.class).to(UserResourceImpl.class);
        bind(KeyResource.class).to(KeyResourceImpl.class);
        bind(AuthenticationResource.class).to(AuthenticationResourceImpl.class);
        bind(ApiKeyResource.class).to(ApiKeyResourceImpl.class);
        bind(ApiClientResource.class).to(ApiClientResourceImpl.class);
        bind(LdapConfigurationResource.class).to(LdapConfigurationResourceImpl.class);
        bind(LdapConnectionResource.class).to(LdapConnectionResourceImpl.class);
        bind(LdapAuthenticationResource.class).to(LdapAuthenticationResourceImpl.class);
        // LdapSyncResource is bound here but does not appear in the resource class list of
        // AuthenticationServiceModule. It can therefore be injected, but it is not handed to the
        // base module as a served resource.
        bind(LdapSyncResource.class).to(LdapSyncResourceImpl.class);
        bind(SamlConfigurationResource.class).to(SamlConfigurationResourceImpl.class);
        bind(SamlAuthenticationResource.class).to(SamlAuthenticationResourceImpl.class);
        // The order of these bindings has no effect; Guice only needs each interface bound once.
        bind(ValidationResource.class).to(ValidationResourceImpl.class);

        // Register the entity cache configurations.
        Multibinder<CacheConfiguration> cacheConfigBinder = Multibinder.newSetBinder(
                binder(), new TypeLiteral<CacheConfiguration>() {}
        );
        // Multibinder collects the contributions of every module that calls newSetBinder for
        // CacheConfiguration into one injectable Set<CacheConfiguration>. This line adds the
        // account entry to that set. The anonymous TypeLiteral names the element type that all
        // contributors must share for their entries to land in the same set.
        cacheConfigBinder.addBinding().to(AccountEntityCacheConfiguration.class);
    }
}
