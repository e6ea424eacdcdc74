/*
 * Base for entity-store lifecycle listeners. On run, it starts the entity store admin, registers
 * each entity type supplied by the subclass, and then registers all of the subclass's lifecycle
 * configurations as one batch. Stop only stops the admin. A nested builder makes lifecycle
 * configuration DTOs whose values can be replaced by system properties keyed by service name and
 * entity short name.
 */
package com.appdynamics.platform.services.entitystore.impl.lifecycle;

import com.appdynamics.platform.services.common.BaseLifecycleListenerImpl;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.EntityStoreLifecycleListener;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.metametadata.MetaMetadataResource;
import com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel;

import java.util.Arrays;
import java.util.List;

public abstract class BaseEntityStoreLifecycleListener extends BaseLifecycleListenerImpl<EntityStorePersistenceConfiguration> {

    private EntityStoreLifecycleListener entityStoreAdmin;
    private MetaMetadataResource metadataResource;

    public BaseEntityStoreLifecycleListener(
        EntityStoreLifecycleListener entityStoreAdmin,
        MetaMetadataResource metadataResource
    ) {
        this.entityStoreAdmin = entityStoreAdmin;
        this.metadataResource = metadataResource;
    }

    @Override
    protected void runInternal(EntityStorePersistenceConfiguration config) {
        // The admin is started before any type or configuration is registered with the metadata
        // resource.
        entityStoreAdmin.run(config);

        // Subclass hook; each returned type is registered with a separate call, and an empty list
        // registers none.
        List<MetaMetadataModel.EntityTypeDTO> types = getTypes();
        for (MetaMetadataModel.EntityTypeDTO type : types) {
            metadataResource.registerType(type);
        }

        // All configurations go into one DTO and one registration call; an empty list still
        // registers an empty batch.
        MetaMetadataModel.EntityLifecycleConfigurations configurations =
            buildEntityLifecycleConfigurationsDto(getConfigurations());
        metadataResource.registerEntityLifecycleConfigurations(configurations);
    }

    @Override
    protected void stopInternal(EntityStorePersistenceConfiguration config) {
        // Only stops the admin; types and configurations registered in runInternal are not
        // unregistered here.
        entityStoreAdmin.stop(config);
    }

    protected abstract List<MetaMetadataModel.EntityTypeDTO> getTypes();
    protected abstract List<MetaMetadataModel.EntityLifecycleConfiguration> getConfigurations();

    protected static MetaMetadataModel.EntityTypeDTO buildEntityTypeDto(NameEntityId typeId) {
        // The DTO carries only the name, taken from the id string of the type id.
        return MetaMetadataModel.EntityTypeDTO.newBuilder().setName(typeId.getIdString()).build();
    }

    private MetaMetadataModel.EntityLifecycleConfigurations buildEntityLifecycleConfigurationsDto(List<MetaMetadataModel.EntityLifecycleConfiguration> configurations) {
        MetaMetadataModel.EntityLifecycleConfigurations.Builder builder = MetaMetadataModel.EntityLifecycleConfigurations.newBuilder();
        // Adds the configurations in list order.
        for (MetaMetadataModel.EntityLifecycleConfiguration configuration : configurations) {
            builder.addConfigurations(configuration);
        }
        return builder.build();
    }

    // Builds a lifecycle configuration dto whose values can be overridden by system properties
    protected static class EntityConfigurationDtoCheckingOverrideBuilder {
        // AIP private properties
        private static final String PROPERTY_AIP_OVERFLOW_LIMIT_ENTITY_SUPPORT = "appdynamics.aip.%s.entityLifecycleConfiguration.%s.overflowLimitEntitySupport";
        /**
         * Each template takes the service name and then the entity short name. For example,
         * service svc and entity type com.acme.Node give
         * appdynamics.aip.svc.entityLifecycleConfiguration.Node.overflowLimit.
         */
        private static final String PROPERTY_AIP_OVERFLOW_LIMIT = "appdynamics.aip.%s.entityLifecycleConfiguration.%s.overflowLimit";
        private static final String PROPERTY_AIP_CREATE_RATE_LIMIT_PER_MINUTE = "appdynamics.aip.%s.entityLifecycleConfiguration.%s.createRateLimitPerMinute";
        private static final String PROPERTY_AIP_SOFT_DELETE_INTERVAL_MILLIS = "appdynamics.aip.%s.entityLifecycleConfiguration.%s.softDeleteIntervalMillis";
        private static final String PROPERTY_AIP_HARD_DELETE_INTERVAL_MILLIS = "appdynamics.aip.%s.entityLifecycleConfiguration.%s.hardDeleteIntervalMillis";

        private String service;
        /**
         * Last dot-separated segment of entityType; it fills the second slot of every property
         * name.
         */
        private String entityName;
        private String entityType;
        /**
         * These fields hold the resolved values, whether they came from a system property or from
         * the argument passed in.
         */
        private boolean overflowLimitEntitySupport;
        private int overflowLimit;
        private int createRateLimitPerMinute;
        private long softDeleteIntervalMillis;
        private long hardDeleteIntervalMillis;

        /**
         * Private, so instances come only from newBuilder.
         */
        private EntityConfigurationDtoCheckingOverrideBuilder(String service) {
            this.service = service;
        }

        public static EntityConfigurationDtoCheckingOverrideBuilder newBuilder(String service) {
            return new EntityConfigurationDtoCheckingOverrideBuilder(service);
        }

        /**
         * Must be called before the other setters, because they build property names from
         * entityName; called later, the name would contain null. For example, com.acme.Node gives
         * Node, and a string with no dots is used whole.
         */
        public EntityConfigurationDtoCheckingOverrideBuilder setEntityType(String entityType) {
            this.entityType = entityType;
            List<String> entityFullPathName = Arrays.asList(entityType.split("\\."));
            this.entityName = entityFullPathName.get(entityFullPathName.size() - 1);
            return this;
        }

        public EntityConfigurationDtoCheckingOverrideBuilder setOverflowLimit(int overflowLimit) {
            String systemPropertyOverflowLimit = String.format(PROPERTY_AIP_OVERFLOW_LIMIT, service, entityName);
            // A set system property wins over the argument; the argument is used as the default
            // text.
            String overflowLimitString = System.getProperty(systemPropertyOverflowLimit, String.valueOf(overflowLimit));

            // A non-numeric property value throws NumberFormatException here.
            this.overflowLimit = Integer.parseInt(overflowLimitString);
            return this;
        }

        public EntityConfigurationDtoCheckingOverrideBuilder setOverflowLimitEntitySupport(
            boolean overflowLimitEntitySupport
        ) {
            String systemPropertyOverflowLimitEntitySupport =
                String.format(PROPERTY_AIP_OVERFLOW_LIMIT_ENTITY_SUPPORT, service, entityName);
            String overflowLimitEntitySupportString = System.getProperty(
                systemPropertyOverflowLimitEntitySupport,
                String.valueOf(overflowLimitEntitySupport)
            );

            // Unlike the numeric setters this never throws; any value other than true, in any
            // case, becomes false.
            this.overflowLimitEntitySupport = Boolean.parseBoolean(overflowLimitEntitySupportString);
            return this;
        }

        public EntityConfigurationDtoCheckingOverrideBuilder setCreateRateLimitPerMinute(
            int createRateLimitPerMinute
        ) {
            String systemPropertyCreateRateLimitPerMinute =
                String.format(PROPERTY_AIP_CREATE_RATE_LIMIT_PER_MINUTE, service, entityName);
            String createRateLimitPerMinuteString =
                System.getProperty(systemPropertyCreateRateLimitPerMinute, String.valueOf(createRateLimitPerMinute));

            this.createRateLimitPerMinute = Integer.parseInt(createRateLimitPerMinuteString);
            return this;
        }

        public EntityConfigurationDtoCheckingOverrideBuilder setSoftDeleteIntervalMillis(long softDeleteIntervalMillis) {
            String systemPropertySoftDeleteIntervalMillis =
                String.format(PROPERTY_AIP_SOFT_DELETE_INTERVAL_MILLIS, service, entityName);
            String softDeleteIntervalMillisString =
                System.getProperty(systemPropertySoftDeleteIntervalMillis, String.valueOf(softDeleteIntervalMillis));

            // A non-numeric property value throws NumberFormatException here, as it does for the
            // hard delete interval.
            this.softDeleteIntervalMillis = Long.parseLong(softDeleteIntervalMillisString);
            return this;
        }

        public EntityConfigurationDtoCheckingOverrideBuilder setHardDeleteIntervalMillis(long hardDeleteIntervalMillis) {
            String systemPropertyHardDeleteIntervalMillis =
                String.format(PROPERTY_AIP_HARD_DELETE_INTERVAL_MILLIS, service, entityName);
            String hardDeleteIntervalMillisString =
                System.getProperty(systemPropertyHardDeleteIntervalMillis, String.valueOf(hardDeleteIntervalMillis));

            this.hardDeleteIntervalMillis = Long.parseLong(hardDeleteIntervalMillisString);
            return this;
        }

        /**
         * Fields whose setter was never called go in as 0 or false.
         */
        public MetaMetadataModel.EntityLifecycleConfiguration build() {
            return MetaMetadataModel.EntityLifecycleConfiguration.newBuilder()
                .setEntityType(entityType)
                .setOverflowLimit(overflowLimit)
                .setOverflowLimitEntitySupport(overflowLimitEntitySupport)
                .setCreateRateLimitPerMinute(createRateLimitPerMinute)
                .setSoftDeleteIntervalMillis(softDeleteIntervalMillis)
                .setHardDeleteIntervalMillis(hardDeleteIntervalMillis)
                .build();
        }
    }
}
