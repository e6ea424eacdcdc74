/*
 * Runs the API client resource against the services supplied by BaseAuthResourceIntegrationTest,
 * covering create, read, update, delete, secrets, authentication and temporary tokens. Before each
 * test a fresh account is created and the test logs in to it; after each test it logs out, so each
 * test works only in its own account and the login context does not carry over. Each test builds a
 * client for that account with createRandomApiClient, creates it through apiClientResource and
 * then checks the resource's answers. Stored clients are compared to expected ones by name and
 * description only.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.BaseAuthResourceIntegrationTest;
import com.appdynamics.platform.services.auth.model.AuthenticationToken;
import com.appdynamics.platform.services.common.RequestContext;
import com.appdynamics.platform.services.common.TestPrincipalFactory;

import java.util.Collection;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.testng.Assert;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class ApiClientResourceImplIntegrationTest extends BaseAuthResourceIntegrationTest {

    /**
     * Id of the account created for the current test; setUp replaces it before every test.
     */
    private String testAccountId;
    /**
     * Account name, used to build the client's principal name for authentication.
     */
    private String testAccountName;


    @BeforeMethod
    public void setUp(){
        //before each test, setup a test account
        Model.Account testAccount = setupTestAccount();
        testAccountId = testAccount.getObjectReference().getId();
        testAccountName = testAccount.getName();
        //before each test login to the test account.
        // since a new test account is set up each time
        // login before each test.
        loginService.login(new RequestContext(TestPrincipalFactory.user(testAccount.getObjectReference().getId(),testAccount.getObjectReference().getId())));

    }

    @AfterMethod
    public void tearDown(){
        //all tests should logout from the account to get back to a "default account"
        loginService.logout();
    }

    /**
     * Generates a temporary token and revokes it, then reloads the client to check that the stored
     * token was cleared.
     */
    @Test
    public void testUpdateClearTemporaryToken() {
        Model.ApiClient apiClient = createRandomApiClient(testAccountId);
        Model.ApiClient actual = apiClientResource.create(apiClient);
        String apiClientId = actual.getObjectReference().getId();
        String temporaryToken = apiClientResource.generateTemporaryToken(apiClientId, 1234567L);

        Assert.assertNotNull(temporaryToken);

        apiClientResource.revokeTemporaryToken(apiClientId);

        Model.ApiClient retrieved = apiClientResource.getById(apiClientId);
        Assert.assertNotNull(retrieved);

        // StringUtils.isEmpty is true for both null and "", so the check holds whichever way the
        // resource clears the field.
        Assert.assertTrue(StringUtils.isEmpty(retrieved.getTemporaryToken()));
    }

    @Test
    public void testApiClientValidation() {
        Model.ApiClient apiClient = createRandomApiClient(testAccountId);

        Model.ApiClient actual = apiClientResource.create(apiClient);
        Assert.assertEquals(actual.getName(), apiClient.getName());

        Assert.assertNotNull(actual.getSecret());

        // The principal for client authentication is the client name and the account name joined
        // by '@', for example "client-1@acct-7".
        String apiClientPrincipalName = actual.getName() + "@" + testAccountName;

        Assert.assertNotNull(apiClientResource.authenticate(apiClientPrincipalName, apiClient.getSecret()));
    }

    @Test
    public void testCreateAndRetrieve() {

        Model.ApiClient apiClient = createRandomApiClient(testAccountId);

        Model.ApiClient actual = apiClientResource.create(apiClient);
        Assert.assertEquals(actual.getName(), apiClient.getName());

        Model.ApiClient retrieved = apiClientResource.getByObjectReference(actual.getObjectReference());
        Assert.assertNotNull(retrieved);
        Assert.assertTrue(isValueEquals(actual,retrieved));

        retrieved = apiClientResource.getById(actual.getObjectReference().getId());
        Assert.assertTrue(isValueEquals(actual,retrieved));
    }

    /**
     * A blank secret on update must keep the stored secret, and a new secret must replace it.
     */
    @Test
    public void testUpdateSecret() throws Exception {
        Model.ApiClient apiClient = createRandomApiClient(testAccountId);

        Model.ApiClient actual = apiClientResource.create(apiClient);
        Assert.assertEquals(actual.getName(), apiClient.getName());

        Assert.assertNotNull(actual.getSecret());

        //when updating secret blank, the secret is retained
        Model.ApiClient.Builder apiClientBuilder = Model.ApiClient.newBuilder(actual);
        apiClientBuilder.setSecret("");
        Model.ApiClient update = apiClientResource.update(apiClientBuilder.build());
        Assert.assertEquals(update.getSecret(),actual.getSecret());

        //when updating secret to a new one, the secret is updated
        apiClientBuilder = Model.ApiClient.newBuilder(update);
        apiClientBuilder.setSecret(UUID.randomUUID().toString());
        Model.ApiClient update2 = apiClientResource.update(apiClientBuilder.build());
        // Only a change from the previous secret is asserted, not equality with the UUID that was
        // sent.
        Assert.assertNotEquals(update2.getSecret(), update.getSecret());
    }

    @Test
    public void testCrud() throws Exception {
        // Create, rename, compare, delete, then confirm the client is gone.
        Model.ApiClient apiClient = createRandomApiClient(testAccountId);

        Model.ApiClient actual = apiClientResource.create(apiClient);
        Assert.assertEquals(actual.getName(), apiClient.getName());

        Model.ApiClient.Builder apiClientBuilder = Model.ApiClient.newBuilder(actual);
        final String updatedName = "Updated-" + System.currentTimeMillis();
        apiClientBuilder.setName(updatedName);
        apiClientBuilder.setSecret(apiClient.getSecret());

        Model.ApiClient update = apiClientResource.update(apiClientBuilder.build());

        // The expected value is rebuilt from the created client with only the name changed;
        // isValueEquals then compares it with the update result by name and description.
        apiClientBuilder = Model.ApiClient.newBuilder(actual);
        apiClientBuilder.setName(updatedName);
        actual = apiClientBuilder.build();

        Assert.assertTrue(isValueEquals(actual, update));

        apiClientResource.delete(actual.getObjectReference());

        // After delete, getById is expected to return null rather than throw.
        actual = apiClientResource.getById(actual.getObjectReference().getId());
        Assert.assertNull(actual);
    }

    @Test
    public void testGenerateRevokeTemporaryToken() {
        Model.ApiClient apiClient = createRandomApiClient(testAccountId);

        Model.ApiClient actual = apiClientResource.create(apiClient);
        Assert.assertEquals(actual.getName(), apiClient.getName());

        String apiClientId = actual.getObjectReference().getId();

        //generating a temporary auth token
        String temporaryAuthToken = apiClientResource.generateTemporaryToken(apiClientId, 3600L);

        Assert.assertNotNull(temporaryAuthToken);

        // A freshly generated token must validate before revocation, so the null result later can
        // only come from the revoke call.
        AuthenticationToken authenticationToken = authenticationResource.validateAuthToken(temporaryAuthToken);
        Assert.assertNotNull(authenticationToken);


        //invalidating the auth token
        apiClientResource.revokeTemporaryToken(apiClientId);

        Collection<Model.RevokedToken> revokedTokens = apiClientResource.getAllRevokedTokensForAccount(testAccountId);
        Assert.assertNotNull(revokedTokens);
        // The check is "at least one" rather than exactly one, so other revoked tokens for the
        // account do not fail it.
        Assert.assertTrue(revokedTokens.size() >= 1);

        authenticationToken = authenticationResource.validateAuthToken(temporaryAuthToken);
        // Once revoked, the same token string must no longer validate.
        Assert.assertNull(authenticationToken);

        Model.ApiClient retrieved = apiClientResource.getById(apiClientId);
        Assert.assertNotNull(retrieved);

        Assert.assertTrue(StringUtils.isEmpty(retrieved.getTemporaryToken()));
    }

    /**
     * Only checks that purgeExpiredTokens(1000) completes without throwing; nothing is asserted
     * about what it removes.
     */
    @Test
    public void testPurgeExpiredRevokedTokens() {
        apiClientResource.purgeExpiredTokens(1000);
    }

    /**
     * Compares only name and description, so ids, secrets and tokens that the server sets do not
     * affect the result; Objects.equals counts two nulls as equal.
     */
    private boolean isValueEquals(Model.ApiClient expected, Model.ApiClient actual) {
        return Objects.equals(expected.getName(), actual.getName()) &&
               Objects.equals(expected.getDescription(), actual.getDescription());
    }
}
