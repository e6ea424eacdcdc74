/*
 * Reads and replaces the per-entity log levels; the setter may reject the given collection with
 * IllegalObjectStateException.
 */
package com.appdynamics.alerting.logging;

import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import java.util.Collection;

public interface EntityContextLoggerConfig {

    Collection<EntityLogLevel> getEntityLogLevels();

    void setEntityLogLevels(Collection<EntityLogLevel> entityLogLevels) throws IllegalObjectStateException;
}
