/*
 * Callback contract notified when accounts are created, updated or deleted.
 */
package com.fenvetra.ee.controller.beans;

import com.fenvetra.ee.controller.entity.AccountEntity;

public interface IAccountListener
{
    void accountCreated(AccountEntity account);

    void accountUpdated(AccountEntity account);
    
    /**
     * Deletion passes only the account id, not the entity.
     */
    void accountDeleted(long accountId);
}
