/*
 * Declares a local EJB contract, marked AS3CodeGen exclude, that turns an authentication request
 * into a response and regenerates a secret key.
 */
package com.fenvetra.ee.controller.api.services.manage;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.AuthenticationRequest;
import com.fenvetra.ee.controller.api.dto.AuthenticationResponse;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

import javax.ejb.Local;

@Local
@AS3CodeGen(exclude = true)
public interface IAuthenticationManager {

    /**
     * Declares no checked exception, so callers see failure only through the response or an
     * unchecked exception.
     */
    AuthenticationResponse authenticate(AuthenticationRequest authenticationRequest);


    void regenerateSecretKey() throws UnauthorizedAccessException;
}
