package com.appdynamics.licensing.events;

import com.appdynamics.licensing.module.LicenseServicesModule;
import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.fenvetra.ee.controller.beans.analytics.account.AnalyticsAccountManagerBean;

/**
 * Registers listeners of licence changes on the licence event bus, so that their @Subscribe methods
 * receive the LicenseChange events posted on it.
 */
public class LicenseEventsImpl implements LicenseEvents {

    private final EventBus licenseEventBus;

    @Inject
    public LicenseEventsImpl(@Named(LicenseServicesModule.LICENSE_EVENTS) EventBus licenseEventBus) {
        this.licenseEventBus = licenseEventBus;
    }

    @Override
    public void register(AnalyticsAccountManagerBean analyticsAccountManagerBean) {
        licenseEventBus.register(analyticsAccountManagerBean);
    }
}
