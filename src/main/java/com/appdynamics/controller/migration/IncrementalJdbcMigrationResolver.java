/*
 * MigrationResolver that finds IncrementalJdbcMigration classes in the configured Flyway locations
 * and gives each one an IncrementalJdbcMigrationExecutor holding the two status providers. The
 * inner resolver that does the scanning can only be built once Flyway hands over its
 * configuration. For that reason, setFlywayConfiguration must run before resolveMigrations, which
 * dereferences it.
 */
package com.appdynamics.controller.migration;

import java.util.Collection;

import org.flywaydb.core.api.MigrationType;
import org.flywaydb.core.api.configuration.ConfigurationAware;
import org.flywaydb.core.api.configuration.FlywayConfiguration;
import org.flywaydb.core.api.resolver.MigrationResolver;
import org.flywaydb.core.api.resolver.ResolvedMigration;
import org.flywaydb.core.internal.resolver.JavaMigrationResolver;
import org.flywaydb.core.internal.util.Locations;
import org.flywaydb.core.internal.util.scanner.Scanner;

public class IncrementalJdbcMigrationResolver
        implements MigrationResolver, ConfigurationAware {

    private final IncrementalJdbcMigrationExecutor.EnabledStatusProvider enabledStatusProvider;
    private final IncrementalJdbcMigrationExecutor.ShutdownStatusProvider shutdownStatusProvider;

    private InnerIncrementalJdbcMigrationResolver innerIncrementalJdbcMigrationResolver;

    public IncrementalJdbcMigrationResolver(IncrementalJdbcMigrationExecutor.EnabledStatusProvider enabledStatusProvider,
                                            IncrementalJdbcMigrationExecutor.ShutdownStatusProvider shutdownStatusProvider) {
        this.enabledStatusProvider = enabledStatusProvider;
        this.shutdownStatusProvider = shutdownStatusProvider;
        this.innerIncrementalJdbcMigrationResolver = null;
    }

    public void setFlywayConfiguration(FlywayConfiguration flywayConfiguration) {
        // Builds a new inner resolver from the given configuration's class loader and locations on
        // every call.
        innerIncrementalJdbcMigrationResolver = new InnerIncrementalJdbcMigrationResolver(flywayConfiguration);
    }

    public Collection<ResolvedMigration> resolveMigrations() {
        return innerIncrementalJdbcMigrationResolver.resolveMigrations();
    }

    /**
     * Reuses Flyway's Java migration scanning, limited by getImplementedInterface to classes
     * implementing IncrementalJdbcMigration.
     */
    private class InnerIncrementalJdbcMigrationResolver extends JavaMigrationResolver<IncrementalJdbcMigration, IncrementalJdbcMigrationExecutor> {

        public InnerIncrementalJdbcMigrationResolver(FlywayConfiguration flyway) {
            super(new Scanner(flyway.getClassLoader()),
                    new Locations(flyway.getLocations()),
                    flyway);
        }

        protected String getMigrationTypeStr() {
            // Migrations are reported under the "CUSTOM" type string.
            return "CUSTOM"; // we are disabling the standard java resolver
        }

        protected MigrationType getMigrationType() {
            return MigrationType.CUSTOM; // we are disabling the standard java resolver
        }

        protected Class<IncrementalJdbcMigration> getImplementedInterface() {
            return IncrementalJdbcMigration.class;
        }

        @Override
        protected IncrementalJdbcMigrationExecutor createExecutor(IncrementalJdbcMigration migration) {
            // Each migration gets its own executor, and all of them share the same enabled and
            // shutdown providers.
            return new IncrementalJdbcMigrationExecutor(enabledStatusProvider, shutdownStatusProvider, migration);
        }
    }


}
