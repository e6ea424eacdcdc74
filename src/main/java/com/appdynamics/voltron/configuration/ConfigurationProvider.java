/*
 * Acts as both a Guice provider and a configuration listener: get returns whatever value was last
 * applied. The field is volatile because apply usually runs on the executor thread while other
 * threads call get.
 */
package com.appdynamics.voltron.configuration;

import com.appdynamics.voltron.utils.overrides.Overrider;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;

class ConfigurationProvider<T> implements Provider<T>, ConfigurationListener<T> {
    private volatile T configuration;

    ConfigurationProvider(T initialValue) {
        this.configuration = initialValue;
    }

    @Inject
    private void setOverrider(@Configuration Optional<Overrider> overriderOptional) {
        if (overriderOptional.isPresent()) {
            overriderOptional.get().override(configuration);
        }
    }

    @Override
    public T get() {
        return configuration;
    }

    @Override
    public void apply(String configName, T configuration) {
        this.configuration = configuration;
    }
}
