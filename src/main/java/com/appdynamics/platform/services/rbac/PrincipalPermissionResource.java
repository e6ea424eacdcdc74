package com.appdynamics.platform.services.rbac;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;

import java.util.List;

/** Determines allowed access-based permissions for a {@link Principal} for an entity type. */
public interface PrincipalPermissionResource {

  /**
   * Gets the permissions for the principal.
   *
   * @return Permissions.
   */
  List<AccessManagement.RolePermission> getPermissions(
      Principal principal, final String accessibleEntityTypeName);

  /**
   * Gets the permissions for the principal for a specific AssetType and Action.
   *
   * @return Permissions.
   */
  List<AccessManagement.RolePermission> getPermissions(
      Principal principal,
      final String entityId,
      final String assetType,
      final AccessManagement.Permission.Action action);

  /**
   * @param idObject: roleId of role
   */
  List<Model.User> getUsersByRole(UuidEntityId idObject, UuidEntityId accountId);

  /**
   * Like getUsersByRole, the role id comes first and the account id second. Both are UuidEntityId,
   * so swapped arguments still compile.
   */
  List<CommonModel.ObjectReference> getApiKeysByRole(UuidEntityId idObject, UuidEntityId accountId);

  List<CommonModel.ObjectReference> getApiClientsByRole(UuidEntityId idObject, UuidEntityId accountId);

  /**
   * Here the first id is a user group id, not a role id.
   */
  List<Model.User> getUsersByUserGroup(UuidEntityId idObject, UuidEntityId accountId);
}
