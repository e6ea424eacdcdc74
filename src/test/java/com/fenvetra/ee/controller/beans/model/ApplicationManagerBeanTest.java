/*
 * Drives ApplicationManagerBean through four scenarios, mostly on a spy whose collaborators the
 * set helper puts into private fields. Entity lookup, _create and registerTransactionListener are
 * stubbed so the flows need no container or database. A commit or rollback is simulated by
 * capturing the listener the bean registers and calling its afterCompletion by hand: true for
 * committed, false for rolled back. InOrder checks pin the sequence of calls across several mocks.
 * The purge scenario runs a delete, its simulated commit and then purgeApplications, so the
 * journal entry can be tied to the purge step.
 */
package com.fenvetra.ee.controller.beans.model;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertSame;
import static org.testng.Assert.assertTrue;

import com.appdynamics.controller.mds.base.JournalOperationType;
import com.appdynamics.controller.mds.base.MdsDualWriteJournal;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.metadata.LifeCycleHandler;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.platform.ITransactionListener;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.beans.AControllerBean;
import com.fenvetra.ee.controller.beans.eumcloud.IEUMCloudManagerInternal;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationConfigurationEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import java.lang.reflect.Field;
import java.util.Collections;

import javax.persistence.EntityManager;

import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;
import org.testng.annotations.Test;

/**
 * An application is created, updated, deleted and purged through the bean the application UI
 * services call: a delete reaches the database before its DELETE event detaches the application, a
 * new application is journalled to the metadata service once its transaction has committed, an
 * update keeps what the request does not carry, and a purge takes the application's tiers and nodes
 * with it and only then journals the application as deleted.
 */
public class ApplicationManagerBeanTest {

    @Test
    public void deletedApplicationIsFlushedInactiveBeforeItsDeleteEvent() throws Exception {
        ApplicationManagerBean bean = spy(new ApplicationManagerBean());
        EntityManager entityManager = mock(EntityManager.class);
        IEventProcessorBus eventProcessor = mock(IEventProcessorBus.class);
        set(AControllerBean.class, bean, "entityManagerProvider", (com.google.inject.Provider<EntityManager>) () -> entityManager);
        set(ApplicationManagerBean.class, bean, "eventProcessor", eventProcessor);
        // A real entity rather than a mock, so the active flag the delete sets can be read back at
        // the end.
        ApplicationEntity application = new ApplicationEntity();
        application.setActive(true);
        application.setApplicationConfiguration(new ApplicationConfigurationEntity());
        application.setAccount(new AccountEntity());
        // Only the call with id 9 and flag true is stubbed; calls with other arguments run the
        // real method.
        doReturn(application).when(bean).getApplicationEntityInternal(9L, true);
        // Registered listeners are dropped, so nothing meant to run after commit happens in this
        // flow.
        doNothing().when(bean).registerTransactionListener(any());

        bean.deleteApplicationInternal(9L);

        assertFalse(application.isActive());
        // Both mocks share one InOrder, so flush must be recorded before enqueueEvent; the reverse
        // order fails even if both calls happened.
        InOrder order = inOrder(entityManager, eventProcessor);
        order.verify(entityManager).flush();
        order.verify(eventProcessor).enqueueEvent(any());
    }

    @Test
    public void newApplicationIsJournalledOnlyAfterItsCommit() throws Exception {
        ApplicationManagerBean bean = spy(new ApplicationManagerBean());
        // The journal manager is a mock, so each addJournal call can be counted and captured.
        MdsDualWriteJournalManager journalManager = mock(MdsDualWriteJournalManager.class);
        set(ApplicationManagerBean.class, bean, "mdsDualWriteJournalManager", journalManager);
        set(ApplicationManagerBean.class, bean, "eventProcessor", mock(IEventProcessorBus.class));
        set(ApplicationManagerBean.class, bean, "applicationLifeCycleHandler", mock(LifeCycleHandler.class));
        IControllerRequestContextService requestContext = mock(IControllerRequestContextService.class);
        AccountEntity account = new AccountEntity();
        // This key must reappear on the journal entry checked below.
        account.setKey("account-key");
        when(requestContext.getCurrentAccount()).thenReturn(account);
        when(requestContext.getCurrentAccountId()).thenReturn(2L);
        doReturn(requestContext).when(bean).getRequestContextService();
        Application created = new Application();
        created.setId(5L);
        created.setName("app1");
        // Whatever Application is passed in, creation yields id 5, which the journal must carry.
        doReturn(created).when(bean)._create(any());
        doNothing().when(bean).registerTransactionListener(any());

        bean.createApplicationInternal(new Application());

        // Nothing is journalled during the create call itself.
        verify(journalManager, never()).addJournal(any());
        ArgumentCaptor<ITransactionListener> listener = ArgumentCaptor.forClass(ITransactionListener.class);
        // The default times(1) also asserts exactly one listener registration.
        verify(bean).registerTransactionListener(listener.capture());
        // Rolled back: still no journal.
        listener.getValue().afterCompletion(false);
        verify(journalManager, never()).addJournal(any());
        // Committed: the listener now journals once.
        listener.getValue().afterCompletion(true);
        ArgumentCaptor<MdsDualWriteJournal> journal = ArgumentCaptor.forClass(MdsDualWriteJournal.class);
        verify(journalManager).addJournal(journal.capture());
        assertEquals(journal.getValue().getEntityType(), EntityType.APPLICATION);
        assertEquals(journal.getValue().getEntityId(), 5L);
        assertEquals(journal.getValue().getAccountKey(), "account-key");
        // The captured entry must describe the creation of application 5 in account "account-key".
        assertEquals(journal.getValue().getOperationType(), JournalOperationType.CREATE);
    }

    @Test
    public void updatedApplicationKeepsItsStoredConfigurationAndState() throws Exception {
        // The stored row holds a configuration, running true and eumFakeNodeId 12, none of which
        // the request entity carries.
        ApplicationEntity stored = new ApplicationEntity();
        ApplicationConfigurationEntity configuration = new ApplicationConfigurationEntity();
        stored.setApplicationConfiguration(configuration);
        stored.setRunning(true);
        stored.setEumFakeNodeId(12L);
        ApplicationEntity fromRequest = new ApplicationEntity();

        // A plain instance suffices because this method needs no injected collaborators.
        new ApplicationManagerBean().setCustomUpdateProperties(fromRequest, new Application(), stored);

        // assertSame requires the stored configuration object itself, not a copy.
        assertSame(fromRequest.getApplicationConfiguration(), configuration);
        assertTrue(fromRequest.isRunning());
        assertEquals(fromRequest.getEumFakeNodeId(), 12L);
    }

    @Test
    public void deletedApplicationIsJournalledByItsPurgeAfterItsTiersAndNodesNotByItsMarkDelete() throws Exception {
        ApplicationManagerBean bean = spy(new ApplicationManagerBean());
        // The mocked self reference reports one application to purge, id 7, but only when asked
        // for a batch of 100; any other argument gets the mock's default.
        IApplicationManagerInternal myself = mock(IApplicationManagerInternal.class);
        when(myself.getApplicationsToPurge(100)).thenReturn(new ApplicationPurgeInfo[] {
                new ApplicationPurgeInfo(7L, "G4App2", "customer1", 2L)});
        LifeCycleHandler lifeCycleHandler = mock(LifeCycleHandler.class);
        IBulkEntityDeleteManagerInternal bulkDelete = mock(IBulkEntityDeleteManagerInternal.class);
        MdsDualWriteJournalManager journalManager = mock(MdsDualWriteJournalManager.class);
        set(ApplicationManagerBean.class, bean, "myself", myself);
        set(ApplicationManagerBean.class, bean, "applicationLifeCycleHandler", lifeCycleHandler);
        set(ApplicationManagerBean.class, bean, "bulkEntityDeleteManager", bulkDelete);
        set(ApplicationManagerBean.class, bean, "mdsDualWriteJournalManager", journalManager);
        set(ApplicationManagerBean.class, bean, "eventProcessor", mock(IEventProcessorBus.class));
        set(ApplicationManagerBean.class, bean, "eumCloudManager", mock(IEUMCloudManagerInternal.class));
        set(AControllerBean.class, bean, "entityManagerProvider",
                (com.google.inject.Provider<EntityManager>) () -> mock(EntityManager.class));
        AccountEntity account = new AccountEntity();
        account.setKey("account-key");
        ApplicationEntity application = new ApplicationEntity();
        application.setApplicationConfiguration(new ApplicationConfigurationEntity());
        application.setAccount(account);
        // eq and anyBoolean make the lookup of id 7 answer with this entity whatever flag is
        // passed.
        doReturn(application).when(bean).getApplicationEntityInternal(eq(7L), anyBoolean());
        doNothing().when(bean).registerTransactionListener(any());

        // The mark-delete step runs first, as a user delete would.
        bean.deleteApplicationInternal(7L);
        ArgumentCaptor<ITransactionListener> listener = ArgumentCaptor.forClass(ITransactionListener.class);
        verify(bean).registerTransactionListener(listener.capture());
        // The mark-delete transaction is reported as committed.
        listener.getValue().afterCompletion(true);
        // Even after that commit no journal exists; only the purge may write one.
        verify(journalManager, never()).addJournal(any());
        // purgeApplications must report true for this run.
        assertTrue(bean.purgeApplications());

        // One InOrder over all three mocks fixes the sequence: lifecycle hook, bulk delete, then
        // journal.
        InOrder order = inOrder(lifeCycleHandler, bulkDelete, journalManager);
        order.verify(lifeCycleHandler).beforeDelete(Collections.singleton(7L));
        order.verify(bulkDelete).bulkDeleteEntities(ApplicationEntity.class, Collections.singleton(7L));
        ArgumentCaptor<MdsDualWriteJournal> journal = ArgumentCaptor.forClass(MdsDualWriteJournal.class);
        order.verify(journalManager).addJournal(journal.capture());
        // TestNG compares the arrays element by element, checking all four journal fields at once.
        assertEquals(new Object[] {journal.getValue().getEntityType(), journal.getValue().getEntityId(),
                journal.getValue().getAccountKey(), journal.getValue().getOperationType()},
                new Object[] {EntityType.APPLICATION, 7L, "account-key", JournalOperationType.DELETE});
    }

    /**
     * The owner class is passed explicitly because getDeclaredField does not search superclasses;
     * AControllerBean fields need it.
     */
    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
