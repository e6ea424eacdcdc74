/*
 * Calls registerDeleteFromMds for machine 42 of account 7 with a mocked account DAO, transaction
 * registry and journal manager. It captures the TransactionListener that the call registers and
 * invokes the listener's afterCompletion by hand. A completion with false must add no journal. A
 * later completion with true must add exactly one: a DELETE of a MACHINE_INSTANCE carrying id 42
 * and the key of account 7's entity.
 */
package com.appdynamics.topology.service;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.apm.controller.api.TransactionListener;
import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.controller.mds.base.JournalOperationType;
import com.appdynamics.controller.mds.base.MdsDualWriteJournal;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.apm.db.AccountDao;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.entity.AccountEntity;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.Test;

/**
 * A machine the unused-machine purger deletes is journalled for deletion from the metadata
 * service once the purge commits, under its own id and its account's key.
 */
public class MachineInstanceMdsDualWriteJournalImplTest {

    @Test
    public void deletedMachineIsJournalledAfterCommit() {
        AccountDao accountDao = mock(AccountDao.class);
        AccountEntity account = new AccountEntity();
        account.setKey("account-key");
        // Account 7 resolves to an entity with a known key, and the journal must carry that key
        // rather than the numeric account id.
        when(accountDao.findById(7L)).thenReturn(account);
        TransactionSyncRegistry registry = mock(TransactionSyncRegistry.class);
        MdsDualWriteJournalManager journalManager = mock(MdsDualWriteJournalManager.class);

        // 42 is the machine id and 7 its account id, matching the entity id and account key
        // asserted below.
        new MachineInstanceMdsDualWriteJournalImpl(accountDao, registry, journalManager, mock(IMetadataCache.class))
                .registerDeleteFromMds(42L, 7L);
        ArgumentCaptor<TransactionListener> listener = ArgumentCaptor.forClass(TransactionListener.class);
        // A plain verify also demands that exactly one listener was registered.
        verify(registry).registerTransactionListener(listener.capture());
        // The listener is fired directly, so nothing may be journalled until a completion is
        // reported as true.
        listener.getValue().afterCompletion(false);
        verify(journalManager, never()).addJournal(any());

        listener.getValue().afterCompletion(true);
        ArgumentCaptor<MdsDualWriteJournal> journal = ArgumentCaptor.forClass(MdsDualWriteJournal.class);
        // A plain verify means exactly one journal across both completions, which also shows the
        // earlier false completion added none.
        verify(journalManager).addJournal(journal.capture());
        assertEquals(journal.getValue().getEntityId(), 42L);
        assertEquals(journal.getValue().getAccountKey(), "account-key");
        assertEquals(journal.getValue().getEntityType(), EntityType.MACHINE_INSTANCE);
        assertEquals(journal.getValue().getOperationType(), JournalOperationType.DELETE);
    }
}
