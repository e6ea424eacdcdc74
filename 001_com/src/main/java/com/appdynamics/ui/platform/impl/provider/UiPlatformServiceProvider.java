package com.appdynamics.ui.platform.impl.provider;

import com.appdynamics.ui.controllerWeb.services.admin.AccountAdminUiService;
import com.appdynamics.ui.controllerWeb.services.admin.LicenseRuleUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.admin.settings.AgentSettingsUiService;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The platform UI REST services (administration, users, dashboards, integrations) to register with the UI application.
 */
public class UiPlatformServiceProvider {

    public List<Class<?>> getServices() {
        List<Class<?>> services = new ArrayList<Class<?>>();
        services.add(AccountAdminUiService.class);
        services.add(AgentSettingsUiService.class);
        services.add(ApplicationAdoptionUiService.class);
        services.add(AsyncJiraUiService.class);
        services.add(BaselineUiServiceImpl.class);
        services.add(BrowserRUMGettingStartedUiService.class);
        services.add(CustomDashboardUiService.class);
        services.add(DashboardTemplateUiService.class);
        services.add(InstrumentationConfigurationUiService.class);
        services.add(JiraUiService.class);
        services.add(LicenseRuleUiServiceImpl.class);
        services.add(MobileUserConfigurationUiService.class);
        services.add(PermissionManagerUiService.class);
        services.add(WarRoomUiService.class);
        return services;
    }
}
