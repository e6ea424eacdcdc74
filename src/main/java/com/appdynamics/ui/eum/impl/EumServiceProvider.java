/*
 * Collects into one list the class objects of the end user monitoring UI services, drawn from the
 * common, web, mobile, IoT and resource performance service packages. The class holds no fields
 * and no state: getServices builds its list anew on each call and never creates or configures a
 * service itself, so the caller decides what is done with the returned classes.
 */
package com.appdynamics.ui.eum.impl;

import com.appdynamics.ui.controllerWeb.services.eum.common.EUMApplicationsUiService;
import com.appdynamics.ui.controllerWeb.services.eum.common.EumHealthRulesPoliciesUiService;
import com.appdynamics.ui.controllerWeb.services.eum.common.EumSessionsUiService;
import com.appdynamics.ui.controllerWeb.services.eum.common.GeoDashboardUiService;
import com.appdynamics.ui.controllerWeb.services.eum.common.GeoMappingUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.eum.iot.IotConfigUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.eum.iot.IotDeviceDetailsUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.eum.mobile.AnalyticsCrashDashboardUiService;
import com.appdynamics.ui.controllerWeb.services.eum.mobile.CrashDetailsUiService;
import com.appdynamics.ui.controllerWeb.services.eum.mobile.CrashUiService;
import com.appdynamics.ui.controllerWeb.services.eum.mobile.MobileCodeIssueUiService;
import com.appdynamics.ui.controllerWeb.services.eum.mobile.MobileConfigUiService;
import com.appdynamics.ui.controllerWeb.services.eum.mobile.MobileRequestDashboardUiService;
import com.appdynamics.ui.controllerWeb.services.eum.mobile.MobileRequestListUiService;
import com.appdynamics.ui.controllerWeb.services.eum.mobile.MobileScorecardUiService;
import com.appdynamics.ui.controllerWeb.services.eum.mobile.MobileSnapshotListUiService;
import com.appdynamics.ui.controllerWeb.services.eum.resourcesPerformance.ResourceViolationsUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.eum.web.BrowserRUMConfigUiService;
import com.appdynamics.ui.controllerWeb.services.eum.web.BrowserSnapshotDetailsUiService;
import com.appdynamics.ui.controllerWeb.services.eum.web.BrowserSnapshotListUiService;
import com.appdynamics.ui.controllerWeb.services.eum.web.EumPageListUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.eum.web.PageListUiService;
import com.appdynamics.ui.controllerWeb.services.eum.web.PageUiService;
import com.appdynamics.ui.controllerWeb.services.eum.web.SyntheticLaunchUiService;
import com.appdynamics.ui.controllerWeb.services.eum.web.SyntheticScheduleUiService;

import java.util.ArrayList;
import java.util.List;

/**
 * The end user monitoring UI REST services to register with the UI application.
 */
public class EumServiceProvider {

    /**
     * Yields 25 entries, each class listed once, kept in alphabetical order of simple class name
     * (for example AnalyticsCrashDashboardUiService first and SyntheticScheduleUiService last), so
     * a missing or duplicated service is easy to spot.
     */
    public List<Class<?>> getServices() {
        // A new mutable ArrayList is made on every call, so a caller that adds, removes or
        // reorders entries changes only its own list and leaves later calls unaffected.
        List<Class<?>> services = new ArrayList<Class<?>>();
        // Entries are Class objects rather than instances, so adding a service here only names its
        // class; any construction and wiring happens wherever the list is consumed.
        services.add(AnalyticsCrashDashboardUiService.class);
        services.add(BrowserRUMConfigUiService.class);
        services.add(BrowserSnapshotDetailsUiService.class);
        services.add(BrowserSnapshotListUiService.class);
        services.add(CrashDetailsUiService.class);
        services.add(CrashUiService.class);
        services.add(EUMApplicationsUiService.class);
        services.add(EumHealthRulesPoliciesUiService.class);
        services.add(EumPageListUiServiceImpl.class);
        services.add(EumSessionsUiService.class);
        services.add(GeoDashboardUiService.class);
        services.add(GeoMappingUiServiceImpl.class);
        services.add(IotConfigUiServiceImpl.class);
        services.add(IotDeviceDetailsUiServiceImpl.class);
        services.add(MobileCodeIssueUiService.class);
        services.add(MobileConfigUiService.class);
        services.add(MobileRequestDashboardUiService.class);
        services.add(MobileRequestListUiService.class);
        services.add(MobileScorecardUiService.class);
        services.add(MobileSnapshotListUiService.class);
        services.add(PageListUiService.class);
        services.add(PageUiService.class);
        services.add(ResourceViolationsUiServiceImpl.class);
        services.add(SyntheticLaunchUiService.class);
        services.add(SyntheticScheduleUiService.class);
        // The same list that was filled is handed back without copying, and its order is exactly
        // the order of the add calls above.
        return services;
    }
}
