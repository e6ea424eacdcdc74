/*
 * Starts up and shuts down the controller web application, and counts its HTTP sessions. On
 * context start it builds one Guice injector from the controller, Mds, DBMon, Kafka and common
 * module lists and stores it in GuiceEJBInjectorHolder. It then runs a fixed chain of startup
 * steps using the container-injected managers and the controller data source. On context stop it
 * releases the controller manager, the Quartz scheduler factory kept as a servlet context
 * attribute, the HTTP clients and the registered executors. A static atomic counter shared by
 * every instance tracks live sessions and is reported as a metric on each change. The injector
 * must exist before the startup chain runs, because building the class graphs reads it from the
 * holder.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.alerting.actions.impl.ActionModule;
import com.appdynamics.alerting.actions.impl.CustomActionManager;
import com.appdynamics.alerting.actions.impl.HttpClientFactory;
import com.appdynamics.alerting.actions.impl.integrations.JiraIntegrationModule;
import com.appdynamics.alerting.controllerbridge.AlertingControllerBridgeModule;
import com.appdynamics.alerting.entitystash.AlertingEntityStashModule;
import com.appdynamics.alerting.health.impl.EntityHealthModule;
import com.appdynamics.alerting.healthrules.metadata.HealthRuleMetadataCacheModule;
import com.appdynamics.alerting.healthrules.metriccache.HealthRuleDataCacheModule;
import com.appdynamics.alerting.healthrules.processor.HealthRuleModule;
import com.appdynamics.alerting.healthrules.rest.v1.module.HealthRuleCrudMapperModule;
import com.appdynamics.alerting.incidents.impl.IncidentModule;
import com.appdynamics.alerting.logging.LoggingModule;
import com.appdynamics.alerting.policies.impl.module.EventReactorModule;
import com.appdynamics.alerting.servlet.AlertingServletModule;
import com.appdynamics.apm.ApmModule;
import com.appdynamics.apm.bt.impl.BtModule;
import com.appdynamics.apm.controller.api.impl.ApmControllerApiImplModule;
import com.appdynamics.apm.metric.MetricQueryServiceAdapterModule;
import com.appdynamics.audit.impl.AuditLogModule;
import com.appdynamics.auth.AuthenticationModule;
import com.appdynamics.baselines.cache.BaselineCacheModule;
import com.appdynamics.baselines.controller.api.impl.BaselineControllerApiModule;
import com.appdynamics.baselines.metadata.impl.BaselineMetadataModule;
import com.appdynamics.baselines.reader.impl.BaselineReaderModule;
import com.appdynamics.cloud.monitoring.impl.resource.guice.CloudMonitoringModule;
import com.appdynamics.cluster.service.ClusterServiceModule;
import com.appdynamics.controller.aip.infra.config.InfraControllerConfigModule;
import com.appdynamics.controller.aip.infra.core.InfraCoreDualWriteModule;
import com.appdynamics.controller.aip.infra.server.InfraServerBridgeModule;
import com.appdynamics.controller.arc.rest.ArcControllerRestModule;
import com.appdynamics.controller.arc.rest.ArcControllerServletModule;
import com.appdynamics.controller.mds.metering.client.MdsMeteringClientModule;
import com.appdynamics.controller.mds.rbac.ControllerIdentityAccessProcessor;
import com.appdynamics.controller.migration.BackgroundDataMigrationRunnerModule;
import com.appdynamics.dbmon.configuration.DBMonServiceConfiguration;
import com.appdynamics.dbmon.core.CoreModule;
import com.appdynamics.dbmon.jdbi.JDBIModule;
import com.appdynamics.dbmon.resources.DBMonResourceModule;
import com.appdynamics.dis.guice.SecurityContextModule;
import com.appdynamics.disc.instrument.ReportingModule;
import com.appdynamics.distribution.platform.applications.unifiedapp.MdsInitializationHelper;
import com.appdynamics.entity.api.ClassGraphBuilder;
import com.appdynamics.entity.impl.EntityUtilityModule;
import com.appdynamics.entity.liveness.impl.EntityLivenessModule;
import com.appdynamics.eum.EumModule;
import com.appdynamics.kafka.guice.KafkaConnectorModule;
import com.appdynamics.licensing.LicenseManagerModule;
import com.appdynamics.licensing.LicenseUsageSourcesModule;
import com.appdynamics.licensing.guice.ToMdsLicensingModule;
import com.appdynamics.licensing.module.LicenseServicesModule;
import com.appdynamics.metadata.lifecycle.EntityLifeCycleModule;
import com.appdynamics.metric.purger.EntityPurgerModule;
import com.appdynamics.metricbrowser.MetricBrowserModule;
import com.appdynamics.mobileapp.impl.setup.MobileAppServiceServletModule;
import com.appdynamics.modules.apm.registration.agent.impl.resource.AgentRegistrationModule;
import com.appdynamics.netviz.impl.resource.guice.NetVizModule;
import com.appdynamics.netviz.ui.impl.resource.guice.NetVizUIModule;
import com.appdynamics.pi.AnomalyDetectionModule;
import com.appdynamics.platform.ApmApplicationMatcherModule;
import com.appdynamics.platform.CacheModule;
import com.appdynamics.platform.CommonServicesModule;
import com.appdynamics.platform.Container;
import com.appdynamics.platform.EJBInstanceModule;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.LicenseIntegrationModule;
import com.appdynamics.platform.MetricQueryControllerBeansIntegrationModule;
import com.appdynamics.platform.MetricQueryModule;
import com.appdynamics.platform.MetricsModule;
import com.appdynamics.platform.RestApiModule;
import com.appdynamics.platform.alerting.operator.OperatorControllerBeansIntegrationModule;
import com.appdynamics.platform.apm.db.ApmDaoModule;
import com.appdynamics.platform.apm.service.backend.BackendConfigModule;
import com.appdynamics.platform.apm.service.backend.BackendModule;
import com.appdynamics.platform.dashboard.CustomDashboardModule;
import com.appdynamics.platform.dashboard.v4.CustomDashboardModuleV4;
import com.appdynamics.platform.identityaccess.BaseRbacClientConfiguration;
import com.appdynamics.platform.identityaccess.RbacClientConfiguration;
import com.appdynamics.platform.libraries.metricactivity.MetricActivityTrackerModule;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.logging.MethodExecutionTimeReporterModule;
import com.appdynamics.platform.mds.rbac.ControllerRbacClientModule;
import com.appdynamics.platform.mds.rbac.dbmon.ControllerDBMonRbacClientConfiguration;
import com.appdynamics.platform.mds.rbac.dbmon.ControllerDBMonServiceClientModule;
import com.appdynamics.platform.mds.rbac.dbmon.ControllerRbacPermissionModule;
import com.appdynamics.platform.mds.upgrade.ControllerMdsCoreUpgrade;
import com.appdynamics.platform.persistence.PersistenceModule;
import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.appdynamics.platform.services.cache.RedisCacheModule;
import com.appdynamics.platform.services.config.ConfigurationManager;
import com.appdynamics.platform.services.threads.CustomizedHystrixTimerPropertiesStrategy;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.appdynamics.platform.services.threads.ExecutorRegistryModule;
import com.appdynamics.platform.services.threads.SchedulerConfig;
import com.appdynamics.rbac.module.RbacPermissionRestModule;
import com.appdynamics.sim.controller.rest.impl.InfraServletModule;
import com.appdynamics.sim.controller.rest.impl.SimModule;
import com.appdynamics.timescale.reader.TimescaleReaderModule;
import com.appdynamics.topology.impl.TopologyModule;
import com.appdynamics.topology.service.MachineModule;
import com.appdynamics.trackingservice.impl.TrackingServiceModule;
import com.appdynamics.ua.controller.rest.impl.UaModule;
import com.appdynamics.ui.apm.impl.provider.ApmUiServiceModule;
import com.appdynamics.ui.common.impl.provider.CommonUiServiceModule;
import com.appdynamics.ui.controllerWeb.provider.ControllerWebUiServiceModule;
import com.appdynamics.ui.controllerWeb.reports.ReportsClientService;
import com.appdynamics.ui.dashkit.impl.DashKitUiServiceServletModule;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceModule;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceServletModule;
import com.appdynamics.ui.eum.impl.provider.EumUiServiceModule;
import com.appdynamics.ui.platform.impl.provider.PlatformUiServiceModule;
import com.fenvetra.ee.controller.beans.federation.FederationModule;
import com.fenvetra.ee.controller.beans.manage.AgentPropertiesModule;
import com.fenvetra.ee.controller.beans.manage.HierarchialStatsCalculatorModule;
import com.fenvetra.ee.controller.beans.manage.devmode.module.DevModeModule;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.servlet.ServletModule;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.autoregistration.ControllerAgentRegistrationModule;
import com.fenvetra.ee.controller.beans.AScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ControllerConfigurationModule;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.IControllerManagerInternal;
import com.fenvetra.ee.controller.beans.agent.schedule.SchedulerFactory;
import com.fenvetra.ee.controller.beans.alerting.policy.PolicyModule;
import com.fenvetra.ee.controller.beans.analytics.AnalyticsModule;
import com.fenvetra.ee.controller.beans.analytics.config.AnalyticsAgentManagerModule;
import com.fenvetra.ee.controller.beans.dbmon.DBMonControllerRequestContextProviderImpl;
import com.fenvetra.ee.controller.beans.eumcloud.EUMCloudManagerBean;
import com.fenvetra.ee.controller.beans.manage.ConfigurationManagerMdsProxy;
import com.fenvetra.ee.controller.beans.manage.EntityLockHelperModule;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.entitycache.EntityCacheModlue;
import com.fenvetra.ee.controller.beans.manage.flowmap.FlowMapModule;
import com.fenvetra.ee.controller.beans.manage.rca.RcaModule;
import com.fenvetra.ee.controller.beans.mobile.MobileDeviceModule;
import com.fenvetra.ee.controller.beans.model.IScheduledReportsManagerInternal;
import com.fenvetra.ee.controller.beans.module.ApplicationImportModule;
import com.fenvetra.ee.controller.config.xml.ApplicationExportModule;
import com.fenvetra.ee.controller.config.xml.MdsConfigImportExportModule;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.inspector.DBMonRemoteServiceInspectorServlet;
import com.fenvetra.ee.controller.inspector.InspectorServlet;
import com.fenvetra.ee.controller.inspector.SimInspectorServlet;
import com.fenvetra.ee.controller.lifecycle.ControllerLifeCycleModule;
import com.fenvetra.ee.controller.servlet.api.metric.MetricApiModule;
import com.fenvetra.ee.rest.controller.request.ABinaryControllerRequest;
import com.fenvetra.ee.util.JavaLogging.JavaLogger;
import com.fenvetra.ee.util.reflect.ClassUtil;
import com.fenvetra.ee.util.scs.SCSDecryptionUtilityManager;
import com.fenvetra.ee.util.system.SystemUtils;
import com.fenvetra.ee.util.xml.XMLParseUtility;

import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;
import javax.sql.DataSource;

import org.apache.velocity.app.Velocity;
import org.apache.velocity.runtime.log.JdkLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.apache.velocity.util.introspection.SecureUberspector;
import org.skife.jdbi.v2.DBI;
import org.slf4j.LoggerFactory;

public class StartupContextListener implements ServletContextListener, HttpSessionListener {
    private static final org.slf4j.Logger log = LoggerFactory.getLogger(StartupContextListener.class);
    /**
     * Servlet context attribute name under which contextInitializedInternal stores the
     * SchedulerFactory and contextDestroyed reads it back; both sides must use this same key.
     */
    private static final String QUARTZ_FACTORY_KEY = "org.quartz.impl.StdSchedulerFactory.KEY";
    /**
     * java.util.logging logger used for every message in this class; initXmlDomBuilder also wraps
     * it in a JavaLogger for the XML utility.
     */
    private static final Logger logger = Logger.getLogger(StartupContextListener.class.getName());

    @EJB
    private IConfigurationManagerInternal configurationMgr;

    @EJB
    private IControllerManagerInternal controllerMgr;

    @EJB
    private IScheduledReportsManagerInternal scheduledReportsManagerInternal;

    /**
     * Controller data source, used in three ways: passed to several modules (incidents, entity
     * health, licensing, metric query, APM DAO), wrapped in a DBI for the DBMon modules, and
     * queried directly by bulkOpenAllDBTables.
     */
    @Resource(mappedName = "jdbc/controller_ds")
    private DataSource ds;

    /**
     * Handed to CommonServicesModule, so it must already be injected when getControllerModules
     * runs.
     */
    @EJB
    private Container container;

    /**
     * Static so that every listener instance updates one count, which getTotalActiveSession
     * exposes. AtomicInteger keeps increments and decrements from concurrent session callbacks
     * from being lost.
     */
    private static final AtomicInteger totalActiveSessions = new AtomicInteger(0);
    /**
     * Metric path with pipe-separated segments, reported by reportMetrics after every session
     * change.
     */
    private static final String HTTP_SESSIONS_COUNT_METRIC_NAME = "JVM|Caches|Http Sessions|Count";


    /**
     * If getInjector fails it logs and rethrows, so contextInitializedInternal never runs and the
     * failure reaches the container. The returned injector is not kept here; later code reaches it
     * through GuiceEJBInjectorHolder.
     */
    public void contextInitialized(ServletContextEvent cfgEvent) {
        // create the injectors before contextInitializedInternal()
        // because contextInitializedInternal() might be overridden in
        // a different context
        getInjector();
        contextInitializedInternal(cfgEvent);
    }

    /**
     * Runs after the injector exists. Steps that throw (class graph scan, configuration calls,
     * controller activation) abort startup. Scheduler and template engine failures are only
     * logged, and startup continues.
     */
    protected void contextInitializedInternal(ServletContextEvent cfgEvent) {
        logger.info(this.getClass().getSimpleName() + " is initializing context");
        ServletContext context = cfgEvent.getServletContext();
        boolean testMode = KAppServerConstants.isCactusTestingEnabled();
        if (testMode) {
            logger.info("CactusTest mode is Enabled");
            logger.info("Setting MetadataCacheVerificationFactor to 1 (turned on cache verification to 100%)");
            ControllerFlags.DTO flags = ControllerFlags.getInstance();
            flags.setMetadataCacheVerificationFactor(1.0f);
            // The default of "true" means that in test mode timer tasks are disabled unless the
            // property is set. Boolean.parseBoolean returns true only for "true" in any letter
            // case, so any other value such as "yes" keeps them enabled.
            boolean runStableTestsOnly = Boolean.parseBoolean(System.getProperty("appdynamics.controller.run.stable.tests.only", "true"));
            logger.info("runStableTestsOnly == " + runStableTestsOnly);
            if (runStableTestsOnly) {
                logger.info("Disabling all SchedulerTimerTasks: The controller will perform no-ops in place of calls to doProcess()");
                // Static flag, so it affects every AScheduleTimerTask in the JVM, not just those
                // created after this point.
                AScheduleTimerTask.ENABLED = false;
            }
        }

        CustomizedHystrixTimerPropertiesStrategy.init();
        HttpClientFactory.init();
        CustomActionManager.init();
        // Needs the injector from GuiceEJBInjectorHolder; a failure to scan the entity package is
        // rethrown and stops startup.
        buildClassGraphs();
        // Warm-up query only: an SQLException is logged inside and startup goes on.
        bulkOpenAllDBTables();
        configurationMgr.initCache();
        logger.info("ID000261 AppDynamics Controller version : " + configurationMgr.getSchemaVersion());
        IScsDecryptionUtilityManager decryptionUtilityManager = SCSDecryptionUtilityManager.getInstance();
        String scsFileName = KAppServerConstants.getScsKeyStoreFileName();
        String scsObfuscatedPassword = configurationMgr.getScsKeystorePassword();
        // Initializes the decryption manager with the keystore file name and the password read
        // from configurationMgr, after configurationMgr.initCache has run.
        decryptionUtilityManager.init(scsFileName, scsObfuscatedPassword);
        logger.info("ID000260 SCS is initialized.");
        try {
            // If this throws, no attribute is set; contextDestroyed then finds null and skips
            // scheduler shutdown.
            SchedulerFactory factory = SchedulerFactory.getInstance();
            context.setAttribute(QUARTZ_FACTORY_KEY, factory);
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Failed initializing Quartz Scheduler", ex);
        }
        try {
            // Velocity is configured through its static singleton; an exception here is logged and
            // the controller keeps starting without templates.
            initTemplateEngine();
            logger.info("Initialized the Template Engine");
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Failed to initialize Template Engine", ex);
        }
        controllerMgr.activate(true);
        EUMCloudManagerBean.setEumCloudDataDownloadEnabled(true);
        logger.info("ID000263 Enabled eum cloud data download task");
        initXmlDomBuilder();
        // Static field assignment, so every ABinaryControllerRequest writes its execution time
        // through this one logger.
        ABinaryControllerRequest.executionTimeLogger = new JavaLogger(Logger.getLogger("com.appdynamics.AGENT.RESPONSE_WRITE"));
        scheduledReportsManagerInternal.setReportSender(new ReportsClientService());
    }

    /**
     * Concatenates the module lists in this order into the mutable list returned by
     * getControllerModules and creates one injector from them. Guice.createInjector throws a
     * RuntimeException on conflicting or unsatisfied bindings across any of these modules, and
     * getInjector logs and rethrows it.
     */
    protected void initializeGuiceObjects() {
        List<Module> modules = getControllerModules();
        modules.addAll(getMdsModules());
        modules.addAll(getDBMonModules());
        modules.addAll(getKafkaModules());
        modules.addAll(getCommonModules());
        GuiceEJBInjectorHolder.initializeInjector(Guice.createInjector(modules));
        logger.log(Level.INFO, "ID000265 Guice initialization completed for EJB mode");
    }

    private Collection<? extends Module> getCommonModules() {
        List<Module> modules = new ArrayList<Module>();
        modules.add(new SecurityContextModule());
        return modules;
    }

    private Collection<? extends Module> getKafkaModules() {
        List<Module> modules = new ArrayList<Module>();
        modules.add(new KafkaConnectorModule());
        modules.add(new ReportingModule());
        return modules;
    }

    /**
     * Not called from initializeGuiceObjects; getControllerModules appends these modules to its
     * own list.
     */
    private Collection<? extends Module> getPIModules() {
        List<Module> modules = new ArrayList<Module>();
        modules.add(new AnomalyDetectionModule());
        return modules;
    }

    /**
     * Returns a mutable LinkedList because initializeGuiceObjects appends the other module groups
     * to it, and a subclass override must also return a mutable list. It reads the container and
     * ds fields, so it needs container injection to be done first.
     */
    protected List<Module> getControllerModules() {
        List<Module> list = new LinkedList<Module>();
        // Maps the inspector paths to their servlets. The empty String array means each serve call
        // registers exactly one URL pattern. The InspectorServlet class is reached from both
        // /private/InspectorServlet and /private/inspector.
        list.add(new ServletModule() {
            @Override
            protected void configureServlets() {
                serve("/private/InspectorServlet", new String[0]).with(InspectorServlet.class);
                serve("/private/SimInspectorServlet", new String[0]).with(SimInspectorServlet.class);
                serve("/private/DBMonRemoteInspectorServlet", new String[0]).with(DBMonRemoteServiceInspectorServlet.class);
                serve("/private/inspector", new String[0]).with(InspectorServlet.class);

            }
        });
        list.add(new ServletModule() {
            @Override
            protected void configureServlets() {
                // Two paths, /private/MdsFlagsServlet and /private/mdsflags, reach the same
                // MdsFlagsServlet class.
                serve("/private/MdsFlagsServlet", new String[0]).with(MdsFlagsServlet.class);
                serve("/private/mdsflags", new String[0]).with(MdsFlagsServlet.class);
            }
        });
        list.add(new ExecutorRegistryModule());
        list.add(new CommonServicesModule(container));
        list.add(new CacheModule());
        list.add(new RedisCacheModule());
        list.add(new ControllerConfigurationModule());
        list.add(new EJBInstanceModule());
        list.add(new PersistenceModule());
        list.add(new EntityLifeCycleModule());
        list.add(new ControllerLifeCycleModule());
        list.add(new EntityCacheModlue());
        list.add(new ApplicationImportModule());
        list.add(new RestApiModule());
        list.add(new MethodExecutionTimeReporterModule());
        list.add(new AipServletModule());
        list.add(new JiraIntegrationModule());
        list.add(new AuthenticationModule());
        list.add(new EntityLockHelperModule());
        list.add(new AgentPropertiesModule());
        list.add(new HierarchialStatsCalculatorModule());
        list.add(new DevModeModule());
        list.add(new OperatorControllerBeansIntegrationModule());
        list.add(new MobileDeviceModule());
        list.add(new EntityUtilityModule());
        list.add(new HealthRuleModule());
        list.add(new HealthRuleDataCacheModule());
        list.add(new HealthRuleMetadataCacheModule());
        list.add(new IncidentModule(ds));
        list.add(new EntityHealthModule(ds));
        list.add(new EventReactorModule());
        list.add(new PolicyModule());
        list.add(new LoggingModule());
        list.add(new AlertingEntityStashModule());
        list.add(new AlertingControllerBridgeModule());
        list.add(new AlertingServletModule());
        list.add(new HealthRuleCrudMapperModule());
        list.add(new ActionModule());
        list.add(new AuditLogModule());
        list.add(new LicenseServicesModule(ds));
        list.add(new LicenseUsageSourcesModule());
        list.add(new LicenseIntegrationModule());
        list.add(new LicenseManagerModule());
        list.add(new ToMdsLicensingModule());
        list.add(new MetricQueryModule());
        // Fully qualified because another MetricQueryModule from the platform package is imported;
        // both modules are installed.
        list.add(new com.appdynamics.metric.query.MetricQueryModule(ds));
        list.add(new MetricQueryControllerBeansIntegrationModule());
        list.add(new MetricsModule());
        list.add(new MetricBrowserModule());
        list.add(new MetricBrowserControllerBeansIntegrationModule());
        list.add(new MetricQueryServiceAdapterModule());
        list.add(new BaselineMetadataModule());
        list.add(new BaselineControllerApiModule());
        list.add(new BaselineReaderModule());
        list.add(new BaselineCacheModule());
        list.add(new TimescaleReaderModule());
        list.add(new NetVizModule());
        list.add(new ApmUiServiceModule());
        list.add(new CommonUiServiceModule());
        list.add(new ControllerWebUiServiceModule());
        list.add(new DbMonUiServiceServletModule());
        list.add(new DbMonUiServiceModule());
        list.add(new EumUiServiceModule());
        list.add(new PlatformUiServiceModule());
        list.add(new NetVizUIModule());
        list.add(new AnalyticsModule());
        list.add(new AnalyticsAgentManagerModule());
        ControllerFlags.getInstance();
        list.add(new ApmModule());
        list.add(new BtModule());
        list.add(new FlowMapModule());
        list.add(new FederationModule());
        list.add(new BackendModule());
        list.add(new BackendConfigModule());
        list.add(new ApmApplicationMatcherModule());
        list.add(new MachineModule());
        list.add(new TopologyModule());
        list.add(new ApmDaoModule(ds));
        list.add(new ApmControllerApiImplModule());
        list.add(new RcaModule());
        list.add(new ControllerAgentRegistrationModule());
        list.add(new AgentRegistrationModule());
        list.add(new ArcControllerRestModule());
        list.add(new ArcControllerServletModule());
        list.add(new MdsConfigImportExportModule());
        list.add(new ApplicationExportModule());
        list.addAll(getPIModules());
        list.add(new MobileAppServiceServletModule());
        list.add(new CustomDashboardModule());
        list.add(new CustomDashboardModuleV4());
        list.add(new DashKitUiServiceServletModule());
        list.add(new InfraServletModule());
        list.add(new SimModule());
        list.add(new UaModule());
        list.add(new MetricActivityTrackerModule());
        list.add(new BackgroundDataMigrationRunnerModule());
        list.add(new EumModule());
        list.add(new TrackingServiceModule());
        list.add(new MetricApiModule());
        list.add(new EntityLivenessModule());
        list.add(new EntityPurgerModule());
        list.add(new CloudMonitoringModule());
        list.add(new ClusterServiceModule());

        return list;
    }

    /**
     * Static, so it works without a listener instance. A single RbacClientConfiguration built on
     * ControllerIdentityAccessProcessor is shared by the Mds modules and the Mds infra modules.
     */
    public static List<Module> getMdsModules() {
        RbacClientConfiguration rbacClientConfiguration = new BaseRbacClientConfiguration(ControllerIdentityAccessProcessor.class);
        List<Module> list = new ArrayList<Module>();
        list.addAll(ControllerMdsCoreUpgrade.getBridgeModules());
        list.addAll(MdsInitializationHelper.getMdsModules(rbacClientConfiguration));
        list.add(new ControllerRbacClientModule());
        list.add(new MdsMeteringClientModule());
        list.addAll(getMdsInfraModules(rbacClientConfiguration));
        list.add(getMdsConfigurationManagerModule());
        return list;
    }
    
    /**
     * The IScsDecryptionUtilityManager instance is taken when Guice configures this module during
     * getInjector. That happens before contextInitializedInternal calls init on the object
     * returned by SCSDecryptionUtilityManager.getInstance.
     */
    private static Module getMdsConfigurationManagerModule() {
        return new AbstractModule() {
            @Override
            protected void configure() {
                bind(ConfigurationManager.class).to(ConfigurationManagerMdsProxy.class);
                bind(IScsDecryptionUtilityManager.class).toInstance(SCSDecryptionUtilityManager.getInstance());
            }
        };
    }

    @VisibleForTesting
    static List<Module> getMdsInfraModules(RbacClientConfiguration rbacClientConfiguration) {
        return ImmutableList.<Module>builder()
                .add(new InfraCoreDualWriteModule())
                .add(new InfraServerBridgeModule())
                .add(new InfraControllerConfigModule())
                .addAll(MdsInitializationHelper.getMdsInfraModules(rbacClientConfiguration))
                .build();
    }
    
    /**
     * One DBI over ds is shared by JDBIModule and the DBMon service client module. One
     * ControllerDBMonRbacClientConfiguration is shared by the service client module and the RBAC
     * permission module.
     */
    public List<Module> getDBMonModules() {
        DBI dbi = new DBI(ds);
        List<Module> list = new ArrayList<Module>();
        list.add(new CoreModule());
        list.add(new JDBIModule(dbi));
        ControllerDBMonRbacClientConfiguration rbacClientConfiguration = new ControllerDBMonRbacClientConfiguration();
        // registerSchedulerIfAbsent reuses an existing "dbmon-service" scheduler, so calling this
        // method again does not create a second pool. The 3 core threads apply only on first
        // registration.
        list.add(new ControllerDBMonServiceClientModule(dbi, new DBMonServiceConfiguration(),
                ExecutorRegistry.getInstance()
                        .registerSchedulerIfAbsent(
                                "dbmon-service",
                                SchedulerConfig.builder().coreThreads(3).build()).get(),
                DBMonControllerRequestContextProviderImpl.class, rbacClientConfiguration));
        list.add(new DBMonResourceModule());
        list.add(new ControllerRbacPermissionModule(rbacClientConfiguration));
        list.add(new RbacPermissionRestModule());
        return list;
    }

    /**
     * Reuse is on by default; only a property value other than "true" (case-insensitive) leaves
     * the XML utility in its default mode.
     */
    private static void initXmlDomBuilder() {
        boolean reuseDomBuilder = Boolean.parseBoolean(SystemUtils.getProperty("appdynamics.controller.xml.builder.reuse", "true"));
        if (!reuseDomBuilder){
            return;
        }
        JavaLogger javaLogger = new JavaLogger(logger);
        XMLParseUtility.usePerThreadDomBuilders(javaLogger);
        XMLParseUtility.usePerThreadSaxParser(javaLogger);
        logger.info(XMLParseUtility.class.getName() + " has been configured to use thread local DOM builders and SAX parsers");
    }

    /**
     * Scans the package of AEntity and builds a class graph for each concrete, top-level AEntity
     * subtype. For example, an abstract base entity, an interface, or a static nested class
     * extending AEntity is skipped, because getEnclosingClass is non-null for nested classes. Any
     * scanning exception becomes a RuntimeException that stops startup.
     */
    private void buildClassGraphs() {
        String packageName = AEntity.class.getPackage().getName();
        Class<?>[] classGraphs;
        try {
            classGraphs = ClassUtil.getClasses(packageName);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        ClassGraphBuilder classGraphBuilder = GuiceEJBInjectorHolder.getInjector().getInstance(ClassGraphBuilder.class);
        for (Class<?> clazz : classGraphs) {
            if (AEntity.class.isAssignableFrom(clazz)
                    && !Modifier.isAbstract(clazz.getModifiers())
                    && !Modifier.isInterface(clazz.getModifiers())
                    && clazz.getEnclosingClass() == null) {
                classGraphBuilder.getOrBuildClassGraph(clazz);
            }
        }
        logger.info("Finished building the class graphs for entities in package: " + packageName);
    }

    private void bulkOpenAllDBTables() {
        // Counts distinct partition names across all schemas; reading
        // information_schema.partitions makes the database touch every table as a warm-up.
        final String BULK_OPEN_ALL_DB_TABLES = "SELECT count(distinct(partition_name)) FROM information_schema.partitions";
        logger.info("ID000330 Begin: DB warm up query and bulk open all DB tables");
        long startTime = System.currentTimeMillis();
        // try-with-resources closes the result set, statement and connection in reverse order even
        // when the query fails. Only SQLException is caught, so other runtime exceptions still
        // propagate.
        try (Connection conn = ds.getConnection();
             PreparedStatement stmt = conn.prepareStatement(BULK_OPEN_ALL_DB_TABLES);
             ResultSet rs = stmt.executeQuery()) {
            // An empty result set logs no end message, only the begin line above.
            if (rs.next()) {
                int openPartitionCount = rs.getInt(1);
                // Measured from before getConnection, so the duration includes acquiring the
                // connection as well as running the query.
                long duration = System.currentTimeMillis() - startTime;
                logger.info("ID000330 End: DB warm up query (" + openPartitionCount + " files in " + duration + " ms)");
            }
        }
        catch (SQLException ex) {
            logger.log(Level.SEVERE, "ID000330 Failed: DB warm up query", ex);
        }
    }

    /**
     * Tears down in this order: the controller manager first, then the Quartz scheduler, HTTP
     * clients and executors. Scheduler shutdown failures are logged so that the remaining steps
     * still run.
     */
    public void contextDestroyed(ServletContextEvent cfgEvent) {
        logger.info(this.getClass().getSimpleName() + " is stopping context");
        controllerMgr.shutdown();
        try {
            SchedulerFactory factory = (SchedulerFactory) cfgEvent.getServletContext().getAttribute(QUARTZ_FACTORY_KEY);
            if (factory != null) {
                factory.shutdownScheduler();
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Failed shutting down Quartz Scheduler", ex);
        }
        HttpClientFactory.shutdown();
        // Resets every executor in the registry, given a 10-second limit to wait for them.
        ExecutorRegistry.getInstance().resetAndAwaitAll(10L, TimeUnit.SECONDS);
    }

    /**
     * Builds a fresh injector on every call by rerunning initializeGuiceObjects, which replaces
     * the one in GuiceEJBInjectorHolder. Runtime failures are logged, then rethrown so the caller
     * sees them.
     */
    protected Injector getInjector() {
        try {
            initializeGuiceObjects();
            return GuiceEJBInjectorHolder.getInjector();
        }
        catch (RuntimeException ex) {
            logger.log(Level.SEVERE, "error initializing guice", ex);
            throw ex;
        }
    }

    /**
     * Configures Velocity to log through JDK logging and load templates from the classpath.
     * SecureUberspector restricts the reflective calls that templates can make. Velocity.init may
     * throw; the caller catches and logs it.
     */
    private void initTemplateEngine() throws Exception {
        Properties props = new Properties();
        props.setProperty("runtime.log.logsystem.class", JdkLogChute.class.getName());
        props.setProperty("resource.loader", "class");
        props.setProperty("class.resource.loader.description", "Velocity Classpath Resource Loader");
        props.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
        props.setProperty("runtime.introspector.uberspect", SecureUberspector.class.getName());
        Velocity.init(props);
    }

    /**
     * Static so code without a listener reference can read the shared counter.
     */
    public static int getTotalActiveSession() {
        return totalActiveSessions.get();
    }

    @Override
    public void sessionCreated(HttpSessionEvent event) {
        // Increments, then reports the new total. For example, two creates and one destroy report
        // 1, 2, then 1.
        totalActiveSessions.incrementAndGet();
        reportMetrics();
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent event) {
        // Decrements, then reports the new total through the same metric as sessionCreated.
        totalActiveSessions.decrementAndGet();
        reportMetrics();
    }

    private void reportMetrics() {
        // Sends the current count as an average metric, so each report carries the value at the
        // moment of the session change.
        AgentReportingHelper.reportAverageMetric(HTTP_SESSIONS_COUNT_METRIC_NAME, getTotalActiveSession());
    }

}
