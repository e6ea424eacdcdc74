package com.appdynamics.analytics.shared.rest.client.addl;

public interface SchemaManagementClient {

    String getEventSchema(String accountName, String accessKey, String eventType);

    String getEventSchemaNames(String accountName, String accessKey);

    void createEventSchema(String accountName, String accessKey, String eventType, String eventSchemaJson);

    /**
     * @return the schema as it is after the update
     */
    String updateEventSchema(String accountName, String accessKey, String eventType, String eventSchemaJson);

    void deleteEventSchema(String accountName, String accessKey, String eventType);
}
