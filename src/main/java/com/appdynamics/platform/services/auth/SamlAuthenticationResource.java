/*
 * Contract for SAML authentication over raw servlet request and response objects. The request info
 * query returns nothing and may throw IOException, while consuming the SAML response yields a
 * result object and may throw any Exception.
 */
package com.appdynamics.platform.services.auth;

import com.appdynamics.platform.services.auth.model.SamlAuthenticationResponse;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface SamlAuthenticationResource {

    public void querySamlAuthenticationRequestInfo(final HttpServletRequest wrappedHttpServletRequest, final HttpServletResponse wrappedHttpServletResponse)
            throws IOException;

    SamlAuthenticationResponse consumeSAMLAuthenticationResponse(final HttpServletRequest wrappedHttpServletRequest,
                                                                 HttpServletResponse wrappedHttpServletResponse)
            throws Exception;
}
