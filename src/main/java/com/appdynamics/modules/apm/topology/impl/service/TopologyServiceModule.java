/*
 * Assembles the topology service as a private Guice module. It supplies the RBAC configuration,
 * the Guice modules for topology bindings, JDBI DAOs, lifecycle, entity store and entity-search
 * migration, and the resource classes the service hosts. It also supplies the downstream resource
 * classes, which are the parent's list plus two more. The last two getters name TopologyService
 * and the plain BaseServiceConfiguration as the types this module is built for.
 */
package com.appdynamics.modules.apm.topology.impl.service;

import com.appdynamics.modules.apm.metricmetadata.jvm.service.MemoryPoolResource;
import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.JdbiTopologyDaoModule;
import com.appdynamics.modules.apm.topology.impl.jdbi.lifecycle.JdbiTopologyLifecycleModule;
import com.appdynamics.modules.apm.topology.impl.resource.TopologyModule;
import com.appdynamics.modules.apm.topology.service.ApplicationResource;
import com.appdynamics.modules.apm.topology.service.BackendResource;
import com.appdynamics.modules.apm.topology.service.BusinessTransactionResource;
import com.appdynamics.modules.apm.topology.service.MachineResource;
import com.appdynamics.modules.apm.topology.service.NodeResource;
import com.appdynamics.modules.apm.topology.service.ThreadResource;
import com.appdynamics.modules.apm.topology.service.TierResource;
import com.appdynamics.platform.identityaccess.RbacClientConfiguration;
import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.common.BaseServicePrivateModule;
import com.appdynamics.platform.services.common.configuration.BaseServiceConfiguration;
import com.appdynamics.platform.services.entitysearch.migration.JdbiEntitySearchMigrationModule;
import com.appdynamics.platform.services.entitystore.jdbi.dao.JdbiEntityStoreModule;
import com.appdynamics.platform.services.metricmetadata.MetricContextResource;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;

public class TopologyServiceModule extends BaseServicePrivateModule<BaseServiceConfiguration, TopologyService> {

  public TopologyServiceModule(RbacClientConfiguration rbacClientConfiguration) {
    // The caller's configuration is always wrapped, so topology's accessible-entity resource and
    // tier predicate apply whatever base is passed in.
    super(new TopologyRbacClientConfiguration(rbacClientConfiguration));
  }

  @Override
  protected List<Module> getServiceModules() {
    // A new list is built on each call, so a caller that changes it does not affect later calls.
    List<Module> serviceModules = new ArrayList<>(4);
    serviceModules.add(new TopologyModule());
    serviceModules.add(new JdbiTopologyDaoModule());
    serviceModules.add(new JdbiTopologyLifecycleModule());
    serviceModules.add(new JdbiEntityStoreModule());
    serviceModules.add(new JdbiEntitySearchMigrationModule());
    return serviceModules;
  }

  @Override
  public List<Class<?>> getResourceClasses() {
    // A new list is built on each call; the memory pool resource comes from the metric metadata
    // package rather than from topology.
    List<Class<?>> serviceResourceClasses = new ArrayList<>(7);
    serviceResourceClasses.add(ApplicationResource.class);
    serviceResourceClasses.add(TierResource.class);
    serviceResourceClasses.add(NodeResource.class);
    serviceResourceClasses.add(MachineResource.class);
    serviceResourceClasses.add(BusinessTransactionResource.class);
    serviceResourceClasses.add(BackendResource.class);
    serviceResourceClasses.add(ThreadResource.class);
    serviceResourceClasses.add(MemoryPoolResource.class);
    return serviceResourceClasses;
  }

  @Override
  public List<Class<?>> getDownstreamResourceClasses() {
    // This extends the parent's list in place, so the parent must return a modifiable list, or
    // these adds throw UnsupportedOperationException.
    List<Class<?>> resourceClasses = super.getDownstreamResourceClasses();
    resourceClasses.add(MetricContextResource.class);
    resourceClasses.add(AccountResource.class);
    return resourceClasses;
  }

  @Override
  protected Class<BaseServiceConfiguration> getServiceConfigurationClass() {
    return BaseServiceConfiguration.class;
  }

  @Override
  protected Class<TopologyService> getServiceClass() {
    return TopologyService.class;
  }
}
