package com.appdynamics.platform.services.tests;

import com.appdynamics.platform.migrations.UpgradeLifecycle;
import com.appdynamics.platform.migrations.liquibase.BaseLiquibaseConfiguration;
import com.appdynamics.platform.services.common.BaseService;
import com.appdynamics.platform.services.common.configuration.BaseServiceConfiguration;
import com.google.inject.Module;

import java.util.List;

/**
 * Represents the information that needs to be loaded to setup the service. This is a glue class that links a specific
 * cluster of services with the proper guice modules, liquibase upgrades, and configuration needed.
 */
public interface ServiceInfo<C extends BaseLiquibaseConfiguration, U extends UpgradeLifecycle<C>>
{
    /**
     * Every Guice module the service cluster needs to be wired up.
     */
    List<Module> getModules();
    String getSchemaName();
    /**
     * The type bound ties the upgrade lifecycle to the same Liquibase configuration type C used by
     * this service.
     */
    Class<U> getUpgradeClass();
    Class<? extends BaseService<? extends BaseServiceConfiguration>> getServiceClass();
}
