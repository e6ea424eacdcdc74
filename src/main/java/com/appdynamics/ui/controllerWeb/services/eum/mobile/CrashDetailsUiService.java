/*
 * Serves the REST endpoints under "crashDetails" for looking at a single mobile crash. View-data
 * endpoints build page context from an application and either a platform or a mobile app. The
 * combined endpoint chains three lookups: it takes a crash snapshot from the crash-group query
 * util, finds the session GUID through an analytics search, and fetches the crash report through
 * getCrashReport. Download returns the crash report text as a plain-text attachment. Raw and
 * symbolicated report endpoints share one helper. Most failures are logged and wrapped in
 * InternalServerException, but the session GUID lookup swallows its errors and returns an empty
 * string.
 */
package com.appdynamics.ui.controllerWeb.services.eum.mobile;

import com.appdynamics.eumanalytics.search.dto.CrashReportRecord;
import com.appdynamics.eumanalytics.search.dto.MobileSessionRecord;
import com.appdynamics.eumanalytics.search.filter.FilterBuilders;
import com.appdynamics.eumanalytics.search.query.GenericSearchQuery;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileCodeEventQuery;
import com.appdynamics.ui.controllerWeb.dto.view.EUMMobileCodeEventDetailsAndSummaryData;
import com.appdynamics.ui.controllerWeb.dto.view.EUMMobileCrashDetailsViewData;
import com.appdynamics.ui.controllerWeb.util.EumEventGroupQueryUtil;
import com.appdynamics.ui.eum.impl.util.EUMUIAnalyticsUtil;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventReportData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventSummaryData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCrashDetailsData;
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

@Path("crashDetails")
@UiCodeGen
public class CrashDetailsUiService extends AMobileUiService {

    private static Logger logger = Logger.getLogger(CrashDetailsUiService.class.getName());

    private static final long MILLISECONDS_IN_HOUR = 60L * 60L * 1000L;

    @GET
    @Path("viewDataForPlatform/{applicationId}/{platform}")
    @Produces("application/json")
    public EUMMobileCrashDetailsViewData getPlatformViewData(@PathParam("applicationId")
                                                             String applicationId,
                                                             @PathParam("platform")
                                                             String platform)
            throws ServerException {
        EUMMobileCrashDetailsViewData crashDetailsViewData = new EUMMobileCrashDetailsViewData();

        // Non-numeric IDs throw NumberFormatException out of this method.
        Application application = getApplicationById(Long.parseLong(applicationId));
        crashDetailsViewData.setApplication(application);
        // The platform comes straight from the path, with no mobile app lookup.
        crashDetailsViewData.setPlatform(platform);
        return crashDetailsViewData;
    }

    @GET
    @Path("viewDataForMobileApp/{applicationId}/{mobileAppId}")
    @Produces("application/json")
    public EUMMobileCrashDetailsViewData getMobileApplicationViewData(@PathParam("applicationId")
                                                                      String applicationId,
                                                                      @PathParam("mobileAppId")
                                                                      String mobileAppId)
            throws ServerException {
        EUMMobileCrashDetailsViewData crashDetailsViewData = new EUMMobileCrashDetailsViewData();
        Application application = getApplicationById(Long.parseLong(applicationId));
        crashDetailsViewData.setApplication(application);
        MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager().
                getMobileApplicationById(Long.parseLong(mobileAppId));
        crashDetailsViewData.setMobileApp(mobileApplication);
        // Unlike the platform endpoint, the platform here is read from the stored mobile app
        // record.
        crashDetailsViewData.setPlatform(mobileApplication.getPlatform());
        return crashDetailsViewData;
    }


    @POST
    @Path("detailsAndSummaryData")
    @Produces("application/json")
    @Consumes("application/json")
    public EUMMobileCodeEventDetailsAndSummaryData getCrashDetailsAndSummary(EUMMobileCodeEventQuery query)
        throws ServerException {
        try {

            EUMMobileCodeEventDetailsAndSummaryData results = new EUMMobileCodeEventDetailsAndSummaryData();

            EumEventGroupQueryUtil queryUtil = EumEventGroupQueryUtil.getCrashGroupQueryUtil();

            // Snapshots are looked up as CrashReportRecord entries.
            EUMMobileCodeEventSummaryData[] summaryData = queryUtil.getCodeEventSnapshots(query,
                CrashReportRecord.class);

            // Only the first snapshot is used; a null or empty result returns data with neither
            // summary nor report set.
            if (summaryData != null && summaryData.length > 0) {

                // The session GUID is an empty string when the analytics lookup fails or finds no
                // session.
                summaryData[0].setSessionGuid(getMobileSessionGuidFromCrashId(query.getApplicationId(),
                    summaryData[0].getEventId()));
                results.setSummaryData(summaryData[0]);

                try {
                    // The report is fetched for the query's event ID through the public endpoint
                    // method, so it is not symbolicated.
                    EUMMobileCodeEventReportData eumMobileCodeEventReportData =
                        getCrashReport(Long.toString(query.getApplicationId()), query.getEventId());
                    results.setEventReportData(eumMobileCodeEventReportData);
                } catch (Exception t) {
                    // The caught exception is replaced by a generic message; the outer catch then
                    // logs it and wraps it.
                    throw new Exception("An error occurred while trying to fetch the Crash Details.");
                }

            }
            return results;

        } catch (Exception e) {
            // Every failure, including a bad parse or a failed report fetch, leaves as
            // InternalServerException.
            logger.log(Level.SEVERE, "An error occurred while trying to fetch the Crash Details", e);
            throw new InternalServerException(e);
        }
    }

    @GET
    @Path("/download/{applicationIdAsString}/{crashId}")
    @Produces("text/plain")
    @TSCodeGen(exclude = true)
    public Response download(@PathParam("applicationIdAsString") String applicationIdAsString,
                             @PathParam("crashId") String crashId) throws ServerException {
        try {

            // Parse failures fall to the generic catch and are wrapped.
            long applicationId = Long.parseLong(applicationIdAsString);
            EUMMobileCrashDetailsData eumMobileCrashDetailsData =
                getUIServiceLocator().getEUMManager().
                    getEumMobileCrashSnapshot(applicationId, crashId);
            // A missing snapshot raises UiServiceException, which the first catch rethrows
            // unchanged.
            if (eumMobileCrashDetailsData == null) {
                throw new UiServiceException("Unable to find snapshot for crash: " + crashId, true);
            }
            String results = eumMobileCrashDetailsData.getCrashReportText();
            // The crash ID becomes the file name, so crash ID "abc" downloads as "abc.txt".
            String attachmentString = "attachment; filename=\"" + crashId + ".txt\"";
            Response.ResponseBuilder response = Response.ok(results);
            response.header("Content-Disposition", attachmentString);
            return response.build();
        } catch (UiServiceException e) {
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "An error occurred while trying to download crash details", e);
            throw new InternalServerException(e);
        }
    }

    @GET
    @Path("crashReport/{applicationIdAsString}/{crashId}")
    @Produces("application/json")
    @AS3CodeGen(exclude = true)
    public EUMMobileCodeEventReportData getCrashReport(@PathParam("applicationIdAsString")
                                                       String applicationIdAsString,
                                                       @PathParam("crashId")
                                                       String crashId)
        throws ServerException {
        // Same helper as the symbolicate endpoint, but with symbolication turned off.
        return doGetCrashReport(applicationIdAsString, crashId, false);
    }

    @GET
    @Path("crashReport/{applicationIdAsString}/{crashId}/symbolicate")
    @Produces("application/json")
    @AS3CodeGen(exclude = true)
    public EUMMobileCodeEventReportData symbolicateAndGetCrashReport(@PathParam("applicationIdAsString")
                                                                     String applicationIdAsString,
                                                                     @PathParam("crashId")
                                                                     String crashId)
        throws ServerException {
        // Asks the manager to symbolicate before the report is returned.
        return doGetCrashReport(applicationIdAsString, crashId, true);
    }

    private EUMMobileCodeEventReportData doGetCrashReport(String applicationIdAsString,
                                                          String crashId, boolean symbolicate) throws ServerException {

        try {
            // Parse and manager failures are both wrapped with the original message kept.
            long applicationId = Long.parseLong(applicationIdAsString);

            return getUIServiceLocator().getEUMManager().
                getEumMobileCrashReport(applicationId, crashId, symbolicate);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "An error occurred while trying to fetch crash report", e);
            throw new InternalServerException(e.getMessage(), e);
        }
    }

    private String getMobileSessionGuidFromCrashId(long applicationId, String crashId) throws ServerException {
        // Returned unchanged when no session matches or the search throws.
        String sessionGuid = "";
        try {
            // The util is built with a null argument.
            EUMUIAnalyticsUtil queryUtil = new EUMUIAnalyticsUtil(null);

            // Find the mobile session whose nested crash entry has the given crash ID.
            GenericSearchQuery analyticsQuery = queryUtil.convertToGenericQuery(applicationId, "MobileSessionRecord");
            // Nested filter: matches sessions whose nested "crash" entries have "crash.crashid"
            // equal to the given crash ID.
            analyticsQuery.addFilterElement(FilterBuilders.nestedFilterElement("crash", FilterBuilders.termFilterElement(
                "crash.crashid", crashId)));

            // Yields a single record, or null when none matches.
            MobileSessionRecord sessionRecord = queryUtil.findRecord(analyticsQuery, MobileSessionRecord.class);
            if (sessionRecord != null) {
                sessionGuid = sessionRecord.getSessionGuid();
            }
        } catch (Exception e) {
            // Logs only the message and carries on, so callers still get the empty GUID.
            logger.severe("CrashDetailsUiService.getMobileSessionGuidFromCrashId error - " + e.getMessage());
        }
        return sessionGuid;
    }


}
