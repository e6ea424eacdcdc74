/*
 * Checks that creating a SAML configuration in the metadata service from the system context runs
 * the create as the configuration's own account. The loader maps configuration 9 to account
 * customer2-guid. The mocked resource records the context's current account id each time a create
 * reaches it.
 */
package com.appdynamics.controller.mds.auth.impl;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.controller.mds.auth.SamlConfigEntityLoader;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.services.auth.SamlConfigurationResource;
import com.appdynamics.platform.services.common.RequestContextServiceImpl;
import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;

import java.util.ArrayList;
import java.util.List;

import org.testng.annotations.Test;

/**
 * The journal of an account's SAML configuration is written to the metadata service from the system
 * context as that account, since the root account may only read.
 */
public class MdsSamlConfigDualWriteResourceImplTest {

    @Test
    public void samlConfigurationIsWrittenAsItsAccount() {
        RequestContextServiceImpl mdsContext = new RequestContextServiceImpl();
        SamlConfigEntityLoader loader = mock(SamlConfigEntityLoader.class);
        when(loader.getMdsAccountIdForEntity(9L)).thenReturn("customer2-guid");
        SamlConfigurationResource samlResource = mock(SamlConfigurationResource.class);
        // Recording into a list rather than a single field makes the assertion fail on zero or on
        // two create calls as well as on the wrong account.
        List<String> writtenAs = new ArrayList<>();
        when(samlResource.createSamlConfig(any())).thenAnswer(call -> {
            writtenAs.add(mdsContext.getCurrentAccountId());
            return call.getArgument(0);
        });
        SAMLAuthenticationConfig config = new SAMLAuthenticationConfig();
        config.setId(9L);

        // The caller runs logged in as system; the finally block logs out whether or not the
        // create throws.
        mdsContext.loginAsSystem();
        try {
            new MdsSamlConfigDualWriteResourceImpl(mdsContext, mock(MdsMappingRowManager.class), samlResource, loader)
                    .createMdsEntity(config);
        } finally {
            mdsContext.logout();
        }

        // Exactly one create, made as customer2-guid and not as the system context's own account.
        assertEquals(writtenAs.toString(), "[customer2-guid]");
    }
}
