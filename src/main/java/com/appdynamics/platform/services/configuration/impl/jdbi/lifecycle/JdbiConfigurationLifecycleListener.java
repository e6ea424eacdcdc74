/*
 * Registers the configuration service's entity types with the entity store lifecycle. The
 * constructor passes the entity store listener and the meta-metadata resource to the base
 * listener, which asks this subclass through getTypes and getConfigurations what to register. The
 * rule and scope type descriptors are supplied, and no lifecycle configurations are added. The
 * class is a Guice singleton, so every injection of it shares one instance.
 */
package com.appdynamics.platform.services.configuration.impl.jdbi.lifecycle;

import com.appdynamics.platform.services.config.model.ConfigMetadata;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.lifecycle.ConfigurationPersistenceLifecycleListener;
import com.appdynamics.platform.services.entitystore.EntityStoreLifecycleListener;
import com.appdynamics.platform.services.entitystore.impl.lifecycle.BaseEntityStoreLifecycleListener;
import com.appdynamics.platform.services.metametadata.MetaMetadataResource;
import com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Singleton
public class JdbiConfigurationLifecycleListener extends BaseEntityStoreLifecycleListener
        implements ConfigurationPersistenceLifecycleListener {

    @Inject
    public JdbiConfigurationLifecycleListener(EntityStoreLifecycleListener entityStore, MetaMetadataResource metaMetadataResource) {
        super(entityStore, metaMetadataResource);
    }

    @Override
    protected List<MetaMetadataModel.EntityTypeDTO> getTypes() {
        // The capacity of 2 matches the two type descriptors added below.
        List<MetaMetadataModel.EntityTypeDTO> list = new ArrayList<>(2);

        // Rule and scope entity types are built from the ids in ConfigMetadata, the same ids the
        // rule entity passes to its base class.
        list.add(buildEntityTypeDto(ConfigMetadata.CONFIG_RULE_ENTITY_TYPE_ID));
        list.add(buildEntityTypeDto(ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID));

        return list;
    }

    @Override
    protected List<MetaMetadataModel.EntityLifecycleConfiguration> getConfigurations() {
        // No per-type lifecycle configuration is contributed, so an empty immutable list is
        // returned; callers cannot add to it.
        return Collections.emptyList();
    }
}
