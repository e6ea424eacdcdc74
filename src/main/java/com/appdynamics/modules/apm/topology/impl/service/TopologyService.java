/*
 * Runs the entity-store metadata service for topology and ties an entity-search migration handler
 * to its lifecycle, exposed under a fixed REST path as a Guice singleton. Startup runs the base
 * service first and then the handler, and shutdown stops the handler before the base, so the
 * handler runs only within the base service's lifetime.
 */
package com.appdynamics.modules.apm.topology.impl.service;

import com.appdynamics.modules.apm.topology.impl.migration.TopologyEntitySearchMigrationHandler;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.lifecycle.TopologyPersistenceLifecycleListener;
import com.appdynamics.platform.services.common.configuration.BaseServiceConfiguration;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.impl.service.BaseMetadataServiceImpl;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import javax.ws.rs.Path;

@Singleton
@Path("v1/topologyservice/entitystoreadministration")
public class TopologyService extends BaseMetadataServiceImpl<TopologyPersistenceLifecycleListener> {

  private TopologyEntitySearchMigrationHandler entitySearchMigrationHandler;

  @Inject
  public TopologyService(TopologyPersistenceLifecycleListener persistenceLifecycleListener,
                         EntityHelper entityHelper,
                         TopologyEntitySearchMigrationHandler entitySearchMigrationHandler) {
    super(persistenceLifecycleListener, entityHelper);
    this.entitySearchMigrationHandler = entitySearchMigrationHandler;
  }

  @Override
  protected void runInternal(BaseServiceConfiguration serviceConfiguration) {
    super.runInternal(serviceConfiguration);
    // The handler starts only after the base startup has returned, and it gets the persistence
    // configuration taken from the same service configuration.
    entitySearchMigrationHandler.run(serviceConfiguration.getServicePersistenceConfiguration());
  }

  @Override
  protected void stopInternal(BaseServiceConfiguration serviceConfiguration) {
    // This is the reverse of the startup order: the handler stops while the base service is still
    // running.
    entitySearchMigrationHandler.stop(serviceConfiguration.getServicePersistenceConfiguration());
    super.stopInternal(serviceConfiguration);
  }
}
