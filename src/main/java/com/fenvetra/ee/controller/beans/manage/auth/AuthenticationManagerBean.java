/*
 * Bridges the controller's authentication DTOs to the platform auth services and regenerates OAuth
 * keys for the caller's account. authenticate converts the request, calls the authentication
 * resource and copies each field of its answer back into a controller response.
 * regenerateSecretKey first resolves the current user's MDS account id, from fixed values for the
 * system account or a mapping lookup otherwise, and then asks the key resource to regenerate that
 * account's keys. Key store failures in either path surface as unchecked exceptions. The injected
 * fields are filled through the Guice interceptor declared on the class.
 */
package com.fenvetra.ee.controller.beans.manage.auth;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.services.auth.AuthenticationResource;
import com.appdynamics.platform.services.auth.KeyResource;
import com.appdynamics.platform.services.auth.exceptions.KeyStoreException;
import com.appdynamics.platform.services.common.PrincipalType;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AuthenticationRequest;
import com.fenvetra.ee.controller.api.dto.AuthenticationResponse;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.manage.IAuthenticationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local(IAuthenticationManager.class)
@Interceptors(GuiceInterceptor.class)
public class AuthenticationManagerBean extends AControllerSessionBean implements IAuthenticationManager {
    private static final Logger log = LoggerFactory.getLogger(AuthenticationManagerBean.class);

    @Inject
    private KeyResource keyResource;

    @Inject
    private AuthenticationResource authenticationResource;

    @Inject
    private MdsMappingRowManager mdsMappingRowManager;

    @Inject
    private IIdentityManager identityManager;

    @Override
    public AuthenticationResponse authenticate(AuthenticationRequest controllerAuthRequest) {
        // Principal types are converted by enum constant name, so a name present in the controller
        // enum but not the platform one makes valueOf throw IllegalArgumentException.
        com.appdynamics.platform.services.auth.model.AuthenticationRequest mdsAuthRequest =
            new com.appdynamics.platform.services.auth.model.AuthenticationRequest(
                    controllerAuthRequest.getPrincipalName(), controllerAuthRequest.getSecret(),
                    PrincipalType.valueOf(controllerAuthRequest.getPrincipalType().name()),
                    controllerAuthRequest.isAuthTokenRequired()
            );
        com.appdynamics.platform.services.auth.model.AuthenticationResponse mdsAuthResponse;
        try {
            mdsAuthResponse = authenticationResource.authenticate(mdsAuthRequest);
        } catch (KeyStoreException e) {
            // The checked key store failure is rethrown unchecked with its message and cause kept.
            throw new RuntimeException(e.getMessage(), e);
        }
        // Every field is copied one by one; a field added to either response type is not carried
        // over unless a line is added here.
        AuthenticationResponse controllerAuthResponse = new AuthenticationResponse();
        controllerAuthResponse.setAuthenticated(mdsAuthResponse.isAuthenticated());
        controllerAuthResponse.setAuthToken(mdsAuthResponse.getAuthToken());
        controllerAuthResponse.setPrincipalId(mdsAuthResponse.getPrincipalId());
        controllerAuthResponse.setPrincipalName(mdsAuthResponse.getPrincipalName());
        // Maps the principal type back by name, under the same rule as the request; a refused
        // request's answer names none.
        if (mdsAuthResponse.getPrincipalType() != null) {
            controllerAuthResponse.setPrincipalType(com.fenvetra.ee.controller.api.dto.PrincipalType.valueOf(mdsAuthResponse.getPrincipalType().name()));
        }
        controllerAuthResponse.setAccountId(mdsAuthResponse.getAccountId());
        controllerAuthResponse.setAccountName(mdsAuthResponse.getAccountName());
        controllerAuthResponse.setExpiresIn(mdsAuthResponse.getExpiresIn());
        return controllerAuthResponse;
    }

    @Override
    public void regenerateSecretKey() throws UnauthorizedAccessException {
        try {
            // The account is resolved before any key change, so a missing mapping fails without
            // touching keys.
            String mdsAccoundId = getMdsAccountId();
            this.keyResource.regenerateOAuthKeys(mdsAccoundId);
            log.info("Secret key has been regenerated for controller account: " + mdsAccoundId);
        } catch (KeyStoreException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }


    /**
     * Resolves the MDS account id for the current user; in the system account, user root gets one
     * fixed id and every other user another.
     */
    private String getMdsAccountId() throws UnauthorizedAccessException {
        UserProto.User currentUser = identityManager.getCurrentUserProto();
        String userName = currentUser.getName();
        long accountId = currentUser.getAccountId();
        String accountName = currentUser.getAccountName();
        String mdsAccountId;
        // The system account uses fixed MDS account ids instead of a mapping lookup
        if("system".equals(accountName)){
            if("root".equals(userName)){
                mdsAccountId = "00000000-0000-0000-0000-000000000002";
            } else {
                mdsAccountId = "00000000-0000-0000-0000-000000000001";
            }
        } else {
            // Only this lookup can give null, which the check below turns into an
            // IllegalStateException naming the account.
            mdsAccountId = mdsMappingRowManager.getMdsGuidForEntity( EntityType.ACCOUNT, accountId);
        }
        if(mdsAccountId == null){
            throw new IllegalStateException("No MDS mapping is found for controller account: " + accountName);
        }
        return mdsAccountId;

    }
}
