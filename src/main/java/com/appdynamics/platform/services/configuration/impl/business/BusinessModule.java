/*
 * Registers the business layer with Guice, binding concrete classes to themselves and four
 * interfaces each to its implementation. Singleton scope comes from annotations on classes such as
 * BackendConfigProperties, not from this module.
 */
package com.appdynamics.platform.services.configuration.impl.business;

import com.google.inject.AbstractModule;

public class BusinessModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(BackendConfigProperties.class);
        bind(RuleChangeHandler.class);
        bind(ScopeChangeHandler.class);
        bind(ConfigEntityChangeHandler.class);
        bind(RequestContextHelper.class);
        bind(EntityRelationshipManager.class);
        bind(BackendConfigManager.class);
        bind(ScopesManager.class).to(ScopesManagerImpl.class);
        bind(TransactionConfigManager.class).to(TransactionConfigManagerImpl.class);
        bind(ValidationManager.class).to(ValidationManagerImpl.class);
        bind(BackendValidationManager.class).to(BackendValidationManagerImpl.class);
    }
}
