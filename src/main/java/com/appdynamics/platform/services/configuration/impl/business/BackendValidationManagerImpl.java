/*
 * Grants or refuses backend detection configuration by asking the identity access client whether
 * the account holds the CONFIG_BACKEND_DETECTION custom permission on an application or tier. A
 * refusal throws PermissionException. The scope variant expands scopes to tiers and checks each
 * one.
 */
package com.appdynamics.platform.services.configuration.impl.business;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.configuration.impl.business.exceptions.PermissionException;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.UUID;

public class BackendValidationManagerImpl  implements BackendValidationManager{
    private static final String CONFIG_BACKEND_DETECTION_PERMISSION = "CONFIG_BACKEND_DETECTION";

    /**
     * A message reads, for example, "User doesn't have CONFIG_BACKEND_DETECTION on Application."
     */
    private static final String NO_PERMISSION_ON_APP_BACKEND = "User doesn't have " + CONFIG_BACKEND_DETECTION_PERMISSION + " on Application.";
    private static final String NO_PERMISSION_ON_TIER_BACKEND = "User doesn't have " + CONFIG_BACKEND_DETECTION_PERMISSION + " on Tier.";

    private final IdentityAccessClient identityAccessClient;
    private final ScopesManager scopesManager;

    @Inject
    public BackendValidationManagerImpl(IdentityAccessClient identityAccessClient,
                                        ScopesManager scopesManager) {
        this.identityAccessClient=identityAccessClient;
        this.scopesManager = scopesManager;
    }

    @Override
    public void validateConfigureBackendDetectionConfigOnApp(final UUID appId, final UUID accountId) {
        // Ids are passed in string form, so a null appId or accountId fails with
        // NullPointerException before any permission check runs.
        boolean hasPermission = identityAccessClient.checkCustomPermission(accountId.toString(),
                appId.toString(),
                AccessibleEntityType.APPLICATION,
                CONFIG_BACKEND_DETECTION_PERMISSION);
        if(!hasPermission) {
            throw new PermissionException(NO_PERMISSION_ON_APP_BACKEND);
        }
    }

    @Override
    public void validateConfigureBackendDetectionConfigOnTier(final UUID tierId, final UUID accountId) {
        boolean hasPermission = identityAccessClient.checkCustomPermission(accountId.toString(),
                tierId.toString(),
                AccessibleEntityType.TIER,
                CONFIG_BACKEND_DETECTION_PERMISSION);
        if(!hasPermission) {
            throw new PermissionException(NO_PERMISSION_ON_TIER_BACKEND);
        }
    }

    @Override
    public void validateConfigureBackendDetectionOnAllTiersOfAllScopes(final Collection<UUID> scopeIds, final UUID accountId) {
        // A null or empty scope collection, or scopes that reach no tiers, pass without any
        // permission check.
        if(scopeIds==null||scopeIds.isEmpty()) return;
        Collection<UUID> tiersIds = scopesManager.getTiersAffectedByScopes(scopeIds,accountId);
        if (tiersIds==null||tiersIds.isEmpty()) return;
        // Checking stops at the first tier that lacks permission, and its exception propagates;
        // the tiers after it are not checked.
        for(UUID tierId : tiersIds){
            validateConfigureBackendDetectionConfigOnTier(tierId, accountId);
        }
    }
}
