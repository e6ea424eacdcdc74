/*
 * Runs a caller-supplied IPersistenceCallable under each of the six container transaction
 * attributes, and gives direct access to the datasource, the current account and after-commit
 * callbacks. Each run method puts this bean into a static ThreadLocal before calling the block and
 * restores the previous value in finally. As a result, getEJBManagerDirect works only while such a
 * block is executing on the current thread, and nested calls unwind to the enclosing bean. Code
 * inside a block reaches the direct methods through getEJBManagerDirect rather than holding its
 * own reference to the bean.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.entity.AccountEntity;

import javax.annotation.Resource;
import javax.annotation.security.PermitAll;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.sql.DataSource;

@Stateless
@Local(IEJBManager.class)
public class EJBManagerBean extends AControllerSessionBean implements IEJBManager, IEJBManagerDirect
{
    /**
     * This holds the bean whose run method is currently executing on this thread, and it is null
     * outside any run call.
     */
    private static ThreadLocal<IEJBManagerDirect> currentEJB = new ThreadLocal<IEJBManagerDirect>();

    @Resource(mappedName = "jdbc/controller_ds")
    private DataSource dataSource;

    /**
     * Throws IllegalStateException when called outside a run method, for example from a thread
     * that was not entered through one.
     */
    public static IEJBManagerDirect getEJBManagerDirect()
    {
        IEJBManagerDirect ejbManagerDirect = currentEJB.get();
        if (ejbManagerDirect == null)
        {
            throw new IllegalStateException("No EJB call on the stack. Please make sure to run within transactional or non transactional scope");
        }
        return ejbManagerDirect;
    }

    @Override
    @PermitAll
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public <V, E extends Exception> V runWithinRequiredTransaction(IPersistenceCallable<V, E> block) throws E
    {
        // The previous value is restored rather than cleared, so after a REQUIRES_NEW call nested
        // inside a REQUIRED call returns, the outer bean is visible again.
        IEJBManagerDirect originalEJB = currentEJB.get();
        currentEJB.set(this);
        try
        {
            // The container applies the method's transaction attribute before this body runs, so
            // the block executes inside that transaction context.
            return block.call();
        }
        finally
        {
            currentEJB.set(originalEJB);
        }
    }

    @Override
    @PermitAll
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public <V, E extends Exception> V runWithinSupportsTransaction(IPersistenceCallable<V, E> block) throws E
    {
        IEJBManagerDirect originalEJB = currentEJB.get();
        currentEJB.set(this);
        try
        {
            return block.call();
        }
        finally
        {
            currentEJB.set(originalEJB);
        }

    }

    /**
     * With MANDATORY the container rejects the call when no transaction is active, so in that case
     * the block never runs.
     */
    @Override
    @PermitAll
    @TransactionAttribute(value = TransactionAttributeType.MANDATORY)
    public <V, E extends Exception> V runWithinMandatoryTransaction(IPersistenceCallable<V, E> block) throws E
    {
        IEJBManagerDirect originalEJB = currentEJB.get();
        currentEJB.set(this);
        try
        {
            return block.call();
        }
        finally
        {
            currentEJB.set(originalEJB);
        }
    }

    /**
     * With NOT_SUPPORTED the container suspends any active transaction, so the block runs without
     * one.
     */
    @Override
    @PermitAll
    @TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
    public <V, E extends Exception> V runWithinNotSupportedTransaction(IPersistenceCallable<V, E> block) throws E
    {
        IEJBManagerDirect originalEJB = currentEJB.get();
        currentEJB.set(this);
        try
        {
            return block.call();
        }
        finally
        {
            currentEJB.set(originalEJB);
        }
    }

    @Override
    @PermitAll
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public <V, E extends Exception> V runWithinRequiresNewTransaction(IPersistenceCallable<V, E> block) throws E
    {
        IEJBManagerDirect originalEJB = currentEJB.get();
        currentEJB.set(this);
        try
        {
            return block.call();
        }
        finally
        {
            currentEJB.set(originalEJB);
        }
    }

    /**
     * With NEVER the container rejects the call when a transaction is already active.
     */
    @Override
    @PermitAll
    @TransactionAttribute(value = TransactionAttributeType.NEVER)
    public <V, E extends Exception> V runWithinNeverTransaction(IPersistenceCallable<V, E> block) throws E
    {
        IEJBManagerDirect originalEJB = currentEJB.get();
        currentEJB.set(this);
        try
        {
            return block.call();
        }
        finally
        {
            currentEJB.set(originalEJB);
        }
    }

    @Override
    public DataSource getDatasourceDirect()
    {
        return dataSource;
    }

    @Override
    public AccountEntity getCurrentAccountDirect() throws ServerException
    {
        return _getCurrentAccount();
    }

    @Override
    public void registerSuccessfulTransactionListenerDirect(final Runnable callback)
    {
        // The callback is attached to the current transaction and is run only through
        // doSuccessfulAfterCompletion, meaning only after a successful completion.
        registerTransactionListener(new SuccessfulTransactionListener()
        {
            @Override
            protected void doSuccessfulAfterCompletion()
            {
                callback.run();
            }
        });
    }
}
