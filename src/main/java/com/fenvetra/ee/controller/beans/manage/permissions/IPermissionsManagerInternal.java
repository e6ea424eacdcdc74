package com.fenvetra.ee.controller.beans.manage.permissions;

import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.IdentityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.manage.IPermissionsManager;
import com.fenvetra.ee.controller.entity.AConfigEntity;

import java.util.List;

/**
 * Internal counterpart of IPermissionsManager. It adds the calls the public interface lacks:
 * checks for a given user, api client or named identity; checks on a single entity id; list
 * filtering; and clearing of cached permissions. It mixes two vocabularies. The controller's
 * EntityType and PermissionAction are used by most methods, while the String-based checkPermission
 * takes the rbac AccessibleEntityType and AccessManagement.Permission.Action. Each overload needs
 * arguments of the matching family. The two checkPermission overloads over EntityDefinition differ
 * only by the extra long entityId, so they are told apart by argument count. Anything implementing
 * this interface must also implement every IPermissionsManager method. PermissionsManagerBean
 * forwards its public calls to such an implementation. The boolean-returning checks share one
 * rule: when the throw flag is true, denial surfaces as PermissionException rather than a false
 * result.
 */
public interface IPermissionsManagerInternal extends IPermissionsManager
{
    /**
     * Removes all inaccessible entities from the entities list.
     *
     * @param entityType
     * @param entities
     * @return filtered version of the 'entities' list
     * @throws ServerException
     */
    <E extends AConfigEntity> List<E> filter(EntityType entityType, final List<E> entities) throws ServerException;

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
    public boolean checkPermission(EntityDefinition affectedEntity, PermissionAction requestedPermission, boolean throwExceptionOnPermissonDenied) throws UnauthorizedAccessException, PermissionException;

    /**
     * Checks if the current user has the required permission on the entity with the given id.
     *
     * @param affectedEntity
     * @param requestedPermission
     * @param entityId
     * @param throwExceptionOnPermissonDenied
     * @throws UnauthorizedAccessException
     * @throws PermissionException
     */
    boolean checkPermission(EntityDefinition affectedEntity, PermissionAction requestedPermission, long entityId, boolean throwExceptionOnPermissonDenied) throws UnauthorizedAccessException, PermissionException;

    /**
     * Checks if an apiClient has the required permission.
     * The permission must be applicable
     * to a specific entity specified by the affectedEntity argument.
     *
     * @param affectedEntity                    The entity which the required permission affects/applies to
     * @param requestedPermission               The requested permission.
     * @param apiClientId                       The apiClient whose permissions should be checked
     * @param throwExceptionOnPermissonDenied   If set to true, an exception is thrown if permission is denied. Otherwise a boolean res value of false is returned.
     *
     * @return true if the apiClient has the requested permission else false.
     *
     * @throws com.fenvetra.ee.controller.api.exceptions.PermissionException If the apiClient does not have
     * sufficient privileges to acquire the required permission on the specified entity.
     */
    public boolean checkPermissionForApiClient(EntityDefinition affectedEntity, PermissionAction requestedPermission, String apiClientId, boolean throwExceptionOnPermissonDenied) throws UnauthorizedAccessException, PermissionException;

    /**
     * Checks if an user (other than the calling user) has the required permission.
     * The permission must be applicable to a specific entity specified by the affectedEntity argument.
     * This allows us to check for the user other than the one calling this method.
     *
     * @param affectedEntity                    The entity which the required permission affects/applies to
     * @param requestedPermission               The requested permission.
     * @param userId                            The userId whose permissions should be checked
     * @param throwExceptionOnPermissonDenied   If set to true, an exception is thrown if permission is denied. Otherwise a boolean res value of false is returned.
     *
     * @return true if the given user has the requested permission else false.
     *
     * @throws com.fenvetra.ee.controller.api.exceptions.PermissionException If the given user does not have
     * sufficient privileges to acquire the required permission on the specified entity.
     */
    public boolean checkPermissionForUser(EntityDefinition affectedEntity, PermissionAction requestedPermission, long userId, boolean throwExceptionOnPermissonDenied) throws UnauthorizedAccessException, PermissionException;

    /**
     * Checks if the current user has the required permission.
     * The permission must be applicable
     * to a specific entity specified by the affectedEntity argument.
     *
     * @param affectedEntity                    The entity which the requested permissions needs to be applied to
     * @param requestedPermission               The requested permission.
     *
     * @return true if the current user has the requested permission else false.
     */
    public boolean isPermissionAllowed(EntityDefinition affectedEntity, PermissionAction requestedPermission) throws UnauthorizedAccessException;

    /**
     * Checks if an arbitrary identity has the required permission.
     * The permission must be applicable
     * to a specific entity specified by the affectedEntity argument.
     *
     * @param affectedEntity                    The entity which the required permission affects/applies to
     * @param requestedPermission               The requested permission.
     * @param identityName                              eg. -
     *                                          the name of an Account
     *                                          the name of a Group
     *                                          the name of a User
     * @param identityType                      eg. -
     *                                          Account
     *                                          Group
     *                                          User
     *                                          any/all Users
     * @return true if the identity has the requested permission else false.
     */
    public boolean isPermissionAllowed(EntityDefinition affectedEntity, PermissionAction requestedPermission, String identityName, IdentityType identityType) throws UnauthorizedAccessException;

    /**
     * Checks if the current user is authorized to access at least one item of the specified entity type.
     *
     * @param entityType
     * @param accountId
     * @return true if user is authorized to access at least one entity of the given type
     */
    public boolean isAnyPermissionAvailable(EntityType entityType, long accountId) throws UnauthorizedAccessException, PermissionException;

    /**
     * Clears the permissions cache for the current logged in user.
     * This should be called if any state was changed which may reflect
     * on the permissions cache.
     */
    public void clearCurrentUserPermissionsCache() throws ServerException;

    /**
     * Clears the permissions caches of the given users.
     *
     * @param userIds
     */
    void clearUserPermissionsCaches(long... userIds) throws ServerException;

    /**
     * Given list of apiClientIds, each of the apiClient's cache needs to be set to the init state
     *
     * @param apiClientIds of all apiClients whose cache needs to be cleared
     */
    void clearApiClientPermissionsCaches(String... apiClientIds);

    /**
     * @return true if the user came from the agent API.
     * @throws UnauthorizedAccessException
     */
    boolean isAgentUser() throws UnauthorizedAccessException;

    /**
     * @return true if the user came from the agent API
     */
    boolean isAgent();

    /**
     * This checks for a fully qualified account/user name + permission.
     *
     * @param name
     * @param entityType
     * @param action
     */
    boolean checkPermission(final String name, final AccessibleEntityType entityType, final AccessManagement.Permission.Action action) throws UnauthorizedAccessException;
}
