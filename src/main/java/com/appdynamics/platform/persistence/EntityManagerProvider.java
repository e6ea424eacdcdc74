/*
 * Guice provider that returns the EntityManager currently held by the injected persistence
 * manager. It throws IllegalStateException when none is active, so an injected EntityManager only
 * works while a unit of work is open.
 */
package com.appdynamics.platform.persistence;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javax.persistence.EntityManager;

@Singleton
public class EntityManagerProvider implements Provider<EntityManager> {
  private IPersistenceManager persistenceManager;

  @Inject
  public EntityManagerProvider(IPersistenceManager persistenceManager) {
    this.persistenceManager = persistenceManager;
  }

  @Override
  public EntityManager get() {
    EntityManager em = this.persistenceManager.getEntityManager();
    Preconditions.checkState(null != em, "Requested EntityManager outside work unit. "
            + "Try calling UnitOfWork.begin() first, or use a PersistFilter if you are "
            + "inside a servlet environment.");

    return em;
  }
}
