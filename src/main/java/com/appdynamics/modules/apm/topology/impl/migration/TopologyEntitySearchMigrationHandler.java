/*
 * Sets up the shared entity-search migration for topology. It names the module and the entity
 * types whose search data is migrated, and tracks a started or stopped state around the base
 * class's run and stop. run marks STARTED before delegating, stop marks STOPPED only after the
 * base stop returns, and getCurrentState reports that field.
 */
package com.appdynamics.modules.apm.topology.impl.migration;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.common.LifecycleState;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;
import com.appdynamics.platform.services.entitysearch.migration.BaseEntitySearchMigrationHandler;
import com.appdynamics.platform.services.threads.ThreadPoolFactory;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopologyEntitySearchMigrationHandler
  extends BaseEntitySearchMigrationHandler<EntityStorePersistenceConfiguration> {

  private static final Logger log = LoggerFactory.getLogger(TopologyEntitySearchMigrationHandler.class);

  private static final String SUBSCRIBER_DISPLAY_NAME = "TopologyEntitySearchMigrationHandler-Subscriber";

  /**
   * Covers four types: application, tier, node and business transaction. The machine and app-agent
   * types registered by the lifecycle listener are not included.
   */
  private static final Set<String> TOPOLOGY_MIGRATION_ENTITIES = ImmutableSet.of(
    TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString(),
    TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString(),
    TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString(),
    TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID.getIdString());

  /**
   * This stays null until run is first called, so getCurrentState returns null before then.
   */
  private LifecycleState lifecycleState;

  @Inject
  public TopologyEntitySearchMigrationHandler(ThreadPoolFactory threadPoolFactory) {
    super(threadPoolFactory);
  }

  @Override
  public void run(EntityStorePersistenceConfiguration config) {
    lifecycleState = LifecycleState.STARTED;
    super.run(config);
  }

  @Override
  public void stop(EntityStorePersistenceConfiguration config) {
    super.stop(config);
    // The state is set only after super.stop returns. If the base stop throws, the state remains
    // STARTED.
    lifecycleState = LifecycleState.STOPPED;
  }

  @Override
  public LifecycleState getCurrentState() {
    return lifecycleState;
  }

  public String getDisplayName() {
    return SUBSCRIBER_DISPLAY_NAME;
  }

  @Override
  protected String getModuleName() {
    return "mds_topology";
  }

  @Override
  protected Set<String> getEntityTypesForAccount() {
    return TOPOLOGY_MIGRATION_ENTITIES;
  }
}
