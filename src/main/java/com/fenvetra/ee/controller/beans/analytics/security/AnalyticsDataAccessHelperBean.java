/*
 * Stateless EJB that serves analytics lookup data for the current account: saved search summaries,
 * application lists, distinct values of one field and event schema names. The list lookups are
 * delegated to injected managers. getAllFieldValues builds a distinct ADQL query, applies the
 * current user's data access filter, picks the regular or EUM events client and credentials by
 * event type, then unwraps the JSON rows into strings. getAllEventSchemaNames fetches names from
 * schema management and drops those that the biz journey manager reports as outcome event types.
 * Failures in the query or the schema fetch are logged and give an empty or partial array rather
 * than an exception.
 */
package com.fenvetra.ee.controller.beans.analytics.security;

import com.appdynamics.analytics.shared.rest.client.addl.SchemaManagementClient;
import com.appdynamics.analytics.shared.rest.client.adql.QueryEventsClient;
import com.appdynamics.analytics.shared.rest.dto.rbac.EventAccessPermissions;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.AnalyticsIndexType;
import com.fenvetra.ee.controller.api.dto.AnalyticsSavedSearchSummary;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAnalyticsDataAccessHelper;
import com.fenvetra.ee.controller.beans.analytics.accessfilter.IAnalyticsDataAccessManager;
import com.fenvetra.ee.controller.beans.analytics.bizjourney.BizJourneyManager;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsDynamicServiceConfigManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.savedSearch.IAnalyticsSavedSearchManager;
import com.fenvetra.ee.controller.beans.model.ApplicationManagerBean;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.util.AdqlQueryUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.slf4j.LoggerFactory;

@Stateless
@Local(IAnalyticsDataAccessHelper.class)
@Interceptors({GuiceInterceptor.class})
public class AnalyticsDataAccessHelperBean implements IAnalyticsDataAccessHelper {

    private static final org.slf4j.Logger log = LoggerFactory.getLogger(AnalyticsDataAccessHelperBean.class);
    private static final Logger LOGGER = Logger.getLogger(AnalyticsDataAccessHelperBean.class.getName());

    @EJB
    IAnalyticsSavedSearchManager savedSearchManager;

    // Package-visible, and replaceable through the setters below.
    @EJB
    @VisibleForTesting
    IAnalyticsClientProvider analyticsClientProvider;

    @EJB
    @VisibleForTesting
    IAccountManagerInternal accountManagerInternal;

    @EJB
    IAnalyticsDataAccessManager analyticsDataAccessManager;

    @EJB
    IAnalyticsDynamicServiceConfigManagerInternal analyticsDynamicServiceConfigManagerBean;

    @EJB
    private IApplicationManagerInternal appMgr;

    @Inject
    private ApplicationManagerBean applicationManagerBean;

    @Inject
    private ApplicationDao applicationDao;

    @Inject
    protected IMetadataCache metadataCache;

    @Inject
    @VisibleForTesting
    private BizJourneyManager bizJourneyManager;

    // One mapper is shared by all calls for reading event service responses.
    private static final ObjectMapper MAPPER = new ObjectMapper();
    // Row cap sent both in the ADQL LIMIT clause and as the client's limit argument, so at most
    // 1000 distinct values come back.
    private static final int limit = 1000;

    @Override
    @PermitAll
    public AnalyticsSavedSearchSummary[] getAllAnalyticsSearchSummaries() throws ServerException {
        return savedSearchManager.getAllAnalyticsSearchSummaries();
    }

    @Override
    @PermitAll
    public Application[] getAllAnalyticsApplications() throws ServerException {
        // Every application visible for analytics configuration, whether or not analytics is
        // enabled for it.
        return appMgr.getAllVisibleApplicationsForAnalyticsConfiguration();
    }

    @Override
    @PermitAll
    public Application[] getEnabledAnalyticsApplications() throws ServerException {
        // Only the visible applications that have analytics enabled.
        return analyticsDynamicServiceConfigManagerBean.getAllVisibleAnalyticsEnabledApplications();
    }

    @Override
    @PermitAll
    public String[] getAllFieldValues(String fieldFullPath, String eventType) throws ServerException {

        // Regular events client by default; the EUM branch below replaces it.
        QueryEventsClient queryEventsClient = analyticsClientProvider.getQueryEventsClient();
        String accountName = "";
        String accessKey = "";
        // Each comparison is a case-sensitive equality test against the enum's toString. Browser,
        // mobile, session, synthetic, IoT and resource record types go to the EUM client with the
        // EUM account name and event service key, and any other event type uses the global account
        // name and access key.
        if (eventType.compareTo(AnalyticsIndexType.BROWSER_RECORD.toString()) != 0 &&
                eventType.compareTo(AnalyticsIndexType.SESSION_RECORD.toString()) != 0 &&
                eventType.compareTo(AnalyticsIndexType.WEB_SESSION_RECORD.toString()) != 0 &&
                eventType.compareTo(AnalyticsIndexType.MOBILE_SNAPSHOT.toString()) != 0 &&
                eventType.compareTo(AnalyticsIndexType.MOBILE_CRASH_REPORT.toString()) != 0 &&
                eventType.compareTo(AnalyticsIndexType.MOBILE_SESSION_RECORD.toString()) != 0 &&
                eventType.compareTo(AnalyticsIndexType.SYNTH_SESSION_RECORD.toString()) != 0 &&
                eventType.compareTo(AnalyticsIndexType.IOT_RECORD.toString()) != 0 &&
                eventType.compareTo(AnalyticsIndexType.BROWSER_RESOURCE_RECORD.toString()) != 0 &&
                eventType.compareTo(AnalyticsIndexType.MOBILE_NON_FATAL_ISSUE_RECORD.toString()) != 0) {
            accountName = accountManagerInternal.getCurrentAccountKeysInfo().getGlobalAccountName();
            accessKey = accountManagerInternal.getCurrentAccountKeysInfo().getAccessKey();
        } else {
            queryEventsClient = analyticsClientProvider.getEumQueryEventsClient();
            accountName = accountManagerInternal.getCurrentAccountKeysInfo().getEumAccountName();
            accessKey = accountManagerInternal.getCurrentAccountKeysInfo().getEumEventServiceKey();
        }
        // Plain concatenation, e.g. field "application" on type T gives "SELECT distinct
        // application FROM T LIMIT 1000".
        String adqlQuery = "SELECT distinct " + fieldFullPath + " FROM " + eventType + " LIMIT " + limit;
        List<String> allFieldValues = new ArrayList<>();
        try {
            EventAccessPermissions eventAccessPermissions = analyticsDataAccessManager.getDataAccessDetailsForCurrentUser();
            // The query actually sent is the rewritten one from queryEventTypeInfo, not adqlQuery
            // itself.
            AdqlQueryUtil.QueryEventTypeInfo queryEventTypeInfo = AdqlQueryUtil.applyAccessFilterToQuery(adqlQuery, eventAccessPermissions, bizJourneyManager, accountManagerInternal.getCurrentAccountKeysInfo());
            String response = getQueryResponse(queryEventsClient, accountName, accessKey, Integer.toString(limit), queryEventTypeInfo.getQuery());
            log.info("Executing query [{}] for account [{}]", queryEventTypeInfo.getQuery(), accountName);
            // The response may be an array of result blocks, in which case only the first is read;
            // its "results" array holds one row per distinct value, with the value in column 0.
            JsonNode root = MAPPER.readTree(response);
            if (root != null) {
                root = root.isArray() ? root.get(0) : root;
                if (root != null) {
                    root = root.get("results");
                    if (root != null && root.isArray()) {
                        for (JsonNode jsonNode : root) {
                            JsonNode fieldValue = jsonNode.get(0);
                            // toString gives the JSON text of the value, so trimming the first and
                            // last characters strips the quotes of a string: text "GET /a" in
                            // quotes becomes GET /a.
                            if (fieldValue != null && !fieldValue.isNull() && fieldValue.toString().length() > 1) {
                                String fieldValueString = fieldValue.toString().substring(1, fieldValue.toString().length() - 1);
                                // Turns each escaped double backslash back into a single one, e.g.
                                // a\\b becomes a\b.
                                fieldValueString = fieldValueString.replace("\\\\", "\\");
                                allFieldValues.add(fieldValueString);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Returns whatever values were collected before the failure, possibly none.
            log.error("Cannot extract [" + fieldFullPath + "] from event service for query : " + adqlQuery, e);
            return allFieldValues.toArray(new String[0]);
        }
        return allFieldValues.toArray(new String[allFieldValues.size()]);
    }

    private String getQueryResponse(QueryEventsClient queryEventsClient, String accountName, String accessKey, String limit, String query) throws IOException {
        // Reads the single response body from the stream and closes it; the other query options
        // are left null or false.
        return queryEventsClient.streamedQueryEvents(accountName, accessKey, query, null, null, false, null, null, null, null, limit, Boolean.FALSE.toString()).getOnlyElementAndClose();
    }

    @Override
    @PermitAll
    public String[] getAllEventSchemaNames() throws ServerException {

        // Schema names always come from the regular account; there is no EUM branch here.
        SchemaManagementClient schemaManagementClient = analyticsClientProvider.getSchemaManagementClient();
        String accountName = accountManagerInternal.getCurrentAccountKeysInfo().getGlobalAccountName();
        String accessKey = accountManagerInternal.getCurrentAccountKeysInfo().getAccessKey();

        String[] eventSchemaNames;
        try {
            String response = schemaManagementClient.getEventSchemaNames(accountName, accessKey);
            // The response is expected to be a JSON array of strings.
            eventSchemaNames = MAPPER.readValue(response, String[].class);
        } catch (Exception e) {
            log.error("Cannot fetch custom events from schema management");
            return new String[0];
        }
        // Runs outside the try, so an exception from the biz journey lookup is not caught here.
        return removeBizJourneySchemaNames(eventSchemaNames, accountName, accessKey);
    }

    private String[] removeBizJourneySchemaNames(String[] eventSchemaNames, String accountName, String accessKey) {
        // Both sides are lower-cased, so matching ignores case and every returned name is lower
        // case, e.g. ["Orders","Checkout"] with journey type "checkout" gives ["orders"].
        List<String> bizJourneyEventTypes = bizJourneyManager.getBizOutcomeEventTypes(accountName, accessKey);
        Set<String> bizJrnEventTypesLowerCased = bizJourneyEventTypes.stream()
                .map(String::toLowerCase)
                .collect(Collectors.toSet());
        return Arrays.stream(eventSchemaNames)
                .map(String::toLowerCase)
                .filter(name -> !bizJrnEventTypesLowerCased.contains(name))
                .toArray(String[]::new);
    }

    // Setters replace the injected client provider, account manager and biz journey manager after
    // construction.
    public void setAnalyticsClientProvider(IAnalyticsClientProvider analyticsClientProvider) {
        this.analyticsClientProvider = analyticsClientProvider;
    }

    public void setAccountManagerInternal(IAccountManagerInternal accountManagerInternal) {
        this.accountManagerInternal = accountManagerInternal;
    }

    public void setBizJourneyManager(BizJourneyManager bizJourneyManager) {
        this.bizJourneyManager = bizJourneyManager;
    }
}
