/*
 * Local EJB view widening IUserManager with user, group and role operations that mostly return
 * UserEntity and RoleEntity objects directly. DTO variants such as getUserDtoById sit alongside
 * them. Name lookups take a name String, a SecurityProviderType and an account String. Membership
 * calls take a long id and a List of Group DTOs. It also covers email updates, password-reset mail
 * and per-account purging, and each of these may throw ServerException.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IUserManager;
import com.fenvetra.ee.controller.entity.NotificationConfigEntity;
import com.fenvetra.ee.controller.entity.RoleEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public abstract interface IUserManagerInternal
  extends IUserManager
{
  public abstract UserEntity createUserInternal(User paramUser)
    throws ServerException;
  
  public abstract UserEntity createUserOfAccountInternal(User paramUser, String paramString)
    throws ServerException;
  
  public abstract UserEntity updateUserInternal(User paramUser)
    throws ServerException;
  
  /**
   * This lookup and the next share one argument list. They differ only in returning an entity or a
   * User DTO.
   */
  public abstract UserEntity getUserByNameAndAccountInternal(String paramString1, SecurityProviderType paramSecurityProviderType, String paramString2)
    throws ServerException;
  
  public abstract User getUserDtoByNameAndAccountInternal(String paramString1, SecurityProviderType paramSecurityProviderType, String paramString2)
    throws ServerException;
  
  public abstract UserEntity getUserEntityById(long paramLong)
    throws ServerException;
  
  /**
   * The no-argument form declares ServerException.
   */
  public abstract List<UserEntity> getAllUsersInternal()
    throws ServerException;
  
  /**
   * This filtered overload declares no checked exception.
   */
  public abstract List<UserEntity> getAllUsersInternal(String paramString, SecurityProviderType paramSecurityProviderType);
  
  public abstract Set<Group> getGroupsByUserIdAndAccountInternal(long paramLong1, long paramLong2)
    throws ServerException;
  
  public abstract Set<RoleEntity> getAllRolesInternal()
    throws ServerException;
  
  public abstract RoleEntity getAgentRole()
    throws ServerException;
  
  public abstract UserEntity getAgentUser(long paramLong)
    throws ServerException;
  
  public abstract UserEntity getSupportUser(long paramLong)
    throws ServerException;
  
  public abstract UserEntity createRootUser(User paramUser)
    throws ServerException;
  
  public abstract void addGroupMembershipInternal(long paramLong, List<Group> paramList)
    throws ServerException, ObjectNotFoundException, IllegalOperationException;
  
  /**
   * Unlike the add call, removal also declares IllegalObjectStateException.
   */
  public abstract void removeGroupMemberShipInternal(long paramLong, List<Group> paramList)
    throws ServerException, ObjectNotFoundException, IllegalOperationException, IllegalObjectStateException;
  
  /**
   * Ids come as a List, so duplicates are passed through as given.
   */
  public abstract void deleteUserInternal(List<Long> paramList, boolean paramBoolean)
    throws ObjectNotFoundException, ServerException;
  
  public abstract User getUserDtoById(long paramLong)
    throws ServerException;
  
  public abstract void updateUserEmail(String paramString, long paramLong)
    throws ServerException;
  
  public abstract UserEntity getAccountUserById(long paramLong)
    throws ServerException;
  
  public abstract void sendUserPasswordResetTokenEmail(NotificationConfigEntity paramNotificationConfigEntity, String paramString, long paramLong1, long paramLong2)
    throws ServerException;
  
  /**
   * Reports its result as a boolean and may also throw ServerException.
   */
  public abstract boolean securityPatchHardcodedInternalUserPassword(String paramString)
    throws ServerException;
  
  public abstract void purgeEntriesForAccount(long paramLong)
    throws ServerException;
}
