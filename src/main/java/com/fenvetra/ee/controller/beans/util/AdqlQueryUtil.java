/*
 * Prepares event-service queries for a caller's access permissions and picks the client pair and
 * credentials for an event type. applyAccessFilterToQuery sends a JSON-array query down the
 * multi-query path and applies the same per-query decision to each part. An event type that
 * belongs to a biz journey definition either passes unchanged or is refused whole, depending on
 * that definition's visibility. Any other type is rewritten by the access-filter enforcer, and a
 * null result means refusal. Results travel in QueryEventTypeInfo, and getQueryEventsClientInfo
 * splits EUM from other event types, which is why a multi-query may not mix the two.
 */
package com.fenvetra.ee.controller.beans.util;

import com.appdynamics.analytics.shared.rest.client.adql.AsyncQueryEventsClient;
import com.appdynamics.analytics.shared.rest.client.adql.EventAccessFilterEnforcer;
import com.appdynamics.analytics.shared.rest.client.adql.EventAccessFilterQueryMetadata;
import com.appdynamics.analytics.shared.rest.client.adql.QueryEventsClient;
import com.appdynamics.analytics.shared.rest.client.adql.SchemaNameConstants;
import com.appdynamics.analytics.shared.rest.dto.rbac.AggregateEventTypeInfo;
import com.appdynamics.analytics.shared.rest.dto.rbac.EventAccessPermissions;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvetra.ee.controller.api.dto.AccountKeysInfo;
import com.fenvetra.ee.controller.beans.analytics.bizjourney.BizJourneyManager;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdqlQueryUtil {
    private static final Logger log = LoggerFactory.getLogger(AdqlQueryUtil.class);

    private AdqlQueryUtil() {

    }

    /**
     * Immutable bundle of the synchronous and asynchronous query clients with the account name and
     * access key that go with them. The ConstructorProperties annotation lets bean-aware
     * frameworks match constructor arguments by name.
     */
    public static class QueryEventsClientInfo {
        QueryEventsClient queryEventsClient;
        AsyncQueryEventsClient asyncQueryEventsClient;
        String accountName;
        String accessKey;

        @ConstructorProperties({"queryEventsClient", "asyncQueryEventsClient", "accountName", "accessKey"})
        public QueryEventsClientInfo(QueryEventsClient queryEventsClient, AsyncQueryEventsClient asyncQueryEventsClient,
                                     String accountName, String accessKey) {

            this.queryEventsClient = queryEventsClient;
            this.asyncQueryEventsClient = asyncQueryEventsClient;
            this.accountName = accountName;
            this.accessKey = accessKey;
        }

        public QueryEventsClient getQueryEventsClient() {
            return this.queryEventsClient;
        }

        public AsyncQueryEventsClient getAsyncQueryEventsClient() {
            return this.asyncQueryEventsClient;
        }

        public String getAccountName() {
            return this.accountName;
        }

        public String getAccessKey() {
            return this.accessKey;
        }
    }

    public static QueryEventsClientInfo getQueryEventsClientInfo(IAnalyticsClientProvider analyticsClientProvider,
                                                                  AccountKeysInfo keysInfo, String eventType) {
        QueryEventsClient queryEventsClient;
        AsyncQueryEventsClient asyncQueryEventsClient;
        String accountName;
        String accessKey;

        // Event types in the internal EUM set use the EUM clients, the EUM account name and the
        // EUM event-service key. Every other type uses the general clients with the global account
        // name and access key.
        if (SchemaNameConstants.INTERNAL_EUM_EVENT_TYPES.contains(eventType)) {
            queryEventsClient = analyticsClientProvider.getEumQueryEventsClient();
            asyncQueryEventsClient = analyticsClientProvider.getEumAsyncQueryEventsClient();
            accountName = keysInfo.getEumAccountName();
            accessKey = keysInfo.getEumEventServiceKey();
        } else {
            queryEventsClient = analyticsClientProvider.getQueryEventsClient();
            asyncQueryEventsClient = analyticsClientProvider.getAsyncQueryEventsClient();
            accountName = keysInfo.getGlobalAccountName();
            accessKey = keysInfo.getAccessKey();
        }

        return  new QueryEventsClientInfo(queryEventsClient, asyncQueryEventsClient, accountName, accessKey);
    }

    /**
     * Result of access filtering: the query to run, or null when refused; the event type it was
     * judged by; and whether any part was refused. A multi-query can carry a non-null query with
     * the flag set, because refused elements are replaced inside it.
     */
    public static class QueryEventTypeInfo {
        String query;
        String eventType;
        boolean unauthorizedQuery;

        @ConstructorProperties({"query", "eventType", "unauthorizedQuery"})
        public QueryEventTypeInfo(String query, String eventType, boolean unauthorizedQuery) {
            this.query = query;
            this.eventType = eventType;
            this.unauthorizedQuery = unauthorizedQuery;
        }

        public String getQuery() { return this.query; }
        public String getEventType() { return this.eventType; }
        public boolean isUnauthorizedQuery() { return this.unauthorizedQuery; }
    }

    public static QueryEventTypeInfo
    applyAccessFilterToQuery(String query, EventAccessPermissions eventAccessPermissions, BizJourneyManager bizJourneyManager,
                             AccountKeysInfo accountKeysInfo)
            throws IOException {
        // A leading '[' is the only test for a multi-query. Such a string must parse as a JSON
        // array of objects that each carry a "query" text field.
        if (query.startsWith("[")) {
            return applyAccessFilterToMultiQuery(query, eventAccessPermissions, bizJourneyManager, accountKeysInfo);
        }

        EventAccessFilterQueryMetadata queryMetadata = EventAccessFilterQueryMetadata.getEventAccessFilterQueryMetadata(query);
        String eventType = queryMetadata.getNormalizedEventType();
        // The biz journey lookup always uses the global account name and access key, whatever the
        // event type.
        Optional<AggregateEventTypeInfo> optEventTypesInDefinition =
                bizJourneyManager.findEventTypesInDefinition(eventType, accountKeysInfo.getGlobalAccountName(),
                                                             accountKeysInfo.getAccessKey());

        if (optEventTypesInDefinition.isPresent()) {
            return applyPermissionsToBizJourneyEventType(eventAccessPermissions, bizJourneyManager, queryMetadata, eventType,
                                                         optEventTypesInDefinition.get());
        }

        String updatedQueryString = EventAccessFilterEnforcer.applyEventAccessPermissionsToQuery(queryMetadata,
                                                                        eventAccessPermissions);
        // The enforcer returns null when the permissions allow nothing, which becomes a null query
        // with the unauthorized flag set. Otherwise its rewritten string is returned as the query
        // to run.
        return new QueryEventTypeInfo(updatedQueryString, eventType, updatedQueryString == null);
    }

    private static QueryEventTypeInfo applyPermissionsToBizJourneyEventType(EventAccessPermissions eventAccessPermissions,
                                                                            BizJourneyManager bizJourneyManager,
                                                                            EventAccessFilterQueryMetadata queryMetadata,
                                                                            String eventType,
                                                                            AggregateEventTypeInfo eventTypesInDefinition) {
        // Visibility of the whole biz journey definition decides the outcome. A visible definition
        // runs the original query without passing it through the enforcer, and a hidden one yields
        // no query at all.
        if (bizJourneyManager.isBizJourneyDefinitionVisible(eventTypesInDefinition, eventAccessPermissions)) {
            return new QueryEventTypeInfo(queryMetadata.getOriginalQuery(), eventType, false);
        }

        return new QueryEventTypeInfo(null, eventType, true);
    }

    private static QueryEventTypeInfo applyAccessFilterToMultiQuery(String multiQuery,
                                                                    EventAccessPermissions eventAccessPermissions,
                                                                    BizJourneyManager bizJourneyManager,
                                                                    AccountKeysInfo accountKeysInfo) throws IOException {
        // Each element is edited in place inside the parsed tree, so the tree can be written back
        // as the new multi-query once the loop ends.
        ObjectMapper mapper = new ObjectMapper();
        JsonNode queries = mapper.readTree(multiQuery);

        boolean unauthorizedQuery = false;
        boolean madeChanges = false;
        String eventType = null;
        // Need to ensure that either all EUM events or non-EUM events are queried in multi-query.
        // Can't mix these types of events.
        int eumEventTypes = 0;
        int nonEumEventTypes = 0;

        for (JsonNode query : queries) {
            String queryString = query.get("query").textValue();
            EventAccessFilterQueryMetadata queryMetadata = EventAccessFilterQueryMetadata.getEventAccessFilterQueryMetadata(queryString);

            // Only the first element's event type is kept and returned. The biz journey lookup uses
            // each element's own event type.
            if (eventType == null) {
                eventType = queryMetadata.getNormalizedEventType();
            }

            Optional<AggregateEventTypeInfo> optEventTypesInDefinition =
                    bizJourneyManager.findEventTypesInDefinition(queryMetadata.getNormalizedEventType(),
                                                                 accountKeysInfo.getGlobalAccountName(),
                                                                 accountKeysInfo.getAccessKey());

            String updatedQueryString = null;

            if (optEventTypesInDefinition.isPresent()) {
                if (bizJourneyManager
                        .isBizJourneyDefinitionVisible(optEventTypesInDefinition.get(), eventAccessPermissions)) {
                    updatedQueryString = queryMetadata.getOriginalQuery();
                }

            } else {
                updatedQueryString = EventAccessFilterEnforcer.applyEventAccessPermissionsToQuery(queryMetadata,
                                                                                                  eventAccessPermissions);
            }

            // One refused element marks the whole result unauthorized but does not stop the loop.
            // The remaining elements are still filtered, and the refused element's query field is
            // overwritten with the null result.
            if (updatedQueryString == null) {
                unauthorizedQuery = true;
            }

            // Comparing against the original text avoids re-serialising when nothing changed.
            // Since equals on a null update is false, a refusal always counts as a change.
            if (!queryString.equals(updatedQueryString)) {
                ((ObjectNode)query).put("query", updatedQueryString);
                madeChanges = true;
            }

            // Counting happens per element after filtering, so a mixed multi-query is rejected
            // only once every element has been processed.
            if (SchemaNameConstants.INTERNAL_EUM_EVENT_TYPES.contains(queryMetadata.getNormalizedEventType())) {
                eumEventTypes++;
            } else {
                nonEumEventTypes++;
            }
        }

        // Example: two elements, one in the EUM set and one not, give counts 1 and 1 and throw,
        // even if both were authorized.
        if (eumEventTypes != 0 && nonEumEventTypes != 0) {
            throw new IllegalArgumentException("EUM and non-EUM events can't be queried in single multi-query.");
        }

        // With no changes the input string is returned exactly as given, keeping its original
        // formatting.
        if (madeChanges) {
            multiQuery = mapper.writeValueAsString(queries);
        }

        return new QueryEventTypeInfo(multiQuery, eventType, unauthorizedQuery);
    }
}
