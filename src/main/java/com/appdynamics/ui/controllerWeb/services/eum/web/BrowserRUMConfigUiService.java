/*
 * Exposes JAX-RS endpoints under browserRUMConfig that read and write the browser monitoring
 * settings of one EUM web application, chosen by the applicationId path parameter. The getters
 * load the stored EUMCloudPageConfig, or the EUMConfiguration from the application configuration,
 * and copy one section into a UI DTO. The page-config setters load the same object, overwrite one
 * section from the posted DTO, save the whole object back through the application manager and then
 * send a tracking event. Rule lists move between config arrays and DTO lists through the URL
 * mapper utilities, and the default naming rule travels as an extra list entry flagged isDefault.
 * Other endpoints list the APM applications that target the web app and stream the JS agent
 * archive fetched from a CDN host.
 */
package com.appdynamics.ui.controllerWeb.services.eum.web;

import com.appdynamics.eum.rest.client.ProxyInformationBuilder;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudBrowserEventPolicyConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudErrorConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudIgnoreJavaScriptErrorConfigRule;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudRequestMatchRule;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudSessionConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudStringMatch;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudThreshold;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudThresholdConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMPercentileDefinition;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.trackingservice.api.ControllerTrackingService;
import com.appdynamics.ui.api.eum.common.configuration.EventServiceExcludeRule;
import com.appdynamics.ui.api.eum.common.configuration.EventServiceIncludeRule;
import com.appdynamics.ui.api.eum.common.configuration.ExcludeRule;
import com.appdynamics.ui.api.eum.common.configuration.IncludeRule;
import com.appdynamics.ui.api.eum.common.configuration.URLMatchCriteria;
import com.appdynamics.ui.api.eum.web.configuration.AjaxIncludeNamingRuleCriteria;
import com.appdynamics.ui.api.eum.web.configuration.AjaxURLMatchCriteria;
import com.appdynamics.ui.api.eum.web.configuration.BasePageIncludeNamingRuleCriteria;
import com.appdynamics.ui.api.eum.web.configuration.BasePageURLMatchCriteria;
import com.appdynamics.ui.api.eum.web.configuration.PagesIFramesConfigData;
import com.appdynamics.ui.api.eum.web.configuration.VirtualPageIncludeNamingRuleCriteria;
import com.appdynamics.ui.api.eum.web.configuration.VirtualPageURLMatchCriteria;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.common.configuration.SessionConfigData;
import com.appdynamics.ui.controllerWeb.dto.eum.common.configuration.ThresholdsConfigData;
import com.appdynamics.ui.controllerWeb.dto.eum.common.configuration.ThresholdsMetric;
import com.appdynamics.ui.controllerWeb.dto.eum.web.configuration.AJAXConfigData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.configuration.BrowserSettingsConfigData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.configuration.ErrorDetectionConfigData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.configuration.EventPolicyConfigData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.configuration.IgnoreJavaScriptErrorConfigRule;
import com.appdynamics.ui.controllerWeb.dto.eum.web.configuration.InstrumentationConfigData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.configuration.VirtualPagesConfigData;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.eum.impl.common.configuration.NamingRuleConfigUtil;
import com.appdynamics.ui.eum.impl.common.configuration.URLMatchRulesMapperUtil;
import com.appdynamics.ui.eum.impl.common.configuration.URLNamingRulesMapperUtil;
import com.appdynamics.ui.eum.impl.web.WebPrimaryMetricConverter;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.model.AdrumJsLoader;
import com.fenvetra.ee.util.io.JSAgentDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

/**
 * REST resource rooted at browserRUMConfig. It keeps no per-request state besides the static
 * logger, so each endpoint works only from its path parameter, its posted body and the services
 * reached through getUIServiceLocator() inherited from AUiService.
 */
@UiCodeGen
@Path("browserRUMConfig")
public class BrowserRUMConfigUiService extends AUiService
{

    /**
     * Used by the download and tracking paths to report failures that those methods catch instead
     * of rethrowing.
     */
    private static final Logger logger = Logger.getLogger(BrowserRUMConfigUiService.class.getName());

    /**
     * Reads only the session timeout from the stored page config. Neither the config nor its
     * session section is null-checked, so both must be present.
     */
    @Path("getWebSessionTimeoutInMins/{applicationId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public int getWebSessionTimeoutInMins(@PathParam("applicationId") long applicationId) throws ServerException
    {

        EUMCloudPageConfig eumCloudPageConfig = this.getUIServiceLocator().getApplicationManager().getEumCloudPageConfig(applicationId);
        return eumCloudPageConfig.getSessionConfig().getSessionTimeoutMins();

    }

    /**
     * Scans every APM application and keeps the names of those whose EUM configuration targets
     * applicationId. The result follows the order returned by getApmApplications and is an empty
     * array, not null, when nothing matches. Each candidate costs one application-configuration
     * lookup through getEumConfiguration.
     */
    @Path("getApmAppsTargetingEumWebApp/{applicationId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String[] getApmAppsTargetingEumWebApp(@PathParam("applicationId") long applicationId) throws ServerException
    {

        // The APM list comes from the application UI service, while the per-application lookups
        // below go through the application manager.
        Application[] apmApps = this.getUIServiceLocator().getApplicationUiService().getApmApplications();
        List<String> apmAppsTargetingEumWebApp = new ArrayList<String>();
        for (Application apmApp : apmApps)
        {
            EUMConfiguration eumConfiguration = this.getEumConfiguration(apmApp.getId());
            // The null checks come first because getTargetedEUMAppId returns a reference that the
            // != comparison with the long parameter unboxes, and a null would throw
            // NullPointerException there. Example: a targeted id of 42 with applicationId 42 is
            // kept, while 7 with 42 is skipped.
            if (eumConfiguration == null
                    || eumConfiguration.getTargetedEUMAppId() == null
                    || eumConfiguration.getTargetedEUMAppId() != applicationId)
            {
                continue;
            }
            apmAppsTargetingEumWebApp.add(apmApp.getName());
        }
        // Passing an array sized to the list lets toArray fill it directly instead of allocating
        // another one.
        return apmAppsTargetingEumWebApp.toArray(new String[apmAppsTargetingEumWebApp.size()]);

    }

    /**
     * Builds the base-page naming view: custom exclude rules, then custom include rules with the
     * default naming rule appended as a synthetic last entry, so the UI edits all naming rules as
     * one list.
     */
    @Path("getPagesAndFramesConfig/{applicationId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public PagesIFramesConfigData getPagesAndFramesConfig(@PathParam("applicationId") long applicationId) throws ServerException
    {

        EUMCloudPageConfig eumCloudPageConfig = this.getUIServiceLocator().getApplicationManager().getEumCloudPageConfig(applicationId);
        PagesIFramesConfigData pagesIframesConfigData = new PagesIFramesConfigData();

        EUMCloudRequestMatchRule[] browserExcludeRules = eumCloudPageConfig.getExcludeRules();
        pagesIframesConfigData.setCustomNamingExcludeRules(URLMatchRulesMapperUtil.mapConfigRulesToDTOs(
                browserExcludeRules,
                ExcludeRule.class,
                BasePageURLMatchCriteria.class));

        EUMCloudRequestMatchRule[] browserIncludeRules = eumCloudPageConfig.getCustomMatchRules();
        // Mapped custom rules keep the order of the stored array, and the default entry is added
        // after them.
        List<IncludeRule> customNamingIncludeRules = URLMatchRulesMapperUtil.mapConfigRulesToDTOs(
                browserIncludeRules,
                IncludeRule.class,
                BasePageURLMatchCriteria.class);

        // The default page-naming settings are stored as separate fields, not as a match rule.
        // Wrapping them in an IncludeRule flagged isDefault with priority Integer.MAX_VALUE lets
        // them travel with the custom rules, and setPagesAndFramesConfig relies on that flag to
        // split them back out.
        IncludeRule includeRule = new IncludeRule();
        includeRule.setEnabled(eumCloudPageConfig.isDefaultPageNamingEnabled());
        includeRule.setPageNamingConfig(URLNamingRulesMapperUtil.mapConfigNamingRuleToDTO(
                eumCloudPageConfig.getDefaultPageNamingConfig(),
                BasePageIncludeNamingRuleCriteria.class));
        includeRule.setIsDefault(true);
        includeRule.setPriority(Integer.MAX_VALUE);
        // The mapper's result has to be a mutable list, because the default entry is added to it
        // here.
        customNamingIncludeRules.add(includeRule);

        NamingRuleConfigUtil.setCustomNamingIncludeRules(pagesIframesConfigData, customNamingIncludeRules);

        return pagesIframesConfigData;

    }

    /**
     * Replaces the base-page exclude rules and custom include rules of the stored page config with
     * the posted ones and saves it. The whole config object is read, patched and written back, so
     * the sections this method does not touch are written back as they were read.
     */
    @POST
    @Path("setPagesAndFramesConfig/{applicationId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public void setPagesAndFramesConfig(@PathParam("applicationId") long applicationId,
            PagesIFramesConfigData pagesIFramesConfigData) throws ServerException
    {

        EUMCloudPageConfig eumCloudPageConfig = this.getUIServiceLocator().getApplicationManager().getEumCloudPageConfig(applicationId);

        List<ExcludeRule> excludeRuleDTOs = pagesIFramesConfigData.getCustomNamingExcludeRules();
        List<EUMCloudRequestMatchRule> browserExcludeRules = new LinkedList<EUMCloudRequestMatchRule>();
        URLMatchRulesMapperUtil.mapDTOsToConfigRules(excludeRuleDTOs, browserExcludeRules);
        // The posted exclude list fully replaces the stored array, so an empty list clears it.
        eumCloudPageConfig.setExcludeRules(browserExcludeRules.toArray(new EUMCloudRequestMatchRule[browserExcludeRules.size()]));

        List<IncludeRule> includeRuleDTOs = NamingRuleConfigUtil.getCustomNamingIncludeRules(pagesIFramesConfigData);
        List<EUMCloudRequestMatchRule> browserIncludeRules = new LinkedList<EUMCloudRequestMatchRule>();
        // Entries flagged isDefault update the default naming fields and do not become match
        // rules. If several entries carry the flag, the last one wins. If none does, the stored
        // default stays as it was.
        for (IncludeRule includeRuleDTO : includeRuleDTOs)
        {
            if (includeRuleDTO.getIsDefault())
            {
                eumCloudPageConfig.setDefaultPageNamingConfig(URLNamingRulesMapperUtil.mapDTOToConfigNamingRule(includeRuleDTO.getPageNamingConfig()));
                eumCloudPageConfig.setDefaultPageNamingEnabled(includeRuleDTO.isEnabled());
                continue;
            }
            // Non-default entries are converted one at a time and stored in the order they were
            // posted.
            browserIncludeRules.add(URLMatchRulesMapperUtil.mapDTOToConfigRule(includeRuleDTO));
        }
        eumCloudPageConfig.setCustomMatchRules(browserIncludeRules.toArray(new EUMCloudRequestMatchRule[browserIncludeRules.size()]));
        // The save runs before the tracking event, so a save that throws ServerException leaves no
        // event sent.
        this.getUIServiceLocator().getApplicationManager().setEumCloudPageConfig(applicationId, eumCloudPageConfig);
        // Tracking failures are caught inside sendBrumAppConfiguredTrackEvent, so they never fail
        // the save above.
        sendBrumAppConfiguredTrackEvent(applicationId);
    }

    /**
     * Same shape as getPagesAndFramesConfig, but it reads the virtual-page rule arrays and default
     * naming fields and uses the virtual-page criteria types to build the DTOs.
     */
    @Path("getVirtualPagesConfig/{applicationId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public VirtualPagesConfigData getVirtualPagesConfig(@PathParam("applicationId") long applicationId) throws ServerException
    {

        EUMCloudPageConfig eumCloudPageConfig = this.getUIServiceLocator().getApplicationManager().getEumCloudPageConfig(applicationId);

        VirtualPagesConfigData virtualPagesConfigData = new VirtualPagesConfigData();
        EUMCloudRequestMatchRule[] browserExcludeRules = eumCloudPageConfig.getExcludeRulesForVirtualPage();
        virtualPagesConfigData.setCustomNamingExcludeRules(URLMatchRulesMapperUtil.mapConfigRulesToDTOs(
                browserExcludeRules,
                ExcludeRule.class,
                VirtualPageURLMatchCriteria.class));

        EUMCloudRequestMatchRule[] browserIncludeRules = eumCloudPageConfig.getCustomMatchRulesForVirtualPage();
        List<IncludeRule> customNamingIncludeRules = URLMatchRulesMapperUtil.mapConfigRulesToDTOs(
                browserIncludeRules,
                IncludeRule.class,
                VirtualPageURLMatchCriteria.class);

        // Synthetic default entry for virtual pages. setVirtualPagesConfig recognises it by
        // isDefault, not by its position or priority.
        IncludeRule includeRule = new IncludeRule();
        includeRule.setEnabled(eumCloudPageConfig.isDefaultVirtualPageNamingEnabled());
        includeRule.setPageNamingConfig(URLNamingRulesMapperUtil.mapConfigNamingRuleToDTO(
                eumCloudPageConfig.getDefaultVirtualPageNamingConfig(),
                VirtualPageIncludeNamingRuleCriteria.class));
        includeRule.setIsDefault(true);
        includeRule.setPriority(Integer.MAX_VALUE);
        customNamingIncludeRules.add(includeRule);

        NamingRuleConfigUtil.setCustomNamingIncludeRules(virtualPagesConfigData, customNamingIncludeRules);

        return virtualPagesConfigData;

    }

    /**
     * Mirror of setPagesAndFramesConfig for the virtual-page fields. The base-page and AJAX rules
     * in the same config object are written back as they were read.
     */
    @POST
    @Path("setVirtualPagesConfig/{applicationId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public void setVirtualPagesConfig(@PathParam("applicationId") long applicationId,
            VirtualPagesConfigData virtualPagesConfigData) throws ServerException
    {

        EUMCloudPageConfig eumCloudPageConfig = this.getUIServiceLocator().getApplicationManager().getEumCloudPageConfig(applicationId);

        List<ExcludeRule> excludeRuleDTOs = virtualPagesConfigData.getCustomNamingExcludeRules();
        List<EUMCloudRequestMatchRule> browserExcludeRules = new LinkedList<EUMCloudRequestMatchRule>();
        URLMatchRulesMapperUtil.mapDTOsToConfigRules(excludeRuleDTOs, browserExcludeRules);
        eumCloudPageConfig.setExcludeRulesForVirtualPage(browserExcludeRules.toArray(new EUMCloudRequestMatchRule[browserExcludeRules.size()]));

        List<IncludeRule> includeRuleDTOs = NamingRuleConfigUtil.getCustomNamingIncludeRules(virtualPagesConfigData);
        List<EUMCloudRequestMatchRule> browserIncludeRules = new LinkedList<EUMCloudRequestMatchRule>();
        for (IncludeRule includeRuleDTO : includeRuleDTOs)
        {
            // The default entry sets the virtual-page default naming config and its enabled flag.
            // Every other entry becomes a custom virtual-page match rule, in list order.
            if (includeRuleDTO.getIsDefault())
            {
                eumCloudPageConfig.setDefaultVirtualPageNamingConfig(URLNamingRulesMapperUtil.mapDTOToConfigNamingRule(includeRuleDTO.getPageNamingConfig()));
                eumCloudPageConfig.setDefaultVirtualPageNamingEnabled(includeRuleDTO.isEnabled());
                continue;
            }
            browserIncludeRules.add(URLMatchRulesMapperUtil.mapDTOToConfigRule(includeRuleDTO));
        }
        eumCloudPageConfig.setCustomMatchRulesForVirtualPage(browserIncludeRules.toArray(new EUMCloudRequestMatchRule[browserIncludeRules.size()]));
        this.getUIServiceLocator().getApplicationManager().setEumCloudPageConfig(applicationId, eumCloudPageConfig);
        sendBrumAppConfiguredTrackEvent(applicationId);
    }

    /**
     * Returns the AJAX naming rules in the same default-appended form as the page getters, plus
     * two lists of event-service include and exclude rules that carry no default entry.
     */
    @Path("getAJAXConfig/{applicationId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public AJAXConfigData getAJAXConfig(@PathParam("applicationId") long applicationId) throws ServerException
    {

        EUMCloudPageConfig eumCloudPageConfig = this.getUIServiceLocator().getApplicationManager().getEumCloudPageConfig(applicationId);
        AJAXConfigData ajaxConfigData = new AJAXConfigData();

        EUMCloudRequestMatchRule[] browserExcludeRules = eumCloudPageConfig.getExcludeRulesForAJAXPage();
        ajaxConfigData.setCustomNamingExcludeRules(URLMatchRulesMapperUtil.mapConfigRulesToDTOs(
                browserExcludeRules,
                ExcludeRule.class,
                AjaxURLMatchCriteria.class));

        EUMCloudRequestMatchRule[] browserIncludeRules = eumCloudPageConfig.getCustomMatchRulesForAJAXPage();
        List<IncludeRule> customNamingIncludeRules = URLMatchRulesMapperUtil.mapConfigRulesToDTOs(
                browserIncludeRules,
                IncludeRule.class,
                AjaxURLMatchCriteria.class);

        // The AJAX default entry is built the same way as the page defaults and is identified only
        // by isDefault when it is posted back.
        IncludeRule includeRule = new IncludeRule();
        includeRule.setEnabled(eumCloudPageConfig.isDefaultAJAXPageNamingEnabled());
        includeRule.setPageNamingConfig(URLNamingRulesMapperUtil.mapConfigNamingRuleToDTO(
                eumCloudPageConfig.getDefaultAJAXPageNamingConfig(),
                AjaxIncludeNamingRuleCriteria.class));
        includeRule.setIsDefault(true);
        includeRule.setPriority(Integer.MAX_VALUE);
        customNamingIncludeRules.add(includeRule);

        NamingRuleConfigUtil.setCustomNamingIncludeRules(ajaxConfigData, customNamingIncludeRules);

        // The event-service lists are mapped from the analyze rule arrays and are independent of
        // the naming rules above.
        EUMCloudRequestMatchRule[] eventServiceExcludeRules = eumCloudPageConfig.getAnalyzeExcludeRules();
        ajaxConfigData.setEventServiceExcludeRules(URLMatchRulesMapperUtil.mapConfigRulesToDTOs(
                eventServiceExcludeRules,
                EventServiceExcludeRule.class,
                AjaxURLMatchCriteria.class));

        EUMCloudRequestMatchRule[] eventServiceIncludeRules = eumCloudPageConfig.getAnalyzeIncludeRules();
        ajaxConfigData.setEventServiceIncludeRules(URLMatchRulesMapperUtil.mapConfigRulesToDTOs(
                eventServiceIncludeRules,
                EventServiceIncludeRule.class,
                AjaxURLMatchCriteria.class));

        return ajaxConfigData;

    }

    /**
     * Writes four AJAX rule sets from the posted DTO: naming excludes, naming includes with the
     * default split out, analyze excludes and analyze includes. Each posted list replaces the
     * stored array.
     */
    @POST
    @Path("setAJAXConfig/{applicationId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public void setAJAXConfig(@PathParam("applicationId") long applicationId,
            AJAXConfigData ajaxConfigData) throws ServerException
    {

        EUMCloudPageConfig eumCloudPageConfig = this.getUIServiceLocator().getApplicationManager().getEumCloudPageConfig(applicationId);

        List<ExcludeRule> excludeRuleDTOs = ajaxConfigData.getCustomNamingExcludeRules();
        List<EUMCloudRequestMatchRule> browserExcludeRules = new LinkedList<EUMCloudRequestMatchRule>();
        URLMatchRulesMapperUtil.mapDTOsToConfigRules(excludeRuleDTOs, browserExcludeRules);
        eumCloudPageConfig.setExcludeRulesForAJAXPage(browserExcludeRules.toArray(new EUMCloudRequestMatchRule[browserExcludeRules.size()]));

        List<IncludeRule> includeRuleDTOs = NamingRuleConfigUtil.getCustomNamingIncludeRules(ajaxConfigData);
        List<EUMCloudRequestMatchRule> browserIncludeRules = new LinkedList<EUMCloudRequestMatchRule>();
        for (IncludeRule includeRuleDTO : includeRuleDTOs)
        {
            // As in the page setters, the default AJAX entry updates the default AJAX naming
            // fields and is left out of the custom rule array.
            if (includeRuleDTO.getIsDefault())
            {
                eumCloudPageConfig.setDefaultAJAXPageNamingConfig(URLNamingRulesMapperUtil.mapDTOToConfigNamingRule(includeRuleDTO.getPageNamingConfig()));
                eumCloudPageConfig.setDefaultAJAXPageNamingEnabled(includeRuleDTO.isEnabled());
                continue;
            }
            browserIncludeRules.add(URLMatchRulesMapperUtil.mapDTOToConfigRule(includeRuleDTO));
        }
        eumCloudPageConfig.setCustomMatchRulesForAJAXPage(browserIncludeRules.toArray(new EUMCloudRequestMatchRule[browserIncludeRules.size()]));

        // Event-service rules are converted with the same mapper as the naming excludes, then
        // stored as the analyze arrays.
        List<EventServiceExcludeRule> eventServiceExcludeRuleDTOs = ajaxConfigData.getEventServiceExcludeRules();
        List<EUMCloudRequestMatchRule> eventServiceExcludeRules = new LinkedList<EUMCloudRequestMatchRule>();
        URLMatchRulesMapperUtil.mapDTOsToConfigRules(eventServiceExcludeRuleDTOs, eventServiceExcludeRules);
        eumCloudPageConfig.setAnalyzeExcludeRules(eventServiceExcludeRules.toArray(new EUMCloudRequestMatchRule[eventServiceExcludeRules.size()]));
        List<EventServiceIncludeRule> eventServiceIncludeRuleDTOs = ajaxConfigData.getEventServiceIncludeRules();
        List<EUMCloudRequestMatchRule> eventServiceIncludeRules = new LinkedList<EUMCloudRequestMatchRule>();
        URLMatchRulesMapperUtil.mapDTOsToConfigRules(eventServiceIncludeRuleDTOs, eventServiceIncludeRules);
        eumCloudPageConfig.setAnalyzeIncludeRules(eventServiceIncludeRules.toArray(new EUMCloudRequestMatchRule[eventServiceIncludeRules.size()]));

        this.getUIServiceLocator().getApplicationManager().setEumCloudPageConfig(applicationId, eumCloudPageConfig);
        sendBrumAppConfiguredTrackEvent(applicationId);
    }

    /**
     * Copies the error settings into a DTO. Each of the three rule lists is set only when its
     * stored array is non-null, so a missing array leaves the DTO field as the DTO constructs it,
     * while an empty array yields an empty list.
     */
    @Path("getErrorDetectionConfig/{applicationId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public ErrorDetectionConfigData getErrorDetectionConfig(@PathParam("applicationId") long applicationId) throws ServerException
    {

        EUMCloudErrorConfig errorConfig = this.getUIServiceLocator().getApplicationManager().getEumCloudPageConfig(applicationId).getErrorConfig();
        ErrorDetectionConfigData errorDetectionConfigData = new ErrorDetectionConfigData();
        errorDetectionConfigData.setJavaScriptErrorCaptureEnabled(errorConfig.isJavaScriptErrorCaptureEnabled());
        errorDetectionConfigData.setAjaxRequestErrorCaptureEnabled(errorConfig.isAjaxRequestErrorCaptureEnabled());

        EUMCloudIgnoreJavaScriptErrorConfigRule[] ignoreJavaScriptErrorConfigs = errorConfig.getIgnoreJavaScriptErrorConfigRules();
        if (ignoreJavaScriptErrorConfigs != null)
        {
            List<IgnoreJavaScriptErrorConfigRule> ignoreJavaScriptErrorConfigDTOs = new LinkedList<IgnoreJavaScriptErrorConfigRule>();
            // Each stored rule becomes a DTO whose script name and error message are turned into
            // URLMatchCriteria; the line number is copied unchanged.
            for (EUMCloudIgnoreJavaScriptErrorConfigRule ignoreJavaScriptErrorConfig : ignoreJavaScriptErrorConfigs)
            {
                IgnoreJavaScriptErrorConfigRule ignoreJavaScriptErrorConfigDTO = new IgnoreJavaScriptErrorConfigRule();
                ignoreJavaScriptErrorConfigDTO.setEnabled(ignoreJavaScriptErrorConfig.isEnabled());
                ignoreJavaScriptErrorConfigDTO.setScriptName(
                        URLMatchRulesMapperUtil.getUrlMatchCriteria(
                        ignoreJavaScriptErrorConfig.getScriptName(),
                        URLMatchCriteria.class));
                ignoreJavaScriptErrorConfigDTO.setLineNumber(ignoreJavaScriptErrorConfig.getLineNumber());
                ignoreJavaScriptErrorConfigDTO.setErrorMessage(
                        URLMatchRulesMapperUtil.getUrlMatchCriteria(
                        ignoreJavaScriptErrorConfig.getErrorMessage(),
                        URLMatchCriteria.class));
                ignoreJavaScriptErrorConfigDTOs.add(ignoreJavaScriptErrorConfigDTO);
            }
            errorDetectionConfigData.setIgnoreJavaScriptErrorConfigRules(ignoreJavaScriptErrorConfigDTOs);
        }

        // Ignore page names and ignore URLs are plain string matches, each converted to a
        // URLMatchCriteria in stored order.
        EUMCloudStringMatch[] ignorePageNamesRules = errorConfig.getIgnorePageNames();
        if (ignorePageNamesRules != null)
        {
            List<URLMatchCriteria> ignorePageNamesDTOs = new LinkedList<URLMatchCriteria>();
            for (EUMCloudStringMatch ignorePageNameRule : ignorePageNamesRules)
            {
                ignorePageNamesDTOs.add(URLMatchRulesMapperUtil.getUrlMatchCriteria(
                        ignorePageNameRule,
                        URLMatchCriteria.class));
            }
            errorDetectionConfigData.setIgnorePageNames(ignorePageNamesDTOs);
        }

        EUMCloudStringMatch[] ignoreUrlsRules = errorConfig.getIgnoreUrls();
        if (ignoreUrlsRules != null)
        {
            List<URLMatchCriteria> ignoreUrlsDTOs = new LinkedList<URLMatchCriteria>();
            for (EUMCloudStringMatch ignoreUrlsRule : ignoreUrlsRules)
            {
                ignoreUrlsDTOs.add(URLMatchRulesMapperUtil.getUrlMatchCriteria(
                        ignoreUrlsRule,
                        URLMatchCriteria.class));
            }
            errorDetectionConfigData.setIgnoreUrls(ignoreUrlsDTOs);
        }

        return errorDetectionConfigData;

    }

    /**
     * Patches the stored error config in place. The two capture flags are always overwritten, but
     * each rule list is replaced only when the posted list is non-null. Posting null therefore
     * keeps the stored rules, while posting an empty list clears them.
     */
    @POST
    @Path("setErrorDetectionConfig/{applicationId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public void setErrorDetectionConfig(@PathParam("applicationId") long applicationId,
            ErrorDetectionConfigData errorDetectionConfigData) throws ServerException
    {

        EUMCloudPageConfig eumCloudPageConfig = this.getUIServiceLocator().getApplicationManager().getEumCloudPageConfig(applicationId);
        EUMCloudErrorConfig errorConfig = eumCloudPageConfig.getErrorConfig();

        errorConfig.setJavaScriptErrorCaptureEnabled(errorDetectionConfigData.isJavaScriptErrorCaptureEnabled());
        errorConfig.setAjaxRequestErrorCaptureEnabled(errorDetectionConfigData.isAjaxRequestErrorCaptureEnabled());

        // One index is shared by the three copy loops. Each loop fills an array sized to its
        // source list, and the later loops reset the index to 0 before reuse. Example: two
        // JavaScript rules leave index at 2, and it must return to 0 before the ignore page names
        // are written.
        int index = 0;


        List<IgnoreJavaScriptErrorConfigRule> ignoreJavaScriptErrorConfigDTOs = errorDetectionConfigData.getIgnoreJavaScriptErrorConfigRules();
        // The array is sized from the posted list, so the loop below fills every slot exactly
        // once.
        if (ignoreJavaScriptErrorConfigDTOs != null)
        {
            EUMCloudIgnoreJavaScriptErrorConfigRule[] ignoreJavaScriptErrorConfigs =
                    new EUMCloudIgnoreJavaScriptErrorConfigRule[ignoreJavaScriptErrorConfigDTOs.size()];

            for (IgnoreJavaScriptErrorConfigRule ignoreJavaScriptErrorConfigDTO : ignoreJavaScriptErrorConfigDTOs)
            {
                EUMCloudIgnoreJavaScriptErrorConfigRule ignoreJavaScriptErrorConfig = new EUMCloudIgnoreJavaScriptErrorConfigRule();
                ignoreJavaScriptErrorConfig.setEnabled(ignoreJavaScriptErrorConfigDTO.isEnabled());
                ignoreJavaScriptErrorConfig.setScriptName(
                        URLMatchRulesMapperUtil.getEumCloudStringMatch(
                        ignoreJavaScriptErrorConfigDTO.getScriptName()));
                ignoreJavaScriptErrorConfig.setLineNumber(
                        ignoreJavaScriptErrorConfigDTO.getLineNumber());
                ignoreJavaScriptErrorConfig.setErrorMessage(
                        URLMatchRulesMapperUtil.getEumCloudStringMatch(
                        ignoreJavaScriptErrorConfigDTO.getErrorMessage()));
                // The post-increment writes slot 0 first and finishes with index equal to the list
                // size.
                ignoreJavaScriptErrorConfigs[index++] = ignoreJavaScriptErrorConfig;
            }
            errorConfig.setIgnoreJavaScriptErrorConfigRules(ignoreJavaScriptErrorConfigs);
        }

        List<URLMatchCriteria> ignorePageNamesDTOs = errorDetectionConfigData.getIgnorePageNames();
        if (ignorePageNamesDTOs != null)
        {
            EUMCloudStringMatch[] ignorePageNamesRules = new EUMCloudStringMatch[ignorePageNamesDTOs.size()];
            index = 0;
            for (URLMatchCriteria ignorePageNameDTO : ignorePageNamesDTOs)
            {
                ignorePageNamesRules[index++] = URLMatchRulesMapperUtil.getEumCloudStringMatch(ignorePageNameDTO);
            }
            errorConfig.setIgnorePageNames(ignorePageNamesRules);
        }

        List<URLMatchCriteria> ignoreUrlsDTOs = errorDetectionConfigData.getIgnoreUrls();
        if (ignoreUrlsDTOs != null)
        {
            EUMCloudStringMatch[] ignoreUrlsRules = new EUMCloudStringMatch[ignoreUrlsDTOs.size()];
            index = 0;
            for (URLMatchCriteria ignoreUrlsDTO : ignoreUrlsDTOs)
            {
                ignoreUrlsRules[index++] = URLMatchRulesMapperUtil.getEumCloudStringMatch(ignoreUrlsDTO);
            }
            errorConfig.setIgnoreUrls(ignoreUrlsRules);
        }

        // errorConfig was taken from this same page config and is set back explicitly before the
        // full config is saved.
        eumCloudPageConfig.setErrorConfig(errorConfig);
        this.getUIServiceLocator().getApplicationManager().setEumCloudPageConfig(applicationId, eumCloudPageConfig);
        sendBrumAppConfiguredTrackEvent(applicationId);
    }

    /**
     * Builds the settings DTO from four sections of the page config (thresholds, snapshot event
     * policy, percentiles and session timeout), plus the IP display flag and the primary metric
     * name.
     */
    @Path("getSettingsConfig/{applicationId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public BrowserSettingsConfigData getSettingsConfig(@PathParam("applicationId") long applicationId) throws ServerException
    {

        EUMCloudPageConfig eumCloudPageConfig = this.getUIServiceLocator().getApplicationManager().getEumCloudPageConfig(applicationId);

        BrowserSettingsConfigData settingsConfigDTO = new BrowserSettingsConfigData();

        EUMCloudThresholdConfig thresholdConfig = eumCloudPageConfig.getThresholdConfig();
        ThresholdsConfigData thresholdConfigDTO = new ThresholdsConfigData();
        // Each threshold is copied only when present, so an unset threshold stays absent in the
        // DTO and is not filled with a default.
        EUMCloudThreshold slowThreshold = thresholdConfig.getSlowThreshold();
        if (slowThreshold != null)
        {
            thresholdConfigDTO.setSlowThreshold(getThresholdsMetric(slowThreshold));
        }
        EUMCloudThreshold verySlowThreshold = thresholdConfig.getVerySlowThreshold();
        if (verySlowThreshold != null)
        {
            thresholdConfigDTO.setVerySlowThreshold(getThresholdsMetric(verySlowThreshold));
        }
        EUMCloudThreshold stallThreshold = thresholdConfig.getStallThreshold();
        if (stallThreshold != null)
        {
            thresholdConfigDTO.setStallThreshold(getThresholdsMetric(stallThreshold));
        }
        settingsConfigDTO.setThresholds(thresholdConfigDTO);

        EUMCloudBrowserEventPolicyConfig browserEventPolicyConfig = eumCloudPageConfig.getBrowserEventPolicyConfig();
        EventPolicyConfigData eventPolicyConfigDTO = new EventPolicyConfigData();
        // The event policy section is read without a null check and must exist in the stored
        // config; the same holds for the session section below.
        eventPolicyConfigDTO.setEnableSlowSnapshotCollection(browserEventPolicyConfig.isSlowEnabled());
        eventPolicyConfigDTO.setEnablePeriodicSnapshotCollection(browserEventPolicyConfig.isPeriodicEnabled());
        eventPolicyConfigDTO.setEnableErrorSnapshotCollection(browserEventPolicyConfig.isErrorEnabled());
        settingsConfigDTO.setEventPolicy(eventPolicyConfigDTO);

        // Percentiles are set only when at least one definition exists. A null or empty array
        // leaves the DTO field as the DTO constructs it.
        EUMPercentileDefinition[] eumPercentileDefinitions = eumCloudPageConfig.getPercentileDefinitions();
        if (eumPercentileDefinitions != null && eumPercentileDefinitions.length > 0)
        {
            settingsConfigDTO.setPercentileMetrics(getPercentileMetrics(eumPercentileDefinitions));
        }

        EUMCloudSessionConfig sessionConfig = eumCloudPageConfig.getSessionConfig();
        SessionConfigData sessionConfigDTO = new SessionConfigData();
        sessionConfigDTO.setSessionTimeoutMins(sessionConfig.getSessionTimeoutMins());
        settingsConfigDTO.setSessionsMonitor(sessionConfigDTO);

        settingsConfigDTO.setIpAddressDisplayed(eumCloudPageConfig.isIpAddressDisplayed());
        // The stored metric name is kept in its long form and converted for the UI here;
        // setSettingsConfig does the reverse conversion.
        if (eumCloudPageConfig.getPrimaryMetricsName() != null)
        {
            settingsConfigDTO.setPrimaryMetricsName(WebPrimaryMetricConverter.fromLongMetricName(eumCloudPageConfig.getPrimaryMetricsName()));
        }

        return settingsConfigDTO;

    }

    /**
     * Copies type and value unchanged from a config threshold into the UI DTO; setThresholdMetric
     * is the inverse.
     */
    private ThresholdsMetric getThresholdsMetric(EUMCloudThreshold threshold)
    {
        ThresholdsMetric thresholdsMetricDTO = new ThresholdsMetric();
        thresholdsMetricDTO.setType(threshold.getType());
        thresholdsMetricDTO.setValue(threshold.getValue());
        return thresholdsMetricDTO;
    }

    /**
     * Extracts the percentile values in order. Example: definitions for 50 and 95 give {50.0,
     * 95.0}, and an empty array gives an empty result.
     */
    private double[] getPercentileMetrics(EUMPercentileDefinition[] eumPercentileDefinitions)
    {
        double[] percentileMetricsDTO = new double[eumPercentileDefinitions.length];
        for (int i = 0; i < eumPercentileDefinitions.length; i++)
        {
            percentileMetricsDTO[i] = eumPercentileDefinitions[i].getPercentile();
        }
        return percentileMetricsDTO;
    }

    /**
     * Rebuilds the thresholds, event policy, percentiles and session config as new objects from
     * the posted DTO instead of patching the stored ones. Any field of those sections that this
     * method does not set therefore takes the new object's default value.
     */
    @POST
    @Path("setSettingsConfig/{applicationId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public void setSettingsConfig(@PathParam("applicationId") long applicationId,
            BrowserSettingsConfigData settingsConfigDTO) throws ServerException
    {

        EUMCloudPageConfig eumCloudPageConfig = this.getUIServiceLocator().getApplicationManager().getEumCloudPageConfig(applicationId);

        ThresholdsConfigData thresholdsConfigDTO = settingsConfigDTO.getThresholds();
        EUMCloudThresholdConfig thresholdConfig = new EUMCloudThresholdConfig();
        // All three thresholds must be present in the posted DTO, because setThresholdMetric
        // dereferences its argument.
        thresholdConfig.setSlowThreshold(setThresholdMetric(thresholdsConfigDTO.getSlowThreshold()));
        thresholdConfig.setVerySlowThreshold(setThresholdMetric(thresholdsConfigDTO.getVerySlowThreshold()));
        thresholdConfig.setStallThreshold(setThresholdMetric(thresholdsConfigDTO.getStallThreshold()));
        eumCloudPageConfig.setThresholdConfig(thresholdConfig);

        EventPolicyConfigData eventPolicyConfigDTO = settingsConfigDTO.getEventPolicy();
        EUMCloudBrowserEventPolicyConfig browserEventPolicyConfig = new EUMCloudBrowserEventPolicyConfig();
        browserEventPolicyConfig.setSlowEnabled(eventPolicyConfigDTO.isEnableSlowSnapshotCollection());
        browserEventPolicyConfig.setErrorEnabled(eventPolicyConfigDTO.isEnableErrorSnapshotCollection());
        browserEventPolicyConfig.setPeriodicEnabled(eventPolicyConfigDTO.isEnablePeriodicSnapshotCollection());
        eumCloudPageConfig.setBrowserEventPolicyConfig(browserEventPolicyConfig);

        // The posted percentile array must be non-null because its length is read directly, and an
        // empty array stores an empty definitions array. Example: {75.0, 90.0} becomes two
        // EUMPercentileDefinition objects in the same order.
        double[] percentileMetricsDTO = settingsConfigDTO.getPercentileMetrics();
        EUMPercentileDefinition[] percentileDefinitions = new EUMPercentileDefinition[percentileMetricsDTO.length];
        for (int i = 0; i < percentileMetricsDTO.length; i++)
        {
            EUMPercentileDefinition percentileDefinition = new EUMPercentileDefinition();
            percentileDefinition.setPercentile(percentileMetricsDTO[i]);
            percentileDefinitions[i] = percentileDefinition;
        }
        eumCloudPageConfig.setPercentileDefinitions(percentileDefinitions);

        SessionConfigData sessionConfigDTO = settingsConfigDTO.getSessionsMonitor();
        EUMCloudSessionConfig sessionConfig = new EUMCloudSessionConfig();
        sessionConfig.setSessionTimeoutMins(sessionConfigDTO.getSessionTimeoutMins());
        eumCloudPageConfig.setSessionConfig(sessionConfig);

        eumCloudPageConfig.setIpAddressDisplayed(settingsConfigDTO.isIpAddressDisplayed());
        // A null primary metric name keeps the stored name instead of clearing it.
        if (settingsConfigDTO.getPrimaryMetricsName() != null)
        {
            eumCloudPageConfig.setPrimaryMetricsName(WebPrimaryMetricConverter.toLongMetricName(settingsConfigDTO.getPrimaryMetricsName()));
        }

        this.getUIServiceLocator().getApplicationManager().setEumCloudPageConfig(applicationId, eumCloudPageConfig);
        sendBrumAppConfiguredTrackEvent(applicationId);
    }

    /**
     * Builds a fresh config threshold from a UI metric by copying type and value. It is used for
     * the slow, very slow and stall thresholds alike.
     */
    private EUMCloudThreshold setThresholdMetric(ThresholdsMetric thresholdsMetricDTO)
    {
        EUMCloudThreshold slowThreshold = new EUMCloudThreshold();
        slowThreshold.setType(thresholdsMetricDTO.getType());
        slowThreshold.setValue(thresholdsMetricDTO.getValue());
        return slowThreshold;
    }

    /**
     * Loads the application's EUM configuration and initialises the DTO from it and the
     * configuration manager. Only after that does it generate the code snippet for the application
     * key.
     */
    @Path("getInstrumentationConfig/{applicationId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public InstrumentationConfigData getInstrumentationConfig(@PathParam("applicationId") long applicationId) throws ServerException
    {
        IConfigurationManager configMgr = this.getUIServiceLocator().getConfigurationManager();
        EUMConfiguration eumConfiguration = this.getEumConfiguration(applicationId);
        String appKey = eumConfiguration.getEumCloudApplicationKey();
        InstrumentationConfigData instrumentationConfigData = new InstrumentationConfigData();
        instrumentationConfigData.init(eumConfiguration, configMgr);
        instrumentationConfigData.generateCodeSnippet(appKey, configMgr);
        return instrumentationConfigData;
    }

    /**
     * Copies the host option, the custom config, the cross-domain session correlation flag and the
     * HTTP and HTTPS agent, geo and beacon URLs from the posted DTO onto the stored EUM
     * configuration. It then saves that configuration and returns a snippet regenerated for the
     * same application key.
     */
    @POST
    @Path("setInstrumentationConfig/{applicationId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public String setInstrumentationConfig(@PathParam("applicationId") long applicationId,
            InstrumentationConfigData instrumentationConfigData) throws ServerException
    {
        EUMConfiguration eumConfiguration = this.getEumConfiguration(applicationId);
        // The key is read before the setters run, and none of them changes it, so the snippet is
        // built for the existing key.
        String appKey = eumConfiguration.getEumCloudApplicationKey();
        eumConfiguration.setHostOption(instrumentationConfigData.hostOption);
        eumConfiguration.setEumCustomConfig(instrumentationConfigData.customConfig);
        eumConfiguration.setEnableCrossDomainSessionCorrelation(instrumentationConfigData.enableXssc);

        eumConfiguration.setEumJSUrl(instrumentationConfigData.jsAgentUrlHttp);
        eumConfiguration.setEumJSUrlHttps(instrumentationConfigData.jsAgentUrlHttps);
        eumConfiguration.setExternalJSFetchURL(instrumentationConfigData.geoUrlHttp);
        eumConfiguration.setExternalJSFetchURLHttps(instrumentationConfigData.geoUrlHttps);
        eumConfiguration.setEumBeaconUrl(instrumentationConfigData.beaconUrlHttp);
        eumConfiguration.setEumBeaconHttpsUrl(instrumentationConfigData.beaconUrlHttps);

        // Unlike the page-config setters, this save goes through updateEUMConfiguration and sends
        // no tracking event.
        this.getUIServiceLocator().getApplicationManager().updateEUMConfiguration(applicationId, eumConfiguration);
        instrumentationConfigData.generateCodeSnippet(appKey, this.getUIServiceLocator().getConfigurationManager());
        return instrumentationConfigData.getCodeSnippet();
    }

    /**
     * Returns the configured percentile values, or an empty array when no definitions are stored,
     * so callers never receive null.
     */
    @GET
    @Path("getPercentiles/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public double[] getPercentiles(@PathParam("applicationId") long applicationId) throws ServerException
    {
        EUMCloudPageConfig eumCloudPageConfig = this.getUIServiceLocator().getApplicationManager().getEumCloudPageConfig(applicationId);
        EUMPercentileDefinition[] eumPercentileDefinitions = eumCloudPageConfig.getPercentileDefinitions();
        double[] percentiles;
        if (eumPercentileDefinitions != null)
        {
            percentiles = getPercentileMetrics(eumPercentileDefinitions);
        }
        else
        {
            percentiles = new double[0];
        }
        return percentiles;
    }

    /**
     * Fetches the JS agent through the configured proxy and returns it as an octet-stream
     * attachment named jsagent.zip.
     */
    @GET
    @Path("downloadJSAgentZip")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    @TSCodeGen(exclude = true)
    public Response downloadJSAgentZip() throws ServerException
    {
        // The host is resolved outside the try block so the failure message can name it.
        String jsAgentCdnHost = getJsAgentCdnHost();

        try
        {
            String adrumJsFileName = getAdrumJsName();
            // The download URL is the CDN host, then /adrum/, then the file name derived from the
            // local template. The proxy host, port, user and password file come from the server
            // constants.
            File file = JSAgentDownloader.download(jsAgentCdnHost + "/adrum/" + adrumJsFileName,
                ProxyInformationBuilder.buildProxyInformation(
                    KAppServerConstants.getProxyHost(),
                    KAppServerConstants.getProxyPort(),
                    KAppServerConstants.getProxyUser(),
                    KAppServerConstants.getProxyPasswordFile()));
            ResponseBuilder responseBuilder = Response.ok(file, MediaType.APPLICATION_OCTET_STREAM)
                .header("Content-Disposition", "attachment; filename=\"jsagent.zip\"");
            return responseBuilder.build();
        }
        catch (Exception e)
        {
            // Any failure, whether reading the template, deriving the name or downloading, becomes
            // a 400 plain-text response instead of a thrown exception. Only the message is logged,
            // not the exception.
            String message = "No jsagent file can be download from " + jsAgentCdnHost;
            logger.log(Level.WARNING, message);
            ResponseBuilder responseBuilder = Response.status(Response.Status.BAD_REQUEST)
                .type(MediaType.TEXT_PLAIN)
                .entity(message);
            return responseBuilder.build();
        }
    }

    private String getJsAgentCdnHost()
    {
        IConfigurationManager configMgr = getUIServiceLocator().getConfigurationManager();
        String eumJsAgentCdnHostHttps = configMgr.getEumJsAgentCdnHostHttps();
        if (configMgr.isEumJsAgentCdnHostHttpsDefined())
        {
            return "https://" + eumJsAgentCdnHostHttps;
        }
        return "http://" + eumJsAgentCdnHostHttps;
    }

    /**
     * Shared lookup for the EUM section of an application's configuration. Callers other than
     * getApmAppsTargetingEumWebApp dereference the result without a null check.
     */
    private EUMConfiguration getEumConfiguration(long applicationId) throws ServerException
    {
        ApplicationConfiguration applicationConfiguration = this.getUIServiceLocator().getApplicationManager().getApplicationConfiguration(applicationId);
        return applicationConfiguration.getEumConfiguration();
    }

    /**
     * Derives the agent file name from the content of the template under the controller home
     * directory, not from a configuration value, so the download name follows that local file.
     */
    private String getAdrumJsName() throws Exception
    {
        File controllerHomeDir = KAppServerConstants.getControllerHomeDir();
        // java.io.File(File, String) resolves the child path under the home directory despite its
        // leading slash.
        File adrumTemplate = new File(controllerHomeDir, "/jsagent/adrum-template.js");
        AdrumJsLoader adrumJsLoader = new AdrumJsLoader(adrumTemplate);
        String adrumJs = adrumJsLoader.getAdrumJS();
        return JSAgentDownloader.getAdrumJsNameFromFileContent(adrumJs);
    }

    /**
     * Sends an "Eum App Configured" event for the current account and identity, tagged with the
     * product, the application id and the WEB application type. Every exception is caught and
     * logged at SEVERE, so tracking problems never reach the caller of a setter.
     */
    private void sendBrumAppConfiguredTrackEvent(long applicationId)
    {
        try
        {
            Map<String, String> eventProperties = new HashMap<String, String>();
            eventProperties.put("Product", "EUM");
            eventProperties.put("applicationId", Long.toString(applicationId));
            eventProperties.put("EUM Application Type", ApplicationType.WEB.toString());

            // The tracking service is looked up from the Guice injector on each call rather than
            // held in a field of this class.
            ControllerTrackingService controllerTrackingService =
                GuiceEJBInjectorHolder.getInjector().getInstance(ControllerTrackingService.class);

            controllerTrackingService.sendTrackEventWithCurrentAccountAndIdentity("Eum App Configured", eventProperties);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, ex.getMessage());
        }
    }

}
