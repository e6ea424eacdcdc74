/*
 * Checks that deleting an application journals its business transactions as deletes, and only once
 * the delete commits. The DAO maps application 11 to BT 41, and the delete helper's stub detaches
 * the BT from its application when the delete runs. The journal's account key is therefore right
 * only if it was read before that point. The registered transaction listener is then driven by
 * hand with a rollback and then a commit.
 */
package com.appdynamics.apm.bt.impl;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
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
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.apm.db.BusinessTransactionDao;
import com.appdynamics.platform.apm.db.BusinessTransactionGroupDao;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;

import java.util.Collections;

import javax.persistence.EntityManager;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.Test;

/**
 * The business transactions of a deleted application are journalled to the metadata service as
 * deleted once the delete has committed, with the account they had before the delete.
 */
public class BtServiceImplTest {

    @Test
    public void btsOfDeletedApplicationAreJournalledAsDeletedOnlyAfterTheCommit() throws Exception {
        AccountEntity account = new AccountEntity();
        account.setKey("account-key");
        ApplicationEntity application = new ApplicationEntity();
        application.setAccount(account);
        // The BT is a mock, so getApplication can be restubbed while the test runs.
        BusinessTransactionEntity bt = mock(BusinessTransactionEntity.class);
        when(bt.getId()).thenReturn(41L);
        when(bt.getApplication()).thenReturn(application);
        BusinessTransactionDao bts = mock(BusinessTransactionDao.class);
        when(bts.getBtIdsByAppId(11L)).thenReturn(Collections.singletonList(41L));
        when(bts.findByIds(Collections.singletonList(41L))).thenReturn(Collections.singletonList(bt));
        DeleteEntitiesHelper deleteHelper = mock(DeleteEntitiesHelper.class);
        // Once deleteEntities runs for BT 41, getApplication returns null, so the account key
        // expected in the journal has to be read before this call.
        doAnswer(delete -> when(bt.getApplication()).thenReturn(null)).when(deleteHelper).deleteEntities(eq(BusinessTransactionEntity.class), eq(Collections.singletonList(41L)), any());
        TransactionSyncRegistry registry = mock(TransactionSyncRegistry.class);
        MdsDualWriteJournalManager journalManager = mock(MdsDualWriteJournalManager.class);
        // Only the DAOs, the delete helper, the registry and the journal manager are supplied; the
        // nulls fill collaborators that are not given for this path.
        BtServiceImpl service = new BtServiceImpl(() -> mock(EntityManager.class), bts, mock(BusinessTransactionGroupDao.class),
                null, null, deleteHelper, null, null, null, null, null, null, null, registry, journalManager);

        // The delete is announced for application 11. By the checks that follow, this call is
        // expected to delete BT 41 and to register one transaction listener.
        service.onBeforeDelete(Application.class, Collections.singleton(11L));

        ArgumentCaptor<TransactionListener> listener = ArgumentCaptor.forClass(TransactionListener.class);
        verify(registry).registerTransactionListener(listener.capture());
        // A completion without a commit must not journal.
        listener.getValue().afterCompletion(false);
        verify(journalManager, never()).addJournal(any());
        // After the commit, exactly one DELETE journal for BT 41 is added, still with account-key
        // even though getApplication now returns null.
        listener.getValue().afterCompletion(true);
        ArgumentCaptor<MdsDualWriteJournal> journal = ArgumentCaptor.forClass(MdsDualWriteJournal.class);
        verify(journalManager).addJournal(journal.capture());
        assertEquals(new Object[] {journal.getValue().getEntityType(), journal.getValue().getEntityId(),
                journal.getValue().getAccountKey(), journal.getValue().getOperationType()},
                new Object[] {EntityType.BUSINESS_TRANSACTION, 41L, "account-key", JournalOperationType.DELETE});
    }
}
