/*
 * Adds the DAO creator of each auth entity type to a Guice set binding of DaoCreator, so code that
 * injects that set can build a DAO for any of these types. The CREATOR fields are package-private,
 * which is why this module sits in the same package as the DAOs.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

/**
 * The jdbi auth module: registers the DAO creators of the auth entities.
 */
public class JdbiAuthDaoModule extends AbstractModule {

    @Override
    protected void configure() {
        // A new auth DAO is only reachable through this set once its CREATOR is added below.
        final Multibinder<DaoCreator> daoCreatorMultibinder = Multibinder.newSetBinder(binder(), DaoCreator.class);
        daoCreatorMultibinder.addBinding().toInstance(JdbiAccountDao.CREATOR);
        daoCreatorMultibinder.addBinding().toInstance(JdbiUserDao.CREATOR);
        daoCreatorMultibinder.addBinding().toInstance(JdbiAccountSourceDao.CREATOR);
        daoCreatorMultibinder.addBinding().toInstance(JdbiApiClientDao.CREATOR);
        daoCreatorMultibinder.addBinding().toInstance(JdbiApiKeyDao.CREATOR);
        daoCreatorMultibinder.addBinding().toInstance(JdbiLdapConfigDao.CREATOR);
        daoCreatorMultibinder.addBinding().toInstance(JdbiRevokedTokenDao.CREATOR);
        daoCreatorMultibinder.addBinding().toInstance(JdbiSamlAuthConfigDao.CREATOR);
    }
}
