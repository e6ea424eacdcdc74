/*
 * Manages the users of accounts: it creates, updates, lazily deletes and purges user rows, looks
 * users up with visibility filtered by the caller's identity, checks and changes passwords,
 * handles reset tokens, manages group membership, and serves custom time ranges through a
 * delegate. Public entry points check ADMINISTER_RBAC or the system role, then call matching
 * Internal methods that do the JPA work through the inherited persistor. Those methods write audit
 * records and keep the identity manager in step. They also register SuccessfulTransactionListener
 * callbacks that, only after commit, evict metadataCache entries and mirror the change to
 * mdsRbacAdminService. Login-time role lookups read metadataCache rather than the database. The
 * role and time-range delegates exist only once postConstruct has run.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.alerting.actions.api.EmailActionHandler;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.audit.impl.AuditInfo;
import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.rbac.MdsRBACAdminService;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.db.IdentityDao;
import com.appdynamics.platform.apm.db.PasswordResetDao;
import com.appdynamics.platform.apm.db.SelectedUserPreferenceDao;
import com.appdynamics.platform.apm.db.UserPreferenceDao;
import com.appdynamics.platform.auth.hash.IPasswordHasher;
import com.appdynamics.platform.auth.hash.PasswordHashingUtil;
import com.appdynamics.platform.dashboard.entity.CustomTimeRangeEntity;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.IdentityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AScopedConfigObject;
import com.fenvetra.ee.controller.api.dto.AuditAction;
import com.fenvetra.ee.controller.api.dto.CustomTimeRange;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.Identity;
import com.fenvetra.ee.controller.api.dto.Role;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.SecurityProviderTypeHelper;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.UserPreferences;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.model.IUserManager;
import com.fenvetra.ee.controller.api.services.model.IWarRoomManager;
import com.fenvetra.ee.controller.auth.AuthRealm;
import com.fenvetra.ee.controller.beans.ControllerLicenseChecker;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.analytics.account.AnalyticsAccountPurgeHelper;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.mobile.IMobileDeviceManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AccountRoleEntity;
import com.fenvetra.ee.controller.entity.GroupEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.NotificationConfigEntity;
import com.fenvetra.ee.controller.entity.PasswordResetEntity;
import com.fenvetra.ee.controller.entity.RoleEntity;
import com.fenvetra.ee.controller.entity.SelectedUserPreferenceEntity;
import com.fenvetra.ee.controller.entity.UserEntity;
import com.fenvetra.ee.controller.entity.UserPreferenceEntity;
import com.fenvetra.ee.util.collections.ArrayUtils;
import com.fenvetra.ee.util.string.StringOperations;
import com.sun.enterprise.security.SecurityContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.apache.commons.lang.StringUtils;

/**
 * The persistor's generic entity type is UserEntity, so base-class queries built from entityClazz
 * in this class, such as the name lookups below, select from UserEntity.
 */
@Stateless
@Local({IUserManager.class, IUserManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class UserManagerBean extends
		AConfigObjectPersistorBean<User, UserEntity> implements
		IUserManagerInternal {
	private static final Logger logger = Logger.getLogger(UserManagerBean.class.getName());

	// The agent and support users are found by a fixed name within an account id; getSingleResult
	// in getAgentUser and getSupportUser throws NoResultException when the row is missing and
	// NonUniqueResultException when it is duplicated.
	private static final String FIND_AGENT_USER_FOR_ACCOUNT = "select e from UserEntity e where e.account.id = :accountId and e.name = 'singularity-agent'";
	private static final String FIND_SUPPORT_USER_FOR_ACCOUNT = "select e from UserEntity e where e.account.id = :accountId and e.name = 'support-user'";
	// Excludes lazily deleted users; besides ordinary lookups, createRootUser runs it with
	// userName and accountName both set to "system" to fetch the system user whose roles root
	// copies.
	private static final String FIND_USER_BY_NAME_AND_ACCOUNT = "select e from UserEntity e where e.name= :userName and e.securityProviderType = :securityProviderType and e.account.name= :accountName and e.deleted = false";
	// Unlike the query below, this one spans every account, including the system account; only the
	// hard-coded password patch uses it.
	private static final String FIND_USER_BY_PROVIDER_TYPE = "select e from UserEntity e where e.securityProviderType = :securityProviderType and e.deleted = false";
	/**
	 * Collecting users linked to an active (non-deleted) account. This is
	 * different from the previous one used to check for users across all
	 * accounts.
	 */
	private static final String FIND_USER_BY_ACCOUNT_AND_PROVIDER_TYPE = "select e from UserEntity e where e.securityProviderType = :securityProviderType and e.account.name = :accountName and e.account.name != 'system' and e.deleted = false and e.account.deleted = false";
	// Lists live users of an account by name, while the purge variant below drops the e.deleted
	// filter so users already lazily deleted are still found, but it requires the account to be
	// deleted and marked for purge.
	private static final String FIND_USER_IDS_BY_ACCOUNT = "select e.id from UserEntity e where e.account.name = :accountName and e.deleted = false";
    private static final String FIND_USER_IDS_BY_ACCOUNT_PURGE_ELIGIBLE = "select e.id from UserEntity e where e.account.name = :accountName and e.account.deleted = true and e.account.markedForPurge = true";
	// Shared by isUserPasswordUpdateable and passwordReset so both paths report the same text for
	// external-provider users.
	public static final String UNABLE_TO_RESET_PASSWORD_FOR_EXTERNAL_SECURITY_PROVIDER = "Unable to reset password for external security provider.";
	public static final String UNABLE_TO_FIND_USER = "Unable to find user";

	// Used both in the length check and in the message text, so the rule and the message cannot
	// drift apart.
	private static final int STRONG_PASSWORD_MIN_LENGTH = 8;

	// Both delegates are built in init from inherited state and stay null until postConstruct
	// runs, so the role and time-range methods fail on a bean that skipped it.
	private RoleManagerBean roleDelegator;
	private CustomTimeRangeManagerBean customTimeRangeDelegator;
	// Checked only for INTERNAL users; space and tab are in the set, so "bob smith" is rejected
	// while "bob.smith" passes.
	private static final Set<String> illegalUsernameSubstrings = Collections
			.unmodifiableSet(new HashSet<String>(Arrays.asList("/", "\"", "[",
					"]", ":", "|", "<", ">", "+", "=", ";", ",", "?", "*", " ",
					"\t", "'")));
    // Receives the raw reset token right after the email is sent, before only its SHA-1 is stored.
    public static interface IPasswordResetTokenCallback {
        public void call(String token);
    }
    // Volatile so a callback set by one thread is seen by request threads;
    // sendUserPasswordResetTokenEmail copies it to a local before the null check so a concurrent
    // reset to null cannot cause a NullPointerException.
    public static volatile IPasswordResetTokenCallback PASSWORD_RESET_TOKEN_CALLBACK = null;
	@EJB
	private IUserAccountManager userAccountMgr;
	@EJB
	private IAccountManagerInternal accountMgr;
	@EJB
	private IGroupManagerInternal groupManager;
	@EJB
	private IMobileDeviceManagerInternal mobileDeviceMgr;
	@Inject
	private EmailActionHandler emailActionHandler;
	@EJB
	private IConfigurationManagerInternal configMgr;
	@EJB
	private IAccountRoleManagerInternal accountRoleManager;
	@Inject
	private RequestContextProvider<RequestContext> requestContext;
	@Inject
	private MdsRBACAdminService mdsRbacAdminService;
	@Inject
	private UserPreferenceDao userPreferenceDao;
	@Inject
	private SelectedUserPreferenceDao selectedUserPreferenceDao;
	@Inject
	private PasswordResetDao passwordResetDao;
	@Inject
	private IdentityDao identityDao;
	@Inject
	private AnalyticsAccountPurgeHelper analyticsAccountPurgeHelper;
	@EJB
	private IWarRoomManager warRoomManagerBean;
	@Inject
	private IIdentityManager identityManager;
	// A reference to this bean through the container, not this; calls made through it pass the EJB
	// proxy, so updatePasswordToNewFormat gets its REQUIRED transaction even when reached from a
	// NEVER method.
	@EJB
	private IUserManagerInternal myself;
	/**
	 * Needed for entity auditing.
	 */
	@Inject
	private AuditLogService auditLogService;
	@Inject
	private DeleteEntitiesHelper deleteEntitiesHelper;
	private static final String UNIQUE_NAME_WHERE_CLAUSE = "where e.account = :account and e.name = :name and e.securityProviderType = :securityProviderType and e.id <> :id";
	private static final String UNIQUE_PROVIDER_UNIQUE_NAME_WHERE_CLAUSE = "where e.account = :account and e.providerUniqueName = :providerUniqueName and e.securityProviderType = :securityProviderType and e.id <> :id";

	public UserManagerBean() {
		super();
	}

	// The testing constructor skips injection and sets only the permission and identity managers;
	// the role and time-range delegates are not built unless postConstruct is also called.
	@VisibleForTesting
	protected UserManagerBean(IPermissionsManagerInternal permissionsManager, IIdentityManager identityManager) {
		super();
		this.permissionManager = permissionsManager;
		this.identityManager = identityManager;
	}

	// super.postConstruct runs first so the inherited context and permissionManager are in place
	// before init hands them to the delegates.
	@Override
	public void postConstruct(){
		super.postConstruct();
		init();
	}

	private void init() {
		// Both delegates share this bean's context, permission manager, identity manager,
		// request-context provider and audit log service, so they enforce the same permissions and
		// write to the same audit log.
		roleDelegator = new RoleManagerBean(context, permissionManager, identityManager, requestContextOptionalProvider, auditLogService);
		customTimeRangeDelegator = new CustomTimeRangeManagerBean(context, permissionManager, identityManager, requestContextOptionalProvider, auditLogService);
	}

	// Returning false makes _getEntityByNameAndSecurityProviderType search only the current
	// account, never the system account.
	@Override
	protected boolean canViewSystemEntities() {
		return false;
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public Role[] getAllRoles() throws ServerException {

		// The initial capacity of 6 is only a sizing hint; the list grows if more roles pass the
		// filter.
		Collection<Role> roles = new ArrayList<Role>(6);
		// Filtering through canViewRole hides the "agent" and "system" roles from callers.
		for (Role role : roleDelegator._getAll(null, false)) {
			if (canViewRole(role.getName())) {
				roles.add(role);
			}
		}
		return roles.toArray(new Role[roles.size()]);
	}

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<RoleEntity> getAllRolesInternal() throws ServerException {
        Set<RoleEntity> roles = new HashSet<>();
        for (RoleEntity role : roleDelegator._getAllEntities(null)) {
            if (canViewRole(role.getName())) {
                roles.add(role);
            }
        }
        return roles;
    }

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public RoleEntity getAgentRole() throws ServerException {
		// Only a caller in the system role may fetch the agent role; getAgentRoleInternal skips
		// this check for in-bean callers.
		if (!UserLoginContext.isSystemRole()) {
			throw new PermissionException("Current user does not have access to this method.");
		}
		return getAgentRoleInternal();
	}
	
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	protected RoleEntity getAgentRoleInternal() throws ServerException {
		return roleDelegator._getEntityByName("agent", null);
	}

	// A null name counts as not viewable; the match is exact and case-sensitive, so "Agent" would
	// still be shown.
	private boolean canViewRole(String role) {
		if (role == null) {
			return false;
		}
		return !role.equals("agent") && !role.equals("system");
	}

	// Checks run in order: a reserved agent name, then a length over 240, then the forbidden
	// substrings for INTERNAL users only; a 240-character name passes, 241 fails, and an LDAP name
	// may contain spaces.
	private void validateUserName(User dto) throws ServerException {
		if (UserEntity.isAgentUser(dto)) {
			throw new IllegalObjectStateException("Cannot create user of name "
					+ dto.getName());
		}
		if (dto.getName().length() > 240) {
			throw new IllegalObjectStateException(
					"Cannot create user name of length greater than 240. User name: "
							+ dto.getName());
		}
		if (dto.getSecurityProviderType() == SecurityProviderType.INTERNAL) {
			// do not allow new internal user names that contain special
			// character
			for (String illegalSubString : illegalUsernameSubstrings) {
				if (dto.getName().contains(illegalSubString)) {
					throw new IllegalObjectStateException(
							"Cannot create user with name that contains \""
									+ illegalSubString + "\" (\""
									+ dto.getName() + "\")");
				}
			}
		}
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public User createUser(User dto) throws ServerException {
		// Creation needs ADMINISTER_RBAC on the current account; the new user goes to the caller's
		// account through createUserInternal.
		checkPermission(new EntityDefinition(EntityType.ACCOUNT),
				PermissionAction.ADMINISTER_RBAC, true);
		return createUserInternal(dto).toDTO();
	}
	
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public User createUserOfAccount(User user, String accountName) throws ServerException {
		// Unlike createUser, this path targets any named account and is open only to the system
		// role.
		if (!UserLoginContext.isSystemRole()) {
			throw new PermissionException("Current user does not have access to this method.");
		}
		return createUserOfAccountInternal(user, accountName).toDTO();
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public UserEntity createUserInternal(User dto) throws ServerException {

		// Validation runs before createConfigEntity, so an invalid name fails without any row
		// being created or any audit record written.
		validateUserName(dto);

		// create user
		UserEntity createdUserEntity = createConfigEntity(dto);
		String message = "New user [" + dto.getName() + "] with provider [" + dto.getProviderUniqueName() +
				"], security provider type [" + dto.getSecurityProviderType() + "] has been created";
		new AuditInfo()
				.setEntityType(EntityType.USER)
				.setEntityId(dto.getId())
				.setEntityName(dto.getName())
				.setAuditAction(AuditAction.OBJECT_CREATED)
				.setMessage(message)
				.audit();
		// A null before-state makes auditUserChange log every account role of the new user as
		// added.
		auditUserChange(null, createdUserEntity.toDTO());
		// The identity is keyed by the user id as a decimal string, the same key that
		// updateIdentityName and softDelete use later.
		identityManager.createIdentityEntity(IdentityType.USER, Long.toString(createdUserEntity.getId()), createdUserEntity.getName());

		// write user to mds; execute after transaction commit
		registerDualWriteUserTransactionListener(createdUserEntity);

		return createdUserEntity;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public UserEntity createUserOfAccountInternal(User user, String accountName) throws ServerException {
		validateUserName(user);
		// The flag passed here is the same one getAllUsersOfAccountInternal uses; the user is then
		// created in that account rather than the caller's.
		AccountEntity account = accountMgr.internalGetAccountByName(accountName, true);
		UserEntity userEntity = createConfigEntity(user, account);
		String message = "New user [" + user.getName() + "[ with provider [" + user.getProviderUniqueName() +
				"], security provider type [" + user.getSecurityProviderType() + "] has been created for account [" +
				accountName + "].";
		new AuditInfo()
				.setEntityType(EntityType.USER)
				.setEntityId(user.getId())
				.setEntityName(user.getName())
				.setAuditAction(AuditAction.OBJECT_CREATED)
				.setMessage(message)
				.audit();
		auditUserChange(null, userEntity.toDTO());
		identityManager.createIdentityEntity(IdentityType.USER, Long.toString(userEntity.getId()), userEntity.getName());

		// write user to mds with timer origin; execute after transaction commit
		registerDualWriteUserTransactionListenerWithOriginSetToTimer(userEntity);

		return userEntity;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public UserEntity updateUserInternal(User user) throws ServerException {
		validateUserName(user);
		// The before-image is loaded through getUserById, which applies canViewUser, before the
		// update so the name comparison and the cache listener see the old state.
		User userBeforeUpdate = getUserById(user.getId());
		UserEntity userEntity = this.updateConfigEntity(user);

		/*
		 * If user name is modified, update user name in Identity Manager.
		 */
		if (!userBeforeUpdate.getName().equals(userEntity.getName())) {
			identityManager.updateIdentityName(String.valueOf(userEntity.getId()), userEntity.getName());
		}

		String message = "User [" + userEntity.getName() + "@" + userEntity.getAccount().getName() +
				"]'s information has been updated.";
		new AuditInfo()
				.setEntityType(EntityType.USER)
				.setEntityId(user.getId())
				.setEntityName(user.getName())
				.setAuditAction(AuditAction.OBJECT_UPDATED)
				.setMessage(message)
				.audit();

		// register callback to update user in metadata cache
		registerUpdateUserTransactionListener(userEntity.toDTO(), userBeforeUpdate);

		return userEntity;
	}

	@Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public User updateUser(User dto) throws ServerException {
        checkPermission(new EntityDefinition(EntityType.ACCOUNT),
                PermissionAction.ADMINISTER_RBAC, true);
    	// The caller's identity decides whether this is a self-update, which has looser permission
    	// rules in updateCurrentUser.
    	IdentityEntity currentIdentity = identityManager.getCurrentIdentityEntity();
		String mappedEntityId = currentIdentity.getMappedEntityId();
    	User userBeforeUpdate = getUserById(dto.getId());
        User user;
        // The type test comes first, so the mapped id is parsed as a long only for USER
        // identities; an API client's mapped id is never parsed here.
        if (currentIdentity.getType().equals(IdentityType.USER) && Long.valueOf(mappedEntityId).equals(dto.getId())) {
            // if trying to update current user
            user = updateCurrentUser(dto);
        } else {
            user =  this._update(dto);
			// The entity is reloaded after _update so the listener receives the stored state,
			// including fields the update hook copied over.
			UserEntity afterUpdateUser = this.getConfigEntity(dto.getId(), null);
            // register callback to update user in metadata cache
            registerUpdateUserTransactionListener(afterUpdateUser.toDTO(), userBeforeUpdate);
        }
		/*
		 * If user name is modified, update user name in Identity Manager.
		 */
		if (!userBeforeUpdate.getName().equals(user.getName())) {
			identityManager.updateIdentityName(String.valueOf(user.getId()), user.getName());
		}

		// Role additions and removals are audited on both branches, comparing the account role ids
		// before and after.
		auditUserChange(userBeforeUpdate,user);
        return user;
    }

	@Override
	protected void validateOnUpdate(User object, UserEntity existingEntity) throws ServerException {
		super.validateOnUpdate(object, existingEntity);
		if (existingEntity.isAgentUser() || existingEntity.isSystemUser()) {
			throw new IllegalOperationException("Cannot update the user " + object.getName());
		}
		IdentityEntity currentIdentity = identityManager.getCurrentIdentityEntity();

		if (existingEntity.isRootUser()) {

			// Check if the user is allowed to update the role of a user belonging to system
			if (!currentIdentity.getType().equals(IdentityType.USER)) {
				throw new IllegalOperationException("Non User identity cannot update a user of system role");
			}

			UserEntity currentUser = identityManager.getUserEntityFromIdentity(currentIdentity);
			if (!currentUser.isRootUser() && !currentUser.isSystemUser()) {
				throw new IllegalOperationException("Cannot update a user of system role");
			}

		}

		// The name is validated last, so the same rules as on creation apply to renames.
		validateUserName(object);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void deleteUser(long... ids) throws ServerException {
		checkPermission(new EntityDefinition(EntityType.ACCOUNT),
				PermissionAction.ADMINISTER_RBAC, true);

        deleteUserInternal(ArrayUtils.primitiveArrayToList(ids), false);
    } 

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void deleteUserInternal(List<Long> ids, boolean forPurge) throws ServerException {

		Set<String> deletedPrincipalNames = new HashSet<String>();
		List<UserEntity> deletedUserEntities = new ArrayList<UserEntity>(ids.size());
		List<String> deletedUserAccountKeys = new ArrayList<>(ids.size());
        for (Long id : ids) {
            // Purge lookups go through getEntityForPurgerTask; ordinary deletes use
            // getConfigEntity, which is scoped like the other config lookups.
            UserEntity user = forPurge ? getEntityForPurgerTask(id) : getConfigEntity(id, null);
            // Unknown ids are skipped silently, so deleting [5, 999] with no user 999 deletes only
            // user 5.
            if (user == null) {
                continue; 
            }
            // The principal name is captured before _deleteEntity, for example "alice@acme", and
            // later keys the AuthRealm cache clearing.
            String principalName = user.getName() + "@" + user.getAccount().getName();
            String username = user.getName();
            // Mobile devices are notified one user at a time with a single-element set, before the
            // user row changes.
            mobileDeviceMgr.onBeforeUserDeletion(new HashSet<Long>(Collections.singleton(id)));
            
            // To remove the user name from original description of global war room if user has used it as the name of the war room.
			warRoomManagerBean.redactDeletedUser(username, user.getId(), user.getAccount().getId());
			analyticsAccountPurgeHelper.redactDeletedUser(username, user.getId(), user.getAccount().getGlobalAccountName());
            
			// collect list of entities to be deleted; used in transaction callback
			deletedUserEntities.add(user);
			deletedUserAccountKeys.add(user.getAccount().getKey());

			_deleteEntity(user, forPurge);
			String message = "User [" + principalName + "] has been deleted.";
			new AuditInfo()
					.setEntityType(EntityType.USER)
					.setEntityId(user.getId())
					.setEntityName(user.getName())
					.setAuditAction(AuditAction.OBJECT_DELETED)
					.setMessage(message)
					.audit();
			deletedPrincipalNames.add(principalName);
            removeEmailFromPasswordReset(id);
		}

		// clear the user cache for the deleted users
		for (String principalName : deletedPrincipalNames) {
			// The realm's cached provider type is cleared per principal name so a later login with
			// that name is resolved afresh.
			AuthRealm.clearUserSecurityProviderType(principalName);
		}
		for (UserEntity deletedUser : deletedUserEntities) {
			// Identities are soft-deleted by the same decimal-string key used when they were
			// created.
			identityManager.softDelete(Long.toString(deletedUser.getId()));
		}

		// register Transaction listener to update user in metadata cache
		registerDeleteUserTransactionListener(deletedUserEntities, forPurge);
	}

	@VisibleForTesting
	@Override
	protected void renameUponLazyDelete(UserEntity entity) {
		entity.setName("_deleted_" + entity.getId());
		entity.setDisplayName("_deleted_" + entity.getId());
		entity.setEmail("_deleted_" + entity.getId());
		entity.setProviderUniqueNameNoChecks("_deleted_" + entity.getId());
        // erase credentials upon delete
        entity.setHashedPassword("_deleted_" + entity.getId());
		entity.setPreferences(new UserPreferences()); // reset preferences
	}

	@Override
	protected void validateOnDelete(UserEntity entity) throws ServerException {
		super.validateOnDelete(entity);

		// can't delete the agent user
		if (entity.isAgentUser()) {
			throw new ObjectNotFoundException("Invalid user id:" + entity.getId());
		}

		// can't delete the system or root user
		if (entity.isSystemUser()) {
			throw new IllegalOperationException("Cannot delete user with system user");
		}

		if (entity.isRootUser()) {
			throw new IllegalOperationException("Cannot delete user with root user");
		}

		// The identity-type branches repeat the system/root guard with messages that depend on the
		// caller's kind.
		IdentityEntity currentIdentity = identityManager.getCurrentIdentityEntity();
		if (currentIdentity.getType().equals(IdentityType.USER)) {
			UserEntity currentUser = identityManager.getUserEntityFromIdentity(currentIdentity);

			if (currentUser.equals(entity)) {
				throw new IllegalOperationException("Users cannot delete themselves from the system");
			}

			if ((entity.isSystemUser() || entity.isRootUser()) && (!currentUser.isSystemUser() && !currentUser.isRootUser())) {
				throw new IllegalOperationException("Cannot delete the user with system role");
			}
		} else {
			if (entity.isSystemUser() || entity.isRootUser()) {
				throw new IllegalOperationException("Non User identity cannot update a user of system role");
			}
		}
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public List<UserEntity> getAllUsersInternal() throws ServerException {
		return _getAllEntities(null);
	}
	
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public User[] getAllUsers() throws ServerException {
		// Needs ADMINISTER_RBAC, then toSummaryDTOs hides agent and, where required, system users.
		permissionManager.checkPermission(new EntityDefinition(
				EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, true);
		
		List<UserEntity> userEntities = _getAllEntities(null);
		
		return toSummaryDTOs(userEntities);
	}
	
	/**
	 * Returns a list of the summary DTOs for the specified user entities.
	 *
	 *
	 * @param userEntities
	 * @return User[]
	 * @throws ServerException
	 */
	private User[] toSummaryDTOs(List<UserEntity> userEntities) throws ServerException {
		Collection<User> users = new ArrayList<User>();
		IdentityEntity currentIdentity = identityManager.getCurrentIdentityEntity();
		for (UserEntity user: userEntities) {
			if (canViewUser(user, currentIdentity)) {
				users.add(user.toSummaryDTO());
			}
		}
		return users.toArray(new User[users.size()]);
	}

	/**
	 * Caller must have the system role or RBAC admin permission on the account.
	 * @param accountName
	 * @return User[]
	 * @throws ServerException
	 */
	@Override
	public User[] getAllUsersOfAccount(String accountName) throws ServerException {
		// An unknown account name resolves to id 0 through getAccountIdByName, so the permission
		// check then runs against account 0 rather than throwing.
		EntityDefinition definition = new EntityDefinition(EntityType.ACCOUNT, getAccountIdByName(accountName));

		//Check for system role or RBAC admin permission on the account
		if (!UserLoginContext.isSystemRole() && !checkPermission(definition, PermissionAction.ADMINISTER_RBAC, false)) {
			throw new PermissionException("Current user does not have access to method getAllUsersOfAccount");
		}
		return getAllUsersOfAccountInternal(accountName);
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	protected User[] getAllUsersOfAccountInternal(String accountName) throws ServerException {
		// The account lookup uses the same flag as getAccountIdByName, and the account is reloaded
		// here.
		AccountEntity account = accountMgr.internalGetAccountByName(accountName, true);

		// check current account
		AccountEntity currentAccount = _getCurrentAccount();
		// A second barrier: the caller's account must be the system account or the target itself;
		// Objects.equals keeps this free of NullPointerException even if an id is null.
		if(!(currentAccount.isSystemAccount() || Objects.equals(currentAccount.getId(), account.getId()))) {
			throw new PermissionException("Current user is not authorized to access account :" + accountName);
		}

		return toSummaryDTOs(_getAllEntities(account, null));
	}

	// Lookup failures become account id 0 instead of propagating, which is how
	// getAllUsersOfAccount handles unknown names.
	protected long getAccountIdByName(String accountName) {
		long DEFAULT_ACCOUNT_ID = 0;

		try {
			return accountMgr.internalGetAccountByName(accountName, true).getId();
		} catch (ServerException se) {
			return DEFAULT_ACCOUNT_ID;
		}
	}

	// Null and agent users are rejected before the identity is fetched, so no identity lookup
	// happens for them.
	private boolean canViewUser(UserEntity user) throws ServerException {
		if (user == null || user.isAgentUser()) {
			return false;
		}
		IdentityEntity currentIdentity = identityManager.getCurrentIdentityEntity();
		return canViewUser(user, currentIdentity);
	}

	@VisibleForTesting
	boolean canViewUser(UserEntity user, IdentityEntity currentIdentity) {
		if (user == null || user.isAgentUser()) {
			return false;
		}
		switch (currentIdentity.getType()) {
			case USER:
				if (user.isSystemUser()) {
					UserEntity currentUser = identityManager.getUserEntityFromIdentity(currentIdentity);
					return currentUser.isSystemUser();
				} else {
					return true;
				}
			case API_CLIENT:
				return !user.isSystemUser() && !user.isAgentUser();
			default:
				return false;
		}
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public User getUserById(long id) throws ServerException {
		UserEntity user = this.getConfigEntity(id, null);
		return canViewUser(user) ? user.toDTO() : null;
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public UserEntity getUserEntityById(long id) throws ServerException {
		UserEntity user = this.getConfigEntity(id, null);
		return canViewUser(user) ? user : null;
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public User getUserByName(String name, SecurityProviderType securityProviderType) throws ServerException {
		// The lookup runs in the current account only, because canViewSystemEntities is false.
		UserEntity user = this._getEntityByNameAndSecurityProviderType(name, securityProviderType);
		return canViewUser(user) ? user.toDTO() : null;
	}

	/**
	 * Get the KRoles for a user.
	 * <p>
	 * Note that we do not allow transactions here. A user's KRoles must be
	 * determined on each request. If we run this code within a transaction, we
	 * may cache stale values for the user's roles.
	 *
	 *
	 * @param name
	 * @return KRole IDs to which the user is assigned
	 */
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	@Override
	public String[] getUserKRoles(String name, SecurityProviderType securityProviderType, String accountName) {
		// Roles come from the cached protobuf user, not from JPA, matching the NOT_SUPPORTED rule
		// in the Javadoc above.
		final UserProto.User user = metadataCache.getUserByName(name, securityProviderType, accountName);
		return toKRoles(user);
	}

	/**
	 * Validate the password of an internal user and get the user's KRoles.
	 * <p>
	 * Note: We do not allow transactions here. A user's KRoles must be
	 * determined on each request. If we run this code within a transaction, we
	 * may cache stale values for the user's roles.
	 *
	 * @param userName
	 * @param password
	 * @param account
	 * @return KRole IDs to which the user is assigned
	 */
	@TransactionAttribute(TransactionAttributeType.NEVER)
	@Override
	public String[] validateUserAndGetKRoles(String userName, String password, String account) {
		// Returns null for an unknown user or a wrong password, and an empty array for a valid
		// user with no roles; only INTERNAL users of the named account can match.
		UserProto.User user = metadataCache.getUserByName(userName, SecurityProviderType.INTERNAL, account);
		if (user == null) {
			return null;
		}
		// An unset hash field is passed as null, so validatePassword sees no hash rather than a
		// default value.
		String hashedPassword = user.hasHashedPassword() ? user.getHashedPassword() : null;
		if(!PasswordHashingUtil.validatePassword(password, hashedPassword)) {
			logger.log(Level.WARNING, "Failed authenticating user : {0}", userName);
			return null;
		}
		// A password stored in a legacy format is re-hashed right after a successful check, so
		// later logins take the current-format path.
		if(PasswordHashingUtil.isLegacyPassword(hashedPassword)) {
			updatePasswordToNewFormatWithOriginSetToTimer(user.getId(), password);
		}
		return toKRoles(user);
	}

	@Override
	public void updatePasswordToNewFormatWithOriginSetToTimer(long userId, String password){

		// run the update with timer origin
		RequestOrigin.runAsTimer(() -> {
			try {
				myself.updatePasswordToNewFormat(userId, password);
			} catch (ServerException e) {
				logger.log(Level.INFO,
						"Warning: Internal Update on the User-Id: " + userId + "failed", e);
			}
			return null;
		});

	}

	/**
	 * Similar to {@link #getUserKRoles(String, SecurityProviderType, String)} but using the ID.
	 *
	 * @param userId
	 * @return KRole IDs to which the user is assigned
	 */
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	@Override
	public String[] getUserKRolesById(long userId) {
		final UserProto.User user = metadataCache.getUserById(userId);
		return toKRoles(user);
	}
	
	// Never returns null: a null user or a zero role count both yield the empty array, and
	// otherwise the list is copied in order.
	private static String[] toKRoles(final UserProto.User user) {
		final String[] userKRoles;
		if (user != null && user.getKroleCount() > 0) {
			userKRoles = user.getKroleList().toArray(new String[user.getKroleCount()]);
		} else {
			userKRoles = org.apache.commons.lang.ArrayUtils.EMPTY_STRING_ARRAY;
		}
		return userKRoles;
	}

	// An empty or null name returns null without a query; otherwise it builds a query over the
	// current account, adding the deleted filter only for lazily deleted entities.
	protected UserEntity  _getEntityByNameAndSecurityProviderType(String name, SecurityProviderType securityProviderType) throws ServerException {
		if (StringUtils.isEmpty(name)) {
			return null;
		}

		Query query = this.getEntityManager()
				.createQuery(
					"select e from " + entityClazz.getSimpleName() +
						" e " +
						(canViewSystemEntities() ? "where (e.account = :account or e.account.name = 'system')"
								: "where e.account = :account" ) + " and e.name = :name " +
						"and e.securityProviderType = :securityProviderType " + (lazyDeleteEntity ? " and e.deleted = false" : "")
				);
		query.setParameter("account", _getCurrentAccount());
		query.setParameter("securityProviderType", securityProviderType);
		query.setParameter("name", name);
		// The Hibernate cache hint lets repeated lookups of the same name, provider and account be
		// served from the query cache.
		query.setHint("org.hibernate.cacheable", true);

		try {
			// Two matches would throw NonUniqueResultException, which is not caught; only the
			// no-result case maps to null.
			UserEntity result = (UserEntity) query.getSingleResult();
			// Attaching the audit session lets later changes to this entity be audited.
			auditLogService.attachAuditSession(result);
			return result;
		} catch (NoResultException e) {
			return null;
		}
	}

	@Override
	protected UserEntity _getEntityByName(String name, EntityType permissionChecksEntityType) throws ServerException {
		// User names are unique only together with the security provider type, so a lookup by name
		// alone is refused.
		throw new UnsupportedOperationException("use _getEntityByNameAndSecurityProviderType() instead");
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public Long[] getAllUserIdsOfAccount(String accountName, boolean forPurge) throws ServerException {

        // Purge mode needs the purge-eligible query because the account is already deleted and
        // would not match the live-account filter.
        Query query = forPurge
                ? this.getEntityManager().createQuery(FIND_USER_IDS_BY_ACCOUNT_PURGE_ELIGIBLE)
                : this.getEntityManager().createQuery(FIND_USER_IDS_BY_ACCOUNT);
        query.setParameter("accountName", accountName);
		query.setHint("org.hibernate.cacheable", true);

		@SuppressWarnings("unchecked")
		List<Long> results = query.getResultList();
		Long[] ids = new Long[results.size()];
		ids = results.toArray(ids);

		return ids;
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public Long[] getAllUserIdsOfAccountByAccountId(long accountId, boolean forPurge) throws ServerException {

        // For purge the account is read through the deleted-account lookup, since getAccountById
        // would not return a deleted account.
        String accountName = forPurge
                ? accountMgr.internalGetAccountDeletedById(accountId, true).getName()
                : accountMgr.getAccountById(accountId).getName();

        return getAllUserIdsOfAccount(accountName, forPurge);
    }

	@SuppressWarnings("unchecked")
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public UserEntity getUserByNameAndAccountInternal(String userName, SecurityProviderType userSecurityProviderType, String accountName) throws ServerException {

		// The name, account and provider together should identify one user, but the first row is
		// taken if several match.
		Query query = this.getEntityManager().createQuery(FIND_USER_BY_NAME_AND_ACCOUNT);
		query.setParameter("userName", userName);
		query.setParameter("accountName", accountName);
		query.setParameter("securityProviderType", userSecurityProviderType);
		query.setHint("org.hibernate.cacheable", true);

		List<UserEntity> results = query.getResultList();

		UserEntity user = null;
		if (!results.isEmpty()) {
			user = results.get(0);
		}

		// Users of the system account are hidden from this lookup even when the name matches.
		if (user == null || user.getAccount().isSystemAccount()) {
			return null;
		}
		return user;
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public User getUserDtoByNameAndAccountInternal(String userName, SecurityProviderType userSecurityProviderType, String accountName) throws ServerException {
		final UserEntity userEntity = getUserByNameAndAccountInternal(userName, userSecurityProviderType, accountName);
		if (userEntity == null) {
			return null;
		}
		return userEntity.toDTO();
	}

	/**
	 * Returns the groups of a user if the user and its account are not deleted
	 * and the user belongs to the given account.
	 *
	 * @param userId
	 * @param accountId
	 * @return Set<Group>
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public Set<Group> getGroupsByUserIdAndAccountInternal(long userId, long accountId) throws ServerException {
		// The lookup is by primary key with no account scoping; the check below supplies the
		// scoping by comparing the user's account id with the argument.
		final UserEntity user = this.getEntityManager().find(UserEntity.class, userId);

		final Set<GroupEntity> userGroupEntitySet = user.getGroups();
		
		// An empty set is returned when the user has no groups, the user or account is deleted, or
		// the account id differs, so a user of account 7 queried with 8 gets no groups.
		if (userGroupEntitySet == null || userGroupEntitySet.size() == 0 || user.getAccount().isMarkedAsDeleted() || user.isMarkedAsDeleted() || user.getAccount().getId().longValue() != accountId) {
			return Collections.emptySet();
		}

		Set<Group> userGroups = new HashSet<Group>();
		for (GroupEntity userGroupEntity : userGroupEntitySet) {
			userGroups.add(userGroupEntity.toDTO());
		}

		return userGroups;
	}
	
	/**
	 * @param accountName
	 * @param providerType
	 * @return List<UserEntity>
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public List<UserEntity> getAllUsersInternal(String accountName, SecurityProviderType providerType) {
		// This overload skips the system account and any deleted user or account, unlike the
		// private overload that spans all accounts.
		final Query query = this.getEntityManager().createQuery(FIND_USER_BY_ACCOUNT_AND_PROVIDER_TYPE);
		query.setParameter("accountName", accountName);
		query.setParameter("securityProviderType", providerType);

		return query.getResultList();
	}

	private List<UserEntity> getAllUsersInternal(SecurityProviderType providerType) {
		final Query query = this.getEntityManager().createQuery(FIND_USER_BY_PROVIDER_TYPE);
		query.setParameter("securityProviderType", providerType);

		return query.getResultList();
	}
	

	@Deprecated
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public User getCurrentUser() throws ServerException {
        // The license check for the current account runs before any user data is read, so an
        // invalid license blocks the call.
        ControllerLicenseChecker.getInstance().doLicenseValidationCheck(_getCurrentAccountId());
		IdentityEntity currentIdentity = identityManager.getCurrentIdentityEntity();
		UserEntity currentUser = identityManager.getUserEntityFromIdentity(currentIdentity);
		return currentUser.toDTO();
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public Identity getCurrentIdentity() throws ServerException {
		return identityManager.getCurrentIdentityEntity().doToDTO();
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public UserPreferences getCurrentUserPreferences() throws ServerException {
		IdentityEntity currentIdentity = identityManager.getCurrentIdentityEntity();
		UserEntity currentUser = identityManager.getUserEntityFromIdentity(currentIdentity);
		// The current identity's own user needs no permission check to read its preferences.
		return currentUser.getPreferences();
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public UserPreferences getUserPreferences(long userId) throws ServerException {
		// The access check runs before the lookup, so a caller without rights gets
		// UnauthorizedAccessException even for an unknown id.
		this.checkPermissionToAccessUserInformation(userId);
		UserEntity user = this.getConfigEntity(userId, null);
		if (user != null) {
			return user.getPreferences();
		}
		throw new IllegalObjectStateException("Invalid user. id: " + userId);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public void setCurrentUserPreferences(UserPreferences preferences)
			throws ServerException {
		IdentityEntity currentIdentity = identityManager.getCurrentIdentityEntity();
		UserEntity currentUser = identityManager.getUserEntityFromIdentity(currentIdentity);
		// There is no explicit merge; the change is written at commit only if the returned entity
		// is managed by this transaction's persistence context.
		currentUser.setPreferences(preferences);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public void setUserPreferences(long userId, UserPreferences preferences)
			throws ServerException {
		this.checkPermissionToAccessUserInformation(userId);

		UserEntity user = this.getConfigEntity(userId, null);
		if (user != null) {
			user.setPreferences(preferences);
			return;
		}
		throw new IllegalObjectStateException("Invalid user. id: " + userId);
	}

	@Deprecated
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public User updateCurrentUser(User dto) throws ServerException {
		// Self-updates cannot change id or name; if the account role ids, role names, provider
		// type or provider unique name differ from the stored user, ADMINISTER_RBAC is required as
		// well.
		User currentUser = getCurrentUser();

		// make sure id is only set to current user's id value
		if (currentUser.getId() != dto.getId()) {
			throw new IllegalObjectStateException(
					"Invalid user specified.");
		}

		// do not allow name change
		if (!currentUser.getName().equals(dto.getName())) {
			throw new IllegalObjectStateException(
					"Cannot change the current user name.");
		}

		// check role change, if so make sure this user is an admin
		if (!(new HashSet<Long>(ArrayUtils.primitiveArrayToList(currentUser
				.getAccountRoleIds())).equals(new HashSet<Long>(ArrayUtils
				.primitiveArrayToList(dto.getAccountRoleIds())))
				&& new HashSet<String>(Arrays.asList(AScopedConfigObject
						.getNames(currentUser.getRoles())))
						.equals(new HashSet<String>(Arrays.asList(AScopedConfigObject
								.getNames(dto.getRoles())))) && currentUser
								.getSecurityProviderType().equals(dto.getSecurityProviderType())
								&& currentUser
						.getProviderUniqueName().equals(dto.getProviderUniqueName()))) {

			checkPermission(new EntityDefinition(EntityType.ACCOUNT),
					PermissionAction.ADMINISTER_RBAC, true);
		}

		try {
			User updated = this._update(dto);
			UserEntity afterUpdateUser = this.getConfigEntity(dto.getId(), null);

			String message = "User [" + afterUpdateUser.getName() + "@" + afterUpdateUser.getAccount().getName() + 
							"]'s information has been updated.";
			new AuditInfo()
					.setEntityType(EntityType.USER)
					.setEntityId(dto.getId())
					.setEntityName(dto.getName())
					.setAuditAction(AuditAction.OBJECT_UPDATED)
					.setMessage(message)
					.audit();
			// register callback to update user in metadata cache
			registerUpdateUserTransactionListener(afterUpdateUser.toDTO(), currentUser);
			return updated;
		} catch (ObjectNotFoundException e) {
			// A user that vanished between the read and the update is reported as an invalid state
			// rather than not found.
			throw new IllegalObjectStateException(e);
		}
	}

	/**
	 * Update the current user. But before updating, verify that the user is indeed the current logged in user 
	 * by verifying the current password.
	 * 
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public User updateCurrentUserSecure(User dto, String currentPassword) throws ServerException {
		// The user entity is loaded through getUserEntityById, which applies the same visibility
		// rules as getUserById.
		User currentUser = getCurrentUser();
		UserEntity currentUserEntity = getUserEntityById(currentUser.getId());

		SecurityProviderType securityProvider = currentUser.getSecurityProviderType();
		// Only INTERNAL users have a local password to check, so other provider types are refused
		// before any password check.
		if (securityProvider != SecurityProviderType.INTERNAL) {
			String message = "Operation not allowed for security provider type "
					+ securityProvider.toString() + " user [" + currentUser.getName() + "]";
			throw new IllegalOperationException(message);
		}

		// The current password must match the stored hash before any change reaches
		// updateCurrentUser.
		if (!PasswordHashingUtil.validatePassword(currentPassword, currentUserEntity.getHashedPassword())) {
			String message = "Invalid password supplied when attempting to update user [" + currentUser.getName() + "]";
			throw new IllegalOperationException(message);
		}

		return updateCurrentUser(dto);
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public boolean isCurrentUserPasswordUpdateable() {
		// Any ServerException from identity, account or updatability lookups yields false instead
		// of propagating.
		String currentUserName = null;
		String currentAccountName = null;
		try {
			IdentityEntity currentIdentity = identityManager.getCurrentIdentityEntity();
			UserEntity currentUser = identityManager.getUserEntityFromIdentity(currentIdentity);
			currentUserName = currentUser.getName();
		} catch (ServerException se) {
			return false;
		}

		boolean isUpdateable;
		try {
			currentAccountName = _getCurrentAccountName();
			isUpdateable = false;
		} catch (ServerException se) {
			return false;
		}

		try {
			// isUserPasswordUpdateable either returns true or throws, so a true result here means
			// every lookup succeeded.
			isUpdateable = isUserPasswordUpdateable(currentAccountName, currentUserName);
		} catch (ServerException se) {
			return false;
		}

		return isUpdateable;
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public User updateCurrentUserPassword(String currentPassword, String newPassword) throws ServerException {
		
		// The error message reads the name from the current user proto, because the entity has not
		// been loaded yet.
		if (!isCurrentUserPasswordUpdateable()) {
			throw new IllegalOperationException("Cannot update password for current user [" + 
					identityManager.getCurrentUserProto().getName() + "].");
		}
		
		User currentUser = getCurrentUser();
		IdentityEntity currentIdentity = identityManager.getCurrentIdentityEntity();
		UserEntity currentUserEntity = identityManager.getUserEntityFromIdentity(currentIdentity);

		// The current password is checked against the stored hash before the new one is accepted.
		if (!PasswordHashingUtil.validatePassword(currentPassword, currentUserEntity.getHashedPassword())) {
			String message = "Invalid password supplied when attempting to update user [" + 
								currentUserEntity.getName() + "].";
			throw new IllegalOperationException(message);
		}

		// The plain password travels on the DTO; setCustomUpdateProperties below is where a
		// non-blank password is checked for strength and hashed.
		currentUser.setPassword(newPassword);
		User rtn = _update(currentUser);
		String message = "Password of user [" + currentUserEntity.getName() + "@" + currentUserEntity.getAccount().getName() + 
						 "] has been updated.";
		new AuditInfo()
				.setEntityType(EntityType.USER)
				.setEntityId(currentUser.getId())
				.setEntityName(currentUser.getName())
				.setAuditAction(AuditAction.USER_PASSWORD_CHANGED)
				.setMessage(message)
				.audit();
		return rtn;
	}

	@Override
	protected void verifyScopedObjectUniqueNameConstraint(
			final AScopedConfigObject object, final AccountEntity account)
					throws ServerException {
		// Two uniqueness rules apply within one account, both excluding the user's own id: name
		// with provider type, and provider unique name with provider type; "bob" may exist once as
		// INTERNAL and once as LDAP.
		final User user = (User) object;

		Query query = this.getEntityManager().createQuery(
				"select e from " + entityClazz.getSimpleName() + " e "
				+ "where e.account = :account and e.name = :name "
				+ "and e.securityProviderType = :securityProviderType "
				+ "and e.id <> :id"
				+ (lazyDeleteEntity ? " and e.deleted = false" : ""));
		query.setParameter("account", account);
		query.setParameter("id", user.getId());
		query.setParameter("name", user.getName());
		query.setParameter("securityProviderType", user.getSecurityProviderType());

		// The name rule is checked first, so a user breaking both rules gets the name message.
		if (!query.getResultList().isEmpty()) 
			throw new ObjectAlreadyExistsException("User already present with the same name : " + 
					( user.getName()) + " and security provider type : "
					+ user.getSecurityProviderType());

		query = this.getEntityManager().createQuery(
				"select e from " + entityClazz.getSimpleName() + " e "
				+ "where e.account = :account and e.providerUniqueName = :providerUniqueName and e.securityProviderType = :securityProviderType "
				+ "and e.id <> :id"
				+ (lazyDeleteEntity ? " and e.deleted = false" : ""));
		query.setParameter("account", account);
		query.setParameter("id", user.getId());
		query.setParameter("providerUniqueName", user.getProviderUniqueName());
		query.setParameter("securityProviderType", user.getSecurityProviderType());

		if (!query.getResultList().isEmpty()) 
			throw new ObjectAlreadyExistsException("User already present with the same provider unique name : " + 
					( user.getProviderUniqueName()) + " and security provider type : "
					+ user.getSecurityProviderType());

	}

	/**
	 * Check if password is strong. Throws exception if password is weak 
	 * @param user
	 * @throws IllegalObjectStateException
	 */
	public static void throwExceptionIfPasswordWeak(User user) throws IllegalObjectStateException {
		// extract user and security provider info
		if (user.getSecurityProviderType() == SecurityProviderType.SAML) {
			// SAML uses token based authentication, so no additional work required on password
			return;
		}
		// SAML and LDAP users skip every check because their passwords are not held here; INTERNAL
		// users face length, letter case, digit and identity rules.
		if (user.getSecurityProviderType() == SecurityProviderType.LDAP) {
			// LDAP passwords are managed by the external provider
			return;
		}

		// extract password
		String password = user.getPassword();
		String userName = user.getName();
		String email = user.getEmail();
		// "Passw0rd" passes when it differs from the username and email, "password1" fails for
		// lack of an uppercase letter; the case checks use Java's Unicode letter classes, but the
		// digit check accepts only ASCII 0 to 9.
		String weakPasswordMessage = "Password must be at least "
				+ STRONG_PASSWORD_MIN_LENGTH
				+ " characters, contain both uppercase and lowercase letters, contain a number, and not be identical to either username or email address.";

		// check length
		if (password.length() < STRONG_PASSWORD_MIN_LENGTH) {
			throw new IllegalObjectStateException(weakPasswordMessage);
		}

		// check lowercase
		if (!password.matches(".*\\p{javaLowerCase}.*")) {
			throw new IllegalObjectStateException(weakPasswordMessage);
		}

		// check uppercase
		if (!password.matches(".*\\p{javaUpperCase}.*")) {
			throw new IllegalObjectStateException(weakPasswordMessage);
		}

		// check digit
		if (!StringUtils.containsAny(password, "0123456789")) {
			throw new IllegalObjectStateException(weakPasswordMessage);
		}

		// check username and email address
		if (password.equals(userName) || password.equals(email)) {
			throw new IllegalObjectStateException(weakPasswordMessage);
		}
	}

	@Override
	protected void setCustomCreateProperties(UserEntity entity, User object)
			throws IllegalObjectStateException {
		// A blank password is rejected outright; strength rules apply only when the account
		// requires strong passwords, and only the PBKDF2 hash is stored.
		if (StringUtils.isBlank(object.getPassword())) {
			throw new IllegalObjectStateException("Password is not specified");
		}

		// enforce strong password
		if (entity.getAccount().isRequireStrongPasswords()) {
			throwExceptionIfPasswordWeak(object);
		}

		// set the new hash from the password
		entity.setHashedPassword(PasswordHashingUtil.hashPassword(
				object.getPassword(), IPasswordHasher.Algorithm.PBKDF2_ALGORITHM));

	}

	@Override
	protected void setCustomUpdateProperties(UserEntity entity, User object,
			UserEntity existingEntity) throws ServerException {
		// the system user cannot be updated
		if (existingEntity.isSystemUser()) {
			throw new IllegalOperationException("Cannot update the system user");
		}

		// check if the password has been changed
		if (StringUtils.isBlank(object.getPassword())) {
			// copy the old password
			entity.setHashedPassword(existingEntity.getHashedPassword());
		} else {
			// enforce strong password
			if (existingEntity.getAccount().isRequireStrongPasswords()) {
				throwExceptionIfPasswordWeak(object);
			}

			// If the submitted password already validates against the entity's hash, no re-hash or
			// password-change audit happens.
			final boolean passwordMatches = PasswordHashingUtil.validatePassword(object.getPassword(), entity.getHashedPassword());
			if (!passwordMatches) {
				// set the new hashed password
				entity.setHashedPassword(PasswordHashingUtil.hashPassword(object.getPassword(), IPasswordHasher.Algorithm.PBKDF2_ALGORITHM));
                entity.audit(AuditAction.USER_PASSWORD_CHANGED);
                String message = "User [" + entity.getName() + "@" + entity.getAccount().getName() +
                                "]'s password has been changed.";
                new AuditInfo()
                        .setEntityType(EntityType.USER)
                        .setEntityId(object.getId())
                        .setEntityName(object.getName())
                        .setAuditAction(AuditAction.USER_PASSWORD_CHANGED)
                        .setMessage(message)
                        .audit();
			}
		}

		// copy the preferences
		entity.setPreferences(existingEntity.getPreferences());

		Identity currentIdentity = getCurrentIdentity();
		// keep the same roles if the user is updating itself
		if (currentIdentity.getType().equals(IdentityType.USER) && (object.getId() == this.getCurrentUser().getId())) {
			entity.setRoles(existingEntity.getDirectMappedRoles());
		}

		// copy all groups, since we are not using the groups that come from the
		// UI
		for (GroupEntity group : existingEntity.getGroups()) {
			entity.addGroup(group);
		}

		// clear permission caches, since we could have had roles or groups
		// updated
		long userId = object.getId();
		permissionManager.clearUserPermissionsCaches(userId);

		// register Transaction listener to update user in metadata cache
		registerTransactionListener(new SuccessfulTransactionListener() {

			@Override
			protected void doSuccessfulAfterCompletion() {
				// remove user from metadata cache if transaction committed
				metadataCache.removeUser(userId);
			}

		});
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public CustomTimeRange createCustomTimeRange(CustomTimeRange timeRange)
			throws ServerException {
		// The creator can always modify a range they just created or updated, so the returned DTO
		// is flagged modifiable without a role check.
		CustomTimeRange dto = this.customTimeRangeDelegator
				._create(timeRange);
		dto.setModifiable(true);
		return dto;
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public CustomTimeRange updateCustomTimeRange(CustomTimeRange timeRange)
			throws ServerException {
		CustomTimeRange dto = this.customTimeRangeDelegator
				._update(timeRange);
		dto.setModifiable(true);
		return dto;
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public void deleteCustomTimeRange(long id) throws ServerException {
		// Deletion goes straight to the delegate's own delete.
		this.customTimeRangeDelegator._delete(id);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public CustomTimeRange[] getAllCustomTimeRanges() throws ServerException {

		List<CustomTimeRangeEntity> entities = customTimeRangeDelegator
				._getAllEntities(null);
		List<CustomTimeRangeEntity> viewableEntities = new ArrayList<CustomTimeRangeEntity>();

		IdentityEntity currentIdentityEntity = identityManager.getCurrentIdentityEntity();
		for (CustomTimeRangeEntity entity : entities) {
			// A range is visible when the current identity created it or it is shared.
			if (entity.getCreatedBy().equals(currentIdentityEntity)
					|| entity.isShared()) {
				viewableEntities.add(entity);
			}
		}

		UserEntity currentUser = identityManager.getUserEntityFromIdentity(currentIdentityEntity);
		Map<Long, Boolean> identityId2Modifiable = new HashMap<Long, Boolean>();
		boolean isCurrentUserAdmin = isAdminUser(currentUser);
		for (CustomTimeRangeEntity entity : viewableEntities) {
			IdentityEntity createdByIdentity = entity.getCreatedBy();
			// When the creator's identity is deleted, only admins can modify the range.
			if (createdByIdentity.isDeleted()) {
				entity.setModifiable(isCurrentUserAdmin);
				continue;
			}

			// Results are memoized per creator identity id, so ten ranges by one creator trigger
			// only one user lookup and precedence comparison.
			Boolean modifiable = identityId2Modifiable.get(createdByIdentity.getId());
			if (modifiable == null) {
				UserEntity createdByUser = identityManager.getUserEntityFromIdentity(createdByIdentity);
				modifiable = isCurrentUserRoleSufficientForUpdate(currentUser, createdByUser);
				identityId2Modifiable.put(createdByIdentity.getId(), modifiable);
			}
			entity.setModifiable(modifiable);
		}

		return AEntity.toDTOs(viewableEntities,
				CustomTimeRange.class);
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public CustomTimeRange getCustomTimeRangeByName(String name) throws ServerException {
		// Scans the ranges the caller may see and returns the first name match, or null; it
		// inherits the visibility and modifiable flags of getAllCustomTimeRanges.
		CustomTimeRange[] ranges = getAllCustomTimeRanges();
		for (CustomTimeRange range : ranges) {
			if (range.getName().equals(name)) {
				return range;
			}
		}
		return null;
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public UserEntity getAgentUser(long accountId) throws ServerException {
		Query query = this.getEntityManager().createQuery(FIND_AGENT_USER_FOR_ACCOUNT);
		query.setParameter("accountId", accountId);

		// Throws NoResultException when the account has no agent user instead of returning null.
		return (UserEntity) query.getSingleResult();
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public UserEntity getSupportUser(long accountId) throws ServerException {
		Query query = this.getEntityManager().createQuery(FIND_SUPPORT_USER_FOR_ACCOUNT);
		query.setParameter("accountId", accountId);

		return (UserEntity) query.getSingleResult();
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public UserEntity createRootUser(User user) throws ServerException {
		// The name must be exactly "root", so any other name is refused before a login happens.
		if (!user.getName().equals("root")) {
			throw new IllegalOperationException("Unable to create root user with name " + user.getName());
		}

        try {
            final UserLoginContext loginContext = new UserLoginContext();
            // Logs in a privileged subject and installs it as the current security context; the
            // finally block restores the previous context and logs out even if creation fails.
            Subject login = loginContext.login(true);

			SecurityContext originalSecurityContext = SecurityContext.getCurrent();
			SecurityContext.setCurrent(new SecurityContext(login));

			try {
                EntityManager entityManager = getEntityManager();

                // Any user in the system account other than the three built-in names counts as an
                // existing root, so this succeeds only once.
                Query query = entityManager.createQuery("select e from UserEntity e where e.name not in ('system', 'support-user', 'singularity-agent') and e.account.name = :accountName");
                query.setParameter("accountName", "system");

                if (query.getResultList().size() != 0) {
                    throw new IllegalOperationException("Root user already created");
                }

                query = entityManager.createQuery(FIND_USER_BY_NAME_AND_ACCOUNT);
                query.setParameter("userName", "system");
                query.setParameter("accountName", "system");
                query.setParameter("securityProviderType", SecurityProviderType.INTERNAL);
                UserEntity system = (UserEntity) query.getSingleResult();

                UserEntity root = createConfigEntity(user);
                // Root receives the system user's direct roles and account roles at creation.
                root.setRoles(system.getDirectMappedRoles());
                root.setAccountRoles(system.getAccountRoles());

                // dual write root user to MDS with timer origin
                registerDualWriteUserTransactionListenerWithOriginSetToTimer(root);
                logger.log(Level.INFO, "Dual-writing root user: {0}", root.getDisplayName());

                identityManager.createIdentityEntity(IdentityType.USER, Long.toString(root.getId()), root.getName());
                return root;
			} finally {
				SecurityContext.reset(originalSecurityContext);
				loginContext.logout();
			}
        } catch (LoginException e) {
            // A login failure is wrapped as an internal server error.
            throw new InternalServerException(e);
        }
	}

	public static boolean isCurrentUserRoleSufficientForUpdate(UserEntity currentUser,
			UserEntity userInQuestion) throws ServerException {
		// Users may always update themselves; otherwise the caller's best precedence must be
		// strictly lower than the target's, so two admins cannot modify each other's items.
		if (currentUser.equals(userInQuestion)) {
			// can always update self
			return true;
		}
		int currentUserMaxRolePrecedence = getUserMaxRolePrecedenceWithAccountRole(currentUser);
		int userInQuestionMaxRolePrecedence = getUserMaxRolePrecedenceWithAccountRole(userInQuestion);
		return currentUserMaxRolePrecedence < userInQuestionMaxRolePrecedence;
	}

	public static int getUserMaxRolePrecedenceWithAccountRole(UserEntity user) {
		Set<Integer> precedences = getUserRolePrecedenceWithAccountRole(user);
		if(!precedences.isEmpty()) {
			// A lower precedence value is stronger, so the minimum over the user's account roles
			// is the best one; a user with no account roles gets DEFAULT.
			return Collections.min(precedences);
		} else {
			return UserPrecedence.DEFAULT.getValue();
		}
	}

	public static Set<Integer> getUserRolePrecedenceWithAccountRole(UserEntity user) {
		Set<Integer> precedences = new HashSet<>();
		if (user == null) {
			return precedences;
		}
		// Each account role maps to one precedence: "Account Administrator" gives SUPER_ADMIN,
		// names in ADMIN_TO_KROLE_MAPPING give ADMIN, and anything else gives NONE_ADMIN; null
		// roles and null users add nothing.
		Set<AccountRoleEntity> acctRoles = user.getAccountRoles();
		if (acctRoles != null && !acctRoles.isEmpty()) {
			for (AccountRoleEntity acctRole : acctRoles) {
				if (acctRole != null) {
					String name = acctRole.getName();
					if("Account Administrator".equals(name)) { 
						precedences.add(UserPrecedence.SUPER_ADMIN.getValue());
					} else if(AccountRoleManagerBean.ADMIN_TO_KROLE_MAPPING.contains(name)) {
						precedences.add(UserPrecedence.ADMIN.getValue());
					} else {
						precedences.add(UserPrecedence.NONE_ADMIN.getValue());
					}
				}
			}
			return precedences;
		} else {
			return precedences;
		}
	}

	public static boolean isAdminUser(UserEntity user) {
		// True when the user's best precedence is either admin level, so a user holding an admin
		// role and a non-admin role is an admin.
		int precedence = getUserMaxRolePrecedenceWithAccountRole(user);
		return precedence == UserPrecedence.SUPER_ADMIN
				.getValue() || precedence == UserPrecedence.ADMIN.getValue();
	}

	private boolean isUserPasswordUpdateable(String accountName, String userName) throws ServerException {
		AccountEntity accountEntity;
		try {
			// An unknown account is reported as IllegalOperationException.
			accountEntity = _getAccountByName(accountName);
		} catch (NoResultException e) {
			throw new IllegalOperationException("Unable to find account [" + accountName + "].");
		}

		UserEntity userEntity = null;
		// INTERNAL accounts need an internal user, SAML accounts are refused, and LDAP accounts
		// accept only internal users; a provider type the switch does not name falls through to
		// true.
		switch (accountEntity.getSecurityProviderType()) {
		case INTERNAL :
			userEntity = getUserByNameAndAccountInternal(userName, SecurityProviderType.INTERNAL, accountName);
			if (userEntity == null) {
				throw new IllegalOperationException("Unable to find user [" + userName + "].");
			}
			break;
		case SAML:
			throwIllegalOperationException(UNABLE_TO_RESET_PASSWORD_FOR_EXTERNAL_SECURITY_PROVIDER);
			break;
		case LDAP :
			userEntity = getUserByNameAndAccountInternal(userName, SecurityProviderType.INTERNAL, accountName);
			if (userEntity == null) {
				userEntity = getUserByNameAndAccountInternal(userName, SecurityProviderType.LDAP, accountName);
				if (userEntity != null) {
					throwIllegalOperationException(UNABLE_TO_RESET_PASSWORD_FOR_EXTERNAL_SECURITY_PROVIDER);
				} else {
					throwIllegalOperationException(UNABLE_TO_FIND_USER);
				}
			}
			break;
		}

		return true;
	}

	// Always throws; the boolean return type only lets it stand in expressions, and the exception
	// is logged at SEVERE here with interceptor logging turned off.
	private boolean throwIllegalOperationException(String message) throws IllegalOperationException {
		IllegalOperationException illegalOperationException = new IllegalOperationException(message);
		illegalOperationException.disableLoggingExceptionInInterceptor();
		logger.log(Level.SEVERE, message);
		throw illegalOperationException;
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public void updatePasswordToNewFormat(long userId, String password) throws ServerException {
		EntityManager entityManager = this.getEntityManager();
		UserEntity userEntity = entityManager.find(UserEntity.class, userId);
		// The password is validated again inside the transaction, so only the holder of the right
		// password can trigger the re-hash.
		if(PasswordHashingUtil.validatePassword(password, userEntity.getHashedPassword())) {
			userEntity.setHashedPassword(PasswordHashingUtil.hashPassword(password, IPasswordHasher.Algorithm.PBKDF2_ALGORITHM));
			entityManager.merge(userEntity);
			String message = "Password updated to new format for user [" + userEntity.getName() + "@" + userEntity.getAccount().getName()
					+ "].";
			new AuditInfo()
					.setEntityType(EntityType.USER)
					.setEntityId(userEntity.getId())
					.setEntityName(userEntity.getName())
					.setAuditAction(AuditAction.USER_PASSWORD_CHANGED)
					.setMessage(message)
					.audit();
			// The cache is evicted at once, inside the transaction, while the MDS write waits for
			// commit.
			metadataCache.removeUser(userId);

			// MDS dual write with updated password hash
			registerDualWriteUserTransactionListener(userEntity);

		} else {
			// A mismatch is audited but changes nothing.
			String message = "User [" + userEntity.getName() + "@" + userEntity.getAccount().getName()
					+ "] is unauthorized to update password to new format.";
			new AuditInfo()
					.setEntityType(EntityType.USER)
					.setEntityId(userEntity.getId())
					.setEntityName(userEntity.getName())
					.setAuditAction(AuditAction.USER_PASSWORD_CHANGED)
					.setMessage(message)
					.audit();
		}
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
	public void passwordReset(String userName, String accountName) throws ServerException {
		AccountEntity accountEntity;
		try {
			accountEntity = _getAccountByName(accountName);
		} catch (NoResultException e) {
			throw new IllegalOperationException("Unable to find account");
		}

		UserEntity userEntity = null;

		SecurityProviderType secProvType = accountEntity.getSecurityProviderType();
		// A missing provider type is treated as a programming error rather than a user-facing
		// failure.
		if(secProvType == null) {
			throw new IllegalArgumentException("account.securityProviderType is null");
		}
		// Same provider rules as isUserPasswordUpdateable, but unknown provider types are rejected
		// by the default branch here.
		switch (secProvType) {
		case INTERNAL :
			userEntity = getUserByNameAndAccountInternal(userName, SecurityProviderType.INTERNAL, accountName);
			if (userEntity == null) {
				throw new IllegalOperationException("Unable to find user");
			}
			break;
		case SAML:
			throw new IllegalOperationException(UNABLE_TO_RESET_PASSWORD_FOR_EXTERNAL_SECURITY_PROVIDER);
		case LDAP :
			userEntity = getUserByNameAndAccountInternal(userName, SecurityProviderType.INTERNAL, accountName);
			if (userEntity == null) {
				userEntity = getUserByNameAndAccountInternal(userName, SecurityProviderType.LDAP, accountName);
				if (userEntity != null) {
					throw new IllegalOperationException(UNABLE_TO_RESET_PASSWORD_FOR_EXTERNAL_SECURITY_PROVIDER);
				} else {
					throw new IllegalOperationException(UNABLE_TO_FIND_USER);
				}
			}
			break;
    	default:
    		throw new IllegalArgumentException("unknown account.securityProviderType: " + secProvType);
		}

		String email = userEntity.getEmail();
		// A reset needs both a user email and a valid notification configuration on the account,
		// and neither is checked until the user is known.
		if (StringOperations.isEmpty(email)) {
			throw new IllegalOperationException("Specified user has no email configuration");
		}

		NotificationConfigEntity notificationConfig = accountEntity.getNotificationConfig();
		if (notificationConfig != null && notificationConfig.isValid()) {
			sendUserPasswordResetTokenEmail(notificationConfig, email, accountEntity.getId(), userEntity.getId());
			// The audit records a reset when the token email is sent; the password changes only in
			// completePasswordReset.
			String message = "Password of user [" + userEntity.getName() + "@" + userEntity.getAccount().getName() + "] has been reset.";
			new AuditInfo()
					.setEntityType(EntityType.USER)
					.setEntityId(userEntity.getId())
					.setEntityName(userEntity.getName())
					.setAuditAction(AuditAction.USER_PASSWORD_RESET)
					.setMessage(message)
					.audit();
		} else {
			throw new IllegalOperationException(
					"Notification configuration is not set for " + accountName + " account");
		}

	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public void sendUserPasswordResetTokenEmail(NotificationConfigEntity notificationConfig, String toEmailAddress, long accountId, long userId) throws ServerException {
		// generate reset password token
		String token = java.util.UUID.randomUUID().toString();

		// create the email notification action
		EntityManager entityManager = this.getEntityManager();
		AccountEntity accountEntity = entityManager.find(AccountEntity.class, accountId);
		String controllerUrlForAccount =
				accountMgr.getControllerUrlForAccount(accountEntity.getName());

        // The notification configuration is persisted before its DTO is passed to the email
        // handler.
        entityManager.persist(notificationConfig);
		emailActionHandler.sendEmail(notificationConfig.toDTO(), 
				toEmailAddress, 
				"ExampleApp: Password Reset", 
				"You have requested to reset your ExampleApp password.\nPlease click on this link in order to complete the password reset: \n"
				+ controllerUrlForAccount + "/#password-reset-token=" + token + '\n',
				null, null, configManager, null, null, null);
        // The volatile field is read once so the null check and the call see the same callback.
        IPasswordResetTokenCallback callback = PASSWORD_RESET_TOKEN_CALLBACK;
        if(callback!=null) {
            callback.call(token);
        }

		// store the token, accountId and email address in database
		PasswordResetEntity passwordResetEntity = new PasswordResetEntity();
		passwordResetEntity.setAccountId(accountId);
		passwordResetEntity.setUserId(userId);
		passwordResetEntity.setCompleted(false);
		passwordResetEntity.setEmail(toEmailAddress);
		
		// store Sha1 of token instead of token itself
		String tokenSha1 = PasswordHashingUtil.encryptToHexStringUsingPlainSHA1(token);
		passwordResetEntity.setToken(tokenSha1);
		
		// The creation time in epoch milliseconds is stored with the row.
		passwordResetEntity.setTimestamp(System.currentTimeMillis());

		entityManager.persist(passwordResetEntity);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public void completePasswordReset(String token, String newPassword) throws ServerException {
		// retrieve user entity in database
		String tokenSha1 = PasswordHashingUtil.encryptToHexStringUsingPlainSHA1(token);
		
		PasswordResetEntity passwordResetEntity;
		try {
			passwordResetEntity = (PasswordResetEntity) getEntityManager().createQuery(
					"select e from " + PasswordResetEntity.class.getSimpleName() + " e where token = :token")
					.setParameter("token", tokenSha1).getSingleResult();
		} catch (NoResultException e) {
			// invalid token
			throw new IllegalOperationException("Invalid token");
		}

		// check if it is completed
		if (passwordResetEntity.isCompleted()) {
			throw new IllegalOperationException("Operation already completed");
		}
		
		UserEntity userEntity = getEntityManager().find(UserEntity.class, passwordResetEntity.getUserId());
		
	    // Strength rules run on a DTO built from the stored user, so the username and email checks
	    // use the stored values.
	    if (userEntity.getAccount().isRequireStrongPasswords()) {
	    	User user = userEntity.toDTO();
	    	user.setPassword(newPassword);
	    	throwExceptionIfPasswordWeak(user);
	    }

	    // store the new password
	    userEntity.setHashedPassword(PasswordHashingUtil.hashPassword(newPassword, IPasswordHasher.Algorithm.PBKDF2_ALGORITHM));

	    // mark completion
	    passwordResetEntity.setCompleted(true);
	    String message = "Password of user [" + userEntity.getName() + "@" + userEntity.getAccount().getName() + "] has completed reset.";
	    new AuditInfo()
			.setEntityType(EntityType.USER)
			.setEntityId(userEntity.getId())
			.setEntityName(userEntity.getName())
			.setAuditAction(AuditAction.USER_PASSWORD_RESET_COMPLETED)
			.setMessage(message)
			.audit();

	    // Evicting the cached user makes the next login read the new hash.
	    metadataCache.removeUser(userEntity.getId());
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public void addGroupMembership(long userId, Group... groups)
			throws ServerException {
		// Needs ADMINISTER_RBAC, then delegates with the varargs turned into a list.
		checkPermission(new EntityDefinition(EntityType.ACCOUNT),
				PermissionAction.ADMINISTER_RBAC, true);
        addGroupMembershipInternal(userId, Arrays.asList(groups));
    }

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public void addGroupMembershipInternal(long userId, List<Group> groups) throws ServerException {
		// Each group's provider type must be compatible with the user's, checked on the incoming
		// DTOs before any missing group is created and again on the resolved entities.
		UserEntity user = this.getConfigEntity(userId, null);
		if (user == null) {
			throw new ObjectNotFoundException("user with id "
					+ userId + " was not found for the current account.");
		}

		SecurityProviderType userSecurityProviderType = user.getSecurityProviderType();

		// check that the user security provider type is compatible with group security provider type
		for (Group group : groups) {
			if (!SecurityProviderTypeHelper.isUserAndUserGroupCompatible(
					userSecurityProviderType, group.getSecurityProviderType())) {
				throw new IllegalOperationException(
						"User and group must belong to the same security provider type."
								+ " user id:" + userId
								+ "; user security provider type: "
								+ userSecurityProviderType + "; group id: "
								+ group.getId() + "; group name: "
								+ group.getName() + "; group security provider type: "
								+ group.getSecurityProviderType());
			}
		}

		// Groups with id 0 are created here, so the first compatibility loop keeps an incompatible
		// request from creating groups.
		Collection<GroupEntity> groupEntities = getGroupEntities(groups, true);

		// check that the user security provider type is compatible with group security provider type
		for (GroupEntity group : groupEntities) {
			if (!SecurityProviderTypeHelper.isUserAndUserGroupCompatible(
					userSecurityProviderType, group.getSecurityProviderType())) {
				throw new IllegalOperationException(
						"User and group must belong to the same security provider type."
								+ " user id:" + userId
								+ "; user security provider type: "
								+ userSecurityProviderType + "; group id: "
								+ group.getId() + "; group name: "
								+ group.getName() + "; group security provider type: "
								+ group.getSecurityProviderType());
			}
		}

		user.addGroups(groupEntities);
		// Joins the names with ", " only between items: groups A, B, C give "A, B, C".
		StringBuilder buffer = new StringBuilder();
		int i = 1;
		for (GroupEntity group : groupEntities) {
			buffer.append(group.getName());
			if (i < groupEntities.size()) {
				buffer.append(", ");
			}
			i++;
		}
		String groupNames = buffer.toString();
		String userName = user.getName();
		// One USER audit record lists all groups, and the loop below writes one GROUP record per
		// group.
		if (!groupEntities.isEmpty()) {
			String message = "User [" + userName + "@" + user.getAccount().getName() + "] has been added to group [" +
														groupNames + "].";
			new AuditInfo()
					.setEntityType(EntityType.USER)
					.setEntityId(user.getId())
					.setEntityName(userName)
					.setAuditAction(AuditAction.USER_ADD_TO_GROUP)
					.setMessage(message)
					.audit();
		}
		for (GroupEntity group : groupEntities) {
			String groupName = group.getName();
			String message = "User [" + userName + "@" + user.getAccount().getName() + "] has been added to group [" + groupName + "].";
			new AuditInfo()
					.setEntityType(EntityType.GROUP)
					.setEntityId(group.getId())
					.setEntityName(groupName)
					.setAuditAction(AuditAction.USER_ADD_TO_GROUP)
					.setMessage(message)
					.audit();
		}


		// clear permission caches
		permissionManager.clearUserPermissionsCaches(user.getId());

		// register Transaction listener to update user in metadata cache
		registerAddUserToGroupTransactionListener(user, groupEntities);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public void removeGroupMembership(long userId, Group... groups)
			throws ServerException {
		checkPermission(new EntityDefinition(EntityType.ACCOUNT),
				PermissionAction.ADMINISTER_RBAC, true);
        // Needs ADMINISTER_RBAC, then delegates with the varargs turned into a list.
        removeGroupMemberShipInternal(userId, Arrays.asList(groups));
    }

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public void removeGroupMemberShipInternal(long userId, List<Group> groups) throws ServerException {
		UserEntity user = this.getConfigEntity(userId, null);
		if (user == null) {
			throw new ObjectNotFoundException("user with id "
					+ userId + " was not found");
		}

		// Groups are never created on removal, and groups with id 0 are dropped silently by
		// getGroupEntities.
		Collection<GroupEntity> groupEntities = getGroupEntities(groups, false);

		SecurityProviderType userSecurityProviderType = user.getSecurityProviderType();

		// check that the user security provider type is compatible with group security provider type
		for (GroupEntity group : groupEntities) {
			if (!SecurityProviderTypeHelper.isUserAndUserGroupCompatible(
					userSecurityProviderType, group.getSecurityProviderType())) {
				throw new IllegalOperationException(
						"User and group must belong to the same security provider type."
								+ " user id:" + userId
								+ "; user security provider type: "
								+ userSecurityProviderType + "; group id: "
								+ group.getId() + "; group name: "
								+ group.getName() + "; group security provider type: "
								+ group.getSecurityProviderType());
			}

			// Every group must be compatible and already hold the user before any is removed, so a
			// bad entry aborts the whole removal.
			if (!user.getGroups().contains(group)) {
				throw new IllegalObjectStateException("User with id:"
						+ user.getId() + " does not belong to group id:"
						+ group.getId());
			}
		}

		user.removeGroups(groupEntities);
		StringBuilder buffer = new StringBuilder();
		int i = 1;
		for (GroupEntity group : groupEntities) {
			buffer.append(group.getName());
			if (i < groupEntities.size()) {
				buffer.append(", ");
			}
			i++;
		}
		String groupNames = buffer.toString();
		if (!groupEntities.isEmpty()) {
			String message = "User [" + user.getName() + "@" + user.getAccount().getName() + "] has been removed from group [" +
								groupNames + "].";
			new AuditInfo()
					.setEntityType(EntityType.USER)
					.setEntityId(user.getId())
					.setEntityName(user.getName())
					.setAuditAction(AuditAction.USER_REMOVE_FROM_GROUP)
					.setMessage(message)
					.audit();
		}
		for (GroupEntity group : groupEntities) {
			String groupName = group.getName();
			String message = "User [" + user.getName() + "@" + user.getAccount().getName() + "] has been removed from group [" + groupName + "].";
			new AuditInfo()
					.setEntityType(EntityType.GROUP)
					.setEntityId(group.getId())
					.setEntityName(groupName)
					.setAuditAction(AuditAction.USER_REMOVE_FROM_GROUP)
					.setMessage(message)
					.audit();
		}

		// clear permission caches
		permissionManager.clearUserPermissionsCaches(user.getId());

		// register Transaction listener to update user in metadata cache
		registerDeleteUserFromGroupTransactionListener(user, groupEntities);
	}

	private Collection<GroupEntity> getGroupEntities(
			Collection<Group> groups, boolean createIfNotPresent)
					throws ServerException {
		EntityManager entityManager = this.getEntityManager();
		final List<GroupEntity> groupEntities = new ArrayList<GroupEntity>();
		for (Group group : groups) {
			long groupId = group.getId();
			GroupEntity groupEntity = null;
			// A non-zero id must resolve to an existing group or the call fails; id 0 means "new"
			// and is either created or skipped depending on the flag.
			if (groupId != 0L) {
				groupEntity = groupManager.getGroupEntityById(groupId);

				if (groupEntity == null) {
					throw new ObjectNotFoundException("group with id:"
							+ group.getId() + " was not found");
				}
				
			} else if (createIfNotPresent) {
				// The created DTO's id is used to load the managed entity so it can be linked to
				// the user.
				group = groupManager.createGroup(group);
				groupEntity = entityManager.find(GroupEntity.class,
						group.getId());
			}
			if (groupEntity != null) {
				groupEntities.add(groupEntity);
			}
		}
		return groupEntities;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Group[] getGroupsForUser(long userId) throws ServerException {
		// Callers may read groups of their own user, or of any user with ADMINISTER_RBAC.
		this.checkPermissionToAccessUserInformation(userId);
		return getGroupsForUserInternal(userId);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public User getUserDtoById(long userId) throws ServerException {
		// Only the system role may call this; getAccountUserById repeats the same check.
		if (!UserLoginContext.isSystemRole()) {
			throw new PermissionException("Current user does not have access to this method.");
		}
		UserEntity userEntity = getAccountUserById(userId);
		return userEntity.toDTO();
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public void updateUserEmail(String userEmail, long userId) throws ServerException {
		if (!UserLoginContext.isSystemRole()) {
			throw new PermissionException("Current user does not have access to this method.");
		}
		updateUserEmailInternal(userEmail, userId);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	protected void updateUserEmailInternal(String userEmail, long userId) throws ServerException {
		UserEntity userEntity = getAccountUserById(userId);
		// The email is set and merged without the provider or visibility checks of the other
		// update paths, which is why only the system role reaches it.
		userEntity.setEmail(userEmail);
		this.getEntityManager().merge(userEntity);
		String message = "Email of user [" + userEntity.getName() + "@" + userEntity.getAccount().getName() + "] has been updated.";
		new AuditInfo()
				.setEntityType(EntityType.USER)
				.setEntityId(userId)
				.setEntityName(userEntity.getName())
				.setAuditAction(AuditAction.USER_EMAIL_CHANGED)
				.setMessage(message)
				.audit();
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public UserEntity getAccountUserById(long userId) throws ServerException {
		if (!UserLoginContext.isSystemRole()) {
			throw new PermissionException("Current user does not have access to this method.");
		}
		// A primary-key find with no account scoping or deleted filter; it returns null when no
		// row exists.
		UserEntity userEntity = this.getEntityManager().find(UserEntity.class, userId);
		return userEntity;
	}

	private Group[] getGroupsForUserInternal(long userId) throws ServerException {
		UserEntity user = this.getConfigEntity(userId, null);
		// The user must belong to the caller's current account, otherwise it is reported as not
		// found.
		if (user != null && user.isAssignedToAccount(_getCurrentAccount())) {
			return AEntity.toDTOs(
					user.getGroups(), Group.class);
		}
		throw new ObjectNotFoundException("user with id:" + userId
				+ " was not found");
	}

	private void checkPermissionToAccessUserInformation(long userId) throws ServerException{
		RequestContext context = requestContext.get();
		// Only USER and API_CLIENT identities may read user information.
		if (context.getIdentityType() != IdentityType.USER && context.getIdentityType() != IdentityType.API_CLIENT) {
			String message = String.format("Identity %s not of type \"USER\" or \"API_CLIENT\" is not allowed to access user: %s"
					, context.getIdentityName(), userId);
			throw new UnauthorizedAccessException(message);
		}

		// Without ADMINISTER_RBAC a caller may reach only the user whose id equals its own mapped
		// entity id, so user 12 may read user 12 but not user 13.
		if (!permissionManager.checkPermission(
				new EntityDefinition(EntityType.ACCOUNT),
				PermissionAction.ADMINISTER_RBAC, false)
				&& userId != Long.parseLong(context.getIdentityMappedEntityId())) {
			String message = String.format("User %s do not have permissions to access other user's (%s) information"
					, requestContext.get().getIdentityName(), userId);
			throw new UnauthorizedAccessException(message);
		}
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public boolean securityPatchHardcodedInternalUserPassword(String hardCodedPassword) throws ServerException{
		// The configuration flag makes the patch run once; afterwards it returns true at once.
		if (configMgr.isSecurityPatchFixedSamlUserPassword()) {
			return true;
		}
		boolean merge = false;
		boolean patchSuccessful = true;

		// Scans INTERNAL users of every account, skipping root and the agent user by name.
		List<UserEntity> localUsers = getAllUsersInternal(SecurityProviderType.INTERNAL);
		for (UserEntity user : localUsers) {
			// skip the root and agent users
			if ("root".equals(user.getName()) || "singularity-agent".equals(user.getName())) {
				continue;
			}
			// A user whose password matches the given value gets the hash of a random UUID that is
			// never shown, so that user must reset the password to log in again.
			if (PasswordHashingUtil.validatePassword(hardCodedPassword, user.getHashedPassword())) {
				String randomPassword = UUID.randomUUID().toString();
				try {
					user.setHashedPassword(PasswordHashingUtil.hashPassword(randomPassword, IPasswordHasher.Algorithm.PBKDF2_ALGORITHM));
					getEntityManager().merge(user);
					merge = true;
					logger.warning("SECURITY PATCH - Reseting password for user: " + user.getDisplayName() +
							" account: " + user.getAccount().getDisplayName());
				} catch (RuntimeException runtimeException) {
					// A per-user failure is recorded and the loop continues, so one bad row does
					// not stop the rest.
					patchSuccessful = false;
					logger.log(Level.WARNING, "Failed to patch hard-codded password for User " + user.getDisplayName(),
							runtimeException);
				}
				}
		}
		// The flush runs only if something was merged, and its failure also marks the patch
		// unsuccessful.
		if (merge) {
			try {
				this.getEntityManager().flush();
			} catch(RuntimeException runtimeException) {
				patchSuccessful=false;
				logger.log(Level.WARNING, "Failed to flush patching of hard-coded user passwords");
			}
	}
		// The flag is set even after a partial failure, so the patch will not run again.
		configMgr.setConfigurationValueInternal("security.patch.fixed.saml.user.password", "true", false);
		return patchSuccessful;
	}

	@Override
	public void purgeEntriesForAccount(long accountId) throws ServerException {
		// At this point, the account is deleted already. So we use FIND_USER_IDS_BY_ACCOUNT_PURGE_ELIGIBLE query
		// instead of FIND_USER_IDS_BY_ACCOUNT
		List<Long> userIds = Arrays.asList(getAllUserIdsOfAccountByAccountId(accountId, true));
		for(Long userId: userIds) {
			deleteEntitiesHelper.deleteEntities(SelectedUserPreferenceEntity.class,
					selectedUserPreferenceDao.getAllSelectedUserPreferenceIdsForUserById(userId), getEntityManager());
			deleteEntitiesHelper.deleteEntities(UserPreferenceEntity.class,
					userPreferenceDao.getAllUserPreferenceIdsForUserById(userId), getEntityManager());
			passwordResetDao.purgeEntriesForUser(userId);
			// Running the delete path first notifies dependent managers and registers the MDS
			// purge before the row is removed.
			deleteUserInternal(Collections.singletonList(userId), true);
            deleteEntitiesHelper.deleteEntities(UserEntity.class, Collections.singletonList(userId), getEntityManager());

			// The identity is removed only if one exists for the user's id string.
			Optional<IdentityEntity> identityEntity = identityDao.findByMappedEntityId(Long.toString(userId));
			if(identityEntity.isPresent()){
				identityDao.deleteByMappedEntityId(Collections.singletonList(identityEntity.get().getMappedEntityId()));
			}
		}
	}

	// Null role arrays count as empty; with before {1, 2} and after {2, 3}, role 3 is logged as
	// added and role 1 as removed.
	private void auditUserChange(User beforeUpdateUser, User afterUpdateUser) throws ServerException{
		Set<Long> roleIdsBeforeUpdate = new HashSet<>();
		Set<Long> roleIdsAfterUpdate = new HashSet<>();

		if (beforeUpdateUser != null && beforeUpdateUser.getAccountRoleIds() != null){
			for (long accountRoleId : beforeUpdateUser.getAccountRoleIds()){
				roleIdsBeforeUpdate.add(accountRoleId);
			}
		}

		if (afterUpdateUser.getAccountRoleIds() != null) {
			for (long accountRoleId : afterUpdateUser.getAccountRoleIds()) {
				roleIdsAfterUpdate.add(accountRoleId);
			}
		}
			//we know what added roles are vs before and after
			Set<Long> roleIdsAdded = new HashSet<Long>(roleIdsAfterUpdate);
			roleIdsAdded.removeAll(roleIdsBeforeUpdate);
			for (Long roleId : roleIdsAdded) {
				// Each change writes two records, one on the user and one on the account role,
				// with the same message.
				String message = "Role [" + accountRoleManager.getAccountRoleById(roleId) + "] has been added for User ["
					+ afterUpdateUser.getName() + "].";
				new AuditInfo()
						.setEntityType(EntityType.USER)
						.setEntityId(afterUpdateUser.getId())
						.setEntityName(afterUpdateUser.getName())
						.setAuditAction(AuditAction.USER_ADD_ACCOUNT_ROLE)
						.setMessage(message)
						.audit();
				new AuditInfo()
						.setEntityType(EntityType.ACCOUNT_ROLE)
						.setEntityId(roleId)
						.setAuditAction(AuditAction.USER_ADD_ACCOUNT_ROLE)
						.setMessage(message)
						.audit();
			}

			//we know what removed roles were, as well
			Set<Long> roleIdsRemoved = new HashSet<Long>(roleIdsBeforeUpdate);
			roleIdsRemoved.removeAll(roleIdsAfterUpdate);
			for (Long roleId : roleIdsRemoved) {
				String message = "Role [" + accountRoleManager.getAccountRoleById(roleId)
					+ "] has been removed from User [" + afterUpdateUser.getName() + "].";
				new AuditInfo()
						.setEntityType(EntityType.USER)
						.setEntityId(afterUpdateUser.getId())
						.setEntityName(afterUpdateUser.getName())
						.setAuditAction(AuditAction.USER_REMOVE_ACCOUNT_ROLE)
						.setMessage(message)
						.audit();
				new AuditInfo()
						.setEntityType(EntityType.ACCOUNT_ROLE)
						.setEntityId(roleId)
						.setAuditAction(AuditAction.USER_REMOVE_ACCOUNT_ROLE)
						.setMessage(message)
						.audit();
			}
		}
	/**
	 * Dual write user to m2 database.
	 * @param user
	 */
	private void registerDualWriteUserTransactionListener(UserEntity user) {

		// convert to DTO so callback will be detached from entities
		final User dto = user.toDTO();
		registerTransactionListener(new SuccessfulTransactionListener() {
			@Override
			protected void doSuccessfulAfterCompletion() {
				// dual write user in M2 database
				mdsRbacAdminService.createOrUpdateMdsUser(dto);
			}
		});
	}
	/**
	 * Dual write user to m2 database.
	 * @param user
	 */
	private void registerDualWriteUserTransactionListenerWithOriginSetToTimer(UserEntity user) {

		// convert to DTO so callback will be detached from entities
		final User dto = user.toDTO();
		registerTransactionListener(new SuccessfulTransactionListener() {
			@Override
			protected void doSuccessfulAfterCompletion() {
				// dual write user in M2 database with origin set to timer
				RequestOrigin.runAsTimer(() -> {
					mdsRbacAdminService.createOrUpdateMdsUser(dto);
					return null;
				});
			}
		});
	}

	/**
	 *
	 * Register user update callback to transaction and dual write to m2 database.
	 *
	 * @param userAfterUpdate
	 * @param userBeforeUpdate
	 */
	private void registerUpdateUserTransactionListener(User userAfterUpdate, User userBeforeUpdate) {
		registerTransactionListener(new SuccessfulTransactionListener() {

			@Override
			protected void doSuccessfulAfterCompletion() {
				// remove user from metadata cache if transaction committed
				metadataCache.removeUser(userAfterUpdate.getId());

				Set<Long> accountRoleIdsBefore = new HashSet<Long>(ArrayUtils.primitiveArrayToList(userBeforeUpdate.getAccountRoleIds()));
				Set<Long> accountRoleIdsAfter = new HashSet<Long>(ArrayUtils.primitiveArrayToList(userAfterUpdate.getAccountRoleIds()));
				if (!userBeforeUpdate.getName().equals(userAfterUpdate.getName())
						|| !userBeforeUpdate.getSecurityProviderType().equals(userAfterUpdate.getSecurityProviderType())
						|| !userBeforeUpdate.getProviderUniqueName().equals(userAfterUpdate.getProviderUniqueName())
						|| !accountRoleIdsBefore.equals(accountRoleIdsAfter)) {
					// dual write user to MDS
					mdsRbacAdminService.updateMdsUser(userAfterUpdate);
				}
			}
		});
	}

	private void registerDeleteUserTransactionListener(List<UserEntity> usersToDelete, boolean forPurge) throws ServerException {

		// An empty batch registers no listener at all.
		if (usersToDelete.isEmpty()) {
			return;
		}

		registerTransactionListener(new SuccessfulTransactionListener() {

			@Override
			protected void doSuccessfulAfterCompletion() {
				for (UserEntity userToDelete : usersToDelete) {
					// Each reference is built after commit from the entity's id and account key;
					// purge and delete map to different MDS calls.
					LegacyEntityReference legacyEntityReference = new LegacyEntityReference(userToDelete.getId(), userToDelete.getAccount().getKey(), EntityType.USER);
					if(forPurge) {
						mdsRbacAdminService.purgeUser(legacyEntityReference);
					} else {
						mdsRbacAdminService.deleteUser(legacyEntityReference);
					}
					// The cached user is evicted for each deleted user, whether purged or lazily
					// deleted.
					metadataCache.removeUser(userToDelete.getId());
				}
			}
		});
	}

	// Remove email data from the user's password reset entries upon deletion of the user and mark them completed.
    private void removeEmailFromPasswordReset(long userId) {
        try {
			// Pending reset entries lose their email and are marked completed, which makes
			// completePasswordReset reject their tokens; any failure is logged and swallowed so
			// the deletion goes on.
			List<PasswordResetEntity> resetList = (List<PasswordResetEntity>) getEntityManager().createQuery(
					"select e from " + PasswordResetEntity.class.getSimpleName() + " e where userId = :userId")
					.setParameter("userId", userId).getResultList();
			for(PasswordResetEntity entity: resetList) {
				entity.setEmail("_deleted_" + userId);
				entity.setCompleted(true);
			}
		} catch (Exception e) {
			logger.warning("Error removing password reset entries for user id: " + userId);
		}
    }
	private void registerAddUserToGroupTransactionListener(UserEntity user, Collection<GroupEntity> groupEntities) {

		// transform entities to DTOs.
		final User userDto = user.toDTO();
		
		final Collection<Group> groups = new ArrayList<>();
		if (groupEntities != null) {
			for (GroupEntity groupEntity : groupEntities) {
				Group group = groupEntity.toDTO();
				groups.add(group);
			}			
		}

		registerTransactionListener(new SuccessfulTransactionListener() {

			@Override
			protected void doSuccessfulAfterCompletion() {
				// remove user from metadata cache if transaction committed
				metadataCache.removeUser(userDto.getId());

				// After commit the cached user is evicted and the new memberships are mirrored to
				// MDS.
				mdsRbacAdminService.addUserToGroup(userDto, groups);
			}
		});
	}

	private void registerDeleteUserFromGroupTransactionListener(
			UserEntity user, Collection<GroupEntity> groupEntities) {

		// transform entities to DTOs.
		final User userDto = user.toDTO();
		
		final Collection<Group> groups = new ArrayList<>();
		if (groupEntities != null) {
			for (GroupEntity groupEntity : groupEntities) {
				Group group = groupEntity.toDTO();
				groups.add(group);
			}			
		}

		registerTransactionListener(new SuccessfulTransactionListener() {

			@Override
			protected void doSuccessfulAfterCompletion() {
				// remove user from metadata cache if transaction committed
				metadataCache.removeUser(userDto.getId());

				mdsRbacAdminService.deleteUserFromGroup(userDto, groups);
			}
		});
	}
}
