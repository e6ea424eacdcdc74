package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.AuthenticationToken;
import com.fenvetra.ee.controller.api.dto.UserAuthToken;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Excluded from AS3 code generation.
 */
@AS3CodeGen(exclude = true)
@Local
public interface IOAuthAccessTokenManager {

    UserAuthToken generateUserAuthTokenForSupportUser(long accountId) throws ServerException;

    UserAuthToken generateUserAuthTokenForReportingServiceUser(long accountId, long userId) throws ServerException;

    /**
     * Takes the token itself (what follows "Bearer " in the header) and declares no checked exception.
     */
    AuthenticationToken validateAccessToken(String accessToken);

    String issueAuthToken();

    /**
     * Overload that takes the user's and account's ids and names, from which it builds the principal
     * the token is issued for.
     */
    String issueAuthToken(String mdsUserId, String mdsAccountId, String username, String mdsAccountName);

}
