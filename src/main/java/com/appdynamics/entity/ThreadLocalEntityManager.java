package com.appdynamics.entity;

import com.appdynamics.platform.persistence.EntityManagerInterceptor;

import javax.persistence.EntityManager;

/**
 * This class is used for when you want to override the EntityManager that is specified in the thread local. Use this
 * class ONLY AS A LAST RESORT! To override a thread local EM use {@link #setEntityManager(EntityManager)} and clean up
 * when you're done using {@link #clearEntityManager()}!
 */
@Deprecated
public class ThreadLocalEntityManager {

    /**
     * The override is held per thread. If it is left set on a pooled thread, later work on that
     * thread sees it, which is why callers clear it in finally.
     */
    private static ThreadLocal<EntityManager> OVERRIDING_EM_THREADLOCAL = new ThreadLocal<EntityManager>();

    /**
     * Sets the active EntityManager for the thread. Clean up by using this in conjunction with try finally blocks, like
     * so.
     *
     * <pre>
     *     {@code
     *      EntityManager em = emFactory.create(); // whatever else
     *      try {
     *          ThreadLocalEntityManager.setEntityManager(em);
     *          // do other stuff here
     *      } finally {
     *          ThreadLocalEntityManager.clearEntityManager();
     *      }
     *     }
     * </pre>
     *
     * @see {@link #clearEntityManager()}
     */
    @Deprecated
    public static void setEntityManager(EntityManager em) {
        // Passing null acts like having no override, because getEntityManager falls back when the
        // value is null.
        OVERRIDING_EM_THREADLOCAL.set(em);
    }

    /**
     * Clearing what you just set
     *
     * @see {@link #setEntityManager(EntityManager)}
     */
    @Deprecated
    public static void clearEntityManager() {
        // remove() drops this thread's entry entirely, rather than leaving a null value behind.
        OVERRIDING_EM_THREADLOCAL.remove();
    }

    /**
     * Get the currently active EM: the override if one is set, otherwise the thread local one.
     */
    @Deprecated
    public static EntityManager getEntityManager() {
        EntityManager em = OVERRIDING_EM_THREADLOCAL.get();
        // Null means no override is set for this thread.
        if (em != null) {
            return em;
        } else {
            //no override set; get whatever the thread local is
            return EntityManagerInterceptor.getThreadLocalEntityManager();
        }
    }
}
