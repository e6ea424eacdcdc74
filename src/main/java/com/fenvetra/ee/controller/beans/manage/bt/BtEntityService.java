/*
 * Looks up business transaction entities by id, either within one given account, where failures
 * can surface as ServerException, or by id alone.
 */
package com.fenvetra.ee.controller.beans.manage.bt;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;

public interface BtEntityService {


    BusinessTransactionEntity getBtEntityForSpecificAccount(long btId, long accountId) throws ServerException;

    BusinessTransactionEntity getBtById(long btId);
}
