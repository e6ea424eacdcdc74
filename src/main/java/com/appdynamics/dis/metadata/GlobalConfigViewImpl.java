/*
 * Typed, read-only lookups of named global configuration items from the injected controller
 * configuration manager, converted by the shared ConfigurationItemMappers. The getters mirror
 * those of BlitzSystemPropertiesViewImpl but read the global manager, ignore backendId and catch
 * no exceptions from the lookup.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.BooleanConfigurationItem;
import com.appdynamics.dis.IntegerConfigurationItem;
import com.appdynamics.dis.StringConfigurationItem;
import com.appdynamics.dis.metrics.metadata.GlobalConfigView;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.function.Function;

import javax.inject.Inject;

public class GlobalConfigViewImpl implements GlobalConfigView {

    private final IConfigurationManagerInternal globalConfiguration;

    @Inject
    GlobalConfigViewImpl(IConfigurationManagerInternal iConfigurationManagerInternal) {
        this.globalConfiguration = iConfigurationManagerInternal;
    }


    @Override
    public Optional<BooleanConfigurationItem> getSpecificBoolean(String backendId, String name) {
        return getConfigurationItem(name, ConfigurationItemMappers::mapBooleanConfiguration);
    }

    @Override
    public Optional<StringConfigurationItem> getSpecificString(String backendId, String name) {
        return getConfigurationItem(name, ConfigurationItemMappers::mapStringConfiguration);
    }

    @Override
    public Optional<IntegerConfigurationItem> getSpecificInteger(String backendId, String name) {
        return getConfigurationItem(name, ConfigurationItemMappers::mapIntegerConfiguration);
    }

    /**
     * Absent only when the manager returns null for the name; otherwise the mapped item is
     * wrapped. Lookup errors and parsing errors, such as a non-numeric value read as an integer,
     * propagate to the caller.
     */
    private <T> Optional<T> getConfigurationItem(String name, Function<ConfigurationItem, T> mapper) {
        ConfigurationItem configurationItem = globalConfiguration.getConfigurationItem(name);
        if (configurationItem == null) {
            return Optional.absent();
        }
        return Optional.of(mapper.apply(configurationItem));
    }
}
