/*
 * Both methods forward the servlet request and response to the injected SamlAuthenticationResource
 * and differ only in how they turn its checked exceptions into unchecked ones, so callers need no
 * throws clauses.
 */
package com.appdynamics.controller.mds.auth;

import com.appdynamics.platform.services.auth.SamlAuthenticationResource;
import com.appdynamics.platform.services.auth.model.SamlAuthenticationResponse;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Passes the SAML login requests and responses of the controller's SAML servlet to the SAML
 * authentication of the auth service.
 */
@Singleton
public class MdsSamlAuthResourceImpl implements MdsSamlAuthResource {

    private final SamlAuthenticationResource samlAuthenticationResource;

    @Inject
    public MdsSamlAuthResourceImpl(SamlAuthenticationResource samlAuthenticationResource) {
        this.samlAuthenticationResource = samlAuthenticationResource;
    }

    @Override
    public void querySamlAuthenticationRequestInfo(HttpServletRequest request, HttpServletResponse response) {
        try {
            samlAuthenticationResource.querySamlAuthenticationRequestInfo(request, response);
        } catch (IOException e) {
            // IOException is the only checked failure caught here; wrapping it in
            // UncheckedIOException keeps an IOException as the cause.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public SamlAuthenticationResponse consumeSAMLAuthenticationResponse(HttpServletRequest request,
                                                                       HttpServletResponse response) {
        try {
            return samlAuthenticationResource.consumeSAMLAuthenticationResponse(request, response);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // Any other checked exception becomes an IllegalStateException, with the original kept
            // as its cause.
            throw new IllegalStateException("SAML authentication response could not be consumed", e);
        }
    }
}
