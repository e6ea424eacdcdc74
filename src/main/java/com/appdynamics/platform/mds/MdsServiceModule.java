/*
 * Configures Guice for the MDS layer by binding each loader, manager and admin interface to one
 * implementation class and installing the entity-search and public-service modules. It also wraps
 * selected methods of MdsIntercepted services in a shared request-context interceptor. Two
 * singleton providers expose one named dual-write thread pool: the ExecutorService itself and its
 * RuntimeExecutorConfig. Both providers register that pool in the injected ExecutorRegistry before
 * looking it up, so they work in either order.
 */
package com.appdynamics.platform.mds;

import com.appdynamics.controller.aip.infra.core.InfraSimMachineEntityLoader;
import com.appdynamics.controller.mds.auth.AccountEntityLoader;
import com.appdynamics.controller.mds.auth.LdapConfigEntityLoader;
import com.appdynamics.controller.mds.auth.SamlConfigEntityLoader;
import com.appdynamics.controller.mds.base.ControllerIdLoader;
import com.appdynamics.controller.mds.base.IRuntimeStatsCollector;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.config.BTDiscoveryBeanLoader;
import com.appdynamics.controller.mds.rbac.GroupEntityLoader;
import com.appdynamics.controller.mds.rbac.RoleEntityLoader;
import com.appdynamics.controller.mds.rbac.UserEntityLoader;
import com.appdynamics.controller.mds.topology.ApplicationEntityLoader;
import com.appdynamics.controller.mds.topology.BusinessTransactionEntityLoader;
import com.appdynamics.controller.mds.topology.MachineEntityLoader;
import com.appdynamics.controller.mds.topology.NodeEntityLoader;
import com.appdynamics.controller.mds.topology.TierEntityLoader;
import com.appdynamics.platform.NonSyntheticMethodMatcher;
import com.appdynamics.platform.mds.account.AccountEntityLoaderImpl;
import com.appdynamics.platform.mds.auth.LdapConfigEntityLoaderImpl;
import com.appdynamics.platform.mds.auth.SamlConfigEntityLoaderImpl;
import com.appdynamics.platform.mds.config.BTDiscoveryBeanLoaderImpl;
import com.appdynamics.platform.mds.infra.core.InfraSimMachineEntityLoaderImpl;
import com.appdynamics.platform.mds.rbac.ControllerRbacAdminImpl;
import com.appdynamics.platform.mds.rbac.GroupEntityLoaderImpl;
import com.appdynamics.platform.mds.rbac.RoleEntityLoaderImpl;
import com.appdynamics.platform.mds.rbac.UserEntityLoaderImpl;
import com.appdynamics.platform.mds.stats.BTDiscoveryRuntimeStatsAndLimitsEnforcer;
import com.appdynamics.platform.mds.topology.ApplicationEntityLoaderImpl;
import com.appdynamics.platform.mds.topology.BusinessTransactionEntityLoaderImpl;
import com.appdynamics.platform.mds.topology.MachineEntityLoaderImpl;
import com.appdynamics.platform.mds.topology.NodeEntityLoaderImpl;
import com.appdynamics.platform.mds.topology.TierEntityLoaderImpl;
import com.appdynamics.platform.mds.upgrade.ControllerMdsCoreUpgrade;
import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.ServicePublicModule;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.entitysearch.impl.EntitySearchModule;
import com.appdynamics.platform.services.rbac.RbacAdmin;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.appdynamics.platform.services.threads.RuntimeExecutorConfig;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.matcher.Matchers;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.db.DynamicRollupManager;
import com.fenvetra.ee.controller.beans.agent.db.IDynamicRollupManager;
import com.fenvetra.ee.controller.beans.mds.ControllerMdsDataSyncer;

import java.util.concurrent.ExecutorService;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MdsServiceModule extends AbstractModule {
  private static final Logger log = LoggerFactory.getLogger(MdsServiceModule.class);

  private static final String MDS_DUALWRITE_THREADPOOL_NAME = "mds-dualwrite";
  /**
   * This is the lower thread bound passed to threadLimits; the upper bound comes from
   * ControllerFlags when the pool is first registered.
   */
  private static final int MIN_MDS_DUALWRITE_THREADS = 2;

  @Override
  protected void configure() {
    // An untargeted binding registers the concrete class as its own implementation, so Guice
    // checks its constructor dependencies when the injector is built rather than on first use.
    bind(ControllerMdsDataSyncer.class);
    // These linked bindings set no scope, so each implementation's lifetime comes from its own
    // class annotations.
    bind(MdsDualWriteJournalManager.class).to(MdsDualWriteJournalManagerImpl.class);
    bind(MdsMappingRowManager.class).to(MdsMappingRowManagerImpl.class);
    bind(MdsFlags.class).to(MdsFlagsImpl.class);
    bind(IDynamicRollupManager.class).to(DynamicRollupManager.class);
    bind(ControllerIdLoader.class).to(ControllerIdLoaderImpl.class);
    bind(AccountEntityLoader.class).to(AccountEntityLoaderImpl.class);
    bind(ApplicationEntityLoader.class).to(ApplicationEntityLoaderImpl.class);
    bind(MachineEntityLoader.class).to(MachineEntityLoaderImpl.class);
    bind(NodeEntityLoader.class).to(NodeEntityLoaderImpl.class);
    bind(TierEntityLoader.class).to(TierEntityLoaderImpl.class);
    bind(BusinessTransactionEntityLoader.class).to(BusinessTransactionEntityLoaderImpl.class);
    bind(UserEntityLoader.class).to(UserEntityLoaderImpl.class);
    bind(GroupEntityLoader.class).to(GroupEntityLoaderImpl.class);
    bind(RoleEntityLoader.class).to(RoleEntityLoaderImpl.class);
    bind(RbacAdmin.class).to(ControllerRbacAdminImpl.class);
    // Guice rejects a key bound twice, so the installed modules must not bind any interface that
    // is already bound in this method.
    install(new EntitySearchModule());
    install(new ServicePublicModule());
    bind(LdapConfigEntityLoader.class).to(LdapConfigEntityLoaderImpl.class);
    bind(SamlConfigEntityLoader.class).to(SamlConfigEntityLoaderImpl.class);
    bind(BTDiscoveryBeanLoader.class).to(BTDiscoveryBeanLoaderImpl.class);
    // Any code that injects IRuntimeStatsCollector receives the BT discovery enforcer, because it
    // is the only implementation bound here.
    bind(IRuntimeStatsCollector.class).to(BTDiscoveryRuntimeStatsAndLimitsEnforcer.class);
    bind(InfraSimMachineEntityLoader.class).to(InfraSimMachineEntityLoaderImpl.class);
    // Like ControllerMdsDataSyncer above, this class is bound to itself so its dependencies are
    // checked when the injector is built.
    bind(ControllerMdsCoreUpgrade.class);

    //Intercept MdsRequestContext-annotated methods of MdsIntercepted services
    MdsRequestContextInterceptor requestContextInterceptor = new MdsRequestContextInterceptor();
    // The interceptor is created with new rather than by Guice, so its injected members are filled
    // only through this request, which Guice runs when it creates the injector.
    requestInjection(requestContextInterceptor);
    // Only MdsIntercepted subclasses built by Guice get intercepted, and only their non-synthetic
    // methods that carry @MdsRequestContext.
    bindInterceptor(Matchers.subclassesOf(MdsIntercepted.class),
                    NonSyntheticMethodMatcher.INSTANCE
                        .and(Matchers.annotatedWith(MdsRequestContext.class)),
                    requestContextInterceptor);
  }

  /**
   * The executor and its runtime config are both named "mds-dualwrite". Either provider may run
   * first, so each registers the pool if it is absent, and both then refer to the same pool.
   */
  @Provides
  @Singleton
  @Named("mds-dualwrite")
  public ExecutorService provideExecutorForMdsDualWrite(ExecutorRegistry executorRegistry) {
    // Registering first ensures the lookup below finds the pool even if this provider runs before
    // the runtime-config provider.
    registerMdsDualwriteExecutor(executorRegistry);
    // With @Singleton, every injection point asking for the "mds-dualwrite" ExecutorService within
    // one injector receives this same instance.
    return executorRegistry.getExecutor(MDS_DUALWRITE_THREADPOOL_NAME);
  }

  /**
   * This gives runtime access to the configuration of the same pool the executor provider returns,
   * because both look up the same registry key.
   */
  @Provides
  @Singleton
  @Named("mds-dualwrite")
  public RuntimeExecutorConfig provideRuntimeConfigForMdsDualWrite(ExecutorRegistry executorRegistry) {
    // The registration here is not repeated when the executor provider has already registered the
    // pool, because registerExecutorIfAbsent keeps an existing entry.
    registerMdsDualwriteExecutor(executorRegistry);
    return executorRegistry.getRuntimeExecutorConfig(MDS_DUALWRITE_THREADPOOL_NAME);
  }

  /**
   * The pool has at least 2 threads, with maximum size and queue capacity read from
   * ControllerFlags. The values are read only when the pool is first registered; later calls keep
   * the existing pool.
   */
  private void registerMdsDualwriteExecutor(ExecutorRegistry executorRegistry) {
    // For example, if the flags give a pool size of 8 and a queue size of 1000, the pool is built
    // with thread limits of 2 and 8 and a queue capacity of 1000. Changing the flags later does
    // not rebuild a pool that is already registered.
    executorRegistry.registerExecutorIfAbsent(MDS_DUALWRITE_THREADPOOL_NAME,
            ExecutorConfig.builder()
                    .threadLimits(MIN_MDS_DUALWRITE_THREADS,
                        ControllerFlags.getInstance().getMdsDualWriteThreadPoolSize())
                    .queueCapacity(ControllerFlags.getInstance().getMdsDualWriteQueueSize())
                    .build());
  }

}
