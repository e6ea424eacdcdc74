package com.fenvetra.ee.controller.beans;

import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import javax.ejb.Local;

/**
 * User and account context manager.
 * 
 * From within the context of controller beans, this interface provides access to the context of accounts and
 * accountsessions. 
 */
@Local
public interface IUserAccountManager
{ 	
    // Account Access
	
	/**
	 * Returns the  account name associated with this account session.
	 */
    public String getCurrentAccountName() throws UnauthorizedAccessException;
	
    /**
     * Unlike the other accessors, this can also throw ObjectNotFoundException when the account
     * entity is not found.
     */
    public AccountEntity getCurrentAccount() throws UnauthorizedAccessException, ObjectNotFoundException;
    
	public long getCurrentAccountId() throws UnauthorizedAccessException;
	
	public String getCurrentAccountKey() throws UnauthorizedAccessException;
	
	/**
	 * Deprecated. getCurrentIdentity and getCurrentUserProto return the current caller as protobuf
	 * objects instead.
	 */
	@Deprecated
	public UserEntity getCurrentUser() throws UnauthorizedAccessException;

	public IdentityProto.Identity getCurrentIdentity() throws UnauthorizedAccessException;
	
	public UserProto.User getCurrentUserProto() throws UnauthorizedAccessException;
	
	/**
	 * Returns the current account as an Account DTO rather than an AccountEntity.
	 */
	public Account getCurrentAccountDTO() throws UnauthorizedAccessException; 	
}
