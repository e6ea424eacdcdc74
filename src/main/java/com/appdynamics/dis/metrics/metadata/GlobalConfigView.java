/*
 * Reads one global configuration item of a backend by name, with one getter per value type, each
 * returning a Guava Optional. Unlike the Blitz properties view, it has no setters.
 */
package com.appdynamics.dis.metrics.metadata;

import com.appdynamics.dis.BooleanConfigurationItem;
import com.appdynamics.dis.IntegerConfigurationItem;
import com.appdynamics.dis.StringConfigurationItem;
import com.google.common.base.Optional;

public interface GlobalConfigView {

    Optional<BooleanConfigurationItem> getSpecificBoolean(String backendId, String name);

    Optional<StringConfigurationItem> getSpecificString(String backendId, String name);

    Optional<IntegerConfigurationItem> getSpecificInteger(String backendId, String name);
}
