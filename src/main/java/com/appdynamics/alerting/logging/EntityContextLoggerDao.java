/*
 * Storage for per-entity log levels: read returns the stored collection, and write stores a new
 * one or throws IllegalObjectStateException.
 */
package com.appdynamics.alerting.logging;

import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import java.util.Collection;

public interface EntityContextLoggerDao {

    Collection<EntityLogLevel> read();

    void write(Collection<EntityLogLevel> entityLogLevels) throws IllegalObjectStateException;
}
