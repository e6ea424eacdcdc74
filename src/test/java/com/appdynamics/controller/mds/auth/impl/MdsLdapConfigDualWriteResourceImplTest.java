/*
 * Checks that creating an LDAP configuration in the metadata service from the system context runs
 * the create as the configuration's own account. The loader maps configuration 9 to account
 * customer2-guid. The mocked resource records the context's current account id at the moment of
 * each create call.
 */
package com.appdynamics.controller.mds.auth.impl;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.controller.mds.auth.LdapConfigEntityLoader;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.common.RequestContextServiceImpl;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.testng.annotations.Test;

/**
 * The journal of an account's LDAP configuration is written to the metadata service from the system
 * context as that account, since the root account may only read.
 */
public class MdsLdapConfigDualWriteResourceImplTest {

    @Test
    public void ldapConfigurationIsWrittenAsItsAccount() {
        RequestContextServiceImpl mdsContext = new RequestContextServiceImpl();
        LdapConfigEntityLoader loader = mock(LdapConfigEntityLoader.class);
        when(loader.getMdsAccountIdForEntity(9L)).thenReturn("customer2-guid");
        LdapConfigurationResource ldapResource = mock(LdapConfigurationResource.class);
        // The account of each create goes into a list rather than a single value, so the assertion
        // also catches a second call or a missing one.
        List<String> writtenAs = new ArrayList<>();
        when(ldapResource.createLdapConfig(any())).thenAnswer(call -> {
            writtenAs.add(mdsContext.getCurrentAccountId());
            return call.getArgument(0);
        });
        LDAPConfiguration config = new LDAPConfiguration();
        config.setId(9L);

        // The system login is the caller's context, and the logout in finally keeps it from
        // outliving the test even if the create throws.
        mdsContext.loginAsSystem();
        try {
            new MdsLdapConfigDualWriteResourceImpl(mdsContext, mock(MdsMappingRowManager.class), ldapResource, loader)
                    .createMdsEntity(config);
        } finally {
            mdsContext.logout();
        }

        // Exactly one create, made as customer2-guid rather than as the system context's account.
        assertEquals(writtenAs.toString(), "[customer2-guid]");
    }
}
