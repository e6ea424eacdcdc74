/*
 * Checks that ProgrammaticLoginHelper.login creates the HTTP session before it hands the caller to
 * the server's web programmatic login. A mocked HK2 ServiceLocator is written into
 * SecurityServicesUtil's static habitat field, and that locator answers SecurityServicesUtil and
 * WebProgrammaticLogin with mocks. An InOrder check then fixes the order of the request and login
 * calls. The static field is cleared in a finally block, so later tests do not inherit the mock
 * locator even if the assertion fails.
 */
package com.fenvetra.ee.controller.auth;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertTrue;

import com.fenvetra.ee.controller.KAppServerConstants;
import com.sun.enterprise.security.SecurityServicesUtil;
import com.sun.enterprise.security.web.integration.WebProgrammaticLogin;

import java.lang.reflect.Field;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.glassfish.hk2.api.ServiceLocator;
import org.mockito.InOrder;
import org.testng.annotations.Test;

public class ProgrammaticLoginHelperTest {

    @Test
    public void loginMakesTheSessionBeforeTheServerBindsTheCaller() throws Exception {
        ServiceLocator locator = mock(ServiceLocator.class);
        SecurityServicesUtil services = mock(SecurityServicesUtil.class);
        WebProgrammaticLogin webLogin = mock(WebProgrammaticLogin.class);
        when(locator.getService(SecurityServicesUtil.class)).thenReturn(services);
        when(locator.getService(WebProgrammaticLogin.class)).thenReturn(webLogin);
        // getHabitat hands back the same locator, so any lookup chain that passes through
        // SecurityServicesUtil ends at these mocks.
        when(services.getHabitat()).thenReturn(locator);
        // The login mock answers TRUE for any arguments, so the assertion below holds only if the
        // helper reports that answer.
        when(webLogin.login(anyString(), any(char[].class), any(), any(), any())).thenReturn(Boolean.TRUE);
        HttpServletRequest request = mock(HttpServletRequest.class);
        HttpServletResponse response = mock(HttpServletResponse.class);

        // The field is static, which is why set is called with a null target; getDeclaredField
        // plus setAccessible reaches it even though it is not public.
        Field habitat = SecurityServicesUtil.class.getDeclaredField("habitat");
        habitat.setAccessible(true);
        habitat.set(null, locator);
        try {
            assertTrue(ProgrammaticLoginHelper.login("saml1%40customer3", new char[0], request, response));
        } finally {
            habitat.set(null, null);
        }
        // If getSession were called after the login, the first verify would pass but the ordered
        // second one would fail. The login arguments must match exactly: the name as given
        // (percent sign included), an empty password, CONTROLLER_REALM, and the same request and
        // response.
        InOrder order = inOrder(request, webLogin);
        order.verify(request).getSession();
        order.verify(webLogin).login("saml1%40customer3", new char[0], KAppServerConstants.CONTROLLER_REALM, request, response);
    }
}
