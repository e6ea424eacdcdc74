/*
 * Registers a DaoCreator in a Guice set binding for each topology entity type and each topology
 * relationship type. Anything that injects the set of DaoCreator can then build a JDBI DAO per
 * persistable type id on demand. Entity DAOs are added first and relationship DAOs after. The set
 * itself carries no ordering guarantee.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.jdbi.dao.DefaultJdbiEntityRelationshipDao;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

/**
 * The jdbi topology module
 */
public class JdbiTopologyDaoModule extends AbstractModule {

    @Override
    protected void configure() {
       // Contributes to the shared Set<DaoCreator> binding, so other modules can add their own
       // creators to the same set.
       final Multibinder<DaoCreator> daoCreatorMultibinder = Multibinder.newSetBinder(binder(), DaoCreator.class);

        //entities
       daoCreatorMultibinder.addBinding().toInstance(JdbiAppAgentDao.CREATOR);
       // Each CREATOR constant is a static instance, so the same factory object is bound for the
       // life of the injector.
       daoCreatorMultibinder.addBinding().toInstance(JdbiApplicationDao.CREATOR);
       daoCreatorMultibinder.addBinding().toInstance(JdbiBackendDao.CREATOR);
       daoCreatorMultibinder.addBinding().toInstance(JdbiBusinessTransactionDao.CREATOR);
       daoCreatorMultibinder.addBinding().toInstance(JdbiMachineDao.CREATOR);
       daoCreatorMultibinder.addBinding().toInstance(JdbiNodeDao.CREATOR);
       daoCreatorMultibinder.addBinding().toInstance(JdbiThreadDao.CREATOR);
       daoCreatorMultibinder.addBinding().toInstance(JdbiTierDao.CREATOR);
       daoCreatorMultibinder.addBinding().toInstance(JdbiMemoryPoolDao.CREATOR);

       //Relationships
       daoCreatorMultibinder.addBinding().toInstance(JdbiApplicationTierEntityRelationshipDao.CREATOR);
       daoCreatorMultibinder.addBinding().toInstance(JdbiBackendApplicationEntityRelationshipDao.CREATOR);
       daoCreatorMultibinder.addBinding().toInstance(JdbiBTApplicationEntityRelationshipDao.CREATOR);
       daoCreatorMultibinder.addBinding().toInstance(JdbiBTOriginatingTierEntityRelationshipDao.CREATOR);
       daoCreatorMultibinder.addBinding().toInstance(JdbiMachineNodeEntityRelationshipItemDao.CREATOR);
       daoCreatorMultibinder.addBinding().toInstance(JdbiNodeAppAgentEntityRelationshipItemDao.CREATOR);
       // Makes the tier–node DAO available under the Tier_TierNodeRelationship_Node relationship
       // id that its CREATOR reports.
       daoCreatorMultibinder.addBinding().toInstance(JdbiTierNodeEntityRelationshipItemDao.CREATOR);
        // This relationship has no dedicated DAO class here. Its creator is built from the type id
        // alone, through the generic relationship DAO.
        daoCreatorMultibinder.addBinding().toInstance(DefaultJdbiEntityRelationshipDao.makeCreator(TopologyMetadata.APP_MEMORY_POOL_RELATIONSHIP_ID));

    }
}
