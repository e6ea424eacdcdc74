/*
 * Supplies the topology module's entity types to the shared entity-store lifecycle base class,
 * which Guice builds from an entity-store listener and a meta-metadata resource. getTypes reports
 * six types, each built by the base class's buildEntityTypeDto: application, machine, node, tier,
 * app agent and business transaction. getConfigurations reports no lifecycle configurations.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.lifecycle;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.lifecycle.TopologyPersistenceLifecycleListener;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.entitystore.EntityStoreLifecycleListener;
import com.appdynamics.platform.services.entitystore.impl.lifecycle.BaseEntityStoreLifecycleListener;
import com.appdynamics.platform.services.metametadata.MetaMetadataResource;
import com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * As a Guice singleton, every injection point shares one listener instance.
 */
@Singleton
public class JdbiTopologyLifecycleListener extends BaseEntityStoreLifecycleListener implements TopologyPersistenceLifecycleListener {

	@Inject
	public JdbiTopologyLifecycleListener(EntityStoreLifecycleListener entityStore,
																			 MetaMetadataResource metadataResource) {
		super(entityStore, metadataResource);
	}

	protected List<MetaMetadataModel.EntityTypeDTO> getTypes() {
		// The capacity of 6 matches the six types added below. Adding a type only makes the list
		// grow past its initial size.
		List<MetaMetadataModel.EntityTypeDTO> list = new ArrayList<>(6);
		list.add(buildEntityTypeDto(TopologyMetadata.APPLICATION_ENTITY_TYPE_ID));
		list.add(buildEntityTypeDto(TopologyMetadata.MACHINE_ENTITY_TYPE_ID));
		list.add(buildEntityTypeDto(TopologyMetadata.NODE_ENTITY_TYPE_ID));
		list.add(buildEntityTypeDto(TopologyMetadata.TIER_ENTITY_TYPE_ID));
		list.add(buildEntityTypeDto(TopologyMetadata.APP_AGENT_ENTITY_TYPE_ID));
		list.add(buildEntityTypeDto(TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID));
		return list;
	}

	protected List<MetaMetadataModel.EntityLifecycleConfiguration> getConfigurations() {
		// Collections.emptyList is immutable, so callers cannot add configurations to the returned
		// list.
		return Collections.emptyList();
	}
}
