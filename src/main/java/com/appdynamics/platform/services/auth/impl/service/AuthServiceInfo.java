/*
 * Describes the authentication service to code that consumes ServiceInfo: one Guice module, the
 * database schema name, the JDBI upgrade class and the service class. Each getter returns a
 * constant, so repeated calls always see the same values.
 */
package com.appdynamics.platform.services.auth.impl.service;

import com.appdynamics.platform.identityaccess.BaseRbacClientConfiguration;
import com.appdynamics.platform.services.auth.impl.jdbi.upgrade.JdbiAuthUpgrade;
import com.appdynamics.platform.services.auth.impl.module.AuthenticationServiceModule;
import com.appdynamics.platform.services.common.BaseService;
import com.appdynamics.platform.services.common.configuration.BaseServiceConfiguration;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiServicePersistenceConfiguration;
import com.appdynamics.platform.services.tests.ServiceInfo;
import com.google.inject.Module;

import java.util.Collections;
import java.util.List;

public class AuthServiceInfo implements ServiceInfo<JdbiServicePersistenceConfiguration, JdbiAuthUpgrade> {
  /**
   * Built once at class load, so every getModules call returns the same unmodifiable
   * single-element list holding one shared module instance.
   */
  private static final List<Module>
      MODULES =
      Collections.singletonList(new AuthenticationServiceModule(new BaseRbacClientConfiguration()));
  private static final String SCHEMA_NAME = "mds_auth";

  @Override
  public List<Module> getModules() {
    return MODULES;
  }

  @Override
  public String getSchemaName() {
    return SCHEMA_NAME;
  }

  @Override
  public Class<JdbiAuthUpgrade> getUpgradeClass() {
    return JdbiAuthUpgrade.class;
  }

  @Override
  public Class<? extends BaseService<? extends BaseServiceConfiguration>> getServiceClass() {
    return AuthenticationService.class;
  }
}
