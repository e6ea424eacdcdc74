/*
 * Serves two JSON endpoints for a mobile network-request dashboard under the mobileRequests path.
 * getViewData resolves the application, the mobile application and a diagnostic data entry from
 * three numeric path segments, and returns their names for the page header. getRequestData takes a
 * posted query and gathers several parts over one parsed time range: performance state, percentile
 * settings, averaged and graphed request data, and related business-transaction data. Both methods
 * read all data through the service locator inherited from AMobileUiService and keep no state
 * between calls.
 */
package com.appdynamics.ui.controllerWeb.services.eum.mobile;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileRequestQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageRelatedBusinessTransactionData;
import com.appdynamics.ui.controllerWeb.dto.view.EUMMobileRequestDashboardData;
import com.appdynamics.ui.controllerWeb.dto.view.EUMMobileRequestDashboardViewData;
import com.appdynamics.ui.controllerWeb.util.EUMPageCompositionExtractorUtil;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.ui.EUMPageCompositionData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPercentileInformation;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceDataAveraged;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.ui.IEUMManager;
import com.fenvetra.ee.controller.beans.eumcloud.UserFriendlyServerException;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("mobileRequests")
@UiCodeGen
public class MobileRequestDashboardUiService extends AMobileUiService {
    private static Logger logger = Logger.getLogger(MobileSnapshotListUiService.class.getName());


    /**
     * Path segments arrive as strings, and each one is parsed with Long.parseLong just before its
     * own lookup. A non-numeric segment throws NumberFormatException, and a bad mobileAppId or
     * addId fails only after the earlier lookups have already run.
     */
    @GET
    @Path("viewData/{applicationId}/{addId}/{mobileAppId}")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMMobileRequestDashboardViewData getViewData(@PathParam("applicationId") String applicationId, @PathParam("addId") String addId, @PathParam("mobileAppId") String mobileAppId) throws ServerException {
        EUMMobileRequestDashboardViewData viewData = new EUMMobileRequestDashboardViewData();
        long applicationIdAsLong = Long.parseLong(applicationId);
        Application application = getUIServiceLocator().getApplicationManager().getApplicationById(applicationIdAsLong);
        viewData.setApplication(application);
        long mobileAppIdAsLong = Long.parseLong(mobileAppId);
        MobileApplication mobileApp = getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(mobileAppIdAsLong);
        viewData.setMobileApp(mobileApp);
        long addIdAsLong = Long.parseLong(addId);
        ApplicationDiagnosticData add = getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDataById(addIdAsLong);
        // Only the diagnostic data lookup is checked. A missing entry ends the request with a
        // UserFriendlyServerException, while the application and mobile app are set on the view
        // data exactly as returned.
        if (add == null) {
            throw new UserFriendlyServerException("Network request does not exist");
        }
        // pageName takes the entry's name, and originalName takes its key.
        viewData.setPageName(add.getName());
        viewData.setOriginalName(add.getKey());
        return viewData;

    }

    /**
     * Unlike getViewData, the ids arrive as longs inside the JSON body, so no string parsing
     * happens in this method.
     */
    @POST
    @Path("requestData")
    @Consumes(javax.ws.rs.core.MediaType.APPLICATION_JSON)
    @Produces(javax.ws.rs.core.MediaType.APPLICATION_JSON)
    public EUMMobileRequestDashboardData getRequestData(EUMMobileRequestQuery mobileRequestQuery) throws ServerException {
        IEUMManager eumManager = getUIServiceLocator().getEUMManager();
        Application application = getUIServiceLocator().getApplicationManager().getApplicationById(mobileRequestQuery.getApplicationId());
        ApplicationDiagnosticData add = getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDataById(mobileRequestQuery.getAddId());
        // The separator is passed as the escaped form \\|, which as a regular expression matches a
        // literal pipe rather than acting as alternation.
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(mobileRequestQuery.getTimeRangeString(),"\\|");
        // The single parsed time range is reused by every later time-based call, so the state,
        // averages, graph, composition and business-transaction data all describe the same window.
        PerformanceState performanceState = eumManager.getPerformanceStateForADD(mobileRequestQuery.getAddId(),timeRangeSpecifier);
        // Percentile settings depend only on the application id, not on the time range.
        EUMPercentileInformation percentileInformation = eumManager.getMobilePercentileInformation(mobileRequestQuery.getApplicationId());
        EUMPerformanceDataAveraged eumPerformanceDataAveraged = this.getUIServiceLocator().getEUMManager().getRequestAverageData(mobileRequestQuery.getApplicationId(),add,timeRangeSpecifier);
        // maxDataPointsForMetricTrends caps the points both for the graph series here and for the
        // sliced page composition fetched next.
        EUMPerformanceData eumPerformanceData = eumManager.getRequestGraphData(mobileRequestQuery.getApplicationId(),add,timeRangeSpecifier,mobileRequestQuery.getMaxDataPointsForMetricTrends());
        //extract BT data
        EUMPageCompositionData eumPageCompositionDataAveragedAndSliced = eumManager.getPageCompositionDataAveragedAndSliced(application.getId(),
                add.getDiagnosticType(), add.getId(), timeRangeSpecifier,
                mobileRequestQuery.getMaxDataPointsForMetricTrends());
        // The extractor is built for each request from three locator services. It turns the
        // averaged, sliced composition, fetched by the entry's diagnostic type and id together
        // with application.getId(), into business-transaction data keyed by Long ids.
        EUMPageCompositionExtractorUtil extractorUtil = new EUMPageCompositionExtractorUtil(getUIServiceLocator().getBtService(), getUIServiceLocator().getApplicationDiagnosticDataManager(), getUIServiceLocator().getBTPerformanceService());
        HashMap<Long, EUMPageRelatedBusinessTransactionData> relatedBusinessTransactionData = extractorUtil.getPageBTData(eumPageCompositionDataAveragedAndSliced, application.getId(), timeRangeSpecifier);
        // The constructor takes its parts in a fixed order: state, graph data, averaged data,
        // related transactions, application, percentiles. The averaged object therefore comes
        // after the graph object even though it was fetched first.
        EUMMobileRequestDashboardData requestData = new EUMMobileRequestDashboardData(performanceState,eumPerformanceData,eumPerformanceDataAveraged,relatedBusinessTransactionData,application,percentileInformation);
        return requestData;
    }
}
