package com.appdynamics.analytics.shared.rest.client.adql;

public class SchemaNameConstants {

    public static final String INTERNAL_EUM_EVENT_TYPES = "internalEumEventTypes";
    public static final String SCHEMA_NAME_FRIENDLY_MAPPINGS = "schemaNameFriendlyMappings";
    public static final String INTERNAL_EVENT_SCHEMA_NAMES = "internalEventSchemaNames";
}
