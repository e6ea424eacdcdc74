/*
 * A Guice module that adds the JDBI DAO creators for configuration data into a multibound set of
 * DaoCreator instances. That set is injected wherever a Set of DaoCreator is requested. Besides
 * the rule, scope, backend properties and backend config creators, it adds one generic
 * relationship DAO creator for each relationship type id listed.
 */
package com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.config.model.ConfigMetadata;
import com.appdynamics.platform.services.configuration.impl.business.InternalMetadata;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.jdbi.dao.DefaultJdbiEntityRelationshipDao;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

/***
 * Configuration dao module registers the jdbi implementations of the configuration dao classes
 */
public class JdbiConfigurationDaoModule extends AbstractModule {

    /**
     * Each addBinding call adds one element to the shared set. Creators added by other modules
     * into the same set type are merged with these.
     */
    @Override
    protected void configure() {

        //
        // Define the set of DAO creators that we implement
        //

        Multibinder<DaoCreator> daoCreatorMultibinder = Multibinder.newSetBinder(binder(), DaoCreator.class);
        // The config rule DAO contributes two creators, a plain one and a TX_CREATOR, and both are
        // registered.
        daoCreatorMultibinder.addBinding().toInstance(JDBIConfigRuleDao.CREATOR);
        daoCreatorMultibinder.addBinding().toInstance(JDBIConfigRuleDao.TX_CREATOR);
        daoCreatorMultibinder.addBinding().toInstance(JDBIConfigurationScopeDao.CREATOR);
        daoCreatorMultibinder.addBinding().toInstance(JdbiBackendPropertiesDao.CREATOR);
        daoCreatorMultibinder.addBinding().toInstance(JdbiBackendConfigDao.CREATOR);

        // Relationship dao
        daoCreatorMultibinder.addBinding().toInstance(DefaultJdbiEntityRelationshipDao.makeCreator(ConfigMetadata.RULE_APP_ENTITY_RELATIONSHIP_TYPE_ID));
        // Each generic relationship creator is parameterised by its relationship type id: eight in
        // all, seven from ConfigMetadata and the last one for backend config rules from
        // InternalMetadata.
        daoCreatorMultibinder.addBinding().toInstance(DefaultJdbiEntityRelationshipDao.makeCreator(ConfigMetadata.RULE_SCOPE_ENTITY_RELATIONSHIP_TYPE_ID));
        daoCreatorMultibinder.addBinding().toInstance(DefaultJdbiEntityRelationshipDao.makeCreator(ConfigMetadata.SCOPE_APP_ENTITY_RELATIONSHIP_TYPE_ID));
        daoCreatorMultibinder.addBinding().toInstance(DefaultJdbiEntityRelationshipDao.makeCreator(ConfigMetadata.TIER_RULE_ENTITY_RELATIONSHIP_TYPE_ID));
        daoCreatorMultibinder.addBinding().toInstance(DefaultJdbiEntityRelationshipDao.makeCreator(ConfigMetadata.DEFAULT_SCOPE_ACCOUNT_ENTITY_RELATIONSHIP_TYPE_ID));
        daoCreatorMultibinder.addBinding().toInstance(DefaultJdbiEntityRelationshipDao.makeCreator(ConfigMetadata.SCOPE_TIER_EXCLUDE_ENTITY_RELATIONSHIP_TYPE_ID));
        daoCreatorMultibinder.addBinding().toInstance(DefaultJdbiEntityRelationshipDao.makeCreator(ConfigMetadata.SCOPE_TIER_INCLUDE_ENTITY_RELATIONSHIP_TYPE_ID));
        daoCreatorMultibinder.addBinding().toInstance(DefaultJdbiEntityRelationshipDao.makeCreator(InternalMetadata.BACKEND_CONFIG_RULE_APP_ENTITY_RELATIONSHIP_TYPE_ID));
    }

}
