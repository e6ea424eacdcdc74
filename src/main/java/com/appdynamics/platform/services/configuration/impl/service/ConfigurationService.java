/*
 * Metadata service for configuration entities that adds no behaviour of its own. It only hands the
 * injected configuration lifecycle listener and entity helper to the shared base implementation.
 * Because of the Singleton annotation, Guice keeps one instance per injector.
 */
package com.appdynamics.platform.services.configuration.impl.service;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.lifecycle.ConfigurationPersistenceLifecycleListener;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.impl.service.BaseMetadataServiceImpl;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class ConfigurationService extends BaseMetadataServiceImpl<ConfigurationPersistenceLifecycleListener> {

    @Inject
    public ConfigurationService(ConfigurationPersistenceLifecycleListener persistenceLifecycleListener, EntityHelper entityHelper) {
        super(persistenceLifecycleListener, entityHelper);
    }
}
