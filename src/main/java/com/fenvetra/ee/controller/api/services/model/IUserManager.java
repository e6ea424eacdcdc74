/*
 * Local EJB contract for user administration and the current user: roles, users overall or by
 * account name, user ids by account name or id, lookups by id or by name plus provider type,
 * preferences, custom time ranges, group membership, password reset and change, and KRoles
 * retrieval. Most methods declare ServerException. The two KRoles getters,
 * isCurrentUserPasswordUpdateable, the timer-origin password update and validateUserAndGetKRoles
 * declare no checked exception, so they report failure only through unchecked exceptions or their
 * return value.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.CustomTimeRange;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.Identity;
import com.fenvetra.ee.controller.api.dto.Role;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.UserPreferences;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

@Local
public interface IUserManager {

    public Role[] getAllRoles() throws ServerException;

    public User createUser(User user) throws ServerException;

    public User createUserOfAccount(User user, String accountName) throws ServerException;

    /**
     * Varargs, so one call can remove several users; a call with no ids is legal Java.
     */
    public void deleteUser(long... userIds) throws ServerException;

    public User updateUser(User user) throws ServerException;

    public User[] getAllUsers() throws ServerException;

    public User[] getAllUsersOfAccount(String accountName) throws ServerException;

    /**
     * The boolean decides whether system users appear in the returned ids; the next method does
     * the same keyed by a long account id instead of a name.
     */
    public Long[] getAllUserIdsOfAccount(String accountName, boolean includeSystemUsers) throws ServerException;

    public Long[] getAllUserIdsOfAccountByAccountId(long accountId, boolean includeSystemUsers) throws ServerException;

    public User getUserById(long userId) throws ServerException;

    /**
     * The lookup needs both the name and a SecurityProviderType, as getUserKRoles below does.
     */
    public User getUserByName(String userName, SecurityProviderType securityProviderType) throws ServerException;

    /**
     * accountId is a String here, while getAllUserIdsOfAccountByAccountId takes a long.
     */
    public String[] getUserKRoles(String userName, SecurityProviderType securityProviderType, String accountId);

    public String[] getUserKRolesById(long userId);

    /**
     * The getCurrent methods and setCurrentUserPreferences take no user argument, so the user
     * comes from the calling context, whereas their id-taking counterparts name the user
     * explicitly.
     */
    public User getCurrentUser() throws ServerException;

    public Identity getCurrentIdentity() throws ServerException;

    public UserPreferences getCurrentUserPreferences() throws ServerException;

    public UserPreferences getUserPreferences(long userId) throws ServerException;

    public void setCurrentUserPreferences(UserPreferences preferences) throws ServerException;

    public void setUserPreferences(long userId, UserPreferences preferences) throws ServerException;

    CustomTimeRange createCustomTimeRange(CustomTimeRange customTimeRange) throws ServerException;

    CustomTimeRange updateCustomTimeRange(CustomTimeRange customTimeRange) throws ServerException;

    void deleteCustomTimeRange(long customTimeRangeId) throws ServerException;

    CustomTimeRange[] getAllCustomTimeRanges() throws ServerException;

    CustomTimeRange getCustomTimeRangeByName(String name) throws ServerException;

    public User updateCurrentUser(User user) throws ServerException;

    /**
     * Paired with completePasswordReset, which takes a reset token and the new credential.
     */
    public void passwordReset(String emailId, String forwardToUrl) throws ServerException;

    public void completePasswordReset(String resetToken, String newCredential) throws ServerException;

    /**
     * Varargs Group arguments, so one call can add, or in removeGroupMembership drop, several
     * groups for one user.
     */
    public void addGroupMembership(long userId, Group... groups) throws ServerException;

    public void removeGroupMembership(long userId, Group... groups) throws ServerException;

    public Group[] getGroupsForUser(long userId) throws ServerException;

    public User updateCurrentUserSecure(User user, String newCredential) throws ServerException;

    public boolean isCurrentUserPasswordUpdateable();

    /**
     * Takes the old password alongside the new one, unlike updateCurrentUserSecure, which takes a
     * User and a new credential.
     */
    User updateCurrentUserPassword(String oldPassword, String newPassword) throws ServerException;

    void updatePasswordToNewFormat(long userId, String userCurrentPassword) throws ServerException;

    /**
     * Same arguments as updatePasswordToNewFormat but declares no checked exception.
     */
    void updatePasswordToNewFormatWithOriginSetToTimer(long userId, String userCurrentPassword);

    /**
     * Takes user name, password and organization and returns KRoles as a String array, declaring
     * no checked exception.
     */
    public String[] validateUserAndGetKRoles(String userName, String password, String organization);
}
