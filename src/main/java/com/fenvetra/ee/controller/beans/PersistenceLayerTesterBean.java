/*
 * A stateless EJB that exercises container transaction behavior: rollback marking, transaction
 * listener callbacks, optimistic lock failure and recovery, lazy relation fetches, and an identity
 * lookup. A method that must run under a different transaction attribute is called through the
 * injected tester reference to this bean's own local view, not through this. Only calls through
 * the container proxy have their @TransactionAttribute applied. Listener registration, transaction
 * status and the entity manager come from inherited helpers. An unmet expectation is thrown as
 * AssertionError or IllegalStateException, so the calling test sees it as a failure.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.ITransactionListener;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectVersionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.ComponentTypeEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.OptimisticLockException;
import javax.transaction.Status;

/**
 * This stateless session bean is used to test transaction edge cases
 *
 */
@Stateless
@Local(IPersistenceLayerTester.class)
@Interceptors(GuiceInterceptor.class)
public class PersistenceLayerTesterBean extends AControllerSessionBean
    implements IPersistenceLayerTester {

    private static Logger logger = Logger.getLogger(PersistenceLayerTesterBean.class.getName());

    @EJB
    private IPersistenceLayerTester tester;

    @EJB
    private IApplicationManager appManager;

    @Inject
    private OptimisticLockRecoveryHelper optimisticLockRecoveryHelper;

    @Inject
    private IIdentityManager identityManager;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<TransactionListener> registerMultipleTransactionListeners()
        throws ServerException {
        // Both listeners join the same REQUIRED transaction, so the caller can check that each
        // one, not only the first, is notified when the transaction completes.
        TransactionListener listener1 = new TransactionListener();
        TransactionListener listener2 = new TransactionListener();

        List<TransactionListener> listeners = new ArrayList<TransactionListener>();
        registerTransactionListener(listener1);
        listeners.add(listener1);
        registerTransactionListener(listener2);
        listeners.add(listener2);
        return listeners;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void forceTransactionRollbackWithRuntimeException() throws ServerException {
        // An unchecked exception leaving an EJB method makes the container mark the transaction
        // for rollback, and the caller receives it wrapped in EJBException.
        throw new RuntimeException("roll back the transaction");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void forceTransactionRollbackWithAppExceptionSetToRollback() throws ServerException {
        // A checked exception does not roll back by itself unless it is configured as a rollback
        // application exception. The caller below confirms the effect by reading the transaction
        // status.
        throw new InternalServerException("roll back the transaction");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void registerTransactionListenerThenRollbackTxn(TransactionListener listener)
        throws ServerException {
        registerTransactionListener(listener);

        try {
            tester.forceTransactionRollbackWithAppExceptionSetToRollback();
        } catch (ServerException e) { /* ignore this exception */ }

        // The exception was swallowed, so the transaction status is the only evidence of rollback.
        // Any status other than STATUS_MARKED_ROLLBACK means the inner call did not mark the
        // shared REQUIRED transaction.
        if (getCurrentTransactionStatus() != Status.STATUS_MARKED_ROLLBACK) {
            throw new IllegalStateException("expected the txn to be marked " +
                                            "for rollback instead of status=" + getCurrentTransactionStatus());
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void rollbackTxnThenRegisterTransactionListener(TransactionListener listener)
        throws ServerException {
        try {
            tester.forceTransactionRollbackWithRuntimeException();
        } catch (Exception e) { /* ignore this exception */ }

        if (getCurrentTransactionStatus() != Status.STATUS_MARKED_ROLLBACK) {
            throw new IllegalStateException("expected the txn to be marked " +
                                            "for rollback instead of status=" + getCurrentTransactionStatus());
        }
        // Registration happens only after the transaction is already marked for rollback, so the
        // listener is attached to a transaction that cannot commit.
        registerTransactionListener(listener);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateApplication(Application application, boolean expectOptimisticLockException)
        throws ServerException {
        try {
            appManager.updateApplication(application);
        }
        catch (EJBException e) {
            // Only the cause type is checked. Without the flag any EJBException is swallowed; with
            // it, any other cause becomes an AssertionError.
            if (expectOptimisticLockException && !(e.getCause() instanceof OptimisticLockException)) {
                throw new AssertionError("Expected OptimisticLockException cause instead of: " + e.getCause());
            }
        }
    }

    /**
     * NOT_SUPPORTED means no enclosing transaction spans the create, the update and the recovery
     * call below.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    @Override
    public Application testOptimisticLockExceptionRecovery(String nameToUpdateTo) throws ServerException {
        // create the app (version 1), then update it (version 2),
        // keeping the stale version 1 copy in app

        Application app = new Application();
        app.setName("Test optimistic locking recovery_"+System.currentTimeMillis());
        app = appManager.createApplication(app);
        if (app.getVersion() != 1) throw new AssertionError("Expected 1 app version number");

        // The update returns a new copy at version 2 while app keeps version 1. The checks confirm
        // the original was not modified in place, which is what makes app stale for the recovery
        // step.
        Application updatedApp = appManager.updateApplication(app);
        if (app.getVersion() != 1) throw new AssertionError("Expected 1 app version number for original app instead of: " + app.getVersion());
        if (updatedApp.getVersion() != 2) throw new AssertionError("Expected 2 app version number for updated app instead of: " + updatedApp.getVersion());

        // now we test optimistic lock exception recovery
        return tester.updateApplicationREQUIRED(app, nameToUpdateTo);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @Override
    public Application updateApplicationREQUIRESNEW(Application application) throws ServerException {
        // REQUIRES_NEW gives each update its own transaction, so an optimistic lock failure rolls
        // back only that update and not the caller's transaction.
        return appManager.updateApplication(application);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public Application updateApplicationREQUIRED(Application application, String nameToUpdateTo) throws ServerException {
        try {
            // Given the stale version-1 copy, this call must throw ObjectVersionException. If it
            // returns, the AssertionError escapes, because the handler below catches only
            // ObjectVersionException.
            tester.updateApplicationREQUIRESNEW(application);
            throw new AssertionError("Expected update to fail!");
        }
        catch (ObjectVersionException e) {
            // expected for the stale version: reload the app and retry the update with the new name
            Application updatedApp = appManager.getApplicationById(application.getId());
            // The reload carries the version currently in the database, so this second
            // REQUIRES_NEW update is not stale. Following the 1 to 2 step above, it comes back at
            // version 3 with the new name.
            updatedApp.setName(nameToUpdateTo);
            updatedApp = tester.updateApplicationREQUIRESNEW(updatedApp);
            return updatedApp;
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public void runThroughManyToOneFetches(long componentId) throws ServerException {
        logger.info("Starting FETCH PLAN testing");

        // If no component has this id, find returns null and the next line throws
        // NullPointerException.
        EntityManager entityManager = getEntityManager();
        ApplicationComponentEntity entity = entityManager.find(ApplicationComponentEntity.class, componentId);
        logger.info("Just retrieved application component entity by id");
        // Each related entity is fetched and then one of its fields is read, with a log line
        // before and after each step. Any lazy loading caused by a many-to-one relation therefore
        // appears between particular log lines.
        ApplicationEntity appEntity = entity.getApplication();
        logger.info("Just retrieved application entity");
        appEntity.getName();
        logger.info("Just retrieved application entity name");

        ComponentTypeEntity compType = entity.getComponentType();
        logger.info("Just retrieved component type entity");
        compType.getName();
        logger.info("Just retrieved component type entity name");

        logger.info("Ended FETCH PLAN testing");
    }

    public static class TransactionListener implements ITransactionListener {

        /**
         * Volatile, so values written by whichever thread completes the transaction are visible to
         * the test thread that reads them. Both stay false until afterCompletion runs.
         */
        private volatile boolean executed;
        private volatile boolean succeeded;

        @Override
        public void beforeCompletion() {
            //do nothing
        }

        @Override
        public void afterCompletion(boolean succeeded) {
            this.executed = true;
            this.succeeded = succeeded;
        }

        public boolean executed() {
            return executed;
        }

        public boolean txnSucceeded() {
            return succeeded;
        }
    }

	@Override
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public void testCallFromNotSupportedToRequiresNew(String name) throws ServerException {
        Application app = new Application();
        app.setName(name);
        app.setDescription("value1");
        app = appManager.createApplication(app);
        // Example: i = 0 writes value0 and must succeed. i = 1 attempts value1, and its repeated
        // update must throw ObjectVersionException; a normal return reaches the
        // IllegalStateException. Later even iterations still succeed because the callee reloads
        // the application by name each time.
        for (int i = 0; i < 10; i++) {
        	boolean succeed = i % 2 == 0;
            if (succeed) {
        		tester.updateAppDescriptionRequiresNew(app, "value" + i, true);
        	} else {
        		try {
        			tester.updateAppDescriptionRequiresNew(app, "value" + i, false);
        			throw new IllegalStateException();
        		} catch (ObjectVersionException e) {}
        	}
        }
	}


	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void updateAppDescriptionRequiresNew(Application app, String description, boolean succeed) throws ServerException {
		// Reloading takes the current version from the database. The caller's app object, never
		// refreshed after creation, therefore never makes the first update stale.
		app = appManager.getApplicationByName(app.getName());
		app.setDescription(description);
		appManager.updateApplication(app);
		if (!succeed) {
			// The update does not change app in place, so app still holds its pre-update version
			// and this repeat update is stale.
			appManager.updateApplication(app); //this is supposed to fail
		}
        // Reached only when neither update threw, so beforeReturn runs on the success path only.
        optimisticLockRecoveryHelper.beforeReturn();
	}

    /**
     * The return value is discarded. The method only runs the lookup under PermitAll and the
     * caller's transaction, if any, and passes on any exception it throws.
     */
    @PermitAll
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void callGetCurrentIdentityEntity() throws ServerException {
		//noinspection ResultOfMethodCallIgnored
		identityManager.getCurrentIdentityEntity();
	}
}
