package com.fenvetra.ee.controller.beans.manage.bt;

import com.appdynamics.platform.apm.db.BusinessTransactionDao;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;

/**
 * Business transaction entities by id, read through the business transaction DAO.
 */
public class BtEntityServiceImpl implements BtEntityService {

    private final BusinessTransactionDao businessTransactionDao;

    @Inject
    public BtEntityServiceImpl(BusinessTransactionDao businessTransactionDao) {
        this.businessTransactionDao = businessTransactionDao;
    }

    /**
     * @throws ObjectNotFoundException when there is no BT with the id in the given account
     */
    @Override
    public BusinessTransactionEntity getBtEntityForSpecificAccount(long btId, long accountId) throws ServerException {
        BusinessTransactionEntity bt = businessTransactionDao.findById(btId);
        if (bt == null || bt.getApplication().getAccount().getId() != accountId) {
            throw new ObjectNotFoundException("Invalid business transaction id [" + btId + "] for account [" + accountId + "]");
        }
        return bt;
    }

    /**
     * Returns null when there is no BT with the id.
     */
    @Override
    public BusinessTransactionEntity getBtById(long btId) {
        return businessTransactionDao.findById(btId);
    }
}
