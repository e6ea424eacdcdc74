/*
 * Loads machine instances through the internal machine instance manager and resolves a machine's
 * account key in two steps. The machine id is mapped to an account id, then the account id to an
 * account entity, whose name and key go to the base loader's getMdsAccountId. getById and
 * getAllIds carry no transaction attribute, unlike getMdsAccountIdForEntity.
 */
package com.appdynamics.platform.mds.topology;

import com.appdynamics.controller.mds.base.BaseEntityLoader;
import com.appdynamics.controller.mds.topology.MachineEntityLoader;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.util.Collection;
import java.util.Optional;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

public class MachineEntityLoaderImpl extends BaseEntityLoader implements MachineEntityLoader{

    private final IMachineInstanceManagerInternal machineInstanceManager;
    private final IAccountManagerInternal accountManager;

    @Inject
    public MachineEntityLoaderImpl(IMachineInstanceManagerInternal machineInstanceManager, IAccountManagerInternal accountManager) {
        this.machineInstanceManager = machineInstanceManager;
        this.accountManager = accountManager;

    }

    /**
     * An empty Optional from the manager becomes null, matching what the other loaders return for
     * a missing entity.
     */
    @Override
    public MachineInstance getById(long controllerId) {
        // This has been converted to a DTO already by the MachineInstanceManager
        return machineInstanceManager.getMachineByIdInternal(controllerId).orElse(null);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public String getMdsAccountIdForEntity(long controllerId) {
        Optional<Long> accountIdOfMachineId = machineInstanceManager.getAccountIdOfMachineIdInternal(controllerId);
        // An unknown machine, or an account id with no account entity, yields null.
        if (accountIdOfMachineId.isPresent()) {
            try {
                AccountEntity accountEntity = accountManager.internalGetAccountById(accountIdOfMachineId.get(), false);
                if (accountEntity == null) {
                    return null;
                }

                String accountKey = getMdsAccountId(null, accountEntity.getName(), accountEntity.getKey());
                return accountKey;
            }
            catch (ServerException e) {
                // The checked ServerException from the account lookup is rethrown unchecked, with
                // the cause kept.
                throw new RuntimeException(e);
            }
        }

        return null;
    }

    public Collection<Long> getAllIds() {
        return machineInstanceManager.getAllMachineIdsInternal();
    }

}
