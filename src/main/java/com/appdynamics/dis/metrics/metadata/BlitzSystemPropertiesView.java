/*
 * Reads one Blitz system property of a backend by name, with one getter per value type returning a
 * Guava Optional. Lists of string, boolean or integer items are written as a batch, and each batch
 * call returns a boolean result.
 */
package com.appdynamics.dis.metrics.metadata;

import com.appdynamics.dis.BooleanConfigurationItem;
import com.appdynamics.dis.IntegerConfigurationItem;
import com.appdynamics.dis.StringConfigurationItem;
import com.google.common.base.Optional;
import java.util.List;

public interface BlitzSystemPropertiesView {

    Optional<BooleanConfigurationItem> getSpecificBoolean(String backendId, String name);

    Optional<StringConfigurationItem> getSpecificString(String backendId, String name);

    Optional<IntegerConfigurationItem> getSpecificInteger(String backendId, String name);

    boolean setBatchOfStrings(String backendId, List<StringConfigurationItem> items);

    boolean setBatchOfBooleans(String backendId, List<BooleanConfigurationItem> items);

    boolean setBatchOfIntegers(String backendId, List<IntegerConfigurationItem> integerConfigurationItems);
}
