package com.appdynamics.platform.services.metametadata.impl;

import com.appdynamics.platform.services.metametadata.MetaMetadataResource;
import com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Singleton;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Logger;

/**
 * In-process meta metadata registry: the entity types that services register and the lifecycle
 * configuration (soft/hard delete intervals, overflow limits, create rate limit) of each type.
 * Registrations live as long as the process; services register them again when they start.
 * A later registration of the same type replaces the earlier one.
 */
@Singleton
public class InMemoryMetaMetadataResource implements MetaMetadataResource {

    private static final Logger logger = Logger.getLogger(InMemoryMetaMetadataResource.class.getName());

    private final Set<String> entityTypes = ConcurrentHashMap.newKeySet();
    private final ConcurrentMap<String, MetaMetadataModel.EntityLifecycleConfiguration> lifecycleConfigurations =
            new ConcurrentHashMap<>();

    @Override
    public void registerType(MetaMetadataModel.EntityTypeDTO type) {
        if (type == null || !type.hasName() || type.getName().isEmpty()) {
            throw new IllegalArgumentException("An entity type needs a name");
        }
        if (entityTypes.add(type.getName())) {
            logger.fine("Registered entity type " + type.getName());
        }
    }

    /**
     * Registers each configuration under its entity type (which is registered as well).
     * Configurations without an entity type are rejected before any is stored.
     */
    @Override
    public void registerEntityLifecycleConfigurations(MetaMetadataModel.EntityLifecycleConfigurations configurations) {
        if (configurations == null) {
            throw new IllegalArgumentException("No configurations given");
        }
        for (MetaMetadataModel.EntityLifecycleConfiguration configuration : configurations.getConfigurationsList()) {
            if (!configuration.hasEntityType() || configuration.getEntityType().isEmpty()) {
                throw new IllegalArgumentException("A lifecycle configuration needs an entity type: " + configuration);
            }
        }
        for (MetaMetadataModel.EntityLifecycleConfiguration configuration : configurations.getConfigurationsList()) {
            entityTypes.add(configuration.getEntityType());
            lifecycleConfigurations.put(configuration.getEntityType(), configuration);
        }
    }

    /**
     * The configuration registered for the type, or null when there is none (callers then use
     * their defaults).
     */
    @Override
    public MetaMetadataModel.EntityLifecycleConfiguration getEntityLifecycleConfiguration(String entityType) {
        return entityType == null ? null : lifecycleConfigurations.get(entityType);
    }

    /**
     * The registered entity type names.
     */
    public Set<String> getRegisteredTypes() {
        return ImmutableSet.copyOf(entityTypes);
    }
}
