/*
 * Tests that saving call graph settings hands the application id and configuration from the
 * settings to the application manager, together with an agent type. The service is a spy whose
 * locator is replaced, so its real save logic runs against a mocked application manager.
 */
package com.appdynamics.ui.apm.impl.config.callGraphSettings;

import com.appdynamics.ui.api.apm.dto.CallGraphSettingsData;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.CallGraphConfiguration;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;

import org.testng.annotations.Test;

import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * Call graph settings are saved on the application for the agent type sent, the Java agent's
 * when none is.
 */
public class CallGraphSettingsUiServiceImplTest {

    @Test
    public void settingsAreSavedForTheAgentTypeSentOrTheJavaAgent() throws Exception {
        IApplicationManager applicationManager = mock(IApplicationManager.class);
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getApplicationManager()).thenReturn(applicationManager);
        CallGraphSettingsUiServiceImpl service = spy(new CallGraphSettingsUiServiceImpl());
        // doReturn stubs the spy without calling the real getUIServiceLocator, which when(...) on
        // a spy would do.
        doReturn(locator).when(service).getUIServiceLocator();

        CallGraphConfiguration config = new CallGraphConfiguration();
        CallGraphSettingsData data = new CallGraphSettingsData();
        data.setApplicationId(6L);
        data.setConfig(config);
        service.save(data);
        // No agent type was set on the data, so the Java agent type is passed.
        verify(applicationManager).setCallGraphConfiguration(6L, config, AgentType.APP_AGENT);

        data.setAgentType(AgentType.PHP_APP_AGENT);
        service.save(data);
        // Each verify checks one call with its own agent type, so the two saves are told apart by
        // that argument alone.
        verify(applicationManager).setCallGraphConfiguration(6L, config, AgentType.PHP_APP_AGENT);
    }
}
