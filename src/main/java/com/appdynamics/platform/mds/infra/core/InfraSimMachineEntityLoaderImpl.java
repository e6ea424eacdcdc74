/*
 * Loads simulated machine records for metadata lookups. Machines are read by id from the machine
 * DAO and turned into ISimMachine objects by the factory. The account that owns a machine is read
 * through the account DAO to produce its account key. As a Guice singleton whose fields are all
 * final and set in the constructor, one instance is shared by every injection point within an
 * injector.
 */
package com.appdynamics.platform.mds.infra.core;

import com.appdynamics.controller.aip.infra.core.InfraSimMachineEntityLoader;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.sim.controller.biz.machines.ISimMachine;
import com.appdynamics.sim.controller.biz.machines.ISimMachineFactory;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.SimMachineEntity;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.util.Collection;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Singleton
public class InfraSimMachineEntityLoaderImpl implements InfraSimMachineEntityLoader {

    private final ISimMachineFactory machineFactory;
    private final ISimMachineDao machineDao;
    private final AccountDao accountDao;

    @Inject
    public InfraSimMachineEntityLoaderImpl(final ISimMachineFactory machineFactory,
                                           ISimMachineDao machineDao,
                                           AccountDao accountDao) {
        this.machineFactory = machineFactory;
        this.machineDao = machineDao;
        this.accountDao = accountDao;
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public ISimMachine getById(final long controllerId) {
        // A missing machine yields null, and the factory is called only with an entity that was
        // found.
        SimMachineEntity entity = machineDao.findById(controllerId);
        return entity == null ? null : machineFactory.fromEntity(entity);
    }


    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public String getMdsAccountIdForEntity(long controllerId) {
        // Returns null if either the machine or its owning account is missing; here the key itself
        // is returned rather than an id built through getMdsAccountId.
        SimMachineEntity entity = machineDao.findById(controllerId);
        String accountKey = null;
        if(entity != null) {
            AccountEntity account = accountDao.findById(entity.getAccountId());
            if(account != null) {
                String accountName = account.getName();
                // An account named exactly "system" gets a fixed constant key instead of its
                // stored key. The comparison is case-sensitive and null-safe because equals is
                // called on the literal.
                if("system".equals(accountName)) {
                    accountKey = "00000000-0000-0000-0000-000000000001";
                }
                else {
                    accountKey = account.getKey();
                }
            }
        }
        return accountKey;
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public Collection<Long> getAllIds() {
        // Ids of machines from every account are returned together in one collection.
        return machineDao.getAllSimMachineIdsForAllAccounts();
    }

}
