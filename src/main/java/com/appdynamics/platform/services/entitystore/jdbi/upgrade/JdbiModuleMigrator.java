package com.appdynamics.platform.services.entitystore.jdbi.upgrade;

import com.appdynamics.platform.migrations.UpgradeState;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiConfiguration;

import java.util.Calendar;

/**
 * Runs one schema migration of a JDBI entity store module: clean, upgrade, or roll back to a point
 * in time.
 */
public final class JdbiModuleMigrator {

    private JdbiModuleMigrator() {
    }

    /**
     * Runs the given migration of the module; a rollback undoes the changes made after the given time
     * (epoch milliseconds).
     */
    @SuppressWarnings("unchecked")
    public static void migrateModule(BaseJdbiEntityStoreUpgrade upgrade, UpgradeState state,
                                     JdbiConfiguration configuration, long timestamp) {
        switch (state) {
            case CLEAN:
                upgrade.clean(configuration);
                break;
            case UPGRADE:
                upgrade.upgrade(configuration);
                break;
            case ROLLBACK:
                Calendar onOrBefore = Calendar.getInstance();
                onOrBefore.setTimeInMillis(timestamp);
                upgrade.rollback(configuration, onOrBefore);
                break;
            default:
                throw new IllegalArgumentException("Unknown upgrade state " + state);
        }
    }

    /**
     * Arguments: the upgrade class name, the upgrade state name, the schema name, the database user,
     * its password, the JDBC URL and the rollback time (epoch milliseconds).
     */
    public static void main(String[] args) {
        if (args.length < 7) {
            throw new IllegalArgumentException("Usage: JdbiModuleMigrator <upgrade class> <CLEAN|UPGRADE|ROLLBACK> "
                    + "<schema> <user> <password> <jdbc url> <timestamp>");
        }
        BaseJdbiEntityStoreUpgrade<?> upgrade;
        try {
            upgrade = (BaseJdbiEntityStoreUpgrade<?>) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create the upgrade " + args[0], e);
        }
        JdbiConfiguration configuration = upgrade.createConfig();
        configuration.setSchemaName(args[2]);
        configuration.setDbUser(args[3]);
        configuration.setDbPassword(args[4]);
        configuration.setDbUrl(args[5]);
        migrateModule(upgrade, UpgradeState.valueOf(args[1]), configuration, Long.parseLong(args[6]));
    }
}
