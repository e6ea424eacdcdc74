/*
 * Extends the public account role contract for in-server use and also IConfigObjectListener, so an
 * implementation must provide the config object callbacks such as onCreate and onBeforeDelete
 * alongside its role methods.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountRoleManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AccountRoleEntity;

import java.util.Collection;

public interface IAccountRoleManagerInternal extends IAccountRoleManager, IConfigObjectListener {

	void createDefaultAccountRoles(AccountEntity current) throws ServerException;

	AccountRole[] getAllAccountRolesInternal(long accountId) throws ServerException;

	AccountRole[] getAllAccountRoleSummariesInternal(long accountId) throws ServerException;

	/**
	 * Returns entities in a Collection, unlike the DTO-array getters around it.
	 */
	Collection<AccountRoleEntity> getAllDefaultAccountRolesInternal(long accountId) throws ServerException;

	AccountRole[] getAllAccountRoles(long accountId) throws ServerException;

	AccountRoleEntity getAccountRoleByAccountName(String accountName, String accountRoleName) throws ServerException;

	/**
	 * Account-wide cleanup keyed only by id, signalling failure through ServerException.
	 */
	void purgeAllForAccount(long accountId) throws ServerException;
}
