package com.appdynamics.controller.mds.license;

import com.appdynamics.controller.mds.license.standin.RefusingAccountLicenseResourceBridge;
import com.appdynamics.controller.mds.license.standin.RefusingAgentAuthResourceBridge;
import com.appdynamics.controller.mds.license.standin.RefusingEnterpriseLicenseResourceBridge;
import com.appdynamics.controller.mds.license.standin.RefusingLicenseEnforcerResourceBridge;
import com.appdynamics.controller.mds.license.standin.RefusingLicenseRuleResourceBridge;
import com.google.inject.AbstractModule;

public class LicenseBridgeModule extends AbstractModule {

    @Override
    protected void configure() {
        // The licence service of the metadata services is not available: its stand-ins refuse every licence.
        bind(AccountLicenseResourceBridge.class).to(RefusingAccountLicenseResourceBridge.class);
        bind(AgentAuthResourceBridge.class).to(RefusingAgentAuthResourceBridge.class);
        bind(EnterpriseLicenseResourceBridge.class).to(RefusingEnterpriseLicenseResourceBridge.class);
        bind(LicenseEnforcerResourceBridge.class).to(RefusingLicenseEnforcerResourceBridge.class);
        bind(LicenseRuleResourceBridge.class).to(RefusingLicenseRuleResourceBridge.class);
        // LicenseUsageResourceBridge, MdsLicenseUpgrade: no implementation in this tree yet, so not bound here.
    }
}
