/*
 * Collects permissions on applications, tiers (components) and nodes and answers whether an action
 * is allowed on one of them. addPermission files each row by entity type into an all-applications
 * map, per-application maps or per-tier maps, each keyed by action, and for configuration actions
 * also derives an EDIT entry at application level. isActionAllowed resolves a node to its tier and
 * a tier to its application through the metadata cache, then walks from the most specific map to
 * the all-applications map and returns the first entry found, or false when there is none. The two
 * getters expose which applications and tiers got granular entries.
 */
package com.fenvetra.ee.controller.beans.manage.permissions;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.google.common.collect.Sets;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.entity.PermissionEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import com.google.common.base.Optional;
import java.util.Set;

/**
 * This class hold permissions for apps and tiers.
 */
public class ApplicationPermissions extends APermissionsCollector {
    // actions that are related to component permissions which can also be configured at the application level
    private static final Set<PermissionAction> applicationConfigurationActions = Collections.unmodifiableSet(new HashSet<>(PermissionAction.getApplicationConfigurationPermissionActions()));
    /**
     * Actions set only on tiers; a tier entry for one of these also yields EDIT on the parent
     * application, and isActionAllowed judges them on tiers alongside VIEW and EDIT.
     */
    private static final Set<PermissionAction> componentOnlyConfigurationActions = Collections.unmodifiableSet(new HashSet<>(PermissionAction.getApplicationComponentConfigurationPermissionActions()));

    /**
     * VIEW and EDIT apply at every level; they are also the only actions answered for unregistered
     * nodes, where they are always allowed.
     */
    private static final Set<PermissionAction> sharedActions =
            Collections.unmodifiableSet(Sets.newHashSet(PermissionAction.VIEW, PermissionAction.EDIT));
    /**
     * Entries whose application id is 0, meaning every application, keyed by action.
     */
    private final Map<PermissionAction, Boolean> allApplicationsPermissions = new HashMap<>();
    /**
     * Per action, the explicit answer for each specific application; consulted before
     * allApplicationsPermissions.
     */
    private final Map<PermissionAction, Map<EntityDefinition, Boolean>> applicationSpecificPermissions = new HashMap<>();
    /**
     * Per action, the explicit answer for each tier; consulted first for tier and node checks.
     */
    private final Map<PermissionAction, Map<EntityDefinition, Boolean>> componentSpecificPermissions = new HashMap<>();
    /**
     * Filled only in the APPLICATION branch of addPermission, when a row names a specific
     * application.
     */
    private final Set<EntityDefinition> specificApplications = new HashSet<>();

    /**
     * Tiers with an entry in componentSpecificPermissions, whether or not the metadata cache knows
     * them.
     */
    private final Set<EntityDefinition> specificComponents = new HashSet<>();

    /**
     * Maps a node id to its tier and a tier id to its application id.
     */
    private IMetadataCache metadataCache;

    /**
     * Needed on every node or tier path; checks and rows on applications alone never touch the
     * cache.
     */
    public ApplicationPermissions(IMetadataCache metadataCacheService) {
        this.metadataCache = metadataCacheService;
    }

    @Override
    public void validatePermissionSet() {
    } // anything goes

    /**
     * Tells whether an action is allowed on an application, tier or node. Granular tier specific permissions are checked
     * first, followed by application specific permissions and all apps permissions if none of the previous match.
     */
    public boolean isActionAllowed(EntityDefinition affectedEntity, PermissionAction action) {
        // Nodes carry no entries of their own: a registered node is checked as its tier. Example:
        // node 7 on tier 3 becomes APPLICATION_COMPONENT 3 and continues in the switch below.
        if (affectedEntity.getEntityType() == EntityType.APPLICATION_COMPONENT_NODE) {
            NodeProto.Node node = metadataCache.getNodeById(affectedEntity.getEntityId());

            // An id the cache doesn't know is rejected with an exception rather than denied.
            if (node == null) {
                throw new IllegalArgumentException("Affected entity [" + affectedEntity + "] does not exist");
            }

            // Unregistered nodes skip the tier lookup, so VIEW and EDIT return true regardless of
            // any stored entry and other actions throw.
            if (node.getUnregistered()) {
                if (sharedActions.contains(action)) {
                    return true;
                } else {
                    // not supported
                    throw new IllegalArgumentException("Permission check [" + action + "] is not supported for unregistered nodes; node id:" + affectedEntity.getEntityId());
                }
            }
            affectedEntity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, node.getTier());
        }

        // APPLICATION_COMPONENT has no break: after rewriting affectedEntity to its application it
        // falls through into APPLICATION, giving the order tier, application, all applications.
        switch (affectedEntity.getEntityType()) {
            case APPLICATION_COMPONENT:
                // Any other action on a tier returns false at once, without looking at application
                // or all-applications entries.
                if (sharedActions.contains(action) || componentOnlyConfigurationActions.contains(action)) {
                    Map<EntityDefinition, Boolean> affectedEntityVsPermission = componentSpecificPermissions.get(action);
                    if (affectedEntityVsPermission != null) {
                        Boolean isAllowed = affectedEntityVsPermission.get(affectedEntity);
                        // An explicit tier entry wins even when false, so a tier deny overrides an
                        // application allow.
                        if (isAllowed != null) {
                            return isAllowed;
                        }
                    }
                    // step down to application permissions
                    TierProto.Tier component = metadataCache.getTierById(affectedEntity.getEntityId());
                    // The tier is looked up only when no tier entry matched; an unknown tier then
                    // throws.
                    if (component == null) {
                        throw new IllegalArgumentException("Affected entity [" + affectedEntity + "] does not exist");
                    }
                    // Example: VIEW on tier 3 of app 5 with no tier entry continues as VIEW on
                    // APPLICATION 5.
                    affectedEntity = new EntityDefinition(EntityType.APPLICATION, component.getAppId());
                } else {
                    // action not applied at component level
                    return false;
                }
            case APPLICATION:
                // Id 0 means all applications and is never stored in the specific maps, so only
                // the all-applications map applies to it.
                if (affectedEntity.getEntityId() != 0) {
                    // try checking permission on application-specific permissions
                    Map<EntityDefinition, Boolean> affectedEntityVsPermission = applicationSpecificPermissions.get(action);
                    if (affectedEntityVsPermission != null) {
                        Boolean isAllowed = affectedEntityVsPermission.get(affectedEntity);
                        if (isAllowed != null) {
                            // A stored false also ends the search here; the all-applications entry
                            // is not consulted.
                            return isAllowed;
                        }
                    }
                }

                // try checking permission on all-application permissions
                Boolean isAllowed = allApplicationsPermissions.get(action);
                if (isAllowed != null) {
                    return isAllowed;
                }
                // No entry at any level: leave the switch and deny.
                break;
            default:
                // Types other than node, tier and application throw.
                throw new IllegalArgumentException("Entity type [" + affectedEntity.getEntityType() + "] is invalid");
        }

        // default to app being not allowed
        return false;
    }

    @Override
    public void addPermission(PermissionEntity permission) {
        EntityDefinition affectedEntity = permission.getAffectedEntity();

        Optional<PermissionAction> optionalAction = permission.getAction();
        // Rows without an action are ignored.
        if (!optionalAction.isPresent()) {
            return;
        }
        PermissionAction action = optionalAction.get();

        // Switch cases share one scope: affectedEntityVsPermission declared in the first case is
        // reused in the second, so that case must stay textually after the declaration.
        switch (affectedEntity.getEntityType()) {
            case APPLICATION_COMPONENT:
                // The tier entry is recorded even when the cache doesn't know the tier.
                Map<EntityDefinition, Boolean> affectedEntityVsPermission = componentSpecificPermissions.computeIfAbsent(action, k -> new HashMap<>());
                addPermissionToEntitySpecificPermissionMap(affectedEntityVsPermission, permission);

                // Add EDIT action to application-specific level permissions for actions that are related to application config as well. Note that this permission is neither added to the "allApplicationsPermissions" nor to the "specificApplications" (containing all Application Entities that have granular permissions configured)
                TierProto.Tier component = metadataCache.getTierById(affectedEntity.getEntityId());
                if (component == null) {
                    // tier unknown to the metadata cache: keep its own entry, no application-level EDIT
                    specificComponents.add(affectedEntity);
                    break;
                }
                Long appId = component.getAppId();

                // remember components that have granular permissions
                specificComponents.add(affectedEntity);

                // Derived EDIT entry on the parent application with the same allowed flag; merged
                // in only for tier-only configuration actions below.
                PermissionEntity editPerm = new PermissionEntity();
                editPerm.setActionNoChecks(PermissionAction.EDIT);
                editPerm.setAllowed(permission.isAllowed());
                editPerm.setAffectedEntity(new EntityDefinition(EntityType.APPLICATION, appId));

                // Example: a tier-only configuration action allowed on tier 3 of app 5 sets
                // applicationSpecificPermissions[EDIT][app 5] to true; because of the OR merge a
                // denied one can't revoke an EDIT already allowed.
                if (componentOnlyConfigurationActions.contains(action)) {
                    affectedEntityVsPermission = applicationSpecificPermissions.computeIfAbsent(PermissionAction.EDIT, k -> new HashMap<>());
                    addPermissionToEntitySpecificPermissionMap(affectedEntityVsPermission, editPerm);
                }
                break;
            case APPLICATION:
                // Add EDIT action as well for actions that are related to application config, at the same level as the permission itself
                PermissionEntity appLevelPerm = new PermissionEntity();
                // EDIT mirroring the row's allowed flag on the same application, added only for
                // application configuration actions.
                appLevelPerm.setActionNoChecks(PermissionAction.EDIT);
                appLevelPerm.setAllowed(permission.isAllowed());
                appLevelPerm.setAffectedEntity(affectedEntity);

                // Id 0 rows go to the all-applications map and never to specificApplications.
                if (affectedEntity.getEntityId() == 0) {
                    addPermissionToNonEntitySpecificPermissionMap(allApplicationsPermissions, permission);
                    if (applicationConfigurationActions.contains(action)) {
                        addPermissionToNonEntitySpecificPermissionMap(allApplicationsPermissions, appLevelPerm);
                    }
                } else {
                    // Example: a configuration action allowed on app 5 stores true under that
                    // action and under EDIT for app 5, and adds app 5 to specificApplications.
                    affectedEntityVsPermission = applicationSpecificPermissions.computeIfAbsent(action, k -> new HashMap<>());
                    addPermissionToEntitySpecificPermissionMap(affectedEntityVsPermission, permission);
                    specificApplications.add(affectedEntity);
                    if (applicationConfigurationActions.contains(action)) {
                        affectedEntityVsPermission = applicationSpecificPermissions.computeIfAbsent(PermissionAction.EDIT, k -> new HashMap<>());
                        addPermissionToEntitySpecificPermissionMap(affectedEntityVsPermission, appLevelPerm);
                    }
                }
                break;
            // Rows on other entity types are dropped silently.
            default:
                // no other entity type is supported in this class
                break;
        }
    }

    @Override
    public boolean isEmpty() {
        // The tracking sets aren't checked; each is filled only together with an entry in one of
        // these maps.
        return allApplicationsPermissions.isEmpty() && applicationSpecificPermissions.isEmpty() && componentSpecificPermissions.isEmpty();
    }

    public Set<EntityDefinition> getApplicationsWithPermissionsSet() {
        // Read-only view of the live set, so it reflects rows added later.
        return Collections.unmodifiableSet(specificApplications);
    }

    public Set<EntityDefinition> getComponentsWithPermissionsSet() {
        // Read-only view of the live set of tiers.
        return Collections.unmodifiableSet(specificComponents);
    }
}
