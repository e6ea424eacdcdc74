/*
 * Guice module that binds four platform UI service interfaces to their implementation classes, so
 * an injection point asking for one of these interfaces gets that implementation.
 */
package com.appdynamics.ui.platform.impl.provider;

import com.appdynamics.ui.api.platform.FileUploadUiService;
import com.appdynamics.ui.api.platform.admin.AdminUiService;
import com.appdynamics.ui.api.platform.license.LicenseRuleUiService;
import com.appdynamics.ui.api.platform.test.TestUiService;
import com.appdynamics.ui.controllerWeb.services.admin.AdminUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.admin.LicenseRuleUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.common.FileUploadUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.test.TestUiServiceImpl;
import com.google.inject.AbstractModule;

/**
 * Binds the platform UI service interfaces to their implementations.
 */
public class PlatformUiServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        // No scope is set on these bindings here. LicenseRuleUiServiceImpl, the target of this
        // binding, is also one of the classes UiPlatformServiceProvider lists.
        bind(AdminUiService.class).to(AdminUiServiceImpl.class);
        bind(LicenseRuleUiService.class).to(LicenseRuleUiServiceImpl.class);
        bind(FileUploadUiService.class).to(FileUploadUiServiceImpl.class);
        bind(TestUiService.class).to(TestUiServiceImpl.class);
    }
}
