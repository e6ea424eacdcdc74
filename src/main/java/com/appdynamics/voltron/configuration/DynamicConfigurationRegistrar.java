package com.appdynamics.voltron.configuration;

import com.google.inject.Inject;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands the listeners and validators bound by a dynamic configuration module to the running
 * configuration manager when the module's injector is created. A listener of a configuration
 * that was already written gets the last written value at once.
 */
class DynamicConfigurationRegistrar {

    private static final Logger log = LoggerFactory.getLogger(DynamicConfigurationRegistrar.class);

    @Inject
    @SuppressWarnings({"unchecked", "rawtypes"})
    DynamicConfigurationRegistrar(ConfigurationRegistrar registrar,
                                  @ConfigurationInternal Map<ConfigurationListenerKey, Set<ConfigurationListener<?>>> listeners,
                                  @ConfigurationInternal Map<Class<?>, Set<CustomValidator<?>>> validators)
            throws InterruptedException, ConfigurationException {
        for (Map.Entry<Class<?>, Set<CustomValidator<?>>> entry : validators.entrySet()) {
            for (CustomValidator<?> validator : entry.getValue()) {
                registrar.addCustomValidator((Class) entry.getKey(), (CustomValidator) validator);
            }
        }
        for (Map.Entry<ConfigurationListenerKey, Set<ConfigurationListener<?>>> entry : listeners.entrySet()) {
            ConfigurationListenerKey key = entry.getKey();
            for (ConfigurationListener<?> listener : entry.getValue()) {
                registrar.addConfigurationListener(key.getName(), (Class) key.getConfigClass(), (ConfigurationListener) listener);
            }
            log.debug("Registered {} listeners for configuration {}", entry.getValue().size(), key);
        }
    }
}
