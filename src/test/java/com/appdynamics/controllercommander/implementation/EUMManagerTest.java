/*
 * Checks that EUMManager.configureCustomNamingRule looks up an application by name, fetches its
 * page config through the client's IApplicationManager, and leaves the default naming config's
 * protocol and domain flags as they were. The mock returns the test's own pageConfig object, so
 * any change the manager makes to it in place shows up in the assertions.
 */
package com.appdynamics.controllercommander.implementation;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertTrue;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageNamingConfig;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;

import org.testng.annotations.Test;

public class EUMManagerTest {

    /**
     * A custom naming rule hides protocol and domain in its own naming config only; the default
     * naming keeps showing them.
     */
    @Test
    public void customNamingRuleLeavesDefaultNamingAsItIs() throws Exception {
        Application app = new Application();
        app.setId(3);
        // Both flags start true; the test passes only if they are still true afterwards.
        EUMCloudPageNamingConfig defaultNaming = new EUMCloudPageNamingConfig();
        defaultNaming.setShowProtocol(true);
        defaultNaming.setShowDomainName(true);
        EUMCloudPageConfig pageConfig = new EUMCloudPageConfig();
        pageConfig.setDefaultPageNamingConfig(defaultNaming);
        IApplicationManager appManager = mock(IApplicationManager.class);
        when(appManager.getApplicationByName("shop")).thenReturn(app);
        // The page config is keyed by the application id 3 found by name.
        when(appManager.getEumCloudPageConfig(3L)).thenReturn(pageConfig);
        // Any one-argument call made with IApplicationManager.class returns the mock; all other
        // calls return null.
        ControllerClient client = mock(ControllerClient.class,
                call -> call.getArguments().length == 1 && call.getArgument(0) == IApplicationManager.class ? appManager : null);

        new EUMManager(client).configureCustomNamingRule("shop", "/cart", new String[0]);

        // Reading through pageConfig sees any in-place change, since the mock handed out this same
        // object.
        assertTrue(pageConfig.getDefaultPageNamingConfig().isShowProtocol());
        assertTrue(pageConfig.getDefaultPageNamingConfig().isShowDomainName());
    }
}
