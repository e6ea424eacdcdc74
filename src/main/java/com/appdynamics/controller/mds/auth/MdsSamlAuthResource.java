/*
 * Declares the two SAML steps on a servlet request and response: starting a login and consuming
 * the identity provider's answer.
 */
package com.appdynamics.controller.mds.auth;

import com.appdynamics.platform.services.auth.model.SamlAuthenticationResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface MdsSamlAuthResource {

    void querySamlAuthenticationRequestInfo(HttpServletRequest request, HttpServletResponse response);

    SamlAuthenticationResponse consumeSAMLAuthenticationResponse(HttpServletRequest request, HttpServletResponse response);
}
