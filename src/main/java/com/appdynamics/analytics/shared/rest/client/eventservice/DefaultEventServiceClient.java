/*
 * Sends event service requests for one event type through an AnalyticsRestTransport, building each
 * path as /v1/eventtypes/ plus the event type name and a sub-path. Search, event type lookup and
 * relevant fields go through withEventType. On a NotFoundRestException it looks up a creator
 * registered under that event type, PUTs the event type, then repeats the request once; without a
 * creator the exception propagates. The usage and hidden-field calls never retry. Creators live in
 * a concurrent map shared by all calls, so a creator only helps requests made after it was
 * registered.
 */
package com.appdynamics.analytics.shared.rest.client.eventservice;

import com.appdynamics.analytics.client.common.exceptions.NotFoundRestException;
import com.appdynamics.analytics.shared.rest.client.AnalyticsRestTransport;
import com.appdynamics.analytics.shared.rest.client.eventservice.creator.EventTypeCreator;
import com.appdynamics.analytics.shared.rest.dto.HiddenField;
import com.fasterxml.jackson.databind.JavaType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The event type and hidden field calls of the event service over HTTP. An event type that a
 * registered creator knows is created when the account does not have it yet.
 */
public class DefaultEventServiceClient implements EventServiceClient {

    /**
     * The trailing slash lets path() append the name directly, for example log_v1 gives
     * /v1/eventtypes/log_v1.
     */
    private static final String EVENT_TYPES_PATH = "/v1/eventtypes/";

    private final AnalyticsRestTransport transport;
    /**
     * Keyed by the name each creator reports; a creator whose getEventType returns null makes put
     * throw NullPointerException, since ConcurrentHashMap takes no null keys.
     */
    private final Map<String, EventTypeCreator> creatorsByEventType = new ConcurrentHashMap<String, EventTypeCreator>();

    public DefaultEventServiceClient(AnalyticsRestTransport transport) {
        this.transport = transport;
    }

    @Override
    public void registerEventTypeCreator(EventTypeCreator... creators) {
        // Stored in argument order, so of two creators with the same name the later one wins; an
        // empty call changes nothing.
        for (EventTypeCreator creator : creators) {
            creatorsByEventType.put(creator.getEventType(), creator);
        }
    }

    @Override
    public String searchEvents(String accountName, String accessKey, String eventType, String query) {
        // POSTs the query as the body with no parameters; a missing event type that has a
        // registered creator is created first.
        return withEventType(accountName, accessKey, eventType, "POST", "/search", null, query);
    }

    @Override
    public String getEventType(String accountName, String accessKey, String eventType) {
        // The empty sub-path makes this a GET on the event type resource itself.
        return withEventType(accountName, accessKey, eventType, "GET", "", null, null);
    }

    @Override
    public String relevantFields(String accountName, String accessKey, String eventType, String staQuery) {
        return withEventType(accountName, accessKey, eventType, "POST", "/relevantfields", null, staQuery);
    }

    @Override
    public String getEventTypeUsageNumDocumentFragments(String accountName, String accessKey, String eventType,
                                                        String resolution, int count) {
        return usage(accountName, accessKey, eventType, "documentfragments", resolution, count);
    }

    @Override
    public String getEventTypeUsageNumBytes(String accountName, String accessKey, String eventType,
                                            String resolution, int count) {
        return usage(accountName, accessKey, eventType, "bytes", resolution, count);
    }

    private String usage(String accountName, String accessKey, String eventType, String measure, String resolution,
                         int count) {
        // LinkedHashMap keeps resolution before count; a call with measure bytes and count 7 GETs
        // /v1/eventtypes/<type>/usage/bytes with resolution, then count=7.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("resolution", resolution);
        params.put("count", count);
        return transport.execute("GET", accountName, accessKey, path(eventType) + "/usage/" + measure, params, null);
    }

    @Override
    public Object hideFields(String accountName, String accessKey, String eventType, List<HiddenField> fields) {
        // Not routed through withEventType, so a missing event type is not created here.
        return transport.execute("POST", accountName, accessKey, path(eventType) + "/hiddenfields", null, fields);
    }

    @Override
    public Object unhideField(String accountName, String accessKey, String eventType, String fieldName) {
        // Wraps the single name in a one-element list and uses the bulk removal path.
        return unhideFields(accountName, accessKey, eventType, Collections.singletonList(fieldName));
    }

    @Override
    public Object unhideFields(String accountName, String accessKey, String eventType, List<String> fieldNames) {
        return transport.execute("POST", accountName, accessKey, path(eventType) + "/hiddenfields/remove", null,
                fieldNames);
    }

    @Override
    public List<HiddenField> listHiddenFields(String accountName, String accessKey, String eventType) {
        // A Jackson JavaType for List<HiddenField> lets the transport read typed elements rather
        // than generic maps.
        JavaType type = AnalyticsRestTransport.OBJECT_MAPPER.getTypeFactory()
                .constructCollectionType(List.class, HiddenField.class);
        List<HiddenField> fields = transport.read(
                transport.execute("GET", accountName, accessKey, path(eventType) + "/hiddenfields", null, null), type);
        // A null read becomes an empty immutable list, so callers never get null from this method.
        return fields == null ? Collections.<HiddenField>emptyList() : fields;
    }

    private String withEventType(String accountName, String accessKey, String eventType, String method,
                                 String subPath, Map<String, ?> params, Object body) {
        try {
            return transport.execute(method, accountName, accessKey, path(eventType) + subPath, params, body);
        } catch (NotFoundRestException e) {
            EventTypeCreator creator = creatorsByEventType.get(eventType);
            // With no creator for this name the original NotFoundRestException is rethrown
            // unchanged.
            if (creator == null) {
                throw e;
            }
            // The body is a one-entry map from eventType to the creator's name, which equals the
            // name in the path because the creator was looked up by it.
            transport.execute("PUT", accountName, accessKey, path(eventType), null,
                    Collections.singletonMap("eventType", creator.getEventType()));
            // The retry sits outside the try, so a second NotFoundRestException reaches the caller
            // instead of looping.
            return transport.execute(method, accountName, accessKey, path(eventType) + subPath, params, body);
        }
    }

    private static String path(String eventType) {
        return EVENT_TYPES_PATH + eventType;
    }
}
