package com.appdynamics.alerting.logging;

import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.google.inject.Inject;
import java.util.Collection;

/**
 * The per-entity log levels, kept in the database through EntityContextLoggerDao: what is set is
 * persisted, and what is read is what was persisted last.
 */
public class EntityContextLoggerConfigImpl implements EntityContextLoggerConfig {

    private final EntityContextLoggerDao entityContextLoggerDao;

    @Inject
    public EntityContextLoggerConfigImpl(EntityContextLoggerDao entityContextLoggerDao) {
        this.entityContextLoggerDao = entityContextLoggerDao;
    }

    @Override
    public Collection<EntityLogLevel> getEntityLogLevels() {
        return entityContextLoggerDao.read();
    }

    @Override
    public void setEntityLogLevels(Collection<EntityLogLevel> entityLogLevels) throws IllegalObjectStateException {
        entityContextLoggerDao.write(entityLogLevels);
    }
}
