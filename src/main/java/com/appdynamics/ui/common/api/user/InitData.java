/*
 * Bundles the start-up data handed to the UI into one object: preferences, account configuration,
 * server version, usage-tracking settings, license and feature flags, navigation config, account
 * details and permission actions. Most values are public fields read and written directly. General
 * preferences, user preferences, HTML-enabled locations and account configuration are private with
 * getter/setter pairs, and permissionActions is public and also has a pair. No logic runs here
 * beyond field defaults.
 */
package com.appdynamics.ui.common.api.user;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.account.AccountUI;
import com.appdynamics.ui.common.api.account.UsageTrackingInfo;
import com.appdynamics.ui.common.api.navigation.MainNavConfig;
import com.appdynamics.ui.common.api.serverVersion.ServerVersionInformation;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.dto.UserPreferences;
import com.fenvetra.ee.controller.api.dto.preferences.GeneralUserPreferences;

@UiCodeGen
@TSCodeGen(exclude = true)
public class InitData
{
    /**
     * This private field, like the three other private ones, is reached only through its
     * getter/setter pair below.
     */
    private GeneralUserPreferences generalUserPreferences;

    private String [] htmlEnabledLocations;

    private ConfigurationItem [] accountConfiguration;

    public ServerVersionInformation serverVersionInformation;

    public boolean enableUsageStatsForOnPrem;

    public boolean enableUsageStatsForSaas;

    public UsageTrackingInfo legacyUsageTrackingInfo;

    public String usageTrackingKey;

    public String amplitudeApiKey;

    public boolean usageTrackingEnabled;

    /**
     * As a primitive int, an unset value reads as 0 hours rather than null.
     */
    public int metric1MinCacheRetentionPeriodInHours;

    public boolean showEvalToolbar;

    public String accountEdition;

    public String licenseId;

    public String licenseOpportunityId;

    /**
     * customerId and customerName default to the literal "N/A" rather than null, so a consumer
     * sees that text when neither is assigned.
     */
    public String customerId = "N/A";

    public String customerName = "N/A";

    public String hostName;

    public String uniqueUserUuid;

    public boolean showEumWebAnalyze;

    public boolean isEumGeoMapMicroserviceEnabled;

    public boolean isAnalyticsFeaturesRbacEnabled;

    public boolean isAgentlessAnalyticsFeatureEnabled;

    public String eumWebLicenseType;

    public String eumMobileLicenseType;

    public String eumSyntheticHostedLicenseType;
    public String eumSyntheticPrivateAgentLicenseType;
    public String eumIotLicenseType;

    public boolean hasNetVizLicense;

    public boolean hasDBMonLicense;

    public boolean syntheticOnDemandEnabled;

    public boolean syntheticEnabled;

    public boolean sessionsEnabled;

    public MainNavConfig mainNavConfig;

    private UserPreferences userPreferences;

    public AccountUI accountUI;

    /**
     * This field is public and also exposed through getPermissionActions and setPermissionActions,
     * so both routes read and write the same array reference.
     */
    public PermissionAction[] permissionActions;

    /**
     * Unlike the other flags, this is a boxed Boolean, so it is null when never set, which is
     * distinct from false.
     */
    public Boolean blitzReadEnabled;
    public int blitzMetricsTenMinRetentionPeriod; // retention period for 10 min BLITZ metrics
    public int blitzMetricsMinRetentionPeriod; // retention period for 1 min BLITZ metrics

    public String[] getHtmlEnabledLocations()
    {
        return this.htmlEnabledLocations;
    }

    public void setHtmlEnabledLocations(String[] htmlEnabledLocations)
    {
        this.htmlEnabledLocations = htmlEnabledLocations;
    }

    public UserPreferences getUserPreferences()
    {
        return userPreferences;
    }

    public void setUserPreferences(UserPreferences userPreferences)
    {
        this.userPreferences = userPreferences;
    }

    public GeneralUserPreferences getGeneralUserPreferences()
    {
        return generalUserPreferences;
    }

    public void setGeneralUserPreferences(GeneralUserPreferences generalUserPreferences)
    {
        this.generalUserPreferences = generalUserPreferences;
    }

    public PermissionAction[] getPermissionActions()
    {
        return permissionActions;
    }

    public void setPermissionActions(PermissionAction[] permissionActions)
    {
        this.permissionActions = permissionActions;
    }

    public ConfigurationItem[] getAccountConfiguration()
    {
        return accountConfiguration;
    }

    public void setAccountConfiguration(ConfigurationItem[] accountConfiguration)
    {
        this.accountConfiguration = accountConfiguration;
    }
}
