package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.platform.persistence.EntityManagerInterceptor;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.beans.ContextImpl;

import javax.persistence.EntityManager;

/**
 * Both members are deprecated static access paths.
 */
public class AEventHandlerHelper
{
    /**
     * @return the thread local entity manager held by the interceptor
     */
    @Deprecated
    @VisibleForTesting
    public static EntityManager getEntityManager()
    {
        // Returns the interceptor's thread-local entity manager, so the result depends on the
        // calling thread.
        return EntityManagerInterceptor.getThreadLocalEntityManager();
    }

    /**
     * This method should NEVER be used.
     *
     * @param beanInterface
     * @param <E>
     * @return the global bean instance for the given interface
     */
    @Deprecated
    public static <E> E getBeanInstance(Class<E> beanInterface)
    {
        // Looks up a global bean instead of using injection.
        return ContextImpl.getInstance().getGlobalBeanInstance(beanInterface);
    }
}
