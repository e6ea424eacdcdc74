/*
 * Checks the service that registers business transactions an agent discovered. Both tests build
 * the service through service(), which wires mocked persistence, a DAO that finds no existing BT,
 * node metadata placing node 31 on tier 21 of application 11, and a persist stub that hands out id
 * 41. The first test writes the registered objects into a protocol-buffer reply on a captured
 * servlet stream, parses it back and Java-deserializes each entry. The second captures the
 * transaction listener the service registers and drives its completion by hand, to check that
 * journalling waits for a commit.
 */
package com.appdynamics.apm.bt.impl;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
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
import com.appdynamics.metadata.cache.IMetadataCacheFacade;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.platform.apm.db.BusinessTransactionDao;
import com.appdynamics.platform.apm.model.ApplicationConfigurationFactory;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationConfigurationEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.BTRegistrationProtocolBufferRequest;
import com.fenvetra.ee.dto.pb.DTOProtocolBuffers.BTRegistrationResponse;
import com.fenvetra.ee.util.logging.SysOutLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.Test;

/**
 * Behind the licence check of a BT registration: a business transaction a registered node's agent
 * discovered is registered on the node's tier, comes back to the agent in the registration reply and
 * is journalled to the metadata service once its transaction has committed.
 */
public class BtRegistrationServiceImplTest {

    @Test
    public void discoveredBtIsRegisteredAndComesBackInTheReply() throws Exception {
        // Node 31 has to match the getNodeById stub in service(): an unstubbed id makes the
        // Mockito mock return null, and the registration would have no tier to land on.
        BtRegistrationServiceImpl service = service(mock(TransactionSyncRegistry.class), mock(MdsDualWriteJournalManager.class));
        // The request class is used here only to carry the reply: its transactions are set from
        // the registered objects, and writeToResponse serializes them.
        BTRegistrationProtocolBufferRequest reply = new BTRegistrationProtocolBufferRequest(new SysOutLogger("test"));
        reply.setTransactions(service.registerDiscoveredBts(Collections.singletonList(checkout()), 5, 31).getRegisteredObjects());

        // The bytes written to the in-memory servlet stream are parsed back as a
        // BTRegistrationResponse, so the check covers the wire format as well as the in-memory
        // list.
        BTRegistrationResponse message = BTRegistrationResponse.parseFrom(write(reply));
        assertEquals(message.getTransactionsCount(), 1);
        // Each transaction entry holds a Java-serialized BusinessTransaction, so it is read back
        // with ObjectInputStream, which the try-with-resources closes.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(message.getTransactions(0).toByteArray()))) {
            BusinessTransaction registered = (BusinessTransaction) in.readObject();
            // The expected values trace to the setup: id 41 comes from the persist stub,
            // "/checkout" from checkout(), and 21 and 11 from the mocked tier and node metadata.
            // TestNG compares the two Object arrays element by element.
            assertEquals(new Object[] {registered.getId(), registered.getInternalName(), registered.getComponentId(),
                    registered.getApplicationId()}, new Object[] {41L, "/checkout", 21L, 11L});
        }
    }

    @Test
    public void discoveredBtIsJournalledOnlyAfterItsCommit() throws Exception {
        TransactionSyncRegistry registry = mock(TransactionSyncRegistry.class);
        MdsDualWriteJournalManager journalManager = mock(MdsDualWriteJournalManager.class);

        // The registration call returns before any commit, so the only effect allowed at this
        // point is a listener registered with the mocked registry.
        service(registry, journalManager).registerDiscoveredBts(Collections.singletonList(checkout()), 5, 31);

        // Nothing may be journalled synchronously during the registration itself.
        verify(journalManager, never()).addJournal(any());
        ArgumentCaptor<TransactionListener> listener = ArgumentCaptor.forClass(TransactionListener.class);
        // verify with its default of times(1) also asserts that exactly one listener was
        // registered.
        verify(registry).registerTransactionListener(listener.capture());
        // The test treats false as a rolled-back transaction, after which no journal may follow.
        listener.getValue().afterCompletion(false);
        verify(journalManager, never()).addJournal(any());
        // Completing with true stands for the commit; exactly one journal must then be added.
        listener.getValue().afterCompletion(true);
        ArgumentCaptor<MdsDualWriteJournal> journal = ArgumentCaptor.forClass(MdsDualWriteJournal.class);
        verify(journalManager).addJournal(journal.capture());
        // The journal names BT 41 under the account key of application 11 as a CREATE, and its DTO
        // carries application id 11.
        assertEquals(new Object[] {journal.getValue().getEntityType(), journal.getValue().getEntityId(),
                journal.getValue().getAccountKey(), journal.getValue().getOperationType(),
                ((BusinessTransaction) journal.getValue().getDto()).getApplicationId()},
                new Object[] {EntityType.BUSINESS_TRANSACTION, 41L, "account-key", JournalOperationType.CREATE, 11L});
    }

    /**
     * The service over application 11 of account "account-key" with its tier 21 and node 31, where
     * the database gives a new business transaction id 41.
     */
    private static BtRegistrationServiceImpl service(TransactionSyncRegistry registry, MdsDualWriteJournalManager journalManager)
            throws Exception {
        AccountEntity account = new AccountEntity();
        account.setKey("account-key");
        // The application is a mock, so its id can be fixed at 11 without any persistence.
        ApplicationEntity application = mock(ApplicationEntity.class);
        when(application.getId()).thenReturn(11L);
        when(application.getAccount()).thenReturn(account);
        // A factory-built configuration gives the application a default transaction configuration,
        // and that configuration's id is fixed at 3.
        ApplicationConfigurationEntity configuration = ApplicationConfigurationFactory.get();
        configuration.getDefaultTransactionConfiguration().setId(3L);
        when(application.getApplicationConfiguration()).thenReturn(configuration);
        ApplicationComponentEntity tier = mock(ApplicationComponentEntity.class);
        when(tier.getId()).thenReturn(21L);
        when(tier.getApplication()).thenReturn(application);
        // The tier reports itself assigned to application 11 and allows 50 discovered BTs, so one
        // new BT stays well under the limit.
        when(tier.isAssignedToApplication(application)).thenReturn(true);
        when(tier.getDiscoveredBTLimit()).thenReturn(50);
        EntityManager entityManager = mock(EntityManager.class);
        when(entityManager.find(ApplicationComponentEntity.class, 21L)).thenReturn(tier);
        when(entityManager.find(ApplicationEntity.class, 11L)).thenReturn(application);
        // The persist stub assigns what the database would: 41 to the BT and 42 to its
        // configuration. getConfiguration() must already be set when persist is called, or the
        // stub throws a NullPointerException.
        doAnswer(persist -> {
            BusinessTransactionEntity persisted = persist.getArgument(0);
            persisted.setId(41L);
            persisted.getConfiguration().setId(42L);
            return null;
        }).when(entityManager).persist(any(BusinessTransactionEntity.class));
        BusinessTransactionDao bts = mock(BusinessTransactionDao.class);
        // No BT on tier 21 matches any name and entry point type, so the discovered BT is seen as
        // new.
        when(bts.getBtIdByComponentIdInternalNameAndEntryPointType(eq(21L), anyString(), anyString())).thenReturn(Optional.empty());
        IMetadataCacheFacade metadata = mock(IMetadataCacheFacade.class);
        // In the metadata cache, node 31 resolves to tier 21 and application 11, which ties the
        // node argument to the mocked entities.
        when(metadata.getNodeById(31L)).thenReturn(NodeProto.Node.newBuilder().setId(31).setTier(21).setApplication(11).build());
        // The entity manager is passed as a supplier of the one mock, so every lookup inside the
        // service hits the stubs above.
        return new BtRegistrationServiceImpl(() -> entityManager, bts, metadata, mock(IPermissionsManagerInternal.class),
                registry, journalManager);
    }

    /**
     * Builds a discovered BT as the agent sends it, with only an internal name and an entry point
     * type. Its id is assigned at registration.
     */
    private static BusinessTransaction checkout() {
        BusinessTransaction discovered = new BusinessTransaction();
        discovered.setInternalName("/checkout");
        discovered.setEntryPointTypeString("SERVLET");
        return discovered;
    }

    /**
     * Captures what writeToResponse writes by backing the mocked response's output stream with a
     * byte buffer. isReady and setWriteListener are only there to complete the abstract
     * ServletOutputStream.
     */
    private static byte[] write(BTRegistrationProtocolBufferRequest reply) throws Exception {
        HttpServletResponse response = mock(HttpServletResponse.class);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            @Override public boolean isReady() { return true; }
            @Override public void setWriteListener(WriteListener listener) { }
            @Override public void write(int b) { written.write(b); }
        });
        reply.writeToResponse(response);
        return written.toByteArray();
    }
}
