/*
 * Holds the entity store type ids of the topology entities and relationships as static constants,
 * in a class that is never instantiated. Most ids come from type(), which appends a simple class
 * name to MODEL_PACKAGE and turns the result into a NameEntityId. The application–memory-pool
 * relationship instead comes from MdsMetadata.createRelationshipId over two entity type ids.
 * Static fields initialize top to bottom, so an id derived from others must be declared after
 * them.
 */
package com.appdynamics.modules.apm.topology.model;

import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;

/**
 * Type ids of the topology entities and of their relationships. An entity type id is the fully
 * qualified name of its entity class, and so is the id of a relationship that has its own item class.
 */
public class TopologyMetadata {

    /**
     * Ends with a dot so that type("TierEntity") yields
     * com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity.
     */
    private static final String MODEL_PACKAGE = "com.appdynamics.modules.apm.topology.impl.persistenceapi.model.";

    /**
     * Applications whose name starts with one of these reserved prefixes are internal and hidden.
     */
    public static final String[] HIDDEN_APPLICATION_NAMES = {"_internal_"};

    /**
     * Private because the class only holds static constants.
     */
    private TopologyMetadata() {
    }

    /**
     * Entity type ids, each the model package plus the entity class name; renaming a string here
     * changes the id itself.
     */
    public static final NameEntityId APPLICATION_ENTITY_TYPE_ID = type("ApplicationEntity");
    public static final NameEntityId TIER_ENTITY_TYPE_ID = type("TierEntity");
    public static final NameEntityId NODE_ENTITY_TYPE_ID = type("NodeEntity");
    public static final NameEntityId MACHINE_ENTITY_TYPE_ID = type("MachineEntity");
    public static final NameEntityId APP_AGENT_ENTITY_TYPE_ID = type("AppAgentEntity");
    public static final NameEntityId BUSINESS_TRANSACTION_ENTITY_TYPE_ID = type("BusinessTransactionEntity");
    public static final NameEntityId BACKEND_ENTITY_TYPE_ID = type("BackendEntity");
    public static final NameEntityId THREAD_ENTITY_TYPE_ID = type("ThreadEntity");
    public static final NameEntityId MEMORY_POOL_ENTITY_TYPE_ID = type("MemoryPoolEntity");
    public static final NameEntityId ERROR_ENTITY_TYPE_ID = type("ErrorEntity");
    public static final NameEntityId MEMORY_ENTITY_TYPE_ID = type("MemoryEntity");
    public static final NameEntityId COLLECTIONS_ENTITY_TYPE_ID = type("CollectionsEntity");
    public static final NameEntityId SERVICE_ENDPOINT_ENTITY_TYPE_ID = type("ServiceEndpointEntity");
    public static final NameEntityId STACK_TRACE_ENTITY_TYPE_ID = type("StackTraceEntity");
    public static final NameEntityId TRACKED_OBJECT_ENTITY_TYPE_ID = type("TrackedObjectEntity");

    /**
     * Relationship ids built the same way from their item class names, such as
     * TierNodeEntityRelationshipItem under the model package.
     */
    public static final NameEntityId APPLICATION_TIER_ENTITY_RELATIONSHIP_TYPE_ID = type("ApplicationTierEntityRelationshipItem");
    public static final NameEntityId Tier_TierNodeRelationship_Node_ENTITY_RELATIONSHIP_ID = type("TierNodeEntityRelationshipItem");
    public static final NameEntityId Node_appAgent_AppAgent_ENTITY_RELATIONSHIP_TYPE_ID = type("NodeAppAgentEntityRelationshipItem");
    public static final NameEntityId Machine_MachineNodeRelationship_Node_ENTITY_RELATIONSHIP_ID = type("MachineNodeEntityRelationshipItem");
    public static final NameEntityId BT_APP_ENTITY_RELATIONSHIP_ID = type("BTApplicationEntityRelationshipItem");
    public static final NameEntityId BT_ORIGINATING_TIER_ENTITY_RELATIONSHIP_ID = type("BTOriginatingTierEntityRelationshipItem");
    public static final NameEntityId BACKEND_APP_ENTITY_RELATIONSHIP_ID = type("BackendApplicationEntityRelationshipItem");

    /**
     * Built from the application and memory pool type ids plus the name appMemoryPool rather than
     * from an item class name. It must stay below both of those fields: static fields initialize
     * in order, and from an earlier position it would read them as null.
     */
    public static final NameEntityId APP_MEMORY_POOL_RELATIONSHIP_ID =
            MdsMetadata.createRelationshipId(APPLICATION_ENTITY_TYPE_ID, MEMORY_POOL_ENTITY_TYPE_ID, "appMemoryPool");

    /**
     * Qualifies a simple class name with MODEL_PACKAGE and asks EntityId.createEntityId for a
     * NameEntityId of that name.
     */
    private static NameEntityId type(String simpleClassName) {
        return EntityId.createEntityId(MODEL_PACKAGE + simpleClassName, NameEntityId.class);
    }
}
