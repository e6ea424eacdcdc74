package com.fenvetra.ee.controller.beans;

import com.appdynamics.alerting.logging.EntityContextLoggerFactory;
import com.google.common.annotations.VisibleForTesting;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.TransactionSynchronizationRegistry;

import org.slf4j.Logger;

public class ContextImpl implements Context {

    private static final String INTERNAL = "Internal";
    private static final String EJB_GLOBAL_LOOKUP = "java:global/controller/controller-beans/";
    /**
     * setInstance replaces this for every caller. Code that stored an earlier getInstance() result
     * keeps the old one.
     */
    private static Context instance = new ContextImpl();
    private static final Logger logger = EntityContextLoggerFactory
                                                        .getJulLogger("com.appdynamics.CONTROLLER.BEANS.JNDI.LOOKUP");

    private ContextImpl() {
        super();
    }

    /**
     * Lookup an EJB for type specified.
     */
    @Override
    public <T> T getGlobalBeanInstance(Class<T> clazz) {
        try {
            // For example, IControllerManagerInternal becomes ControllerManager, and the lookup
            // target is ControllerManagerBean!...IControllerManagerInternal.
            String name = parseClassName(clazz);
            // append the type of the remote interface class. Java lookup requires it Example :
            // java:global/controller/controller-beans/ControllerManagerBean!com.appdynamics.platform.controller.IControllerManager
            return (T) InitialContext.doLookup(EJB_GLOBAL_LOOKUP + name + "Bean" + "!" + clazz.getName());
        } catch (NamingException e) {
            // NamingException is wrapped unchecked, so callers never see a checked lookup failure.
            throw new RuntimeException(e);
        }
    }

    /**
     * We need to remove the leading "I" and trailing "Internal"
     * 
     * @param clazz
     * @return
     */
    private <T> String parseClassName(Class<T> clazz) {
        String name = clazz.getSimpleName();
        // Any leading "I" is dropped, even when it is part of the real name.
        if (name.startsWith("I")) {
            name = name.substring(1);
        }
        if (name.endsWith(INTERNAL)) {
            name = name.substring(0, name.length() - INTERNAL.length());
        }
        return name;
    }

    /**
     * Lookup an EJB for type and bean name specified.
     * @param name      bean name (Ex: ControllerManagerBean)
     * @param clazz     type of the EJB to be looked up (Ex. IControllerManager)
     * @param <T>       EJB Interface type. Ex: IControllerManager
     * @return
     */
    @Override
    public <T> T getGlobalBeanInstanceByName(String name, Class<T> clazz) {
        try {
            // The name must already carry its "Bean" suffix, e.g. ControllerManagerBean.
            return (T) InitialContext.doLookup(EJB_GLOBAL_LOOKUP + name + "!" + clazz.getName());
        } catch (NamingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public DataSource getDataSource() {
        try {
            // The name carries no "java:" prefix.
            return (DataSource) InitialContext.doLookup("jdbc/controller_ds");
        } catch (NamingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public TransactionSynchronizationRegistry getTransactionSyncRegistry() {
        try {
            return (TransactionSynchronizationRegistry) InitialContext
                    .doLookup("java:comp/TransactionSynchronizationRegistry");
        } catch (NamingException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Lookup an EJB by its bean class and interface; the lookup failure is logged and null is returned.
     */
    @Override
    public <I, C extends I> I getGlobalBeanInstance(Class<I> beanInterface, Class<C> beanClass) {
        I beanInterfaceProxy = null;
        try {
            String lookupStr =  EJB_GLOBAL_LOOKUP + beanClass.getSimpleName() + "!" + beanInterface.getName();
            logger.debug("JNDI lookup string: " + lookupStr);
            beanInterfaceProxy = (I) InitialContext.doLookup(lookupStr);
        } catch (NamingException e) {
            logger.error("Exception occurred while doing JNDI lookup for {BeanClass=" + beanClass.getSimpleName() + "{, " + "BeanInterface=" +  beanInterface.getSimpleName() + "}", e);
        }
        
        return beanInterfaceProxy;
    }
   
    public static Context getInstance(){
        return instance;
    }

    @VisibleForTesting
    public static void setInstance(Context ctx) {
        // This is meant for tests to install a stub Context.
        instance = ctx;
    }
}
