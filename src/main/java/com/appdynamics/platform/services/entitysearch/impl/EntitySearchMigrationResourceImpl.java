package com.appdynamics.platform.services.entitysearch.impl;

import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.services.entitysearch.api.EntitySearchMigrationResource;
import com.appdynamics.platform.services.entitysearch.api.MigrationUpdateConfig;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Set;

import javax.sql.DataSource;

import org.skife.jdbi.v2.DBI;

/**
 * The migration state of the entity search index, kept in the controller database: the entity
 * types each module migrates, and per account and module which of them are migrated. An account
 * whose rows are all complete (or that has none) is migrated.
 */
@Singleton
public class EntitySearchMigrationResourceImpl implements EntitySearchMigrationResource {

    private final DBI dbi;
    private final JdbiEntitySearchStatusDao statusDao = new JdbiEntitySearchStatusDao();

    @Inject
    public EntitySearchMigrationResourceImpl(@ControllerDataSource DataSource dataSource) {
        this.dbi = new DBI(dataSource);
    }

    /**
     * With an entity type, records the state of that type (adding its row when missing); without
     * one, the state of every type of the module for the account.
     */
    @Override
    public void updateStatus(String accountId, MigrationUpdateConfig migrationUpdateConfig) {
        long now = System.currentTimeMillis();
        dbi.withHandle(handle -> {
            if (migrationUpdateConfig.getEntityType() != null) {
                statusDao.updateStatus(handle, accountId, migrationUpdateConfig.getModuleName(),
                        migrationUpdateConfig.getEntityType(), migrationUpdateConfig.isCompleted(), now);
            } else {
                statusDao.updateModuleStatusForAccount(handle, accountId, migrationUpdateConfig.getModuleName(),
                        migrationUpdateConfig.isCompleted(), now);
            }
            return null;
        });
    }

    @Override
    public void updateStatusForModule(MigrationUpdateConfig migrationUpdateConfig) {
        long now = System.currentTimeMillis();
        dbi.withHandle(handle -> {
            if (migrationUpdateConfig.getEntityType() != null) {
                statusDao.updateModuleTypeStatus(handle, migrationUpdateConfig.getModuleName(),
                        migrationUpdateConfig.getEntityType(), migrationUpdateConfig.isCompleted(), now);
            } else {
                statusDao.updateModuleStatus(handle, migrationUpdateConfig.getModuleName(),
                        migrationUpdateConfig.isCompleted(), now);
            }
            return null;
        });
    }

    @Override
    public boolean statusForAccount(String accountId) {
        return !dbi.withHandle(handle -> statusDao.isIncompleteForAccount(handle, accountId));
    }

    @Override
    public void registerEntityTypesForModule(String moduleName, Set<String> entityTypes) {
        dbi.withHandle(handle -> {
            statusDao.registerEntityTypes(handle, moduleName, entityTypes);
            return null;
        });
    }

    @Override
    public void addModuleForAccount(String accountId, String moduleName) {
        long now = System.currentTimeMillis();
        dbi.withHandle(handle -> {
            statusDao.addModuleForAccount(handle, accountId, moduleName, now);
            return null;
        });
    }

    @Override
    public void deleteModuleForAccount(String accountId, String moduleName) {
        dbi.withHandle(handle -> {
            statusDao.deleteModuleForAccount(handle, accountId, moduleName);
            return null;
        });
    }
}
