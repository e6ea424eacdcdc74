/*
 * Decides whether the caller of the current request, a user, API client or API key, may perform a
 * permission action on an entity. Most checks run in this order: a per-thread disable switch, the
 * super-user shortcut, the MDS identity access client when it claims the entity and action,
 * excluded users (agent, system, root), entity-type validation, an account match for the entity,
 * and finally cached permission sets for the principal. Two store-backed caches, one keyed by
 * numeric user id and one by the mapped API client or key id, hold entries built from
 * PermissionDao on a miss. Invalidation of those entries is registered to run only after the
 * surrounding transaction commits successfully.
 */
package com.fenvetra.ee.controller.beans.manage.permissions;

import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.platform.Container;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.RestApiType;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.db.PermissionDao;
import com.appdynamics.platform.apm.db.UserDao;
import com.appdynamics.platform.services.cache.RedisStoreBackedCache;
import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.IdentityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.model.ControllerApiClientManagerBean;
import com.fenvetra.ee.controller.entity.AConfigEntity;
import com.fenvetra.ee.controller.entity.PermissionEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;

/**
 * One instance serves every request, so both permission caches are shared by all callers; only the
 * disable switch is held per thread.
 */
@Singleton
public class PermissionsManager implements IPermissionsManagerInternal {
	public static final String PERMISSION_EXCEPTION_MESSAGE = "User does not have permission to execute this method.";
	private static final Logger logger = Logger.getLogger(PermissionsManager.class.getName());

	/**
	 * Holds the switch per thread, starting at FALSE. Once set, it stays set for later work on the
	 * same thread until reenablePermissionChecks is called.
	 */
	private static final ThreadLocal<Boolean> DISABLE_PERMISSION_CHECKS_THREADLOCAL = ThreadLocal.withInitial(() -> Boolean.FALSE);

	/**
	 * The entity types on which VIEW, EDIT or DELETE may be checked. For any other type,
	 * validateEntityAction throws IllegalArgumentException when one of those actions is asked for.
	 */
	private static final Set<EntityType> ALLOWED_TYPES = new HashSet<>(
			Arrays.asList(
					EntityType.APPLICATION, EntityType.DASHBOARD, EntityType.ANALYTICS_DASHBOARD,
					EntityType.ANALYTICS_DASHBOARD_LEGACY, EntityType.DB_MONITOR_CONFIG,
					EntityType.DBMON_ACCOUNT_CONFIGURATION, EntityType.DBMON_ACCOUNT_DATA,
					EntityType.DBMON_COLLECTOR_DATA, EntityType.APPLICATION_COMPONENT,
					EntityType.APPLICATION_COMPONENT_NODE, EntityType.ACCOUNT, EntityType.DASHBOARD_V4));

	private final UserDao userDao;
	private final Container container;
	private final Provider<EntityManager> emProvider;
	private final MdsIdentityAccessClient identityAccessClient;
	private final IMetadataCache metadataCache;
	private final RequestContextSessionService mdsRequestContextSessionService;
	private final RequestContextProvider<RequestContext> requestContext;
	private final ControllerApiClientManagerBean apiClientManagerBean;
	/**
	 * Guava's ImmutableSet keeps insertion order, so the any-permission loops try VIEW first, then
	 * EDIT, then DELETE, and stop at the first grant.
	 */
	private static final Set<PermissionAction> VIEW_OR_EDIT_OR_DELETE = ImmutableSet.of(
			PermissionAction.VIEW,
			PermissionAction.EDIT,
			PermissionAction.DELETE);

	/*
	 * Agent UI permissions check bypass behavior
	 */
	private static final Set<PermissionAction> singularityAgentUiPermissions = Collections
			.unmodifiableSet(PermissionAction.getSingularityAgentUiPermissionActions());

	/**
	 * Affects only the calling thread, and only the methods that read isPermissionCheckDisabled;
	 * the three-argument checkPermission does not read it before its MDS check.
	 */
	public static void disablePermissionChecks() {
		DISABLE_PERMISSION_CHECKS_THREADLOCAL.set(Boolean.TRUE);
	}

	public static boolean isPermissionCheckDisabled() {
		return DISABLE_PERMISSION_CHECKS_THREADLOCAL.get();
	}

	/**
	 * Puts the flag back to its initial FALSE for this thread.
	 */
	public static void reenablePermissionChecks() {
		DISABLE_PERMISSION_CHECKS_THREADLOCAL.set(Boolean.FALSE);
	}

	/**
	 * Keyed by the numeric user id parsed from the request's mapped entity id. It is assigned in
	 * buildCaches, which the constructor calls, so it is set before any method can use it.
	 */
	private StoreBackedCache<Long, PrincipalPermissionsCacheEntry> userPermissionsCache;
	// The permissions of API clients and of API keys, by the mapped id of their identity: both hold
	// account roles of the controller (IdentityAccountRoles), which the loader reads by that id.
	private StoreBackedCache<String, PrincipalPermissionsCacheEntry> apiClientPermissionsCache;
	/**
	 * Names of system properties holding the TTLs; buildCaches passes their values, 300 and 1800
	 * by default, to the seconds-based TTL setters.
	 */
	private static final String READ_TTL_MINS = "permissionmanager.caches.read.ttl";
	private static final String WRITE_TTL_MINS = "permissionmanager.caches.write.ttl";

	/**
	 * An inner, non-static class, because ApplicationPermissions is built with the outer
	 * instance's metadataCache. It offers every loaded permission to each of the five holders,
	 * which answer the per-type checks later.
	 */
	private class PrincipalPermissionsCacheEntry {
		final GlobalConfigurationPermissions gcPermissions;
		final DashboardPermissions dashPermissions;
		final DashboardV4Permissions dashV4Permissions;
		final ApplicationPermissions appPermissions;
		final AnalyticsDashPermissions analyticsDashPermissions;

		private PrincipalPermissionsCacheEntry(Collection<PermissionEntity> permissions) {
			gcPermissions = new GlobalConfigurationPermissions();
			dashPermissions = new DashboardPermissions();
			dashV4Permissions = new DashboardV4Permissions();
			appPermissions = new ApplicationPermissions(metadataCache);
			analyticsDashPermissions = new AnalyticsDashPermissions();

			// Each permission is added to all five holders; nothing here filters by entity type.
			for (PermissionEntity permission : permissions) {
				gcPermissions.addPermission(permission);
				dashPermissions.addPermission(permission);
				dashV4Permissions.addPermission(permission);
				analyticsDashPermissions.addPermission(permission);
				appPermissions.addPermission(permission);
			}
		}
	}

	/**
	 * Only the collaborators used at check time are stored as fields. PermissionDao is captured
	 * solely by the cache loaders built in buildCaches.
	 */
	@Inject
	public PermissionsManager(PermissionDao permissionDao,
							  RequestContextProvider<RequestContext> requestContext,
							  UserDao userDao,
							  Container container,
							  Provider<EntityManager> emProvider,
							  MdsIdentityAccessClient identityAccessClient,
							  IMetadataCache metadataCache,
							  RequestContextSessionService requestContextSessionService,
							  ControllerApiClientManagerBean apiClientManagerBean) {
		this.requestContext = requestContext;
		this.userDao = userDao;
		this.container = container;
		this.emProvider = emProvider;
		this.identityAccessClient = identityAccessClient;
		this.metadataCache = metadataCache;
		this.mdsRequestContextSessionService = requestContextSessionService;
		this.apiClientManagerBean = apiClientManagerBean;
		buildCaches(permissionDao);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public PermissionAction[] getCurrentUserGlobalConfigurationPermissions() throws ServerException {
		// Only USER callers are accepted; API clients and keys get IllegalStateException rather
		// than an empty result.
		RequestContext context = requestContext.get();
		if (context.getIdentityType() != IdentityType.USER) {
			throw new IllegalStateException("cannot get global configuration for non User type callers");
		}
		// A mapped id that is not numeric throws NumberFormatException here.
		long currentUserId = Long.parseLong(context.getIdentityMappedEntityId());
		PrincipalPermissionsCacheEntry cacheEntry = userPermissionsCache.get(currentUserId);
		List<PermissionAction> allowedActions = cacheEntry.gcPermissions.getAllowedActions();
		// special checks for ADMINISTER_LICENSE permission
		if (this.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_LICENSE, false)) {
			// user has ADMINISTER_LICENSE for the account itself
			allowedActions.add(PermissionAction.ADMINISTER_LICENSE);
		}
		// The result holds the global-configuration actions from the cache, plus
		// ADMINISTER_LICENSE when the account-level check passed without throwing.
		return allowedActions.toArray(new PermissionAction[allowedActions.size()]);
	}

	/**
	 *  This is to check if current user has at least one of View, Edit or Delete on the given entity
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isAnyPermissionAvailable(EntityType entityType, long id) throws UnauthorizedAccessException, PermissionException {
		// A null entity type, the per-thread switch or a super-user all grant access before any
		// identity is read.
		if (entityType == null || isPermissionCheckDisabled() || mdsRequestContextSessionService.isSuperUser()) {
			return true;
		}
		RequestContext context = requestContext.get();
		IdentityType currentIdentityType = context.getIdentityType();
		if (currentIdentityType == IdentityType.USER) {
			long userId = Long.parseLong(context.getIdentityMappedEntityId());
			return isAnyPermissionAvailable(userId, entityType, id);
		} else if (currentIdentityType == IdentityType.API_CLIENT || currentIdentityType == IdentityType.API_KEY) {
			String apiClientId = context.getIdentityMappedEntityId();
			return isAnyPermissionAvailableForApiClient(apiClientId, entityType, id);
		}
		// Identity types other than USER, API_CLIENT and API_KEY end in IllegalStateException.
		throw new IllegalStateException("ID000523: Invalid IdentityType "+":"+currentIdentityType);
	}

	@VisibleForTesting
	public boolean isAnyPermissionAvailableForApp(long userId, EntityType entityType, long id) throws UnauthorizedAccessException, PermissionException {
		// Any type other than APPLICATION is refused with false, so callers such as filter keep
		// only applications.
		if (!EntityType.APPLICATION.equals(entityType)) {
			logger.warning("ID000523 Only EntityType.APPLICATION is allowed to call this method.");
			return false;
		}
		UserProto.User user = metadataCache.getUserById(userId);
		// An unknown user id is logged and treated as no access.
		if (user == null) {
			logger.warning("ID000523 User is not found");
			return false;
		}
		EntityDefinition affectedEntity = new EntityDefinition(entityType, id);
		// Excluded users are refused only when VIEW, EDIT and DELETE are all blocked.
		// shouldBlockActionForExcludedUser returns false for system and root users, so for them
		// this returns true.
		if (PermissionsManager.isUserExcluded(user.getName(), user.getAccountName())) {
			if (shouldBlockActionForExcludedUser(user.getName(), PermissionAction.VIEW, false)
					&& shouldBlockActionForExcludedUser(user.getName(), PermissionAction.EDIT, false)
					&& shouldBlockActionForExcludedUser(user.getName(), PermissionAction.DELETE, false)) {
				return false;
			} else {
				// skip the rest of the checks to allow the caller to continue
				return true;
			}
		}
		// APPLICATION is in ALLOWED_TYPES, so this validation cannot throw on this path.
		validateEntityAction(affectedEntity, VIEW_OR_EDIT_OR_DELETE);
		// isPermitted evaluates the identity of the current request context; userId only chose the
		// user whose name and exclusion were checked above.
		for (PermissionAction action : VIEW_OR_EDIT_OR_DELETE) {
			// A grant of any of VIEW, EDIT or DELETE on the application is enough.
			if (isPermitted(affectedEntity, action, false, user.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Filter the input dto list based on "View" permission, and return the filtered list.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public <E extends AConfigEntity> List<E> filter(EntityType entityType, List<E> list) {
		// Sized for the case where every item is kept.
		List<E> filteredList = new ArrayList<E>(list.size());
		try {
			RequestContext context = requestContext.get();
			IdentityType currentIdentityType = context.getIdentityType();
			// The identity type is re-read for each item. For a caller that is neither a user nor
			// an API client or key, no item matches and the list comes back empty.
			for (E item : list) {
				if (currentIdentityType.equals(IdentityType.USER)) {
					long userId = Long.parseLong(context.getIdentityMappedEntityId());
					// For USER callers each item goes through the application-only check, so with
					// any other entityType nothing is kept.
					if (isAnyPermissionAvailableForApp(userId, entityType, item.getId())) {
						filteredList.add(item);
					}
				} else if (currentIdentityType.equals(IdentityType.API_CLIENT) || currentIdentityType.equals(IdentityType.API_KEY)) {
					String apiClientId = context.getIdentityMappedEntityId();
					if (isAnyPermissionAvailableForApiClient(apiClientId, entityType, item.getId())) {
						filteredList.add(item);
					}
				}
			}
		} catch (ServerException ex) {
			// on failure, return the items accepted so far
		}
		return filteredList;
	}

	@Override
	public boolean checkPermission(EntityDefinition affectedEntity, PermissionAction action, boolean throwExceptionOnPermissionDenied) throws UnauthorizedAccessException, PermissionException {
		// Super-users skip the MDS check as well as the cached checks.
		if (mdsRequestContextSessionService.isSuperUser()) {
			// All permissions allowed for super-users
			return true;
		}
		RequestContext context = requestContext.get();
		// Callers use the MDS client only when it claims this entity and action.
		if (identityAccessClient.useMdsPermissionCheck(affectedEntity, action)) {
			// With throwExceptionOnPermissionDenied false, a denial from MDS is returned as false;
			// with it true, the denial becomes a PermissionException naming the mapped id.
			boolean allowed = identityAccessClient.checkPermission(context.getAccountId(), affectedEntity, action);
			if (!allowed && throwExceptionOnPermissionDenied) {
				throw new PermissionException("Permission denied for principal [" + context.getIdentityMappedEntityId() + "]", action, affectedEntity);
			}
			return allowed;
		}

		// The user and API paths each consult the per-thread switch and super-user flag again
		// before their own checks.
		if (IdentityType.USER.equals(context.getIdentityType())) {
			return checkPermission(affectedEntity, action, Long.parseLong(context.getIdentityMappedEntityId()), throwExceptionOnPermissionDenied);
		} else if (IdentityType.API_CLIENT.equals(context.getIdentityType()) || IdentityType.API_KEY.equals(context.getIdentityType())) {
			return checkPermissionForApiClient(affectedEntity, action, context.getIdentityMappedEntityId(), throwExceptionOnPermissionDenied);
		} else {
			// Callers that are neither USER, API_CLIENT nor API_KEY are denied here without an exception.
			return false;
		}

	}

	/*
	 * Checks the permission of the given user for a fully formed EntityDefinition object.
	 */
	@Override
	public boolean checkPermission(EntityDefinition affectedEntity,
								   PermissionAction action, long userId,
								   boolean throwExceptionOnPermissionDenied) throws UnauthorizedAccessException, PermissionException {
		// Checks a given user id; the switch and the super-user flag both grant access before the
		// user is looked up.
		if (isPermissionCheckDisabled() || mdsRequestContextSessionService.isSuperUser()) {
			return true;
		}

		UserProto.User user = metadataCache.getUserById(userId);
		// An agent user blocked for this action gets false, or a PermissionException when throwing
		// is asked for; other excluded users pass without any permission lookup.
		if (isUserExcluded(user.getName(), user.getAccountName())) {
			if (shouldBlockActionForExcludedUser(user.getName(), action, throwExceptionOnPermissionDenied)) {
				return false;
			} else {
				// skip the rest of the checks to allow the caller to continue
				return true;
			}
		}
		// Passing a singleton set means the type restriction applies only when this action is
		// VIEW, EDIT or DELETE.
		validateEntityAction(affectedEntity, Collections.singleton(action));
		// The grant is evaluated for the current request's identity through isPermitted; userId
		// supplied only the name and the exclusion rule.
		return isPermitted(affectedEntity, action, throwExceptionOnPermissionDenied, user.getName());
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean checkPermissionForApiClient(EntityDefinition affectedEntity,
								   PermissionAction action, String apiClientId,
								   boolean throwExceptionOnPermissionDenied) throws UnauthorizedAccessException, PermissionException {
		// API clients skip the excluded-user rule; the switch and the super-user flag are the only
		// shortcuts.
		if (isPermissionCheckDisabled() || mdsRequestContextSessionService.isSuperUser()) {
			return true;
		}

		validateEntityAction(affectedEntity, Collections.singleton(action));
		return isPermittedForApiClient(affectedEntity, action, throwExceptionOnPermissionDenied, apiClientId);
	}

	/**
	 * Unlike checkPermission with a user id, this evaluates the permissions of userId itself.
	 * isNotPermitted passes the id and IdentityType.USER explicitly, though the MDS and account
	 * checks still use the request context.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean checkPermissionForUser(EntityDefinition affectedEntity, PermissionAction action, long userId, boolean throwExceptionOnPermissionDenied) throws UnauthorizedAccessException, PermissionException {
		if (isPermissionCheckDisabled()
				|| mdsRequestContextSessionService.isSuperUser()) {
			return true;
		}

		UserProto.User user = metadataCache.getUserById(userId);
		if (isUserExcluded(user.getName(), user.getAccountName())) {
			if (shouldBlockActionForExcludedUser(user.getName(), action, throwExceptionOnPermissionDenied)) {
				return false;
			} else {
				// skip the rest of the checks to allow the caller to continue
				return true;
			}
		}
		validateEntityAction(affectedEntity, Collections.singleton(action));
		// isNotPermitted answers the inverse question, so it is negated: true from it means
		// denied.
		return !isNotPermitted(affectedEntity, action, throwExceptionOnPermissionDenied, user.getName(), userId);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isAgentUser() throws UnauthorizedAccessException {
		// With checks disabled, every caller is reported as an agent user.
		if (isPermissionCheckDisabled()) {
			return true;
		}
		RequestContext context = requestContext.get();
		// Decided by the identity name of the request, not by its type.
		return UserEntity.isAgentUser(context.getIdentityName());
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isPermissionAllowed(EntityDefinition affectedEntity, PermissionAction action) throws UnauthorizedAccessException {
		RequestContext context = requestContext.get();
		String currentEntityId = context.getIdentityMappedEntityId();
		IdentityType type = context.getIdentityType();
		// The mapped id and identity type of the request pick between the API client and user
		// paths.
		return isPermissionAllowed(affectedEntity, action, currentEntityId, type);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isPermissionAllowed(EntityDefinition affectedEntity, PermissionAction action,
									   String userId, IdentityType type) throws UnauthorizedAccessException {
		// Every type other than API_CLIENT and API_KEY is parsed as a numeric user id, so a non-numeric
		// id throws NumberFormatException.
		if (type.equals(IdentityType.API_CLIENT) || type.equals(IdentityType.API_KEY)) {
			// API keys share the API client path and its cache.
			return isApiClientPermissionAllowed(affectedEntity, action, userId);
		} else {
			return isPermissionAllowed(affectedEntity, action, Long.parseLong(userId));
		}
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@VisibleForTesting
	public void clearCurrentUserPermissionsCache() throws ServerException {
		// API_KEY callers are rejected here with IllegalStateException, though their entries live
		// in the API client cache.
		RequestContext context = requestContext.get();
		if (context.getIdentityType() == IdentityType.USER) {
			clearUserPermissionsCaches(Long.parseLong(context.getIdentityMappedEntityId()));
		} else if (context.getIdentityType() == IdentityType.API_CLIENT) {
			clearApiClientPermissionsCaches(context.getIdentityMappedEntityId());
		} else {
			throw new IllegalStateException("Only callers of type \"User\" and \"ApiClient\" are allowed to make this call");
		}
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void clearUserPermissionsCaches(final long... userIds) {
		// The invalidation runs only after a successful commit, so a rolled-back change leaves the
		// cached entries in place. An empty argument list registers a listener that does nothing.
		container.registerTransactionListener(new SuccessfulTransactionListener() {
			@Override
			protected void doSuccessfulAfterCompletion() {
				for (long userId : userIds) {
					userPermissionsCache.invalidate(userId);
				}
			}
		});
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void clearApiClientPermissionsCaches(final String... apiClientIds) {
		// Deferred in the same way as user invalidation, so entries stay cached if the transaction
		// fails.
		container.registerTransactionListener(new SuccessfulTransactionListener() {
			@Override
			protected void doSuccessfulAfterCompletion() {
				for (String apiClientId : apiClientIds) {
					apiClientPermissionsCache.invalidate(apiClientId);
				}
			}
		});
	}

	public void clearAllInUserPermissionsCache() {
		// Clears every user entry at once, not deferred to commit; the API client cache is left as
		// it is.
		userPermissionsCache.nuke();
	}

	@Override
	public boolean checkPermission(String objectId, AccessibleEntityType entityType, AccessManagement.Permission.Action action) throws UnauthorizedAccessException {
		// Goes straight to the MDS client for the request's account, with no super-user or
		// per-thread shortcut.
		return identityAccessClient.checkPermission(requestContext.get().getAccountId(), objectId, entityType, action);
	}

	@Override
	public boolean isAgent() {
		// Reads the static login context rather than the request context used elsewhere in this
		// class.
		return UserLoginContext.isAgentUser();
	}

	private static boolean isUserExcluded(String userName, String accountName) {
		// Agent, system and root users bypass the cached permission checks; only agent users can
		// then be blocked by shouldBlockActionForExcludedUser.
		return UserEntity.isAgentUser(userName) || UserEntity.isSystemUser(userName, accountName) || UserEntity.isRootUser(userName, accountName);
	}

	private static void validateEntityAction(EntityDefinition affectedEntity, Set<PermissionAction> actions) {
		EntityType entityType = affectedEntity.getEntityType();
		// Other actions pass for any entity type. For example, ADMINISTER_LICENSE on ACCOUNT never
		// throws here, while VIEW on a type outside ALLOWED_TYPES always does.
		if ((actions.contains(PermissionAction.VIEW) || actions.contains(PermissionAction.EDIT) || actions.contains(PermissionAction.DELETE)) &&
				!ALLOWED_TYPES.contains(entityType)) {
			throw new IllegalArgumentException(
					"Only entity type APPLICATION or DASHBOARD or DASHBOARD_V4 or ANALYTICS_DASHBOARD or " +
							"DB_MONITOR_CONFIG should be set for this permission action [{affectedEntity}{permission " +
							"action}]" + " =[{" + affectedEntity + "}{" + actions + "}]");
		}
	}

	private void buildCaches(PermissionDao permissionDao) {
		// Integer.getInteger returns the default when the property is absent or not a valid
		// integer.
		int readTTL = Integer.getInteger(READ_TTL_MINS, 300);
		int writeTTL = Integer.getInteger(WRITE_TTL_MINS, 1800);

		RedisStoreBackedCache.Builder<Long, PrincipalPermissionsCacheEntry> userBuilder
				= RedisStoreBackedCache.Builder.newInstance("Permissions.User");

		// The loader takes a batch of ids. Each id gets an entry even when both queries return
		// nothing, so a user with no grants is cached as an empty entry rather than reloaded.
		userPermissionsCache = userBuilder
				.localCacheReadTtlInSeconds(readTTL)
				.localCacheWriteTtlInSeconds(writeTTL)
				.valueLoader(userIds -> {
					Map<Long, PrincipalPermissionsCacheEntry> ret = new HashMap<>(userIds.size());
					for (Long userId : userIds) {
						// A HashSet merges direct and group grants, keeping one copy of each
						// PermissionEntity as its equality defines it.
						Set<PermissionEntity> permissions = new HashSet<>();
						permissions.addAll(permissionDao.findUserDirectAssignedPermissions(userId));
						permissions.addAll(permissionDao.findUserGroupAssignedPermissions(userId));
						ret.put(userId, new PrincipalPermissionsCacheEntry(permissions));
					}
					return ret;
				})
				.build();

		RedisStoreBackedCache.Builder<String, PrincipalPermissionsCacheEntry> apiClientBuilder
				= RedisStoreBackedCache.Builder.newInstance("Permissions.ApiClient");

		// Same TTLs as the user cache, but loaded through account roles by
		// ApiClientPermissionValueLoader.
		apiClientPermissionsCache = apiClientBuilder
				.localCacheReadTtlInSeconds(readTTL)
				.localCacheWriteTtlInSeconds(writeTTL)
				.valueLoader(new ApiClientPermissionValueLoader(permissionDao))
				.build();
	}

	private boolean isAnyPermissionAvailableForApiClient(String apiClientId, EntityType entityType, long id) throws UnauthorizedAccessException, PermissionException {
		EntityDefinition affectedEntity = new EntityDefinition(entityType, id);
		// Throws IllegalArgumentException for types outside ALLOWED_TYPES; there is no
		// excluded-user step for API clients.
		validateEntityAction(affectedEntity, VIEW_OR_EDIT_OR_DELETE);
		for (PermissionAction action : VIEW_OR_EDIT_OR_DELETE) {
			if (isPermittedForApiClient(affectedEntity, action, false, apiClientId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * the user is allowed access to this entity
	 */
	private boolean isPermitted(EntityDefinition affectedEntity,
								PermissionAction action, boolean throwExceptionOnPermissionDenied,
								String currentUserName) throws UnauthorizedAccessException, PermissionException {
		// The decision comes from the request context's identity; currentUserName appears only in
		// the exception message.
		if (!isPermissionAllowed(affectedEntity, action)) {
			if (!throwExceptionOnPermissionDenied) {
				return false;
			}
			// throwPermissionException always throws, so a denial never reaches the return below.
			throwPermissionException(affectedEntity, action, currentUserName);
		}
		return true;
	}

	/**
	 * the api client is allowed access to this entity
	 */
	private boolean isPermittedForApiClient(EntityDefinition affectedEntity,
									PermissionAction action, boolean throwExceptionOnPermissionDenied,
									String apiClientId) throws UnauthorizedAccessException, PermissionException {
		// Denial returns false or throws, depending on the flag, as in isPermitted.
		if (!isApiClientPermissionAllowed(affectedEntity, action, apiClientId)) {
			if (!throwExceptionOnPermissionDenied) {
				return false;
			}
			throwPermissionException(affectedEntity, action, apiClientId);
		}
		return true;
	}

	/**
	 * Inverted result: true means denied. With throwing asked for, a denial throws and false is
	 * returned only when the action is allowed.
	 */
	private boolean isNotPermitted(EntityDefinition affectedEntity,
								   PermissionAction action, boolean throwExceptionOnPermissionDenied,
								   String currentUserName, final long userId) throws UnauthorizedAccessException, PermissionException {
		// Routes through the USER branch of isPermissionAllowed, so the permissions of userId are
		// read even when the request identity differs.
		if (!isPermissionAllowed(affectedEntity, action, String.valueOf(userId), IdentityType.USER)) {
			if (!throwExceptionOnPermissionDenied) {
				return true;
			}
			throwPermissionException(affectedEntity, action, currentUserName);
		}
		return false;
	}


	private void throwPermissionException(EntityDefinition affectedEntity,
										  PermissionAction action, String currentIdentity) throws PermissionException {
		// The message carries the entity type name and id alongside the identity.
		throw new PermissionException("The current Identity '" + currentIdentity +
				"' does not have permission to do this.  (action: " + action.name() +
				" entity: " + affectedEntity.getEntityType().name() + " " + affectedEntity.getEntityId() + ")", action, affectedEntity);
	}

	private boolean isApiClientPermissionAllowed(EntityDefinition affectedEntity, PermissionAction action, String apiClientId) throws UnauthorizedAccessException {
		// All permissions allowed for super-users, before the MDS client or the cache is
		// consulted.
		if (mdsRequestContextSessionService.isSuperUser()) {
			// All permissions allowed for super-users
			return true;
		}

		RequestContext context = requestContext.get();
		// check if current roles are using MDS access client
		if (identityAccessClient.useMdsPermissionCheck(affectedEntity, action)) {
			return identityAccessClient.checkPermission(context.getAccountId(), affectedEntity, action);
		}

		// Runs outside the try below, so an UnauthorizedAccessException for an account mismatch
		// reaches the caller instead of becoming false.
		validateMultiTenancy(affectedEntity, context);

		try {
			// A miss loads the entry through ApiClientPermissionValueLoader; a failure there or in
			// any lookup below ends in the catch and yields false.
			PrincipalPermissionsCacheEntry cacheEntry = apiClientPermissionsCache.get(apiClientId);
			// DASHBOARD_V4 and the DB monitor types have no case here, so API clients are denied
			// them unless MDS claimed the check above.
			switch (affectedEntity.getEntityType()) {
				case ACCOUNT:
					return cacheEntry.gcPermissions.isActionAllowed(action);

				case DASHBOARD:
					return cacheEntry.dashPermissions.isActionAllowed(affectedEntity, action);

				case ANALYTICS_DASHBOARD_LEGACY:
				case ANALYTICS_DASHBOARD:
					// Roles are fetched on each analytics check as the current caller, unlike the
					// loader, which reads them as super user.
					AccessManagement.Roles roles = apiClientManagerBean.getRolesInternal(apiClientId);
					return cacheEntry.analyticsDashPermissions.isActionAllowedForApiClient(affectedEntity, action, emProvider.get(), roles, apiClientId, context.getIdentityId(), context.getAccountId());

				case APPLICATION:
				case APPLICATION_COMPONENT:
				case APPLICATION_COMPONENT_NODE:
					return cacheEntry.appPermissions.isActionAllowed(affectedEntity, action);

				default:
					return false;
			}
		} catch (Exception e){
			// return false as access is denied
			return false;
		}
	}

	/**
	 * Like the application-only variant, but for any entity type and with no check for an unknown
	 * user.
	 */
	private boolean isAnyPermissionAvailable(long userId, EntityType entityType, long id) throws UnauthorizedAccessException, PermissionException {
		UserProto.User user = metadataCache.getUserById(userId);
		EntityDefinition affectedEntity = new EntityDefinition(entityType, id);
		if (isUserExcluded(user.getName(), user.getAccountName())) {
			if (shouldBlockActionForExcludedUser(user.getName(), PermissionAction.VIEW, false)
					&& shouldBlockActionForExcludedUser(user.getName(), PermissionAction.EDIT, false)
					&& shouldBlockActionForExcludedUser(user.getName(), PermissionAction.DELETE, false)) {
				return false;
			} else {
				// skip the rest of the checks to allow the caller to continue
				return true;
			}
		}
		// Throws IllegalArgumentException for types outside ALLOWED_TYPES rather than returning
		// false.
		validateEntityAction(affectedEntity, VIEW_OR_EDIT_OR_DELETE);
		// As in the application-only variant, a grant of any of VIEW, EDIT or DELETE is enough
		// here.
		for (PermissionAction action : VIEW_OR_EDIT_OR_DELETE) {
			if (isPermitted(affectedEntity, action, false, user.getName())) {
				return true;
			}
		}
		return false;
	}

	private boolean isPermissionAllowed(EntityDefinition affectedEntity, PermissionAction action, long userId) throws UnauthorizedAccessException {
		if (mdsRequestContextSessionService.isSuperUser()) {
			// All permissions allowed for super-users
			return true;
		}
		RequestContext context = requestContext.get();
		// check if current roles are using MDS access client

		if (context.getIdentityType() == IdentityType.API_KEY ||
				identityAccessClient.useMdsPermissionCheck(affectedEntity, action)) {
			return identityAccessClient.checkPermission(context.getAccountId(), affectedEntity, action);
		}


		// An account mismatch throws UnauthorizedAccessException before the cache is read.
		validateMultiTenancy(affectedEntity, context);

		// A miss loads the user's direct and group permissions through the loader built in
		// buildCaches.
		PrincipalPermissionsCacheEntry cacheEntry = userPermissionsCache.get(userId);
		switch (affectedEntity.getEntityType()) {
			case ACCOUNT:
				return cacheEntry.gcPermissions.isActionAllowed(action);

			case DASHBOARD:
				return cacheEntry.dashPermissions.isActionAllowed(affectedEntity, action);

			case DASHBOARD_V4:
				return cacheEntry.dashV4Permissions.isActionAllowed(affectedEntity, action);

			case ANALYTICS_DASHBOARD_LEGACY:
			case ANALYTICS_DASHBOARD:
				// The user entity is read from the database on each analytics dashboard check; it
				// is not part of the cache entry.
				UserEntity currentUser = userDao.findById(userId);
				return cacheEntry.analyticsDashPermissions.isActionAllowed(affectedEntity, action, emProvider.get(), currentUser, context.getIdentityId());
			case APPLICATION:
			case APPLICATION_COMPONENT:
			case APPLICATION_COMPONENT_NODE:
				return cacheEntry.appPermissions.isActionAllowed(affectedEntity, action);

			// Types in ALLOWED_TYPES without a case here, such as DB_MONITOR_CONFIG, are denied
			// unless MDS claimed the check.
			default:
				return false;
		}
	}

	private void validateMultiTenancy(EntityDefinition affectedEntity, RequestContext context) throws UnauthorizedAccessException {
		// validation for multi-tenancy
		long entityId = affectedEntity.getEntityId();
		// An entity id of 0 skips the account check entirely.
		if (entityId != 0) {
			Long entityAccountId;
			switch (affectedEntity.getEntityType()) {
				case ACCOUNT:
					// An ACCOUNT entity's id is its account id. For example, id 5 checked from a
					// request for account 7 throws.
					entityAccountId = entityId;
					break;
				case DASHBOARD:
				case APPLICATION:
				case APPLICATION_COMPONENT:
				case APPLICATION_COMPONENT_NODE:
					// The owning account comes from the metadata cache; a null result skips the
					// comparison below.
					entityAccountId = metadataCache.getAccountIdByEntity(affectedEntity.getEntityType(), entityId);
					break;
				default:
					// Dashboard V4, analytics and DB monitor types are not checked against the
					// account here.
					entityAccountId = null;
					break;
			}

			// Unboxing is safe because null was ruled out first. A mismatch throws instead of
			// returning false.
			if (entityAccountId != null && context.getAccountId() != entityAccountId.longValue()) {
				throw new UnauthorizedAccessException("Invalid Account: Principal [" + context.getIdentityName() + "], Entity [" + affectedEntity + "]");
			}
		}
	}

	/**
	 * Agent UI permissions check bypass behavior
	 */
	private boolean shouldBlockActionForExcludedUser(String currentUserName, PermissionAction action, boolean throwExceptionOnPermissionDenied) throws PermissionException {
		// System and root users are never blocked here, so for them the exclusion grants
		// everything.
		if (!UserEntity.isAgentUser(currentUserName)) {
			// Not agent user
			return false;
		}

		// Requests of an agent API type allow an agent user every action.
		if (RestApiType.isAgentApiType()) {
			// Agent UI and Agent APIs
			return false;
		}

		// Outside agent APIs, an agent user keeps only the agent UI permission actions.
		if (singularityAgentUiPermissions.contains(action)) {
			// Agent user allowed for the agent UI permission actions
			return false;
		}

		// Only reached for an agent user asking for an action outside the agent UI set on a
		// non-agent API.
		if (throwExceptionOnPermissionDenied) {
			throw new PermissionException(String.format("Permission action %s not permitted for %s from non-agent APIs", action, currentUserName));
		}

		return true;
	}

	/**
	 * The loader for apiClientPermissionsCache: it turns each id's roles into account role ids,
	 * then into permissions.
	 */
	private class ApiClientPermissionValueLoader implements ValueLoader<String, PrincipalPermissionsCacheEntry> {

		private PermissionDao permissionDao;

		ApiClientPermissionValueLoader(PermissionDao permissionDao) {
			this.permissionDao = permissionDao;
		}

		/**
		 * A client whose roles cannot be read is still cached, with an empty permission list, so
		 * it is denied until the entry expires or is invalidated. The roles are read as a super
		 * user: read as the caller, the metadata service would check the caller's permissions,
		 * which are what is loaded here.
		 */
		@Override
		public Map<String, PrincipalPermissionsCacheEntry> load(Set<String> apiClientIds) {
			// One entry per requested id, failed or not.
			Map<String, PrincipalPermissionsCacheEntry> cacheEntries = new HashMap<>(apiClientIds.size());
			for (String apiClientId : apiClientIds) {
				// Stays empty when a checked exception stops the lookups below.
				List<PermissionEntity> permissions = Collections.emptyList();
				try {
					AccessManagement.Roles roles = mdsRequestContextSessionService.runAsSuper(
							() -> apiClientManagerBean.getRolesInternal(apiClientId));
					// Role objects are mapped to account role ids, which are what the permission
					// query takes.
					Set<Long> accountRoleIds = apiClientManagerBean.getRoleIdsByRole(roles);
					permissions = permissionDao.findPermissionsByAccountRoleIds(accountRoleIds);
				} catch (RuntimeException e) {
					// A runtime failure for one client aborts the whole batch, and nothing is
					// cached for any id in it.
					throw e;
				} catch (Exception e) {
					// Checked exceptions are only logged, so the client is cached with no
					// permissions.
					logger.log(Level.WARNING, "", e);
				}
				cacheEntries.put(apiClientId, new PrincipalPermissionsCacheEntry(permissions));
			}
			return cacheEntries;
		}

	}

}
