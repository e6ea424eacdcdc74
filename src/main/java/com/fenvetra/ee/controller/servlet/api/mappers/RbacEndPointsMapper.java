/*
 * Translates role-based access control data between the controller's domain objects (AccountRole,
 * User, Group, Permission) and RestAPI message types, in both directions. Inbound, a message
 * becomes a domain object, and a zero id or an empty text field counts as absent, so that field is
 * not set. Outbound, domain objects are built into messages, and null optional fields are skipped.
 * List conversions reduce each item to an id-and-name summary, and the private summary and
 * permission helpers are shared by the role, user and group conversions. The class has no fields,
 * so its one Guice singleton instance can serve all callers.
 */
package com.fenvetra.ee.controller.servlet.api.mappers;

import com.appdynamics.rest.api.RestAPI;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.Permission;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class RbacEndPointsMapper {
    /**
     * Builds a full role message from id and name; the description is added only when non-null, so
     * a role without one leaves that message field unset.
     */
    public RestAPI.RbacRole convert(AccountRole role) {
        RestAPI.RbacRole.Builder accountRoleBuilder = RestAPI.RbacRole.newBuilder()
                .setId(role.getId())
                .setName(role.getName());
        if(role.getDescription() != null)
            accountRoleBuilder.setDescription(role.getDescription());

        return accountRoleBuilder.build();
    }
    /**
     * Only the id and name of each role go into its summary, so descriptions and permissions are
     * dropped; summaries keep array order, and the array must not be null.
     */
    public RestAPI.RbacRoles convert(AccountRole[] roles) {
        RestAPI.RbacRoles.Builder accountRoleBuilder = RestAPI.RbacRoles.newBuilder();
        for(AccountRole role: roles) {
            RestAPI.RbacDtoSummary roleSummary = RestAPI.RbacDtoSummary.newBuilder()
                    .setId(role.getId())
                    .setName(role.getName())
                    .build();
            accountRoleBuilder.addRoles(roleSummary);
        }

        return accountRoleBuilder.build();
    }

    /**
     * The name is always copied, the description only when non-empty, and the id only when
     * non-zero, so a message with id 0 leaves the role's id at whatever AccountRole holds by
     * default.
     */
    public AccountRole convert(RestAPI.RbacRole role) {
        AccountRole accountRole = new AccountRole();
        accountRole.setName(role.getName());
        if(StringUtil.isNotEmpty(role.getDescription()))
            accountRole.setDescription(role.getDescription());

        if(role.getId() != 0)
            accountRole.setId(role.getId());
        // Permissions are set only when the message carries some. With none, the role's
        // permissions are left untouched. With two, the private list converter returns two
        // Permission objects, which are copied into an array of size 2.
        List<RestAPI.RbacPermission> permissionList = role.getPermissionsList();
        if (!permissionList.isEmpty())
            accountRole.setPermissions(convert(role.getPermissionsList()).toArray(new Permission[permissionList.size()]));

        return accountRole;
    }

    /**
     * Optional text fields are copied only when non-empty, the password only when the message
     * reports it as present, and the id only when non-zero.
     */
    public User convert(RestAPI.RbacUser userDto) {
        User controllerUser = new User();
        controllerUser.setName(userDto.getName());
        if(userDto.getId() != 0)
            controllerUser.setId(userDto.getId());
        if(StringUtil.isNotEmpty(userDto.getDisplayName()))
            controllerUser.setDisplayName(userDto.getDisplayName());
        if(StringUtil.isNotEmpty(userDto.getEmail()))
            controllerUser.setEmail(userDto.getEmail());
        if(userDto.hasPassword())
            controllerUser.setPassword(userDto.getPassword());
        // The provider type string must exactly match a SecurityProviderType constant name,
        // otherwise valueOf throws IllegalArgumentException.
        controllerUser.setSecurityProviderType(SecurityProviderType.valueOf(userDto.getSecurityProviderType()));
        return controllerUser;
    }

    /**
     * Builds a user message without roles or groups; the email is skipped when null, and the
     * provider type must be non-null because toString() is called on it.
     */
    public RestAPI.RbacUser convert(User user) {
        RestAPI.RbacUser.Builder userBuilder = RestAPI.RbacUser.newBuilder()
                                  .setId(user.getId())
                                  .setName(user.getName())
                                  .setDisplayName(user.getDisplayName())
                                  .setSecurityProviderType(user.getSecurityProviderType().toString());

        if(user.getEmail() != null)
            userBuilder.setEmail(user.getEmail());
        return userBuilder.build();
    }

    /**
     * Fills the same fields as the single-argument user conversion, then adds role and group
     * summaries; a null array leaves that list empty in the message.
     */
    public RestAPI.RbacUser convert(User user, AccountRole[] accountRoles, Group[] groups) {
        RestAPI.RbacUser.Builder userBuilder = RestAPI.RbacUser.newBuilder()
                                  .setId(user.getId())
                                  .setName(user.getName())
                .setDisplayName(user.getDisplayName())
                .setSecurityProviderType(user.getSecurityProviderType().toString());

        if(user.getEmail() != null)
            userBuilder.setEmail(user.getEmail());

        if(accountRoles != null)
            userBuilder.addAllRoles(convertToSummary(accountRoles));

        if(groups != null)
            userBuilder.addAllGroups(convertToSummary(groups));

        return userBuilder.build();
    }

    /**
     * Reduces each user to an id and a name, so display name, email and password are not included
     * in list responses.
     */
    public RestAPI.RbacUsers convert(User[] users) {
        RestAPI.RbacUsers.Builder usersBuilder = RestAPI.RbacUsers.newBuilder();
        for(User user: users) {
            RestAPI.RbacDtoSummary restUser = RestAPI.RbacDtoSummary.newBuilder()
                     .setId(user.getId())
                     .setName(user.getName())
                     .build();
            usersBuilder.addUsers(restUser);
        }
        return usersBuilder.build();
    }

    /**
     * Mirrors the inbound user conversion: the id is set only when non-zero, the description only
     * when not the empty string, and the provider type name is resolved with valueOf, which throws
     * for unknown names.
     */
    public Group convert(RestAPI.RbacGroup group) {
        Group controllerGroup = new Group();
        if(group.getId() != 0)
            controllerGroup.setId(group.getId());
        controllerGroup.setName(group.getName());
        if(!group.getDescription().equals("")) {
            controllerGroup.setDescription(group.getDescription());
        }
        controllerGroup.setSecurityProviderType(SecurityProviderType.valueOf(group.getSecurityProviderType()));
        return controllerGroup;
    }

    /**
     * Carries only the group's own fields; the two-argument overload below also adds role
     * summaries.
     */
    public RestAPI.RbacGroup convert(Group group) {
        RestAPI.RbacGroup.Builder groupBuilder = RestAPI.RbacGroup.newBuilder()
                                                        .setName(group.getName())
                                                        .setId(group.getId())
                                                        .setSecurityProviderType(group.getSecurityProviderType().toString());
        if(group.getDescription() != null)
            groupBuilder.setDescription(group.getDescription());
            return groupBuilder.build();
    }

    public RestAPI.RbacGroups convert(Group[] groups) {
        RestAPI.RbacGroups.Builder groupsBuilder = RestAPI.RbacGroups.newBuilder();
        for(Group group: groups) {
            RestAPI.RbacDtoSummary restGroup = RestAPI.RbacDtoSummary.newBuilder()
                    .setId(group.getId())
                    .setName(group.getName())
                    .build();
            groupsBuilder.addGroups(restGroup);
        }
        return groupsBuilder.build();
    }

    /**
     * A null roles array returns the group with no role entries. Otherwise each role becomes an
     * id-and-name summary, built the same way convertToSummary builds one.
     */
    public RestAPI.RbacGroup convert(Group group, AccountRole[] accountRoles) {
        RestAPI.RbacGroup.Builder groupBuilder = RestAPI.RbacGroup.newBuilder()
                                                        .setName(group.getName())
                                                        .setId(group.getId())
                                                        .setSecurityProviderType(group.getSecurityProviderType().toString());
        if(group.getDescription() != null)
            groupBuilder.setDescription(group.getDescription());

        if(accountRoles == null) {
            return groupBuilder.build();
        }

        for(AccountRole role: accountRoles) {
            RestAPI.RbacDtoSummary summaryDto = RestAPI.RbacDtoSummary.newBuilder()
                    .setId(role.getId())
                    .setName(role.getName())
                    .build();
            groupBuilder.addRoles(summaryDto);
        }

        return groupBuilder.build();
    }

    /**
     * Used by the user conversion to list role summaries; that caller checks for null first, since
     * iterating a null array would throw.
     */
    private List<RestAPI.RbacDtoSummary> convertToSummary(AccountRole[] accountRoles) {
        List<RestAPI.RbacDtoSummary> summaryDtos = new ArrayList<RestAPI.RbacDtoSummary>();
        for(AccountRole role: accountRoles) {
            RestAPI.RbacDtoSummary summaryDto = RestAPI.RbacDtoSummary.newBuilder()
                    .setId(role.getId())
                    .setName(role.getName())
                    .build();
            summaryDtos.add(summaryDto);
        }

        return summaryDtos;
    }

    /**
     * Group counterpart of the role summary helper, also called only after a null check.
     */
    private List<RestAPI.RbacDtoSummary> convertToSummary(Group[] groups) {
        List<RestAPI.RbacDtoSummary> summaryDtos = new ArrayList<RestAPI.RbacDtoSummary>();
        for(Group group: groups) {
            RestAPI.RbacDtoSummary summaryDto = RestAPI.RbacDtoSummary.newBuilder()
                    .setId(group.getId())
                    .setName(group.getName())
                    .build();
            summaryDtos.add(summaryDto);
        }

        return summaryDtos;
    }

    /**
     * Each REST permission becomes a Permission on the entity named by its type and id; the entity
     * type and action strings must match enum constant names, or valueOf throws.
     */
    private List<Permission> convert(List<RestAPI.RbacPermission> restPermissions) {
        List<Permission> permissions = new ArrayList<Permission>();

        for(RestAPI.RbacPermission restPermission: restPermissions) {

            Permission permission = new Permission();
            EntityType entityType = EntityType.valueOf(restPermission.getEntityType());
            long entityId = restPermission.getEntityId();
            EntityDefinition affectedEntity = new EntityDefinition(entityType, entityId);

            permission.setAction(PermissionAction.valueOf(restPermission.getAction()));
            // Every mapped permission is marked allowed, whatever the message holds.
            permission.setAllowed(true);
            permission.setAffectedEntity(affectedEntity);
            // As in the other inbound conversions, an id of 0 means no id was supplied, so the
            // domain object's own id is kept.
            if(restPermission.getId() != 0)
                permission.setId(restPermission.getId());
            permissions.add(permission);
        }
        return permissions;
    }
}
