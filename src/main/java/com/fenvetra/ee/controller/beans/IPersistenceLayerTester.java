package com.fenvetra.ee.controller.beans;

import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ejb.Local;

/**
 * Test-only local bean. Its methods deliberately throw, roll back or nest transactions to check
 * transaction listener registration and exception translation in the persistence layer. Calling
 * them outside tests changes application data and may leave transactions rolled back.
 */
@Local
public interface IPersistenceLayerTester
{
	/*
	 * registerMultipleTransactionListeners
	 * 
	 * This will create two anonymous transaction listeners
	 * that have not-overlapping but also not conflicting events registered.  The anonymous classes implement 
	 * underlying methods that will be tested by putting in equals and hashcode methods that will check their differences.
	 * 
	 * This was designed to help test the transaction listener multicaster when there are multiple listeners registered
	 * from the same thread.
	 */
	public List<PersistenceLayerTesterBean.TransactionListener> registerMultipleTransactionListeners() throws ServerException;
	
	/*
	 * forceTransactionRollbackWithRuntimeException
	 * 
	 * This test method will create a transaction listener, register the listener and then force a runtime exception
	 * for the transaction and then try and register a new listener in the currently running transaction.
	 * 
	 * This exposed a situation where if a runtime exception was thrown that would cause the container to roll back
	 * the transaction behind the scenes -- an exception trying to register a new listener on a non-transaction thread
	 * could be seen and would be a new exception.
	 */
	public void forceTransactionRollbackWithRuntimeException() throws ServerException;

	/*
	 * forceTransactionRollbackWithAppExceptionSetToRollback
	 * 
	 * This test method will create a transaction listener, register the listener and then force an application exception
	 * to be thrown which has set the 'rollback' property to force the transaction to be rolled back.  Then it will try 
	 * and make a new listener and register again.
	 * 
	 * The test here is that setting the rollback bit on an application exception, causing the persistence layer to 
	 * roll back the transaction, throws an exception when the thread tries to register a new listener on the listener multicaster
	 */
	public void forceTransactionRollbackWithAppExceptionSetToRollback() throws ServerException;

	/*
	 * registerTransactionListenerThenRollbackTxn
	 * 
	 * Register a new transaction listener.  Then throw a new exception with the rollback bit set.  Catch the exception,
	 * and as part of dealing with the exception, register a second transaction listener.
	 * 
	 *  IF THINGS ARE WORKING: The multicaster should capture the listener when the binding is made (e.g. attach the newly
	 *  put together listener on the thread map) and set the transaction listener to spot the changes.  The test in this
	 *  method is the trigger to make therefore sure that the multicaster checks the underlying binding at the point
	 *  that a transaction listener is added and decides it needs to either add a transaction hook if there isn't one
	 *  or it needs to merge the newly associated listener with a particular thread's (free floating) transaction
	 *  listener.
	 */
	public void registerTransactionListenerThenRollbackTxn(PersistenceLayerTesterBean.TransactionListener testTaskListener) throws ServerException;

	/*
	 * rollbackTxnThenRegisterTransactionListener
	 * 
	 * Rollback the transaction flag in the calling context, then try and register a transaction listener.
	 * See if the exception works properly.
	 */
	public void rollbackTxnThenRegisterTransactionListener(PersistenceLayerTesterBean.TransactionListener testTaskListener) throws ServerException;

    /**
     * Update an application. Used to test whether different exception types thrown during an update
     * will lead to a persistence layer rollback.
     * 
     * @param a The entity object to update.
     * @param simulateOptimisticLockFailure If true, an 
     * {@link javax.persistence.OptimisticLockException} will be thrown if the object
     * version is 0. This is to simulate an optimistic lock exception being thrown which
     * will leave the transaction in a rollback only state.
     * @throws ServerException an ObjectVersionException when an optimistic lock exception
     * is converted by the controller.
     */
    public void updateApplication(Application a, boolean simulateOptimisticLockFailure) throws ServerException;
	
	/*
	 * Test to see if the controller can recover from receiving an optimistic lock exception.
	 * When the controller receives one of these exceptions since it's really a persistence layer thing,
	 * a runtime exception is wrapped around it by the application. As runtime exceptions require a persistence layer
	 * transaction rollback, we want to make sure that doesn't result in an exception to trying and register another
	 * new transaction listener.
	 */
	public Application testOptimisticLockExceptionRecovery(String applicationName) throws ServerException;
	
	/*
	 * updateApplicationREQUIRESNEW
	 * 
	 * Call the updateApplicationREQUIRED from another bean method using REQUIRESNEW semantics for the transaction.
	 */
	public Application updateApplicationREQUIRESNEW(Application a) throws ServerException;
	
	/**
	 * This is the method that updateApplicationREQUIRESNEW calls. throwSessionException is a
	 * String rather than a flag; the implementing bean defines which values cause a throw.
	 */
	public Application updateApplicationREQUIRED(Application application, String throwSessionException) throws ServerException;

	/*
	 * runThroughManyToOneFetches
	 * 
	 * Traverse through a many-to-one relationship and try and make a change.  Examine the propagation
	 * of the change in the JPQL query afterwards (but still within the transaction).
	 */
	public void runThroughManyToOneFetches(long ubiLocationId) throws ServerException;

	/*
	 * testCallFromNotSupportedToRequiresNew
	 * 
	 * Upon calling this bean method, the associated TX semantics are NOT_SUPPORTED and will run
	 * within a default JavaEE client transaction that has no commit/rollback semantics.
	 * 
	 * This will allow us to test a new exception problem where upon trying to commit but beaning back
	 * through the client wrapper to make a REQUIRESNEW transaction call, errors like the following
	 * were occasionally seen:

SEVERE: Container exception
javax.ejb.EJBException: Transaction aborted
        at com.sun.ejb.containers.StatefulContextTxSync.afterCompletion(StatefulContextTxSync.java:309)
        at com.sun.enterprise.transaction.JavaEETransactionImpl.afterCompletion(JavaEETransactionImpl.java:505)
        at com.sun.enterprise.transaction.SynchronizationManager.afterCompletion(SynchronizationManager.java:53)
        at com.sun.enterprise.transaction.JavaEETransactionManagerSimplified.completeSynchronizations(JavaEETransactionManagerSimplified.java:704)
        at com.sun.enterprise.transaction.JavaEETransactionManagerSimplified.commit(JavaEETransactionManagerSimplified.java:470)
        at com.sun.ejb.containers.BaseContainer.completeNewTx(BaseContainer.java:3393)
	 */
	public void testCallFromNotSupportedToRequiresNew(String testErrorsNewTxCall) throws ServerException;

	/*
	 * updateAppDescriptionRequiresNew
	 * 
	 * On a new container-managed transaction with TX semantics of REQUIRES_NEW, change the
	 * description of the passed in entity.  However, do not commit/flush the change yet.
	 * 
	 * The purpose of this test is that even though we set the description and do not flush, the
	 * caller here will rollback the transaction rather than committing.
	 * 
	 * Thus, we should see ONLY the changes in the calling transaction -- not in the inner failed
	 * transaction.
	 *
	 * The simulateBeanThrownException boolean will cause a dummy exception
	 * to be thrown before applying changes.
	 */
	public void updateAppDescriptionRequiresNew(Application a, String newDescription,
	        boolean simulateBeanThrownException) throws ServerException;

    /**
     * Calls {@link com.fenvetra.ee.controller.entity.UserEntity#getCurrentIdentityEntity}.
     */
    public void callGetCurrentIdentityEntity() throws ServerException;
}
