package com.appdynamics.platform.services.metricmetadata.model;

import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.metametadata.MetaMetadata;

/**
 * Ids of the metric metadata entity and relationship types, built once when the interface
 * initializes. Relationship ids read the entity ids in their initializers, so each entity id must
 * be declared above every relationship that uses it. The Flow, ReportedAt and Reports
 * relationships join any entity to any entity, not only metric types.
 */
public interface MetricsMetadata {

    //Entity types
    NameEntityId Metric_ENTITY_TYPE_ID = EntityId.createEntityId("com.appdynamics.platform.services.metricmetadata.model.MetricEntity", NameEntityId.class);
    /**
     * MetricContext has following relationships:
     * 1. aggregatedAt: used to describe the entity type at which the metrics are aggregated
     * 2. metric: used to describe the relationship from MetricContext to Metric
     * 3. associatedEntity: used to describe the relationship from MetricContext to an entity type
     * 4. category: used to describe the relationship from MetricContext to Category
     */
    NameEntityId MetricContext_ENTITY_TYPE_ID = EntityId.createEntityId("com.appdynamics.platform.services.metricmetadata.model.MetricContextEntity", NameEntityId.class);


    /**
     * Must stay above the category relationship ids that reference it.
     */
    NameEntityId Category_ENTITY_TYPE_ID = EntityId.createEntityId("com.appdynamics.platform.services.metricmetadata.model.CategoryEntity", NameEntityId.class);


    //Relationships
    /**
     * MetricContext aggregatedAt
     */
    NameEntityId MetricContext_AggregatedAt_RELATIONSHIP_TYPE_ID = MdsMetadata.createRelationshipId(MetricContext_ENTITY_TYPE_ID, MetaMetadata.EntityType_ENTITY_TYPE_ID, "MetricContextAggregatedAtRelationship");

    /**
     * MetricContext metric
     */
    NameEntityId MetricContext_Metric_RELATIONSHIP_TYPE_ID = MdsMetadata.createRelationshipId(MetricContext_ENTITY_TYPE_ID, Metric_ENTITY_TYPE_ID, "MetricContextMetricRelationship");
    /**
     * MetricContext associatedEntity
     */
    NameEntityId MetricContext_AssociatedEntity_RELATIONSHIP_TYPE_ID = MdsMetadata.createRelationshipId(MetricContext_ENTITY_TYPE_ID, MetaMetadata.EntityType_ENTITY_TYPE_ID, "associatedEntityRelationship");
    /**
     * MetricContext category
     */
    NameEntityId Metric_Category_RELATIONSHIP_TYPE_ID = MdsMetadata.createRelationshipId(MetricContext_ENTITY_TYPE_ID, Category_ENTITY_TYPE_ID, "MetricCategoryRelationship");
    /**
     * MetricContext category
     */
    NameEntityId MetricContext_Category_RELATIONSHIP_TYPE_ID = MdsMetadata.createRelationshipId(MetricContext_ENTITY_TYPE_ID, Category_ENTITY_TYPE_ID, "MetricContextCategoryRelationship");


    /**
     * The id is a fixed class-name string, so renaming or moving a class leaves the id unchanged.
     */
    NameEntityId METRIC_PATH_ENTITY_TYPE_ID = EntityId.createEntityId("com.appdynamics.platform.services.metricmetadata.model.MetricPathEntity", NameEntityId.class);
    NameEntityId EXIT_ENTITY_TYPE_ID = EntityId.createEntityId("com.appdynamics.platform.services.metricmetadata.model.ExitEntity", NameEntityId.class);

    /**
     * Flow relationships between entities
     */
    NameEntityId Flow_RELATIONSHIP_ID = MdsMetadata.createRelationshipId(MdsMetadata.Entity_ENTITY_TYPE_ID, MdsMetadata.Entity_ENTITY_TYPE_ID, "FlowRelationship");

    /**
     * ReportedAt relationships between entities
     */
    NameEntityId ReportedAt_RELATIONSHIP_ID = MdsMetadata.createRelationshipId(MdsMetadata.Entity_ENTITY_TYPE_ID, MdsMetadata.Entity_ENTITY_TYPE_ID, "ReportedAtRelationship");
    /**
     * Reports relationships between entities
     */
    NameEntityId Reports_RELATIONSHIP_ID = MdsMetadata.createRelationshipId(MdsMetadata.Entity_ENTITY_TYPE_ID, MdsMetadata.Entity_ENTITY_TYPE_ID, "ReportsRelationship");

}
