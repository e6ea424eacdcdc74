/*
 * Supplies the base private module with everything specific to the authentication service. This
 * covers the Guice modules to install, the resource interfaces to serve, and the configuration and
 * service classes. The base class calls these overrides, so changing what the service exposes or
 * wires means editing the lists returned here. The resource list names interfaces only, and the
 * AuthenticationModule returned among the service modules binds each of them to an implementation.
 */
package com.appdynamics.platform.services.auth.impl.module;

import com.appdynamics.platform.identityaccess.RbacClientConfiguration;
import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.auth.AccountSourceResource;
import com.appdynamics.platform.services.auth.ApiClientResource;
import com.appdynamics.platform.services.auth.ApiKeyResource;
import com.appdynamics.platform.services.auth.AuthenticationResource;
import com.appdynamics.platform.services.auth.KeyResource;
import com.appdynamics.platform.services.auth.LdapAuthenticationResource;
import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.auth.LdapConnectionResource;
import com.appdynamics.platform.services.auth.SamlAuthenticationResource;
import com.appdynamics.platform.services.auth.SamlConfigurationResource;
import com.appdynamics.platform.services.auth.UserResource;
import com.appdynamics.platform.services.auth.ValidationResource;
import com.appdynamics.platform.services.auth.impl.jdbi.dao.impl.JdbiAuthDaoModule;
import com.appdynamics.platform.services.auth.impl.service.AuthenticationService;
import com.appdynamics.platform.services.common.BaseServicePrivateModule;
import com.appdynamics.platform.services.common.configuration.BaseServiceConfiguration;
import com.appdynamics.platform.services.entitystore.jdbi.dao.JdbiEntityStoreModule;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * Private Guice module that wires the authentication service: its modules and its REST resources.
 */
public class AuthenticationServiceModule extends BaseServicePrivateModule<BaseServiceConfiguration, AuthenticationService> {

    /**
     * The RBAC client configuration is passed straight to the base class; this class keeps no
     * state of its own.
     */
    public AuthenticationServiceModule(RbacClientConfiguration rbacClientConfiguration) {
        super(rbacClientConfiguration);
    }

    @Override
    protected List<Module> getServiceModules() {
        // The three modules together provide the resource bindings, the auth DAOs and the entity
        // store DAOs. Dropping one leaves the bindings it provides unavailable to this service.
        List<Module> serviceModules = new ArrayList<>(3);
        serviceModules.add(new AuthenticationModule());
        serviceModules.add(new JdbiAuthDaoModule());
        serviceModules.add(new JdbiEntityStoreModule());
        return serviceModules;
    }

    /**
     * REST resources served by this service. Each call returns a new list that callers may change.
     */
    @Override
    public List<Class<?>> getResourceClasses() {
        // The 4 is only an initial capacity; the list grows to hold all thirteen resource
        // interfaces added below.
        List<Class<?>> serviceResourceClasses = new ArrayList<>(4);
        serviceResourceClasses.add(AccountResource.class);
        serviceResourceClasses.add(AccountSourceResource.class);
        serviceResourceClasses.add(UserResource.class);
        serviceResourceClasses.add(KeyResource.class);
        serviceResourceClasses.add(AuthenticationResource.class);
        // served to the controller's dual write and pass-through bridges
        serviceResourceClasses.add(ApiKeyResource.class);
        // Every interface added here needs a binding in AuthenticationModule, or injecting it will
        // fail.
        serviceResourceClasses.add(ApiClientResource.class);
        serviceResourceClasses.add(LdapConfigurationResource.class);
        serviceResourceClasses.add(LdapConnectionResource.class);
        serviceResourceClasses.add(LdapAuthenticationResource.class);
        serviceResourceClasses.add(SamlConfigurationResource.class);
        serviceResourceClasses.add(SamlAuthenticationResource.class);
        serviceResourceClasses.add(ValidationResource.class);
        return serviceResourceClasses;
    }

    /**
     * Names the configuration type the base class works with; this service uses the base
     * configuration unchanged.
     */
    @Override
    protected Class<BaseServiceConfiguration> getServiceConfigurationClass() {
        return BaseServiceConfiguration.class;
    }

    /**
     * Names the service class the base module is parameterised with.
     */
    @Override
    protected Class<AuthenticationService> getServiceClass() {
        return AuthenticationService.class;
    }
}
