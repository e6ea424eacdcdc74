/*
 * Defers metadata service journal entries for machine instance creates, updates and deletes until
 * the surrounding database transaction has completed. Each register method first resolves the
 * account key inside the caller's transaction. It then registers an anonymous listener whose
 * after-completion hook builds an MdsDualWriteJournal and hands it to the shared journal manager.
 * Create and update read the key from the metadata cache, while delete reads it from the account
 * DAO. The class is bound as a singleton, so all callers share the four injected collaborators.
 */
package com.appdynamics.topology.service;

import com.appdynamics.apm.controller.api.SuccessfulTransactionListener;
import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.controller.mds.base.JournalOperationType;
import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.MdsDualWriteJournal;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.apm.db.AccountDao;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.entity.AccountEntity;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Dual write journal for machine instances for the topology metadata service.
 */

class MachineInstanceMdsDualWriteJournalImpl implements MachineInstanceMdsDualWriteJournal {
    private final AccountDao accountDao;
    private final TransactionSyncRegistry transactionSyncRegistry;
    private final MdsDualWriteJournalManager mdsDualWriteJournalManager;
    private final IMetadataCache metadataCache;

    @Inject
    MachineInstanceMdsDualWriteJournalImpl(AccountDao accountDao,
                                           TransactionSyncRegistry transactionSyncRegistry,
                                           MdsDualWriteJournalManager mdsDualWriteJournalManager,
                                           IMetadataCache metadataCache) {
        this.accountDao = accountDao;
        this.transactionSyncRegistry = transactionSyncRegistry;
        this.mdsDualWriteJournalManager = mdsDualWriteJournalManager;
        this.metadataCache = metadataCache;
    }

    /**
     * Deletes the machine from the metadata service asynchronously
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void registerDeleteFromMds(final long machineId, final long accountId) {
        // The key is resolved before the listener is registered, so a missing account throws
        // IllegalStateException inside the caller's transaction and no journal entry is ever
        // queued.
        final String accountKey = getAccountKeyForAccountIdForDelete(accountId);

        final LegacyEntityReference reference = new LegacyEntityReference(machineId, accountKey, EntityType.MACHINE_INSTANCE);
        // The listener is registered with the transaction sync registry, and the journal manager
        // receives nothing until its doSuccessfulAfterCompletion hook runs.
        this.transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                // Delete entries carry version 0 and a null payload, so only the account key, the
                // entity type and the id read back from the reference identify the machine.
                MdsDualWriteJournal mdsDualWriteJournal =
                        new MdsDualWriteJournal(
                                0L,
                                accountKey,
                                EntityType.MACHINE_INSTANCE,
                                reference.getId(),
                                JournalOperationType.DELETE,
                                null);

                mdsDualWriteJournalManager.addJournal(mdsDualWriteJournal);
            }
        });
    }

    /**
     * Registers that the event must be written to the metadata service asynchronously
     *
     * @param machine the machine object to be written to the metadata service
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void registerCreateMdsMachine(final MachineInstance machine) {
        // A null machine is ignored silently: there is no key lookup, no listener and no journal
        // entry.
        if (machine != null) {
            final String accountKey = getAccountKeyForAccountId(machine.getAccountId());

            this.transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    // Version and id are read from the captured machine when the hook runs, not at
                    // registration, so any changes made to that object later in the transaction
                    // are what gets journaled.
                    MdsDualWriteJournal mdsDualWriteJournal =
                            new MdsDualWriteJournal(
                                    machine.getVersion(),
                                    accountKey,
                                    EntityType.MACHINE_INSTANCE,
                                    machine.getId(),
                                    JournalOperationType.CREATE,
                                    machine);

                    mdsDualWriteJournalManager.addJournal(mdsDualWriteJournal);
                }
            });
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void registerUpdateMdsMachine(final MachineInstance machine) {
        // Same flow as create; only the operation type differs.
        if (machine != null) {
            final String accountKey = getAccountKeyForAccountId(machine.getAccountId());

            this.transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    MdsDualWriteJournal mdsDualWriteJournal =
                            new MdsDualWriteJournal(
                                    machine.getVersion(),
                                    accountKey,
                                    EntityType.MACHINE_INSTANCE,
                                    machine.getId(),
                                    JournalOperationType.UPDATE,
                                    machine);

                    mdsDualWriteJournalManager.addJournal(mdsDualWriteJournal);
                }
            });
        }
    }

    /**
     * Reads the account from the metadata cache; a miss throws IllegalStateException with the
     * account id in the message.
     */
    private String getAccountKeyForAccountId(long accountId) {
        AccountProto.Account account = metadataCache.getAccountById(accountId);
        if (account == null) {
            throw new IllegalStateException("Account not found:" + accountId);
        }

        return account.getKey();
    }

    /**
     * Reads the account through the DAO rather than the cache; as with the cache variant, a
     * missing account throws IllegalStateException.
     */
    private String getAccountKeyForAccountIdForDelete(long accountId) {
        AccountEntity account = accountDao.findById(accountId);
        if (account == null) {
            throw new IllegalStateException("Account not found:" + accountId);
        }

        return account.getKey();
    }
}
