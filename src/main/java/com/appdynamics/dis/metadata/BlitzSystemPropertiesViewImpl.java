/*
 * Reads and writes named Blitz system properties through the process-wide Blitz configuration
 * manager. The three typed getters share one lookup helper and differ only in the
 * ConfigurationItemMappers method that turns the raw item into a boolean, string or integer item.
 * The three batch setters turn each value into its string form and pass it to one write helper.
 * Both helpers log failures at trace level and carry on: a failed lookup reports absent, and a
 * failed write moves to the next item. The backendId argument is not used.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.BooleanConfigurationItem;
import com.appdynamics.dis.IntegerConfigurationItem;
import com.appdynamics.dis.StringConfigurationItem;
import com.appdynamics.dis.metrics.metadata.BlitzSystemPropertiesView;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.WrapperException;
import com.fenvetra.ee.controller.beans.blitz.BlitzConfigurationManager;

import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlitzSystemPropertiesViewImpl implements BlitzSystemPropertiesView {

    /**
     * Taken once from the static accessor when the instance is built; every read and write goes
     * through this one manager.
     */
    private final BlitzConfigurationManager blitzConfigurationManager = BlitzConfigurationManager.getInstance();

    private static final Logger logger = LoggerFactory.getLogger(BlitzSystemPropertiesViewImpl.class);

    @Inject
    BlitzSystemPropertiesViewImpl() {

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

    @Override
    public boolean setBatchOfStrings(String backendId, List<StringConfigurationItem> items) {
        for (StringConfigurationItem item : items) {
            setConfigurationItemOrLogException(item.getName(), item.getValue());
        }
        // Returns true after the loop whatever happened to individual items, because each failure
        // is only logged inside the helper.
        return true;
    }

    @Override
    public boolean setBatchOfBooleans(String backendId, List<BooleanConfigurationItem> items) {
        for (BooleanConfigurationItem item : items) {
            // String.valueOf writes booleans as "true" or "false", which Boolean.parseBoolean in
            // the getter reads back to the same value.
            setConfigurationItemOrLogException(item.getName(), String.valueOf(item.getValue()));
        }
        return true;
    }

    @Override
    public boolean setBatchOfIntegers(String backendId, List<IntegerConfigurationItem> integerConfigurationItems) {
        for (IntegerConfigurationItem item : integerConfigurationItems) {
            // Integers are written as decimal text, so 42 is stored as "42" and Integer.parseInt
            // in the getter restores 42.
            setConfigurationItemOrLogException(item.getName(), String.valueOf(item.getValue()));
        }
        return true;
    }

    /**
     * Yields absent both when the manager has no item of that name and when the lookup throws
     * ServerException. Exceptions from the mapper itself, such as a NumberFormatException while
     * parsing an integer, are not caught here and reach the caller.
     */
    private <T> Optional<T> getConfigurationItem(String name, Function<ConfigurationItem, T> mapper) {
        try {
            ConfigurationItem configurationItem = blitzConfigurationManager.getConfigurationItem(name);
            if (configurationItem == null) {
                return Optional.absent();
            }
            return Optional.of(mapper.apply(configurationItem));
        } catch (ServerException e) {
            // Only the property name is logged, at trace level; the exception itself is not passed
            // to the logger.
            logger.trace("Exception retrieving blitz system property: {}", name);
            return Optional.absent();
        }
    }

    /**
     * Only WrapperException is caught, so the failed item is skipped and the surrounding batch
     * loop goes on.
     */
    private void setConfigurationItemOrLogException(String name, String value) {
        try {
            blitzConfigurationManager.setConfigurationValue(name, value);
        } catch (WrapperException e) {
            logger.trace("Exception in setting blitz system property: {}", name);
        }
    }
}
