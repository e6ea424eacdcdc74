/*
 * Binds the six AIP metadata service interfaces to their implementations; EUMDisInjectorHolder
 * adds this module to its child injector whenever the processing mode is not STAND_ALONE.
 */
package com.appdynamics.eum.dis.guice;

import com.appdynamics.eum.dis.metadata.AIPADDServiceImpl;
import com.appdynamics.eum.dis.metadata.AIPAccountServiceImpl;
import com.appdynamics.eum.dis.metadata.AIPAppServiceImpl;
import com.appdynamics.eum.dis.metadata.AIPConfigServiceImpl;
import com.appdynamics.eum.dis.metadata.AIPLicenseServiceImpl;
import com.appdynamics.eum.dis.metadata.AIPMetricServiceImpl;
import com.appdynamics.eum.dis.metadata.api.AIPADDService;
import com.appdynamics.eum.dis.metadata.api.AIPAccountService;
import com.appdynamics.eum.dis.metadata.api.AIPAppService;
import com.appdynamics.eum.dis.metadata.api.AIPConfigService;
import com.appdynamics.eum.dis.metadata.api.AIPLicenseService;
import com.appdynamics.eum.dis.metadata.api.AIPMetricService;
import com.google.inject.AbstractModule;

public class EUMDisMetadataModule extends AbstractModule {
    @Override
    protected void configure() {
        // No scope is given here, so Guice makes a new implementation instance for each injection
        // unless the implementation class declares its own scope.
        bind(AIPAccountService.class).to(AIPAccountServiceImpl.class);
        bind(AIPADDService.class).to(AIPADDServiceImpl.class);
        bind(AIPAppService.class).to(AIPAppServiceImpl.class);
        bind(AIPConfigService.class).to(AIPConfigServiceImpl.class);
        bind(AIPLicenseService.class).to(AIPLicenseServiceImpl.class);
        bind(AIPMetricService.class).to(AIPMetricServiceImpl.class);
    }

}
