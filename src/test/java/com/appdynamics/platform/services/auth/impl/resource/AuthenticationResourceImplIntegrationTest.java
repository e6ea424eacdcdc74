/*
 * Runs the authentication resource end to end for the three principal types: users, API clients
 * and API keys. Before each test it logs in as the system account, and after each test it logs
 * out, so creating the principals runs with system rights. Each test creates a principal through
 * its own resource, authenticates with the principal's credentials and checks that a token comes
 * back. The API client test goes on to revoke that token by regenerating the account's OAuth
 * secret key, then confirms that the token no longer validates.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.BaseAuthResourceIntegrationTest;
import com.appdynamics.platform.services.auth.model.AuthenticationRequest;
import com.appdynamics.platform.services.auth.model.AuthenticationResponse;
import com.appdynamics.platform.services.auth.model.AuthenticationToken;
import com.appdynamics.platform.services.common.PrincipalType;
import com.appdynamics.platform.services.common.RequestContextLoginService;

import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Tests for {@link AuthenticationResource} implementation.
 */
public class AuthenticationResourceImplIntegrationTest extends BaseAuthResourceIntegrationTest {

    @BeforeMethod
    public void setupMethod() {
        // The login service comes from the injector on each call, and the matching logout in
        // teardown keeps one test's login from carrying into the next.
        RequestContextLoginService loginService = injector.getInstance(RequestContextLoginService.class);
        loginService.loginAsSystem();
    }

    @AfterMethod
    public void teardownMethod() {
        RequestContextLoginService loginService = injector.getInstance(RequestContextLoginService.class);
        loginService.logout();
    }

    @Test
    public void testUserAuthentication() {
        Model.User user = createRandomUser();
        Model.User actualUser = userResource.createUser(user);
        Assert.assertNotNull(actualUser);

        // The user is named with the "@system" suffix and authenticated with the plain password
        // from the dto, not from the created copy returned above.
        AuthenticationRequest authenticationRequest = new AuthenticationRequest(
                user.getName() + "@system", user.getPassword(), PrincipalType.USER, true);
        AuthenticationResponse authenticationResponse = authenticationResource.authenticate(authenticationRequest);
        Assert.assertNotNull(authenticationResponse);
        Assert.assertTrue(authenticationResponse.isAuthenticated());
        Assert.assertNotNull(authenticationResponse.getAuthToken());
    }

    @Test
    public void testApiClientAuthentication() {
        Model.ApiClient apiClient = createRandomApiClient("00000000-0000-0000-0000-000000000001");
        apiClientResource.create(apiClient);

        AuthenticationRequest authenticationRequest = new AuthenticationRequest(
                apiClient.getName() + "@system", apiClient.getSecret(), PrincipalType.API_CLIENT, true);
        AuthenticationResponse authenticationResponse = authenticationResource.authenticate(authenticationRequest);
        Assert.assertNotNull(authenticationResponse);
        Assert.assertTrue(authenticationResponse.isAuthenticated());
        String tokenString = authenticationResponse.getAuthToken();
        Assert.assertNotNull(authenticationResponse.getAuthToken());

        // now create a revoked token for the account
        AuthenticationToken authenticationToken = authenticationResource.validateAuthToken(tokenString);
        Assert.assertNotNull(authenticationToken);
        // The secret key is regenerated before invalidateRevokedToken is called. The final check
        // expects that, after both steps in this order, validating the old token returns null.
        accountResource.regenerateOauthSecretKey(authenticationToken.getAccountId());
        authenticationResource.invalidateRevokedToken(tokenString, authenticationToken.getAccountId());

        // verify the authentication does not work with revoked token
        authenticationToken = authenticationResource.validateAuthToken(tokenString);
        Assert.assertNull(authenticationToken);
    }

    @Test
    public void testApiKeyAuthentication() {
        UUID id = UUID.randomUUID();
        String name = "name-" + id;
        String description = "desc-" + name;
        // The key is created with no expiry date, so authentication cannot fail because the key
        // has expired.
        Model.ApiKey apiKey = apiKeyResource.createWithNoExpiryDate(id, name, description, "00000000-0000-0000-0000-000000000001");

        AuthenticationRequest authenticationRequest = new AuthenticationRequest(
                id.toString(), apiKey.getKey(), PrincipalType.API_KEY, true);
        AuthenticationResponse authenticationResponse = authenticationResource.authenticate(authenticationRequest);
        Assert.assertNotNull(authenticationResponse);
        String tokenString = authenticationResponse.getAuthToken();
        Assert.assertNotNull(tokenString);
    }
}
