package com.appdynamics.alerting.logging;

import java.util.Collection;

public interface EntityContextLoggerConfig {

    Collection<EntityLogLevel> getEntityLogLevels();

    void setEntityLogLevels(Collection<EntityLogLevel> entityLogLevels);
}
