/*
 * Serializable settings bean for EUM page handling: naming configs and match rules for plain,
 * virtual and AJAX pages, analyze rules, and sub-configs for errors, thresholds, browser events,
 * percentiles, sessions, crash alerts and ANR severity. Three static factories build starting
 * configs, one for browser pages and two for network requests, and each fills only some fields,
 * leaving the rest null or false. The remaining methods are getters and setters that store and
 * return references as given, plus a toString that writes out fields one by one.
 */
package com.appdynamics.eumcloud.configuration.dto;

import com.appdynamics.eumcloud.util.EUMPercentileConstants;

import java.io.Serializable;
import java.util.Arrays;

public class EUMCloudPageConfig implements Serializable {

    /**
     * Fixed at 1 so the serialized id stays the same when fields change; Java serialization then
     * matches fields by name, and a field absent from older data reads as its type's default.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The three naming groups share one shape (an enabled flag, a naming config, custom match
     * rules and exclude rules) for plain, virtual and AJAX pages in turn.
     */
    private boolean                         defaultPageNamingEnabled;
    private EUMCloudPageNamingConfig        defaultPageNamingConfig;
    private EUMCloudRequestMatchRule[]      customMatchRules;
    private EUMCloudRequestMatchRule[]      excludeRules;

    private boolean                         defaultVirtualPageNamingEnabled;
    private EUMCloudPageNamingConfig        defaultVirtualPageNamingConfig;
    private EUMCloudRequestMatchRule[]      customMatchRulesForVirtualPage;
    private EUMCloudRequestMatchRule[]      excludeRulesForVirtualPage;

    private boolean                         defaultAJAXPageNamingEnabled;
    private EUMCloudPageNamingConfig        defaultAJAXPageNamingConfig;
    private EUMCloudRequestMatchRule[]      customMatchRulesForAJAXPage;
    private EUMCloudRequestMatchRule[]      excludeRulesForAJAXPage;
    /**
     * No factory here sets the two analyze rule arrays, so they stay null until
     * setAnalyzeIncludeRules or setAnalyzeExcludeRules is called.
     */
    private EUMCloudRequestMatchRule[]      analyzeIncludeRules;
    private EUMCloudRequestMatchRule[]      analyzeExcludeRules;

    /**
     * The explicit false matches the boolean default, and no factory changes it.
     */
    private boolean                         ipAddressDisplayed = false;
    /**
     * All three factories keep this default label. Java deserialization does not run this
     * initializer, so a deserialized object gets the value only from the serialized data.
     */
    private String                          primaryMetricsName = "End User Response Time (ms)";

    /**
     * These sub-configs stay null until set. getDefaultEUMPageConfig sets the first four and the
     * session config; the mobile factory sets threshold, percentiles, session, crash alert and
     * ANR; the Iot factory sets only threshold and percentiles.
     */
    private EUMCloudErrorConfig             errorConfig;
    private EUMCloudThresholdConfig         thresholdConfig;
    private EUMCloudBrowserEventPolicyConfig    browserEventPolicyConfig;
    private EUMPercentileDefinition[]       percentileDefinitions;
    private EUMCloudSessionConfig           sessionConfig;
    private EUMCloudCrashAlertConfig        crashAlertConfig;
    private EUMCloudANRSeverityThresholdConfig anrSeverityThresholdConfig;

    /**
     * Default for browser pages: all three naming flags are on, and the error, threshold, browser
     * event, percentile and session configs are filled. Match rules, analyze rules, crash alert
     * and ANR configs stay null.
     */
    public static EUMCloudPageConfig getDefaultEUMPageConfig() {
        EUMCloudPageConfig pageConfig = new EUMCloudPageConfig();

        pageConfig.setDefaultPageNamingEnabled(true);
        pageConfig.setDefaultPageNamingConfig(EUMCloudPageNamingConfig.getDefaultPageNamingConfig());

        pageConfig.setDefaultVirtualPageNamingEnabled(true);
        pageConfig.setDefaultVirtualPageNamingConfig(EUMCloudPageNamingConfig.getDefaultVirtualPageNamingConfig());

        pageConfig.setDefaultAJAXPageNamingEnabled(true);
        // AJAX naming gets the plain page naming default, not the virtual page one used just
        // above.
        pageConfig.setDefaultAJAXPageNamingConfig(EUMCloudPageNamingConfig.getDefaultPageNamingConfig());

        pageConfig.setErrorConfig(EUMCloudErrorConfig.getDefaultErrorConfig());
        pageConfig.setThresholdConfig(EUMCloudThresholdConfig.getDefaultThresholdConfig());
        pageConfig.setBrowserEventPolicyConfig(EUMCloudBrowserEventPolicyConfig.getDefaultBrowserEventPolicyConfig());

        // The setter keeps the array reference, so every config built from this constant shares
        // one array with it; changing an element changes them all.
        pageConfig.setPercentileDefinitions(EUMPercentileConstants.DEFAULT_PERCENTILE_DEFs);

        pageConfig.setSessionConfig(EUMCloudSessionConfig.getDefaultEUMSessionConfig());
        return pageConfig;
    }

    /**
     * Builds the default mobile EUMPageConfig, with the full domain name shown by default
     *
     * @return the default EUMPageConfig for network request of mobile segment
     */
    public static EUMCloudPageConfig getDefaultMobileNetworkRequestConfig() {
      // Default for mobile network requests: a naming config changed to show the full domain,
      // default thresholds and percentiles, plus session, crash alert and a newly built ANR
      // config.
      final EUMCloudPageConfig networkRequestConfig = new EUMCloudPageConfig();

      final EUMCloudThresholdConfig thresholdConfig = EUMCloudThresholdConfig.getDefaultThresholdConfig();
      networkRequestConfig.setThresholdConfig(EUMCloudThresholdConfig.getDefaultThresholdConfig());
      final EUMCloudPageNamingConfig pnameConfig = EUMCloudPageNamingConfig.getDefaultPageNamingConfig();
      // Domain display is switched on and set to the full-domain type before the config is stored,
      // so the stored naming config carries both changes.
      pnameConfig.setShowDomainName(true);
      pnameConfig.setDomainNameType("SHOW_FULL_DOMAIN");
      // Only plain page naming is enabled. The virtual and AJAX flags stay false with null
      // configs, and the error and browser event configs also stay null.
      networkRequestConfig.setDefaultPageNamingEnabled(true);
      networkRequestConfig.setDefaultPageNamingConfig(pnameConfig);
      networkRequestConfig.setPercentileDefinitions(EUMPercentileConstants.DEFAULT_PERCENTILE_DEFs);
      networkRequestConfig.setSessionConfig(EUMCloudSessionConfig.getDefaultEUMSessionConfig());
      networkRequestConfig.setCrashAlertConfig(EUMCloudCrashAlertConfig.getDefaultEUMCrashAlertConfig());
      // ANR thresholds come from the no-argument constructor rather than a default factory, so
      // they hold whatever that constructor sets.
      networkRequestConfig.setAnrSeverityThresholdConfig(new EUMCloudANRSeverityThresholdConfig());
      return networkRequestConfig;
    }

    /**
     * Builds the default Iot EUMPageConfig, with the full domain name shown by default
     *
     * @return the default EUMPageConfig for network request of Iot segment
     */
    public static EUMCloudPageConfig getDefaultIotNetworkRequestConfig() {
      // Same build as the mobile network default, minus the session, crash alert and ANR configs,
      // which stay null here.
      final EUMCloudPageConfig networkRequestConfig = new EUMCloudPageConfig();

      final EUMCloudThresholdConfig thresholdConfig = EUMCloudThresholdConfig.getDefaultThresholdConfig();
      // Thresholds and percentiles are the same defaults the mobile factory uses.
      networkRequestConfig.setThresholdConfig(EUMCloudThresholdConfig.getDefaultThresholdConfig());
      final EUMCloudPageNamingConfig pnameConfig = EUMCloudPageNamingConfig.getDefaultPageNamingConfig();
      // As in the mobile factory, the full domain name is shown for Iot network requests.
      pnameConfig.setShowDomainName(true);
      pnameConfig.setDomainNameType("SHOW_FULL_DOMAIN");
      networkRequestConfig.setDefaultPageNamingEnabled(true);
      networkRequestConfig.setDefaultPageNamingConfig(pnameConfig);
      networkRequestConfig.setPercentileDefinitions(EUMPercentileConstants.DEFAULT_PERCENTILE_DEFs);
      return networkRequestConfig;
    }

    public boolean isDefaultPageNamingEnabled() {
        return defaultPageNamingEnabled;
    }

    public void setDefaultPageNamingEnabled(boolean defaultPageNamingEnabled) {
        this.defaultPageNamingEnabled = defaultPageNamingEnabled;
    }

    public EUMCloudPageNamingConfig getDefaultPageNamingConfig() {
        return defaultPageNamingConfig;
    }

    public void setDefaultPageNamingConfig(EUMCloudPageNamingConfig defaultPageNamingConfig) {
        this.defaultPageNamingConfig = defaultPageNamingConfig;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller editing elements edits this config.
     * The same holds for every array getter and setter here.
     */
    public EUMCloudRequestMatchRule[] getCustomMatchRules() {
        return customMatchRules;
    }

    public void setCustomMatchRules(EUMCloudRequestMatchRule[] customMatchRules) {
        this.customMatchRules = customMatchRules;
    }

    public EUMCloudRequestMatchRule[] getExcludeRules() {
        return excludeRules;
    }

    public void setExcludeRules(EUMCloudRequestMatchRule[] excludeRules) {
        this.excludeRules = excludeRules;
    }

    public boolean isDefaultVirtualPageNamingEnabled() {
        return defaultVirtualPageNamingEnabled;
    }

    public void setDefaultVirtualPageNamingEnabled(boolean defaultVirtualPageNamingEnabled) {
        this.defaultVirtualPageNamingEnabled = defaultVirtualPageNamingEnabled;
    }

    public EUMCloudPageNamingConfig getDefaultVirtualPageNamingConfig() {
        return defaultVirtualPageNamingConfig;
    }

    public void setDefaultVirtualPageNamingConfig(EUMCloudPageNamingConfig defaultVirtualPageNamingConfig) {
        this.defaultVirtualPageNamingConfig = defaultVirtualPageNamingConfig;
    }

    public EUMCloudRequestMatchRule[] getCustomMatchRulesForVirtualPage() {
        return customMatchRulesForVirtualPage;
    }

    public void setCustomMatchRulesForVirtualPage(EUMCloudRequestMatchRule[] customMatchRulesForVirtualPage) {
        this.customMatchRulesForVirtualPage = customMatchRulesForVirtualPage;
    }

    public EUMCloudRequestMatchRule[] getExcludeRulesForVirtualPage() {
        return excludeRulesForVirtualPage;
    }

    public void setExcludeRulesForVirtualPage(EUMCloudRequestMatchRule[] excludeRulesForVirtualPage) {
        this.excludeRulesForVirtualPage = excludeRulesForVirtualPage;
    }

    public boolean isDefaultAJAXPageNamingEnabled() {
        return defaultAJAXPageNamingEnabled;
    }

    public void setDefaultAJAXPageNamingEnabled(boolean defaultAJAXPageNamingEnabled) {
        this.defaultAJAXPageNamingEnabled = defaultAJAXPageNamingEnabled;
    }

    public EUMCloudPageNamingConfig getDefaultAJAXPageNamingConfig() {
        return defaultAJAXPageNamingConfig;
    }

    public void setDefaultAJAXPageNamingConfig(EUMCloudPageNamingConfig defaultAJAXPageNamingConfig) {
        this.defaultAJAXPageNamingConfig = defaultAJAXPageNamingConfig;
    }

    public EUMCloudRequestMatchRule[] getCustomMatchRulesForAJAXPage() {
        return customMatchRulesForAJAXPage;
    }

    public void setCustomMatchRulesForAJAXPage(EUMCloudRequestMatchRule[] customMatchRulesForAJAXPage) {
        this.customMatchRulesForAJAXPage = customMatchRulesForAJAXPage;
    }

    public EUMCloudRequestMatchRule[] getExcludeRulesForAJAXPage() {
        return excludeRulesForAJAXPage;
    }

    public void setExcludeRulesForAJAXPage(EUMCloudRequestMatchRule[] excludeRulesForAJAXPage) {
        this.excludeRulesForAJAXPage = excludeRulesForAJAXPage;
    }

    public EUMCloudRequestMatchRule[] getAnalyzeIncludeRules() {
        return analyzeIncludeRules;
    }

    /**
     * The parameter name differs, but the value is stored in analyzeIncludeRules and read back by
     * getAnalyzeIncludeRules.
     */
    public void setAnalyzeIncludeRules(EUMCloudRequestMatchRule[] includeRulesOfAJAXToESForwarding) {
        this.analyzeIncludeRules = includeRulesOfAJAXToESForwarding;
    }

    public EUMCloudRequestMatchRule[] getAnalyzeExcludeRules() {
        return analyzeExcludeRules;
    }

    public void setAnalyzeExcludeRules(EUMCloudRequestMatchRule[] analyzeExcludeRules) {
        this.analyzeExcludeRules = analyzeExcludeRules;
    }

    public EUMCloudErrorConfig getErrorConfig() {
        return errorConfig;
    }

    public void setErrorConfig(EUMCloudErrorConfig errorConfig) {
        this.errorConfig = errorConfig;
    }

    public EUMCloudThresholdConfig getThresholdConfig() {
        return thresholdConfig;
    }

    public void setThresholdConfig(EUMCloudThresholdConfig thresholdConfig) {
        this.thresholdConfig = thresholdConfig;
    }

    public EUMCloudBrowserEventPolicyConfig getBrowserEventPolicyConfig() {
        return browserEventPolicyConfig;
    }

    public void setBrowserEventPolicyConfig(EUMCloudBrowserEventPolicyConfig browserEventPolicyConfig) {
        this.browserEventPolicyConfig = browserEventPolicyConfig;
    }

    /**
     * When a factory built this config, this is DEFAULT_PERCENTILE_DEFs itself, so edits through
     * this array reach the shared constant.
     */
    public EUMPercentileDefinition[] getPercentileDefinitions() {
        return percentileDefinitions;
    }

    public void setPercentileDefinitions(EUMPercentileDefinition[] percentileDefinitions) {
        this.percentileDefinitions = percentileDefinitions;
    }

    public void setIpAddressDisplayed(boolean ipAddressDisplayed) {
        this.ipAddressDisplayed = ipAddressDisplayed;
    }

    public boolean isIpAddressDisplayed() {
        return ipAddressDisplayed;
    }

    /**
     * Accepts null; toString then prints the word null for this field.
     */
    public void setPrimaryMetricsName(String primaryMetricsName) {
        this.primaryMetricsName = primaryMetricsName;
    }

    public String getPrimaryMetricsName() {
        return primaryMetricsName;
    }

    public EUMCloudSessionConfig getSessionConfig() {
        return sessionConfig;
    }

    public void setSessionConfig(EUMCloudSessionConfig sessionConfig) {
        this.sessionConfig = sessionConfig;
    }

   public EUMCloudCrashAlertConfig getCrashAlertConfig() {
       return crashAlertConfig;
   }

   public void setCrashAlertConfig(EUMCloudCrashAlertConfig crashAlertConfig) {
       this.crashAlertConfig = crashAlertConfig;
   }

	public EUMCloudANRSeverityThresholdConfig getAnrSeverityThresholdConfig() {
		return anrSeverityThresholdConfig;
	}

	public void setAnrSeverityThresholdConfig(
			EUMCloudANRSeverityThresholdConfig anrSeverityThresholdConfig) {
		this.anrSeverityThresholdConfig = anrSeverityThresholdConfig;
	}

	/**
	 * Fields are written in a fixed order that differs from the declaration order, and a new field
	 * shows up here only if a line is added for it.
	 */
	@Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("EUMCloudPageConfig");
        sb.append("{defaultPageNamingEnabled=").append(defaultPageNamingEnabled);
        sb.append(", defaultPageNamingConfig=").append(defaultPageNamingConfig);
        // Arrays go through Arrays.asList so that each element's toString is printed rather than
        // the array's identity hash; a null array prints as the text null.
        sb.append(", customMatchRules=").append(customMatchRules == null ? "null" : Arrays.asList(customMatchRules).toString());
        sb.append(", excludeRules=").append(excludeRules == null ? "null" : Arrays.asList(excludeRules).toString());
        sb.append(", defaultVirtualPageNamingEnabled=").append(defaultVirtualPageNamingEnabled);
        sb.append(", defaultVirtualPageNamingConfig=").append(defaultVirtualPageNamingConfig);
        sb.append(", customMatchRulesForVirtualPage=").append(customMatchRulesForVirtualPage == null ? "null" : Arrays.asList(customMatchRulesForVirtualPage).toString());
        sb.append(", excludeRulesForVirtualPage=").append(excludeRulesForVirtualPage == null ? "null" : Arrays.asList(excludeRulesForVirtualPage).toString());
        sb.append(", errorConfig=").append(errorConfig);
        sb.append(", thresholdConfig=").append(thresholdConfig);
        sb.append(", browserEventPolicyConfig=").append(browserEventPolicyConfig);
        sb.append(", percentileDefinitions=").append(percentileDefinitions == null ? "null" : Arrays.asList(percentileDefinitions).toString());
        sb.append(", ipAddressDisplayed=").append(ipAddressDisplayed);
        sb.append(", primaryMetricsName=").append(primaryMetricsName);
        sb.append(", analyzeIncludeRules=").append(analyzeIncludeRules == null ? "null" : Arrays.asList(analyzeIncludeRules).toString());
        sb.append(", analyzeExcludeRules=").append(analyzeExcludeRules == null ? "null" : Arrays.asList(analyzeExcludeRules).toString());
        // Null sub-configs print as null; the others use their own toString.
        sb.append(", sessionConfig=").append(sessionConfig == null ? "null" : sessionConfig.toString());
        sb.append(", crashAlertConfig=").append(crashAlertConfig == null ? "null" : crashAlertConfig.toString());
        sb.append(", anrSeverityThresholdConfig=").append(anrSeverityThresholdConfig == null ? "null" : anrSeverityThresholdConfig.toString());
        sb.append('}');
        return sb.toString();
    }
}
