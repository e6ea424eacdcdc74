/*
 * Tests that both error configuration setters of the service pass the application id and the
 * configuration object unchanged to the application manager's setErrorConfiguration. The service
 * is a spy with its locator replaced, so its own code runs against a mocked manager.
 */
package com.appdynamics.ui.apm.impl.config.errorDetection;

import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.ErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.PhpErrorConfiguration;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;

import org.testng.annotations.Test;

import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * An error detection configuration is saved on the application with its agent flavour's type,
 * which is how the application manager tells the flavours apart.
 */
public class ErrorDetectionUiServiceImplTest {

    @Test
    public void eachFlavourIsSavedOnTheApplicationAsItsOwnType() throws Exception {
        IApplicationManager applicationManager = mock(IApplicationManager.class);
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getApplicationManager()).thenReturn(applicationManager);
        ErrorDetectionUiServiceImpl service = spy(new ErrorDetectionUiServiceImpl());
        // doReturn avoids invoking the real locator getter while the spy is stubbed.
        doReturn(locator).when(service).getUIServiceLocator();

        ErrorConfiguration java = new ErrorConfiguration();
        PhpErrorConfiguration php = new PhpErrorConfiguration();
        service.setErrorConfiguration(4L, java);
        service.setPhpErrorConfiguration(4L, php);
        verify(applicationManager).setErrorConfiguration(4L, java);
        // The PHP configuration reaches the same manager method as the Java one; only the type of
        // the object passed differs.
        verify(applicationManager).setErrorConfiguration(4L, php);
    }
}
