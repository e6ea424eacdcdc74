/*
 * Runs the API key resource against the services supplied by BaseAuthResourceIntegrationTest. Each
 * test gets a fresh account that it is logged in to, and it logs out afterwards, so keys from one
 * test never show up in another. Keys are created with createWithNoExpiryDate from a random UUID,
 * then validated, or updated, read back, deleted and confirmed missing. Keys are compared by name
 * and description only.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.BaseAuthResourceIntegrationTest;
import com.appdynamics.platform.services.common.RequestContext;
import com.appdynamics.platform.services.common.TestPrincipalFactory;

import java.util.Objects;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class ApiKeyResourceImplIntegrationTest extends BaseAuthResourceIntegrationTest {

    /**
     * Id of the account created for the current test; setUp replaces it before every test.
     */
    private String testAccountId;


    @BeforeMethod
    public void setUp(){
        //before each test, setup a test account
        Model.Account testAccount = setupTestAccount();
        testAccountId = testAccount.getObjectReference().getId();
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

    @Test
    public void testApiKeyValidation_v1() {
        // One random UUID is both the key's id and the suffix that makes its name and description
        // unique, for example "name-<uuid>" and "desc-name-<uuid>".
        UUID id = UUID.randomUUID();
        String name = "name-" + id;
        String description = "desc-" + name;
        Model.ApiKey actual = apiKeyResource.createWithNoExpiryDate(id, name, description, testAccountId);
        Assert.assertEquals(actual.getName(), name);

        Assert.assertNotNull(actual.getKey());

        // The key string returned by create must be accepted by validate without any other setup.
        Assert.assertNotNull(apiKeyResource.validate(actual.getKey()));
    }

    @Test
    public void testCrud() throws Exception {
        UUID id = UUID.randomUUID();
        String name = "name-" + id;
        String description = "desc-" + name;
        Model.ApiKey actual = apiKeyResource.createWithNoExpiryDate(id, name, description, testAccountId);
        Assert.assertEquals(actual.getName(), name);

        Model.ApiKey.Builder apikeyBuilder = Model.ApiKey.newBuilder(actual);
        final String updatedName = "Updated-" + System.currentTimeMillis();
        apikeyBuilder.setName(updatedName);

        Model.ApiKey update = apiKeyResource.update(apikeyBuilder.build());

        // The expected value is the created key with only the name changed, compared with the
        // update result by name and description.
        apikeyBuilder = Model.ApiKey.newBuilder(actual);
        apikeyBuilder.setName(updatedName);
        actual = apikeyBuilder.build();

        Assert.assertTrue(isValueEquals(actual, update));

        Model.ApiKey retrieved = apiKeyResource.getByObjectReference(actual.getObjectReference());
        Assert.assertNotNull(retrieved);

        // getById takes a UUID, so the string id from the object reference is parsed first; an id
        // that is not a UUID would throw IllegalArgumentException here.
        actual = apiKeyResource.getById(UUID.fromString(retrieved.getObjectReference().getId()));
        Assert.assertTrue(isValueEquals(actual,update));

        apiKeyResource.delete(actual.getObjectReference());

        // After delete, getById is expected to return null rather than throw.
        actual = apiKeyResource.getById(UUID.fromString(actual.getObjectReference().getId()));
        Assert.assertNull(actual);
    }

    /**
     * Compares only name and description, so the server-set id and key value do not affect the
     * result; two nulls count as equal.
     */
    private boolean isValueEquals(Model.ApiKey expected, Model.ApiKey actual) {
        return Objects.equals(expected.getName(), actual.getName()) &&
               Objects.equals(expected.getDescription(), actual.getDescription());
    }
}
