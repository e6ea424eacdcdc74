/*
 * Guice module that binds each licence bridge interface, and the licence upgrade, to one
 * implementation class, so anything injecting an interface gets that class. Another module that
 * binds one of these interfaces differently makes injector creation fail.
 */
package com.appdynamics.controller.mds.license;

import com.appdynamics.controller.mds.license.standin.RefusingAccountLicenseResourceBridge;
import com.appdynamics.controller.mds.license.standin.RefusingAgentAuthResourceBridge;
import com.appdynamics.controller.mds.license.standin.RefusingEnterpriseLicenseResourceBridge;
import com.appdynamics.controller.mds.license.standin.RefusingLicenseEnforcerResourceBridge;
import com.appdynamics.controller.mds.license.standin.RefusingLicenseLimitResourceBridge;
import com.appdynamics.controller.mds.license.standin.RefusingLicenseRuleResourceBridge;
import com.appdynamics.controller.mds.license.standin.RefusingLicenseUsageResourceBridge;
import com.appdynamics.controller.mds.license.upgrade.MdsLicenseUpgrade;
import com.appdynamics.controller.mds.license.upgrade.MdsLicenseUpgradeImpl;
import com.google.inject.AbstractModule;

public class LicenseBridgeModule extends AbstractModule {

    /**
     * The bindings set no scope here, so each is scoped by its implementation class's own
     * annotations, if any.
     */
    @Override
    protected void configure() {
        // The licence service of the metadata services is not available: its stand-ins refuse every licence.
        bind(AccountLicenseResourceBridge.class).to(RefusingAccountLicenseResourceBridge.class);
        bind(AgentAuthResourceBridge.class).to(RefusingAgentAuthResourceBridge.class);
        bind(EnterpriseLicenseResourceBridge.class).to(RefusingEnterpriseLicenseResourceBridge.class);
        bind(LicenseEnforcerResourceBridge.class).to(RefusingLicenseEnforcerResourceBridge.class);
        bind(LicenseRuleResourceBridge.class).to(RefusingLicenseRuleResourceBridge.class);
        bind(LicenseUsageResourceBridge.class).to(RefusingLicenseUsageResourceBridge.class);
        bind(LicenseLimitResourceBridge.class).to(RefusingLicenseLimitResourceBridge.class);
        // MdsLicenseUpgradeImpl is annotated @Singleton, so every injection shares one instance.
        // Its constructor also draws SystemTime and AccountEntityLoader from the injector, plus
        // the AccountLicenseResourceBridge bound above.
        bind(MdsLicenseUpgrade.class).to(MdsLicenseUpgradeImpl.class);
    }
}
