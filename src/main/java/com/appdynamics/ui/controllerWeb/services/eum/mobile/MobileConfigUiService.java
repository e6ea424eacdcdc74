/*
 * Serves REST endpoints under "mobileRUMConfig" that read and write an application's mobile
 * monitoring configuration and accept symbol-file uploads. GET endpoints load the stored
 * EUMCloudPageConfig or EUMCloudMobileAgentConfig from the application manager and map it into UI
 * DTOs. PUT endpoints first load the current page config, overwrite only the sections they own
 * from the DTO, and store the whole object back, so sections owned by other endpoints keep their
 * stored values. Every store of page or agent config is followed by a tracking event whose failure
 * is only logged. Upload endpoints need a token from fileUploadToken: the bytes are written to the
 * file that token resolves to, then the token alone is handed to the EUM manager.
 */
package com.appdynamics.ui.controllerWeb.services.eum.mobile;

import com.appdynamics.eumcloud.configuration.dto.EUMCloudANRSeverityThresholdConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudCrashAlertConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudMobileAgentConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudRequestMatchRule;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudSessionConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudThreshold;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudThresholdConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMPercentileDefinition;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.trackingservice.api.ControllerTrackingService;
import com.appdynamics.ui.api.eum.common.configuration.EventServiceExcludeRule;
import com.appdynamics.ui.api.eum.common.configuration.EventServiceIncludeRule;
import com.appdynamics.ui.api.eum.common.configuration.ExcludeRule;
import com.appdynamics.ui.api.eum.common.configuration.IncludeNamingRuleCriteria;
import com.appdynamics.ui.api.eum.common.configuration.IncludeRule;
import com.appdynamics.ui.api.eum.common.configuration.NetworkRequestsConfigData;
import com.appdynamics.ui.api.eum.common.configuration.URLMatchCriteria;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.common.configuration.ANRSeverityThresholdsConfigData;
import com.appdynamics.ui.controllerWeb.dto.eum.common.configuration.SessionConfigData;
import com.appdynamics.ui.controllerWeb.dto.eum.common.configuration.ThresholdsConfigData;
import com.appdynamics.ui.controllerWeb.dto.eum.common.configuration.ThresholdsMetric;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.AgentConfigData;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.CrashAlertsConfigData;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.MobileAppBuildData;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.MobileSettingsConfigData;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.eum.impl.common.configuration.NamingRuleConfigUtil;
import com.appdynamics.ui.eum.impl.common.configuration.URLMatchRulesMapperUtil;
import com.appdynamics.ui.eum.impl.common.configuration.URLNamingRulesMapperUtil;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileMobileAppBuildData;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.FileManagerBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.media.multipart.FormDataParam;

@Path("mobileRUMConfig")
@UiCodeGen
public class MobileConfigUiService extends AUiService {
    /**
     * Shared by the upload writer and the tracking-event sender to record failures at SEVERE
     * level.
     */
    private static Logger logger = Logger.getLogger(MobileConfigUiService.class.getName());

    /**
     * Returns only the session timeout, read directly from the stored page config's session
     * section, with none of the DTO mapping used by the settings endpoints.
     */
    @Path("getMobileSessionTimeoutInMins/{applicationId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public int getMobileSessionTimeoutInMins(@PathParam("applicationId") long applicationId) throws ServerException {
        // Same lookup the private getEumCloudMobileConfig helper performs.
        EUMCloudPageConfig eumCloudPageConfig = getUIServiceLocator().getApplicationManager().getEumCloudMobileConfig(applicationId);
        return eumCloudPageConfig.getSessionConfig().getSessionTimeoutMins();
    }

// *************************************************************
// Network requests
// *************************************************************

    @Path("networkRequestsConfig/{applicationId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public NetworkRequestsConfigData getNetworkRequestsConfig(@PathParam("applicationId") long applicationId) throws ServerException {
        // The whole page config is loaded, but only the naming-rule and event-service rule
        // sections are copied into the DTO.
        EUMCloudPageConfig config = getEumCloudMobileConfig(applicationId);

        // populate dto
        return populateNetworkRequestsDTO(config);
    }

    /**
     * Replaces all four rule lists wholesale, so a rule missing from the DTO is removed from the
     * stored config; other page-config sections survive because the config is loaded before being
     * modified.
     */
    @Path("networkRequestsConfig/{applicationId}")
    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    public void setNetworkRequestConfig(@PathParam("applicationId") long applicationId,
                                        NetworkRequestsConfigData dto) throws ServerException {
        // Building the modified config happens before anything is stored, so an exception while
        // mapping leaves the stored config unchanged.
        EUMCloudPageConfig config = populateNetworkRequestsConfig(applicationId, dto);

        // Storing also emits the configured-app tracking event.
        setEUMCloudMobileConfig(applicationId, config);
    }



// *************************************************************
// Settings
// *************************************************************

    @Path("settingsConfig/{applicationId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MobileSettingsConfigData getSettingsConfig(@PathParam("applicationId") long applicationId) throws ServerException {
        // Settings combine two separately stored objects: the page config supplies thresholds,
        // percentiles, session, crash alert, IP display and ANR data, and the agent config
        // supplies the screenshot flags.
        EUMCloudPageConfig config = getEumCloudMobileConfig(applicationId);
        AgentConfigData agentConfig = getAgentConfig(applicationId);

        // populate dto
        return populateSettingsConfigDTO(config, agentConfig);
    }

    /**
     * Writes two stores in sequence, page config then agent config; each store sends its own
     * tracking event, so a successful PUT emits two events, and an exception from the first store
     * means the agent config is not written.
     */
    @PUT
    @Path("settingsConfig/{applicationId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public void setSettingsConfig(@PathParam("applicationId") long applicationId,
                                  MobileSettingsConfigData dto) throws ServerException {
        EUMCloudPageConfig config = populateSettingsConfig(applicationId, dto);
        // The agent settings ride inside the same DTO and are stored through the public
        // setAgentConfig endpoint method.
        AgentConfigData agentConfig = dto.getAgentConfigData();
        setEUMCloudMobileConfig(applicationId, config);

        setAgentConfig(applicationId, agentConfig);
    }



// *************************************************************
// File uploads
// *************************************************************

    @GET
    @Path("fileUploadToken")
    @Produces(MediaType.TEXT_PLAIN)
    public String getFileUploadToken() throws ServerException {
        // The token returned here is what the client passes back as the "token" query parameter to
        // the upload endpoints, which use it both to locate the file to write and to tell the EUM
        // manager which upload to process.
        return getUIServiceLocator().getFileManager().getFileUploadToken();
    }

    @POST
    @Path("uploadDSYMPackageFile/{applicationId}")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public void uploadDSYMPackageFile(@PathParam("applicationId") long applicationId, @FormDataParam("fileData") byte[] fileData,
                                      @QueryParam("token") String token) throws ServerException, IOException {
        // The bytes are written to the token's file before the EUM manager is called, and the
        // manager receives only the token, not the bytes.
        writeFileToTmpDirInControllerHome(fileData, token);
        getUIServiceLocator().getEUMManager().uploadDSymFile(token, applicationId);
    }

    /**
     * Same write-then-notify order as the DSYM upload; the package name and version code come from
     * form fields and are passed on as strings without parsing here.
     */
    @POST
    @Path("uploadProGuardFile/{applicationId}")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public void uploadProGuardFile(@PathParam("applicationId") long applicationId, @QueryParam("token") String token,
                                      @FormDataParam("versionCode") String versionCode,
                                      @FormDataParam("androidPackageName") String androidPackageName,
                                      @FormDataParam("fileData") byte[] fileData) throws ServerException, IOException {
        writeFileToTmpDirInControllerHome(fileData, token);
        getUIServiceLocator().getEUMManager().uploadProguardFile(token, applicationId, androidPackageName, versionCode);
    }

    /**
     * Same write-then-notify order as the other uploads, with no extra form fields.
     */
    @POST
    @Path("uploadNDKSYMPackageFile/{applicationId}")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public void uploadNDKSYMPackageFile(@PathParam("applicationId") long applicationId, @FormDataParam("fileData") byte[] fileData,
                                        @QueryParam("token") String token) throws ServerException, IOException {
        writeFileToTmpDirInControllerHome(fileData, token);
        getUIServiceLocator().getEUMManager().uploadNdkSymFile(token, applicationId);
    }

    /**
     * Lists builds, for one platform and mobile app, that the EUM manager reports as lacking a
     * DSYM file; any exception from the lookup propagates because the method declares Exception.
     */
    @GET
    @Path("eumMobileAppBuildsWithoutDSYMFile/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public MobileAppBuildData[] getEumMobileAppBuildsWithoutDSYMFile(@PathParam("applicationId") long applicationId,
                                                                     @QueryParam("platform") String platform,
                                                                     @QueryParam("mobileAppId") long mobileAppId)
            throws Exception {
        // The manager's build records are converted to UI DTOs before being returned.
        return populateMobileAppBuildDataDTO(getMobileAppBuildsWithoutDSYMFile(applicationId, platform, mobileAppId));
    }



// *************************************************************
// Agent config
// *************************************************************

    @Path("agentConfig/{applicationId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public AgentConfigData getAgentConfig(@PathParam("applicationId") long applicationId) throws ServerException {
        // Only the three screenshot flags are exposed; the stored timestamp is not returned.
        EUMCloudMobileAgentConfig config = getUIServiceLocator().getApplicationManager().getEumMobileAgentConfig(applicationId);
        return new AgentConfigData(config.isEnableScreenshot(), config.isScreenshotUseCellular(), config.isAutoScreenshot());
    }

    @Path("agentConfig/{applicationId}")
    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    public void setAgentConfig(@PathParam("applicationId") long applicationId, AgentConfigData dto) throws ServerException {
        // A fresh config is built rather than loaded, so any agent-config field not set below
        // takes the class default instead of its stored value.
        EUMCloudMobileAgentConfig config = new EUMCloudMobileAgentConfig();
        config.setEnableScreenshot(dto.isEnableScreenshot());
        config.setScreenshotUseCellular(dto.isScreenshotUseCellular());
        config.setAutoScreenshot(dto.isAutoScreenshot());
        // Stamped with the current time in milliseconds at each save, regardless of whether the
        // flags changed.
        config.setTimestamp(System.currentTimeMillis());

        getUIServiceLocator().getApplicationManager().setEumMobileAgentConfig(applicationId, config);
        sendMrumAppConfiguredTrackEvent(applicationId);
    }

    /**
     * Thin delegation kept separate so the endpoint only handles DTO conversion.
     */
    private EUMMobileMobileAppBuildData[] getMobileAppBuildsWithoutDSYMFile(long applicationId, String platform, long mobileAppId)
            throws Exception {
        return getUIServiceLocator().getEUMManager().getEumMobileAppBuildsWithoutDSYMFile(applicationId, platform, mobileAppId);
    }

    /**
     * Produces one DTO per build in input order, copying name, version and build GUID; i tracks
     * the write position because the loop is for-each, so three builds fill dtos[0] to dtos[2],
     * and an empty input gives an empty array.
     */
    private MobileAppBuildData[] populateMobileAppBuildDataDTO(EUMMobileMobileAppBuildData[] mobileAppBuildsWithoutDSYMFile) {
        int i = 0;
        MobileAppBuildData[] dtos = new MobileAppBuildData[mobileAppBuildsWithoutDSYMFile.length];
        for (EUMMobileMobileAppBuildData mobileAppBuildWithoutDSYMFile : mobileAppBuildsWithoutDSYMFile) {
            MobileAppBuildData mobileAppBuildData = new MobileAppBuildData();
            mobileAppBuildData.appName = mobileAppBuildWithoutDSYMFile.getMobileAppName();
            mobileAppBuildData.appVersion = mobileAppBuildWithoutDSYMFile.getMobileAppVersion();
            mobileAppBuildData.buildGuid = mobileAppBuildWithoutDSYMFile.getBuildGuid();
            dtos[i++] = mobileAppBuildData;
        }
        return dtos;
    }

    /**
     * FileManagerBean resolves the token to a File, and the whole byte array is written in one
     * call, replacing any existing contents since FileOutputStream opens without append.
     */
    private void writeFileToTmpDirInControllerHome(byte[] fileData, String token) throws ServerException {
        File contents = FileManagerBean.getFileUploadContents(token);

        OutputStream out = null;
        try {
            out = new FileOutputStream(contents);
            out.write(fileData);
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Error uploading to controller", e);
            throw new InternalServerException("Error uploading to controller", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    logger.log(Level.SEVERE, "Error closing stream after uploading to controller", e);
                    throw new InternalServerException("Error closing stream after uploading to controller", e);
                }
            }
        }
    }


    /**
     * Starts from the stored config so the naming and event-service rule sections are kept; each
     * of the six settings sections below is a new object, so any field of those sections that the
     * DTO does not carry takes the class default rather than its stored value.
     */
    private EUMCloudPageConfig populateSettingsConfig(long applicationId, MobileSettingsConfigData dto) throws ServerException {
        EUMCloudPageConfig config = getEumCloudMobileConfig(applicationId);
        // populate config

        config.setThresholdConfig(populateThresholdConfig(dto));
        config.setPercentileDefinitions(populatePercentileMetricsConfig(dto));
        config.setSessionConfig(populateSessionConfig(dto));
        config.setCrashAlertConfig(populateCrashAlertsConfig(dto));
        config.setIpAddressDisplayed(dto.isIpAddressDisplayed());
        config.setAnrSeverityThresholdConfig(populateAnrSeverityThresholdsConfig(dto));

        return config;
    }

    /**
     * Only the new-crash alert threshold is carried from the DTO into a fresh crash-alert config.
     */
    private EUMCloudCrashAlertConfig populateCrashAlertsConfig(MobileSettingsConfigData dto) {
        CrashAlertsConfigData crashAlertsConfigDTO = dto.getCrashAlerts();

        EUMCloudCrashAlertConfig crashAlertConfig = new EUMCloudCrashAlertConfig();
        crashAlertConfig.setNewCrashAlertThreshold(crashAlertsConfigDTO.getThreshold());
        return crashAlertConfig;
    }

    /**
     * Only the session timeout in minutes is carried into a fresh session config.
     */
    private EUMCloudSessionConfig populateSessionConfig(MobileSettingsConfigData dto) {
        SessionConfigData sessionConfigDTO = dto.getSessionsMonitor();

        EUMCloudSessionConfig sessionConfig = new EUMCloudSessionConfig();
        sessionConfig.setSessionTimeoutMins(sessionConfigDTO.getSessionTimeoutMins());
        return sessionConfig;
    }

    /**
     * Creates one percentile definition per DTO value in the same order; for example [50.0, 95.0]
     * becomes two definitions holding 50.0 and 95.0, and an empty array stores an empty
     * definitions array.
     */
    private EUMPercentileDefinition[] populatePercentileMetricsConfig(MobileSettingsConfigData dto) {
        double[] percentileMetricsDTO = dto.getPercentileMetrics();

        EUMPercentileDefinition[] percentileDefinitions = new EUMPercentileDefinition[percentileMetricsDTO.length];
        for (int i = 0; i < percentileMetricsDTO.length; i++) {
            EUMPercentileDefinition percentileDefinition = new EUMPercentileDefinition();
            percentileDefinition.setPercentile(percentileMetricsDTO[i]);
            percentileDefinitions[i] = percentileDefinition;
        }
        return percentileDefinitions;
    }

    /**
     * Each of the slow, very slow and stall thresholds is converted by
     * populateThresholdMetricConfig into a fresh threshold config.
     */
    private EUMCloudThresholdConfig populateThresholdConfig(MobileSettingsConfigData dto) {
        ThresholdsConfigData thresholdsConfigDTO = dto.getThresholds();

        EUMCloudThresholdConfig thresholdConfig = new EUMCloudThresholdConfig();
        thresholdConfig.setSlowThreshold(populateThresholdMetricConfig(thresholdsConfigDTO.getSlowThreshold()));
        thresholdConfig.setVerySlowThreshold(populateThresholdMetricConfig(thresholdsConfigDTO.getVerySlowThreshold()));
        thresholdConfig.setStallThreshold(populateThresholdMetricConfig(thresholdsConfigDTO.getStallThreshold()));

        return thresholdConfig;
    }

    /**
     * When the DTO has no ANR data, an empty ANR config is stored, so the previously stored
     * warning and critical thresholds are replaced by the object's defaults rather than kept.
     */
    private EUMCloudANRSeverityThresholdConfig populateAnrSeverityThresholdsConfig(MobileSettingsConfigData dto) {
        EUMCloudANRSeverityThresholdConfig config = new EUMCloudANRSeverityThresholdConfig();

        if (dto.getAnrSeverityThresholdsConfigData() != null) {
            config.setWarningThreshold(dto.getAnrSeverityThresholdsConfigData().getWarningThreshold());
            config.setCriticalThreshold(dto.getAnrSeverityThresholdsConfigData().getCriticalThreshold());
        }

        return config;
    }

    /**
     * Copies type and value into a new threshold; the local name slowThreshold is reused for all
     * three threshold kinds.
     */
    private EUMCloudThreshold populateThresholdMetricConfig(ThresholdsMetric dto) {
        EUMCloudThreshold slowThreshold = new EUMCloudThreshold();
        slowThreshold.setType(dto.getType());
        slowThreshold.setValue(dto.getValue());
        return slowThreshold;
    }

    /**
     * Starts from the stored config so settings sections are kept; each of the four steps calls
     * different setters, so their order does not change the result.
     */
    private EUMCloudPageConfig populateNetworkRequestsConfig(long applicationId, NetworkRequestsConfigData dto)
            throws ServerException {
        EUMCloudPageConfig config = getEumCloudMobileConfig(applicationId);

        // populate config
        populateExcludeRulesConfig(dto, config);
        populateIncludeRulesConfig(dto, config);
        populateEventServiceExcludeRulesConfig(dto, config);
        populateEventServiceIncludeRulesConfig(dto, config);
        return config;
    }

    /**
     * mapDTOsToConfigRules fills the supplied empty list, which is then turned into the array form
     * the config setter takes.
     */
    private void populateEventServiceIncludeRulesConfig(NetworkRequestsConfigData dto, EUMCloudPageConfig config) {
        List<EUMCloudRequestMatchRule> eventServiceIncludeRules = new LinkedList<>();
        URLMatchRulesMapperUtil.mapDTOsToConfigRules(dto.getEventServiceIncludeRules(), eventServiceIncludeRules);
        config.setAnalyzeIncludeRules(eventServiceIncludeRules.toArray(new EUMCloudRequestMatchRule[eventServiceIncludeRules.size()]));
    }

    /**
     * Same list-then-array conversion as the include side, targeting the analyze exclude rules.
     */
    private void populateEventServiceExcludeRulesConfig(NetworkRequestsConfigData dto, EUMCloudPageConfig config) {
        List<EUMCloudRequestMatchRule> eventServiceExcludeRules = new LinkedList<>();
        URLMatchRulesMapperUtil.mapDTOsToConfigRules(dto.getEventServiceExcludeRules(), eventServiceExcludeRules);
        config.setAnalyzeExcludeRules(eventServiceExcludeRules.toArray(new EUMCloudRequestMatchRule[eventServiceExcludeRules.size()]));
    }

    /**
     * The include rule flagged as default is not stored as a match rule: its naming config and
     * enabled flag go into the config's default-page-naming fields, while every other rule becomes
     * a custom match rule in list order. If several are flagged default, the last one wins; if
     * none is, the loaded default fields stay as stored.
     */
    private void populateIncludeRulesConfig(NetworkRequestsConfigData dto, EUMCloudPageConfig config) {
        List<IncludeRule> includeRuleDTOs = NamingRuleConfigUtil.getCustomNamingIncludeRules(dto);

        List<EUMCloudRequestMatchRule> includeRules = new LinkedList<>();
        for (IncludeRule includeRuleDTO : includeRuleDTOs) {
            if (includeRuleDTO.getIsDefault()) {
                config.setDefaultPageNamingConfig(URLNamingRulesMapperUtil.mapDTOToConfigNamingRule(includeRuleDTO.getPageNamingConfig()));
                config.setDefaultPageNamingEnabled(includeRuleDTO.isEnabled());
            } else {
                includeRules.add(URLMatchRulesMapperUtil.mapDTOToConfigRule(includeRuleDTO));
            }
        }
        config.setCustomMatchRules(includeRules.toArray(new EUMCloudRequestMatchRule[includeRules.size()]));
    }

    /**
     * Exclude rules are converted in list order and replace the stored exclude rules as a whole.
     */
    private void populateExcludeRulesConfig(NetworkRequestsConfigData dto, EUMCloudPageConfig config) {
        List<EUMCloudRequestMatchRule> excludeRules = new LinkedList<>();
        URLMatchRulesMapperUtil.mapDTOsToConfigRules(dto.getCustomNamingExcludeRules(), excludeRules);
        config.setExcludeRules(excludeRules.toArray(new EUMCloudRequestMatchRule[excludeRules.size()]));
    }

    /**
     * Read direction of the event-service rules, producing the typed exclude and include DTOs the
     * UI expects.
     */
    private void populateEventServiceRulesConfigDTO(EUMCloudPageConfig config, NetworkRequestsConfigData dto) {
        dto.setEventServiceExcludeRules(URLMatchRulesMapperUtil.mapConfigRulesToDTOs(
                config.getAnalyzeExcludeRules(), EventServiceExcludeRule.class, URLMatchCriteria.class));

        dto.setEventServiceIncludeRules(URLMatchRulesMapperUtil.mapConfigRulesToDTOs(
                config.getAnalyzeIncludeRules(), EventServiceIncludeRule.class, URLMatchCriteria.class));
    }

    /**
     * Mirrors populateIncludeRulesConfig: custom match rules become include DTOs and the default
     * naming fields are appended as one extra rule flagged default, so a GET followed by an
     * unchanged PUT restores the same default fields.
     */
    private void populateNamingRulesConfigDTO(EUMCloudPageConfig config, NetworkRequestsConfigData dto) {
        dto.setCustomNamingExcludeRules(URLMatchRulesMapperUtil.mapConfigRulesToDTOs(
                config.getExcludeRules(), ExcludeRule.class, URLMatchCriteria.class));

        NamingRuleConfigUtil.setCustomNamingIncludeRules(dto, URLMatchRulesMapperUtil.mapConfigRulesToDTOs(
                config.getCustomMatchRules(), IncludeRule.class, URLMatchCriteria.class));
        NamingRuleConfigUtil.addIncludeRule(dto, getDefaultCustomNamingRule(config));

    }

    /**
     * The agent config is passed in already converted, because it comes from a separate store.
     */
    private MobileSettingsConfigData populateSettingsConfigDTO(EUMCloudPageConfig config, AgentConfigData agentConfigData) {
        MobileSettingsConfigData dto = new MobileSettingsConfigData();

        dto.setThresholds(populateThresholdConfigDTO(config));
        dto.setPercentileMetrics(populatePercentileMetricsConfigDTO(config));
        dto.setSessionsMonitor(populateSessionConfigDTO(config));
        dto.setCrashAlerts(populateCrashAlertsConfigDTO(config));
        dto.setIpAddressDisplayed(config.isIpAddressDisplayed());
        dto.setAgentConfigData(agentConfigData);
        dto.setAnrSeverityThresholdsConfigData(populateAnrSeverityThresholdsConfigDTO(config));
        return dto;
    }

    private CrashAlertsConfigData populateCrashAlertsConfigDTO(EUMCloudPageConfig config) {
        EUMCloudCrashAlertConfig crashAlertConfig = config.getCrashAlertConfig();

        CrashAlertsConfigData dto = new CrashAlertsConfigData();
        dto.setThreshold(crashAlertConfig.getNewCrashAlertThreshold());

        return dto;
    }

    private SessionConfigData populateSessionConfigDTO(EUMCloudPageConfig config) {
        EUMCloudSessionConfig sessionConfig = config.getSessionConfig();

        SessionConfigData dto = new SessionConfigData();
        dto.setSessionTimeoutMins(sessionConfig.getSessionTimeoutMins());

        return dto;
    }

    /**
     * Never returns null: a null or empty definitions array yields an empty array, and otherwise
     * values are copied in order, so definitions for 90.0 and 99.0 give [90.0, 99.0].
     */
    private double[] populatePercentileMetricsConfigDTO(EUMCloudPageConfig config) {
        EUMPercentileDefinition[] eumPercentileDefinitions = config.getPercentileDefinitions();

        if (eumPercentileDefinitions != null && eumPercentileDefinitions.length > 0) {
            double[] dto = new double[eumPercentileDefinitions.length];

            for (int i = 0; i < eumPercentileDefinitions.length; i++) {
                dto[i] = eumPercentileDefinitions[i].getPercentile();
            }

            return dto;
        }
        return new double[0];
    }

    /**
     * A threshold absent from the stored config is left unset in the DTO instead of being filled
     * with a default.
     */
    private ThresholdsConfigData populateThresholdConfigDTO(EUMCloudPageConfig config) {
        EUMCloudThresholdConfig thresholdConfig = config.getThresholdConfig();

        ThresholdsConfigData dto = new ThresholdsConfigData();
        EUMCloudThreshold slowThreshold = thresholdConfig.getSlowThreshold();
        if (slowThreshold != null) {
            dto.setSlowThreshold(populateThresholdsMetricDTO(slowThreshold));
        }

        EUMCloudThreshold verySlowThreshold = thresholdConfig.getVerySlowThreshold();
        if (verySlowThreshold != null) {
            dto.setVerySlowThreshold(populateThresholdsMetricDTO(verySlowThreshold));
        }

        EUMCloudThreshold stallThreshold = thresholdConfig.getStallThreshold();
        if (stallThreshold != null) {
            dto.setStallThreshold(populateThresholdsMetricDTO(stallThreshold));
        }

        return dto;
    }

    /**
     * Copies the warning and critical thresholds from the stored ANR config.
     */
    private ANRSeverityThresholdsConfigData populateAnrSeverityThresholdsConfigDTO(EUMCloudPageConfig config) {
        ANRSeverityThresholdsConfigData dto = new ANRSeverityThresholdsConfigData();

        dto.setWarningThreshold(config.getAnrSeverityThresholdConfig().getWarningThreshold());
        dto.setCriticalThreshold(config.getAnrSeverityThresholdConfig().getCriticalThreshold());

        return dto;
    }

    /**
     * Inverse of populateThresholdMetricConfig, copying type and value unchanged.
     */
    private ThresholdsMetric populateThresholdsMetricDTO(EUMCloudThreshold threshold) {
        ThresholdsMetric dto = new ThresholdsMetric();

        dto.setType(threshold.getType());
        dto.setValue(threshold.getValue());

        return dto;
    }

    /**
     * Naming rules are filled first, then event-service rules; each writes different DTO fields.
     */
    private NetworkRequestsConfigData populateNetworkRequestsDTO(EUMCloudPageConfig config) {
        NetworkRequestsConfigData dto = new NetworkRequestsConfigData();

        populateNamingRulesConfigDTO(config, dto);
        populateEventServiceRulesConfigDTO(config, dto);

        return dto;
    }

    /**
     * Synthesises the default rule from the config's default-page-naming fields so the UI can show
     * it in the same list as custom rules.
     */
    private IncludeRule getDefaultCustomNamingRule(EUMCloudPageConfig config) {
        IncludeRule includeRule = new IncludeRule();
        includeRule.setEnabled(config.isDefaultPageNamingEnabled());
        includeRule.setPageNamingConfig(URLNamingRulesMapperUtil.mapConfigNamingRuleToDTO(
                config.getDefaultPageNamingConfig(), IncludeNamingRuleCriteria.class));
        includeRule.setIsDefault(true);
        // Integer.MAX_VALUE is the largest int, so no custom rule can carry a higher priority
        // value than the default rule.
        includeRule.setPriority(Integer.MAX_VALUE);
        return includeRule;
    }


    private EUMCloudPageConfig getEumCloudMobileConfig(long applicationId) throws ServerException {
        return getUIServiceLocator().getApplicationManager().getEumCloudMobileConfig(applicationId);
    }

    /**
     * Every page-config store in this class goes through here, so each one is followed by a
     * tracking event.
     */
    private void setEUMCloudMobileConfig(long applicationId, EUMCloudPageConfig config) throws ServerException {
        getUIServiceLocator().getApplicationManager().setEumCloudMobileConfig(applicationId, config);
        sendMrumAppConfiguredTrackEvent(applicationId);
    }

    /**
     * Sends one "Eum App Configured" event tagged with product, application id and mobile
     * application type. The tracking service is looked up from the injector on each call, and any
     * exception, including a failed lookup, is logged with its message only and swallowed, so
     * tracking problems do not fail the config save that triggered them.
     */
    private void sendMrumAppConfiguredTrackEvent(long applicationId) {
        try {
            Map<String, String> eventProperties = new HashMap<String, String>();
            eventProperties.put("Product", "EUM");
            eventProperties.put("applicationId", Long.toString(applicationId));
            eventProperties.put("EUM Application Type", ApplicationType.MOBILE.toString());

            ControllerTrackingService controllerTrackingService = GuiceEJBInjectorHolder.getInjector().getInstance(ControllerTrackingService.class);
            controllerTrackingService.sendTrackEventWithCurrentAccountAndIdentity("Eum App Configured", eventProperties);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage());
        }
    }

}
