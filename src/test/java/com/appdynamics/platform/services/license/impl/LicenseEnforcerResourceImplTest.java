package com.appdynamics.platform.services.license.impl;

import static org.mockito.Mockito.mock;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.appdynamics.controller.mds.auth.AccountEntityLoader;
import com.appdynamics.controller.mds.license.LicenseBridgeModule;
import com.appdynamics.platform.services.license.dto.AccountLicenseDto;
import com.appdynamics.platform.services.license.dto.LicenseStatus;
import com.appdynamics.platform.services.license.model.LeaseKey;
import com.google.inject.Guice;
import com.google.inject.Injector;

import javax.ws.rs.WebApplicationException;

import org.testng.annotations.Test;

/**
 * The licence resources of /controller/mds answer through the licence bridges the controller binds.
 */
public class LicenseEnforcerResourceImplTest {

    @Test
    public void licenceResourcesAnswerWhatTheBoundLicenceBridgesAnswer() {
        // The licence module's upgrade reads the accounts, which this test does not reach.
        Injector injector = Guice.createInjector(new LicenseBridgeModule(),
                binder -> binder.bind(AccountEntityLoader.class).toInstance(mock(AccountEntityLoader.class)));
        LicenseEnforcerResourceImpl leases = injector.getInstance(LicenseEnforcerResourceImpl.class);

        assertEquals(leases.verifyLicenseAvailable(new LeaseKey()).getStatus(), LicenseStatus.DENIED);
        assertFalse(leases.hasLease(new LeaseKey()));
        assertTrue(injector.getInstance(LicenseRuleResourceImpl.class).getAllSummary().isEmpty());
        // a licence change is refused as the REST resources answer it: 403, not a server error
        WebApplicationException refusal = expectThrows(WebApplicationException.class,
                () -> injector.getInstance(AccountLicenseResourceImpl.class).createOrUpdate(new AccountLicenseDto()));
        assertEquals(refusal.getResponse().getStatus(), 403);
    }
}
