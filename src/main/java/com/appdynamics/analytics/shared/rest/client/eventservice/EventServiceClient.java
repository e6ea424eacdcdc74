/*
 * Declares the event service calls that act on one event type of an account: search, lookup,
 * relevant fields, usage counts by resolution and count, and hiding, unhiding and listing hidden
 * fields.
 */
package com.appdynamics.analytics.shared.rest.client.eventservice;

import com.appdynamics.analytics.shared.rest.dto.HiddenField;
import java.util.List;

public interface EventServiceClient {

    String searchEvents(String accountName, String accessKey, String eventType, String query);

    String getEventType(String accountName, String accessKey, String eventType);

    String relevantFields(String accountName, String accessKey, String eventType, String staQuery);

    /**
     * The usage calls name their String parameters value to value4; DefaultEventServiceClient
     * treats them as account name, access key, event type and resolution, in that order.
     */
    String getEventTypeUsageNumDocumentFragments(String value, String value2, String value3, String value4, int count);

    String getEventTypeUsageNumBytes(String value, String value2, String value3, String value4, int count);

    Object hideFields(String accountName, String accessKey, String eventType, List<HiddenField> fields);

    Object unhideField(String accountName, String accessKey, String eventType, String fieldName);

    Object unhideFields(String accountName, String accessKey, String eventType, List<String> fieldNames);

    List<HiddenField> listHiddenFields(String accountName, String accessKey, String eventType);

    /**
     * Registers creators of event types that are created on first use when an account lacks them.
     */
    void registerEventTypeCreator(com.appdynamics.analytics.shared.rest.client.eventservice.creator.EventTypeCreator... creators);
}
