/*
 * Local EJB view declaring two UserAuthToken operations: one built from an account id and one
 * looked up by a string token id.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.UserAuthToken;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

@AS3CodeGen(exclude = true)
@Local
public interface IUserAuthTokenManager {

    /**
     * Only this method declares the checked ServerException.
     */
    UserAuthToken generateTokenForSupportUser(long accountId) throws ServerException;

    /**
     * Lookup by token id declares no checked exception.
     */
    UserAuthToken getUserAuthToken(String tokenId);
}
