package com.appdynamics.platform.services.entitystore.jdbi.dao;

import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.jdbi.tx.JdbiTransactionSupport;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionSupport;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

/**
 * Binds the JDBI transaction support of the entity store and the DAOs of its journals.
 */
public class JdbiEntityStoreModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(JdbiTransactionSupport.class);
        bind(EntityStoreTransactionSupport.class).to(JdbiTransactionSupport.class);
        // DAOs of the entity and relationship journals kept by every JDBI entity store.
        Multibinder<DaoCreator> daoCreators = Multibinder.newSetBinder(binder(), DaoCreator.class);
        daoCreators.addBinding().toInstance(JdbiEntityJournalItemDao.CREATOR);
        daoCreators.addBinding().toInstance(JdbiEntityRelationshipJournalItemDao.CREATOR);
    }
}
