/*
 * Builds the view data and snapshot details for mobile network request snapshot pages.
 * getMobileSnapshot loads a snapshot for a time range. It then adds the linked session GUID, found
 * by an analytics session search, and business transactions decoded from the snapshot's BT_DATA
 * JSON. It also resolves server-side request segments together with their business transaction,
 * tier and node names, and writes the network request id into the snapshot. Lookups of individual
 * related items that fail are logged and skipped, so one bad reference does not stop the page
 * loading. getNetworkRequestRecordDetails runs a separate analytics query by event id.
 */
package com.appdynamics.ui.controllerWeb.services.eum.mobile;

import com.appdynamics.eumanalytics.search.dto.MobileSessionRecord;
import com.appdynamics.eumanalytics.search.dto.NetworkRequestRecord;
import com.appdynamics.eumanalytics.search.filter.FilterBuilders;
import com.appdynamics.eumanalytics.search.query.GenericSearchQuery;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventBTData;
import com.appdynamics.eumcloud.util.EUMCloudBrowserEventConstants;
import com.appdynamics.eumcloud.util.EUMCloudMobileEventConstants;
import com.appdynamics.ui.api.eum.common.EUMArchiveRequest;
import com.appdynamics.ui.api.eum.common.EUMBaseQuery;
import com.appdynamics.ui.api.eum.mobile.networkRequests.EUMMobileSnapshotDetailsQuery;
import com.appdynamics.ui.api.eum.mobile.networkRequests.EUMMobileSnapshotDetailsViewData;
import com.appdynamics.ui.api.eum.mobile.networkRequests.EUMNetworkRequestRecordDetails;
import com.appdynamics.ui.api.eum.mobile.networkRequests.MobileSnapshotDetailsUiService;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.eum.factory.EUMNetworkRequestRecordDetailsFactory;
import com.appdynamics.ui.eum.impl.util.EUMUIAnalyticsUtil;
import com.appdynamics.ui.eum.impl.util.EumSessionAnalyticsQueryUtil;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.TypedNameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileRequestRelatedBusinessTransactionData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileRequestRelatedRequestSegmentData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileSnapshotData;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.beans.ui.EUMUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class MobileSnapshotDetailsUiServiceImpl extends AMobileUiService implements MobileSnapshotDetailsUiService {
    /**
     * A shared static logger; warnings are used for unparsable ids and missing tiers or nodes, and
     * fine-level messages for missing business transactions.
     */
    private static Logger logger = Logger.getLogger(MobileSnapshotDetailsUiServiceImpl.class.getName());

    @Override
    public EUMMobileSnapshotDetailsViewData getPlatformViewData(String applicationId, String platform) throws ServerException{
        EUMMobileSnapshotDetailsViewData viewData = new EUMMobileSnapshotDetailsViewData();
        // The application id arrives as a string; Long.parseLong throws NumberFormatException for
        // non-numeric input, and this method does not catch it.
        Application application = getApplicationById(Long.parseLong(applicationId));

        viewData.setApplication(application);
        viewData.setPlatform(platform);
        return viewData;
    }

    @Override
    public EUMMobileSnapshotDetailsViewData getMobileApplicationViewData(String applicationId, String mobileAppId) throws ServerException {
        EUMMobileSnapshotDetailsViewData viewData = new EUMMobileSnapshotDetailsViewData();
        Application application = getApplicationById(Long.parseLong(applicationId));

        viewData.setApplication(application);

        MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(Long.parseLong(mobileAppId));
        viewData.setMobileApp(mobileApplication);

        // The platform is read from the stored mobile application record, unlike
        // getPlatformViewData, where the caller supplies it.
        viewData.setPlatform(mobileApplication.getPlatform());
        return viewData;
    }

    @Override
    public EUMMobileSnapshotData getMobileSnapshot(EUMMobileSnapshotDetailsQuery query) throws ServerException {
        // This one time range is used both for the snapshot lookup and for every request segment
        // lookup further down.
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(query.getTimeRangeString());
        EUMMobileSnapshotData eumMobileSnapshotData = getUIServiceLocator().getEUMManager().getMobileSnapshotById(query.getSnapshotId(), timeRangeSpecifier );
        // The session GUID is the empty string when no session matches or the analytics search
        // fails, so this step never stops the snapshot from loading.
        eumMobileSnapshotData.setSessionGuid(getMobileSessionGuidFromNetworkRequestGuid(query.getApplicationId(), eumMobileSnapshotData.getRequestGUID(), eumMobileSnapshotData.getTimestamp()));

        String btDataJSON = TypedNameValuePair.getStringValue(
                EUMCloudBrowserEventConstants.BT_DATA, eumMobileSnapshotData.getEventSummary().getProperties());
        // When the BT_DATA property is missing or empty, the snapshot's business transaction data
        // is not replaced here.
        if (btDataJSON != null && btDataJSON.length() > 0) {
            try {
                EUMCloudEventBTData[] btEventData = EUMUtil.parseArrayRequest(EUMCloudEventBTData.class, btDataJSON);
                ArrayList<EUMMobileRequestRelatedBusinessTransactionData> uiBtData = new ArrayList<>();
                int i = 0;
                for(EUMCloudEventBTData eumCloudEventBTData : btEventData){
                    try {
                        // Each BT reference is resolved on its own: a non-numeric id logs a
                        // warning and an unknown id logs at fine level, and either way the loop
                        // moves on to the next entry.
                        ABusinessTransactionObject bt = getUIServiceLocator().getBtService().getBusinessTransactionObject(Long.parseLong(eumCloudEventBTData.getBtId()));
                        if (bt != null) {
                            uiBtData.add(new EUMMobileRequestRelatedBusinessTransactionData(
                                    bt.getName(), bt.getId(), eumCloudEventBTData.getTime(), bt.getApplicationId()
                            ));
                        }
                        else {
                            logger.fine(String.format("Failed to find business transaction with id %s when looking up mobile snapshot with id %d",
                                    eumCloudEventBTData.getBtId(), query.getSnapshotId()));
                        }
                    } catch (NumberFormatException e) {
                        logger.warning(String.format("Failed to convert business transaction id %s to Long", eumCloudEventBTData.getBtId()));
                    }
                }
                // The array keeps the JSON order, with skipped entries left out; for example,
                // three references with one unknown id produce two elements.
                eumMobileSnapshotData.setBusinessTransactionData(
                        uiBtData.toArray(new EUMMobileRequestRelatedBusinessTransactionData[uiBtData.size()]));

            } catch (IOException ioException) {
                logger.log(Level.SEVERE, "An error occurred while trying to fetch the Code Issue Snapshot Details.", ioException);
                // A malformed BT_DATA payload fails the whole call as an InternalServerException
                // instead of being skipped, unlike bad individual ids.
                throw new InternalServerException(ioException);
            }
        }

        // get associated request segments
        LinkedList<Long> requestSegmentsIds = new LinkedList<>();
        if (eumMobileSnapshotData.getServerSnapshotIds() != null) {
            // Server snapshot ids are separated by spaces, and commons-lang split treats adjacent
            // separators as one; for example, "12  x 34" yields 12 and 34, and "x" is logged.
            for (String rsdIdStr : StringUtils.split(eumMobileSnapshotData.getServerSnapshotIds(), ' ')) {
                try {
                    requestSegmentsIds.add(Long.parseLong(rsdIdStr));
                }catch (NumberFormatException e) {
                    logger.warning(String.format("Failed to convert request segment id %s to Long", rsdIdStr));
                }
            }
        }
        // Segments are only resolved when the snapshot has a request GUID and at least one id was
        // parsed; otherwise the segment data on the snapshot is not touched.
        if (eumMobileSnapshotData.getRequestGUID() != null && requestSegmentsIds.size() > 0) {
            ArrayList<EUMMobileRequestRelatedRequestSegmentData> requestRelatedRequestSegmentDatas = new ArrayList<>();
            for (long rsdId : requestSegmentsIds) {
                RequestSegmentData requestSegmentData = getUIServiceLocator().getRequestSegmentManager().getRequestSegmentDataById(rsdId, timeRangeSpecifier);

                ABusinessTransactionObject bt = getUIServiceLocator().getBtService().getBusinessTransactionObject(requestSegmentData.getBusinessTransactionId());
                // A segment whose business transaction cannot be found is dropped completely,
                // because the entry needs the BT name, id and application id.
                if (bt == null) {
                    logger.fine(String.format("Failed to find business transaction with id %d when looking up request segement data with id %d",
                            requestSegmentData.getBusinessTransactionId(), requestSegmentData.getId()));
                    continue;
                }

                ApplicationComponent tier = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentById(
                        requestSegmentData.getApplicationComponentId());
                // A missing tier is only logged; the entry is still added with "-" as the name and
                // 0 as the id.
                if (tier == null) {
                    logger.warning(String.format("Failed to find tier with id %d when looking up RSD with id %d",
                            requestSegmentData.getApplicationComponentId(), requestSegmentData.getId()));
                }

                long nodeId = requestSegmentData.getApplicationComponentNodeId();
                String nodeName = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodeNameById(nodeId);
                // A missing node name is treated like a missing tier; the node id is also replaced
                // with 0 so the UI gets no id without a name.
                if (nodeName == null) {
                    logger.warning(String.format("Failed to find node with id %d when looking up RSD with id %d",
                            requestSegmentData.getApplicationComponentNodeId(), requestSegmentData.getId()));
                }

                // Full call graph means deep-dive data that was not delayed. Partial means delayed
                // deep-dive data with a positive offset. Delayed data with offset 0 counts as
                // neither, although the has-deep-dive flag is still passed on.
                boolean isFullCallGraph = requestSegmentData.isHasDeepDiveData() && !requestSegmentData.isDelayedDeepDive();
                boolean isPartialCallGraph = requestSegmentData.isHasDeepDiveData()
                        && requestSegmentData.isDelayedDeepDive()
                        && requestSegmentData.getDelayedDeepDiveOffSet() > 0;
                // Each entry combines the segment's timing, error and archive flags with the
                // resolved BT, tier and node names, in the constructor's positional order.
                requestRelatedRequestSegmentDatas.add(
                        new EUMMobileRequestRelatedRequestSegmentData(
                                requestSegmentData.getUserExperience(),
                                requestSegmentData.isErrorOccured(),
                                requestSegmentData.isHasDeepDiveData(),
                                isFullCallGraph,
                                isPartialCallGraph,
                                requestSegmentData.getServerStartTime(),
                                requestSegmentData.getTimeTakenInMilliSecs(),
                                requestSegmentData.getURL(),
                                bt.getName(),
                                bt.getId(),
                                tier != null ? tier.getName() : "-",
                                tier != null ? tier.getId() : 0L,
                                nodeName != null ? nodeName : "-",
                                nodeName != null ? nodeId : 0L,
                                requestSegmentData.isArchived(),
                                requestSegmentData.getRequestGUID(),
                                bt.getApplicationId()
                        )
                );
            }
            // The result includes only segments whose business transaction was found, in the order
            // their ids appeared.
            eumMobileSnapshotData.setRequestSegmentData(
                    requestRelatedRequestSegmentDatas.toArray(new EUMMobileRequestRelatedRequestSegmentData[requestRelatedRequestSegmentDatas.size()]));
        }

        // look up the network request id and store it on the snapshot and in its event summary properties
        long networkRequestId = EUMUtil.findMobileRequestAddId(eumMobileSnapshotData, getUIServiceLocator()
                .getApplicationDiagnosticDataManagerIternal());
        eumMobileSnapshotData.setNetworkRequestId(networkRequestId);
        // Only the first property named NETWORK_REQUEST_ID is updated; if there is no such
        // property, the id is set only on the snapshot field.
        for (TypedNameValuePair pair : eumMobileSnapshotData.getEventSummary().getProperties()) {
            if (EUMCloudMobileEventConstants.NETWORK_REQUEST_ID.equals(pair.getName())) {
                pair.setLongValue(networkRequestId);
                break;
            }
        }

        return eumMobileSnapshotData;
    }

    @Override
    public EUMMobileSnapshotData archiveEvent(EUMArchiveRequest eumArchiveRequest) throws ServerException, IOException {
        // The superclass archives the mobile event, and EUMUtil converts the result back into
        // snapshot data for the UI.
        return EUMUtil.getEUMMobileSnapshotData(super.archiveMobileEvent(eumArchiveRequest));
    }

    /**
     * Finds the mobile session containing the given network request by searching analytics session
     * records that are active near the snapshot time, and returns its GUID or the empty string.
     */
    private String getMobileSessionGuidFromNetworkRequestGuid(long applicationId, String networkRequestGUID, Long snapShotTimestamp) throws ServerException {
        TimeRange timeRange = TimeRangeUtil.createTimeRangeAroundTimestamp(snapShotTimestamp, 60000L).getTimeRange(); //1 minute range around the snapshot timestamp
        String sessionGuid = "";
        try{
            EumSessionAnalyticsQueryUtil queryUtil = new EumSessionAnalyticsQueryUtil(null);

            GenericSearchQuery analyticsQuery = queryUtil.convertToGenericQuery(applicationId, "MobileSessionRecord");
            // The active-session filter limits candidates to sessions active within the window
            // around the snapshot timestamp, so matching sessions from other times are not
            // considered.
            queryUtil.addActiveSessionFilter(analyticsQuery, timeRange);

            // A nested filter is needed because network requests are stored as nested documents in
            // each session; it matches sessions with any request whose cguid equals the snapshot's
            // request GUID.
            analyticsQuery.addFilterElement(
                    FilterBuilders.nestedFilterElement("networkrequest",
                            FilterBuilders.termFilterElement("networkrequest.cguid",networkRequestGUID)
                    )
            );
            // findRecord returns a single record, so if several sessions match, only one supplies
            // the GUID.
            MobileSessionRecord sessionRecord = queryUtil.findRecord(analyticsQuery, MobileSessionRecord.class);
            if (sessionRecord != null) { sessionGuid = sessionRecord.getSessionGuid(); }
        }catch (Exception e){
            logger.severe("MobileSnapshotDetailsUiServiceImpl.getMobileSessionGuidFromNetworkRequestGuid error - " + e.getMessage());
        }

        return sessionGuid;
    }

    @Override
    public EUMNetworkRequestRecordDetails getNetworkRequestRecordDetails(String eventId, String appKey, long applicationId) throws ServerException {
        // An appKey that is null, empty or the literal text "null" is replaced by the
        // application's configured EUM cloud key, but only when applicationId is zero or more.
        if((appKey == null || appKey.length() < 1 || appKey.equals("null")) && applicationId > -1)
            appKey = getUIServiceLocator().getApplicationManager().getApplicationConfiguration(applicationId).getEumConfiguration().getEumCloudApplicationKey();

        NetworkRequestRecord record;
        try{
            EUMUIAnalyticsUtil queryUtil = new EUMUIAnalyticsUtil(null);
            EUMBaseQuery baseQuery = new EUMBaseQuery(applicationId, null);
            // The query targets the MobileSnapshot data source, scoped to applicationId, and the
            // event id term filter narrows it to one record.
            GenericSearchQuery analyticsQuery = queryUtil.convertToGenericQuery(baseQuery, "MobileSnapshot");
            analyticsQuery.addFilterElement(FilterBuilders.termFilterElement("eventid", eventId));
            record = queryUtil.findRecord(analyticsQuery, NetworkRequestRecord.class);

        } catch (Exception e) {
            logger.severe("getNetworkRequestRecordDetails - Error encountered when fetching network request record");
            e.printStackTrace();
            // Unlike the session lookup, any failure here is turned into a UiServiceException, so
            // the caller gets an error rather than empty details.
            throw new UiServiceException("Error occurred. Could not get network request details.", e);
        }

        // The factory maps the raw analytics record into the detail structure that the UI
        // displays.
        EUMNetworkRequestRecordDetails details = EUMNetworkRequestRecordDetailsFactory.from(record);

        return details;
    }
}
