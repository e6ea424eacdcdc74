package com.fenvetra.ee.controller.beans.manage.permissions;

import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.manage.IPermissionsManager;

import javax.annotation.security.PermitAll;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

/**
 * Stateless EJB that exposes the local IPermissionsManager view and holds no permission logic of
 * its own. Every method forwards to the injected IPermissionsManagerInternal. Any
 * IPermissionsManager method added later needs a matching forwarder here.
 */
@Stateless
@Local(IPermissionsManager.class)
@Interceptors({GuiceInterceptor.class})
public class PermissionsManagerBean implements IPermissionsManager {

    // This is Guice's @Inject, not an EJB injection, so the field depends on the GuiceInterceptor
    // named in @Interceptors to be populated.
    @Inject
    private IPermissionsManagerInternal permissionsManager;

    /**
     * Gets the effective permissions of the current user for controller-level configurations.
     *
     * @return An array of controller-level permissions that the current user has. Null if no permissions.
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public PermissionAction[] getCurrentUserGlobalConfigurationPermissions() throws ServerException {
        // A null result, meaning no permissions, is passed through unchanged, so callers must
        // handle null as well as an empty array.
        return permissionsManager.getCurrentUserGlobalConfigurationPermissions();
    }

    /**
     * Checks if the current user has the required permission.
     * The permission must be applicable
     * to a specific entity specified by the affectedEntity argument.
     *
     * @param affectedEntity                    The entity which the required permission affects/applies to
     * @param requestedPermission               The requested permission.
     * @param throwExceptionOnPermissonDenied   If set to true, an exception is thrown if permission is denied. Otherwise a boolean res value of false is returned.
     *
     * @return true if the current user has the requested permission else false.
     *
     * @throws com.fenvetra.ee.controller.api.exceptions.PermissionException If the current logged in user does not
     * sufficient privileges to acquire the required permission on the specified entity.
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean checkPermission(EntityDefinition affectedEntity, PermissionAction requestedPermission, boolean throwExceptionOnPermissonDenied) throws UnauthorizedAccessException, PermissionException {
        // @PermitAll lets any caller reach this method; the actual check happens in the delegate.
        // SUPPORTS joins a caller's transaction when one exists and starts none otherwise.
        return permissionsManager.checkPermission(affectedEntity, requestedPermission, throwExceptionOnPermissonDenied);
    }

}
