/*
 * Guice module that binds the transaction helper and the migration DAO to themselves, so both can
 * be injected without an interface binding.
 */
package com.appdynamics.platform.services.entitysearch.migration;

import com.appdynamics.platform.services.entitysearch.migration.jdbi.JdbiEntitySearchMigrationDao;
import com.appdynamics.platform.services.entitystore.impl.tx.TransactionHelper;
import com.google.inject.AbstractModule;

public class JdbiEntitySearchMigrationModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(TransactionHelper.class);
        bind(JdbiEntitySearchMigrationDao.class);
    }
}
