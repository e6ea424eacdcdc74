package com.fenvetra.ee.controller.beans;

import javax.sql.DataSource;
import javax.transaction.TransactionSynchronizationRegistry;

/**
 * This indirection lets tests swap the JNDI lookups through ContextImpl.setInstance.
 */
public interface Context {
    /**
     * Lookup an EJB for type specified.
     * @param clazz class of EJB to be looked up (This should generally be the EJB Remote Interface class)
     * @param <T> EJB Interface type. Ex: IControllerManager
     * @return
     */
    public <T> T getGlobalBeanInstance(Class<T> clazz);

    /**
     * The name is used as given, with no "Bean" suffix added.
     */
    public <T> T getGlobalBeanInstanceByName(String jndiNameWithoutJavaGlobalPrefix, Class<T> jndiBeanType);
    
    /**
     * Returns null when the lookup fails, instead of throwing.
     */
    public <I, C extends I> I getGlobalBeanInstance(Class<I> beanInterface, Class<C> beanClass);

    public DataSource getDataSource();

    public TransactionSynchronizationRegistry getTransactionSyncRegistry();
}
