/*
 * Serves JSON endpoints under mobileCodeIssueUiService for mobile code issues: group lists,
 * dashboard analytics, per-group data, snapshot lists, one snapshot's details, and a plain-text
 * download of its report. Most endpoints obtain the code issue variant of the group query helper
 * and delegate to it, reading non-fatal issue records wherever snapshots are involved.
 * getSnapshotDetails combines three sources: the first matching snapshot summary, a session guid
 * found through an analytics search on session records, and the stored event details from the EUM
 * manager. Failures in the detail and download paths are logged and rethrown as
 * InternalServerException, except for the download's not-found case, which keeps its own
 * exception.
 */
package com.appdynamics.ui.controllerWeb.services.eum.mobile;

import com.appdynamics.eumanalytics.search.dto.MobileNonFatalIssueRecord;
import com.appdynamics.eumanalytics.search.dto.MobileSessionRecord;
import com.appdynamics.eumanalytics.search.filter.FilterBuilders;
import com.appdynamics.eumanalytics.search.query.GenericSearchQuery;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMEventDashboardAnalyticsSummary;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMEventGroupDashboardQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMEventGroupDashboardResult;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileAppVersionCommonQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileCodeEventQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileCommonFilterQuery;
import com.appdynamics.ui.controllerWeb.dto.view.EUMMobileCodeEventDetailsAndSummaryData;
import com.appdynamics.ui.controllerWeb.util.EumEventGroupQueryUtil;
import com.appdynamics.ui.eum.impl.util.EUMUIAnalyticsUtil;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventDetails;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventGroups;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventReportData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventSummaryData;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("mobileCodeIssueUiService")
@UiCodeGen
public class MobileCodeIssueUiService
        extends AMobileUiService {
    private static Logger logger = Logger.getLogger(CrashDetailsUiService.class.getName());

    @POST
    @Path("getMobileCodeIssueGroups")
    @Produces({"application/json"})
    @Consumes({"application/json"})
    public EUMEventGroups getMobileCodeIssueGroups(EUMMobileAppVersionCommonQuery query)
            throws ServerException {
        EumEventGroupQueryUtil queryUtil = EumEventGroupQueryUtil.getCodeIssueGroupQueryUtil();

        return queryUtil.getEventGroups(query);
    }

    @POST
    @Path("getAllAnalyticsEventData")
    @Produces({"application/json"})
    @Consumes({"application/json"})
    public EUMEventDashboardAnalyticsSummary getAllAnalyticsEventData(EUMMobileAppVersionCommonQuery query)
            throws ServerException {
        EumEventGroupQueryUtil queryUtil = EumEventGroupQueryUtil.getCodeIssueGroupQueryUtil();
        // The dashboard summary and the total user count are fetched separately for the same
        // query, so the impacted-user percentage is filled in here rather than by the helper.
        EUMEventDashboardAnalyticsSummary summary = queryUtil.getAllAnalyticsEventData(query);

        // get the total user count - if it's non-zero, then we can calculate the percent of users impacted by this group event type
        Long userCount = queryUtil.getTotalUserCount(query);
        // With a null or zero total, the percentage is set to -1 to mark it unavailable instead of
        // calling calculateRateMetricValue with a zero total; with a total of 500, for example,
        // the helper receives the impacted count and 500.
        if ((userCount != null) && (userCount.longValue() > 0L)) {
            float percent = calculateRateMetricValue(summary.getNumberOfImpactedUsers(), userCount.longValue());
            summary.setPercentOfImpactedUsers(percent);
        } else {
            summary.setPercentOfImpactedUsers(-1.0F);
        }
        return summary;
    }

    @POST
    @Path("getGroupData")
    @Produces({"application/json"})
    @Consumes({"application/json"})
    public EUMEventGroupDashboardResult getGroupData(EUMEventGroupDashboardQuery query)
            throws ServerException {
        EumEventGroupQueryUtil queryUtil = EumEventGroupQueryUtil.getCodeIssueGroupQueryUtil();

        return queryUtil.getEventGroupData(query);
    }

    @POST
    @Path("getGroupSnapshotList")
    @Produces({"application/json"})
    @Consumes({"application/json"})
    public EUMMobileCodeEventSummaryData[] getGroupSnapshotList(EUMMobileCommonFilterQuery searchQuery)
            throws Exception {
        // This is the same snapshot search that the crash list uses, but it runs over non-fatal
        // issue records.
        return EumEventGroupQueryUtil.getCodeIssueGroupQueryUtil().getCodeEventSnapshots(searchQuery, MobileNonFatalIssueRecord.class);
    }

    @POST
    @Path("getSnapshotDetails")
    @Produces({"application/json"})
    @Consumes({"application/json"})
    public EUMMobileCodeEventDetailsAndSummaryData getSnapshotDetails(EUMMobileCodeEventQuery query)
            throws ServerException {
        try {
            EUMMobileCodeEventDetailsAndSummaryData results = new EUMMobileCodeEventDetailsAndSummaryData();

            EumEventGroupQueryUtil queryUtil = EumEventGroupQueryUtil.getCodeIssueGroupQueryUtil();
            EUMMobileCodeEventSummaryData[] summaryData = queryUtil.getCodeEventSnapshots(query, MobileNonFatalIssueRecord.class);
            // When the search finds nothing, an empty result with neither summary nor report is
            // returned; otherwise only the first snapshot is used.
            if (summaryData != null && summaryData.length > 0) {
                // The session guid is looked up from the snapshot's own event id and type, and it
                // is an empty string when no session matches or the search fails.
                summaryData[0].setSessionGuid(getMobileSessionGuidFromEventId(query.getApplicationId(), summaryData[0].getEventId(), summaryData[0].getEventType()));
                results.setSummaryData(summaryData[0]);

                try {
                    // Report details are fetched by the query's event id, while the session lookup
                    // used the snapshot's id. Any failure here, including reading fields of a null
                    // result, is replaced by a plain Exception with a fixed message, which the
                    // outer catch then logs and wraps.
                    EUMEventDetails eventDetails = getUIServiceLocator().getEUMManager().getEventDetails(query.getApplicationId(), query.getEventId());
                    EUMMobileCodeEventReportData reportData = new EUMMobileCodeEventReportData();
                    reportData.setStackTraces(eventDetails.stackTraces);
                    reportData.setEventReportText(eventDetails.eventReportText);
                    // The report is always tagged as SDK type, with its platform taken from the
                    // query rather than the snapshot.
                    reportData.setEventType("SDK");
                    reportData.setPlatform(query.getPlatform());
                    results.setEventReportData(reportData);
                } catch (Exception t) {
                    throw new Exception("An error occurred while trying to fetch the Code Issue Snapshot Details.");
                }

            }

            return results;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "An error occurred while trying to fetch the Code Issue Snapshot Details.", e);

            throw new InternalServerException(e);
        }
    }

    @GET
    @Path("/download/{applicationIdAsString}/{eventId}")
    @Produces({"text/plain"})
    @TSCodeGen(exclude = true)
    public Response download(@PathParam("applicationIdAsString") String applicationIdAsString, @PathParam("eventId") String eventId)
            throws ServerException {
        try {
            long applicationId = Long.parseLong(applicationIdAsString);
            EUMEventDetails eventDetails = getUIServiceLocator().getEUMManager().getEventDetails(applicationId, eventId);
            // A missing event raises UiServiceException with the event id in its message. The
            // dedicated catch rethrows it unwrapped, while any other failure, including a
            // non-numeric application id, is logged and wrapped.
            if (eventDetails == null)
                throw new UiServiceException("Unable to find snapshot for event: " + eventId, true);
            String results = eventDetails.eventReportDownloadText;
            // The attachment is named after the event id, so event abc123 is saved as abc123.txt.
            String attachmentString = "attachment; filename=\"" + eventId + ".txt\"";
            Response.ResponseBuilder response = Response.ok(results);
            response.header("Content-Disposition", attachmentString);
            return response.build();
        } catch (UiServiceException e) {
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "An error occurred while trying to download the Code Issue Details.", e);

            throw new InternalServerException(e);
        }
    }

    /**
     * Finds the session holding an event by searching MobileSessionRecord data for a nested
     * element under the event's path whose eventid equals the given id. ANR events are searched
     * under anr and Error events under error; for any other type the path stays empty.
     */
    private String getMobileSessionGuidFromEventId(long applicationId, String eventId, String eventType) throws ServerException {
        String sessionGuid = "";
        String sessionEventPath = "";
        if (eventType.equals("ANR")) {
            sessionEventPath = "anr";
        } else if (eventType.equals("Error")) {
            sessionEventPath = "error";
        }

        // Search failures are logged and swallowed, so callers get an empty string rather than an
        // exception; a null record also leaves the empty string.
        try {
            EUMUIAnalyticsUtil queryUtil = new EUMUIAnalyticsUtil(null);
            GenericSearchQuery analyticsQuery = queryUtil.convertToGenericQuery(applicationId, "MobileSessionRecord");
            analyticsQuery.addFilterElement(FilterBuilders.nestedFilterElement(sessionEventPath, FilterBuilders.termFilterElement(sessionEventPath + ".eventid", new Object[]{eventId})));
            MobileSessionRecord sessionRecord = queryUtil.findRecord(analyticsQuery, MobileSessionRecord.class);

            if (sessionRecord != null) {
                sessionGuid = sessionRecord.getSessionGuid();
            }

        } catch (Exception e) {
            logger.severe("MobileCodeIssueUiService.getMobileSessionGuidFromEventId error - " + e.getMessage());
        }

        return sessionGuid;
    }
}
