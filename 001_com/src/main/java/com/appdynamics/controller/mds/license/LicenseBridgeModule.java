package com.appdynamics.controller.mds.license;

import com.google.inject.AbstractModule;

/**
 * Binds the bridges of the licensing data to the metadata services.
 */
public class LicenseBridgeModule extends AbstractModule {

    @Override
    protected void configure() {
        // AccountLicenseResourceBridge, AgentAuthResourceBridge, EnterpriseLicenseResourceBridge, LicenseEnforcerResourceBridge, LicenseRuleResourceBridge, LicenseUsageResourceBridge, MdsLicenseUpgrade: no implementation in this tree yet, so not bound here.
    }
}
