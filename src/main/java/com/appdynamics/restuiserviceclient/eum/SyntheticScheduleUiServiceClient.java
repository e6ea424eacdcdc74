/*
 * Client for the synthetic schedule service of one application, covering list and editor views,
 * job lists, billing and private-agent utilization figures, schedule deletion, single and batch
 * create-or-update, and page limit info. The paths follow two layouts. Most start with the
 * application id (42/getSchedules), while getJobList puts the id last (getJobList/42). Callers
 * must keep to each method's layout when adding operations.
 */
package com.appdynamics.restuiserviceclient.eum;

import com.appdynamics.eumcloud.synthetic.EUMCloudSynthPAScheduleUtilization;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthScheduleConfig;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMJobListData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMJobListDetails;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPagesAndAjaxLimitInfo;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSyntheticOptionsQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSyntheticScheduleEditorViewData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSyntheticScheduleViewData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSyntheticSchedules;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

public class SyntheticScheduleUiServiceClient extends AControllerRestServiceClient {

    public SyntheticScheduleUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "synthetic/schedule";
    }

    public EUMSyntheticScheduleViewData getListView(long applicationId) {
        // The empty view data instance is passed as the last argument of readGetUrl, alongside the
        // path 42/getListView for application 42.
        return readGetUrl(applicationId + "/getListView", new EUMSyntheticScheduleViewData());
    }

    public EUMSyntheticSchedules getSchedules(long applicationId) {
        return readGetUrl(applicationId + "/getSchedules", new EUMSyntheticSchedules());
    }

    /**
     * Here the application id comes after the operation name, so application 42 posts the query to
     * getJobList/42.
     */
    public EUMJobListDetails getJobList(EUMSyntheticOptionsQuery query, long applicationId) {
        return readPostUrl("getJobList/" + applicationId, query, new EUMJobListDetails());
    }

    /**
     * The billing start time is a second path segment, so application 42 with start 1000 posts the
     * configs to 42/1000/getBillableTimeMetrics; a TypeReference carries the generic list type.
     */
    public List<EUMJobListData> getBillableTimeMetrics(EUMCloudSynthScheduleConfig[] scheduleConfigs, long applicationId, long billingStartTime) {
        return readPostUrl(applicationId + "/" + billingStartTime + "/getBillableTimeMetrics", scheduleConfigs,
                new TypeReference<List<EUMJobListData>>(){});
    }

    /**
     * Posts the same schedule config array as the billing call, but to
     * applicationId/getJobPAUtilizations, and reads back one utilization entry per element of the
     * returned list.
     */
    public List<EUMCloudSynthPAScheduleUtilization> getPrivateSchedulesUtilization(EUMCloudSynthScheduleConfig[] scheduleConfigs, long applicationId) {
        return readPostUrl(applicationId + "/getJobPAUtilizations", scheduleConfigs,
                new TypeReference<List<EUMCloudSynthPAScheduleUtilization>>(){});
    }

    /**
     * The id array is the request body. Null is passed where the other calls give a result
     * template, and whatever comes back is not returned.
     */
    public void deleteSchedules(String[] scheduleId, long applicationId) {
        readPostUrl(applicationId + "/deleteSchedules", scheduleId, null);
    }

    public EUMSyntheticScheduleEditorViewData getScheduleViewData(long applicationId) {
        // Uses the three-argument readGetUrl with false, like getSchedule and getEUMPageLimitInfo,
        // where the list reads above use the two-argument form.
        return readGetUrl(applicationId + "/getScheduleViewData", false, new EUMSyntheticScheduleEditorViewData());
    }

    public EUMSyntheticScheduleEditorViewData getSchedule(long applicationId, String scheduleId) {
        // The schedule id is appended after getEditorView, so application 42 and schedule abc read
        // 42/getEditorView/abc.
        return readGetUrl(applicationId + "/getEditorView/" + scheduleId, false, new EUMSyntheticScheduleEditorViewData());
    }

    public void createOrUpdateSchedule(EUMCloudSynthScheduleConfig schedule, long applicationId) {
        // One endpoint, updateSchedule, serves both creating and updating; nothing is returned to
        // the caller.
        readPostUrl(applicationId + "/" + "updateSchedule", schedule, null);
    }
    
    public EUMCloudSynthScheduleConfig[] updateScheduleBatch(EUMCloudSynthScheduleConfig[] scheduleConfigs, long applicationId) {
        // The zero-length array only gives readPostUrl the element type for the returned array of
        // schedule configs.
        return readPostUrl(applicationId + "/" + "updateScheduleBatch", scheduleConfigs, new EUMCloudSynthScheduleConfig[0]);
    }

	public EUMPagesAndAjaxLimitInfo getEUMPageLimitInfo(long applicationId) {
        return readGetUrl(applicationId + "/" + "getEUMPageLimitInfo", false, new EUMPagesAndAjaxLimitInfo());
	}
}
