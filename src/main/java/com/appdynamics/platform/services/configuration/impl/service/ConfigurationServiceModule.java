/*
 * Guice private module that assembles the configuration service. It names the service and its
 * settings class, installs the DAO, lifecycle, business and resource modules, and lists both the
 * REST resources it serves and the downstream resources it calls. The RBAC settings handed in are
 * wrapped so that the config service's accessible-entity resource joins the base list before the
 * base module receives them.
 */
package com.appdynamics.platform.services.configuration.impl.service;

import com.appdynamics.modules.apm.topology.service.ApplicationResource;
import com.appdynamics.modules.apm.topology.service.TierResource;
import com.appdynamics.platform.identityaccess.RbacClientConfiguration;
import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.common.BaseServicePrivateModule;
import com.appdynamics.platform.services.common.configuration.BaseServiceConfiguration;
import com.appdynamics.platform.services.config.ConfigResource;
import com.appdynamics.platform.services.config.agent.resource.AgentBackendConfigRuleResource;
import com.appdynamics.platform.services.config.resource.BackendConfigPropertiesResource;
import com.appdynamics.platform.services.config.sdk.resource.SdkBackendConfigRuleResource;
import com.appdynamics.platform.services.config.ui.resource.UiBackendConfigRuleResource;
import com.appdynamics.platform.services.configuration.impl.business.BusinessModule;
import com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl.JdbiConfigurationDaoModule;
import com.appdynamics.platform.services.configuration.impl.jdbi.lifecycle.JdbiConfigurationLifecycleModule;
import com.appdynamics.platform.services.configuration.impl.resource.ConfigModule;
import com.appdynamics.platform.services.entitystore.jdbi.dao.JdbiEntityStoreModule;
import com.google.common.collect.ImmutableList;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationServiceModule extends BaseServicePrivateModule<BaseServiceConfiguration, ConfigurationService> {

    public ConfigurationServiceModule(RbacClientConfiguration rbacClientConfiguration) {
        // Wrapping here, before super sees the configuration, is what makes
        // ConfigServiceAccessibleEntityResourceImpl part of the RBAC setup for this service.
        super(new ConfigServiceRbacClientConfiguration(rbacClientConfiguration));
    }

    @Override
    protected List<Module> getServiceModules() {
        // Sized for the five modules added below, and a fresh mutable list is built on each call.
        List<Module> result = new ArrayList<>(5);
        result.add(new ConfigModule());
        result.add(new BusinessModule());
        result.add(new JdbiConfigurationDaoModule());
        result.add(new JdbiConfigurationLifecycleModule());
        result.add(new JdbiEntityStoreModule());

        return result;
    }

    @Override
    public List<Class<?>> getResourceClasses() {
        // Immutable list of the five resource classes this service exposes, so callers cannot add
        // to it.
        return ImmutableList.<Class<?>>of(ConfigResource.class, BackendConfigPropertiesResource.class, UiBackendConfigRuleResource.class,
                SdkBackendConfigRuleResource.class, AgentBackendConfigRuleResource.class);
    }

    @Override
    public List<Class<?>> getDownstreamResourceClasses() {
        // The adds below need the list returned by the base class to be mutable; the three classes
        // are appended after whatever the base already lists.
        List<Class<?>> list = super.getDownstreamResourceClasses();
        list.add(ApplicationResource.class);
        list.add(TierResource.class);
        list.add(AccountResource.class);
        return list;
    }

    @Override
    protected Class<BaseServiceConfiguration> getServiceConfigurationClass() {
        return BaseServiceConfiguration.class;
    }

    @Override
    protected Class<ConfigurationService> getServiceClass() {
        return ConfigurationService.class;
    }
}
