/*
 * Runs AccountResource operations end to end against the injected auth service, with each test
 * starting in the root request context and ending with a logout. The tests cover listing under
 * root, system and root-if-system contexts, export, tagging under an overriding principal, the
 * create/read/update/delete cycle, and OAuth secret key rotation. Accounts come from
 * createRandomAccount and are mostly left in the store, so account counts depend on earlier tests;
 * testGetAll is the exception, because it first clears every non-reserved account. isValueEquals
 * defines which fields must survive a round trip, and testCrud is also run concurrently by a
 * subclass.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.BaseAuthResourceIntegrationTest;
import com.appdynamics.platform.services.common.RequestContext;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.TestPrincipalFactory;
import com.appdynamics.platform.services.common.UserPrincipal;
import com.appdynamics.platform.services.common.dto.CommonModel;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.testng.Assert;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class AccountResourceImplIntegrationTest extends BaseAuthResourceIntegrationTest
{

    @BeforeMethod
    public void setupMethod()
    {
        loginService.login(RequestContext.ROOT_REQUEST_CONTEXT);
    }

    @AfterMethod
    public void teardownMethod()
    {
        loginService.logout();
    }

    @Test
    public void testGetAll() {
        // This test run should be self-contained, delete any existing non-reserved accounts
        List<Model.Account> accounts = accountResource.getAllAccounts();
        for (Model.Account account : accounts)
        {
            String accountId = account.getObjectReference().getId();
            // Only the two reserved ids survive the cleanup, which is why the count expected below
            // is those two plus the three created here.
            if (!"00000000-0000-0000-0000-000000000002".equals(accountId)
                && !"00000000-0000-0000-0000-000000000001".equals(accountId))
                accountResource.deleteAccount(account.getObjectReference().getId());
        }

        Model.Account account1 = createRandomAccount();
        Model.Account account2 = createRandomAccount();
        Model.Account account3 = createRandomAccount();
        accountResource.createAccount(account1);
        accountResource.createAccount(account2);
        accountResource.createAccount(account3);

        accounts = accountResource.getAllAccounts();
        Assert.assertEquals(5, accounts.size());
    }

    @Test
    public void testRunAsRootGetAll() throws Exception {
        loginService.logout(); // run test without any session logged in
        // With no session, the call runs through runAsRootContextIfSystem, and the result must
        // include the account whose id ends in 2, which this test treats as the root account.
        List<Model.Account> accounts = sessionService.runAsRootContextIfSystem(() -> accountResource.getAllAccounts());
        Assert.assertTrue(accounts.size() > 1); // should be root and im accounts at the very least

        boolean foundRootAccount = false;
        for (Model.Account account : accounts) {
            if (account.getObjectReference().getId().equals("00000000-0000-0000-0000-000000000002"))
                foundRootAccount = true;
        }
        Assert.assertTrue(foundRootAccount);
    }

    @Test
    public void testRunAsSystemGetAll() throws Exception {
        loginService.logout(); // run test without any session logged in
        // Under runAsSystem exactly one account is listed, with the same id the mapper test uses
        // as its system account id.
        List<Model.Account> accounts = sessionService.runAsSystem(() -> accountResource.getAllAccounts());
        Assert.assertEquals(accounts.size(), 1); // should only see im account in system account
        Assert.assertEquals(accounts.get(0).getObjectReference().getId(), "00000000-0000-0000-0000-000000000001");
    }

    @Test
    public void testAccountImportExport() {
        Model.Account account1 = createRandomAccount();
        Model.Account account2 = createRandomAccount();

        accountResource.createAccount(account1);
        accountResource.createAccount(account2);

        // Full export, export by id and export by name are only checked for non-null output; the
        // JSON content is not inspected.
        String jsonDocument = accountResource.exportAll();
        Assert.assertNotNull(jsonDocument);

        jsonDocument = accountResource.exportById(account1.getObjectReference().getId());
        Assert.assertNotNull(jsonDocument);

        jsonDocument = accountResource.exportByName(account1.getName());
        Assert.assertNotNull(jsonDocument);
    }

    @Test
    public void testEditAccountAddTag() {
        Model.Account account1 = createRandomAccount();
        Model.Account account = accountResource.createAccount(account1);

        CommonModel.Tag.Builder tag = CommonModel.Tag.newBuilder();
        // The name and value share one timestamp suffix, so each run uses a new tag name.
        long currentTimeMillis = System.currentTimeMillis();
        String name = "tag" + currentTimeMillis;
        String value = "value" + currentTimeMillis;

        tag.setName(name);
        tag.setValue(value);
        tag.setTagType(CommonModel.TagType.USER_DEFINED);

        try
        {
            RequestContextSessionService requestContextSessionService =
                    injector.getInstance(RequestContextSessionService.class);
            // tag.build() is evaluated only when the callable runs inside runWithOverride, under a
            // principal whose account id is the new account's id.
            Callable<Model.Account> callable = () -> accountResource.addOrUpdateTag(tag.build(), account.getObjectReference().getId());
            Model.Account updatedAccount = requestContextSessionService.runWithOverride(callable, new UserPrincipal
                    ("00000000-0000-0000-0000-000000000004", account.getObjectReference().getId(),"system"));

            // Tag should be present in the updated account
            Assert.assertNotNull(updatedAccount.getTagsList());
            boolean found = false;
            for( CommonModel.Tag lTag : updatedAccount.getTagsList())
            {
                // Every tag with the expected name must carry the expected value, and at least one
                // such tag must exist for found to be set.
                if(name.equals(lTag.getName())) {
                    Assert.assertEquals(value, lTag.getValue());
                    found = true;
                }
            }
            Assert.assertTrue(found);
        }
        catch (Exception e) {
            // AssertionErrors inside the try are Errors, not Exceptions, so they pass through
            // unchanged; any other exception becomes this generic failure.
            Assert.assertTrue(false);
        }
    }

    @Test
    public void testCrud()
    {
        Model.Account account = createRandomAccount();
        String name = account.getName();
        String currentAccountId = account.getObjectReference().getId();

        Model.Account actual = accountResource.createAccount(account);
        // Each read is compared with the submitted DTO through isValueEquals, so the service must
        // return the same reference, active flag, name, version and access key it was given.
        Assert.assertTrue(isValueEquals(actual, account));

        actual = accountResource.getAccount(account.getObjectReference());
        Assert.assertTrue(isValueEquals(actual, account));

        actual = accountResource.getAccountByName(name);
        Assert.assertTrue(isValueEquals(actual, account));

        // The update runs as a user principal whose two ids are both the new account's id; the
        // context then switches back to root for the checks that follow.
        loginService.logout();
        loginService.login(new RequestContext(TestPrincipalFactory.user(currentAccountId, currentAccountId)));
        accountResource.updateAccount(account);
        loginService.login(RequestContext.ROOT_REQUEST_CONTEXT);

        CommonModel.ObjectReference reference = account.getObjectReference();
        actual = accountResource.getAccount(reference);
        // Because the update sent unchanged values, this comparison passes only if the stored
        // version still equals the submitted one.
        Assert.assertTrue(isValueEquals(actual, account));

        // After deletion, both lookups, by name and by reference, must return null rather than
        // throw.
        accountResource.deleteAccount(currentAccountId);
        account = accountResource.getAccountByName(name);
        Assert.assertNull(account);
        actual = accountResource.getAccount(reference);
        Assert.assertNull(actual);
    }

    @Test
    public void testRegenerateAndRetrieveOauthSecretKey() {
        Model.Account account = createRandomAccount();
        Model.Account actual = accountResource.createAccount(account);
        String accountId = actual.getObjectReference().getId();

        // ensure we can retrieve the oauth key
        String oauthSecretKey = accountResource.getOauthSecretKey(accountId);
        Assert.assertNotNull(oauthSecretKey);

        // regenerate it and ensure it is not null and different than the one created on account creation
        String newOauthSecretKey = accountResource.regenerateOauthSecretKey(accountId);
        Assert.assertNotNull(newOauthSecretKey);
        Assert.assertNotEquals(newOauthSecretKey, oauthSecretKey);

        // ensure we can retrieve the same secret key after regeneration
        String retrievedOauthSecretKey = accountResource.getOauthSecretKey(accountId);
        Assert.assertEquals(retrievedOauthSecretKey, newOauthSecretKey);
    }

    /**
     * Symmetric in its arguments, so argument order does not matter; fields other than the
     * reference, active flag, name, version and access key, such as display name or security
     * provider, are ignored.
     */
    private boolean isValueEquals(Model.Account expected, Model.Account actual)
    {
        return expected.getObjectReference().equals(actual.getObjectReference()) &&
               expected.getActive() == actual.getActive() &&
               Objects.equals(expected.getName(), actual.getName()) &&
               Objects.equals(expected.getVersion(), actual.getVersion()) &&
               Objects.equals(expected.getAccessKey(), actual.getAccessKey());
    }

}
