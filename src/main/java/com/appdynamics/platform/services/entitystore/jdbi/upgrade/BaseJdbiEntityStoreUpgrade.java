package com.appdynamics.platform.services.entitystore.jdbi.upgrade;

import com.appdynamics.platform.migrations.UpgradeLifecycle;
import com.appdynamics.platform.migrations.liquibase.LiquibaseUpgradeLifecycle;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiConfiguration;

import java.util.Calendar;

/**
 * Upgrades the schema of a JDBI entity store with the Liquibase change log of the schema.
 */
public abstract class BaseJdbiEntityStoreUpgrade<C extends JdbiConfiguration> implements UpgradeLifecycle<C> {

    private final LiquibaseUpgradeLifecycle<C> liquibase = new LiquibaseUpgradeLifecycle<>();

    /**
     * A new, empty configuration of the store, to be filled with the database settings.
     */
    protected abstract C newConfig();

    public C createConfig() {
        return newConfig();
    }

    @Override
    public void upgrade(C configuration) {
        liquibase.upgrade(configuration);
    }

    @Override
    public void rollback(C configuration, Calendar onOrBefore) {
        liquibase.rollback(configuration, onOrBefore);
    }

    @Override
    public void clean(C configuration) {
        liquibase.clean(configuration);
    }
}
