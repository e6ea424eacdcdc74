/*
 * Provides the shared base for analytics UI services, with four jobs. It converts between UI
 * event-type names and event-service index names. It picks the account name, access key and
 * event-service client depending on whether an event type is an EUM type. It runs ADQL queries,
 * and it turns errors into UI exceptions. A query passes first through getQueryEventTypeInfo,
 * which applies the current user's access filter and rejects unauthorized queries. Next,
 * getQueryEventsClientInfo chooses the client and credentials for the resolved event type.
 * Finally, streamedQueryEvents sends the filtered query. Account data is read from the current
 * account on every call, and nothing is cached.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.analytics.client.common.exceptions.ForbiddenRestException;
import com.appdynamics.analytics.shared.rest.client.adql.SchemaNameConstants;
import com.appdynamics.analytics.shared.rest.client.eventservice.EventServiceClient;
import com.appdynamics.analytics.shared.rest.client.utils.ResponseObjectIterable;
import com.appdynamics.analytics.shared.rest.dto.rbac.EventAccessPermissions;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.analytics.util.AnalyticsUtil;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.AccountKeysInfo;
import com.fenvetra.ee.controller.api.dto.AnalyticsIndexType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.analytics.bizjourney.BizJourneyManager;
import com.fenvetra.ee.controller.beans.util.AdqlQueryUtil;

import java.io.IOException;
import java.util.logging.Logger;

@TSCodeGen(exclude = true)
public abstract class AAnalyticsUiService extends AUiService {
    final static Logger LOGGER = Logger.getLogger(AAnalyticsUiService.class.getName());

    /**
     * Compares the input case-insensitively against each enum constant's name in turn.
     * SESSION_RECORD and WEB_SESSION_RECORD both map to "sessionrecord".
     */
    protected String getIndexType(String indexType) {
        if (AnalyticsIndexType.BIZ_TXN.name().equalsIgnoreCase(indexType)) {
            return "biz_txn_v1";
        } else if (AnalyticsIndexType.LOG.name().equalsIgnoreCase(indexType)) {
            return "log_v1";
        } else if (AnalyticsIndexType.BROWSER_RECORD.name().equalsIgnoreCase(indexType)) {
            return "browserrecord";
        } else if (AnalyticsIndexType.MOBILE_CRASH_REPORT.name().equalsIgnoreCase(indexType)) {
            return "mobilecrashreport";
        } else if (AnalyticsIndexType.MOBILE_SNAPSHOT.name().equalsIgnoreCase(indexType)) {
            return "mobilesnapshot";
        } else if (AnalyticsIndexType.SESSION_RECORD.name().equalsIgnoreCase(indexType) ||
                AnalyticsIndexType.WEB_SESSION_RECORD.name().equalsIgnoreCase(indexType)) {
            return "sessionrecord";
        } else if (AnalyticsIndexType.SYNTH_SESSION_RECORD.name().equalsIgnoreCase(indexType)) {
            return "synthsessionrecord";
        } else if (AnalyticsIndexType.MOBILE_SESSION_RECORD.name().equalsIgnoreCase(indexType)) {
            return "mobilesessionrecord";
        } else if (AnalyticsIndexType.IOT_RECORD.name().equalsIgnoreCase(indexType)) {
            return "iotrecord";
        } else if (AnalyticsIndexType.BROWSER_RESOURCE_RECORD.name().equalsIgnoreCase(indexType)) {
            return "browserresourcerecord";
        } else if (AnalyticsIndexType.MOBILE_NON_FATAL_ISSUE_RECORD.name().equalsIgnoreCase(indexType)) {
            return "mobilenonfatalissuerecord";
        } else {
            // Any name that matches no constant is treated as a custom type, so "orders" becomes
            // "custom_orders". A null input matches nothing and yields "custom_null".
            return "custom_" + indexType;
        }
    }
    /**
     * Reverses getIndexType only for five index names. Every other value, including
     * "sessionrecord" and any "custom_" name, comes back unchanged, so the two mappings do not
     * round-trip for most types.
     */
    protected String getUIEventType(String indexType) {
        if ("log_v1".equalsIgnoreCase(indexType)) {
            return AnalyticsIndexType.LOG.name();
        } else if ("browserrecord".equalsIgnoreCase(indexType)) {
            return AnalyticsIndexType.BROWSER_RECORD.name();
        } else if ("mobilesnapshot".equalsIgnoreCase(indexType)) {
            return AnalyticsIndexType.MOBILE_SNAPSHOT.name();
        } else if ("biz_txn_v1".equalsIgnoreCase(indexType)) {
            return AnalyticsIndexType.BIZ_TXN.name();
        } else if ("browserresourcerecord".equalsIgnoreCase(indexType)) {
            return AnalyticsIndexType.BROWSER_RESOURCE_RECORD.name();
        }
        return indexType;
    }
    @TSCodeGen (exclude = true)
    public static boolean indexTypeIsInEum(String indexType) {
        // Lower-cases the name, translates it through the friendly-name mappings, then tests
        // membership in the internal EUM type set. A null indexType throws NullPointerException
        // from toLowerCase.
        return SchemaNameConstants.INTERNAL_EUM_EVENT_TYPES.contains(SchemaNameConstants.SCHEMA_NAME_FRIENDLY_MAPPINGS.get(indexType.toLowerCase()));
    }

    /**
     * This method, getAccessKeyByEventType and getEventServiceClientByEventType all branch on the
     * same EUM test. That keeps an EUM event type paired with the EUM account name, key and
     * client, and anything else paired with the regular ones.
     */
    protected String getAccountNameByEventType(String eventType) throws ServerException {
        if(indexTypeIsInEum(eventType)) {
            return getEumAccountName();
        } else {
            return getAccountName();
        }
    }

    protected String getAccessKeyByEventType(String eventType) throws ServerException {
        if(indexTypeIsInEum(eventType)) {
            return getEumEventServiceKey();
        } else {
            return getAccessKey();
        }
    }

    protected EventServiceClient getEventServiceClientByEventType(String eventType) {
        EventServiceClient eventServiceClient;
        if(indexTypeIsInEum(eventType)) {
            eventServiceClient = getUIServiceLocator().getAnalyticsClientProvider().getEumEventServiceClient();
        } else {
            eventServiceClient = getUIServiceLocator().getAnalyticsClientProvider().getEventServiceClient();
        }
        return eventServiceClient;
    }

    /**
     * Each accessor below fetches the current account anew on every call and returns one of its
     * fields.
     */
    protected String getAccessKey() throws ServerException {
        return getCurrentAccount().getAccessKey();
    }

    protected String getAccountName() throws ServerException {
        return getCurrentAccount().getGlobalAccountName();
    }

    protected String getLocalAccountName() throws ServerException {
        return getCurrentAccount().getName();
    }

    protected long getAccountId() throws ServerException {
        return getCurrentAccount().getId();
    }

    protected String getEumAccountName() throws ServerException {
        return getCurrentAccount().getEumAccountName();
    }


    protected String getEumEventServiceKey() throws ServerException {
        return getCurrentAccount().getEumEventServiceKey();
    }

    protected void handleError(Exception e) throws UiServiceException{
        // Delegates to the two-argument form with notification display turned off.
        handleError(e, false);
    }

    protected void handleError(Exception exception, boolean showWithNotificationService) throws UiServiceException {
        // This method never returns normally, because the converted exception is always thrown.
        // Callers in non-void methods still need their own return or throw after the call, since
        // the compiler cannot see that.
        UiServiceException uiServiceException = AnalyticsUtil.convertToUiServiceException(exception, showWithNotificationService);
       throw  uiServiceException;
    }
    /**
     * Package-private; supplies the current user's data-access permissions that
     * getQueryEventTypeInfo passes to the query access filter.
     */
    EventAccessPermissions getEventAccessPermissionsForCurrentUser() throws ServerException {
        return getUIServiceLocator().getAnalyticsDataAccessManager().getDataAccessDetailsForCurrentUser();
    }

    protected String getUnChunkedQueryResponse(String query, String start, String end, String mode, String scrollId, String size, String offset, String limit, String others) throws ServerException, IOException {
        // Calls getQueryResponse with chunking forced off and reads the result through
        // getOnlyElementAndClose, returning it as one string.
        return getQueryResponse(query,start,end,false,mode, scrollId, size, offset, limit, others).getOnlyElementAndClose();
    }

    protected ResponseObjectIterable<String> getQueryResponse(String query, String start, String end, boolean attemptChunking, String mode, String scrollId, String size, String offset, String limit, String others) throws IOException, ServerException {
        // The order matters. The access filter runs first, and both the rewritten query and the
        // event type it resolved drive client selection. The caller's raw query string is never
        // sent on.
        AdqlQueryUtil.QueryEventTypeInfo queryEventTypeInfo = getQueryEventTypeInfo(query);
        AdqlQueryUtil.QueryEventsClientInfo queryEventsClientInfo = getQueryEventsClientInfo(queryEventTypeInfo);
        return queryEventsClientInfo.getQueryEventsClient().streamedQueryEvents(queryEventsClientInfo.getAccountName(),queryEventsClientInfo.getAccessKey(),queryEventTypeInfo.getQuery(),start, end, attemptChunking, mode, scrollId, size, offset, limit, others);

    }

    protected AdqlQueryUtil.QueryEventsClientInfo getQueryEventsClientInfo(AdqlQueryUtil.QueryEventTypeInfo queryEventTypeInfo) throws ServerException {
        // Fetches the current account keys again, separately from the fetch in
        // getQueryEventTypeInfo, and passes them to AdqlQueryUtil with the resolved event type.
        return AdqlQueryUtil.getQueryEventsClientInfo(getUIServiceLocator().getAnalyticsClientProvider(), getUIServiceLocator().getAccountManagerInternal().getCurrentAccountKeysInfo(),queryEventTypeInfo.getEventType());
    }

    protected AdqlQueryUtil.QueryEventTypeInfo getQueryEventTypeInfo(String query) throws IOException, ServerException {
        AccountKeysInfo accountKeysInfo = getUIServiceLocator().getAccountManagerInternal().getCurrentAccountKeysInfo();
        // Rewrites the query using the current user's access permissions, the business journey
        // manager and the account keys, and reports the event type together with whether the query
        // is allowed.
        AdqlQueryUtil.QueryEventTypeInfo queryEventTypeInfo = AdqlQueryUtil.applyAccessFilterToQuery(query, getEventAccessPermissionsForCurrentUser(), getBizJourneyManager(), accountKeysInfo);
        // Rejects an unauthorized query with ForbiddenRestException before any event-service
        // client is chosen or called.
        if(queryEventTypeInfo.isUnauthorizedQuery()) {
            throw new ForbiddenRestException("You do not have permission to execute this query.");
        }
        return queryEventTypeInfo;
    }

    private BizJourneyManager getBizJourneyManager() {
        return getUIServiceLocator().getBizJourneyManager();
    }
}
