/*
 * Guice module that binds the topology persistence lifecycle listener interface to
 * JdbiTopologyLifecycleListener, so injecting the interface yields the JDBI-backed listener.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.lifecycle;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.lifecycle.TopologyPersistenceLifecycleListener;
import com.google.inject.AbstractModule;

public class JdbiTopologyLifecycleModule extends AbstractModule {

  @Override
  protected void configure() {
    bind(TopologyPersistenceLifecycleListener.class).to(JdbiTopologyLifecycleListener.class);
  }
}
