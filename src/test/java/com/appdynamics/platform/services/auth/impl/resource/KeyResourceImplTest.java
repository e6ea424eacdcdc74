/*
 * Calls MdsRequestContextInterceptor.invoke for KeyResourceImpl.getOAuthPrivateKey inside
 * RequestOrigin.runAsTimer, with the session mocked to return a fixed value. It checks that this
 * value comes back and that the principal passed to runAsRootContextWithOverrideIfSystem carries
 * the account given as the method argument.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.mds.MdsRequestContextInterceptor;
import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;

import org.aopalliance.intercept.MethodInvocation;
import org.mockito.ArgumentCaptor;
import org.testng.annotations.Test;

/**
 * A scheduled report's timer signs the token of the report's user with the signing key of the
 * user's account, read through the metadata service interceptor.
 */
public class KeyResourceImplTest {

    @Test
    public void timerReadsTheSigningKeyAsTheAccountNamed() throws Exception {
        RequestContextSessionService session = mock(RequestContextSessionService.class);
        // The stub answers without running the work it receives, so the result is "secret" only if
        // the interceptor routes the call through this session method.
        when(session.<Object>runAsRootContextWithOverrideIfSystem(any(), any())).thenReturn("secret");
        MdsRequestContextInterceptor interceptor = new MdsRequestContextInterceptor(null, null, null, null, session,
                mock(RequestContextLoginService.class));
        MethodInvocation invocation = mock(MethodInvocation.class);
        // The interceptor is given a real Method, so whatever it reads from the signature or
        // annotations comes from KeyResourceImpl itself.
        when(invocation.getMethod()).thenReturn(KeyResourceImpl.class.getMethod("getOAuthPrivateKey", String.class));
        // The account id is the method's only argument, and the captured principal must carry it.
        when(invocation.getArguments()).thenReturn(new Object[] {"account-uuid"});

        // invoke declares Throwable, so the lambda wraps anything thrown in an Exception to fit
        // what runAsTimer accepts.
        Object key = RequestOrigin.runAsTimer(() -> {
            try {
                return interceptor.invoke(invocation);
            } catch (Throwable e) {
                throw new Exception(e);
            }
        });

        assertEquals(key, "secret");
        ArgumentCaptor<Principal> principal = ArgumentCaptor.forClass(Principal.class);
        // verify also fails if this method was called more than once during the timer run.
        verify(session).runAsRootContextWithOverrideIfSystem(any(), principal.capture());
        assertEquals(principal.getValue().getAccountId(), "account-uuid");
    }
}
