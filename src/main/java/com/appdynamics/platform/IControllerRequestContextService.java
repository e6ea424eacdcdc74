package com.appdynamics.platform;

import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.entity.AccountEntity;

/**
 * Interface to retrieve context information encapsulated in an incoming request to Controller.
 */
public interface IControllerRequestContextService {
    /**
     * Returns true if it's a super user with system account access in the request.
     *
     * @return true if the context identity is system account else false
     */
    boolean isSystemAccount() throws UnauthorizedAccessException;

    /**
     * Returns current account if it is a super user with system account access, otherwise it returns the user's default account.
     */
    @Deprecated
    AccountEntity getCurrentAccount() throws UnauthorizedAccessException;

    /**
     * @deprecated - This method does not protect against possible unauthorized access attempts.
     * Use {@link com.appdynamics.platform.IControllerRequestContextService#getCurrentAccountName()} or
     * {@link com.appdynamics.platform.IControllerRequestContextService#getCurrentAccountId()} and check that it matches the one provided.
     */
    @Deprecated
    AccountEntity getAccountByName(String accountName);

    /**
     * Returns AccountProto for current account if it is a super user with system account access, otherwise it returns the user's default account.
     */
    AccountProto.Account getCurrentAccountProto() throws UnauthorizedAccessException;

    /**
     * Returns account id for current account if it is a super user with system account access, otherwise it returns the user's default account.
     */
    long getCurrentAccountId() throws UnauthorizedAccessException;

    /**
     * Returns account name for current account if it is a super user with system account access, otherwise it returns the user's default account.
     */
    String getCurrentAccountName() throws UnauthorizedAccessException;

    /**
     * Returns the identity of the current request context.
     */
    IdentityProto.Identity getCurrentIdentityProto() throws UnauthorizedAccessException;
}
