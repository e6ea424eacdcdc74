/*
 * Each test gets a fresh mocked IApplicationManager, reached through a mocked UiServiceLocator
 * that an anonymous subclass of AllApplicationsUiServiceImpl returns. With a null type, the same
 * Application goes to the manager untouched and the manager's result is returned as is. With
 * "web", the type info must be WEB with end user monitoring and web monitoring on and mobile off.
 * An unknown type must throw before the manager is called, and ApplicationEntity itself refuses a
 * blank name.
 */
package com.appdynamics.ui.apm.impl.app;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertSame;
import static org.testng.Assert.assertTrue;

import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Creating an application from the UI: the application manager creates it, with the end user
 * monitoring settings its type names, and a blank name is refused.
 */
public class AllApplicationsUiServiceImplTest {

    /**
     * Both fields are rebuilt before each test, so verify counts never carry over between tests.
     */
    private IApplicationManager applicationManager;
    private AllApplicationsUiServiceImpl service;

    @BeforeMethod
    public void setUp() {
        applicationManager = mock(IApplicationManager.class);
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getApplicationManager()).thenReturn(applicationManager);
        // The override is the only way the service reaches the mocked manager.
        service = new AllApplicationsUiServiceImpl() {
            @Override
            public UiServiceLocator getUIServiceLocator() {
                return locator;
            }
        };
    }

    @Test
    public void createsTheApplicationThroughTheManager() throws Exception {
        Application created = new Application();
        // any() makes the manager return the same created object for whatever application it is
        // given.
        when(applicationManager.createApplication(any(Application.class))).thenReturn(created);
        Application application = new Application();
        application.setName("app1");

        // assertSame requires the manager's own result, not a copy.
        assertSame(service.createApplication(application, null), created);
        verify(applicationManager).createApplication(application);
        // With a null type, no type info is attached to the application.
        assertNull(application.getApplicationTypeInfo());
    }

    @Test
    public void aWebApplicationHasWebEndUserMonitoringOn() throws Exception {
        Application application = new Application();
        application.setName("web1");
        service.createApplication(application, "web");

        ArgumentCaptor<Application> captor = ArgumentCaptor.forClass(Application.class);
        verify(applicationManager).createApplication(captor.capture());
        // TestNG compares these arrays element by element, so the info must hold WEB and nothing
        // else.
        assertEquals(captor.getValue().getApplicationTypeInfo().getApplicationTypes(), new ApplicationType[] {ApplicationType.WEB});
        assertTrue(captor.getValue().getApplicationTypeInfo().isEumEnabled());
        assertTrue(captor.getValue().getApplicationTypeInfo().isEumWebEnabled());
        assertFalse(captor.getValue().getApplicationTypeInfo().isEumMobileEnabled());
    }

    @Test(expectedExceptions = IllegalArgumentException.class)
    public void anUnknownTypeIsRefusedBeforeAnythingIsCreated() throws Exception {
        // The verify in finally runs after the throw and checks the manager was never called. Only
        // if it passes does the IllegalArgumentException reach expectedExceptions, because a
        // failed verify would replace it.
        try {
            service.createApplication(new Application(), "no-such-type");
        } finally {
            verify(applicationManager, never()).createApplication(any(Application.class));
        }
    }

    /**
     * The check the manager's create rests on: the stored application refuses a blank name.
     */
    @Test(expectedExceptions = IllegalArgumentException.class)
    public void aBlankNameIsRefused() {
        // A single space counts as blank and must be refused.
        new ApplicationEntity().setName(" ");
    }
}
