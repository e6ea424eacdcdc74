/*
 * Serves the REST endpoints the UI uses to list, view, edit, batch-update and delete synthetic
 * schedules for an application, and to report synthetic license usage, private-agent utilization
 * and billable-time metrics. Most endpoints fetch the EUM cloud manager from the service locator,
 * delegate to it, and wrap its failures in UiServiceException for the UI. For billable time, the
 * client posts schedule configs. Only configs with a cached diagnostic-data record get a metric
 * map. A 24-hour average is queried, with a four-hour fallback, and then billing-cycle totals are
 * added through one rolled-up query. That endpoint takes a per-account, per-user method lock, so
 * an overlapping call returns an empty list instead of running again. Metric queries go through
 * one static helper shared by every instance.
 */
package com.appdynamics.ui.controllerWeb.services.eum.web;

import com.appdynamics.controller.api.util.TimeRangeUtil;
import com.appdynamics.eum.dto.EUMLicense;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthAccountLimit;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthConfiguration;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthDeviceEmulationProfile;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthLocation;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthNetworkProfile;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthPAScheduleUtilization;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthScheduleConfig;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMJobListMetrics;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMJobBillableTimeQueryHelper;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMJobListData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMJobListDetails;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPagesAndAjaxLimitInfo;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSyntheticScheduleEditorViewData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSyntheticScheduleViewData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSyntheticSchedules;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSyntheticUsage;
import com.appdynamics.ui.controllerWeb.dto.filter.SelectOption;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.util.MethodCallLock;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricQuery;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;
import com.fenvetra.ee.controller.beans.eumcloud.IEUMCloudManagerInternal;
import com.fenvetra.ee.controller.beans.eumcloud.UserFriendlyServerException;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jws.WebService;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.collections.map.HashedMap;

@WebService
@Path("synthetic/schedule")
@UiCodeGen
public class SyntheticScheduleUiService extends AUiService {
    private static Logger logger = Logger.getLogger(SyntheticScheduleUiService.class.getName());
    /**
     * Passed to the helper for both the 24-hour and the four-hour billable-time queries.
     */
    private static final int ONE_MINUTE_GRANULARITY = 1;
    /**
     * Key for the method lock; the same string is used to lock and to unlock, so they must stay
     * identical.
     */
    private static final String BILLABLE_TIME_METHOD_NAME = "billableTimeMethod";
    private final long TIME_TO_EXPIRE_BILLABLE_METRIC_CALL = TimeUnit.MINUTES.toMillis(3);

    /**
     * Static, so every instance shares it; it is protected and visible for testing so tests can
     * replace it with a stub.
     */
    @VisibleForTesting
    protected static EUMJobBillableTimeQueryHelper helper = new EUMJobBillableTimeQueryHelper();

    @Path("{applicationId}/getListView")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public EUMSyntheticScheduleViewData getListView(@PathParam("applicationId") long applicationId) throws ServerException {
        EUMSyntheticScheduleViewData viewData = new EUMSyntheticScheduleViewData();
        Application application = getUIServiceLocator().getApplicationManager().getApplicationById(applicationId);
        viewData.setApplication(application);
        // Both permission flags are only computed and returned to the UI here; nothing in this
        // method is refused based on them.
        viewData.setHasEditPermission(getUIServiceLocator().getPermissionsManager().checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.EDIT, false));
        viewData.setHasDeletePermission(getUIServiceLocator().getPermissionsManager().checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.DELETE, false));

        // Any exception in this block, from the license fetch or from reading its state, is logged
        // and replaced by a generic message with no cause attached.
        try {
            EUMSyntheticUsage syntheticUsage = new EUMSyntheticUsage();
            Optional<EUMLicense> license = getUIServiceLocator().getEUMCloudManager().fetchEUMLicenseUsageAndTermsForCurrentAccount();

            // With no license, the usage object keeps its default values and the scheduling flag
            // is left unset on the view data.
            if (license.isPresent()) {
                syntheticUsage.setAllocatedSyntheticTimeInSeconds(license.get().state.allocatedSyntheticTime);
                syntheticUsage.setConsumedSyntheticTimeInSeconds(license.get().state.consumedSyntheticTime);
                syntheticUsage.setCurrentUsagePeriodStartMillis(license.get().state.syntheticCurrentUsagePeriodStartMillis);
                syntheticUsage.setCurrentUsagePeriodEndMillis(license.get().state.syntheticCurrentUsagePeriodEndMillis);
                syntheticUsage.syntheticPrivateAgentUnitsAllocated = license.get().state.syntheticPrivateAgentUnitsAllocated;
                syntheticUsage.syntheticPrivateAgentUnitsUtilized = license.get().state.syntheticPrivateAgentUnitsUtilized;
                // Scheduling here comes from the license terms, whereas getSchedule derives it
                // from the account's SYNTHETIC license module.
                viewData.setSchedulingEnabled(license.get().terms.synthSchedulingEnabled);
            }

            viewData.setSyntheticUsage(syntheticUsage);
        } catch (Exception exception) {
            logger.log(Level.WARNING, "Unable to fetch EUM license usage information to verify if Synthetic is enabled, probably error getting the current account from controller  ", exception);
            throw new UiServiceException("A problem with your EUM account was detected. Please contact support.", null);
        }
        return viewData;
    }

    @Path("{applicationId}/getSchedules")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public EUMSyntheticSchedules getSchedules(@PathParam("applicationId") long applicationId) throws ServerException {
        EUMCloudSynthScheduleConfig[] schedules;
        try {
            // This variant lists schedules; getJobList instead calls the variant that requires EUM
            // to be enabled.
            schedules = getUIServiceLocator().getEUMCloudManager().getAllSyntheticSchedules(applicationId);
        } catch (Exception e) {
            // Only the message and the cause of the caught exception are kept, not the exception
            // itself.
            throw new UiServiceException(e.getMessage(), e.getCause(), false);
        }

        EUMSyntheticSchedules scheduleList = new EUMSyntheticSchedules();
        scheduleList.setSchedules(schedules);
        return scheduleList;
    }

    @POST
    @Path("getJobList/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMJobListDetails getJobList(@PathParam("applicationId") long applicationId) throws ServerException {
        EUMJobListDetails eumJobListDetails = new EUMJobListDetails();
        List<EUMJobListData> jobListDatas = new ArrayList<EUMJobListData>();
        // Fetched before the try, so a failure here reaches the caller as the raw ServerException
        // instead of a wrapped UiServiceException.
        Map<String, Boolean> locationAndPrivateAgentType = getLocationCodeAndAgentTypeForAppId(applicationId);
        try {
            EUMCloudSynthScheduleConfig[] scheduleConfigs = getUIServiceLocator().getEUMCloudManager().getAllSyntheticSchedulesRequireEumBeEnabled(applicationId);
            for (EUMCloudSynthScheduleConfig scheduleConfig : scheduleConfigs) {
                EUMJobListData jobListData = new EUMJobListData();
                jobListData.setConfig(scheduleConfig);
                String[] locationCodes = scheduleConfig.getLocationCodes();
                // Only the first location code decides the flag. The null check on get avoids
                // unboxing a missing entry. Example: codes ["L1","L2"] with map {L1=true} gives
                // true, while a map without L1, or with L1=false, gives false.
                jobListData.hasPrivateAgent = locationAndPrivateAgentType != null && locationCodes != null && locationCodes.length > 0 && locationAndPrivateAgentType.get(locationCodes[0]) != null && locationAndPrivateAgentType.get(locationCodes[0]);
                jobListDatas.add(jobListData);
            }
        } catch (UserFriendlyServerException e) {
            // Keeps the message key and localization bundle so the UI can show the localized text.
            throw new UiServiceException(e.getMessage(), e.getMessageKey(), e.getLocalizationBundle(), e.getCause(), false);
        } catch (Exception e) {
            throw new UiServiceException(e.getMessage(), e.getCause(), false);
        }

        eumJobListDetails.jobListDatas = jobListDatas;
        // Page-limit info is fetched through the public endpoint below, after the schedules were
        // read successfully.
        eumJobListDetails.eumPagesAndAjaxLimitInfo = getEUMPageLimitInfo(applicationId);
        return eumJobListDetails;
    }

    @POST
    @Path("{applicationId}/{billingStartTime}/getBillableTimeMetrics")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public List<EUMJobListData> getBillableTimeMetrics(final EUMCloudSynthScheduleConfig[] scheduleConfigs, @PathParam("applicationId") final long appId, @PathParam("billingStartTime") long billingStartTime) throws Exception {
        // The lock is scoped to the current account, user and method name; when lockMethod returns
        // false no metrics are queried and an empty list is returned.
        MethodCallLock methodCallLock = getUIServiceLocator().getMethodCallLock();
        if (!methodCallLock.lockMethod(getCurrentAccount(), getCurrentUser(), BILLABLE_TIME_METHOD_NAME)) {
            return Collections.emptyList();
        }
        else {
            // Read once before the try so the finally block unlocks with the same account and
            // user.
            Account currentAccount = getCurrentAccount();
            User currentUser = getCurrentUser();
            try {
                List<EUMJobListData> jobListDatas = new ArrayList<>();
                Map<EUMCloudSynthScheduleConfig, Map<String, MetricViewData>> scheduleToMetricMap = new HashMap<>();

                IUIManager uiManager = getUIServiceLocator().getUIManager();
                for (EUMCloudSynthScheduleConfig scheduleConfig : scheduleConfigs) {
                    EUMJobListData jobListData = new EUMJobListData();
                    jobListData.setConfig(scheduleConfig);

                    // Schedules with no cached SYNTH_JOB_REF record are left out of the result
                    // entirely. Example: three posted configs where one has no record yield a
                    // two-element list.
                    ApplicationDiagnosticData add = getAddForScheduleGuid(appId, scheduleConfig.getId());
                    if (add != null) {
                        Map<String, MetricViewData> metrics = new HashMap<>();
                        // The same map object is shared by the schedule-to-metric map and the job,
                        // so metrics the helper writes show up in the returned job.
                        scheduleToMetricMap.put(scheduleConfig, metrics);
                        jobListData.setMetrics(metrics);
                        jobListDatas.add(jobListData);
                    }
                }
                // Must run before the totals step, which merges into the maps created above
                // instead of replacing them.
                calculateAverageBillableTimeMetric(appId, scheduleToMetricMap, uiManager);

                calculateTotalBillableTimeForCurrentBillingCycle(jobListDatas, appId, billingStartTime, uiManager);
                return jobListDatas;
            }
            finally {
                // In finally, so the lock is released even when a metric query throws.
                methodCallLock.unlockMethod(currentAccount, currentUser, BILLABLE_TIME_METHOD_NAME);
            }
        }
    }

    @POST
    @Path("{applicationId}/getJobPAUtilizations")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public List<EUMCloudSynthPAScheduleUtilization> getPrivateSchedulesUtilization(final EUMCloudSynthScheduleConfig[] scheduleConfigs, @PathParam("applicationId") final long appId) throws Exception  {
        try {
            // A set, so a schedule posted twice is requested only once.
            Set<String> scheduleIds = new HashSet<>();
            for (EUMCloudSynthScheduleConfig scheduleConfig : scheduleConfigs) {
                scheduleIds.add(scheduleConfig.getId());
            }

            EUMCloudSynthPAScheduleUtilization[] synthPAScheduleUtilizations = getUIServiceLocator().getEUMCloudManager().getAllSyntheticScheduleUtilizations(appId, scheduleIds);
            // Arrays.asList returns a fixed-size list view backed by the array.
            List<EUMCloudSynthPAScheduleUtilization> synthPAScheduleUtilizationsList = Arrays.asList(synthPAScheduleUtilizations);
            return synthPAScheduleUtilizationsList;
        } catch (UserFriendlyServerException e) {
            throw new UiServiceException(e.getMessage(), e.getMessageKey(), e.getLocalizationBundle(), e.getCause(), false);
        } catch (Exception e) {
            throw new UiServiceException(e.getMessage(), e.getCause(), false);
        }
    }

    /**
     * Fills each schedule's metric map through the helper, first over the last 24 hours and then,
     * if needed, over the last four hours.
     */
    @VisibleForTesting
    protected void calculateAverageBillableTimeMetric(long appId, Map<EUMCloudSynthScheduleConfig, Map<String, MetricViewData>> scheduleToMetricMap, IUIManager uiManager) throws ServerException {
        // 1440 minutes is the last 24 hours.
        TimeRangeSpecifier twentyFourHours = helper.buildTimeRangeForSpecifiedMinutesBeforeNow(1440);
        helper.setBillableTimeMetricForTimeRange(twentyFourHours, ONE_MINUTE_GRANULARITY, scheduleToMetricMap, appId, uiManager);

        ArrayList<EUMCloudSynthScheduleConfig> schedulesToCheckForFourHourMetrics = new ArrayList<>();
        for (Map.Entry<EUMCloudSynthScheduleConfig, Map<String, MetricViewData>> entry : scheduleToMetricMap.entrySet()) {
            // The null check must come first so getValue is not called on a missing entry; a
            // present average equal to zero also counts as missing.
            if (entry.getValue().get("billableTimeAverage") == null || entry.getValue().get("billableTimeAverage").getValue() == 0.f) {
                schedulesToCheckForFourHourMetrics.add(entry.getKey());
            }
        }

        // Fall back to a four hour window when the 24 hour average is missing or zero
        if (schedulesToCheckForFourHourMetrics.size() > 0) {
            // 240 minutes is the last four hours. The helper receives the whole schedule-to-metric
            // map; the list built above only decides whether this second query runs.
            TimeRangeSpecifier fourHours = helper.buildTimeRangeForSpecifiedMinutesBeforeNow(240);
            helper.setBillableTimeMetricForTimeRange(fourHours, ONE_MINUTE_GRANULARITY, scheduleToMetricMap, appId, uiManager);
        }
    }


    @Path("{applicationId}/deleteSchedules")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public void deleteSchedules(String[] scheduleIds, @PathParam("applicationId") long applicationId) throws ServerException, IOException {
        // The returned boolean is not used here; any exception it raises stops the method before
        // anything is deleted.
        getUIServiceLocator().getPermissionsManager().checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.DELETE, true);
        IEUMCloudManagerInternal cloudManagerInternal = getUIServiceLocator().getEUMCloudManager();
        // Schedules are deleted one at a time. If one deletion throws, the earlier ones stay
        // deleted and the metric cleanup below is skipped.
        for (String scheduleId : scheduleIds) {
            cloudManagerInternal.deleteSyntheticSchedule(applicationId, scheduleId);
        }
        IApplicationDiagnosticDataManagerInternal dataManager = getUIServiceLocator().getApplicationDiagnosticDataManagerIternal();
        Set<Long> addIds = new HashSet<>();
        for (String scheduleId : scheduleIds) {
            // Finds the SYNTH_JOB_REF record keyed by this application and schedule id; ids with
            // no record are skipped.
            ApplicationDiagnosticData add = dataManager.getExistingDataByKeyAndType(0L, 0L, applicationId, 0L, scheduleId, ApplicationDiagnosticDataType.SYNTH_JOB_REF);
            if (add != null) {
                addIds.add(add.getId());
            }
        }
        // One bulk call covers all collected records; the set means a duplicated schedule id
        // contributes its record only once.
        dataManager.deleteMetricsForADDs(addIds);
    }

    /**
     * Builds dropdown options from the application's network profiles, using the description as
     * the first argument and the name as the second, and appends a final Custom option.
     */
    private SelectOption[] fetchSyntheticNetworkProfileSelectOptions(long applicationId) throws ServerException {
        EUMCloudSynthNetworkProfile[] networkProfiles = getUIServiceLocator().getEUMCloudManager().getSyntheticNetworkProfiles(applicationId);
        // One extra slot is reserved for Custom. Example: three profiles give an array of four,
        // and the loop leaves i at 3, which is where Custom goes. With zero profiles the array
        // holds only Custom.
        SelectOption[] selectOptions = new SelectOption[networkProfiles.length + 1];
        int i;
        for (i = 0; i < networkProfiles.length; i++) {
            selectOptions[i] = new SelectOption(networkProfiles[i].getDescription(), networkProfiles[i].getName());
        }
        selectOptions[i] = new SelectOption("Custom", "Custom");
        return selectOptions;
    }

    /**
     * Same layout as the network profile options, built from device emulation profiles with Custom
     * last.
     */
    private SelectOption[] fetchSyntheticDeviceEmulationProfileSelectOptions(long applicationId) throws ServerException {
        EUMCloudSynthDeviceEmulationProfile[] deviceEmulationProfiles = getUIServiceLocator().getEUMCloudManager().getSyntheticDeviceEmulationProfiles(applicationId);
        SelectOption[] selectOptions = new SelectOption[deviceEmulationProfiles.length + 1];
        int i;
        for (i = 0; i < deviceEmulationProfiles.length; i++) {
            selectOptions[i] = new SelectOption(deviceEmulationProfiles[i].getDescription(), deviceEmulationProfiles[i].getName());
        }
        selectOptions[i] = new SelectOption("Custom", "Custom");
        return selectOptions;
    }

    /**
     * Assembles everything the schedule editor needs: profile options, account limit, application,
     * device profiles, location and browser options, the schedule itself and usage figures.
     */
    @Path("{applicationId}/getEditorView/{scheduleId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public EUMSyntheticScheduleEditorViewData getSchedule(@PathParam("applicationId") long applicationId, @PathParam("scheduleId") String scheduleId) throws ServerException {
        SelectOption[] networkProfileSelectOptions = fetchSyntheticNetworkProfileSelectOptions(applicationId);
        SelectOption[] deviceEmulationProfileSelectOptions = fetchSyntheticDeviceEmulationProfileSelectOptions(applicationId);


        EUMCloudSynthAccountLimit accountLimit = getUIServiceLocator().getEUMCloudManager().getSyntheticAccountLimit(applicationId);

        EUMSyntheticScheduleEditorViewData viewData = new EUMSyntheticScheduleEditorViewData();
        viewData.withNetworkProfileOptions(networkProfileSelectOptions);
        viewData.withDeviceEmulationProfileOptions(deviceEmulationProfileSelectOptions);
        viewData.withAccountLimit(accountLimit);

        IEUMCloudManagerInternal eumCloudManager = getUIServiceLocator().getEUMCloudManager();
        Application application = getUIServiceLocator().getApplicationManager().getApplicationById(applicationId);
        viewData.setApplication(application);

        // Fetched again as full objects, in addition to the option list built from the same call
        // above.
        EUMCloudSynthDeviceEmulationProfile[] deviceEmulationProfiles = getUIServiceLocator().getEUMCloudManager().getSyntheticDeviceEmulationProfiles(applicationId);
        viewData.setDeviceEmulationProfiles(deviceEmulationProfiles);

        // Scheduling is enabled only when the account has a SYNTHETIC license module and it is a
        // pro license.
        Optional<AccountLicenseModule> syntheticLicenseModule = getUIServiceLocator().getLicenseModules().get(getCurrentAccount().getId(), "SYNTHETIC");
        boolean isSyntheticEnabled = syntheticLicenseModule.isPresent() && syntheticLicenseModule.get().isProLicense();
        viewData.setSchedulingEnabled(isSyntheticEnabled);

        EUMCloudSynthConfiguration[] allConfigurations = eumCloudManager.getSynthConfigurations(applicationId);
        List<EUMCloudSynthLocation> locationOptions = new ArrayList<>();
        List<SelectOption> browserOptions = new ArrayList<>();
        // Locations and browsers are deduplicated with List.contains, which relies on their equals
        // methods, and first-seen order is kept. Example: two configs with the same location and
        // different browsers give one location and two browser options.
        for (EUMCloudSynthConfiguration config : allConfigurations) {
            SelectOption browserSelect = new SelectOption(config.getBrowser().getName(), config.getBrowser().getCode());
            if (!locationOptions.contains(config.getLocation())) {
                locationOptions.add(config.getLocation());
            }
            if (!browserOptions.contains(browserSelect)) {
                browserOptions.add(browserSelect);
            }
        }
        EUMCloudSynthLocation[] locations = locationOptions.toArray(new EUMCloudSynthLocation[locationOptions.size()]);
        SelectOption[] browsers = browserOptions.toArray(new SelectOption[browserOptions.size()]);
        viewData.setLocationOptions(locations);
        viewData.setBrowserOptions(browsers);

        EUMCloudSynthScheduleConfig schedule = null;

        // Null or "new" skips the fetch, so the editor opens a blank schedule.
        if (scheduleId != null && !"new".equals(scheduleId)) {
            try {
                schedule = getUIServiceLocator().getEUMCloudManager().getSyntheticSchedule(applicationId, scheduleId);
            } catch (Exception e) {
                // Only user-facing errors are reported; otherwise a new schedule is shown
                if (e instanceof UserFriendlyServerException) {
                    throw new UiServiceException(e.getMessage(), e.getCause(), false);
                }
            }
        }

        // Also reached when the fetch failed with a non-user-facing error; the blank schedule
        // starts with both user and system enabled.
        if (schedule == null) {
            schedule = new EUMCloudSynthScheduleConfig();
            schedule.setUserEnabled(true);
            schedule.setSystemEnabled(true);
        }

        viewData.setSchedule(schedule);
        // Only allocated and consumed time are set here; period bounds and private-agent units are
        // not filled in.
        try {
            EUMSyntheticUsage syntheticUsage = new EUMSyntheticUsage();
            Optional<EUMLicense> license = getUIServiceLocator().getEUMCloudManager().fetchEUMLicenseUsageAndTermsForCurrentAccount();
            if (license.isPresent()) {
                syntheticUsage.setAllocatedSyntheticTimeInSeconds(license.get().state.allocatedSyntheticTime);
                syntheticUsage.setConsumedSyntheticTimeInSeconds(license.get().state.consumedSyntheticTime);
            }
            viewData.setSyntheticUsage(syntheticUsage);

        } catch (Exception exception) {
            logger.log(Level.WARNING, "Unable to fetch EUM license usage information to verify if Synthetic is enabled, probably error getting the current account from controller  ", exception);
            // Same generic error as getListView; the original exception is only logged.
            throw new UiServiceException("A problem with your EUM account was detected. Please contact support.", null);
        }

        return viewData;
    }

    /**
     * Creates or updates one schedule depending on whether it already has an id.
     */
    @Path("{applicationId}/updateSchedule")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public void updateSchedule(EUMCloudSynthScheduleConfig schedule, @PathParam("applicationId") long applicationId) throws ServerException {
        try {
            // A null id marks a schedule not yet known to the cloud, so it is created; any other
            // id is sent as an update.
            if (schedule.getId() == null) {
                getUIServiceLocator().getEUMCloudManager().createSyntheticSchedule(applicationId, schedule);
            } else {
                getUIServiceLocator().getEUMCloudManager().updateSyntheticSchedule(applicationId, schedule);
            }
        } catch (Exception exc) {
            // Unlike the read endpoints, the whole exception is kept as the cause and true is
            // passed.
            throw new UiServiceException(exc.getMessage(), exc, true);
        }
    }

    /**
     * Updates each config that has an id and returns the array in the same order, with updated
     * entries replaced by what the cloud manager returned.
     */
    @Path("{applicationId}/updateScheduleBatch")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public EUMCloudSynthScheduleConfig[] updateScheduleBatch(EUMCloudSynthScheduleConfig[] scheduleConfigs, @PathParam("applicationId") long applicationId) throws ServerException {
        try {
            for (int i = 0; i < scheduleConfigs.length; i++) {
                // Configs without an id are returned unchanged; nothing is created for them here.
                if (scheduleConfigs[i].getId() != null) {
                    scheduleConfigs[i] = getUIServiceLocator().getEUMCloudManager().updateSyntheticSchedule(applicationId, scheduleConfigs[i]);
                }
            }
        } catch (Exception e) {
            // The first failure stops the loop; updates already applied stay applied, and the
            // handler always throws, so the return below is reached only on full success.
            handleJobUpdateConflictException(e);
        }
        return scheduleConfigs;
    }

    /**
     * Always throws; it turns the failure into a UiServiceException.
     */
    private void handleJobUpdateConflictException(Exception e) throws ServerException {
        String excMessage = e.getMessage();
        UiServiceException uiServiceException = new UiServiceException(excMessage, e, true);
        // A missing schedule or an HTTP 409 is treated as an update conflict: the localized key
        // ms_jobEditorUpdateConflictError from the ui bundle is used, and the notification service
        // is not used to show it.
        if (excMessage.contains("No such schedule") || excMessage.contains("HTTP error 409")) {
            uiServiceException.setLocalizedBundle("ui");
            uiServiceException.setShowWithNotificationService(false);
            uiServiceException.setMessageKey("ms_jobEditorUpdateConflictError");
        }
        throw uiServiceException;
    }

    @Path("{applicationId}/getEUMPageLimitInfo")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public EUMPagesAndAjaxLimitInfo getEUMPageLimitInfo(@PathParam("applicationId") long applicationId) throws ServerException {
        EUMPagesAndAjaxLimitInfo eumPagesAndAjaxLimitInfo = new EUMPagesAndAjaxLimitInfo();
        eumPagesAndAjaxLimitInfo.pageLimit = getUIServiceLocator().getEUMManager().getEUMCloudPageLimit();
        eumPagesAndAjaxLimitInfo.pageLimitReached = getUIServiceLocator().getApplicationDiagnosticDataManager().isEumCloudPageLimitReached(applicationId);
        return eumPagesAndAjaxLimitInfo;
    }

    /**
     * Maps each location code to whether it is private, for the hasPrivateAgent flag in
     * getJobList.
     */
    private Map<String, Boolean> getLocationCodeAndAgentTypeForAppId(long applicationId) throws ServerException {
        Map<String, Boolean> locCodeAndAgentType = new HashedMap();
        EUMCloudSynthConfiguration[] allConfigurations = getUIServiceLocator().getEUMCloudManager().getSynthConfigurations(applicationId);
        for (EUMCloudSynthConfiguration config : allConfigurations) {
            EUMCloudSynthLocation location = config.getLocation();
            if (location != null) {
                // Configs with no location are skipped; when several configs share a code, the
                // last one put wins.
                locCodeAndAgentType.put(location.getCode(), location.isIsPrivate());
            }
        }
        return locCodeAndAgentType;
    }

    /**
     * Adds each job's total billable time from billingStartTime until now into its metric map,
     * then runs one rolled-up query for all jobs.
     */
    private void calculateTotalBillableTimeForCurrentBillingCycle(List<EUMJobListData> jobListDatas, long appId, long billingStartTime, IUIManager uiManager) throws ServerException {
        long currentTimeInMillis = System.currentTimeMillis();

        // A billing start at or after now leaves the jobs with only their average metrics.
        if (billingStartTime >= currentTimeInMillis) {
            return;
        }
        TimeRangeSpecifier timeRangeSpecifier = TimeRangeUtil.getTimeRangeSpecifier(billingStartTime, currentTimeInMillis);

        // One query object collects the definitions for every job, so only a single metric call is
        // made below.
        EUMMetricQuery metricQuery = new EUMMetricQuery();
        metricQuery.setApplicationId(appId);
        metricQuery.setTimeRangeSpecifier(timeRangeSpecifier);

        for (EUMJobListData job : jobListDatas) {
            ApplicationDiagnosticData add = getAddForScheduleGuid(appId, job.getConfig().getId());
            // Relies on the record existing; jobs reach this list only when the same cached lookup
            // returned a record in getBillableTimeMetrics.
            EUMJobListMetrics jobListMetrics = new EUMJobListMetrics(add.getId());
            metricQuery.addMetricDefinitions(jobListMetrics.getBillableTimeTotalMetricDefinition());
            Map<String, MetricViewData> metricForTotalBillableTime = new HashMap<>();
            // The same total definitions are placed both into the query and into this job's map.
            addAllMetricDefsToMap(jobListMetrics.getBillableTimeTotalMetricDefinition(), metricForTotalBillableTime);
            // Merges into the map filled by the average step so those entries are kept; a job
            // without a map gets the new one.
            if (job.getMetrics() != null) {
                job.getMetrics().putAll(metricForTotalBillableTime);
            } else {
                job.setMetrics(metricForTotalBillableTime);
            }
        }

        // Runs once, after all jobs have added their definitions.
        uiManager.populateMetricViewDataWithRolledUpMetricsOnly(metricQuery);
    }

    /**
     * Cached lookup of the SYNTH_JOB_REF diagnostic record for a schedule under an application
     * entity; it may return null, which getBillableTimeMetrics uses to leave a schedule out.
     */
    private ApplicationDiagnosticData getAddForScheduleGuid(long appId, String scheduleGuid) {
        return getUIServiceLocator().getApplicationDiagnosticDataManager().getCachedADD(EntityType.APPLICATION, appId, ApplicationDiagnosticDataType.SYNTH_JOB_REF, scheduleGuid);
    }
}
