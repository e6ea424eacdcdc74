/*
 * Tests the backend UI service against a mocked component manager and component type manager, both
 * handed out by a mocked service locator. Each test stubs the manager calls the service should
 * make and calls one service method. It then checks the value returned or, through verify and an
 * argument captor, what the service passed on. setUp runs before every test, so stubs and
 * verifications never carry over between tests.
 */
package com.appdynamics.ui.apm.impl.backend;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;

import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IComponentTypeManager;

import java.util.HashMap;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * The backends of an application: listed, their vendors read, and one resolved to a new tier.
 */
public class BackendUiServiceImplTest {

    /**
     * Recreated before each test; the tests stub and verify on these mocks directly.
     */
    private IApplicationComponentManager componentManager;
    private IComponentTypeManager componentTypeManager;
    private BackendUiServiceImpl service;

    @BeforeMethod
    public void setUp() {
        componentManager = mock(IApplicationComponentManager.class);
        componentTypeManager = mock(IComponentTypeManager.class);
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getApplicationComponentManager()).thenReturn(componentManager);
        when(locator.getComponentTypeManager()).thenReturn(componentTypeManager);
        // The service reaches its managers only through getUIServiceLocator, so overriding it in
        // an anonymous subclass routes every manager lookup to the mocks.
        service = new BackendUiServiceImpl() {
            @Override
            public UiServiceLocator getUIServiceLocator() {
                return locator;
            }
        };
    }

    @Test
    public void listsTheBackendsOfAnApplication() throws Exception {
        UnresolvedBackendCallInfo backend = new UnresolvedBackendCallInfo(5L);
        when(componentManager.getAllUnresolvedBackendCallInfos(2L)).thenReturn(new UnresolvedBackendCallInfo[] {backend});
        // TestNG compares the two arrays element by element, so a new array holding the same
        // backend passes.
        assertEquals(service.getAllUnresolvedBackendCallInfos(2L), new UnresolvedBackendCallInfo[] {backend});
    }

    /**
     * The vendor is the backend's vendor identity property; a backend without one has none.
     */
    @Test
    public void vendorsComeFromTheIdentityProperties() throws Exception {
        NodeResolutionInfo info = new NodeResolutionInfo();
        // Only the vendor identity option is set, so the value read back can only come from that
        // property.
        info.setProperties(new NameValuePair(BackendIdentityOption.VENDOR, "MYSQL"));
        UnresolvedBackendCallInfo withVendor = new UnresolvedBackendCallInfo(5L, info);
        // Built without resolution info, giving the case where there is no property to read.
        UnresolvedBackendCallInfo withoutInfo = new UnresolvedBackendCallInfo(6L);
        when(componentManager.getUnresolvedBackendCallInfosByIdErrorsOK(new long[] {5L, 6L}))
                .thenReturn(new UnresolvedBackendCallInfo[] {withVendor, withoutInfo});

        // The ids go to the manager as one batch; the stub matches the array 5, 6 by its contents.
        HashMap<Long, String> vendors = service.getBackendVendors(new long[] {5L, 6L});

        assertEquals(vendors.get(5L), "MYSQL");
        // Together with the expected size of 2, backend 6 still gets an entry, mapped to null,
        // rather than being left out.
        assertNull(vendors.get(6L));
        assertEquals(vendors.size(), 2);
    }

    /**
     * The new tier belongs to the backend's application and has the named type; the backend is
     * resolved to it.
     */
    @Test
    public void resolvingToANewTierCreatesItInTheBackendsApplication() throws Exception {
        UnresolvedBackendCallInfo backend = new UnresolvedBackendCallInfo(5L);
        // The application id is set on the backend only, so the new tier's application id can come
        // from nowhere else.
        backend.setApplicationId(2L);
        when(componentManager.getUnresolvedBackendCallInfoById(5L)).thenReturn(backend);
        ComponentType databaseType = new ComponentType();
        when(componentTypeManager.getComponentTypeByName("Database Server")).thenReturn(databaseType);
        ApplicationComponent created = new ApplicationComponent();
        created.setId(11L);
        // Any component matches, so the tier the service builds is checked afterwards through the
        // captor rather than by the stub.
        when(componentManager.createApplicationComponent(any(ApplicationComponent.class))).thenReturn(created);

        // The returned id is the one on the created component, 11, not the backend id 5.
        assertEquals(service.resolveBackendToNewTier(5L, "db-tier", "Database Server"), 11L);

        ArgumentCaptor<ApplicationComponent> captor = ArgumentCaptor.forClass(ApplicationComponent.class);
        verify(componentManager).createApplicationComponent(captor.capture());
        assertEquals(captor.getValue().getName(), "db-tier");
        assertEquals(captor.getValue().getApplicationId(), 2L);
        assertEquals(captor.getValue().getComponentType(), databaseType);
        // Resolution uses 11, the id of the tier the manager returned, so the tier has to be
        // created before the backend is resolved to it.
        verify(componentManager).resolveBackendCallInfoToApplicationComponent(5L, 11L);
    }
}
