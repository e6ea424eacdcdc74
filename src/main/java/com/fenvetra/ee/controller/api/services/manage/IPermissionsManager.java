package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

import javax.ejb.Local;

/**
 * This interface gives access to the PermissionsManager in the universe.
 */
@Local
public interface IPermissionsManager {
    
    /**
     * Returns the user's global permission attributes, or an empty array
     * if none are specified.
     * @return
     */
    PermissionAction[] getCurrentUserGlobalConfigurationPermissions() throws ServerException;
    
    /**
     * Whether current user has the specified permission on the given entity.
     * @param checkOnly if false it won't throw any exceptions
     * @param entityDefinition specifies the target entity to check for
     * @param permissionAction the action for which to check for rights on the target entity.
     * @throws UnauthorizedAccessException if user doesn't have sufficient access
     * @throws PermissionException if checkOnly is set true and the current user doesn't have sufficient permission
     * on an entity
     * @return
     */
    boolean checkPermission(EntityDefinition entityDefinition, PermissionAction permissionAction, boolean checkOnly) 
        throws UnauthorizedAccessException, PermissionException;
}
