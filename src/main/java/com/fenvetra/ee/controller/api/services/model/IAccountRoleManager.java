package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.Permission;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Provides CRUD methods for manipulating {@link AccountRole} instances.
 */
@Local
public interface IAccountRoleManager 
{
	
	/**
    * The Account Administrator {@link AccountRole} maximally configured with
    * every possible {@link Permission} including {@link ApplicationPermission}s
    * for every {@link BusinessApplication}.
    * 
    * Assigned as a singleton to the account owner.
    */
	public static final String ACCOUNT_ADMINISTRATOR_ACCOUNT_ROLE_NAME = "Account Administrator";
	
	/**
    * The Administrator {@link AccountRole} maximally configured with every possible {@link Permission}
    */
	public static final String ADMINISTRATOR_ACCOUNT_ROLE_NAME = "Administrator" ;

	/**
    * The User {@link AccountRole}
    */
	public static final String USER_ACCOUNT_ROLE_NAME ="User";
	/**
    * The Dashboard Viewer {@link AccountRole}
    */
	public static final String DASHBOARD_VIEWER_ACCOUNT_ROLE_NAME = "Dashboard Viewer";
	
	/**
	 * Interface fields are implicitly public static final, so this String is a compile-time
	 * constant. Its value is copied into every class that uses it, so changing it means
	 * recompiling those classes too. Unlike the DBMON, SIM and UA role names, it has no comment
	 * saying who receives it by default.
	 */
	public static final String WORKFLOW_EXECUTOR_ACCOUNT_ROLE_NAME = "Workflow Executor";
	
	/** 
	 * Permission set role that allows database monitoring configuration. Granted by default for users in the 
	 * Account Administrator or Administrator role.
	 */
	public final static String DBMON_ADMIN_ROLE = "DB Monitoring Administrator";
	
	/**
	 * Permission set role that allows DB monitoring querying. Granted by default for all users. 
	 */
	public final static String DBMON_USER_ROLE = "DB Monitoring User";
	
	/**
	 * Permission set role that allows analytics configuration. Granted by default for users in the 
	 * Account Administrator or Administrator role.
	 */
	public final static String ANALYTICS_ADMIN_ROLE = "Analytics Administrator";
	
	/**
	 * Permission set role that allows sim configuration. Granted by default for users in the 
	 * Account Administrator or Administrator role.
	 */
	public final static String SIM_ADMIN_ROLE = "Server Monitoring Administrator";

	/**
	 * Permission set role that allows SIM querying. Granted by default for all users.
	 */
	public final static String SIM_USER_ROLE = "Server Monitoring User";
	
	/**
	 * Permission set role that allows uam configuration. Granted by default for users in the
	 * Account Administrator or Administrator role.
	 */
	public final static String UA_ADMIN_ROLE = "Universal Agent Administrator";

	/**
	 * Permission set role that allows Universal Agent querying. Granted by default for all users.
	 */
	public final static String UA_USER_ROLE = "Universal Agent User";


    /**
	 * The Support User {@link AccountRole}
	 */
	public final static String SUPPORT_USER_ROLE = "Support User";    
	
	
	/**
	 * Creates a new {@link AccountRole} instance and returns it with its 
	 * native persistence id set.
	 * 
	 * @param accountRole - must not be null and must have a valid non-null name and must not have
     * been previously persisted (id must be == 0)
	 * 
	 * @return an {@link AccountRole} instance with its native id set.
	 */
	public AccountRole createAccountRole(AccountRole accountRole)
		throws ServerException;


	/**
	 * Deletes the {@link AccountRole} instance with the given native id. All associated 
	 * {@link User}s and {@link Group}s will have the {@link AccountRole} dis-associated from
	 * them. This method should be used rather than standard deletion of an AccountRole, since
	 * there may be registration requests pending with this AccountRole.
	 * 
	 * @param id of the {@link AccountRole} to be deleted.
	 */
	public void deleteAccountRole(long... id)
		throws ServerException;
		
	/** Deletes {@link AccountRole}s.
	 * 
	 * @param accountRoleIds ids of {@link AccountRole}s to delete
	 * @param removeAssignments If false, the method takes no action if there are any
	 * assignments of the role to principals.
	 */
	public void deleteAccountRoleInternal(long[] accountRoleIds, boolean removeAssignments)
		throws ServerException;

	/**
	 * Updates the {@link AccountRole} instance in the persistent store with the field values
	 * set on this instance. The instance identity is based on its native id as being set as
	 * non-zero. The instance on which this method is invoked is assumed 
	 * to be coming from persistence. If the id is zero then no update is executed. The returned instance is computed by reloading 
	 * the persistent instance, thus updating all properties of the instance.
	 * 
	 * @param accountRole the AccountRole to be updated. 
	 * 
	 * @return an {@link AccountRole} instance. If the id was or zero or the persistent object was not found then
	 * null is returned.
	 */
	public AccountRole updateAccountRole(AccountRole accountRole) 
		throws ServerException;


	/**
	 * An internal only version of AccountRole updating which aggressively force-updates a role to match the declared definition. This should only be
	 * used for "seeding" an account with default roles, if they already exist they may be overwritten.
	 * 
	 * @param roleName
	 * @param effectivePermissions
	 * @throws ServerException
	 */
	public void forceUpdateAccountRoleInternal(String roleName, Permission[] effectivePermissions)
		throws ServerException;

	
	/**
	 * @return an array of {@link String}s that correspond to all the available 
	 * {@link AccountRole} Names in the system.
	 */
	public String[] getAllAccountRoleNames()
		throws ServerException;

	
	/**
	 * @return an array of AccountRole objects. If none are found then an empty array is returned
	 * rather than null. 
	 */
	public AccountRole[] getAllAccountRoles()
		throws ServerException;
	/**
	 * @return an array of AccountRole objects. Users are not included in the result. If none are found then an empty array is returned
	 * rather than null.
	 */
	public AccountRole[] getAllAccountRoleSummaries()
		throws ServerException;

	
	/**
	 * Returns an {@link AccountRole} instance corresponding to the given name on the
	 * current account in which the caller is logged in. Current account is defined by 
	 * thread context which is either set implicitly on login or explicitly for admin
	 * operations.
	 * 
	 * @param accountRoleName the name of the {@link AccountRole} requested
	 *
	 * @return an {@link AccountRole} instance or null if no such account role could be found
	 * such as with the given name.
	 */
	public AccountRole getAccountRoleByName(String accountRoleName) 
		throws ServerException;
	
	/**
	 * Returns an {@link AccountRole} instance corresponding to the given account role name or
	 * {@link KRoleType} name on the current account in which the caller is logged in. Current
	 * account is defined by thread context which is either set implicitly on login or explicitly
	 * for admin operations.
	 * 
	 * @param accountRoleNameOrKRoleName the name of the {@link AccountRole} or {@link KRoleType} requested
	 *
	 * @return an {@link AccountRole} instance or null if no such account role could be found
	 * such as with the given name.
	 */
	public AccountRole getAccountRoleByAccountRoleNameOrKRoleNameCurrentAccount(String accountRoleNameOrKRoleName) throws ServerException;

	/**
	 * Same lookup as getAccountRoleByAccountRoleNameOrKRoleNameCurrentAccount, except that the
	 * account is given by name. It does not come from the thread context, so this form suits code
	 * running outside a logged-in account.
	 */
	public AccountRole getAccountRoleByAccountRoleNameOrKRoleNameForAccount(final String accountName, final String roleName) throws ServerException;

	
	/**
	 * Returns an {@link AccountRole} instance corresponding to the given account role id.
	 * 
	 * @param id long identity value of the {@link AccountRole} requested
	 *
	 * @return an {@link AccountRole} instance or null if no such account role corresponding
	 * to the requested id exists
	 */
	public AccountRole getAccountRoleById(long id) 
		throws ServerException;

	
	/**
	 * Returns only user ids. Groups holding the role are returned by getGroupIdsForAccountRole, so
	 * listing everyone assigned the role needs both calls. deleteAccountRoleInternal with
	 * removeAssignments false takes no action while any such assignment exists.
	 */
	public long[] getUserIdsForAccountRole(long accountRoleId)
		throws ServerException;

	/**
	 * Companion to getUserIdsForAccountRole. Both lists must be empty before
	 * deleteAccountRoleInternal will act without removeAssignments.
	 */
	public long[] getGroupIdsForAccountRole(long accountRoleId)
		throws ServerException;

	/**
	 * Adds an {@link AccountRole} to a user set
	 * 
	 * @param accountRoleId
	 * @param userIds - an array of userIds of the role which is to be added.
	 */
	public void addAccountRoleToUsers(long accountRoleId, long... userIds)
		throws ServerException;

   /**
   * Remove an {@link AccountRole} from a set of users
   * @param accountRoleId
   * @param userIds
   * @throws ServerException
   */
	public void removeAccountRoleFromUsers(long accountRoleId, long... userIds)
		throws ServerException;

  /**
   * Add an {@link AccountRole} to a set of groups
   * @param accountRoleId
   * @param groupIds
   * @throws ServerException
   */
	public void addAccountRoleToGroups(long accountRoleId, long... groupIds)
		throws ServerException;

  /**
   * Remove an {@link AccountRole} from a set of groups
   * @param accountRoleId
   * @param groupIds
   * @throws ServerException
   */
	public void removeAccountRoleFromGroups(long accountRoleId, long... groupIds)
		throws ServerException;

	/**
	 * Returns the {@link AccountRole} summary for the indicated id.
	 * @param id
	 * @return the {@link AccountRole} summary
	 * @throws ServerException
	 */
	public AccountRole getAccountRoleSummaryById(long id) throws ServerException;
    
 
}
