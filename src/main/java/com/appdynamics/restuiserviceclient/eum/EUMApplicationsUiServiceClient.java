/*
 * Wraps the controller's eumApplications service to list, rename, delete and configure end-user
 * monitoring applications of the web, mobile and IoT kinds. Each method makes one GET or POST
 * through the inherited readGetUrl or readPostUrl. Ids go in the path or the query string. The
 * last argument holds an empty instance of the expected result type, or null where the response is
 * thrown away. The class keeps no fields, so the calls do not depend on one another.
 */
package com.appdynamics.restuiserviceclient.eum;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EumAppItem;
import com.appdynamics.ui.controllerWeb.dto.eum.iot.EumIotAllAppListData;
import com.appdynamics.ui.controllerWeb.dto.eum.iot.EumIotDeviceTypeInfo;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EumAppContainerDashboardItem;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EumWebAppDashboardItem;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileAllAppsConfigPreference;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileHealthRuleViolationStatus;
import com.fenvetra.ee.controller.api.dto.ui.EUMWebAllAppsConfigPreference;
import com.fenvetra.ee.controller.api.dto.ui.GraphData;

import java.util.ArrayList;
import java.util.List;

public class EUMApplicationsUiServiceClient extends AControllerRestServiceClient {

    public EUMApplicationsUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "eumApplications";
    }

    public List<EumAppItem> getAllEumTypeApplications() {
        final List<EumAppItem> applications = readGetUrl("getAllEumTypeApplicationsData", new ArrayList<EumAppItem>());
        return applications;
    }

    public List<Application> getEumWebApplications() {
        final List<Application> applications = readGetUrl("getEumWebApplications", new ArrayList<Application>());
        return applications;
    }

    public List<EumWebAppDashboardItem> getAllEumApplicationsData(final String timeRange) {
        // timeRange is added as the time-range query parameter exactly as given, so its format
        // must match what the service accepts; the mobile and IoT data reads below do the same.
        final List<EumWebAppDashboardItem> eumApplicationsData = readGetUrl("getAllEumApplicationsData?time-range=" + timeRange, new ArrayList<EumWebAppDashboardItem>());
        return eumApplicationsData;
    }

    public List<MobileApplication> getMobileApplications() {
        final List<MobileApplication> eumMobileApplications = readGetUrl("getAllMobileApplications", new ArrayList<MobileApplication>());
        return eumMobileApplications;
    }

    public void renameMobileApplication(final long mobileAppId, final String mobileAppName) {
        // The new name is the request body and the id is in the path; the null last argument
        // matches the other write-only calls, whose response is ignored.
        readPostUrl("renameMobileApplication/" + mobileAppId, mobileAppName, null);  //nothing interesting in return
    }

    public void deleteMobileApplication(final long mobileAppId) {
        // Unlike rename, the id is sent as the request body rather than in the path.
        readPostUrl("deleteMobileApplication", mobileAppId, null);  //nothing interesting in return
    }

    public void setMobileMonitoring(final long applicationId, boolean newValue) {
        // The boolean is posted as the body and sets mobile monitoring for the application whose
        // id is in the path.
        readPostUrl("setMobileMonitoring/" + applicationId, newValue, null);  //nothing interesting in return
    }

    public List<EumAppContainerDashboardItem> getAllMobileApplicationsData(final String timeRange) {
        final List<EumAppContainerDashboardItem> mobileApplicationsData = readGetUrl("getAllMobileApplicationsData?time-range=" + timeRange, new ArrayList<EumAppContainerDashboardItem>());
        return mobileApplicationsData;
    }

    public List<EUMMobileHealthRuleViolationStatus> getMobileAppsHealthStatus(final EUMMobileCommonQuery[] mobileAppQueries) {
        // Sends the whole query array in one POST and gets back one list covering all of them.
        return readPostUrl("getMobileAppsHealthStatus", mobileAppQueries, new ArrayList<EUMMobileHealthRuleViolationStatus>());
    }

    public GraphData[] getMobileAppsTrendData(final MobileApplication[] mobileApps, final String timeRangeString, final String metricName) {
        // Time range and metric name go in the query string and the mobile applications are the
        // body; for range r and metric m the path is
        // getMobileAppsTrendData?time-range=r&metricName=m.
        return readPostUrl("getMobileAppsTrendData?time-range=" + timeRangeString + "&metricName=" + metricName,mobileApps, new GraphData[0]);
    }

    public MobileApplication[] getMobileAppsForApp(final long applicationID) {
        return readGetUrl("getMobileAppsForApp/" + applicationID, false, new MobileApplication() {});
    }

    public List<MobileApplication> getMobileAppsFromApplicationIds(final List<Long> applicationIds) {
        // The id list is posted as the body, so the mobile applications of many applications come
        // back from one request.
        return readPostUrl("getMobileAppsFromApplicationIds", applicationIds, new ArrayList<MobileApplication>());

    }

    public EUMWebAllAppsConfigPreference getEUMWebAllAppsConfigPreference() {
        // The web and mobile preferences each have a get and an update pair; an update posts the
        // whole preference object and returns the object read back from the service.
        return readGetUrl("getEUMWebAllAppsConfigPreference", false, new EUMWebAllAppsConfigPreference());
    }

    public EUMWebAllAppsConfigPreference updateEUMWebAllAppsConfigPreference(final EUMWebAllAppsConfigPreference configPreference) {
        return readPostUrl("updateEUMWebAllAppsConfigPreference", configPreference, new EUMWebAllAppsConfigPreference());
    }

    public EUMMobileAllAppsConfigPreference getEUMMobileAllAppsConfigPreference() {
        return readGetUrl("getEUMMobileAllAppsConfigPreference", false, new EUMMobileAllAppsConfigPreference());
    }

    public EUMMobileAllAppsConfigPreference updateEUMMobileAllAppsConfigPreference(final EUMMobileAllAppsConfigPreference configPreference) {
        return readPostUrl("updateEUMMobileAllAppsConfigPreference", configPreference, new EUMMobileAllAppsConfigPreference());
    }

    public Long getApplicationIdByAppKey(final String appKey){
        // The key goes in the appKey query parameter, and a Long of zero fills the last argument,
        // as it does in the lookup below.
        return readGetUrl("getApplicationIdByAppKey?appKey="+appKey,false,new Long(0));
    }

    public Long getMobileAppIdByAppIdAndInternalName(final Long appId, final String internalName){
        // The application id is sent under the lower-case parameter name appid next to
        // internalName, and that spelling is what goes over the wire.
        return readGetUrl("getMobileAppIdByAppIdAndInternalName?appid="+appId+"&internalName="+internalName,false,new Long(0));
    }

    public List<EumIotAllAppListData> getAllIotApplicationsData(final String timeRangeString, final boolean fetchDeviceTypesWithDataOnly) {
        // The caller's flag fills the boolean argument that every other three-argument read in
        // this class sets to false, so only this read can pass true.
        return readGetUrl("getAllIotApplicationsData?time-range=" + timeRangeString,fetchDeviceTypesWithDataOnly, new ArrayList<EumIotAllAppListData>());
    }

    public List<EumIotDeviceTypeInfo> getAllIotDeviceTypeInfoWithAppId(){
        // Reads IoT device type information together with application ids; unlike
        // getAllIotApplicationsData it sends no time range.
        return readGetUrl("getAllIotDeviceTypeInfoWithAppId",false, new ArrayList<>());
    }


}
