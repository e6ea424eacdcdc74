/*
 * EJB around-invoke interceptor that shares one EntityManager per thread across nested intercepted
 * calls. The outermost call creates the manager and stores it, with a depth counter, in a
 * ThreadLocal. Each call increments the depth, joins any active JTA transaction, and decrements
 * the depth when it finishes. When the depth returns to zero the manager is closed at once if
 * there is no transaction; otherwise the close is deferred to a transaction Synchronization.
 * Static helpers let other code fetch, clear or inspect the current thread's manager.
 */
package com.appdynamics.platform.persistence;

import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;
import javax.persistence.CacheRetrieveMode;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceUnit;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.TransactionManager;

import org.hibernate.Session;
import org.hibernate.stat.SessionStatistics;
import org.slf4j.Logger;

public class EntityManagerInterceptor {
  @VisibleForTesting
  public static class EntityManagerState {
    private final EntityManager entityManager;
    private int stackDepth;
    private boolean isCloseEntityManagerSynchRegistered;

    public EntityManagerState(EntityManager entityManager) {
      if (entityManager == null) {
        throw new NullPointerException("entity manager is null");
      }
      this.entityManager = entityManager;
    }

    public EntityManager getEntityManager() {
      return this.entityManager;
    }

    public void increment() {
      this.stackDepth++;
    }

    public void decrement() {
      this.stackDepth--;
    }

    public boolean isBottomOfStack() {
      // Uses "at most zero" rather than exactly zero, so an extra decrement still counts as the
      // outermost exit.
      return this.stackDepth <= 0;
    }

    public void setCloseEntityManagerSynchRegistered() {
      this.isCloseEntityManagerSynchRegistered = true;
    }

    public boolean isCloseEntityManagerSynchRegistered() {
      return this.isCloseEntityManagerSynchRegistered;
    }

    @Override
    public String toString() {
      return "EntityManagerState: entityManager=" + this.entityManager + "; stack depth=" + this.stackDepth + "; synch registered=" + this.isCloseEntityManagerSynchRegistered;
    }
  }

  /**
   * Static, so every interceptor instance on a thread sees the same state. closeEntityManager
   * resets it to null, which makes the next outer call create a fresh manager.
   */
  protected static final ThreadLocal<EntityManagerState> ENTITY_MANAGER_THREADLOCAL = new ThreadLocal<EntityManagerState>();
  @PersistenceUnit(unitName = "controller_pu")
  private EntityManagerFactory factory;

  @Resource(name = "java:appserver/TransactionManager")
  private TransactionManager txnManager;

  public EntityManagerInterceptor() {
  }

  /**
   * Lets tests supply the transaction manager and factory that the container would otherwise
   * inject.
   */
  protected EntityManagerInterceptor(TransactionManager txnManager, EntityManagerFactory factory) {
    this.txnManager = txnManager;
    this.factory = factory;
  }

  @AroundInvoke
  public Object manageEntityManagerLifecycle(InvocationContext context) throws Exception {
    // Trace: outer call A sets depth 1 and calls B, which sets depth 2; B ends at depth 1 and
    // nothing is released; A ends at depth 0 and the manager is released.
    EntityManagerState entityManagerState = ENTITY_MANAGER_THREADLOCAL.get();

    try {
      if (entityManagerState == null) {
        entityManagerState = new EntityManagerState(this.createEntityManager());
        ENTITY_MANAGER_THREADLOCAL.set(entityManagerState);
      }
      entityManagerState.increment();
      // Joining on each call, not only on creation, enlists the shared manager in a transaction
      // that began after it was created.
      if (txnManager.getStatus() != Status.STATUS_NO_TRANSACTION) {
        entityManagerState.getEntityManager().joinTransaction();
      }
      return context.proceed();
    } finally {
      // Null here only when createEntityManager threw, in which case nothing was stored or
      // counted.
      if (entityManagerState != null) {
        entityManagerState.decrement();
        if (entityManagerState.isBottomOfStack()) {
          releaseAndCloseEntityManager();
        }
      }
    }
  }

  /**
   * Closes immediately when there is no transaction. When the transaction still accepts
   * synchronizations, close is deferred to its completion. Otherwise the manager is closed now
   * unless an earlier callback is already registered to close it.
   */
  protected void releaseAndCloseEntityManager() throws Exception {
    if (txnManager.getStatus() == Status.STATUS_NO_TRANSACTION) {
      closeEntityManager();
    } else if (synchronizationRegistrationAllowed()) {
      registerCloseEntityManagerSynchronization();
    } else if (!isCloseEntityManagerSynchronizationRegistered()) {
      closeEntityManager();
    }
  }

  protected EntityManager createEntityManager() {
    if (ControllerFlags.getInstance().isMetadataCacheBypass2ndLevelCache()) {
      // bypass L2 cache
      final Map<String, Object> properties = new HashMap<>();
      // With the controller flag set, reads through this manager skip the second-level cache.
      properties.put("javax.persistence.cache.retrieveMode", CacheRetrieveMode.BYPASS);

      return factory.createEntityManager(properties);
    }

    return factory.createEntityManager();
  }

  private static void closeEntityManager() {
    EntityManagerState entityManagerState = ENTITY_MANAGER_THREADLOCAL.get();
    if (entityManagerState != null) {
      try {
        entityManagerState.getEntityManager().close();
      } finally {
        // Runs in finally so the ThreadLocal is cleared even if close throws; otherwise later
        // calls on this thread would reuse a broken manager.
        ENTITY_MANAGER_THREADLOCAL.set(null);
      }
    }
  }

  private boolean synchronizationRegistrationAllowed() throws Exception {
    int status = this.txnManager.getStatus();
    // JTA rejects new synchronizations on transactions that are marked for rollback or already
    // prepared, so those states fall back to the other branches.
    if (status != Status.STATUS_NO_TRANSACTION && status != Status.STATUS_MARKED_ROLLBACK && status != Status.STATUS_PREPARED) {
      return true;
    }
    return false;
  }

  private boolean isCloseEntityManagerSynchronizationRegistered() {
    EntityManagerState entityManagerState = ENTITY_MANAGER_THREADLOCAL.get();
    if (entityManagerState == null) {
      return false;
    }
    return entityManagerState.isCloseEntityManagerSynchRegistered();
  }

  private void registerCloseEntityManagerSynchronization() throws Exception {
    try {
      // If registration fails, the manager is closed at once and the error rethrown, so nothing is
      // left open waiting for a callback that will never run.
      this.txnManager.getTransaction().registerSynchronization(new CloseEntityManagerSynchronization());
      EntityManagerState entityManagerState = ENTITY_MANAGER_THREADLOCAL.get();
      if (entityManagerState != null) {
        entityManagerState.setCloseEntityManagerSynchRegistered();
      }
    } catch (Exception e) {
      closeEntityManager();
      throw e;
    }
  }

  /**
   * Only valid while an intercepted call is active on this thread; otherwise it throws
   * IllegalStateException.
   */
  public static EntityManager getThreadLocalEntityManager() {
    EntityManagerState entityManagerState = ENTITY_MANAGER_THREADLOCAL.get();
    if (entityManagerState == null) {
      throw new IllegalStateException("entity manager has not been created");
    }
    return entityManagerState.getEntityManager();
  }

  /**
   * Detaches every managed entity but keeps the manager open. It does nothing when no manager
   * exists or the manager is already closed.
   */
  public static void detachAllEntitiesFromThreadLocalEntityManagerSession() {
    EntityManagerState entityManagerState = ENTITY_MANAGER_THREADLOCAL.get();
    if (entityManagerState != null) {
      EntityManager em = entityManagerState.getEntityManager();
      if (em != null && em.isOpen()) {
        em.clear();
      }
    }
  }

  /**
   * Closes the thread's manager once the transaction completes, whatever its outcome; the status
   * argument is not examined.
   */
  private static class CloseEntityManagerSynchronization implements Synchronization {
    @Override
    public void afterCompletion(int status) {
      closeEntityManager();
    }

    @Override
    public void beforeCompletion() {
    }
  }

  /**
   * Logs one of three cases: no manager, a closed session, or the entity count read from the
   * underlying Hibernate session statistics.
   */
  public static void logEntityManagerSessionStats(Logger logger, String where) {
    EntityManagerState entityManagerState = ENTITY_MANAGER_THREADLOCAL.get();
    if (entityManagerState == null) {
      logger.info("SessionStats: At " + where + " the EntityManager is null.");
    } else {
      EntityManager em = entityManagerState.getEntityManager();
      if (!em.isOpen()) {
        logger.info("SessionStats: At " + where + " the Session is closed.");
      } else {
        Session session = em.unwrap(Session.class);
        SessionStatistics sessionStats = session.getStatistics();
        logger.info("SessionStats: At " + where + " the Session includes " + sessionStats.getEntityCount() + " Entities");
      }
    }
  }
}
