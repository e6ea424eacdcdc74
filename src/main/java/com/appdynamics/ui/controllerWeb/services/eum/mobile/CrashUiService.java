/*
 * Serves JSON endpoints under the crash path that build the filter panel for crash lists and that
 * return or archive crash snapshots. Both view-data methods parse the numeric application id, look
 * up the application, add the fixed free-text search fields through addCrashQueryFilterData, and
 * then fill each lookup list from the EUM manager. One method scopes those lists to a whole
 * platform and the other to a single mobile app. The list endpoint hands the posted filter query
 * to the crash variant of the group query helper. The archive endpoint reuses the inherited
 * archive step and converts its result into a crash summary.
 */
package com.appdynamics.ui.controllerWeb.services.eum.mobile;

import com.appdynamics.eumanalytics.search.dto.CrashReportRecord;
import com.appdynamics.ui.api.eum.common.EUMArchiveRequest;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileCodeEventFilterData;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileCommonFilterQuery;
import com.appdynamics.ui.controllerWeb.dto.filter.SearchParameter;
import com.appdynamics.ui.controllerWeb.dto.view.AMobileFilterViewData;
import com.appdynamics.ui.controllerWeb.util.EumEventGroupQueryUtil;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventSummaryData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ui.EUMUtil;

import java.io.IOException;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

/**
 * Relies on inherited helpers (getUIServiceLocator, getApplicationById, getTreeListParameterFor,
 * archiveMobileEvent), and every backend call goes through the service locator.
 */
@Path("crash")
@UiCodeGen
public class CrashUiService
  extends AMobileUiService
{
  private static Logger logger = Logger.getLogger(CrashUiService.class.getName());
  
  /**
   * Builds filter view data for all mobile apps of one platform in the application; a non-numeric
   * applicationId makes Long.parseLong throw NumberFormatException before any lookup runs.
   */
  @GET
  @Path("viewDataForPlatform/{applicationId}/{platform}")
  @Produces({"application/json"})
  public AMobileFilterViewData getPlatformViewData(@PathParam("applicationId") String applicationId, @PathParam("platform") String platform)
    throws ServerException
  {
    AMobileFilterViewData crashListViewData = new AMobileFilterViewData();
    Application application = getApplicationById(Long.parseLong(applicationId));
    crashListViewData.setApplication(application);
    crashListViewData.setPlatform(platform);
    EUMMobileCodeEventFilterData eumCrashFilterData = new EUMMobileCodeEventFilterData();
    addCrashQueryFilterData(eumCrashFilterData);
    // Fetches every mobile app of the application and keeps, in the manager's order, only those
    // whose platform equals the path value exactly; with no match the Mobile App list is built
    // from an empty array.
    MobileApplication[] mobileApplications = getUIServiceLocator().getMobileApplicationManager().getAllMobileApplications(application.getId());
    LinkedList<MobileApplication> mobileApplicationsForThisPlatform = new LinkedList<>();
    for (MobileApplication app : mobileApplications)
    {
      if (app.getPlatform().equals(platform)) {
        mobileApplicationsForThisPlatform.add(app);
      }
    }
    MobileApplication[] mobileApplicationsArray = mobileApplicationsForThisPlatform.toArray(new MobileApplication[mobileApplicationsForThisPlatform.size()]);
    eumCrashFilterData.setMobileAppNames(getTreeListParameterFor("Mobile App", mobileApplicationsArray));
    // The remaining lists are each scoped by application id and platform, so identifiers reported
    // only on other platforms are left out.
    eumCrashFilterData.setCarriers(getTreeListParameterFor("Carrier", getUIServiceLocator().getEUMManager().getCarrierIdentifiersForPlatform(application.getId(), platform)));
    eumCrashFilterData.setConnectionTypes(getTreeListParameterFor("Connection Type", getUIServiceLocator().getEUMManager().getConnectionTypeIdentifiersForPlatform(application.getId(), platform)));
    eumCrashFilterData.setOsVersions(getTreeListParameterFor("OS Version", getUIServiceLocator().getEUMManager().getOSVersionIdentifiersForPlatform(application.getId(), platform)));
    eumCrashFilterData.setMobileAppVersion(getTreeListParameterFor("Mobile App Version", getUIServiceLocator().getEUMManager().getAppVersionIdentifiersForPlatform(application.getId(), platform)));
    // Device entries are labelled Manufacturer only when the platform is exactly "Android" and
    // Model for any other value, so "iOS" gives Model; the check is case-sensitive, so "android"
    // also gives Model.
    eumCrashFilterData.setDeviceNames(getTreeListParameterFor("Android".equals(platform) ? "Manufacturer" : "Model", getUIServiceLocator().getEUMManager().getMobileDeviceIdentifiersForPlatform(application.getId(), platform)));
    eumCrashFilterData.setGeoCountries(getTreeListParameterFor("Country", getUIServiceLocator().getEUMManager().getCountryIdentifiersForPlatform(application.getId(), platform)));
    crashListViewData.setFilters(eumCrashFilterData);
    return crashListViewData;
  }
  
  /**
   * Builds the same filter view data for one mobile app; the platform comes from the stored app
   * rather than the path, and no Mobile App list is set because the app is already fixed.
   */
  @GET
  @Path("viewDataForMobileApp/{applicationId}/{mobileAppId}")
  @Produces({"application/json"})
  public AMobileFilterViewData getMobileApplicationViewData(@PathParam("applicationId") String applicationId, @PathParam("mobileAppId") String mobileAppId)
    throws ServerException
  {
    AMobileFilterViewData crashListViewData = new AMobileFilterViewData();
    Application application = getApplicationById(Long.parseLong(applicationId));
    crashListViewData.setApplication(application);
    // Both path ids must parse as longs; the mobile app is looked up by its own id, independently
    // of applicationId.
    MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(Long.parseLong(mobileAppId));
    crashListViewData.setMobileApp(mobileApplication);
    crashListViewData.setPlatform(mobileApplication.getPlatform());
    EUMMobileCodeEventFilterData eumCrashFilterData = new EUMMobileCodeEventFilterData();
    addCrashQueryFilterData(eumCrashFilterData);
    // These lookups pass the application id, the app id and the app's platform, narrowing each
    // list to values reported for this one app.
    eumCrashFilterData.setCarriers(getTreeListParameterFor("Carrier", getUIServiceLocator().getEUMManager().getCarrierIdentifiersForMobileApp(application.getId(), mobileApplication.getId(), mobileApplication.getPlatform())));
    eumCrashFilterData.setConnectionTypes(getTreeListParameterFor("Connection Type", getUIServiceLocator().getEUMManager().getConnectionTypeIdentifiersForMobileApp(application.getId(), mobileApplication.getId(), mobileApplication.getPlatform())));
    eumCrashFilterData.setOsVersions(getTreeListParameterFor("OS Version", getUIServiceLocator().getEUMManager().getOSVersionIdentifiersForMobileApp(application.getId(), mobileApplication.getId(), mobileApplication.getPlatform())));
    eumCrashFilterData.setMobileAppVersion(getTreeListParameterFor("Mobile App Version", getUIServiceLocator().getEUMManager().getAppVersionIdentifiersForMobileApp(application.getId(), mobileApplication.getId(), mobileApplication.getPlatform())));
    eumCrashFilterData.setDeviceNames(getTreeListParameterFor("Android".equals(mobileApplication.getPlatform()) ? "Manufacturer" : "Model", getUIServiceLocator().getEUMManager().getMobileDeviceIdentifiersForMobileApp(application.getId(), mobileApplication.getId(), mobileApplication.getPlatform())));
    // The country lookup is keyed by the app's name where the other lookups use its id.
    eumCrashFilterData.setGeoCountries(getTreeListParameterFor("Country", getUIServiceLocator().getEUMManager().getCountryIdentifiersForMobileApp(application.getId(), mobileApplication.getName(), mobileApplication.getPlatform())));
    crashListViewData.setFilters(eumCrashFilterData);
    return crashListViewData;
  }
  
  /**
   * Adds the five free-text search fields shared by both view-data builders, each with a display
   * label and no preset value, so they start empty in the panel.
   */
  private void addCrashQueryFilterData(EUMMobileCodeEventFilterData eumMobileCodeEventFilterData)
  {
    eumMobileCodeEventFilterData.setFileName(new SearchParameter("Crashed File", null));
    eumMobileCodeEventFilterData.setEventId(new SearchParameter("Crash Id", null));
    eumMobileCodeEventFilterData.setFunctionName(new SearchParameter("Crashed Function", null));
    eumMobileCodeEventFilterData.setExceptionName(new SearchParameter("Exception Name", null));
    eumMobileCodeEventFilterData.setGroupId(new SearchParameter("Group Id", null));
  }
  
  @POST
  @Path("list")
  @Produces({"application/json"})
  @Consumes({"application/json"})
  public EUMMobileCodeEventSummaryData[] getCrashData(EUMMobileCommonFilterQuery searchQuery)
    throws Exception
  {
    // Reads crash report records through the crash variant of the group query helper; any
    // exception it raises reaches the caller unchanged, since the method declares throws
    // Exception.
    return EumEventGroupQueryUtil.getCrashGroupQueryUtil().getCodeEventSnapshots(searchQuery, CrashReportRecord.class);
  }
  
  @POST
  @Path("archiveSnapshot")
  @Produces({"application/json"})
  @Consumes({"application/json"})
  public EUMMobileCodeEventSummaryData archiveEvent(EUMArchiveRequest eumArchiveRequest)
    throws ServerException, IOException
  {
    // The archived event comes back in the same summary type that the list endpoint returns, so
    // the client can treat both alike.
    return EUMUtil.getEUMMobileCrashSummaryData(super.archiveMobileEvent(eumArchiveRequest));
  }
}
