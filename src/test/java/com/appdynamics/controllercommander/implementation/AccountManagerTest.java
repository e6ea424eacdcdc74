/*
 * Checks AccountManager.persistSAMLConfiguration against a mocked ControllerClient. Any
 * one-argument call made with ISAMLManager.class returns the SAML manager mock, and every other
 * call returns null.
 */
package com.appdynamics.controllercommander.implementation;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;
import com.fenvetra.ee.controller.api.services.model.ISAMLManager;

import org.testng.annotations.Test;

public class AccountManagerTest {

    /**
     * Persisting while a SAML config exists replaces it rather than only deleting it.
     */
    @Test
    public void persistingOverAnExistingSamlConfigCreatesTheNewOne() throws Exception {
        ISAMLManager samlManager = mock(ISAMLManager.class);
        // A non-null summary makes an existing config visible to the manager, which leads to the
        // delete-then-create path.
        when(samlManager.getSAMLAuthenticationConfigSummary()).thenReturn(new SAMLAuthenticationConfig());
        // A default answer is used instead of a stub, so the test does not depend on the name of
        // the client method that hands out interfaces.
        ControllerClient client = mock(ControllerClient.class,
                call -> call.getArguments().length == 1 && call.getArgument(0) == ISAMLManager.class ? samlManager : null);

        new AccountManager(client).persistSAMLConfiguration();

        verify(samlManager).deleteSAMLAuthenticationConfig();
        // any(SAMLAuthenticationConfig.class) only checks that a config of that type was passed,
        // not its contents.
        verify(samlManager).createSAMLAuthenticationConfig(any(SAMLAuthenticationConfig.class));
    }
}
