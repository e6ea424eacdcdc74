/*
 * Authenticates user1@customer2 as root against mocks: a name-keyed lookup returns an account
 * named customer2, every other natural-key lookup returns user1 of customer1, and the session
 * override runs its callable only for customer1's account id. Authentication must fail because
 * user1 belongs to customer1, not the account named in the login.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertFalse;

import com.appdynamics.platform.auth.hash.IPasswordHasher;
import com.appdynamics.platform.auth.hash.PasswordHashingUtil;
import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.auth.ApiKeyHashingAdmin;
import com.appdynamics.platform.services.auth.KeyResource;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.UserEntity;
import com.appdynamics.platform.services.auth.model.AuthenticationRequest;
import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.PrincipalType;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;

import java.util.concurrent.Callable;

import org.testng.annotations.Test;

/**
 * A token is issued to a user only in an account the user is in: as root a name is found in every
 * account, so the user is looked up in the account named.
 */
public class AuthenticationResourceImplTest {

    @Test
    public void aUserNamedInAnotherAccountIsRefused() throws Exception {
        UuidEntityId customer1 = new UuidEntityId("11111111-1111-1111-1111-111111111111");
        // The password is hashed with the real PBKDF2 hasher, so "welcome" would match; the
        // refusal must therefore come from the account check and not from the password.
        UserEntity user1 = UserEntity.newBuilder(new UuidEntityId("22222222-2222-2222-2222-222222222222"), customer1)
                .setName("user1").setHashedPassword(
                        PasswordHashingUtil.hashPassword("welcome", IPasswordHasher.Algorithm.PBKDF2_ALGORITHM)).build();
        EntityHelper entityHelper = mock(EntityHelper.class);
        // Lookups keyed by NameNaturalKey are the account lookup and answer customer2; any other
        // key answers user1 regardless of account, like a root read that finds a name in every
        // account.
        when(entityHelper.getEntityByNaturalReference(any(EntityNaturalReference.class), any())).thenAnswer(call ->
                ((EntityNaturalReference<?>) call.getArgument(0)).getKey() instanceof NameNaturalKey
                        ? new AccountEntity("customer2", MdsMetadata.ROOT_ACCOUNT_ID) : user1);
        RequestContextSessionService session = mock(RequestContextSessionService.class);
        // A logged-in root context is the case where an unscoped lookup would find user1 from
        // another account.
        when(session.isLoggedIn()).thenReturn(true);
        when(session.isRootUserContext()).thenReturn(true);
        // the store reads a user in the account of the context only
        when(session.runWithOverride(any(), any())).thenAnswer(call -> customer1.getIdString().equals(
                call.<Principal>getArgument(1).getAccountId()) ? call.<Callable<?>>getArgument(0).call() : null);
        AuthenticationResourceImpl resource = new AuthenticationResourceImpl(mock(EntityStore.class), entityHelper,
                session, mock(KeyResource.class), mock(AccountResource.class), mock(RequestContextLoginService.class),
                mock(ApiKeyHashingAdmin.class));

        // A correct password, but the account part is customer2; with the override mock, a lookup
        // run under any account id other than customer1's yields null, so user1 is not found
        // there.
        assertFalse(resource.authenticate(
                new AuthenticationRequest("user1@customer2", "welcome", PrincipalType.USER, false)).isAuthenticated());
    }
}
