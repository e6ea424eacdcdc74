/*
 * Manages account roles: the fourteen read-only default roles built for each new account, custom
 * roles that ADMINISTER_RBAC holders create, update and delete, and the links between roles and
 * users or groups. Each saved role's permissions pass through four permission collectors. The role
 * is then tied to legacy role entities, by name when read-only and by its grants otherwise.
 * Permissions belonging to mdsRBACAdminService are split off before saving, merged back into
 * returned roles, audited as a diff, and written to that service only by after-commit listeners.
 * onBeforeDelete removes permissions on deleted applications, tiers, dashboards or accounts and
 * remaps the roles that held them.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.audit.impl.AuditInfo;
import com.appdynamics.controller.mds.rbac.MdsRBACAdminService;
import com.appdynamics.db.JPADao;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.entity.api.HibernateSessionCacheHelper;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.ContainerBean;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.db.AccountRoleDao;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.rbac.DefaultAccountRole;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.AuditAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.Permission;
import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.dashboard.Dashboard;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountRoleManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.KRoles;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.permissions.ApplicationPermissions;
import com.fenvetra.ee.controller.beans.manage.permissions.DashboardPermissions;
import com.fenvetra.ee.controller.beans.manage.permissions.DashboardV4Permissions;
import com.fenvetra.ee.controller.beans.manage.permissions.GlobalConfigurationPermissions;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.AConfigEntity;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AccountRoleEntity;
import com.fenvetra.ee.controller.entity.GroupEntity;
import com.fenvetra.ee.controller.entity.PermissionEntity;
import com.fenvetra.ee.controller.entity.RoleEntity;
import com.fenvetra.ee.controller.entity.UserEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang.ArrayUtils;

@Stateless
@Local({IAccountRoleManager.class, IAccountRoleManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class AccountRoleManagerBean extends AConfigObjectPersistorBean<AccountRole, AccountRoleEntity>
        implements IAccountRoleManagerInternal {

    // Names of read-only roles that mapDefaultAccountRoleToLegacyRole maps to the legacy role
    // named admin. Matching is by exact string, so a default role renamed in its setup method
    // without updating this set loses its legacy mapping.
    public static final Set<String> ADMIN_TO_KROLE_MAPPING;
    // Names of read-only roles mapped to the legacy role named user. DB Monitoring User and Server
    // Monitoring User are built with no permissions, so this name match is the only thing tying
    // them to a legacy role.
    private static final Set<String> USER_TO_KROLE_MAPPING;
    // Finds read-only roles of an account that are joined through e.roles to an entity with the
    // given name; used to resolve a kRole name to the default account role standing for it.
    // :account takes an AccountEntity and :roleName the kRole name.
    private static final String FIND_DEFAULT_ACCOUNT_ROLE_MAPPED_TO_KROLE_NAME =
            "select e from AccountRoleEntity e join e.roles r where e.account = :account and e.readonly = true and r.name = :roleName";
    // Exact lookup of an account role by account entity and role name; callers take the first row,
    // or null when there is none.
    private static final String FIND_ACCOUNT_ROLE =
            "select e from AccountRoleEntity e where e.account = :account and e.name = :roleName";
    // Distinct ids of account roles holding at least one permission whose type equals :entityType
    // and whose entity id is in :entityIds. These are the roles whose legacy mapping is rebuilt
    // after such permissions are deleted.
    private static final String FIND_ACCOUNT_ROLE_IDS_WITH_PERMISSION_AFFECTED_ENTITIES = "select distinct(e.id) from " +
            "AccountRoleEntity e join e.permissions p where p.entityType = :entityType and p.entityId in (:entityIds)";
    // Same filter as the role query above, but returns the ids of the permission rows themselves,
    // which deleteInternal removes.
    private static final String FIND_PERMISSION_IDS_WITH_AFFECTED_ENTITIES = "select e.id from " +
            "PermissionEntity e where e.entityType = :entityType and e.entityId in (:entityIds) ";
    // Ids of users not marked deleted that hold the role through their own accountRoles
    // association; users who get the role only through a group are not returned.
    private static final String FIND_USER_IDS_MAPPED_DIRECTLY_TO_ACCOUNT_ROLE =
            "select distinct(e.id) from UserEntity e join e.accountRoles ar where ar.id = :accountRoleId and e.deleted = false";
    // Ids of groups not marked deleted that hold the role.
    private static final String FIND_GROUP_IDS_MAPPED_TO_ACCOUNT_ROLE =
            "select distinct(e.id) from GroupEntity e join e.accountRoles ar where ar.id = :accountRoleId and e.deleted = false";
    // Ids of permissions joined to their owning role, filtered by the permission's accountId being
    // in :accountIds; used when whole accounts are deleted.
    private static final String FIND_PERMISSION_IDS_FOR_ACCOUNT =
            "select e.id from PermissionEntity e, AccountRoleEntity p where e.accountRole = p.id and e.accountId in (:accountIds)";
    // Ids of every account role belonging to the listed accounts.
    private static final String FIND_ACCOUNT_ROLE_IDS_FOR_ACCOUNT =
            "select e.id from AccountRoleEntity e where e.accountId in (:accountIds)";

    static {
        ADMIN_TO_KROLE_MAPPING = new HashSet<String>(Arrays.asList(
                "Administrator",
                "DB Monitoring Administrator",
                "Server Monitoring Administrator",
                "Universal Agent Administrator"));
        USER_TO_KROLE_MAPPING = new HashSet<String>(Arrays.asList(
                "User",
                "DB Monitoring User",
                "Server Monitoring User",
                "Universal Agent User"));
    }

    private static final Logger logger = Logger.getLogger(AccountRoleManagerBean.class.getName());

    // Per-thread switch read by validateOnUpdate; while it is TRUE, the read-only check is
    // skipped. Only forceUpdate sets it, and it resets the switch to FALSE in a finally block, so
    // the bypass does not outlive that call on the thread. initialValue makes get return FALSE,
    // never null, on a thread that has never set it.
    private static final ThreadLocal<Boolean> DISABLE_READ_ONLY_CHECK = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }

    };
    // Container-injected managers. userManager supplies the full user list for cache clearing and
    // the legacy role entities; groupManager resolves groups and their member ids; samlManager
    // supplies the SAML default roles checked on delete.
    @EJB
    private IUserManagerInternal userManager;
    @EJB
    private IGroupManagerInternal groupManager;
    @EJB
    private IAccountManagerInternal accountManager;
    // Holds per-user permission caches. Role updates, permission deletions and membership changes
    // each end by clearing the caches of the affected user ids.
    @Inject
    private IPermissionsManagerInternal permissionsManager;
    @EJB
    private IApplicationComponentManagerInternal appComponentManager;
    @EJB
    private ISAMLManagerInternal samlManager;
    // Separate store of role permissions and memberships. Reads such as getRolePermissionsFromMds,
    // getRoleByName and getAccountRoles run inline. Writes such as createOrUpdateRole, deleteRole
    // and the user and group membership calls run only inside after-commit listeners registered by
    // this bean.
    @Inject
    private MdsRBACAdminService mdsRBACAdminService;

    // Used only by purgeAllForAccount, to list role ids including deleted and purged ones.
    @Inject
    private AccountRoleDao accountRoleDao;

    // Used only to attach an audit session to each user or group entity before its role membership
    // is changed.
    @Inject
    private AuditLogService auditLogService;

    // Used by deleteInternal to invalidate cached state for roles whose permissions were
    // bulk-deleted, before those roles are read again with find.
    @Inject
    private HibernateSessionCacheHelper hibernateSessionCacheHelper;

    // Bulk deleter for permission rows in deleteInternal and for roles deleted with
    // skipDeleteValidation, which bypasses _delete.
    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    // Constructor that takes the permissions manager directly and assigns it to the inherited
    // permissionManager field; no container injection happens through this path.
    @VisibleForTesting
    protected AccountRoleManagerBean(IPermissionsManagerInternal permissionsManager) {
        permissionManager = permissionsManager;
    }

    // Public no-argument constructor that the EJB container uses to instantiate the bean.
    public AccountRoleManagerBean() {
        super();
    }

    // Handles deletion of Application, ApplicationComponent, Dashboard or Account objects. It
    // gathers the permissions that point at those objects and the roles that own them, then passes
    // both sets to deleteInternal. Any other class is rejected with UnsupportedOperationException
    // before any row is touched.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> ids)
            throws ServerException {
        // A null or empty id set returns at once, before the class is inspected, so even an
        // unsupported class does not throw here.
        if (ids == null || ids.isEmpty()) {
            return;
        }

        Set<Long> modifiedAccountRoleIds = new HashSet<Long>();
        Set<Long> deletePermissionIds = new HashSet<Long>();

        // Deleting an application also removes permissions on its components. Example: deleting
        // application 7 with tiers 11 and 12 collects permissions typed APPLICATION with id 7 and
        // those typed APPLICATION_COMPONENT with id 11 or 12, plus every role holding any of them.
        if (Application.class == objectClass) {
            modifiedAccountRoleIds.addAll(getAccountRoleIdsReferencingApplications(ids));
            deletePermissionIds.addAll(getPermissionIdsReferencingApplications(ids));

            // Get all the components associated with these apps.
            Set<Long> componentIds = new HashSet<Long>();
            for (Long l : ids) {
                long applicationId = l;
                // Unboxes each id. metadataCache supplies the tier ids of each application, and
                // these go into one set so a tier shared in the lookups is queried once.
                componentIds.addAll(metadataCache.getTierIdsByAppId(applicationId));
            }

            // Tiers from all the deleted applications are queried in one pass; an application
            // without tiers adds nothing.
            modifiedAccountRoleIds.addAll(getAccountRoleIdsReferencingApplicationComponents(componentIds));
            deletePermissionIds.addAll(getPermissionIdsReferencingApplicationComponents(componentIds));

        } else if (ApplicationComponent.class == objectClass) {
            modifiedAccountRoleIds.addAll(getAccountRoleIdsReferencingApplicationComponents(ids));
            deletePermissionIds.addAll(getPermissionIdsReferencingApplicationComponents(ids));
        } else if (Dashboard.class == objectClass) {
            modifiedAccountRoleIds.addAll(getAccountRoleIdsReferencingDashboards(ids));
            deletePermissionIds.addAll(getPermissionIdsReferencingDashboards(ids));
        } else if (Account.class == objectClass) {
            modifiedAccountRoleIds.addAll(getAccountRoleIdsReferencingAccount(ids));
            deletePermissionIds.addAll(getPermissionIdsReferencingAccount(ids));
        } else {
            throw new UnsupportedOperationException("Permission deletion not supported for object: " + objectClass.getSimpleName());
        }

        // Both collections are HashSets because one role or permission can be found by more than
        // one query, for instance a role holding grants on an application and on one of its tiers.
        deleteInternal(modifiedAccountRoleIds, deletePermissionIds);
    }

    // Deletes the collected permission rows, rebuilds the legacy role mapping of every affected
    // role from the permissions it has left, then clears the permission caches of all users. The
    // role caches are invalidated after the bulk delete and before the find calls. Remapping
    // follows the delete so the removed grants no longer count.
    private void deleteInternal(Set<Long> modifiedAccountRoleIds, Set<Long> deletePermissionIds) throws ServerException {
        // When no permission ids were found nothing happens, even if role ids were collected.
        if (deletePermissionIds == null || deletePermissionIds.isEmpty()) {
            return;
        }

        EntityManager entityManager = getEntityManager();
        deleteEntitiesHelper.deleteEntities(PermissionEntity.class, deletePermissionIds, entityManager);

        hibernateSessionCacheHelper.invalidateCachesAfterEntityDelete(AccountRoleEntity.class, modifiedAccountRoleIds,
                entityManager);

        // Re-fetch all the modified account roles and update their legacy role mapping.
        for (Long accountRoleId : modifiedAccountRoleIds) {
            // Re-reads the role after cache invalidation; a role that no longer exists comes back
            // null and is skipped.
            AccountRoleEntity entity = entityManager.find(AccountRoleEntity.class, accountRoleId);

            if (entity == null) {
                continue;
            }

            // Only the set validation runs here, not the existence check on specific affected
            // entities done by validatePermissionsInAccountRole; the result drives the mapping
            // below.
            Permissions permissions = validateAccountRolePermissionSets(entity);
            // Existing mappings are cleared first because mapAccountRoleToLegacyRoles only calls
            // mapToLegacyRole and never removes anything. Without this, a legacy role earned only
            // through a deleted permission would stay.
            entity.getMappedLegacyRoles().clear();
            // Force the update of the legacy roles mapping for this entity
            mapAccountRoleToLegacyRoles(entity, permissions);
        }

        // Now we clear the cache for all the entities since their roles pointers will have changed.
        List<UserEntity> userEntities = userManager.getAllUsersInternal();
        // Caches are cleared for every user rather than only members of the modified roles, which
        // are never looked up here.
        permissionsManager.clearUserPermissionsCaches(AEntity.getIds(userEntities));
    }

    // Each id helper returns an empty list for null or empty input without touching the database;
    // otherwise it runs its query through JPADao.findByIdInBatches.
    private List<Long> getAccountRoleIdsReferencingApplications(Set<Long> applicationIds) {
        if (applicationIds == null || applicationIds.isEmpty()) {
            return Collections.emptyList();
        }
        // The id set is bound to :entityIds and the entity type to :entityType, as the text the
        // permission stores. The names passed here must match the named parameters in the query string.
        return JPADao.findByIdInBatches(getEntityManager(),
                FIND_ACCOUNT_ROLE_IDS_WITH_PERMISSION_AFFECTED_ENTITIES,
                applicationIds,
                "entityIds",
                EntityType.APPLICATION.toString(), "entityType");
    }

    // Application variant that returns the permission ids for deleteInternal to remove, not the
    // role ids.
    private List<Long> getPermissionIdsReferencingApplications(Set<Long> applicationIds) {
        if (applicationIds == null || applicationIds.isEmpty()) {
            return Collections.emptyList();
        }
        return JPADao.findByIdInBatches(getEntityManager(),
                FIND_PERMISSION_IDS_WITH_AFFECTED_ENTITIES,
                applicationIds,
                "entityIds",
                EntityType.APPLICATION.toString(), "entityType");
    }

    // Component variant: it matches permissions typed APPLICATION_COMPONENT, so tier-level grants
    // are found separately from application-level ones.
    private List<Long> getAccountRoleIdsReferencingApplicationComponents(Set<Long> componentIds) {
        if (componentIds == null || componentIds.isEmpty()) {
            return Collections.emptyList();
        }
        return JPADao.findByIdInBatches(getEntityManager(),
                FIND_ACCOUNT_ROLE_IDS_WITH_PERMISSION_AFFECTED_ENTITIES,
                componentIds,
                "entityIds",
                EntityType.APPLICATION_COMPONENT.toString(), "entityType");
    }

    private List<Long> getPermissionIdsReferencingApplicationComponents(Set<Long> componentIds) {
        if (componentIds == null || componentIds.isEmpty()) {
            return Collections.emptyList();
        }
        return JPADao.findByIdInBatches(getEntityManager(),
                FIND_PERMISSION_IDS_WITH_AFFECTED_ENTITIES,
                componentIds,
                "entityIds",
                EntityType.APPLICATION_COMPONENT.toString(), "entityType");
    }

    // Dashboard variant; only the DASHBOARD type is bound here.
    private List<Long> getAccountRoleIdsReferencingDashboards(Set<Long> dashboardIds) {
        if (dashboardIds == null || dashboardIds.isEmpty()) {
            return Collections.emptyList();
        }
        return JPADao.findByIdInBatches(getEntityManager(),
                FIND_ACCOUNT_ROLE_IDS_WITH_PERMISSION_AFFECTED_ENTITIES,
                dashboardIds,
                "entityIds",
                EntityType.DASHBOARD.toString(), "entityType");
    }

    // Account variant: no entity type is bound, because the query filters on the permission's
    // accountId column.
    private List<Long> getPermissionIdsReferencingAccount(Set<Long> accountIds) {
        if (accountIds == null || accountIds.isEmpty()) {
            return Collections.emptyList();
        }
        return JPADao.findByIdInBatches(getEntityManager(),
                FIND_PERMISSION_IDS_FOR_ACCOUNT,
                accountIds,
                "accountIds");
    }

    // Returns every role of the listed accounts, so all of them are remapped after their accounts'
    // permissions are deleted.
    private List<Long> getAccountRoleIdsReferencingAccount(Set<Long> accountIds) {
        if (accountIds == null || accountIds.isEmpty()) {
            return Collections.emptyList();
        }
        return JPADao.findByIdInBatches(getEntityManager(),
                FIND_ACCOUNT_ROLE_IDS_FOR_ACCOUNT,
                accountIds,
                "accountIds");
    }

    private List<Long> getPermissionIdsReferencingDashboards(Set<Long> dashboardIds) {
        if (dashboardIds == null || dashboardIds.isEmpty()) {
            return Collections.emptyList();
        }
        return JPADao.findByIdInBatches(getEntityManager(),
                FIND_PERMISSION_IDS_WITH_AFFECTED_ENTITIES,
                dashboardIds,
                "entityIds",
                EntityType.DASHBOARD.toString(), "entityType");
    }


    // Creation of other objects needs no work from this bean, unlike deletion handled in
    // onBeforeDelete.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onCreate(APersistentObject object) throws ServerException {
        // NO OP
    }

    // Only a caller in the system role may use this entry. Anyone else gets PermissionException
    // before any role is built.
    @Override
    public void createDefaultAccountRoles(AccountEntity account) throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            // only allow system role to execute this method
            throw new PermissionException("User does not have permission to execute this method.");
        }
        createDefaultAccountRolesInternal(account);
    }

    // Builds the default role DTOs and persists them under the given account. All fourteen are
    // read-only. validateOnDelete refuses read-only roles, and validateOnUpdate refuses them
    // unless forced. These defaults can therefore only be changed through
    // forceUpdateAccountRoleInternal or removed through a delete with skipDeleteValidation.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    protected void createDefaultAccountRolesInternal(AccountEntity account) throws ServerException {
        // Setup the administrator role
        AccountRole administratorAccountRole = setUpAdministratorRole();

        // Setup the account administrator role
        AccountRole accountAdministratorAccountRole = setupAccountAdministratorRole();

        // Setup the User role
        AccountRole userAccountRole = setupUserRole();

        // Setup the Dashboard viewer role
        AccountRole dashboardViewerAccountRole = setupDashboardViewerRole();

        // Setup the Workflow Executor role
        AccountRole workflowExecutorAccountRole = setupWorkflowExecutorRole();

        // Setup the SIM admin role
        AccountRole simAdminAccountRole = setupSimAdminRole();
        // The reset in finally also runs when a create throws part way, so the thread does not
        // keep the new account id as its current account.
        try {
            //Push the new account id into the account id thread local
            AControllerSessionBean.setCurrentAccountId(account.getId());
            // The six roles built before the try and the eight built inline all go to the same
            // account, because the current account id stays set for the whole block.
            createConfigEntity(accountAdministratorAccountRole);
            createConfigEntity(administratorAccountRole);
            createConfigEntity(userAccountRole);
            createConfigEntity(dashboardViewerAccountRole);
            createConfigEntity(workflowExecutorAccountRole);
            createConfigEntity(setupDBMonAdminRole());
            createConfigEntity(setupDBMonUserRole());
            createConfigEntity(setupAnalyticsAdminRole());
            createConfigEntity(simAdminAccountRole);
            createConfigEntity(setupSimUserRole());
            createConfigEntity(setupUaAdminRole());
            createConfigEntity(setupUaUserRole());
            createConfigEntity(setupSupportAccountRole());
            createConfigEntity(setupFederationAdminRole());
            logger.info("Default account roles have been created for account [" + account.getName() + "] by user ["
                    + ContainerBean.getCallerPrincipalName(context) + "].");

        } finally {
            //We need to reset the account id after we are done with the operations
            AControllerSessionBean.resetCurrentAccountId();
        }
    }

    // A single account-wide EXECUTE_WORKFLOWS grant; the name Workflow Executor also maps the role
    // to the legacy workflow-executor role.
    private AccountRole setupWorkflowExecutorRole() {
        AccountRole workflowExecutorAccountRole = createAccountRole("Workflow Executor", "Can execute workflows only",
                true);
        Permission executeWorkflowPermission = createPermission(EntityType.ACCOUNT,
                PermissionAction.EXECUTE_WORKFLOWS, true);
        workflowExecutorAccountRole.setPermissions(new Permission[] { executeWorkflowPermission });
        return workflowExecutorAccountRole;
    }

    // Four view-only grants: dashboards of both kinds plus two account-level views. The array is
    // set directly, so the order is as written, unlike the HashSet-based builders.
    private AccountRole setupDashboardViewerRole() {
        AccountRole dashboardViewerAccountRole = createAccountRole("Dashboard Viewer", "Can view dashboards only", true);
        Permission viewConfigMachine = createPermission(EntityType.ACCOUNT, PermissionAction.VIEW_CONFIG_MACHINE, true);
        Permission viewDashboardPermission = createPermission(EntityType.DASHBOARD, PermissionAction.VIEW, true);
        Permission viewDashboardV4Permission = createPermission(EntityType.DASHBOARD_V4, PermissionAction.VIEW, true);
        Permission viewDBAgentReq = createPermission(EntityType.ACCOUNT, PermissionAction.VIEW_DB_AGENT_REG, true);
        dashboardViewerAccountRole.setPermissions(new Permission[] { viewConfigMachine, viewDashboardPermission,
                viewDBAgentReq, viewDashboardV4Permission });
        return dashboardViewerAccountRole;
    }

    // View on all applications and on dashboards of both kinds, plus VIEW_BUSINESS_FLOW; no
    // configuration actions. Converting the HashSet with toArray leaves the permission order
    // unspecified.
    private AccountRole setupUserRole() {
        AccountRole userAccountRole = createAccountRole("User",
                "Can view applications and dashboards but not modify their configuration", true);
        Set<Permission> userPermissions = new HashSet<Permission>();
        addPermissionToSet(userPermissions, EntityType.APPLICATION, PermissionAction.VIEW, true);
        addPermissionToSet(userPermissions, EntityType.DASHBOARD, PermissionAction.VIEW, true);
        addPermissionToSet(userPermissions, EntityType.DASHBOARD_V4, PermissionAction.VIEW, true);
        addPermissionToSet(userPermissions, EntityType.ACCOUNT, PermissionAction.VIEW_BUSINESS_FLOW, true);
        userAccountRole.setPermissions(userPermissions.toArray(new Permission[userPermissions.size()]));
        return userAccountRole;
    }

    // Shared base of 36 grants, 17 on ACCOUNT and 19 on APPLICATION. It is reused by
    // Administrator, Account Administrator and the DB Monitoring, Server Monitoring and Universal
    // Agent administrator roles. Each call returns a new set, so callers can add to it without
    // affecting each other.
    private Set<Permission> setupKRoleAdminMigratedPermissions() {
        Set<Permission> kRoleMigratedPermissions = new HashSet<Permission>();
        addPermissionToSet(kRoleMigratedPermissions, EntityType.ACCOUNT,
                PermissionAction.CONFIG, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.ACCOUNT,
                PermissionAction.CONFIG_COMPUTE_CENTER, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.ACCOUNT,
                PermissionAction.CONFIG_CUSTOM_ALERT_ACTION, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.ACCOUNT,
                PermissionAction.CONFIG_EVENT, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.ACCOUNT,
                PermissionAction.CONFIG_FEDERATION, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.ACCOUNT,
                PermissionAction.CONFIG_IMAGE, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.ACCOUNT,
                PermissionAction.CONFIG_IMAGE_REPOSITORY, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.ACCOUNT,
                PermissionAction.CONFIG_MACHINE, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.ACCOUNT,
                PermissionAction.CONFIG_TASK, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.ACCOUNT,
                PermissionAction.CONFIG_TASK_DEFINITION, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.ACCOUNT,
                PermissionAction.EDIT, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.ACCOUNT,
                PermissionAction.EDIT_EVENTS, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.ACCOUNT,
                PermissionAction.UPDATE_DB_AGENT_REG, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.ACCOUNT,
                PermissionAction.VIEW, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.ACCOUNT,
                PermissionAction.VIEW_CONFIG_MACHINE, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.ACCOUNT,
                PermissionAction.VIEW_DB_AGENT_REG, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.ACCOUNT,
                PermissionAction.VIEW_SECURITY_PRIVACY, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.CONFIG, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.CONFIG_ACTION_SCHEDULE, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.CONFIG_AGENT_OPERATIONS, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.CONFIG_APP_PROPERTIES, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.CONFIG_BACKEND_DETECTION, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.CONFIG_BACKEND_INFO, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.CONFIG_BUSINESS_TRANSACTIONS, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.CONFIG_COMPONENT, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.CONFIG_HEALTH_METRIC_DEF, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.CONFIG_HOTSPOTS, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.CONFIG_NODE, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.CONFIG_POLICIES, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.CONFIG_WORKFLOW, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.CREATE_NODE, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.CREATE_WORKFLOW, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.DELETE_ADDS, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.DELETE_METRICS, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.DELETE_RSD, true);
        addPermissionToSet(kRoleMigratedPermissions, EntityType.APPLICATION,
                PermissionAction.DISSOCIATE_BACKEND, true);

        return kRoleMigratedPermissions;
    }

    // Starts from the full administrator set, adds on the ACCOUNT entity every action
    // PermissionAction lists as account-administrator-only, then adds the GET_ACCESS_KEY set.
    private AccountRole setupAccountAdministratorRole() {

        AccountRole accountAdministratorAccountRole = createAccountRole("Account Administrator",
                "Can access and modify global configuration and view/modify applications and dashboards", true);
        Set<Permission> accountAdministratorPermissions = setupAdministratorPermissions();
        for (PermissionAction action : PermissionAction.getAccountAdministratorONLYPermissionActions()) {
            addPermissionToSet(accountAdministratorPermissions, EntityType.ACCOUNT, action, true);
        }
        // GET_ACCESS_KEY comes from setupKRoleSuperAdminMigratedPermissions. This is the role that
        // mapDefaultAccountRoleToLegacyRole ties to the legacy super-admin role.
        accountAdministratorPermissions.addAll(setupKRoleSuperAdminMigratedPermissions());
        accountAdministratorAccountRole.setPermissions(accountAdministratorPermissions
                .toArray(new Permission[accountAdministratorPermissions.size()]));
        return accountAdministratorAccountRole;
    }

    // The full administrator set plus ACCOUNT DEBUG_GET_WIDGET_DATA. The name Administrator is in
    // ADMIN_TO_KROLE_MAPPING, so the role maps to legacy admin.
    private AccountRole setUpAdministratorRole() {
        AccountRole administratorAccountRole = createAccountRole("Administrator",
                "Can view/modify applications and dashboards", true);
        Set<Permission> administratorPermissions = setupAdministratorPermissions();
        addPermissionToSet(administratorPermissions, EntityType.ACCOUNT, PermissionAction.DEBUG_GET_WIDGET_DATA, true);
        administratorAccountRole.setPermissions(administratorPermissions.toArray(new Permission[administratorPermissions
                .size()]));
        return administratorAccountRole;
    }

    // Server Monitoring Administrator: the kRole admin base plus EDIT_EVENTS on the account and
    // CREATE_EVENTS on applications. It maps to legacy admin by name.
    private AccountRole setupSimAdminRole() {
        AccountRole accountRole = createAccountRole("Server Monitoring Administrator",
                "Can configure Server Visibility and view data.", true);
        Set<Permission> permissions = setupSimAdministratorPermissions();
        addPermissionToSet(permissions, EntityType.ACCOUNT, PermissionAction.EDIT_EVENTS, true);
        accountRole.setPermissions(permissions.toArray(new Permission[permissions.size()]));
        return accountRole;
    }

    // Support User carries eleven view-only grants. Its name is in neither mapping set and matches
    // no literal in mapDefaultAccountRoleToLegacyRole, so it gets no legacy role.
    private AccountRole setupSupportAccountRole() {
        AccountRole supportAccountRole = getSupportAccountRole();
        Set<Permission> supportRolePermissions = setupSupportRolePermissions();
        supportAccountRole.setPermissions(supportRolePermissions.toArray(new Permission[supportRolePermissions.size()]));
        return supportAccountRole;
    }

    // Account, application and dashboard views only; no configuration, edit, create or delete
    // action appears.
    private Set<Permission> setupSupportRolePermissions() {
        Set<Permission> supportRolePermissions = new HashSet<Permission>();
        addPermissionToSet(supportRolePermissions, EntityType.ACCOUNT, PermissionAction.ANALYTICS_VIEW_UI, true);
        addPermissionToSet(supportRolePermissions, EntityType.ACCOUNT, PermissionAction.VIEW, true);
        addPermissionToSet(supportRolePermissions, EntityType.ACCOUNT, PermissionAction.VIEW_BUSINESS_FLOW, true);
        addPermissionToSet(supportRolePermissions, EntityType.ACCOUNT, PermissionAction.VIEW_DB_AGENT_REG, true);
        addPermissionToSet(supportRolePermissions, EntityType.ACCOUNT, PermissionAction.VIEW_SCHEDULED_REPORTS, true);
        addPermissionToSet(supportRolePermissions, EntityType.ACCOUNT, PermissionAction.VIEW_UA, true);
        addPermissionToSet(supportRolePermissions, EntityType.APPLICATION, PermissionAction.VIEW, true);
        addPermissionToSet(supportRolePermissions, EntityType.APPLICATION, PermissionAction.VIEW_DBMON_UI, true);
        addPermissionToSet(supportRolePermissions, EntityType.APPLICATION, PermissionAction.VIEW_SIM, true);
        addPermissionToSet(supportRolePermissions, EntityType.DASHBOARD, PermissionAction.VIEW, true);
        addPermissionToSet(supportRolePermissions, EntityType.DASHBOARD_V4, PermissionAction.VIEW, true);
        return supportRolePermissions;
    }

    // The Server Monitoring Administrator set: EDIT_EVENTS and CREATE_EVENTS added to a fresh copy
    // of the kRole admin base.
    private Set<Permission> setupSimAdministratorPermissions() {
        Set<Permission> simAdministratorPermissions = new HashSet<Permission>();
        addPermissionToSet(simAdministratorPermissions, EntityType.ACCOUNT, PermissionAction.EDIT_EVENTS, true);
        addPermissionToSet(simAdministratorPermissions, EntityType.APPLICATION, PermissionAction.CREATE_EVENTS, true);
        simAdministratorPermissions.addAll(setupKRoleAdminMigratedPermissions());
        return simAdministratorPermissions;
    }

    // DB Monitoring Administrator: DBMON_CREATE_COLLECTOR on the account and CREATE_EVENTS on
    // applications over the kRole admin base. It maps to legacy admin by name.
    private AccountRole setupDBMonAdminRole() {
        AccountRole accountRole = createAccountRole("DB Monitoring Administrator",
                "Can configure Database Monitoring and view Database Monitoring data.", true);
        Set<Permission> permissions = setupDBMonAdministratorPermissions();
        accountRole.setPermissions(permissions.toArray(new Permission[permissions.size()]));
        return accountRole;
    }

    private Set<Permission> setupDBMonAdministratorPermissions() {
        Set<Permission> dbMonAdministratorPermissions = new HashSet<Permission>();
        addPermissionToSet(dbMonAdministratorPermissions, EntityType.ACCOUNT, PermissionAction.DBMON_CREATE_COLLECTOR, true);
        addPermissionToSet(dbMonAdministratorPermissions, EntityType.APPLICATION, PermissionAction.CREATE_EVENTS, true);
        dbMonAdministratorPermissions.addAll(setupKRoleAdminMigratedPermissions());
        return dbMonAdministratorPermissions;
    }

    // Universal Agent Administrator: CONFIG_UA and VIEW_UA on the account and CREATE_EVENTS on
    // applications, over the kRole admin base.
    private AccountRole setupUaAdminRole() {
        AccountRole accountRole = createAccountRole("Universal Agent Administrator",
                "Can configure Universal Agent and view data.", true);
        Set<Permission> permissions = setupUaAdministratorPermissions();
        accountRole.setPermissions(permissions.toArray(new Permission[permissions.size()]));
        return accountRole;
    }

    private Set<Permission> setupUaAdministratorPermissions() {
        Set<Permission> uaAdministratorPermissions = new HashSet<Permission>();
        addPermissionToSet(uaAdministratorPermissions, EntityType.ACCOUNT, PermissionAction.CONFIG_UA, true);
        addPermissionToSet(uaAdministratorPermissions, EntityType.ACCOUNT, PermissionAction.VIEW_UA, true);
        addPermissionToSet(uaAdministratorPermissions, EntityType.APPLICATION, PermissionAction.CREATE_EVENTS, true);
        uaAdministratorPermissions.addAll(setupKRoleAdminMigratedPermissions());
        return uaAdministratorPermissions;
    }

    // Returns the kRole admin base extended with view, edit and delete on applications and both
    // dashboard kinds, and every application configuration action PermissionAction lists. It also
    // adds server and database monitoring views and account-level create, war room, report and
    // federation rights. Administrator and Account Administrator each call it and get their own
    // set.
    private Set<Permission> setupAdministratorPermissions() {
        // this method is used to setup full admin permission exclude
        // permissions which only for account administrator

        Set<Permission> administratorPermissions = setupKRoleAdminMigratedPermissions();

        // Additional permissions for full administrator
        addPermissionToSet(administratorPermissions, EntityType.APPLICATION, PermissionAction.VIEW, true);
        addPermissionToSet(administratorPermissions, EntityType.APPLICATION, PermissionAction.DELETE, true);
        addPermissionToSet(administratorPermissions, EntityType.APPLICATION, PermissionAction.DELETE_METRICS, true);
        addPermissionToSet(administratorPermissions, EntityType.DASHBOARD, PermissionAction.VIEW, true);
        addPermissionToSet(administratorPermissions, EntityType.DASHBOARD, PermissionAction.EDIT, true);
        addPermissionToSet(administratorPermissions, EntityType.DASHBOARD, PermissionAction.DELETE, true);
        addPermissionToSet(administratorPermissions, EntityType.DASHBOARD_V4, PermissionAction.VIEW, true);
        addPermissionToSet(administratorPermissions, EntityType.DASHBOARD_V4, PermissionAction.EDIT, true);
        addPermissionToSet(administratorPermissions, EntityType.DASHBOARD_V4, PermissionAction.DELETE, true);

        // The same action list is what mapNonDefaultAccountRoleToLegacyRoles tests when deciding
        // whether a custom role maps to legacy user.
        for (PermissionAction action : PermissionAction.getApplicationConfigurationPermissionActions()) {
            addPermissionToSet(administratorPermissions, EntityType.APPLICATION, action, true);
        }

        addPermissionToSet(administratorPermissions, EntityType.APPLICATION, PermissionAction.CONFIG_SIM, true);
        addPermissionToSet(administratorPermissions, EntityType.APPLICATION, PermissionAction.VIEW_SIM, true);
        addPermissionToSet(administratorPermissions, EntityType.APPLICATION, PermissionAction.VIEW_DBMON_UI, true);

        addPermissionToSet(administratorPermissions, EntityType.ACCOUNT, PermissionAction.CREATE_APPLICATIONS, true);
        addPermissionToSet(administratorPermissions, EntityType.ACCOUNT, PermissionAction.CREATE_DASHBOARDS, true);
        addPermissionToSet(administratorPermissions, EntityType.ACCOUNT, PermissionAction.VIEW_BUSINESS_FLOW, true);
        addPermissionToSet(administratorPermissions, EntityType.ACCOUNT, PermissionAction.CREATE_WAR_ROOMS, true);
        addPermissionToSet(administratorPermissions, EntityType.ACCOUNT, PermissionAction.CONFIG_SCHEDULED_REPORTS, true);
        addPermissionToSet(administratorPermissions, EntityType.ACCOUNT, PermissionAction.VIEW_SCHEDULED_REPORTS, true);
        addPermissionToSet(administratorPermissions, EntityType.ACCOUNT, PermissionAction.CONFIG_FEDERATION, true);

        return administratorPermissions;
    }

   // Holds only GET_ACCESS_KEY on the account; used by Account Administrator alone.
   private Set<Permission> setupKRoleSuperAdminMigratedPermissions() {
        Set<Permission> kRoleSuperAdminMigratedPermissions = new HashSet<Permission>();
        addPermissionToSet(kRoleSuperAdminMigratedPermissions, EntityType.ACCOUNT,
                PermissionAction.GET_ACCESS_KEY, true);
        return kRoleSuperAdminMigratedPermissions;
    }

    // Every caller in this bean passes readonly true, which marks the built role as a default. The
    // public createAccountRole(AccountRole) rejects read-only input.
    private AccountRole createAccountRole(String name, String description, boolean readonly) {
        AccountRole role = new AccountRole();
        role.setReadonly(readonly);
        role.setName(name);
        role.setDescription(description);
        return role;
    }

    // Creates the permission and adds it to the given set; whether an equal permission already
    // present is kept once depends on the set's equality rules.
    private void addPermissionToSet(Set<Permission> permissions, EntityType entityType, PermissionAction permissionAction, boolean allowed) {
        Permission permission = createPermission(entityType, permissionAction, allowed);
        permissions.add(permission);
    }

    // Builds a permission whose affected entity is the whole entity type, since EntityDefinition
    // is built from the type alone, with the given action and allow flag. Every default grant in
    // this bean is type-wide and allowed.
    private Permission createPermission(EntityType entityType, PermissionAction action, boolean allowed) {
        Permission permission = new Permission();
        permission.setAffectedEntity(new EntityDefinition(entityType));
        permission.setAction(action);
        permission.setAllowed(allowed);
        return permission;
    }

    // DB Monitoring User has no permissions set. Its only effect comes from the name match in
    // USER_TO_KROLE_MAPPING, which maps it to legacy user.
    private AccountRole setupDBMonUserRole() {
        AccountRole accountRole = createAccountRole("DB Monitoring User", "Can view Database Monitoring data.",
                true);
        return accountRole;
    }

    // Analytics Administrator: application VIEW and CREATE_EVENTS plus nine account-level
    // ANALYTICS_ actions. The name is in neither mapping set, so the role gets no legacy role.
    private AccountRole setupAnalyticsAdminRole() {
        AccountRole analyticsAdminRole = createAccountRole("Analytics Administrator",
                "Can configure Analytics data.", true);
        Set<Permission> analyticsAdminPermissions = new HashSet<Permission>();
        addPermissionToSet(analyticsAdminPermissions, EntityType.APPLICATION, PermissionAction.VIEW, true);
        addPermissionToSet(analyticsAdminPermissions, EntityType.APPLICATION, PermissionAction.CREATE_EVENTS, true);
        addPermissionToSet(analyticsAdminPermissions, EntityType.ACCOUNT, PermissionAction.ANALYTICS_MANAGE_METRICS, true);
        addPermissionToSet(analyticsAdminPermissions, EntityType.ACCOUNT, PermissionAction.ANALYTICS_MANAGE_API_KEYS, true);
        addPermissionToSet(analyticsAdminPermissions, EntityType.ACCOUNT, PermissionAction.ANALYTICS_MANAGE_FIELDS, true);
        addPermissionToSet(analyticsAdminPermissions, EntityType.ACCOUNT, PermissionAction.ANALYTICS_CREATE_DASHBOARD, true);
        addPermissionToSet(analyticsAdminPermissions, EntityType.ACCOUNT, PermissionAction.ANALYTICS_MANAGE_ACCESS_FILTERS, true);
        addPermissionToSet(analyticsAdminPermissions, EntityType.ACCOUNT, PermissionAction.ANALYTICS_VIEW_UI, true);
        addPermissionToSet(analyticsAdminPermissions, EntityType.ACCOUNT, PermissionAction.ANALYTICS_MANAGE_CENTRALIZED_LOG_CONFIG, true);
        addPermissionToSet(analyticsAdminPermissions, EntityType.ACCOUNT, PermissionAction.ANALYTICS_MANAGE_BUSINESS_JOURNEYS, true);
        addPermissionToSet(analyticsAdminPermissions, EntityType.ACCOUNT, PermissionAction.ANALYTICS_MANAGE_EXPERIENCE_LEVEL_CONFIG, true);
        analyticsAdminRole.setPermissions(analyticsAdminPermissions.toArray(new Permission[analyticsAdminPermissions.size()]));
        return analyticsAdminRole;
    }

    // Server Monitoring User: name and description only; it maps to legacy user by name.
    private AccountRole setupSimUserRole() {
        AccountRole accountRole = createAccountRole("Server Monitoring User", "Can view Server Visibility data.", true);
        return accountRole;
    }

    // Universal Agent User: VIEW_UA alone; it maps to legacy user by name.
    private AccountRole setupUaUserRole() {
        AccountRole accountRole = createAccountRole("Universal Agent User", "Can view Universal Agent data.", true);
        Permission viewUA = createPermission(EntityType.ACCOUNT, PermissionAction.VIEW_UA, true);
        accountRole.setPermissions(new Permission[] { viewUA });
        return accountRole;
    }

    // The role the federation keys of the account are given (FederationConfigManager), which a
    // friend controller's calls must carry. Not in either mapping set, so it gets no legacy role.
    private AccountRole setupFederationAdminRole() {
        AccountRole accountRole = createAccountRole(DefaultAccountRole.FEDERATION_ADMIN.getFullName(),
                "Can configure federation.", true);
        Permission configFederation = createPermission(EntityType.ACCOUNT, PermissionAction.CONFIG_FEDERATION, true);
        accountRole.setPermissions(new Permission[] { configFederation });
        return accountRole;
    }

    // Builds only the name and description of Support User; setupSupportAccountRole attaches the
    // permissions.
    private AccountRole getSupportAccountRole() {
        AccountRole accountRole = createAccountRole("Support User",
                "Can view applications and dashboards with read only permissions.", true);
        return accountRole;
    }

    /* (non-Javadoc)
     * @see com.fenvetra.ee.controller.api.services.model.IAccountRoleManager#createAccountRole(com.fenvetra.ee.controller.api.dto.AccountRole)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AccountRole createAccountRole(AccountRole object) throws ServerException {
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, true);

        //Custom roles are not allowed to be readonly
        if (object.isReadonly()) {
            // Read-only is reserved for roles built by createDefaultAccountRolesInternal.
            // Accepting it here would create a custom role that validateOnUpdate and
            // validateOnDelete then refuse to change or delete.
            throw new IllegalOperationException(
                    "It is illegal to create a read-only role since that is reserved for the default built-in roles");
        }

        // Permissions handled by mdsRBACAdminService are taken from the role before it is
        // persisted and kept in permissionsForMds; only what remains on the role is saved by
        // _create.
        Collection<Permission> permissionsForMds = mdsRBACAdminService.removeMdsPermissionsFromRole(object);
        AccountRole result = _create(object);

        //Audit
        String message = "Account role [" + object.getName() + "] has been created.";
        // The audit record uses the incoming object's name and id; the mds permission audit is
        // written separately below.
        new AuditInfo().setEntityType(EntityType.ACCOUNT_ROLE).setEntityId(object.getId()).setEntityName(object.getName())
                .setAuditAction(AuditAction.OBJECT_CREATED).setMessage(message).audit();

        // The split-off permissions are added back to the returned DTO so the caller sees the full
        // set; nothing changes when there are none.
        mergeMdsPermissionsIntoAccountRole(result, permissionsForMds);
        // For a new role every mds permission is audited as added, since the old list is empty.
        // The listener then sends the role to mdsRBACAdminService once the transaction commits.
        if (result != null) {
            auditMdsPermissionChanges(result, Collections.<Permission>emptyList(), permissionsForMds);
            registerCreateOrUpdateRoleTransactionListener(result);
        }
        return result;
    }

    // Holder for the four permission collectors filled by validateAccountRolePermissionSets and
    // read by the legacy mapping code.
    private static class Permissions {
        /**
         * The global level permissions.
         */
        public GlobalConfigurationPermissions globalConfigPermissions;
        public DashboardPermissions dashboardPermissions;
        public ApplicationPermissions applicationPermissions;
        public DashboardV4Permissions dashboardV4Permissions;
    }

    // Create-time hook. It checks that specific entities named by the role's permissions exist,
    // validates each permission set, then applies the legacy mapping to the new entity.
    @Override
    protected void setPostCustomCreateProperties(AccountRoleEntity entity) throws ServerException {
        Permissions permissions = validatePermissionsInAccountRole(entity);
        mapAccountRoleToLegacyRoles(entity, permissions);
    }

    /* (non-Javadoc)
     * @see com.fenvetra.ee.controller.api.services.model.IAccountRoleManager#updateAccountRole(com.fenvetra.ee.controller.api.dto.AccountRole)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AccountRole updateAccountRole(AccountRole object) throws ServerException {
        // Same permission gate as create. The work is in updateAccountRoleInternal, which
        // forceUpdate also reaches without this check.
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, true);
        return updateAccountRoleInternal(object);
    }

    // Update sequence: read the role's stored mds permissions, split the incoming mds permissions
    // off the DTO, save the rest with _update, audit, and merge the mds permissions back. It then
    // audits their difference and queues the push to mdsRBACAdminService. The read comes first so
    // the diff compares the stored mds state with the new one.
    private AccountRole updateAccountRoleInternal(AccountRole object) throws ServerException {
        AccountEntity account = _getCurrentAccount();
        List<Permission> permissionsFromMds = mdsRBACAdminService.getRolePermissionsFromMds(account.getId(), object);

        Collection<Permission> permissionsForMds = mdsRBACAdminService.removeMdsPermissionsFromRole(object);
        AccountRole result = _update(object);

        //Audit
        String message = "Account role [" + object.getName() + "] has been updated.";
        new AuditInfo().setEntityType(EntityType.ACCOUNT_ROLE).setEntityId(object.getId()).setEntityName(object.getName())
                .setAuditAction(AuditAction.OBJECT_UPDATED).setMessage(message).audit();

        mergeMdsPermissionsIntoAccountRole(result, permissionsForMds);
        if (result != null) {
            auditMdsPermissionChanges(result, permissionsFromMds, permissionsForMds);
            registerCreateOrUpdateRoleTransactionListener(result);
        }
        return result;
    }

    // Adds permissions to an existing role, read-only ones included, without the ADMINISTER_RBAC
    // check. Existing and new permissions are merged into one set and the result is saved through
    // forceUpdate.
    @Override
    public void forceUpdateAccountRoleInternal(String roleName, Permission[] permissions) throws ServerException {
        AccountRole accountRole = _getByName(roleName, null);
        // Ensures that duplicate entries are removed
        Set<Permission> permissionSet = new HashSet<>();
        // Append new permissions
        permissionSet.addAll(Arrays.asList(accountRole.getPermissions()));
        permissionSet.addAll(Arrays.asList(permissions));
        accountRole.setPermissions(permissionSet.toArray(new Permission[permissionSet.size()]));
        forceUpdate(accountRole);
    }

    // Sets the per-thread bypass, runs the normal update path and restores FALSE in finally, even
    // when the update throws.
    private void forceUpdate(AccountRole accountRole) throws ServerException {
        try {
            DISABLE_READ_ONLY_CHECK.set(Boolean.TRUE);
            updateAccountRoleInternal(accountRole);
        } finally {
            DISABLE_READ_ONLY_CHECK.set(Boolean.FALSE);
        }
    }

    // Rejects updates to read-only roles unless the current thread is inside forceUpdate. Example:
    // updateAccountRole on Administrator throws IllegalOperationException.
    // forceUpdateAccountRoleInternal with the name Administrator passes this check because the
    // flag is TRUE.
    @Override
    protected void validateOnUpdate(AccountRole object, AccountRoleEntity existingEntity) throws ServerException {
        if (existingEntity.isReadonly() && Boolean.FALSE.equals(DISABLE_READ_ONLY_CHECK.get())) {
            throw new IllegalOperationException("Role [" + existingEntity.getName()
                    + "] cannot be updated since it is read-only");
        }
    }

    // Update-time hook. It revalidates the saved entity, reapplies the legacy mapping and clears
    // every user's cached permissions.
    @Override
    protected void validatePostUpdate(AccountRoleEntity entity) throws ServerException {
        Permissions permissions = validatePermissionsInAccountRole(entity);
        mapAccountRoleToLegacyRoles(entity, permissions);

        // Must clear the cache for all the entities ( constraint of the
        // legacy roles has been changed for the role )
        List<UserEntity> userEntities = userManager.getAllUsersInternal();
        permissionsManager.clearUserPermissionsCaches(AEntity.getIds(userEntities));
    }

    // Read-only roles are mapped by name alone and custom roles by the permissions they hold; both
    // branches only add mappings.
    private void mapAccountRoleToLegacyRoles(AccountRoleEntity entity, Permissions permissions) throws ServerException {
        if (entity.isReadonly()) {
            mapDefaultAccountRoleToLegacyRole(entity);
        } else {
            mapNonDefaultAccountRoleToLegacyRoles(entity, permissions);
        }
    }

    // Name-to-legacy-role table for default roles, looked up by name among all roles from
    // userManager. Example: Server Monitoring User is in USER_TO_KROLE_MAPPING and maps to user.
    // Analytics Administrator, Support User and the federation role match no branch and get no
    // legacy role.
    private void mapDefaultAccountRoleToLegacyRole(AccountRoleEntity entity) throws ServerException {
        //Map the default roles to legacy roles
        Set<RoleEntity> allLegacyRoles = userManager.getAllRolesInternal();
        String name = entity.getName();
        // Account Administrator is tested first and alone maps to super-admin; it is in neither
        // mapping set.
        if ("Account Administrator".equals(name)) {
            entity.mapToLegacyRole(AConfigEntity.getAConfigEntityByName(allLegacyRoles, "super-admin"));
        } else if (ADMIN_TO_KROLE_MAPPING.contains(name)) {
            entity.mapToLegacyRole(AConfigEntity.getAConfigEntityByName(allLegacyRoles, "admin"));
        } else if (USER_TO_KROLE_MAPPING.contains(name)) {
            entity.mapToLegacyRole(AConfigEntity.getAConfigEntityByName(allLegacyRoles, "user"));
        } else if ("Dashboard Viewer".equals(name)) {
            entity.mapToLegacyRole(AConfigEntity.getAConfigEntityByName(allLegacyRoles, "dashboard-viewer"));
        } else if ("Workflow Executor".equals(name)) {
            entity.mapToLegacyRole(AConfigEntity.getAConfigEntityByName(allLegacyRoles, "workflow-executor"));
        }
    }

    // Picks the legacy roles of a custom role from its grants, with user taking precedence over
    // dashboard-viewer and workflow-executor decided on its own. User is granted on the first hit
    // among: CREATE_APPLICATIONS or CREATE_DASHBOARDS; VIEW on all applications; VIEW on one
    // application; an application configuration action on all applications or on one application;
    // a component configuration action on one component. The dashboard sets are checked only if
    // none of these hit.
    private void mapNonDefaultAccountRoleToLegacyRoles(AccountRoleEntity entity, Permissions permissions)
            throws ServerException {
        GlobalConfigurationPermissions globalConfigPermissions = permissions.globalConfigPermissions;
        ApplicationPermissions applicationPermissions = permissions.applicationPermissions;
        DashboardPermissions dashboardPermissions = permissions.dashboardPermissions;

        Set<RoleEntity> allLegacyRoles = userManager.getAllRolesInternal();
        //Map the custom roles to the legacy roles
        // Roles with view or config permissions are mapped to the legacy user role
        boolean mappedToUser = false;
        // Example: a custom role whose only grant is EXECUTE_WORKFLOWS on the account gets
        // workflow-executor and nothing else.
        if (!globalConfigPermissions.isEmpty()) {
            if (globalConfigPermissions.isActionAllowed(PermissionAction.EXECUTE_WORKFLOWS)) {
                entity.mapToLegacyRole(AConfigEntity.getAConfigEntityByName(allLegacyRoles,
                        "workflow-executor"));
            }

            // Either create right alone gives legacy user, and then every application and
            // dashboard check below is skipped.
            if (globalConfigPermissions.isActionAllowed(PermissionAction.CREATE_APPLICATIONS)
                    || globalConfigPermissions.isActionAllowed(PermissionAction.CREATE_DASHBOARDS)) {
                entity.mapToLegacyRole(AConfigEntity.getAConfigEntityByName(allLegacyRoles, "user"));
                mappedToUser = true;
            }
        }

        // Application checks run only if no create right matched and the role has any application
        // or component permission. The type-wide EntityDefinition stands for all applications.
        if (!mappedToUser && !applicationPermissions.isEmpty()) {
            EntityDefinition affectedEntity = new EntityDefinition(EntityType.APPLICATION);
            if (applicationPermissions.isActionAllowed(affectedEntity, PermissionAction.VIEW)) {
                entity.mapToLegacyRole(AConfigEntity.getAConfigEntityByName(allLegacyRoles, "user"));
                mappedToUser = true;
            }
            // Check if application specific.
            if (!mappedToUser) {
                // Per-application grants: VIEW on one application is enough. Example: VIEW allowed
                // on a single application id gives the role legacy user even though it cannot see
                // the others.
                Set<EntityDefinition> applications = applicationPermissions.getApplicationsWithPermissionsSet();
                for (EntityDefinition appAffectedEntity : applications) {
                    if (applicationPermissions.isActionAllowed(appAffectedEntity, PermissionAction.VIEW)) {
                        entity.mapToLegacyRole(AConfigEntity.getAConfigEntityByName(allLegacyRoles, "user"));
                        mappedToUser = true;
                        break;
                    }
                }
            }

            // Without any view grant, configuration rights also lead to user: first type-wide,
            // then per application, then per component.
            if (!mappedToUser) {
                for (PermissionAction action : PermissionAction.getApplicationConfigurationPermissionActions()) {
                    if (applicationPermissions.isActionAllowed(affectedEntity, action)) {
                        entity.mapToLegacyRole(AConfigEntity.getAConfigEntityByName(allLegacyRoles, "user"));
                        mappedToUser = true;
                        break;
                    }
                }
                if (!mappedToUser) { // stop loop earlier
                    Set<EntityDefinition> applications = applicationPermissions.getApplicationsWithPermissionsSet();
                    for (EntityDefinition appAffectedEntity : applications) {
                        for (PermissionAction action : PermissionAction.getApplicationConfigurationPermissionActions()) {
                            if (applicationPermissions.isActionAllowed(appAffectedEntity, action)) {
                                entity.mapToLegacyRole(AConfigEntity.getAConfigEntityByName(allLegacyRoles, "user"));
                                mappedToUser = true;
                                break;
                            }
                        }
                        if (mappedToUser) { // stop loop earlier
                            break;
                        }
                    }
                }
                // Component grants are tested against the component configuration action list, not
                // the application one.
                if (!mappedToUser) { // stop loop earlier
                    Set<EntityDefinition> components = applicationPermissions.getComponentsWithPermissionsSet();
                    for (EntityDefinition compAffectedEntity : components) {
                        for (PermissionAction action : PermissionAction.getApplicationComponentConfigurationPermissionActions()) {
                            if (applicationPermissions.isActionAllowed(compAffectedEntity, action)) {
                                entity.mapToLegacyRole(AConfigEntity.getAConfigEntityByName(allLegacyRoles, "user"));
                                mappedToUser = true;
                                break;
                            }
                        }
                        if (mappedToUser) { // stop loop earlier
                            break;
                        }
                    }
                }
            }
        }

        // Dashboard checks apply only to roles not already mapped to user. Example: a role whose
        // only grant is VIEW on one dashboard fails the type-wide test, finds that dashboard in
        // getDashboardsWithPermissionsSet and gets dashboard-viewer.
        if (!mappedToUser && !dashboardPermissions.isEmpty()) {
            EntityDefinition affectedEntity = new EntityDefinition(EntityType.DASHBOARD);
            // Check if dashboard is allowed generally.
            if (dashboardPermissions.isActionAllowed(affectedEntity, PermissionAction.VIEW)) {
                entity.mapToLegacyRole(AConfigEntity.getAConfigEntityByName(allLegacyRoles, "dashboard-viewer"));
            } else {
                Set<EntityDefinition> dashboards = dashboardPermissions.getDashboardsWithPermissionsSet();
                for (EntityDefinition dashboardSpecificAffectedEntity : dashboards) {
                    if (dashboardPermissions.isActionAllowed(dashboardSpecificAffectedEntity, PermissionAction.VIEW)) {
                        entity.mapToLegacyRole(AConfigEntity.getAConfigEntityByName(allLegacyRoles, "dashboard-viewer"));
                        break;
                    }
                }
            }
        }

        DashboardV4Permissions dashboardV4Permissions = permissions.dashboardV4Permissions;
        // Dashboard v4 grants are checked the same way and also lead to dashboard-viewer; if both
        // dashboard kinds match, mapToLegacyRole is called twice with the same role.
        if (!mappedToUser && !dashboardV4Permissions.isEmpty()) {
            EntityDefinition affectedEntity = new EntityDefinition(EntityType.DASHBOARD_V4);
            // Check if dashboard is allowed generally.
            if (dashboardV4Permissions.isActionAllowed(affectedEntity, PermissionAction.VIEW)) {
                entity.mapToLegacyRole(AConfigEntity.getAConfigEntityByName(allLegacyRoles, "dashboard-viewer"));
            } else {
                Set<EntityDefinition> dashboards = dashboardV4Permissions.getDashboardsWithPermissionsSet();
                for (EntityDefinition dashboardSpecificAffectedEntity : dashboards) {
                    if (dashboardV4Permissions.isActionAllowed(dashboardSpecificAffectedEntity, PermissionAction.VIEW)) {
                        entity.mapToLegacyRole(AConfigEntity.getAConfigEntityByName(allLegacyRoles, "dashboard-viewer"));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Validate all the permissions in this account role are valid permissions and throw exceptions if necessary.
     *
     * @param entity The entity to validate.
     * @return the validated permission sets of the account role.
     * @throws ServerException If there were exceptions.
     */
    private Permissions validatePermissionsInAccountRole(AccountRoleEntity entity) throws ServerException {
        // The current account is looked up once and converted to its proto form for
        // validateEntityDefinition; with no current account, null is passed.
        AccountEntity account = _getCurrentAccount();
        AccountProto.Account proto = account == null ? null : account.toProto();
        for (PermissionEntity permission : entity.getPermissions()) {
            EntityDefinition affectedEntity = permission.getAffectedEntity();
            // Only permissions with an entity id above zero are checked for existence; ids of zero
            // or below skip the check. A missing entity surfaces as IllegalObjectStateException,
            // with the original error as the cause.
            if (affectedEntity.getEntityId() > 0) {
                try {
                    validateEntityDefinition(affectedEntity, false, proto);
                } catch (ServerException e) {
                    throw new IllegalObjectStateException("Affected entity [" + affectedEntity
                            + "] assigned to permission does not exist", e);
                }
            }
        }
        // Existence is checked before the sets are validated, so a dangling reference is reported
        // ahead of any set rule.
        return validateAccountRolePermissionSets(entity);
    }

    // Gives every permission of the role to each of the four collectors, lets each validate its
    // own set, and returns them together. ApplicationPermissions alone is built with
    // metadataCache. Any validatePermissionSet failure propagates and aborts the caller.
    private Permissions validateAccountRolePermissionSets(AccountRoleEntity entity) throws ServerException {
        GlobalConfigurationPermissions globalConfigPermissions = new GlobalConfigurationPermissions();
        ApplicationPermissions applicationPermissions = new ApplicationPermissions(metadataCache);
        DashboardPermissions dashboardPermissions = new DashboardPermissions();
        DashboardV4Permissions dashboardV4Permissions = new DashboardV4Permissions();

        for (PermissionEntity permission : entity.getPermissions()) {
            globalConfigPermissions.addPermission(permission);
            applicationPermissions.addPermission(permission);
            dashboardPermissions.addPermission(permission);
            dashboardV4Permissions.addPermission(permission);
        }

        // Validation runs in a fixed order (global, application, dashboard, dashboard v4), so the
        // first failing set decides which error is thrown.
        globalConfigPermissions.validatePermissionSet();
        applicationPermissions.validatePermissionSet();
        dashboardPermissions.validatePermissionSet();
        dashboardV4Permissions.validatePermissionSet();
        Permissions permissions = new Permissions();
        permissions.globalConfigPermissions = globalConfigPermissions;
        permissions.applicationPermissions = applicationPermissions;
        permissions.dashboardPermissions = dashboardPermissions;
        permissions.dashboardV4Permissions = dashboardV4Permissions;
        return permissions;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.model.IAccountRoleManager#deleteAccountRole(long[])
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAccountRole(long... ids) throws ServerException {
        //Need to make sure that there are no users / groups that have this role
        deleteAccountRoleInternal(ids, false);
    }

    // Deletes roles by id and queues their removal from mdsRBACAdminService after commit. With
    // skipDeleteValidation false, each role goes through _delete, the standard path. With true,
    // deleteEntitiesHelper removes it directly, which is how purgeAllForAccount removes read-only
    // and still-assigned roles.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAccountRoleInternal(long[] ids, boolean skipDeleteValidation) throws ServerException {
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, true);

        EntityManager em = getEntityManager();
        List<AccountRoleEntity> accountRoleEntities = new ArrayList<>();
        // Ids that match no role are skipped without error and get neither an audit record nor an
        // mds deletion.
        for (long id : ids) {
            //Need to unlink from users first before we can delete the account role
            AccountRoleEntity roleEntity = em.find(AccountRoleEntity.class, id);

            // If the role could not be found no audit entry will be registered
            if (roleEntity != null) {
                accountRoleEntities.add(roleEntity);
                // de-link the role from deleted groups and users
                roleEntity.unlinkFromDeletedGroups(em);
                // Links to groups and users marked deleted are removed first. Those members are
                // already ignored by the id queries behind validateOnDelete, so only live members
                // can block the delete.
                roleEntity.unlinkFromDeletedUsers(em);
               
                // Bulk deletion by id skips the base class delete path and the checks in
                // validateOnDelete.
                if (skipDeleteValidation) {
                    deleteEntitiesHelper.deleteEntities(AccountRoleEntity.class, Collections.singleton(id), em);
                } else {
                    // Standard deletion validation should occur
                    _delete(id);
                }

                //Audit
                String message = "Account role [" + roleEntity.getName() + "] has been deleted.";
                // The audit is written after the delete from the entity loaded before it, so its
                // name and id are still at hand.
                new AuditInfo().setEntityType(EntityType.ACCOUNT_ROLE).setEntityId(roleEntity.getId())
                        .setEntityName(roleEntity.getName()).setAuditAction(AuditAction.OBJECT_DELETED).setMessage(message).audit();
            }
        }
        // Only the roles actually found are passed. In purge mode the listener ignores that list
        // and deletes every mds role it lists for the account key.
        registerDeleteRoleTransactionListener(_getCurrentAccount(), accountRoleEntities, skipDeleteValidation);
    }

    // Refusal checks run in order: read-only, directly assigned live users, live groups, then the
    // SAML default role ids. Example: with SAML default ids [3, 9], deleting a role 9 that has no
    // members fails on the last check.
    @Override
    protected void validateOnDelete(AccountRoleEntity existingEntity) throws ServerException {
        if (existingEntity.isReadonly()) {
            throw new IllegalOperationException("Role [" + existingEntity.getName()
                    + "] cannot be deleted since it is read-only");
        }

        // Users who hold the role only through a group are not counted here; the group check below
        // covers them.
        if (getUserIdsForAccountRole(existingEntity.getId()).length > 0) {
            throw new IllegalOperationException("Role [" + existingEntity.getName()
                    + "] cannot be deleted since there are Users assigned to the role");
        }

        if (getGroupIdsForAccountRole(existingEntity.getId()).length > 0) {
            throw new IllegalOperationException("Role [" + existingEntity.getName()
                    + "] cannot be deleted since there are Groups assigned to the role");
        }

        SAMLAuthenticationConfig samlConfig = samlManager.getSAMLAuthenticationConfig();
        if (samlConfig != null) {
            long[] accountRoleIds = samlConfig.getDefaultAccountRoleIds();
            if (accountRoleIds != null && accountRoleIds.length > 0) {
                // Boxes the primitive id array into a set to test whether the role id is among the
                // SAML defaults.
                Set<Long> accountRoleIdSet = new HashSet<>(Arrays.asList(ArrayUtils.toObject(accountRoleIds)));
                if (accountRoleIdSet.contains(existingEntity.getId())) {
                    throw new IllegalOperationException("Role [" + existingEntity.getName()
                            + "] cannot be deleted since SAML is configured to assign this role to users created just-in-time on SAML authentication");
                }
            }
        }
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.model.IAccountRoleManager#getAllAccountRoleNames()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllAccountRoleNames() throws ServerException {
        return _getAllNames(null);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountRole[] getAllAccountRoles() throws ServerException {
        // Full roles with their mds permissions merged in; if reading mds fails, the roles come
        // back with only their stored permissions.
        return getWithAggregatePermissions(_getCurrentAccount(),
                _getAll(null, false));
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.model.IAccountRoleManager#getAllAccountRoleSummaries()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountRole[] getAllAccountRoleSummaries() throws ServerException {
        // Summaries come straight from the base class, without mds permissions.
        return _getAll(null, true);
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.model.IAccountRoleManager#getAllAccountRoles(long)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountRole[] getAllAccountRoles(long accountId) throws ServerException {
        // Without ADMINISTER_RBAC the caller gets null rather than an exception.
        if (!checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, false)) {
            return null;
        }
        AccountEntity currentAccount = _getCurrentAccount();
        // A non-system account may only list its own roles, while a system account may list any
        // account's. Example: current account 5 asking for account 8 gets PermissionException.
        if (!currentAccount.isSystemAccount() && currentAccount.getId() != accountId) {
            throw new PermissionException("Current user is not authorized to access account :" + accountId);
        }
        return getAllAccountRolesInternal(accountId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountRole[] getAllAccountRolesInternal(long accountId) throws ServerException {
        // Internal variant with no permission check; an unknown account id gives
        // ObjectNotFoundException.
        AccountEntity account = getEntityManager().find(AccountEntity.class, accountId);
        if (account == null) {
            throw new ObjectNotFoundException("Account not found with account id:" + accountId);
        }

        return getWithAggregatePermissions(account,
                AEntity.toDTOs(_getAllEntities(account, null), AccountRole.class));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountRole[] getAllAccountRoleSummariesInternal(long accountId) throws ServerException {
        AccountEntity account = getEntityManager().find(AccountEntity.class, accountId);
        if (account == null) {
            throw new ObjectNotFoundException("Account not found with account id:" + accountId);
        }

        // Summaries for the given account, without mds merging.
        return AEntity.toSummaryDTOs(_getAllEntities(account, null),
                AccountRole.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<AccountRoleEntity> getAllDefaultAccountRolesInternal(long accountId) throws ServerException {
        AccountEntity account = getEntityManager().find(AccountEntity.class, accountId);
        if (account == null) {
            throw new ObjectNotFoundException("Account not found with account id:" + accountId);
        }
        Collection<AccountRoleEntity> allAccountRoles = _getAllEntities(account, null);

        // Read-only roles are the built-in defaults. The list keeps the order returned by
        // _getAllEntities, and an account with none yields an empty list.
        List<AccountRoleEntity> defaultAccountRoles = new ArrayList<>(allAccountRoles.size());
        for(AccountRoleEntity accountRole: allAccountRoles) {
            if (accountRole.isReadonly()) {
                defaultAccountRoles.add(accountRole);
            }
        }
        return defaultAccountRoles;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountRole getAccountRoleByName(String roleName) throws ServerException {
        return getWithAggregatePermissions(_getCurrentAccount(),
                _getByName(roleName, null));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountRoleEntity getAccountRoleByAccountName(String accountName, String roleName) throws ServerException {
        // Requires ADMINISTER_RBAC. It returns the entity itself rather than a DTO, with no mds
        // permissions merged, or null when the account has no role of that name.
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, true);

        AccountEntity account = accountManager.internalGetAccountByName(accountName, true);
        Query query = getEntityManager().createQuery(FIND_ACCOUNT_ROLE);
        query.setParameter("account", account);
        query.setParameter("roleName", roleName);

        @SuppressWarnings("unchecked")
        List<AccountRoleEntity > accountRoles = query.getResultList();

        // If several rows match, the first is returned.
        if (!accountRoles.isEmpty()) {
            return accountRoles.get(0);
        }

        return null;
    }

    // Removes every role of the account, including rows already marked deleted or purged, through
    // the unvalidated delete path. The ADMINISTER_RBAC check in deleteAccountRoleInternal still
    // applies.
    @Override
    public void purgeAllForAccount(long accountId) throws ServerException {
        List<Long> roleIds = accountRoleDao.getAllAccountRoleIdsForAccountByIdIncludeDeletedAndPurged(accountId);
        // Unboxes the id list into the long[] that deleteAccountRoleInternal takes; an empty list
        // still registers the delete listener.
        deleteAccountRoleInternal(roleIds.stream().mapToLong(l -> l).toArray(), true);
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.model.IAccountRoleManager#getAccountRoleByAccountRoleNameOrKRoleNameCurrentAccount(java.lang.String)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountRole getAccountRoleByAccountRoleNameOrKRoleNameCurrentAccount(String roleName) throws ServerException {
        return getAccountRoleByAccountRoleNameOrKRoleNameForAccount(_getCurrentAccountName(), roleName);
    }

    @Override
    public AccountRole getAccountRoleByAccountRoleNameOrKRoleNameForAccount(String accountName, String roleName) throws ServerException {
        // System role callers pass without the RBAC check. Others need ADMINISTER_RBAC, tested
        // without throwing so that one PermissionException covers the refusal.
        if (!UserLoginContext.isSystemRole() && !checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, false)) {
            // only allow system role or users with administer role permission to execute this method.
            throw new PermissionException("User does not have permission to execute this method.");
        }
        return getAccountRoleByAccountRoleNameOrKRoleNameForAccountInternal(accountName, roleName);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @VisibleForTesting
    protected AccountRole getAccountRoleByAccountRoleNameOrKRoleNameForAccountInternal(String accountName, String roleName) throws ServerException {
        // Lookup order: a role with exactly this name wins. Otherwise, for a kRole name other than
        // system or agent, the read-only role joined to a kRole of that name is returned. Anything
        // else yields null.
        AccountEntity account = accountManager.internalGetAccountByName(accountName, true);
        Query query = getEntityManager().createQuery(FIND_ACCOUNT_ROLE);
        query.setParameter("account", account);
        query.setParameter("roleName", roleName);
        @SuppressWarnings("unchecked")
        List<AccountRoleEntity> accountRoles = query.getResultList();

        // if found a net new account role, return it.
        if (!accountRoles.isEmpty()) {
            // A direct match is returned without mds permissions merged, unlike the kRole match
            // below.
            return accountRoles.get(0).toDTO();
        }

        // if not a kRole name, return null.
        if (!KRoles.ALL_KROLE_NAMES.contains(roleName)) {
            return null;
        }

        // kRole not covered under account role.
        if ("system".equals(roleName) || "agent".equals(roleName)) {
            // The system and agent kRoles have no default account role counterpart, so they return
            // null.
            return null;
        }

        // if kRole is for default account role mapping return mapped account role.
        query = getEntityManager().createQuery(FIND_DEFAULT_ACCOUNT_ROLE_MAPPED_TO_KROLE_NAME);
        // Example: roleName admin with no role literally named admin. The query looks for
        // read-only roles joined to a role named admin; if several match, the query has no order
        // by, so which one comes first is up to the database.
        query.setParameter("account", account);
        query.setParameter("roleName", roleName);
        @SuppressWarnings("unchecked")
        List<AccountRoleEntity> accountRoleRlts = query.getResultList();
        if (!accountRoleRlts.isEmpty()) {
            return getWithAggregatePermissions(account, accountRoleRlts.get(0).toDTO());
        }

        return null;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.model.IAccountRoleManager#getAccountRoleById(long)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountRole getAccountRoleById(long id) throws ServerException {
        // Full role by id, with mds permissions merged in when they can be read.
        return getWithAggregatePermissions(_getCurrentAccount(),
                _getById(id, null));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountRole getAccountRoleSummaryById(long id) throws ServerException {
        // Summary by id from the base class, with no mds merging.
        return _getById(id, null, true);
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.model.IAccountRoleManager#getGroupIdsForAccountRole(long)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long[] getGroupIdsForAccountRole(long accountRoleId) throws ServerException {
        // Throws ObjectNotFoundException for an unknown role id before querying members.
        getValidatedAccountRoleById(accountRoleId);
        Query query = getEntityManager().createQuery(FIND_GROUP_IDS_MAPPED_TO_ACCOUNT_ROLE);
        query.setParameter("accountRoleId", accountRoleId);
        @SuppressWarnings("unchecked")
        List<Long> groupIds = query.getResultList();
        // Converts the boxed result list to long[]; a role with no groups gives an empty array.
        return ArrayUtils.toPrimitive(groupIds.toArray(new Long[groupIds.size()]));
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.model.IAccountRoleManager#getUserIdsForAccountRole(long)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long[] getUserIdsForAccountRole(long accountRoleId) throws ServerException {
        getValidatedAccountRoleById(accountRoleId);
        // Only direct user links are returned, not users holding the role through a group; this is
        // what validateOnDelete counts.
        Query query = getEntityManager().createQuery(FIND_USER_IDS_MAPPED_DIRECTLY_TO_ACCOUNT_ROLE);
        query.setParameter("accountRoleId", accountRoleId);
        @SuppressWarnings("unchecked")
        List<Long> userIds = query.getResultList();
        return ArrayUtils.toPrimitive(userIds.toArray(new Long[userIds.size()]));
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.model.IAccountRoleManager#addAccountRoleToUsers(long, long[])
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void addAccountRoleToUsers(long accountRoleId, long... userIds) throws ServerException {
        // Adds the role to users. Every id is resolved before any change, so one unknown id throws
        // ObjectNotFoundException before any user gets the role. A null id array is treated as
        // empty.
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, true);
        AccountRoleEntity accountRole = getValidatedAccountRoleById(accountRoleId);
        List<UserEntity> users = new ArrayList<UserEntity>();
        if (userIds != null) {
            for (long userId : userIds) {
                UserEntity user = userManager.getUserEntityById(userId);
                if (user == null) {
                    throw new ObjectNotFoundException("User with id:" + userId + " was not found");
                }
                users.add(user);
                // Each user entity gets an audit session attached before addAccountRole changes
                // it.
                auditLogService.attachAuditSession(user);
            }
        }

        // One timestamp is shared by all audit records of this call.
        long auditTime = ClockUtils.getCurrentTime();
        for (UserEntity user : users) {
            user.addAccountRole(accountRole);

            //Audit
            String message = "User [" + user.getName() + "] has been added account role [" + accountRole.getName() + "].";
            // Two records per user, one filed under the role and one under the user, with the same
            // message.
            new AuditInfo().setEntityType(EntityType.ACCOUNT_ROLE).setEntityId(accountRole.getId())
                    .setEntityName(accountRole.getName()).setAuditAction(AuditAction.USER_ADD_ACCOUNT_ROLE).setTimestamp(auditTime)
                    .setMessage(message).audit();
            new AuditInfo().setEntityType(EntityType.USER).setEntityId(user.getId()).setEntityName(user.getName())
                    .setAuditAction(AuditAction.USER_ADD_ACCOUNT_ROLE).setTimestamp(auditTime).setMessage(message).audit();
        }
        // Only the permission caches of the users just changed are cleared.
        permissionsManager.clearUserPermissionsCaches(AEntity.getIds(users));

        // The mds membership push waits for commit; accountRole.getAccount() supplies the account
        // key.
        registerAddUserToRoleTransactionListener(accountRole.getAccount(), users, accountRole);
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.model.IAccountRoleManager#removeAccountRoleFromUsers(long, long[])
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void removeAccountRoleFromUsers(long accountRoleId, long... userIds) throws ServerException {
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, true);
        AccountRoleEntity accountRole = getValidatedAccountRoleById(accountRoleId);
        List<UserEntity> users = new ArrayList<UserEntity>();
        if (userIds != null) {
            for (long userId : userIds) {
                UserEntity user = userManager.getUserEntityById(userId);
                if (user == null) {
                    throw new ObjectNotFoundException("User with id:" + userId + " was not found");

                }
                // Removal also requires each user to hold the role directly; otherwise
                // IllegalObjectStateException is thrown before any user is changed.
                if (!user.getAccountRoles().contains(accountRole)) {
                    throw new IllegalObjectStateException("User with id:" + userId + " does not contain role");
                }
                users.add(user);
                auditLogService.attachAuditSession(user);
            }
        }
        long auditTime = ClockUtils.getCurrentTime();
        for (UserEntity user : users) {
            user.removeAccountRole(accountRole);

            //Audit
            String message = "User [" + user.getName() + "] has been removed from account role [" + accountRole.getName() + "].";
            new AuditInfo().setEntityType(EntityType.ACCOUNT_ROLE).setEntityId(accountRole.getId())
                    .setEntityName(accountRole.getName()).setAuditAction(AuditAction.USER_REMOVE_ACCOUNT_ROLE)
                    .setTimestamp(auditTime).setMessage(message).audit();
            new AuditInfo().setEntityType(EntityType.USER).setEntityId(user.getId()).setEntityName(user.getName())
                    .setAuditAction(AuditAction.USER_REMOVE_ACCOUNT_ROLE).setTimestamp(auditTime).setMessage(message).audit();
        }
        permissionsManager.clearUserPermissionsCaches(AEntity.getIds(users));
        registerRemoveUserFromRoleTransactionListener(accountRole.getAccount(), users, accountRole);
    }

    /* (non-Javadoc)
     * @see com.fenvetra.ee.controller.api.services.model.IAccountRoleManager#addAccountRoleToGroups(long, long[])
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void addAccountRoleToGroups(long accountRoleId, long... groupIds) throws ServerException {
        // Adds the role to groups. As in the user variant, all ids are resolved before any group
        // is changed.
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, true);
        AccountRoleEntity accountRole = getValidatedAccountRoleById(accountRoleId);
        List<GroupEntity> groups = new ArrayList<GroupEntity>();
        if (groupIds != null) {
            for (long groupId : groupIds) {
                GroupEntity group = groupManager.getGroupEntityById(groupId);
                if (group == null) {
                    throw new ObjectNotFoundException("Group with id:" + groupId + " was not found");

                }
                groups.add(group);
                auditLogService.attachAuditSession(group);
            }
        }

        // Members of all touched groups are gathered in one set, so each user's cache is cleared
        // once. Example: groups with users {10, 11} and {11, 12} clear users 10, 11 and 12.
        Set<Long> userIdsPermissionsCacheClear = new HashSet<Long>();
        long auditTime = ClockUtils.getCurrentTime();
        for (GroupEntity group : groups) {
            group.addAccountRole(accountRole);

            Collection<Long> userIdsInGroup = groupManager.getUserIdsInGroup(group.getId());
            userIdsPermissionsCacheClear.addAll(userIdsInGroup);

            //Audit
            String message = "Account role [" + accountRole.getName() + "] has been added to group [" + group.getName() + "].";
            new AuditInfo().setEntityType(EntityType.ACCOUNT_ROLE).setEntityId(accountRole.getId())
                    .setEntityName(accountRole.getName()).setAuditAction(AuditAction.GROUP_ADD_ACCOUNT_ROLE)
                    .setTimestamp(auditTime).setMessage(message).audit();
            new AuditInfo().setEntityType(EntityType.GROUP).setEntityId(group.getId()).setEntityName(group.getName())
                    .setAuditAction(AuditAction.GROUP_ADD_ACCOUNT_ROLE).setTimestamp(auditTime).setMessage(message).audit();
        }

        // Converts the set to the long[] that clearUserPermissionsCaches takes; no groups means an
        // empty array.
        permissionsManager.clearUserPermissionsCaches(ArrayUtils.toPrimitive(userIdsPermissionsCacheClear
                .toArray(new Long[userIdsPermissionsCacheClear.size()])));
        registerAddGroupToRoleTransactionListener(accountRole.getAccount(), groups, accountRole);
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.model.IAccountRoleManager#removeAccountRoleFromGroups(long, long[])
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void removeAccountRoleFromGroups(long accountRoleId, long... groupIds) throws ServerException {
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, true);
        AccountRoleEntity accountRole = getValidatedAccountRoleById(accountRoleId);
        List<GroupEntity> groups = new ArrayList<GroupEntity>();
        if (groupIds != null) {
            for (long groupId : groupIds) {
                GroupEntity group = groupManager.getGroupEntityById(groupId);
                if (group == null) {
                    throw new ObjectNotFoundException("Group with id:" + groupId + " was not found");

                }
                // Each group must already hold the role, checked before any group is changed.
                if (!group.getAccountRoles().contains(accountRole)) {
                    throw new IllegalObjectStateException("Group with id:" + groupId + " does not contain role");
                }
                groups.add(group);
                auditLogService.attachAuditSession(group);
            }
        }
        Set<Long> userIdsPermissionsCacheClear = new HashSet<Long>();
        long auditTime = ClockUtils.getCurrentTime();
        for (GroupEntity group : groups) {
            group.removeAccountRole(accountRole);

            // Cache clearing covers the members of every group touched, as in
            // addAccountRoleToGroups.
            Collection<Long> userIdsInGroup = groupManager.getUserIdsInGroup(group.getId());
            userIdsPermissionsCacheClear.addAll(userIdsInGroup);

            //Audit
            String message = "Account role [" + accountRole.getName() + "] has been removed from group [" + group.getName() + "].";
            new AuditInfo().setEntityType(EntityType.ACCOUNT_ROLE).setEntityId(accountRole.getId())
                    .setEntityName(accountRole.getName()).setAuditAction(AuditAction.GROUP_REMOVE_ACCOUNT_ROLE)
                    .setTimestamp(auditTime).setMessage(message).audit();
            new AuditInfo().setEntityType(EntityType.GROUP).setEntityId(group.getId()).setEntityName(group.getName())
                    .setAuditAction(AuditAction.GROUP_REMOVE_ACCOUNT_ROLE).setTimestamp(auditTime).setMessage(message).audit();
        }
        permissionsManager.clearUserPermissionsCaches(ArrayUtils.toPrimitive(userIdsPermissionsCacheClear
                .toArray(new Long[userIdsPermissionsCacheClear.size()])));
        registerRemoveGroupFromRoleTransactionListener(accountRole.getAccount(), groups, accountRole);
    }

    // Shared lookup for the membership and id methods: it loads the config entity through the base
    // class and turns a missing role into ObjectNotFoundException.
    private AccountRoleEntity getValidatedAccountRoleById(long accountRoleId) throws ServerException {
        AccountRoleEntity accountRole = getConfigEntity(accountRoleId, null);
        if (accountRole == null) {
            throw new ObjectNotFoundException("Invalid role id:" + accountRoleId + " is specified");
        }
        return accountRole;
    }


    @Override
    protected boolean canViewSystemEntities() {
        return false;
    }

    // Single-role merge. A null role is returned unchanged. A failure reading mds is logged at
    // SEVERE and the role comes back with its stored permissions only, so lookups do not fail
    // because of mds.
    private AccountRole getWithAggregatePermissions(AccountEntity currentAccount, AccountRole accountRole) {
        if (accountRole != null) {
            try {
                List<Permission> permissionsFromMds = mdsRBACAdminService.getRolePermissionsFromMds(currentAccount.getId(), accountRole);
                mergeMdsPermissionsIntoAccountRole(accountRole, permissionsFromMds);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Reading mds permissions failed for account role [" + accountRole.getId() + "]: " + ex.getMessage(), ex);
            }
        }
        return accountRole;
    }

    // Batch variant: one mds call for all roles returns a map keyed by the role id as a string.
    // Example: role id 42 is looked up under "42"; roles with no key are left as they are. On
    // failure the error is logged and the array is returned, with roles merged before the failure
    // keeping their additions.
    private AccountRole[] getWithAggregatePermissions(AccountEntity currentAccount, AccountRole[] accountRoles) {
        try {
            Map<String, List<Permission>> permissionsFromMds = mdsRBACAdminService.getRolePermissionsFromMds(currentAccount.getId(), accountRoles);
            for (AccountRole accountRole : accountRoles) {
                String roleKey = String.valueOf(accountRole.getId());
                if (permissionsFromMds.containsKey(roleKey)) {
                    mergeMdsPermissionsIntoAccountRole(accountRole, permissionsFromMds.get(roleKey));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Reading mds permissions failed for account role [" + accountRoles + "]: " + ex.getMessage(), ex);
        }
        return accountRoles;
    }

    // Appends mds permissions to the role's array without removing duplicates; a null array counts
    // as empty. Example: stored [A, B] and mds [C] become [A, B, C]. An empty collection leaves
    // the role untouched.
    private void mergeMdsPermissionsIntoAccountRole(AccountRole accountRole, Collection<Permission> mdsPermissions) {
        if (mdsPermissions.isEmpty()) {
            return;
        }
        List<Permission> aggregatePermissions = new ArrayList<>();
        if (accountRole.getPermissions() != null) {
            Collections.addAll(aggregatePermissions, accountRole.getPermissions());
        }
        aggregatePermissions.addAll(mdsPermissions);
        accountRole.setPermissions(aggregatePermissions.toArray(new Permission[aggregatePermissions.size()]));
    }

    // The role DTO is captured and sent to mdsRBACAdminService.createOrUpdateRole only after a
    // successful commit, so a rolled-back save never reaches mds.
    private void registerCreateOrUpdateRoleTransactionListener(final AccountRole accountRole) {
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                mdsRBACAdminService.createOrUpdateRole(accountRole);
            }
        });
    }

    // Diffs old and new mds permissions and writes at most two audit records, one for additions
    // and one for removals, each with one PropertyChangeEvent per permission. Example: with old
    // {A, B} and new {B, C}, B is removed from the copy of old, C is logged as added, and A, left
    // over, is logged as removed.
    private void auditMdsPermissionChanges(AccountRole accountRole, Collection<Permission> oldMdsPermissions,
            Collection<Permission> newMdsPermissions) {
        long auditTime = ClockUtils.getCurrentTime();

        // A copy of the old permissions is consumed by remove, so what remains afterwards are the
        // removals; the input collections are left as they were.
        HashSet<Permission> oldPermissionSet = new HashSet<>(oldMdsPermissions);
        Collection<PropertyChangeEvent> addPermissionEvents = new ArrayList<>();
        Collection<PropertyChangeEvent> removePermissionEvents = new ArrayList<>();
        for (Permission newPermission : newMdsPermissions) {
            if (!oldPermissionSet.remove(newPermission)) {
                // Event values are the affected entity and the action joined by a colon.
                String newValue = newPermission.getAffectedEntity() + ":" + newPermission.getAction();
                addPermissionEvents.add(new PropertyChangeEvent(accountRole, "permissions", null, newValue));
            }
        }
        for (Permission oldPermission : oldPermissionSet) {
            String oldValue = oldPermission.getAffectedEntity() + ":" + oldPermission.getAction();
            removePermissionEvents.add(new PropertyChangeEvent(accountRole, "permissions", oldValue, null));
        }

        if (addPermissionEvents.size() > 0) {
            String message = "Account Role " + accountRole.getName() + " permission added.";
            new AuditInfo().setEntityType(EntityType.ACCOUNT_ROLE).setEntityId(accountRole.getId())
                    .setEntityName(accountRole.getName()).setPropertyChangeEvents(addPermissionEvents)
                    .setAuditAction(AuditAction.ACCOUNT_ROLE_ADD_PERMISSION)
                    .setTimestamp(auditTime).setMessage(message).audit();
        }
        if (removePermissionEvents.size() > 0) {
            String message = "Account Role " + accountRole.getName() + " permission removed.";
            new AuditInfo().setEntityType(EntityType.ACCOUNT_ROLE).setEntityId(accountRole.getId())
                    .setEntityName(accountRole.getName()).setPropertyChangeEvents(removePermissionEvents)
                    .setAuditAction(AuditAction.ACCOUNT_ROLE_REMOVE_PERMISSION)
                    .setTimestamp(auditTime).setMessage(message).audit();
        }
    }

    // Resolves the mds role ids now, inside the transaction, and deletes them after commit. In
    // purge mode it takes every role mdsRBACAdminService lists for the account, whatever entities
    // were passed. Otherwise each entity is matched by name, and names with no mds role are
    // skipped.
    private void registerDeleteRoleTransactionListener(final AccountEntity currentAccount,
            final Collection<AccountRoleEntity> accountRoleEntities, boolean forPurge) {
        final Set<String> mdsRoleIdsToDelete = new HashSet<>();
        // The mds account id is built from the account key, not from its numeric id.
        final UuidEntityId mdsAccountId = new UuidEntityId(currentAccount.getKey());
        if (forPurge) {
            mdsRoleIdsToDelete.addAll(mdsRBACAdminService.getAccountRoles(mdsAccountId).stream()
                    .map(role -> role.getObjectReference().getId())
                    .collect(Collectors.toSet()));
        } else {
            for (AccountRoleEntity accountRoleEntity : accountRoleEntities) {
                AccessManagement.Role mdsRole = mdsRBACAdminService.getRoleByName(mdsAccountId, accountRoleEntity.getName());
                if (mdsRole != null) {
                    mdsRoleIdsToDelete.add(mdsRole.getObjectReference().getId());
                }
            }
        }

        // Deletion runs only after the database transaction commits successfully; a rollback
        // leaves the mds roles in place.
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                for (String mdsRoleId : mdsRoleIdsToDelete) {
                    mdsRBACAdminService.deleteRole(mdsAccountId, new UuidEntityId(mdsRoleId));
                }
            }
        });
    }

    /**
     * Pushes the add group to role change event once the transaction succeeds.
     *
     * @param groups
     * @param accountRole
     */
    private void registerAddGroupToRoleTransactionListener(final AccountEntity accountEntity, final Collection<GroupEntity> groups,
            final AccountRoleEntity accountRole) {
        // Prepare group dto
        final Collection<Group> groupDtos = new ArrayList<Group>();
        // Group DTOs, the account key and the role DTO are taken now, while the entities are
        // loaded, and captured by the listener that runs after commit. A null group list sends an
        // empty collection.
        if (groups != null) {
            for (GroupEntity groupEntity : groups) {
                groupDtos.add(groupEntity.toDTO());
            }
        }
        final String accountKey = accountEntity.getKey();
        final AccountRole accountRoleDto = accountRole.toDTO();
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                UuidEntityId accountId = new UuidEntityId(accountKey);
                mdsRBACAdminService.addUserGroupToRole(accountId, groupDtos, accountRoleDto);
            }
        });
    }

    /**
     * Pushes the remove group from role change event once the transaction succeeds.
     *
     * @param groups
     * @param accountRole
     */
    private void registerRemoveGroupFromRoleTransactionListener(final AccountEntity accountEntity,
            final Collection<GroupEntity> groups, final AccountRoleEntity accountRole) {
        // Same capture pattern as the add variant, ending in deleteUserGroupFromRole after commit.
        final Collection<Group> groupDtos = new ArrayList<Group>();
        if (groups != null) {
            for (GroupEntity groupEntity : groups) {
                groupDtos.add(groupEntity.toDTO());
            }
        }
        final AccountRole accountRoleDto = accountRole.toDTO();
        final String accountKey = accountEntity.getKey();
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                UuidEntityId accountId = new UuidEntityId(accountKey);
                mdsRBACAdminService.deleteUserGroupFromRole(accountId, groupDtos, accountRoleDto);
            }
        });
    }

    /**
     * Pushes the add user to role change event once the transaction succeeds.
     *
     * @param users
     * @param accountRole
     */
    private void registerAddUserToRoleTransactionListener(final AccountEntity accountEntity, final Collection<UserEntity> users,
            final AccountRoleEntity accountRole) {
        // The mds account id and user DTOs are prepared before commit and used by the after-commit
        // listener; a null user list gives an empty collection.
        final UuidEntityId mdsAccountId = new UuidEntityId(accountEntity.getKey());

        // Prepare user dto
        final Collection<User> userDtos = new ArrayList<User>();
        if (users != null) {
            for (UserEntity user : users) {
                User dto = user.toDTO();
                userDtos.add(dto);
            }
        }
        final AccountRole accountRoleDto = accountRole.toDTO();
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                mdsRBACAdminService.addUsersToRole(mdsAccountId, userDtos, accountRoleDto);
            }
        });
    }

    /**
     * Pushes the remove user from role change event once the transaction succeeds.
     *
     * @param users
     * @param accountRole
     */
    private void registerRemoveUserFromRoleTransactionListener(final AccountEntity accountEntity, final Collection<UserEntity> users,
            final AccountRoleEntity accountRole) {
        // Removal counterpart with the same preparation, ending in deleteUsersFromRole after
        // commit.
        final UuidEntityId mdsAccountId = new UuidEntityId(accountEntity.getKey());

        // Prepare user dto
        final Collection<User> userDtos = new ArrayList<User>();
        if (users != null) {
            for (UserEntity user : users) {
                User dto = user.toDTO();
                userDtos.add(dto);
            }
        }
        final AccountRole accountRoleDto = accountRole.toDTO();
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                mdsRBACAdminService.deleteUsersFromRole(mdsAccountId, userDtos, accountRoleDto);
            }
        });
    }
}
