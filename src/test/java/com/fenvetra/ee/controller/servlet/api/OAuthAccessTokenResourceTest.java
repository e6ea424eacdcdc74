/*
 * An AuthenticationManagerBean gets a mocked AuthenticationResource through its private field, and
 * the mock answers every authenticate call with an empty AuthenticationResponse. Both the password
 * grant and the client_credentials grant must then be answered 401.
 */
package com.fenvetra.ee.controller.servlet.api;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.platform.services.auth.AuthenticationResource;
import com.appdynamics.platform.services.auth.model.AuthenticationResponse;
import com.fenvetra.ee.controller.beans.manage.auth.AuthenticationManagerBean;

import java.lang.reflect.Field;

import javax.ws.rs.core.Response;

import org.testng.annotations.Test;

/**
 * A token request whose credentials the authentication service refuses is answered 401: the refusal
 * names no principal type.
 */
public class OAuthAccessTokenResourceTest {

    @Test
    public void aWrongPasswordOrClientSecretIsAnswered401() throws Exception {
        AuthenticationResource authenticationResource = mock(AuthenticationResource.class);
        // An empty response names no principal type, which is the refusal this test covers.
        when(authenticationResource.authenticate(any())).thenReturn(new AuthenticationResponse());
        AuthenticationManagerBean authenticationManager = new AuthenticationManagerBean();
        Field field = AuthenticationManagerBean.class.getDeclaredField("authenticationResource");
        field.setAccessible(true);
        field.set(authenticationManager, authenticationResource);
        OAuthAccessTokenResource resource = new OAuthAccessTokenResource();

        // The password grant fills the fourth and fifth arguments and leaves the second and third
        // null. The client grant below fills them the other way round.
        Response user = resource.generateAccessToken("password", null, null, "user1@customer1", "wrong", authenticationManager);
        Response client = resource.generateAccessToken("client_credentials", "client1@customer1", "wrong", null, null,
                authenticationManager);
        assertEquals(user.getStatus(), 401);
        assertEquals(client.getStatus(), 401);
    }
}
