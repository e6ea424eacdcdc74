/*
 * Builds the list of platform UI service classes the UI application takes. It holds 35 classes
 * across administration, settings, dashboards, alerting, integrations, user and reporting
 * services. Six of them are the implementations in this package tree: baselines, audit log,
 * authentication, metadata services, notification settings and object ownership. Entries are
 * classes, not instances, so creating each service is left to whoever reads the list. Anomaly
 * detection adds nothing, since PiUiServiceProvider returns an empty list.
 */
package com.appdynamics.ui.platform.impl.provider;

import com.appdynamics.ui.controllerWeb.services.admin.AccountAdminUiService;
import com.appdynamics.ui.controllerWeb.services.admin.AccountAdministrationUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.admin.AccountRoleAdministrationUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.admin.AdminDashboardUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.admin.AnalyticsDataAccessUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.admin.ApiClientAdministrationUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.admin.ApplicationComponentUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.admin.DBMonitorConfigUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.admin.GroupAdministrationUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.admin.IntegrationsUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.admin.LdapAdministrationUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.admin.LicenseRuleUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.admin.LicenseUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.admin.LimitsUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.admin.UserAdministrationUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.admin.settings.AgentSettingsUiService;
import com.appdynamics.ui.controllerWeb.services.alertRespond.PolicyUiService2Impl;
import com.appdynamics.ui.controllerWeb.services.customdashboard.CustomDashboardUiService;
import com.appdynamics.ui.controllerWeb.services.customdashboard.DashboardTemplateUiService;
import com.appdynamics.ui.controllerWeb.services.customdashboard.WarRoomUiService;
import com.appdynamics.ui.controllerWeb.services.freemium.ApplicationAdoptionUiService;
import com.appdynamics.ui.controllerWeb.services.freemium.BrowserRUMGettingStartedUiService;
import com.appdynamics.ui.controllerWeb.services.instrument.InstrumentationConfigurationUiService;
import com.appdynamics.ui.controllerWeb.services.integrations.AsyncJiraUiService;
import com.appdynamics.ui.controllerWeb.services.integrations.JiraUiService;
import com.appdynamics.ui.controllerWeb.services.user.MobileUserConfigurationUiService;
import com.appdynamics.ui.controllerWeb.services.user.PermissionManagerUiService;
import com.appdynamics.ui.platform.impl.BaselineUiServiceImpl;
import com.appdynamics.ui.platform.impl.auditlog.AuditLogUiServiceImpl;
import com.appdynamics.ui.platform.impl.authentication.AuthenticationUiServiceImpl;
import com.appdynamics.ui.platform.impl.config.NotificationConfigUiServiceImpl;
import com.appdynamics.ui.platform.impl.mds.MdsUiServiceImpl;
import com.appdynamics.ui.platform.impl.objectOwnership.ObjectOwnershipUiServiceImpl;
import com.appdynamics.ui.platform.impl.reports.ReportsUiServiceImpl;
import com.appdynamics.ui.platform.impl.user.UserManagerUiServiceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform UI REST services (administration, users, dashboards, integrations) to register with the UI application.
 */
public class UiPlatformServiceProvider {

    /**
     * Each call builds a new list in a fixed order, so a caller that changes the returned list
     * leaves later calls unaffected.
     */
    public List<Class<?>> getServices() {
        // ArrayList keeps duplicates, so a class added twice would appear twice. As written, each
        // of the 35 classes is added once.
        List<Class<?>> services = new ArrayList<Class<?>>();
        services.add(AccountAdminUiService.class);
        services.add(AccountAdministrationUiServiceImpl.class);
        services.add(AccountRoleAdministrationUiServiceImpl.class);
        services.add(AdminDashboardUiServiceImpl.class);
        services.add(AgentSettingsUiService.class);
        services.add(AnalyticsDataAccessUiServiceImpl.class);
        services.add(ApiClientAdministrationUiServiceImpl.class);
        services.add(ApplicationAdoptionUiService.class);
        services.add(ApplicationComponentUiServiceImpl.class);
        services.add(AsyncJiraUiService.class);
        // The entries from here on include the services that wrap managers from the service
        // locator: baselines, audit log and authentication, then metadata services, notification
        // settings and object ownership further down.
        services.add(BaselineUiServiceImpl.class);
        services.add(AuditLogUiServiceImpl.class);
        services.add(AuthenticationUiServiceImpl.class);
        services.add(BrowserRUMGettingStartedUiService.class);
        services.add(CustomDashboardUiService.class);
        services.add(DBMonitorConfigUiServiceImpl.class);
        services.add(DashboardTemplateUiService.class);
        services.add(GroupAdministrationUiServiceImpl.class);
        services.add(InstrumentationConfigurationUiService.class);
        services.add(IntegrationsUiServiceImpl.class);
        services.add(JiraUiService.class);
        services.add(LdapAdministrationUiServiceImpl.class);
        // This class is listed here as a service in its own right and is also the implementation
        // bound for LicenseRuleUiService in PlatformUiServiceModule.
        services.add(LicenseRuleUiServiceImpl.class);
        services.add(LicenseUiServiceImpl.class);
        services.add(LimitsUiServiceImpl.class);
        services.add(MdsUiServiceImpl.class);
        services.add(MobileUserConfigurationUiService.class);
        services.add(NotificationConfigUiServiceImpl.class);
        // The ownership service reads the dashboard, scheduled report and analytics dashboard
        // managers, so those must be reachable through the locator for its counts to be nonzero.
        services.add(ObjectOwnershipUiServiceImpl.class);
        services.add(PermissionManagerUiService.class);
        services.add(PolicyUiService2Impl.class);
        services.add(ReportsUiServiceImpl.class);
        services.add(UserAdministrationUiServiceImpl.class);
        services.add(UserManagerUiServiceImpl.class);
        services.add(WarRoomUiService.class);
        // The list is returned as built, with no copy or read-only wrapper.
        return services;
    }
}
