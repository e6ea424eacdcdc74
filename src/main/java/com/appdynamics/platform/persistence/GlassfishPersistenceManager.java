/*
 * Partial IPersistenceManager that sends transactional work through an IEJBManager given to the
 * constructor by a subclass, and leaves the entity manager and data source getters to subclasses.
 * A block passed with a TransactionAttributeType goes to the EJB manager method matching that
 * attribute, which runs it and hands back its value or its exception.
 */
package com.appdynamics.platform.persistence;

import com.fenvetra.ee.controller.beans.model.EJBManagerBean;
import com.fenvetra.ee.controller.beans.model.IEJBManager;

import javax.ejb.TransactionAttributeType;

public abstract class GlassfishPersistenceManager implements IPersistenceManager {

    private final IEJBManager ejbManager;

    protected GlassfishPersistenceManager(IEJBManager ejbManager) {
        this.ejbManager = ejbManager;
    }

    @Override
    public void registerSuccessfulTransactionListener(Runnable callback) {
        // Goes through the static EJBManagerBean lookup, not through the injected ejbManager
        // field.
        EJBManagerBean.getEJBManagerDirect().registerSuccessfulTransactionListenerDirect(callback);
    }

    @Override
    public <V, E extends Exception> V runWithinTransactionAttributeBlock(
            TransactionAttributeType transactionAttributeType,
            IPersistenceCallable<V, E> block) throws E {
        // A null type throws NullPointerException here, and the default case is reached only for a
        // constant not listed below.
        switch (transactionAttributeType) {
            case REQUIRED:
                return ejbManager.runWithinRequiredTransaction(block);
            case SUPPORTS:
                return ejbManager.runWithinSupportsTransaction(block);
            case NOT_SUPPORTED:
                return ejbManager.runWithinNotSupportedTransaction(block);
            case MANDATORY:
                return ejbManager.runWithinMandatoryTransaction(block);
            case REQUIRES_NEW:
                return ejbManager.runWithinRequiresNewTransaction(block);
            case NEVER:
                return ejbManager.runWithinNeverTransaction(block);
            default:
                throw new IllegalStateException();
        }
    }
}
