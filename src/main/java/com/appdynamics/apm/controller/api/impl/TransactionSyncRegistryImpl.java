/*
 * Turns a project TransactionListener into a JTA Synchronization and registers it as interposed
 * with the container's registry, which is looked up through JNDI on every call. The container
 * later calls beforeCompletion and then afterCompletion on the current thread's transaction. The
 * integer status is reduced to a single committed flag.
 */
package com.appdynamics.apm.controller.api.impl;

import com.appdynamics.apm.controller.api.TransactionListener;
import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.google.inject.Singleton;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.TransactionSynchronizationRegistry;

/**
 * Registers listeners with the container transaction of the calling thread, through the
 * transaction synchronization registry of the application server.
 */
@Singleton
public class TransactionSyncRegistryImpl implements TransactionSyncRegistry {

    /**
     * Standard Java EE JNDI name of the transaction synchronization registry.
     */
    private static final String REGISTRY_JNDI_NAME = "java:comp/TransactionSynchronizationRegistry";

    /**
     * @throws IllegalStateException when the calling thread has no active transaction
     */
    @Override
    public void registerTransactionListener(final TransactionListener listener) {
        // Must be called while the thread has an active transaction. The registry is looked up
        // afresh on each call, with no caching.
        getRegistry().registerInterposedSynchronization(new Synchronization() {
            @Override
            public void beforeCompletion() {
                listener.beforeCompletion();
            }

            @Override
            public void afterCompletion(int status) {
                // Any status other than committed, such as rolled back or unknown, reaches the
                // listener as false.
                listener.afterCompletion(status == Status.STATUS_COMMITTED);
            }
        });
    }

    private static TransactionSynchronizationRegistry getRegistry() {
        try {
            return (TransactionSynchronizationRegistry) InitialContext.doLookup(REGISTRY_JNDI_NAME);
        } catch (NamingException e) {
            // The checked NamingException is wrapped as unchecked, so callers need not declare it.
            // This happens, for example, when running outside a container that binds the name.
            throw new IllegalStateException("No transaction synchronization registry at " + REGISTRY_JNDI_NAME, e);
        }
    }
}
