/*
 * Describes the topology service for the services test harness: its Guice modules, database schema
 * name, JDBI upgrade class and service class. All four values are fixed, and the module list is
 * built once when the class loads.
 */
package com.appdynamics.modules.apm.topology.impl.service;

import com.appdynamics.modules.apm.topology.impl.jdbi.upgrade.JdbiTopologyUpgrade;
import com.appdynamics.platform.identityaccess.BaseRbacClientConfiguration;
import com.appdynamics.platform.services.common.BaseService;
import com.appdynamics.platform.services.common.configuration.BaseServiceConfiguration;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiServicePersistenceConfiguration;
import com.appdynamics.platform.services.tests.ServiceInfo;
import com.google.inject.Module;

import java.util.Collections;
import java.util.List;

public class TopologyServiceInfo implements ServiceInfo<JdbiServicePersistenceConfiguration, JdbiTopologyUpgrade> {

  /**
   * One static immutable list is shared by all instances, and its module wraps a default base RBAC
   * configuration in the topology one.
   */
  private static final List<Module> MODULES =
      Collections.singletonList((Module) new TopologyServiceModule(new BaseRbacClientConfiguration()));

  private static final String SCHEMA_NAME = "mds_topology";

  @Override
  public List<Module> getModules() {
    return MODULES;
  }

  @Override
  public String getSchemaName() {
    return SCHEMA_NAME;
  }

  @Override
  public Class<JdbiTopologyUpgrade> getUpgradeClass() {
    return JdbiTopologyUpgrade.class;
  }

  @Override
  public Class<? extends BaseService<? extends BaseServiceConfiguration>> getServiceClass() {
    return TopologyService.class;
  }
}
