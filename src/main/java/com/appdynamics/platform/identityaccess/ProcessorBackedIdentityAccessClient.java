package com.appdynamics.platform.identityaccess;

import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.logging.Logger;

/**
 * In-process {@link IdentityAccessClient} that asks an {@link IdentityAccessProcessor} (the host
 * application's permission logic) for every decision.
 *
 * <p>Callers pass the account id and the entity id as the first two arguments of the check
 * methods; they are handed to the processor unchanged, with the action name ({@code READ},
 * {@code CREATE}, {@code UPDATE}, {@code DELETE}) or the custom permission as the permission.
 * Requests running as the root or system user are always allowed. Without a processor there is no
 * permission source, so everything is allowed (this is logged once).
 *
 * <p>The processor keeps no per-entity lists, so {@link #getEntityActionPermission} allows all
 * entities of the type (list reads then rely on the per-entity checks and on the multi-tenancy
 * checks of the DAOs) and {@link #getPermissions} returns no permissions. This client caches
 * nothing, so the invalidate methods have nothing to do.
 */
public class ProcessorBackedIdentityAccessClient implements IdentityAccessClient {

    private static final Logger logger = Logger.getLogger(ProcessorBackedIdentityAccessClient.class.getName());

    private final RequestContextSessionService requestContextService;
    private final Supplier<IdentityAccessProcessor> processorSupplier;
    private volatile boolean missingProcessorLogged;

    /**
     * @param processorSupplier supplies the processor, or null when there is none; called on every
     *                          check, so it may create the processor lazily
     */
    public ProcessorBackedIdentityAccessClient(RequestContextSessionService requestContextService,
                                               Supplier<IdentityAccessProcessor> processorSupplier) {
        this.requestContextService = requestContextService;
        this.processorSupplier = processorSupplier;
    }

    private boolean isPrivilegedContext() {
        return requestContextService != null
                && (requestContextService.isRootUserContext() || requestContextService.isSystemUserContext());
    }

    private IdentityAccessProcessor processor() {
        IdentityAccessProcessor processor = processorSupplier == null ? null : processorSupplier.get();
        if (processor == null && !missingProcessorLogged) {
            missingProcessorLogged = true;
            logger.warning("No identity access processor is configured; all permission checks pass");
        }
        return processor;
    }

    private boolean check(String accountId, String entityId, AccessibleEntityType type, String permission) {
        if (isPrivilegedContext()) {
            return true;
        }
        IdentityAccessProcessor processor = processor();
        return processor == null || processor.checkPermission(accountId, entityId, type, permission);
    }

    @Override
    public boolean checkPermission(String accountId, String entityId, AccessibleEntityType accessibleEntityType,
                                   AccessManagement.Permission.Action action) {
        return check(accountId, entityId, accessibleEntityType, action.name());
    }

    @Override
    public boolean checkCustomPermission(String accountId, String entityId, AccessibleEntityType accessibleEntityType,
                                         String customPermission) {
        return check(accountId, entityId, accessibleEntityType, customPermission);
    }

    /**
     * Creation is checked against every scope entity the new entities belong to (all must pass),
     * or against the type alone when there are none.
     */
    @Override
    public boolean checkCreatePermission(String accountId, AccessibleEntityType accessibleEntityType,
                                         Collection<CommonModel.ObjectReference> objectRefs) {
        String create = AccessManagement.Permission.Action.CREATE.name();
        if (objectRefs == null || objectRefs.isEmpty()) {
            return check(accountId, null, accessibleEntityType, create);
        }
        for (CommonModel.ObjectReference ref : objectRefs) {
            String refAccount = ref.hasAccountId() && !ref.getAccountId().isEmpty() ? ref.getAccountId() : accountId;
            if (!check(refAccount, ref.getId(), accessibleEntityType, create)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<AccessManagement.Permission> getPermissions(AccessibleEntityType accessibleEntityType,
                                                            AccessManagement.Permission.Action action) {
        return Collections.emptyList();
    }

    @Override
    public AccessManagement.EntityActionPermission getEntityActionPermission(
            AccessibleEntityType sourceAccessibleEntityType, AccessibleEntityType targetAccessibleEntityType,
            AccessManagement.Permission.Action action) {
        AccessibleEntityType type = targetAccessibleEntityType != null ? targetAccessibleEntityType
                : sourceAccessibleEntityType;
        AccessManagement.EntityActionPermission.Builder builder =
                AccessManagement.EntityActionPermission.newBuilder().setAllowAll(true);
        if (type != null) {
            builder.setEntityType(type.name());
        }
        return builder.build();
    }

    @Override
    public Set<AccessManagement.Permission.Action> getAllowedAction(String accountId, String entityId,
                                                                    AccessibleEntityType accessibleEntityType) {
        Set<AccessManagement.Permission.Action> allowed = EnumSet.noneOf(AccessManagement.Permission.Action.class);
        for (AccessManagement.Permission.Action action : AccessManagement.Permission.Action.values()) {
            if (check(accountId, entityId, accessibleEntityType, action.name())) {
                allowed.add(action);
            }
        }
        return allowed;
    }

    @Override
    public void invalidateCachedEntityTypePermissions(Principal principal, AccessibleEntityType accessibleEntityType) {
        // nothing is cached
    }

    @Override
    public void invalidateCachedRolePermissions(String accountName, String roleName) {
        // nothing is cached
    }

    @Override
    public void invalidateCachedUserGroupPermissions(String accountName, String userGroupName) {
        // nothing is cached
    }

    @Override
    public void invalidateCachedUserPermissions(String accountName, String userName) {
        // nothing is cached
    }

    @Override
    public void invalidateCachedApiKeyPermissions(String accountName, String apiKeyName) {
        // nothing is cached
    }

    @Override
    public void invalidateCachedApiClientPermissions(String accountName, String apiClientName) {
        // nothing is cached
    }
}
