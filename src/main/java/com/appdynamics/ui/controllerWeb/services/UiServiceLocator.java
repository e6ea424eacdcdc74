/*
 * Gathers the controller web UI's access points in one object. A static, lazily created locator
 * owns a fixed set of UI service objects, and the remaining getters fetch managers, resources and
 * services from AdInjector each time they run. Field-backed getters hand out the objects the
 * constructor made, so every caller that goes through instance() shares one set. Lookup getters
 * keep nothing, so their results follow whatever AdInjector returns on that call. The only shared
 * state is the static locator reference; nothing here caches a lookup result.
 */
package com.appdynamics.ui.controllerWeb.services;

import com.appdynamics.alerting.actions.api.ActionService;
import com.appdynamics.alerting.incidents.api.IncidentManager;
import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.apm.agentoperation.AgentOperationService;
import com.appdynamics.apm.bt.api.BtDashboardGraphService;
import com.appdynamics.apm.bt.api.BtPerformanceService;
import com.appdynamics.apm.bt.api.BtSegmentService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.apm.flowmap.api.AccountFlowMapService;
import com.appdynamics.apm.flowmap.api.ApplicationFlowMapService;
import com.appdynamics.apm.flowmap.api.BackendFlowMapService;
import com.appdynamics.apm.flowmap.api.NodeFlowMapService;
import com.appdynamics.apm.flowmap.api.SnapshotFlowMapService;
import com.appdynamics.apm.flowmap.api.TierFlowMapService;
import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.baselines.reader.api.MetricBaselineDataReaderService;
import com.appdynamics.controller.api.metadata.service.EntitySelectorService;
import com.appdynamics.controller.api.sim.simapp.ISimApplicationManager;
import com.appdynamics.controller.mds.auth.MdsAccountDualWriteResource;
import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.config.BTDiscoveryManager;
import com.appdynamics.controller.mds.config.BTDiscoveryManagerImpl;
import com.appdynamics.controller.mds.config.MdsConfigResource;
import com.appdynamics.controller.mds.license.EnterpriseLicenseResourceBridge;
import com.appdynamics.controller.mds.license.LicenseLimitResourceBridge;
import com.appdynamics.controller.mds.license.LicenseRuleResourceBridge;
import com.appdynamics.controller.mds.license.LicenseUsageResourceBridge;
import com.appdynamics.controller.mds.topology.MdsApplicationDualWriteResource;
import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.eum.api.AnalyticsCrashDashboardManager;
import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.licensing.validator.AggregateValidator;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.modules.apm.topology.service.ApplicationResource;
import com.appdynamics.modules.apm.topology.service.MachineResource;
import com.appdynamics.modules.apm.topology.service.TierResource;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.appdynamics.platform.apm.paging.service.EumMobileNetworkRequestListPageService;
import com.appdynamics.platform.apm.service.backend.BackendPerformanceRequestStatsService;
import com.appdynamics.platform.dashboard.WidgetDataService;
import com.appdynamics.platform.services.entitysearch.api.EntitySearchMigrationResource;
import com.appdynamics.platform.services.entitysearch.api.EntitySearchResource;
import com.appdynamics.sim.controller.rest.impl.health.SimHealthResource;
import com.appdynamics.sim.controller.rest.impl.machines.SimMachinesUserResource;
import com.appdynamics.sim.controller.rest.impl.metrics.SimMetricDataResource;
import com.appdynamics.ui.api.apm.snapshot.SnapshotUiService;
import com.appdynamics.ui.api.platform.BaselineUiService;
import com.appdynamics.ui.api.platform.admin.AdminUiService;
import com.appdynamics.ui.apm.impl.app.ApplicationUiServiceImpl;
import com.appdynamics.ui.apm.impl.bt.BusinessTransactionUiServiceImpl;
import com.appdynamics.ui.apm.impl.snapshot.SnapshotUiServiceImpl;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.common.api.events.EventsUiService;
import com.appdynamics.ui.common.api.user.UserPreferenceUiService;
import com.appdynamics.ui.common.api.user.UserUiService;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.common.impl.navigation.AppTitleBarUiServiceImpl;
import com.appdynamics.ui.common.impl.provider.CommonUiServiceLocator;
import com.appdynamics.ui.common.impl.security.SecurityManagerUiServiceImpl;
import com.appdynamics.ui.common.impl.user.UserUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.admin.AdminUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsSlmPerfConfigsUiService;
import com.appdynamics.ui.controllerWeb.services.apm.dashboards.AccountFlowmapUiService;
import com.appdynamics.ui.controllerWeb.services.apm.dashboards.ApplicationFlowmapUiService;
import com.appdynamics.ui.controllerWeb.services.apm.dashboards.BTFlowmapUiService;
import com.appdynamics.ui.controllerWeb.services.apm.dashboards.BackendFlowmapUiService;
import com.appdynamics.ui.controllerWeb.services.apm.dashboards.ComponentFlowmapUiService;
import com.appdynamics.ui.controllerWeb.services.apm.dashboards.NodeFlowmapUiService;
import com.appdynamics.ui.controllerWeb.services.common.EntityUiService;
import com.appdynamics.ui.controllerWeb.services.common.metrics.MetricBrowserUiService;
import com.appdynamics.ui.controllerWeb.services.customdashboard.CustomDashboardUiService;
import com.appdynamics.ui.controllerWeb.services.customdashboard.DashboardTemplateUiService;
import com.appdynamics.ui.controllerWeb.services.eum.common.EUMApplicationsUiService;
import com.appdynamics.ui.controllerWeb.services.eum.common.GeoDashboardUiService;
import com.appdynamics.ui.controllerWeb.services.eum.mobile.AnalyticsCrashDashboardUiService;
import com.appdynamics.ui.controllerWeb.services.eum.mobile.MobileRequestListUiService;
import com.appdynamics.ui.controllerWeb.services.eum.mobile.MobileScorecardUiService;
import com.appdynamics.ui.controllerWeb.services.eum.web.BrowserRUMConfigUiService;
import com.appdynamics.ui.controllerWeb.services.eum.web.BrowserSnapshotListUiService;
import com.appdynamics.ui.controllerWeb.services.eum.web.PageListUiService;
import com.appdynamics.ui.controllerWeb.services.eum.web.PageUiService;
import com.appdynamics.ui.controllerWeb.util.MethodCallLock;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.appdynamics.ui.dbmon.impl.DbMonitoringUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.services.dashboard.DBServerDashboardUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.util.DatabaseHealthFetcher;
import com.appdynamics.ui.dbmon.impl.util.DbMonPermissionChecker;
import com.appdynamics.ui.platform.impl.BaselineUiServiceImpl;
import com.fenvetra.ee.controller.api.services.action.IAlertActionPlanManager;
import com.fenvetra.ee.controller.api.services.manage.IAgentManager;
import com.fenvetra.ee.controller.api.services.manage.IAnalyticsAccessFilterManager;
import com.fenvetra.ee.controller.api.services.manage.IAnalyticsDataAccessHelper;
import com.fenvetra.ee.controller.api.services.manage.IAnalyticsDynamicServiceHierarchicalConfigManager;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.controller.api.services.manage.IBusinessTransactionManager;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.api.services.manage.IDeployerConfigurationManager;
import com.fenvetra.ee.controller.api.services.manage.IDeployerEnvironmentManager;
import com.fenvetra.ee.controller.api.services.manage.IEventManager;
import com.fenvetra.ee.controller.api.services.manage.IHealthMetricsManager;
import com.fenvetra.ee.controller.api.services.manage.IJMXEntityManager;
import com.fenvetra.ee.controller.api.services.manage.IMachineInstanceManager;
import com.fenvetra.ee.controller.api.services.manage.IMachineSnapshotManager;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.api.services.manage.IPermissionsManager;
import com.fenvetra.ee.controller.api.services.manage.IProcessSnapshotManager;
import com.fenvetra.ee.controller.api.services.manage.IRequestDataManager;
import com.fenvetra.ee.controller.api.services.manage.IServiceEndpointConfigManager;
import com.fenvetra.ee.controller.api.services.manage.IServiceEndpointManager;
import com.fenvetra.ee.controller.api.services.manage.ITopSummaryStatsReader;
import com.fenvetra.ee.controller.api.services.manage.ITransientEventManager;
import com.fenvetra.ee.controller.api.services.manage.NodeAgentEnablerDisabler;
import com.fenvetra.ee.controller.api.services.model.CustomDashboardService;
import com.fenvetra.ee.controller.api.services.model.IAccountConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.api.services.model.IAccountRoleManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IComponentTypeManager;
import com.fenvetra.ee.controller.api.services.model.IControllerAuditQueryManager;
import com.fenvetra.ee.controller.api.services.model.ICustomActionManager;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.services.model.IDBMonitorConfigManager;
import com.fenvetra.ee.controller.api.services.model.IDBServerMetricQueryManager;
import com.fenvetra.ee.controller.api.services.model.IDashboardManager;
import com.fenvetra.ee.controller.api.services.model.IEntryMatchPointConfigManager;
import com.fenvetra.ee.controller.api.services.model.IEventReactorManager;
import com.fenvetra.ee.controller.api.services.model.IFileManager;
import com.fenvetra.ee.controller.api.services.model.IGroupManager;
import com.fenvetra.ee.controller.api.services.model.IInfoPointGathererConfigManager;
import com.fenvetra.ee.controller.api.services.model.ILDAPConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.ILDAPConnector;
import com.fenvetra.ee.controller.api.services.model.IMetricBaselineManager;
import com.fenvetra.ee.controller.api.services.model.IMobileApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;
import com.fenvetra.ee.controller.api.services.model.IRuleScheduleManager;
import com.fenvetra.ee.controller.api.services.model.ISAMLManager;
import com.fenvetra.ee.controller.api.services.model.IScheduledReportsManager;
import com.fenvetra.ee.controller.api.services.model.IUserManager;
import com.fenvetra.ee.controller.api.services.model.IUserPreferenceManager;
import com.fenvetra.ee.controller.api.services.model.IWarRoomManager;
import com.fenvetra.ee.controller.api.services.model.IWorkflowManager;
import com.fenvetra.ee.controller.api.services.ui.IEUMManager;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.alerting.action.ActionSuppressionWindowService;
import com.fenvetra.ee.controller.beans.analytics.accessfilter.IAnalyticsDataAccessManager;
import com.fenvetra.ee.controller.beans.analytics.apikey.ApiKeyManager;
import com.fenvetra.ee.controller.beans.analytics.autodata.AnalyticsAutoDataCollectionManager;
import com.fenvetra.ee.controller.beans.analytics.bizjourney.BizJourneyManager;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsAgentManager;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsAgentScopeManager;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsDynamicServiceConfigManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsLogSourceConfigManager;
import com.fenvetra.ee.controller.beans.analytics.dashboard.IAnalyticsDashboardManager;
import com.fenvetra.ee.controller.beans.analytics.feature.IAnalyticsFeatureManager;
import com.fenvetra.ee.controller.beans.analytics.savedSearch.IAnalyticsSavedSearchManager;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.AnalyticsScheduledQueryRequestManager;
import com.fenvetra.ee.controller.beans.analytics.slm.SlmPerformanceConfigManager;
import com.fenvetra.ee.controller.beans.eumcloud.IEUMCloudManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.deployer.DeployerConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.deployer.DeployerEnvironmentManagerInternal;
import com.fenvetra.ee.controller.beans.manage.flowmap.BTFlowMapService;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IControllerApiClientManager;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.beans.ui.IUIManagerInternal;

/**
 * Every public getter either returns a field built once per locator or resolves an object on each
 * call. Only the field-backed UI services depend on which locator instance is in use. The exclude
 * flag on TSCodeGen leaves this class out of that annotation's code generation.
 */
@TSCodeGen(exclude = true)
/* Lazily created shared holder of UI services and accessor for injected managers */
public class UiServiceLocator {
  /**
   * Set only by instance() and null until its first call. A locator built with the public
   * constructor is never stored here.
   */
  private static UiServiceLocator instance;
  /**
   * Typed as the implementation class rather than an interface, so its getter lets callers use any
   * public method of AppTitleBarUiServiceImpl. It is the first field the constructor assigns.
   */
  private AppTitleBarUiServiceImpl appTitleBarUiService;
  /**
   * These four services are created by their declarations, which Java runs before the constructor
   * body. The remaining service fields are null until the constructor assigns them.
   */
  private SecurityManagerUiServiceImpl securityManagerUiService = new SecurityManagerUiServiceImpl();
  /**
   * Typed as the AdminUiService interface, so getAdminUiService hides AdminUiServiceImpl. The
   * security manager and business transaction fields beside it expose their implementation classes
   * directly.
   */
  private AdminUiService adminUiService = new AdminUiServiceImpl();
  /**
   * Its getter, getBusinessTransactionUiServiceImpl, is the only public getter here whose name
   * carries the Impl suffix, matching the implementation type it returns.
   */
  private BusinessTransactionUiServiceImpl businessTransactionUiServiceImpl = new BusinessTransactionUiServiceImpl();
  /**
   * Held as the UserUiService interface. Because the initializer runs before the constructor body,
   * this field and the three above are already set while the constructor builds the rest.
   */
  private UserUiService userUiService = new UserUiServiceImpl();
  /**
   * Assigned in the constructor, not at the declaration, like every service field from here on.
   */
  private ApplicationUiServiceImpl applicationUiService;
  /**
   * The custom dashboard and dashboard template services are each built with a no-argument
   * constructor in the constructor body and kept for as long as the locator lives.
   */
  private CustomDashboardUiService customDashboardUiService;
  private DashboardTemplateUiService dashboardTemplateUiService;
  private MetricBrowserUiService metricBrowserUiService;
  /**
   * Typed as DbMonitoringUiServiceImpl, not an interface, so callers of getDbMonitoringUiService
   * bind to that concrete class.
   */
  private DbMonitoringUiServiceImpl dbMonitoringUiService;
  private BaselineUiService baselineUiService;

  /**
   * Created in the constructor right after the baseline service and before the flowmap group.
   */
  private EUMApplicationsUiService eumApplicationsUiService;
  /**
   * Six flowmap UI services, one per scope named by their classes. The constructor creates them in
   * a different order from this declaration list and builds the BT one last. None of them receives
   * another as an argument.
   */
  private AccountFlowmapUiService accountFlowmapUiService;
  private ApplicationFlowmapUiService applicationFlowmapUiService;
  private BTFlowmapUiService btFlowmapUiService;
  private ComponentFlowmapUiService componentFlowmapUiService;
  private NodeFlowmapUiService nodeFlowmapUiService;
  private BackendFlowmapUiService backendFlowmapUiService;


  /**
   * The browser snapshot list and entity services are no-argument constructions made just after
   * the snapshot service.
   */
  private BrowserSnapshotListUiService browserSnapshotListUiService;
  private EntityUiService entityUiService;

  /**
   * The mobile scorecard, mobile request list, page and crash dashboard services are made one
   * after another in the constructor, in this same order.
   */
  private MobileScorecardUiService mobileScorecardUiService;
  private MobileRequestListUiService mobileRequestListUiService;
  private PageUiService pageUiService;
  private AnalyticsCrashDashboardUiService analyticsCrashDashboardUiService;
  /**
   * The only field whose object is built with constructor arguments. It is typed as the
   * implementation class and is assembled from a health fetcher, a permission checker and the
   * database monitoring locator.
   */
  private DBServerDashboardUiServiceImpl dbServerDashboardUiService;
  /**
   * Declared ahead of the geo dashboard, RUM configuration and SLM performance fields. The
   * constructor builds the last two in swapped order, SLM before RUM.
   */
  private PageListUiService pageListUiService;
  private GeoDashboardUiService geoDashboardUiService;
  private BrowserRUMConfigUiService browserRUMConfigUiService;
  private AnalyticsSlmPerfConfigsUiService analyticsSlmPerfConfigsUiService;
  /**
   * Declared as the interface; the constructor stores a SnapshotUiServiceImpl. Callers of the
   * getter see only SnapshotUiService.
   */
  private SnapshotUiService snapshotUiService;

  /**
   * Returns the shared locator, creating it on the first call and returning that same object
   * afterwards. Only this method stores into the static field. Objects made with the public
   * constructor stay separate and hold their own UI services.
   */
  public static UiServiceLocator instance() {
    // Compares against null first and assigns in the same statement. Once the field holds a
    // locator, every later call returns that reference, so all users of instance() read the same
    // UI service objects and share any state those objects keep.
    if (null == instance) instance = new UiServiceLocator();
    return instance;
  }

  /**
   * Field getters return the object built for this locator, the same one on every call.
   * Constructor-assigned fields read null only if read before the constructor has finished.
   */
  public AppTitleBarUiServiceImpl getAppTitleBarUiService() {
    return appTitleBarUiService;
  }

  /**
   * Backed by a field initializer, so this returns an object that was set before any constructor
   * statement ran, and it exposes the implementation type SecurityManagerUiServiceImpl.
   */
  public SecurityManagerUiServiceImpl getSecurityManagerUiService() {
    return securityManagerUiService;
  }

  /**
   * Returns the interface type; the object behind it is the AdminUiServiceImpl made at the
   * declaration.
   */
  public AdminUiService getAdminUiService() {
    return adminUiService;
  }

  public BusinessTransactionUiServiceImpl getBusinessTransactionUiServiceImpl() {
    return businessTransactionUiServiceImpl;
  }


  /**
   * Not held in a field here. It delegates to CommonUiServiceLocator on every call, so the
   * constructor does not build it and the object does not belong to this locator.
   */
  public EventsUiService getEventsUiService() {
    return CommonUiServiceLocator.getEventsUiService();
  }

  /**
   * Returns the UserUiServiceImpl made at the declaration, seen through UserUiService. It is
   * unrelated to getUserPreferenceUiService, which fetches its object on each call instead of
   * reading a field.
   */
  public UserUiService getUserUiService() {
    return userUiService;
  }


  /**
   * Returns the ApplicationUiServiceImpl built in the constructor; the getter's name drops Impl
   * while its return type keeps it.
   */
  public ApplicationUiServiceImpl getApplicationUiService() {
    return applicationUiService;
  }

  public UserPreferenceUiService getUserPreferenceUiService() {
    // Like the events service, this comes from AdInjector's own accessor on each call rather than
    // from a field built by the constructor.
    return AdInjector.getUserPreferenceUiService();
  }

  /**
   * This custom dashboard object is the locator's own field. getCustomDashboardService further
   * down returns a different type, CustomDashboardService, from AdInjector's dedicated accessor on
   * every call.
   */
  public CustomDashboardUiService getCustomDashboardUiService() {
    return customDashboardUiService;
  }

  public DashboardTemplateUiService getDashboardTemplateUiService() {
    return dashboardTemplateUiService;
  }

  /**
   * Returns the UI-layer metric browser object held by this locator. getMetricBrowser returns a
   * separate MetricBrowserService, resolved through getGuiceClass each time.
   */
  public MetricBrowserUiService getMetricBrowserUiService() {
    return metricBrowserUiService;
  }

  public DbMonitoringUiServiceImpl getDbMonitoringUiService() {
    return dbMonitoringUiService;
  }

  public BaselineUiService getBaselineUiService() {
    return baselineUiService;
  }

  public EUMApplicationsUiService getEumApplicationsUiService() {
    return eumApplicationsUiService;
  }

  public AccountFlowmapUiService getAccountFlowmapUiService() {
    return accountFlowmapUiService;
  }

  public ApplicationFlowmapUiService getApplicationFlowmapUiService() {
    return applicationFlowmapUiService;
  }

  /**
   * The BT flowmap UI service is the last flowmap object the constructor creates. It is distinct
   * from getBTFlowMapService, which resolves BTFlowMapService from AdInjector.
   */
  public BTFlowmapUiService getBTFlowmapUiService() {
    return btFlowmapUiService;
  }

  public ComponentFlowmapUiService getComponentFlowmapUiService() {
    return componentFlowmapUiService;
  }

  public NodeFlowmapUiService getNodeFlowmapUiService() {
    return nodeFlowmapUiService;
  }

  /**
   * Returns the backend flowmap UI object kept by this locator. getBackendFlowMapService, with a
   * capital M, resolves a different type, BackendFlowMapService, on each call.
   */
  public BackendFlowmapUiService getBackendFlowmapUiService() {
  return backendFlowmapUiService;
}

  public BrowserSnapshotListUiService getBrowserSnapshotListUiService() {
    return browserSnapshotListUiService;
  }

  /**
   * Returns the EntityUiService built once per locator; getEntitySearchResource and
   * getEntitySelectorService are separate per-call lookups.
   */
  public EntityUiService getEntityUiService() {
    return entityUiService;
  }

// eum mobile

  public AnalyticsCrashDashboardUiService getAnalyticsCrashDashboardUiService() {
    // The crash dashboard UI object belongs to this locator, while
    // getAnalyticsCrashDashboardManager resolves AnalyticsCrashDashboardManager through
    // getGuiceClass on every call.
    return analyticsCrashDashboardUiService;
  }

  /**
   * Manager getters keep no reference in this class. Each call asks AdInjector again and returns
   * whatever it gives at that moment.
   */
  public IPermissionsManager getPermissionsManager() {
    return AdInjector.getBean(IPermissionsManager.class);
  }

  public IConfigurationManager getConfigurationManager() {
    return AdInjector.getBean(IConfigurationManager.class);
  }

  public IUserPreferenceManager getUserPreferenceManager() {
    return AdInjector.getBean(IUserPreferenceManager.class);
  }

  /**
   * IAccountManager comes from getBean. getAccountManagerInternal and getUserAccountManager use
   * their own keys, and each is looked up on its own.
   */
  public IAccountManager getAccountManager() {
    return AdInjector.getBean(IAccountManager.class);
  }

  public IAlertActionPlanManager getAlertActionPlanManager() {
    // This type goes through getGuiceClass while its neighbours use getBean. Each getter is tied
    // to the lookup written for its type, and moving a type from one lookup to the other changes
    // which method resolves it.
    return AdInjector.getGuiceClass(IAlertActionPlanManager.class);
  }

  public IUserAccountManager getUserAccountManager() {
    return AdInjector.getBean(IUserAccountManager.class);
  }
  
  /**
   * The getter name says Mgr while the returned type is MdsConfigResource, so a search for the
   * type name will not match this method's name.
   */
  public MdsConfigResource getMdsConfigMgr() { return AdInjector.getGuiceClass(MdsConfigResource.class); }

  /**
   * Marked deprecated, so code that still calls it compiles with a deprecation warning. It fetches
   * IAccountManagerInternal through getBean, independently of getAccountManager.
   */
  @Deprecated
  public IAccountManagerInternal getAccountManagerInternal() {
    return AdInjector.getBean(IAccountManagerInternal.class);
  }

  public ISAMLManager getSAMLManager() {
    return AdInjector.getBean(ISAMLManager.class);
  }

  public IAccountConfigurationManager getAccountConfigurationManager() {
    return AdInjector.getBean(IAccountConfigurationManager.class);
  }

  public IFileManager getFileManager() {
    return AdInjector.getBean(IFileManager.class);
  }

  /**
   * Business transaction types are split between lookups. This manager uses getBean, and the BT
   * service and BT segment getters below use getGuiceClass.
   */
  public IBusinessTransactionManager getBusinessTransactionManager() {
    return AdInjector.getBean(IBusinessTransactionManager.class);
  }

  public BtService getBtService() {
    return AdInjector.getGuiceClass(BtService.class);
  }

  public BtSegmentService getBtSegmentService() {
    return AdInjector.getGuiceClass(BtSegmentService.class);
  }

  /**
   * Resolves the same BtDashboardGraphService class as getBTDashboardGraphService. The two getters
   * stay interchangeable only while both keep the same key and the same lookup.
   */
  public BtDashboardGraphService getBusinessTransactionDashboardGraphService() {
    return AdInjector.getGuiceClass(BtDashboardGraphService.class);
  }


  public BtPerformanceService getBTPerformanceService() {
    // Unlike its neighbours, this goes straight to GuiceEJBInjectorHolder's injector with
    // getInstance rather than through AdInjector. A change made to how AdInjector looks up objects
    // does not reach this getter.
    return GuiceEJBInjectorHolder.getInjector().getInstance(BtPerformanceService.class);
  }

    /**
     * Named getBackendService but returns BackendPerformanceRequestStatsService.
     * getBackendFlowmapUiService and getBackendFlowMapService return unrelated types.
     */
    public BackendPerformanceRequestStatsService getBackendService() {
        return AdInjector.getGuiceClass(BackendPerformanceRequestStatsService.class);
    }

  /**
   * Hands out the Internal type as it is, unlike getDeployerConfigManager, which narrows its
   * internal key to a public interface.
   */
  public IFederationEntityMetadataManagerInternal getFederationEntityMetadataManager() {
    return AdInjector.getGuiceClass(IFederationEntityMetadataManagerInternal.class);
  }

  public NodeAgentEnablerDisabler getNodeAgentEnablerDisabler() {
    return AdInjector.getGuiceClass(NodeAgentEnablerDisabler.class);
  }

  public IApplicationManager getApplicationManager() {
    return AdInjector.getBean(IApplicationManager.class);
  }

  public EumMobileNetworkRequestListPageService getEumMobileNetworkRequestListPageService() {
    return AdInjector.getGuiceClass(EumMobileNetworkRequestListPageService.class);
  }

  public IApplicationComponentManager getApplicationComponentManager() {
    return AdInjector.getBean(IApplicationComponentManager.class);
  }

  public IUserManager getUserManager() {
    return AdInjector.getBean(IUserManager.class);
  }

  public IGroupManager getGroupManager() {
    return AdInjector.getBean(IGroupManager.class);
  }

  public IControllerApiClientManager getControllerApiClientManager() {
    return AdInjector.getBean(IControllerApiClientManager.class);
  }

  /**
   * Database monitoring configuration comes through getBean, while the database monitoring UI
   * service and the server dashboard are this locator's own fields.
   */
  public IDBMonitorConfigManager getDBMonitorConfigManager() {
    return AdInjector.getBean(IDBMonitorConfigManager.class);
  }

  public IEventManager getEventManager() {
    return AdInjector.getBean(IEventManager.class);
  }

  public IEventReactorManager getEventReactorManager() {
    return AdInjector.getBean(IEventReactorManager.class);
  }

  public LicenseModules getLicenseModules() {
    // Uses AdInjector's dedicated accessor instead of a class-keyed lookup.
    // getCustomDashboardService and getIdentityManager follow the same pattern.
    return AdInjector.getLicenseModules();
  }

  /**
   * The getter name speaks of an aggregate license validator, but the key and the return type are
   * AggregateValidator, resolved on each call.
   */
  public AggregateValidator getAggregateLicenseValidator() {
    return AdInjector.getGuiceClass(AggregateValidator.class);
  }

  /**
   * The lock object comes from getGuiceClass on each call. Two callers hold the same lock only if
   * that lookup returns the same object both times, and nothing in this class enforces that.
   */
  public MethodCallLock getMethodCallLock() {
    return AdInjector.getGuiceClass(MethodCallLock.class);
  }

  public IEntryMatchPointConfigManager getEntryMatchPointConfigManager() {
    return AdInjector.getBean(IEntryMatchPointConfigManager.class);
  }

  public CustomDashboardService getCustomDashboardService() {
    return AdInjector.getCustomDashboardService();
  }

  public WidgetDataService getWidgetDataService() {
    return AdInjector.getGuiceClass(WidgetDataService.class);
  }

  public EntitySelectorService getEntitySelectorService() {
    return AdInjector.getGuiceClass(EntitySelectorService.class);
  }

  public IRuleScheduleManager getRuleScheduleManager() {
    return AdInjector.getBean(IRuleScheduleManager.class);
  }

  public IInfoPointGathererConfigManager getInfoPointGathererConfigManager() {
    return AdInjector.getBean(IInfoPointGathererConfigManager.class);
  }

  public ILDAPConfigurationManager getLDAPConfigurationManager() {
    return AdInjector.getBean(ILDAPConfigurationManager.class);
  }

  public ILDAPConnector getLDAPConnector() {
    return AdInjector.getBean(ILDAPConnector.class);
  }

  public IAccountRoleManager getAccountRoleManager() {
    return AdInjector.getBean(IAccountRoleManager.class);
  }

  public IWarRoomManager getWarRoomManager() {
    return AdInjector.getBean(IWarRoomManager.class);
  }

  public IDashboardManager getDashboardManager() {
    return AdInjector.getBean(IDashboardManager.class);
  }

  /**
   * The getter name adds Stats while the type is IApplicationPerformanceService, so a search for
   * callers has to use both names.
   */
  public IApplicationPerformanceService getApplicationPerformanceStatsService() {
    return AdInjector.getGuiceClass(IApplicationPerformanceService.class);
  }

  public IAnalyticsDashboardManager getAnalyticsDashboardManager() {
    return AdInjector.getBean(IAnalyticsDashboardManager.class);
  }

  public IAnalyticsAccessFilterManager getAnalyticsAccessFilterManager() {
    return AdInjector.getBean(IAnalyticsAccessFilterManager.class);
  }

  /**
   * Two access types have close names. This getter returns IAnalyticsDataAccessManager from the
   * beans package, and the next returns IAnalyticsDataAccessHelper even though its getter name
   * ends in Manager.
   */
  public IAnalyticsDataAccessManager getAnalyticsDataAccessManager() {
    return AdInjector.getBean(IAnalyticsDataAccessManager.class);
  }

  public IAnalyticsDataAccessHelper getAnalyticsDataAccessHelperManager() {
    return AdInjector.getBean(IAnalyticsDataAccessHelper.class);
  }

  public IAnalyticsSavedSearchManager getAnalyticsSavedSearchManager() {
    return AdInjector.getBean(IAnalyticsSavedSearchManager.class);
  }

  public IAnalyticsLogSourceConfigManager getAnalyticsLogSourceConfigManager() {
    return AdInjector.getBean(IAnalyticsLogSourceConfigManager.class);
  }

  public IAnalyticsAgentManager getAnalyticsAgentManager() {
    return AdInjector.getBean(IAnalyticsAgentManager.class);
  }

  public IAnalyticsAgentScopeManager getAnalyticsAgentScopeManager() {
    return AdInjector.getBean(IAnalyticsAgentScopeManager.class);
  }

  /**
   * The getter name uses the singular Report while the interface is IScheduledReportsManager.
   */
  public IScheduledReportsManager getScheduledReportManager() {
    return AdInjector.getBean(IScheduledReportsManager.class);
  }

  /**
   * This getter and the four after it all use getGuiceClass, and three of those five return REST
   * resource classes rather than manager interfaces.
   */
  public ISimApplicationManager getSimApplicationManager() {
    return AdInjector.getGuiceClass(ISimApplicationManager.class);
  }

  public ISimMachineIdToNodeIdMapper getSimMachineIdToNodeIdMapper() {
    return AdInjector.getGuiceClass(ISimMachineIdToNodeIdMapper.class);
  }

  public SimMachinesUserResource getSimMachinesUserResource() {
    return AdInjector.getGuiceClass(SimMachinesUserResource.class);
  }

  public SimHealthResource getSimHealthResource() {
    return AdInjector.getGuiceClass(SimHealthResource.class);
  }

  public SimMetricDataResource getSimMetricDataResource() {
    return AdInjector.getGuiceClass(SimMetricDataResource.class);
  }

  public MetricBrowserService getMetricBrowser() {
    return AdInjector.getGuiceClass(MetricBrowserService.class);
  }

  /**
   * The incident manager and incident query service come from separate getGuiceClass lookups, so
   * changing one binding leaves the other as it was.
   */
  public IncidentManager getIncidentManager() {
    return AdInjector.getGuiceClass(IncidentManager.class);
  }

  public IncidentQueryService getIncidentQueryService() {
    return AdInjector.getGuiceClass(IncidentQueryService.class);
  }

  public IDeployerConfigurationManager getDeployerConfigManager() {
    // Resolves the internal type DeployerConfigurationManagerInternal but returns it as
    // IDeployerConfigurationManager. Callers of this getter see only the public interface. This
    // compiles only while the internal type stays assignable to the returned one.
    return AdInjector.getGuiceClass(DeployerConfigurationManagerInternal.class);
  }

  public IDeployerEnvironmentManager getDeployerEnvironmentManager() {
    // Same pattern as getDeployerConfigManager. The key is the internal
    // DeployerEnvironmentManagerInternal and the result is handed out as
    // IDeployerEnvironmentManager.
    return AdInjector.getGuiceClass(DeployerEnvironmentManagerInternal.class);
  }

  public IComponentTypeManager getComponentTypeManager() {
    return AdInjector.getBean(IComponentTypeManager.class);
  }

  public IEUMManager getEUMManager() {
    return AdInjector.getBean(IEUMManager.class);
  }

  /**
   * This getter keys on the public IApplicationDiagnosticDataManager, and
   * getApplicationDiagnosticDataManagerIternal keys on the Internal type. Both use getBean, and
   * this class does not tie their results together.
   */
  public IApplicationDiagnosticDataManager getApplicationDiagnosticDataManager() {
    return AdInjector.getBean(IApplicationDiagnosticDataManager.class);
  }

  public AgentOperationService getAgentOperationService() {
    return AdInjector.getGuiceClass(AgentOperationService.class);
  }

  /**
   * The method name is spelled Iternal, and callers must use that spelling.
   */
  public IApplicationDiagnosticDataManagerInternal getApplicationDiagnosticDataManagerIternal() {
    return AdInjector.getBean(IApplicationDiagnosticDataManagerInternal.class);
  }


  public IMobileApplicationManager getMobileApplicationManager() {
    return AdInjector.getBean(IMobileApplicationManager.class);
  }

  /**
   * Returns the internal type IEUMCloudManagerInternal even though the getter name has no Internal
   * suffix.
   */
  public IEUMCloudManagerInternal getEUMCloudManager() {
    return AdInjector.getBean(IEUMCloudManagerInternal.class);
  }

  public AnalyticsCrashDashboardManager getAnalyticsCrashDashboardManager() {
    return AdInjector.getGuiceClass(AnalyticsCrashDashboardManager.class);
  }

  /**
   * The public policy manager uses getBean while getPolicyManagerInternal uses getGuiceClass, so
   * the two policy types are resolved by different lookups.
   */
  public IPolicyManager getPolicyManager() {
    return AdInjector.getBean(IPolicyManager.class);
  }

  public IPolicyManagerInternal getPolicyManagerInternal() {
    return AdInjector.getGuiceClass(IPolicyManagerInternal.class);
  }

  public IUIManager getUIManager() {
    // The lookup key is IUIManagerInternal but the return type is IUIManager. The cast is checked
    // at run time and throws ClassCastException if the bound object does not implement IUIManager.
    // Changing either type means confirming the bound object still implements both.
    return (IUIManager) AdInjector.getBean(IUIManagerInternal.class);
  }

  public IAnalyticsClientProvider getAnalyticsClientProvider() {
    return AdInjector.getBean(IAnalyticsClientProvider.class);
  }

  public AnalyticsScheduledQueryRequestManager getAnalyticsScheduledQueryRequestManager() {
    return AdInjector.getBean(AnalyticsScheduledQueryRequestManager.class);
  }

  /**
   * Resolved through getGuiceClass, while the analytics getters just before and after it use
   * getBean.
   */
  public ApiKeyManager getApiKeyManager() {
    return AdInjector.getGuiceClass(ApiKeyManager.class);
  }

  public IAnalyticsFeatureManager getAnalyticsFeatureManager() {return AdInjector.getBean(IAnalyticsFeatureManager.class);}

  /**
   * The getter name uses the singular Metric while the interface is IHealthMetricsManager.
   */
  public IHealthMetricsManager getHealthMetricManager() {return AdInjector.getBean(IHealthMetricsManager.class);}

  public IMetricBaselineManager getMetricBaselineManager() {return AdInjector.getBean(IMetricBaselineManager.class);}

  public IMetricQueryManager getMetricQueryManager() {return AdInjector.getBean(IMetricQueryManager.class);}

    public IServiceEndpointManager getServiceEndpointManager() {return AdInjector.getBean(IServiceEndpointManager.class);}

    public IServiceEndpointConfigManager getServiceEndpointConfigManager() {return AdInjector.getBean(IServiceEndpointConfigManager.class);}

  /**
   * Named for request segments, but the key and the return type are IRequestDataManager.
   */
  public IRequestDataManager getRequestSegmentManager() {return AdInjector.getBean(IRequestDataManager.class);}

  public IProcessSnapshotManager getProcessSnapshotManager() {return AdInjector.getBean(IProcessSnapshotManager.class);}

  public ITopSummaryStatsReader getTopSummaryStatsReader() {return AdInjector.getBean(ITopSummaryStatsReader.class);}

  public IDBServerMetricQueryManager getDBServerMetricQueryManager() {return AdInjector.getBean(IDBServerMetricQueryManager.class);}

  public IDBMonService getDBMonService() {return AdInjector.getBean(IDBMonService.class);}

  /**
   * This asks for the implementation class BTDiscoveryManagerImpl, not the BTDiscoveryManager
   * interface, so the object returned is always an instance of that class. Callers still see only
   * the interface type.
   */
  public BTDiscoveryManager getTransactionDiscoveryManager() {return AdInjector.getGuiceClass(BTDiscoveryManagerImpl.class);}

  public IMachineSnapshotManager getMachineSnapshotManager() {return AdInjector.getBean(IMachineSnapshotManager.class);}

  public IAgentManager getAgentManager() {return AdInjector.getBean(IAgentManager.class);}

  /**
   * Same internal-key pattern. The lookup asks for IAnalyticsDynamicServiceConfigManagerInternal
   * and returns it as IAnalyticsDynamicServiceHierarchicalConfigManager, so the two types must
   * stay assignable.
   */
  public IAnalyticsDynamicServiceHierarchicalConfigManager getAnalyticsDynamicServiceHierarchicalConfigManager() { return AdInjector.getBean(IAnalyticsDynamicServiceConfigManagerInternal.class); }

  /**
   * The machine instance and machine snapshot managers use getBean, while MachineResource further
   * down uses getGuiceClass.
   */
  public IMachineInstanceManager getMachineInstanceManager() {return AdInjector.getBean(IMachineInstanceManager.class);}

  public ITransientEventManager getTransientEventManager() {return AdInjector.getBean(ITransientEventManager.class);}

  public IControllerAuditQueryManager getControllerAuditQueryManager() { return AdInjector.getBean(IControllerAuditQueryManager.class);}

  public IJMXEntityManager getJMXEntityManager() {return AdInjector.getBean(IJMXEntityManager.class);}

  /**
   * These MDS getters name a service but return resource types: TierResource here, and dual-write
   * resources for applications and accounts below.
   */
  public TierResource getMdsTierService() {
    return AdInjector.getGuiceClass(TierResource.class);
  }

  public MdsApplicationDualWriteResource getMdsApplicationService() {
    return AdInjector.getGuiceClass(MdsApplicationDualWriteResource.class);
  }

  public MdsAccountDualWriteResource getMdsAccountService() {
    return AdInjector.getGuiceClass(MdsAccountDualWriteResource.class);
  }

  public IIdentityManager getIdentityManager() {
    return AdInjector.getIdentityManager();
  }

  /**
   * MdsFlags, MdsConfigResource and MdsMappingRowManager are each fetched through getGuiceClass
   * when asked for, and none is held by the locator.
   */
  public MdsFlags getMdsFlags() {
    return AdInjector.getGuiceClass(MdsFlags.class);
  }

  public BTFlowMapService getBTFlowMapService() {
    return AdInjector.getGuiceClass(BTFlowMapService.class);
  }

  /**
   * The license getters are named Resource but return the ResourceBridge classes, each resolved
   * through getGuiceClass.
   */
  public EnterpriseLicenseResourceBridge getEnterpriseLicenseResource() { return AdInjector.getGuiceClass(EnterpriseLicenseResourceBridge.class); }

  public LicenseRuleResourceBridge getLicenseRuleResource() { return AdInjector.getGuiceClass(LicenseRuleResourceBridge.class); }

  public LicenseUsageResourceBridge getLicenseUsageResource() { return AdInjector.getGuiceClass(LicenseUsageResourceBridge.class); }

  public LicenseLimitResourceBridge getLicenseLimitResource() {
    return AdInjector.getGuiceClass(LicenseLimitResourceBridge.class);
  }

  /**
   * ApplicationResource and MachineResource are topology resources, distinct from
   * getApplicationManager and getMachineInstanceManager, which use getBean with manager
   * interfaces.
   */
  public ApplicationResource getApplicationResource() {
    return AdInjector.getGuiceClass(ApplicationResource.class);
  }

  public MachineResource getMachineResource() { return AdInjector.getGuiceClass(MachineResource.class); }
    /**
     * Six flowmap data services, for snapshot, application, tier, backend, node and account, each
     * resolved through getGuiceClass. The BT flowmap data service is fetched separately by
     * getBTFlowMapService.
     */
    public SnapshotFlowMapService getSnapshotFlowMapService() { return AdInjector.getGuiceClass(SnapshotFlowMapService.class);}

    public ApplicationFlowMapService getApplicationFlowMapService() {return AdInjector.getGuiceClass(ApplicationFlowMapService.class);}

    public TierFlowMapService getTierFlowMapService() {return AdInjector.getGuiceClass(TierFlowMapService.class);}

    public BackendFlowMapService getBackendFlowMapService() {return AdInjector.getGuiceClass(BackendFlowMapService.class);}

    public NodeFlowMapService getNodeFlowMapService() {return AdInjector.getGuiceClass(NodeFlowMapService.class);}

    public AccountFlowMapService getAccountFlowMapService() {return AdInjector.getGuiceClass(AccountFlowMapService.class);}

  public EntitySearchResource getEntitySearchResource() { return AdInjector.getGuiceClass(EntitySearchResource.class); }

  public EntitySearchMigrationResource getEntitySearchMigrationResource() { return AdInjector.getGuiceClass(EntitySearchMigrationResource.class); }

  /**
   * This locator keeps no reference to the cache it returns; every call goes back to
   * getGuiceClass.
   */
  public IMetadataCache getMetadataCache() { return AdInjector.getGuiceClass(IMetadataCache.class); }
  public MdsMappingRowManager getMdsMappingRowManager() { return AdInjector.getGuiceClass(MdsMappingRowManager.class); }

  public ICustomActionManager getCustomActionManager() {
    return AdInjector.getBean(ICustomActionManager.class);
  }

  public IWorkflowManager getWorkflowManager() {
    return AdInjector.getBean(IWorkflowManager.class);
  }

  /*
   * To get Business Journey Manager
   */
  public BizJourneyManager getBizJourneyManager() {
    // Uses getGuiceClass, as do the SLM and auto data collection getters that follow, while most
    // analytics managers above use getBean.
    return AdInjector.getGuiceClass(BizJourneyManager.class);
  }

  /*
   * To get SlmPerformanceConfigManager
   */
  public SlmPerformanceConfigManager getSlmPerformanceConfigManager() {
    return AdInjector.getGuiceClass(SlmPerformanceConfigManager.class);
  }

  /*
   * To get AutoDataCollectorManager
   */
  public AnalyticsAutoDataCollectionManager getAutoDataCollectorManager() {
    // Returns AnalyticsAutoDataCollectionManager; the getter name says Collector while the type
    // says Collection.
    return AdInjector.getGuiceClass(AnalyticsAutoDataCollectionManager.class);
  }


  /**
   * Static, so a caller can resolve a bean without going through instance(). That path never runs
   * the constructor and never builds the UI service objects held in the fields. It forwards to the
   * same AdInjector.getBean the instance getters use. Because it returns T with no cast, that call
   * already yields the requested type.
   */
  public static <T> T getBean(Class<T> klass) {
        return AdInjector.getBean(klass);
    }

  public MobileScorecardUiService getMobileScorecardUiService() {
    return mobileScorecardUiService;
  }

  public MobileRequestListUiService getMobileRequestListUiService() {
    return mobileRequestListUiService;
  }

  /**
   * The single-page UI service; the page list service below is a separate object built later in
   * the constructor.
   */
  public PageUiService getPageUiService() {
    return pageUiService;
  }

  // eum web
  public PageListUiService getPageListUiService() {
    return pageListUiService;
  }

  /**
   * Returns the concrete DBServerDashboardUiServiceImpl, which was assembled with objects from
   * DbMonUiServiceLocator rather than with this locator.
   */
  public DBServerDashboardUiServiceImpl getDbServerDashboardUiService() {
    return dbServerDashboardUiService;
  }

  public GeoDashboardUiService getGeoDashboardUiService() {
    return geoDashboardUiService;
  }

  public BrowserRUMConfigUiService getBrowserRUMConfigUiService() {
    return browserRUMConfigUiService;
  }

  /**
   * Close in name to getSlmPerformanceConfigManager, but this returns the locator's own UI object,
   * while that one resolves SlmPerformanceConfigManager on each call.
   */
  public AnalyticsSlmPerfConfigsUiService getAnalyticsSlmPerfConfigsUiService() {
    return analyticsSlmPerfConfigsUiService;
  }

  public SnapshotUiService getSnapshotUiService() {
    return snapshotUiService;
  }
  /**
   * Same lookup as getBusinessTransactionDashboardGraphService; either getter can be used.
   */
  public BtDashboardGraphService getBTDashboardGraphService() {
    return AdInjector.getGuiceClass(BtDashboardGraphService.class);
  }

  public ActionSuppressionWindowService getActionSuppressionWindowService() {
    return AdInjector.getGuiceClass(ActionSuppressionWindowService.class);
  }

  public IControllerRequestContextService getRequestContextService() {
    return AdInjector.getGuiceClass(IControllerRequestContextService.class);
  }

  public ActionService getActionService() {
    return AdInjector.getGuiceClass(ActionService.class);
  }

  /**
   * There are two baseline lookups, the metadata service here and the data reader below, both per
   * call. getBaselineUiService returns the locator's own UI object, and getMetricBaselineManager
   * uses getBean.
   */
  public MetricBaselineService getMetricBaselineService() {
    return AdInjector.getGuiceClass(MetricBaselineService.class);
  }

  public MetricBaselineDataReaderService getMetricBaselineDataReaderService() {
    return AdInjector.getGuiceClass(MetricBaselineDataReaderService.class);
  }
  
  public EntityLivenessTracker getEntityLivenessTracker() { return AdInjector.getGuiceClass(EntityLivenessTracker.class); }

  /**
   * Builds every service field that has no initializer at its declaration. The four with
   * initializers already exist before this body runs, because Java runs field initializers first.
   * Each construction makes a complete new set of UI service objects, so two locators never share
   * them. Code expecting the shared set must use instance() rather than calling this directly.
   */
  public UiServiceLocator() {
        // Statements run top to bottom. Only the database server dashboard construction below
        // takes arguments, so the order of the other statements decides only when each constructor
        // runs.
        appTitleBarUiService = new AppTitleBarUiServiceImpl();
        applicationUiService = new ApplicationUiServiceImpl();
        // CustomDashboardUiService has no Impl suffix, yet it is instantiated directly here, so it
        // is a concrete class.
        customDashboardUiService = new CustomDashboardUiService();
        dashboardTemplateUiService = new DashboardTemplateUiService();
        metricBrowserUiService = new MetricBrowserUiService();
        dbMonitoringUiService = new DbMonitoringUiServiceImpl();
        // The field is typed as the BaselineUiService interface, so only that interface reaches
        // callers even though BaselineUiServiceImpl is stored.
        baselineUiService = new BaselineUiServiceImpl();
        eumApplicationsUiService = new EUMApplicationsUiService();
        accountFlowmapUiService = new AccountFlowmapUiService();
        applicationFlowmapUiService = new ApplicationFlowmapUiService();
        componentFlowmapUiService = new ComponentFlowmapUiService();
        nodeFlowmapUiService = new NodeFlowmapUiService();
        backendFlowmapUiService = new BackendFlowmapUiService();
        // Built last of the flowmap UI services, even though its field is declared third among
        // them.
        btFlowmapUiService = new BTFlowmapUiService();
        // Stored through the SnapshotUiService field type, so getSnapshotUiService exposes only
        // the interface methods of this implementation.
        snapshotUiService = new SnapshotUiServiceImpl();
        browserSnapshotListUiService = new BrowserSnapshotListUiService();
        entityUiService = new EntityUiService();
        mobileScorecardUiService = new MobileScorecardUiService();
        mobileRequestListUiService = new MobileRequestListUiService();
        pageUiService = new PageUiService();
        analyticsCrashDashboardUiService = new AnalyticsCrashDashboardUiService();
        // The database server dashboard, its health fetcher and its permission checker each
        // receive DbMonUiServiceLocator.instance(). That method is called three times here, and
        // whether the three objects share one locator depends on it returning the same object each
        // time.
        dbServerDashboardUiService = new DBServerDashboardUiServiceImpl(new DatabaseHealthFetcher(DbMonUiServiceLocator.instance()),
                                                                DbMonUiServiceLocator.instance(), new DbMonPermissionChecker(DbMonUiServiceLocator.instance()));
        pageListUiService = new PageListUiService();
        geoDashboardUiService = new GeoDashboardUiService();
        analyticsSlmPerfConfigsUiService = new AnalyticsSlmPerfConfigsUiService();
        // If any constructor call above throws, the locator is never completed and instance()
        // leaves its static field null, so the next call to instance() tries the whole
        // construction again.
        browserRUMConfigUiService = new BrowserRUMConfigUiService();
    }
}
