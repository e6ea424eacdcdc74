package com.appdynamics.voltron.configuration;

/**
 * Module through which an application binds its configuration objects, listeners and validators
 * for the configuration manager. Entries are qualified with {@link Configuration}, where the
 * manager reads them.
 */
public abstract class ConfigurationClientModule extends AnnotatedConfigurationClientModule {

    public ConfigurationClientModule() {
        super(Configuration.class);
    }
}
