package com.appdynamics.analytics.shared.rest.client.addl;

public interface SchemaManagementClient {

    String getEventSchema(String accountName, String accessKey, String eventType);

    String getEventSchemaNames(String accountName, String accessKey);
}
