/*
 * Lists the applications that have auto-collected method data, limited to those the current user
 * may see. It runs one fixed query after rewriting it through the user's event access filter, then
 * picks the query client and credentials for the current account and the event type that the
 * rewrite resolved. It streams the query, parses the first returned chunk as JSON and turns each
 * row into a DTO holding the id and name. It then filters those DTOs by the user's biz_txn_v1
 * applicationId permissions. Failures while fetching give an empty list, but a reply with no rows
 * throws IllegalStateException.
 */
package com.fenvetra.ee.controller.beans.analytics.autodata;

import com.appdynamics.analytics.client.common.exceptions.ForbiddenRestException;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.dto.rbac.EventAccessPermissions;
import com.appdynamics.platform.GuiceInterceptor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.AccountKeysInfo;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.analytics.accessfilter.IAnalyticsDataAccessManager;
import com.fenvetra.ee.controller.beans.analytics.bizjourney.BizJourneyManager;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.util.AdqlQueryUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of {@link AnalyticsAutoDataCollectionManager}
 */
@Interceptors(GuiceInterceptor.class)
public class DefaultAnalyticsAutoDataCollectionManager implements AnalyticsAutoDataCollectionManager {
    private static final Logger log = LoggerFactory.getLogger(DefaultAnalyticsAutoDataCollectionManager.class);

    /**
     * Column order matters: the parsing loop reads index 0 as the application name and index 1 as
     * its id. Rows come back sorted by name, and that order is kept through filtering.
     */
    static final String GET_ALL_APPLICATIONS_QUERY = "SELECT distinct (appName), appId from auto_collected_method_info_v1"
            + " ORDER BY appName";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Sent as the limit argument of the streamed query, which takes it as a string.
     */
    private static final String LIMIT_EXTRACT_APPLICATION = "200";
    private IAnalyticsClientProvider clientProvider;
    private IAccountManagerInternal accountManager;
    private IAnalyticsDataAccessManager analyticsDataAccessManager;
    private BizJourneyManager bizJourneyManager;

    /**
     * Constructor for Data Collection Entity Manager.
     *
     * @param clientProvider         - To get the client.
     * @param accountManager         - To get the current Account.
     * @param analyticsDataAccessManager The data access permission manager
     * @param bizJourneyManager To get business journey definitions
     */
    @Inject
    public DefaultAnalyticsAutoDataCollectionManager(IAnalyticsClientProvider clientProvider,
                                                     IAccountManagerInternal accountManager, IAnalyticsDataAccessManager analyticsDataAccessManager, BizJourneyManager bizJourneyManager) {
        this.clientProvider = clientProvider;
        this.accountManager = accountManager;
        this.analyticsDataAccessManager = analyticsDataAccessManager;
        this.bizJourneyManager = bizJourneyManager;
    }

    @Override
    public List<DataCollectionEntityStatsServerDto> getAllVisibleApplicationsForAnalytics() throws ServerException {
        // Returned unchanged, and so empty, on every early exit below.
        List<DataCollectionEntityStatsServerDto> applications = new ArrayList<>();
        Iterator<String> iterator;
        try {
            // The user's access filter is applied to the query before it runs. A query the filter
            // marks as unauthorized raises ForbiddenRestException from getQueryEventTypeInfo.
            AdqlQueryUtil.QueryEventTypeInfo queryEventTypeInfo = getQueryEventTypeInfo(GET_ALL_APPLICATIONS_QUERY);
            // The client, account name and access key depend on the event type that the filter
            // step resolved, so this call must come after it.
            AdqlQueryUtil.QueryEventsClientInfo queryEventsClientInfo = getQueryEventsClientInfo(queryEventTypeInfo);

            // No start or end time and no tailing, so the query covers all stored data, subject to
            // the limit.
            iterator = queryEventsClientInfo.getQueryEventsClient().streamedQueryEvents(
                    queryEventsClientInfo.getAccountName(),
                    queryEventsClientInfo.getAccessKey(),
                    queryEventTypeInfo.getQuery(),
                    null /* startTimeInMillis */,
                    null /* endTimeInMillis */,
                    false /* tail */,
                    "" /* blURLs */,
                    "",
                    "",
                    "" /* product */,
                    LIMIT_EXTRACT_APPLICATION /* limit */,
                    "" /* offset */).iterator();
        } catch (ServerException | RestException | IOException e) {
            // We log here but return empty results, as we can't return an exception to the user
            log.error("Failed to fetch application information.", e);
            return applications;
        }

        // Only the first streamed chunk is read. With no chunk at all, the empty list still goes
        // through permission filtering.
        if (iterator.hasNext()) {
            String jsonResult = iterator.next();
            log.debug("Result from ES query [{}] is [{}]", GET_ALL_APPLICATIONS_QUERY, jsonResult);

            // An empty reply counts as no data and is returned before JSON parsing is tried.
            if (jsonResult.isEmpty()) {
                return applications;
            }

            JsonNode results;
            try {
                results = MAPPER.readTree(jsonResult.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                log.error("Unable to parse result to JSON.", e);
                return applications;
            }

            // Only the first element of the top-level array is used. It carries either a "results"
            // array of rows or an "error" field.
            JsonNode result = results.get(0); //There will be only one result
            JsonNode events = result.get("results");

            // Zero rows is treated as a failure, not as an empty answer. The IllegalStateException
            // is unchecked, so it reaches the caller rather than being logged like a fetch
            // failure.
            if (events == null || events.size() <= 0) {

                JsonNode error = result.get("error");
                String errorMessage;
                if (error != null) {
                    errorMessage = "Found error: " + error.asText();
                } else {
                    errorMessage = "Query resulted in an error. No results found.";
                }
                throw new IllegalStateException(errorMessage);
            }
            for (int i = 0; i < events.size(); i++) {
                JsonNode event = events.get(i);
                // toString gives the JSON text, so quotes are stripped first. Either the number 42
                // or the string "42" becomes "42" and parses to 42L. A value that is not numeric
                // makes parseLong throw NumberFormatException.
                String applicationId = event.get(1).toString().replace("\"", "");
                DataCollectionEntityStatsServerDto applicationStatsServerDto =
                        new DataCollectionEntityStatsServerDto(Long.parseLong(applicationId), event.get(0).asText());

                applications.add(applicationStatsServerDto);
            }
        }
        return getPermissibleApplications(applications);
    }

    /**
     * Decision order: access to all internal event types returns every application. No biz_txn_v1
     * filter returns none. A biz_txn_v1 filter with no sub-types returns every application.
     * Otherwise applications are matched by applicationId.
     */
    private List<DataCollectionEntityStatsServerDto>
    getPermissibleApplications(List<DataCollectionEntityStatsServerDto> applications) throws ServerException {

        List<DataCollectionEntityStatsServerDto> permissibleApplications = new ArrayList<>();
        EventAccessPermissions assignedPermissions = analyticsDataAccessManager.getDataAccessDetailsForCurrentUser();
        if (assignedPermissions.isAccessToAllInternalEventTypes()) {
            return applications;
        }

        Map<String, Map<String, Set<String>>> eventAccessFilters = assignedPermissions.getEventAccessFilters();
        // Application visibility depends only on the biz_txn_v1 filter, even though the rows come
        // from a different table.
        if (eventAccessFilters == null || !eventAccessFilters.containsKey("biz_txn_v1")) {

            log.debug("Permission denied for event type [{}]", "biz_txn_v1");
            return permissibleApplications;
        }

        Map<String, Set<String>> allowedSubTypes = eventAccessFilters.getOrDefault("biz_txn_v1", Collections.emptyMap());
        if (allowedSubTypes.isEmpty()) {
            return applications;
        } else {
            return visibleApplications(applications, allowedSubTypes);
        }
    }

    private List<DataCollectionEntityStatsServerDto> visibleApplications(
            List<DataCollectionEntityStatsServerDto> applicationStats, Map<String, Set<String>> allowedSubTypes) {

        // Permission values may carry single quotes, so they are stripped. For example, "'42'"
        // becomes "42" and matches an id of 42 rendered by Long.toString. If there is no
        // applicationId entry, the set is empty and no application is visible.
        Set<String> allowedApplications = allowedSubTypes
                .getOrDefault("applicationId", Collections.emptySet())
                .stream()
                .map(value -> value.replace("'", ""))
                .collect(Collectors.toSet());

        List<DataCollectionEntityStatsServerDto> visibleApplicationStats = new ArrayList<>();
        for (DataCollectionEntityStatsServerDto applicationStat : applicationStats) {
            if (allowedApplications.contains(Long.toString(applicationStat.getId()))) {
                visibleApplicationStats.add(applicationStat);
            }
        }

        return visibleApplicationStats;
    }

    private AdqlQueryUtil.QueryEventsClientInfo getQueryEventsClientInfo(AdqlQueryUtil.QueryEventTypeInfo queryEventTypeInfo) throws ServerException {
        return AdqlQueryUtil.getQueryEventsClientInfo(clientProvider, accountManager.getCurrentAccountKeysInfo(), queryEventTypeInfo.getEventType());
    }

    /**
     * The permissions fetched here only rewrite the query. getPermissibleApplications fetches them
     * again to filter the parsed rows.
     */
    private AdqlQueryUtil.QueryEventTypeInfo getQueryEventTypeInfo(String query) throws IOException, ServerException {
        AccountKeysInfo accountKeysInfo = accountManager.getCurrentAccountKeysInfo();
        AdqlQueryUtil.QueryEventTypeInfo queryEventTypeInfo = AdqlQueryUtil.applyAccessFilterToQuery(query, getEventAccessPermissionsForCurrentUser(), bizJourneyManager, accountKeysInfo);
        if (queryEventTypeInfo.isUnauthorizedQuery()) {
            throw new ForbiddenRestException("You do not have permission to execute this query.");
        }
        return queryEventTypeInfo;
    }

    /**
     * This is the same source that getPermissibleApplications calls directly.
     */
    private EventAccessPermissions getEventAccessPermissionsForCurrentUser() throws ServerException {
        return analyticsDataAccessManager.getDataAccessDetailsForCurrentUser();
    }
}
