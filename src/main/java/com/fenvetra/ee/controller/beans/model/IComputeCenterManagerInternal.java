/*
 * Local EJB view that adds account-level compute center operations to the public manager contract:
 * creating and fetching an account's default physical compute center, and reacting when an account
 * is deleted.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IComputeCenterManager;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ComputeCenterEntity;

import javax.ejb.Local;

@Local
public interface IComputeCenterManagerInternal extends IComputeCenterManager {
    void createDefaultPhysicalComputeCenter(AccountEntity accountEntity) throws ServerException;

    ComputeCenterEntity getDefaultPhysicalComputeCenter(long accountId) throws ServerException;

    void handleAccountDelete(long accountId) throws ServerException;
}
