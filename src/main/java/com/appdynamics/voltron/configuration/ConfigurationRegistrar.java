package com.appdynamics.voltron.configuration;

/**
 * Registers and removes configuration listeners and custom validators at run time.
 */
public interface ConfigurationRegistrar {

    <T> void addConfigurationListener(String configName, Class<T> configClass, ConfigurationListener<T> configurationListener)
            throws InterruptedException, ConfigurationException;

    <T> void removeConfigurationListener(String configName, Class<T> configClass, ConfigurationListener<T> configurationListener);

    <T> void addCustomValidator(Class<T> configClass, CustomValidator<T> customValidator);

    <T> void removeCustomValidator(Class<T> configClass, CustomValidator<T> customValidator);

    /**
     * Tells whether any listener is registered for the named configuration.
     */
    boolean isAnyListenerForConfig(String name);
}
