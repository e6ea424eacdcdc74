package com.appdynamics.platform.services.entitystore.jdbi.dao;

import com.appdynamics.platform.services.entitystore.jdbi.tx.JdbiTransactionSupport;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionSupport;
import com.google.inject.AbstractModule;

/**
 * Binds the JDBI transaction support of the entity store.
 */
public class JdbiEntityStoreModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(JdbiTransactionSupport.class);
        bind(EntityStoreTransactionSupport.class).to(JdbiTransactionSupport.class);
    }
}
