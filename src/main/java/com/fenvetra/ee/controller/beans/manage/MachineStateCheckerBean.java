/*
 * Removes placeholder "dummy" node records from machines that already have a registered node. A
 * dummy node has no app agent and a unique local id starting with "dummy"; a registered node has
 * both an agent and an application component. Each run loads all dummy (machine id, node id) pairs
 * and the set of machine ids with registered nodes. For each dummy pair on such a machine, it
 * looks up the node's application in the metadata cache and asks the component manager to delete
 * that machine's dummy node in that application. A static lock lets one run proceed at a time, and
 * a static switch can turn runs off.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A System task that co-ordinates cleaning up "dummy" node state for a given machine.
 * <p/>
 * The bean ensures that if there already are non-dummy node records for a given machine the dummy state is deleted.
 */
@Stateless
@Local({IMachineStateChecker.class})
@Interceptors({GuiceInterceptor.class})
public class MachineStateCheckerBean extends AControllerSessionBean implements IMachineStateChecker {

    private static final Logger LOGGER = LoggerFactory.getLogger(MachineStateCheckerBean.class);

    // Used only for the warning logged when a per-node delete fails inside the cleanup loop.
    private static final RepetitiveMessageLogger REPETITIVE_LOGGER = new RepetitiveMessageLogger(ServiceMarker.CONTROLLER_BEANS, ModuleMarker.CONTROLLER, LOGGER, 20, 30, 1000);

    // Yields one row per dummy node, so a machine with several dummy nodes appears in several
    // rows.
    private static final String FIND_MACHINE_IDS_WITH_DUMMY_NODES =
            "select n.machine.id, n.id  from ApplicationComponentNodeEntity n where n.appAgent IS NULL and n.uniqueLocalId like'dummy%'";
    // Distinct machine ids with at least one node that has both an agent and an application
    // component; the loop uses this set for lookups by machine id.
    private static final String FIND_MACHINE_IDS_WITH_REGISTERED_NON_DUMMY_NODES =
            "select distinct n.machine.id from ApplicationComponentNodeEntity n where n.appAgent IS NOT NULL and n.applicationComponent IS NOT NULL";

    // Static rather than per instance, so it is shared by every pooled instance of this stateless
    // bean in the same class loader, not just the one handling the current call.
    private static final ReentrantLock globalLock = new ReentrantLock();

    /**
     * Volatile to ensure visibility between different threads
     */
    private static volatile boolean dummyNodeDeleteDisabled = false;

    @Inject
    private IApplicationComponentManagerInternal appComponentManager;

    // Takes effect on the next call's check; a run that has already passed the check keeps going
    // until it finishes.
    public static void disableDummyApplicationComponentNodeDelete(){
        dummyNodeDeleteDisabled = true;
    }

    public static void enableDummyApplicationComponentNodeDelete(){
        dummyNodeDeleteDisabled = false;
    }

    // With NEVER the container refuses to call this method from inside an active transaction.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void deleteDummyApplicationComponentNodes() {

        // Returns before touching the lock, so a disabled call neither blocks nor is blocked by a
        // running cleanup.
        if(dummyNodeDeleteDisabled){
            return;
        }

        // Acquire the lock so that at most a single cleaning operation runs on the controller
        // if a second cleanup task is submitted before the prev one has finished it will be ignored
        if( globalLock.tryLock() ) {

            try {

                final EntityManager entityManager = getEntityManager();

                // getResultList() returns <machine.id, node.id> pairs
                Query query = entityManager.createQuery(FIND_MACHINE_IDS_WITH_DUMMY_NODES);
                //noinspection unchecked
                List<Object[]> dummyMachineNodeIds = (List<Object[]>) query.getResultList();

                // getResultList() returns machine.id
                query = entityManager.createQuery(FIND_MACHINE_IDS_WITH_REGISTERED_NON_DUMMY_NODES);
                //noinspection unchecked
                Set<Long> machineIdsWithNonDummyNodes = new HashSet<Long>(query.getResultList());

                // Rows whose machine has no registered node are left alone, so a machine known
                // only through dummy nodes keeps them.
                for (Object[] machineIdNodeId : dummyMachineNodeIds) {

                    if (machineIdsWithNonDummyNodes.contains(machineIdNodeId[0])) {

                        // metadataCache is inherited; if the node has no application there, the
                        // row is skipped without any log.
                        final ApplicationProto.Application app = metadataCache.getApplicationForNode(((Long) machineIdNodeId[1]));

                        if (app != null) {

                            try {
                                // Called once per matching dummy row, so a machine with two dummy
                                // nodes in the same application gets two calls with the same
                                // arguments.
                                appComponentManager.deleteDummyApplicationComponentNodeForMachine((Long) machineIdNodeId[0], app.getId());

                            } catch (ServerException e) {
                                // A failure is logged and the loop moves on, so one bad machine
                                // does not stop cleanup of the rest.
                                REPETITIVE_LOGGER.throttleWithoutArgumentLogWarn("ID000570", "Failed to delete dummy nodes for machine id: {} (node id {})",
                                                                        machineIdNodeId[0], machineIdNodeId[1], e);
                            }
                        }
                    }
                }

            } finally {
                // Released in finally so a failing query cannot leave the lock held, which would
                // make every later tryLock fail and stop cleanup for good.
                globalLock.unlock();
            }
        }
    }
}
