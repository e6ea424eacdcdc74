/*
 * Combines the MySQL writer configurations built for events and for snapshots into one read-only
 * set. Both are built from the same configuration manager.
 */
package com.appdynamics.common.dis.guice;

import com.appdynamics.dis.MySQLWriterConfiguration;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MySQLWriterConfigurationBuilder {

    public static Set<MySQLWriterConfiguration> build(IConfigurationManagerInternal configManager) {
        // Collecting into a set keeps only one of any configurations that compare equal. The
        // unmodifiable wrapper makes callers' attempts to change the set fail.
        return Collections.unmodifiableSet(Stream
                .concat(
                        com.appdynamics.events.dis.guice.MySQLWriterConfigurationBuilder
                                .build(configManager).stream(),
                        com.appdynamics.snapshots.dis.guice.MySQLWriterConfigurationBuilder
                                .build(configManager).stream()).collect(Collectors.toSet()));
    }
}
