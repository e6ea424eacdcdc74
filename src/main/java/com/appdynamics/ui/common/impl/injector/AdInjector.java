package com.appdynamics.ui.common.impl.injector;

import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.ui.common.api.metric.MetricQueryUiService;
import com.appdynamics.ui.common.api.user.UserPreferenceUiService;
import com.fenvetra.ee.controller.api.services.manage.IEventManager;
import com.fenvetra.ee.controller.api.services.model.CustomDashboardService;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;

/**
 * Static access for the UI services to the objects they use: EJB beans through the global bean
 * context and Guice managed objects through the application injector.
 */
public final class AdInjector {

    private AdInjector() {
    }

    /**
     * Returns the global EJB bean for the given interface.
     */
    public static <T> T getBean(Class<T> beanInterface) {
        return ContextImpl.getInstance().getGlobalBeanInstance(beanInterface);
    }

    /**
     * Returns the Guice managed instance of the given class.
     */
    public static <T> T getGuiceClass(Class<T> klass) {
        return GuiceEJBInjectorHolder.getInjector().getInstance(klass);
    }

    public static IEventManager getEventManager() {
        return getBean(IEventManager.class);
    }

    public static MetricQueryUiService getMetricQueryUiService() {
        return getGuiceClass(MetricQueryUiService.class);
    }

    public static UserPreferenceUiService getUserPreferenceUiService() {
        return getGuiceClass(UserPreferenceUiService.class);
    }

    public static LicenseModules getLicenseModules() {
        return getGuiceClass(LicenseModules.class);
    }

    public static CustomDashboardService getCustomDashboardService() {
        return getGuiceClass(CustomDashboardService.class);
    }

    public static IIdentityManager getIdentityManager() {
        return getGuiceClass(IIdentityManager.class);
    }
}
