package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.controller.api.licensing.EUMUnifiedLicenseUsageData;
import com.appdynamics.dis.adds.ADDType;
import com.appdynamics.dis.services.MetricProcessingMode;
import com.appdynamics.eum.client.EUMClient;
import com.appdynamics.eum.credentials.BasicAuthCredentials;
import com.appdynamics.eum.credentials.Credentials;
import com.appdynamics.eum.dis.core.add.EUMCloudADDProcessor;
import com.appdynamics.eum.dis.core.add.EUMCloudManagerADDHelper;
import com.appdynamics.eum.dis.core.concurrent.NumberOfWorkerThreadsHelper;
import com.appdynamics.eum.dis.core.concurrent.TimeSkewAdjuster;
import com.appdynamics.eum.dis.core.exception.EUMCloudErrorResponseException;
import com.appdynamics.eum.dis.core.log.EUMLoggerHelper;
import com.appdynamics.eum.dis.core.metadata.RegAppInfoManager;
import com.appdynamics.eum.dis.core.metadata.convert.ADDConvertHelper;
import com.appdynamics.eum.dis.core.meter.EUMADDMeter;
import com.appdynamics.eum.dis.core.meter.EumADDsCounting;
import com.appdynamics.eum.dis.core.meter.EumMetricCountHelper;
import com.appdynamics.eum.dis.core.metric.EUMCloudMetricDownloadManager;
import com.appdynamics.eum.dis.core.metric.task.MetricIngestionTask;
import com.appdynamics.eum.dis.core.rpc.eumcloud.DownloadTaskShutdownContext;
import com.appdynamics.eum.dis.core.rpc.eumcloud.EUMDownloadMetricClientProvider;
import com.appdynamics.eum.dis.core.rpc.eumcloud.RESTClient;
import com.appdynamics.eum.dis.core.rpc.eumcloud.RESTClientException;
import com.appdynamics.eum.dis.core.rpc.eumcloud.RESTClientHttpErrorException;
import com.appdynamics.eum.dis.guice.EUMDisInjectorHolder;
import com.appdynamics.eum.dis.metadata.api.AIPADDService;
import com.appdynamics.eum.dis.metadata.api.AIPConfigService;
import com.appdynamics.eum.dis.metadata.api.AIPLicenseService;
import com.appdynamics.eum.dto.EUMBTCorrelationItems;
import com.appdynamics.eum.dto.EUMEventItems;
import com.appdynamics.eum.dto.EUMLicense;
import com.appdynamics.eum.dto.configuration.EUMApplicationConfiguration;
import com.appdynamics.eum.dto.mobile.EUMMobileApplication;
import com.appdynamics.eum.dto.mobile.EUMMobileApplications;
import com.appdynamics.eum.dto.registration.EUMEventServiceKey;
import com.appdynamics.eum.dto.registration.EUMGetResourceTiming;
import com.appdynamics.eum.dto.registration.EUMGetResourceTimingViolations;
import com.appdynamics.eum.dto.web.EUMResetResourceTimingConfig;
import com.appdynamics.eum.dto.web.EUMResourceTimingConfig;
import com.appdynamics.eum.platform.geomap.api.GeoMappingQuery;
import com.appdynamics.eum.platform.geomap.api.GeoMappingResult;
import com.appdynamics.eum.platform.geomap.api.GeoMappingResults;
import com.appdynamics.eum.platform.license.dto.EUMUnifiedLicenseUsage;
import com.appdynamics.eum.rest.client.JaxRsClient;
import com.appdynamics.eum.rest.client.ProxyInformationBuilder;
import com.appdynamics.eum.rest.client.exception.ConcurrentUpdateException;
import com.appdynamics.eum.rest.client.exception.UserErrorClientException;
import com.appdynamics.eum.rest.dto.Pageable;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeSnapshot;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudMobileAppConfig;
import com.appdynamics.eumcloud.event.dto.EUMCloudEventDataItem;
import com.appdynamics.eumcloud.event.dto.EUMCloudSynthEvents;
import com.appdynamics.eumcloud.event.dto.EUMCloudSynthMeasurementId;
import com.appdynamics.eumcloud.rta.dto.RTAConfig;
import com.appdynamics.eumcloud.rta.dto.Violation;
import com.appdynamics.eumcloud.rta.dto.ViolationType;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthAccountLimit;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthConfiguration;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthDeviceEmulationProfile;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthMeasurementSpec;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthNetworkProfile;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthPAScheduleUtilization;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthScheduleConfig;
import com.appdynamics.eumcloud.synthetic.EUMSyntheticEventStatus;
import com.appdynamics.eumcloud.util.EUMCloudEventConstants;
import com.appdynamics.licensing.model.AccountLicenseModuleBuilder;
import com.appdynamics.licensing.model.EUMLicenseModuleHelper;
import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metric.query.IMetricDataWriter;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseModel;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.appdynamics.platform.services.time.SystemTime;
import com.appdynamics.synthetic.SynthCredential;
import com.appdynamics.synthetic.SynthCredentialSortField;
import com.appdynamics.synthetic.client.SynthRequestValidationException;
import com.appdynamics.synthetic.mapper.SynthDTOMapper;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.primitives.Ints;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandProperties;
import com.netflix.hystrix.HystrixThreadPoolProperties;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.FilterProperty;
import com.fenvetra.ee.controller.api.dto.LicenseUsage;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventDetails;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventGroups;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventReportData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCrashDetailsData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileMobileAppBuildData;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.ui.IEUMManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.db.EumSnapshotCorrelationQueueEntry;
import com.fenvetra.ee.controller.beans.agent.db.RequestMemoryDataStore;
import com.fenvetra.ee.controller.beans.agent.event.EventInternalHelper;
import com.fenvetra.ee.controller.beans.agent.event.IEventDataWriter;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.agent.event.IEventReceiver;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.EUMConfigurationEntity;
import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.util.JavaLogging.JavaLogger;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;

import org.apache.commons.lang.StringUtils;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * {@link IEUMCloudManagerInternal EUM Cloud Manager}.
 *
 */
@Stateless
@Local(IEUMCloudManagerInternal.class)
@Interceptors(GuiceInterceptor.class)
public class EUMCloudManagerBean extends AControllerSessionBean implements
    IEUMCloudManagerInternal {
  /**
   * Shared by all instances; iLogger wraps the same logger for APIs that take an ILogger, such as
   * eventReceiver.saveEvents and the internal error reporters' dispatchSummaryEvent.
   */
  private static final Logger logger = Logger.getLogger(EUMCloudManagerBean.class.getName());
  private static final ILogger iLogger = new JavaLogger(logger);

  // if we don't hear back from the cloud in this amount of time, don't update the time skew.
  public static long MAX_TIME_SKEW_DELAY = 2000;

  // depending on this flag the cloud data download will be enabled or disabled
  private static volatile boolean eumCloudDataDownloadEnabled=false;

  /**
   * One EUMInternalErrorEventReporter per application id, created on first use in
   * reportEumInternalError and drained by dispatchEUMInternalErrorEvent. Being static, it collects
   * errors from every bean instance in one place.
   */
  private static ConcurrentMap<Long,EUMInternalErrorEventReporter> eumInternalErrorEventReporterMap = new ConcurrentHashMap<Long,EUMInternalErrorEventReporter>();

  /**
   * Static so the registered-application state it keeps survives the pooling and destruction of
   * individual bean instances. Every registration, lookup and invalidation method in this class
   * delegates to this single instance.
   */
  private static EUMCloudRegistrationManager eumCloudRegistrationManager = new EUMCloudRegistrationManager(
      ControllerFlags.getInstance(), ClockUtils.SYSTEM_CLOCK);
  private EUMCloudMetricDownloadManager eumCloudMetricDownloadManager;
  /**
   * Static cache of cloud capabilities (synthetic, on-demand synthetic, sessions), filled through
   * the capabilities client and refreshed by refreshCloudConfiguration.
   */
  private static final CloudConfigurationStore configStore = new CloudConfigurationStore();
  /**
   * Set in postConstruct from configuration; when true, reportEumInternalError drops errors
   * instead of queueing summary events.
   */
  private boolean multiTenantController;

  /**
   * Source of the EUM cloud ADDs used to build include and exclude lists, of the SYNTH_JOB_REF
   * entries that gate synthetic downloads, and of the actual exclude and un-exclude writes.
   */
  @EJB
  private IApplicationDiagnosticDataManagerInternal addMgr;

  @EJB
  private IMetricDataWriter metricDataWriter;
  @EJB
  private IMetricQueryManagerInternal metricMgr;
  @EJB
  private IEventReceiver eventReceiver;
  @EJB
  private IEventDataWriter eventWriter;
  @EJB
  private IEventManagerInternal eventMgr;
  @EJB
  private IApplicationManagerInternal applicationMgr;
  @EJB
  private IMobileApplicationManagerInternal mobileApplicationMgr;
  /**
   * Used only for the bulk edit-permission check over ADD ids in doIncludeExclude.
   */
  @EJB
  private IEUMManager eumMgr;
  @EJB
  private IConfigurationManagerInternal configMgr;
  @Inject
  private AccountDao accountDao;
  @Inject
  private ApplicationDao applicationDao;
  /**
   * Per-account license module store: read by the license checks and written by
   * updateEUMLicenseModule and refreshEUMLicenseModule.
   */
  @Inject
  private LicenseModules licenseModules;
  @EJB
  private IAccountManagerInternal accountManager;
  @Inject
  private EumEventTrackingHelper eumEventTrackingHelper;
  
  /**
   * Supplies the createdOn stamp given to every LicenseUsage record built in one
   * getEumLicenseUsage call.
   */
  @Inject
  private SystemTime systemTime;

  /**
   * the client that should be used to access the cloud. It is recreated when the configured hosts change.
   */
  protected static volatile EUMClient eumClient;

  private static volatile EUMClient downloadMetricDataClient;
  
  /**
   * Each EUMClient field below is built on demand by its own getter with its own timing settings
   * and connection count, and rebuilt whenever shouldCreateEUMClient finds that the configured
   * hosts or the on-premises synthetic setting no longer match it.
   */
  private static volatile EUMClient downloadEventDataEumClient;
  private static volatile EUMClient downloadCrashAlertEventDataClient;

  /**
   * client used to download synthetic events.
   */
  protected static volatile EUMClient downloadSynthEventClient;
  
  /**
   * Used for registration, the current-time request in timeSkew and application configuration
   * uploads.
   */
  private static volatile EUMClient registrationEUMClient;
  
  /**
   * Short-timeout client used only for capability checks and configuration refreshes through
   * configStore.
   */
  private static volatile EUMClient capabilitiesEumClient;
  
  // an eum client to use to upload the bt info
  private static volatile EUMClient btInfoUploadClient;
  
  /**
   * Built against the screenshot host setting instead of the EUM cloud host; it serves only mobile
   * screenshot tiles.
   */
  private static volatile EUMClient screenshotServiceClient;
  /**
   * One SyntheticManager, static and shared by all instances, handles schedule, screenshot,
   * profile, configuration and credential calls.
   */
  private static final SyntheticManager syntheticManager = new SyntheticManager(new SynthDTOMapper());

  /**
   * The statics from here to regAppInfoManager are filled only by initEumDis. Until it has run
   * they stay null, so license checks, ADD metering, thread-count sizing and synthetic ADD
   * registration cannot work.
   */
  private static AIPADDService addService;

  private static AIPConfigService configService;
  /**
   * Package-visible so tests can put in their own license service; isLicenseExpiredOrDeleted
   * depends on it.
   */
  @VisibleForTesting
  static AIPLicenseService licenseService;
  private static EumMetricCountHelper eumMetricCountHelper;
  private static EUMADDMeter eumADDMeter;
  private static EUMLoggerHelper eumLoggerHelper;
  private static EUMDownloadMetricClientProvider eumClientProvider;
  private static EUMCloudADDProcessor eumCloudADDProcessor;
  private static RegAppInfoManager regAppInfoManager;

  /**
   * Runs after the container injects the EJBs, because configMgr must be present. It also replaces
   * the static eumLoggerHelper, so the most recently built instance sets the helper for all
   * instances.
   */
  @Override
  public void postConstruct() {
    super.postConstruct();
    multiTenantController = configMgr.isControllerMultiTenant();
    eumLoggerHelper = new EUMLoggerHelper(logger);
  }

  /**
   * Pulls each DIS service from the Guice injector held by EUMDisInjectorHolder. The chained &&
   * stops at the first missing injector or null service and throws IllegalStateException, so a
   * failure can leave the services before it assigned and those after it untouched. Call it once
   * the DIS Guice graph exists and before any download, license or ADD work.
   */
  public static void initEumDis(){
    Optional<Injector> injector = EUMDisInjectorHolder.getInjector();
    if(!(injector.isPresent()
        && (addService = injector.get().getInstance(AIPADDService.class)) != null
        && (configService = injector.get().getInstance(AIPConfigService.class)) != null
        && (licenseService = injector.get().getInstance(AIPLicenseService.class)) != null
        && (eumMetricCountHelper = injector.get().getInstance(EumMetricCountHelper.class)) != null
        && (eumCloudADDProcessor = injector.get().getInstance(EUMCloudADDProcessor.class)) != null
        && (eumADDMeter = injector.get().getInstance(EUMADDMeter.class)) != null
        && (eumCloudADDProcessor = injector.get().getInstance(EUMCloudADDProcessor.class)) != null
        && (eumClientProvider = injector.get().getInstance(EUMDownloadMetricClientProvider.class)) != null
        && (regAppInfoManager = injector.get().getInstance(RegAppInfoManager.class)) != null)) {
      throw new IllegalStateException("EUM DIS guice graph has not initialized");
    }
  }

  /**
   * Each host getter reads configMgr on every call, so shouldCreateEUMClient compares cached
   * clients against the current setting and sees a host change on the next request.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public String getEUMCloudHostName() {
    return configMgr.getEumCloudHostName();
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public String getEumSyntheticShepherdHostName() {
    return configMgr.getEumSyntheticShepherdHostName();
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public String getEumSyntheticSchedulerHostName() {
    return configMgr.getEumSyntheticSchedulerHostName();
  }

  /**
   * True means synthetic calls go without a path prefix: createEUMClient adds "/synthetic" only
   * when this is false.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isEumSyntheticOnpremInstallation() {
    return configMgr.isEumSyntheticOnpremInstallation();
  }

  /**
   * No-argument constructor used by the EJB container, whose fields are then injected before
   * postConstruct.
   */
  public EUMCloudManagerBean() {
    super();
  }

  /**
   * Constructor for tests that bypass injection. It also writes the static eumClient and
   * eumLoggerHelper, so it affects every instance in the JVM, and it sets the inherited
   * configManager to the same object as configMgr.
   */
  public EUMCloudManagerBean(SystemTime systemTime,
      LicenseModules licenseModules, IApplicationManagerInternal applicationMgr,
      IConfigurationManagerInternal configMgr, EUMClient client, EUMLoggerHelper eumLoggerHelper,
      IAccountManagerInternal accountManager,
      EumEventTrackingHelper eumEventTrackingHelper) {
    super();
    this.licenseModules = licenseModules;
    this.applicationMgr = applicationMgr;
    this.configMgr = configMgr;
    this.systemTime = systemTime;
    eumClient = client;
    EUMCloudManagerBean.eumLoggerHelper = eumLoggerHelper;
    this.accountManager = accountManager;
    this.eumEventTrackingHelper = eumEventTrackingHelper;
    this.configManager = configMgr;
  }

  /**
   * Returns an empty list when the account has no EUM license key or EUM account name, has no
   * EUM-enabled application, the check fails, or the cloud license cannot be fetched. Otherwise
   * one LicenseUsage is built per licensed module from the cloud's state (consumed, allocated) and
   * terms (units).
   */
  @Override
  public Collection<LicenseUsage> getEumLicenseUsage(Account account) {
    if (StringUtils.isEmpty(account.getEumCloudLicenseKey())
        || StringUtils.isEmpty(account.getEumAccountName())) {
      logger.log(Level.FINE, "No EUM account is associated with account " + account.getName());
      return Collections.emptyList();
    }

    // A ServerException from the EUM-app lookup is treated like having no EUM application: it is
    // logged and nothing is reported.
    try {
      if (!eumEnabledForAnyApplication(account)) {
        return Collections.emptyList();
      }
    } catch (ServerException se) {
      logger.log(Level.WARNING, "Unable to check if EUM is enabled" +
          " for any applications in account ", account.getName());
      return Collections.emptyList();
    }
    Optional<EUMLicense> eumLicenseOptional = fetchEUMLicenseUsageAndTermsForAccount(account);
    if (eumLicenseOptional.isPresent()) {
      long createdOn = systemTime.getSystemTime();
      EUMLicense eumLicenseUsage = eumLicenseOptional.get();
      Collection<LicenseUsage> licenseUsages = new ArrayList<LicenseUsage>();
      // A unified RUM license replaces the separate browser and mobile records, so with
      // UNIFIED_RUM licensed, BROWSER_RUM and MOBILE_RUM usage is never reported even if those
      // modules also exist. Example: modules UNIFIED_RUM and SYNTHETIC give two records,
      // UNIFIED_RUM then SYNTHETIC.
      if (isModuleLicensed(account, LicenseModuleType.UNIFIED_RUM)) {
        LicenseUsage unifiedEumLicenseUsage = new LicenseUsage.LicenseUsageBuilder(account.getId(),
            LicenseModuleType.UNIFIED_RUM.getName(), eumLicenseUsage.state.unifiedConsumedUsage,
            eumLicenseUsage.state.unifiedAllocatedUsage,
            eumLicenseUsage.terms.unifiedLicenseUnits).withCreatedOn(createdOn).build();
        licenseUsages.add(unifiedEumLicenseUsage);
      } else {
        if (isModuleLicensed(account, LicenseModuleType.BROWSER_RUM)) {
          LicenseUsage webEumLicenseUsage = new LicenseUsage.LicenseUsageBuilder(account.getId(),
              LicenseModuleType.BROWSER_RUM.getName(), eumLicenseUsage.state.webConsumedPageViews,
              eumLicenseUsage.state.webAllocatedPageViews, eumLicenseUsage.terms.webLicenseUnits)
              .withCreatedOn(createdOn).build();
          licenseUsages.add(webEumLicenseUsage);
        }

        if (isModuleLicensed(account, LicenseModuleType.MOBILE_RUM)) {
          LicenseUsage mobileEumLicenseUsage = new LicenseUsage.LicenseUsageBuilder(account.getId(),
              LicenseModuleType.MOBILE_RUM.getName(), eumLicenseUsage.state.consumedMobileAgents,
              eumLicenseUsage.state.allocatedMobileAgents,
              eumLicenseUsage.terms.mobileLicenseUnits).withCreatedOn(createdOn).build();
          licenseUsages.add(mobileEumLicenseUsage);
        }
      }
      // Synthetic and IoT usage are reported independently of the unified or browser/mobile choice
      // above.
      if (isModuleLicensed(account, LicenseModuleType.SYNTHETIC)) {
        LicenseUsage syntheticEumLicenseUsage = new LicenseUsage.LicenseUsageBuilder(
            account.getId(), LicenseModuleType.SYNTHETIC.getName(),
            eumLicenseUsage.state.consumedSyntheticTime,
            eumLicenseUsage.state.allocatedSyntheticTime,
            eumLicenseUsage.terms.syntheticLicenseUnits).withCreatedOn(createdOn).build();
        licenseUsages.add(syntheticEumLicenseUsage);
      }

      if (isModuleLicensed(account, LicenseModuleType.IOT)) {
        LicenseUsage iotUsage = new LicenseUsage.LicenseUsageBuilder(account.getId(),
            LicenseModuleType.IOT.getName(), eumLicenseUsage.state.uniqueIotDevices,
            eumLicenseUsage.state.allocatedIotDevices, eumLicenseUsage.terms.iotLicenseUnits)
            .withCreatedOn(createdOn).build();
        licenseUsages.add(iotUsage);
      }
      return licenseUsages;
    }

    // Reached only when fetchEUMLicenseUsageAndTermsForAccount returned absent, either because the
    // cloud call failed or because a name or key was null.
    logger.log(Level.WARNING, "Unable to get EUM license usage for EUM account",
        account.getEumAccountName());
    return Collections.emptyList();
  }

  /**
   * A module counts as licensed only if it exists for the account and its license count is
   * non-zero; a present module with 0 licenses is treated as absent.
   */
  private boolean isModuleLicensed(Account account, LicenseModuleType licenseModuleType) {
    Optional<AccountLicenseModule> eumModule =
        licenseModules.get(account.getId(), licenseModuleType.name());
    return eumModule.isPresent() && eumModule.get().getNumberOfLicenses() != 0;
  }

  private boolean eumEnabledForAnyApplication(Account account) throws ServerException {
    return applicationMgr.doesAccountHasEUMApp(account.getId());
  }

  /**
   * Builds the main client on first use or after a host change, then returns the shared static.
   * Creation runs under the class lock, so concurrent callers that all saw a stale client each
   * rebuild it in turn and the last assignment wins.
   */
  @Override
  public EUMClient getEumClient() throws Exception {
    if (shouldCreateEUMClient(eumClient)) {
      synchronized (EUMCloudManagerBean.class) {
        // No connection TTL is given (absent) and the pool size comes from the high-frequency
        // connection flag, since this client serves the interactive UI calls.
        eumClient = createEUMClient(new JaxRsClient.TimingSettings(
                                 30000,
                                 30000,
                                 60000,
                Optional.<Integer>absent()),ControllerFlags.getInstance().getEumCloudMaxHighFrequencyConnections());
      }
    }
    return eumClient;
  }

  /**
   * Same timings as the main client, but the fourth value carries the download connection TTL flag
   * and the pool size follows the download connection count flag.
   */
  private EUMClient getDownloadEventDataEumClient() throws Exception {
    if (shouldCreateEUMClient(downloadEventDataEumClient)) {
      synchronized (EUMCloudManagerBean.class) {
        downloadEventDataEumClient = createEUMClient(new JaxRsClient.TimingSettings(
                                 30000,
                                 30000,
                                 60000,
                Optional
                    .<Integer>of(ControllerFlags.getInstance()
                                     .getEumCloudDataDownloadConnectionTTLMins())),
                ControllerFlags.getInstance().getEumCloudDataDownloadConnectionsCount());
      }
    }
    return downloadEventDataEumClient;
  }

  /**
   * Like the event download client, except that the fourth value is fixed at 10 rather than read
   * from the TTL flag.
   */
  private EUMClient getDownloadCrashAlertEventDataEumClient() throws Exception {
    if (shouldCreateEUMClient(downloadCrashAlertEventDataClient)) {
      synchronized (EUMCloudManagerBean.class) {
        downloadCrashAlertEventDataClient = createEUMClient(new JaxRsClient.TimingSettings(
                                 30000,
                                 30000,
                                 60000,
                                 Optional.<Integer>of(10)),
                                 ControllerFlags.getInstance().getEumCloudDataDownloadConnectionsCount());
      }
    }
    return downloadCrashAlertEventDataClient;
  }

  /**
   * Uses shorter timings (10000, 10000, 30000) and the synthetic-event connection count flag.
   * uploadBTInfo-style capping in downloadSynthEvents keeps worker threads within this pool size.
   */
  protected EUMClient getDownloadSynthEventEumClient()
      throws Exception {
    if (shouldCreateEUMClient(downloadSynthEventClient)) {
      synchronized (EUMCloudManagerBean.class) {
        downloadSynthEventClient =
            createEUMClient(new JaxRsClient.TimingSettings(10000, 10000, 30000,
                                                           java.util.Optional
                                                               .of(ControllerFlags.getInstance()
                                                                  .getEumCloudDataDownloadConnectionTTLMins())),
                            ControllerFlags.getInstance().getEumCloudSynthEventDownloadConnectionsCount());
      }
    }

    return downloadSynthEventClient;
  }

  /**
   * The first and third timings come from the registration socket timeout flag, the third being
   * twice it (a flag of 5000 gives 5000 and 10000), and the pool is fixed at 3 connections.
   */
  private EUMClient getRegistrationEumClient() throws Exception {
    if (shouldCreateEUMClient(registrationEUMClient)) {
      synchronized (EUMCloudManagerBean.class) {
        registrationEUMClient = createEUMClient(new JaxRsClient.TimingSettings(
                                 ControllerFlags.getInstance().getEumCloudRegistrationSocketTimeoutMS(),
                                 30000,
                                 2 * ControllerFlags.getInstance().getEumCloudRegistrationSocketTimeoutMS(),
                Optional.<Integer>absent()),3);
      }
    }
    return registrationEUMClient;
  }

  /**
   * Every timing is 3000, so a capability probe gives up within a few seconds instead of holding
   * the caller for the 30000 to 60000 values the other clients use.
   */
  private EUMClient getCapabilitiesEumClient() throws Exception {
    if (shouldCreateEUMClient(capabilitiesEumClient)) {
      synchronized (EUMCloudManagerBean.class) {
        capabilitiesEumClient = createEUMClient(new JaxRsClient.TimingSettings(
            3000,
            3000,
            3000,
            Optional.<Integer>absent()),ControllerFlags.getInstance().getEumCloudDataDownloadConnectionsCount());
      }
    }
    return capabilitiesEumClient;
  }

  /**
   * Pool size follows the upload connection count flag, which uploadBTInfo also uses to cap its
   * worker threads so that tasks do not outnumber connections.
   */
  private EUMClient getBTUploadEUMClient() throws Exception {
    if (shouldCreateEUMClient(btInfoUploadClient)) {
      synchronized (EUMCloudManagerBean.class) {
        btInfoUploadClient = createEUMClient(new JaxRsClient.TimingSettings(
            30000,
            30000,
            60000,
            Optional.<Integer>absent()),ControllerFlags.getInstance().getEumCloudUploadConnectionsCount());
      }
    }
    return btInfoUploadClient;
  }
  /**
   * Checked and built against the screenshot host, while the shepherd and scheduler hosts still
   * come from the normal settings.
   */
  private EUMClient getScreenshotServiceClient() throws Exception {
    if (shouldCreateEUMClient(screenshotServiceClient, configMgr.getEumScreenshotHost())) {
      synchronized (EUMCloudManagerBean.class) {
        screenshotServiceClient = createEUMClient(new JaxRsClient.TimingSettings(
            30000,
            30000,
            60000,
            Optional.<Integer>absent()),ControllerFlags.getInstance().getEumCloudMaxHighFrequencyConnections(),
            configMgr.getEumScreenshotHost(), configMgr.getEumSyntheticShepherdHostName(), configMgr.getEumSyntheticSchedulerHostName());
      }
    }
    return screenshotServiceClient;
  }

  /**
   * Compares against the current EUM cloud host; the overload below does the real check.
   */
  private boolean shouldCreateEUMClient(EUMClient toCheck) {
    return shouldCreateEUMClient(toCheck, getEUMCloudHostName());
  }

  /**
   * A client is rebuilt when it is missing, when any of its three hosts differs from
   * configuration, or when its synthetic prefix no longer matches the on-premises setting.
   * createEUMClient gives a prefix only when not on-premises, so a consistent client has
   * isPresent() unequal to the on-premises flag, and equality means the setting changed. Example:
   * on-premises is true and the old client still has "/synthetic", so true == true triggers a
   * rebuild.
   */
  private boolean shouldCreateEUMClient(EUMClient toCheck, String eumHostName) {
    return (toCheck == null || !toCheck.getEumUrl().equals(eumHostName)
    		|| !toCheck.getShepherdUrl().equals(getEumSyntheticShepherdHostName())
    		|| !toCheck.getSchedulerUrl().equals(getEumSyntheticSchedulerHostName())
        || toCheck.getSyntheticPathPrefix().isPresent() == isEumSyntheticOnpremInstallation());
  }
  
  /**
   * Convenience overload that takes all three hosts from configuration.
   */
  private EUMClient createEUMClient(JaxRsClient.TimingSettings timingSettings, int eumCloudDataConnectionCount) throws Exception {
    return createEUMClient(timingSettings, eumCloudDataConnectionCount,
        configMgr.getEumCloudHostName(), configMgr.getEumSyntheticShepherdHostName(), configMgr.getEumSyntheticSchedulerHostName());
  }

  /**
   * Builds a client for the given hosts with the configured schema version and the proxy settings
   * from KAppServerConstants. Any failure, including proxy setup, is rethrown as a plain Exception
   * whose message carries the caught exception's cause.
   */
  private EUMClient createEUMClient(JaxRsClient.TimingSettings timingSettings, int eumCloudDataConnectionCount,
      String eumHostName, String eumSyntheticShepherdHostName, String eumSyntheticSchedulerHostName) throws Exception {
    try {
      // Cloud installations reach synthetic endpoints under "/synthetic"; on-premises
      // installations use no prefix.
      Optional<String> syntheticPrefix = isEumSyntheticOnpremInstallation() ?
          Optional.<String>absent() : Optional.of("/synthetic");
      return new EUMClient(eumHostName, eumSyntheticShepherdHostName, eumSyntheticSchedulerHostName,
              configMgr.getSchemaVersion(), timingSettings,
              eumCloudDataConnectionCount,
              syntheticPrefix,
              ProxyInformationBuilder.buildProxyInformation(KAppServerConstants.getProxyHost(),
      KAppServerConstants.getProxyPort(), KAppServerConstants.getProxyUser(), KAppServerConstants.getProxyPasswordFile()));
    } catch (Exception e) {
      throw new Exception("Error create EUM client: " + e.getCause());
    }
  }

  /**
   * The three host setters reject null with NullPointerException before writing, so a stored host
   * is never null. The next client getter call notices the new value and rebuilds its client.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void setEUMCloudHostName(String value) throws ServerException {
    if (value == null) {
      throw new NullPointerException("EUM Cloud host name cannot be null");
    }
    configMgr.setConfigurationValueInternal("eum.cloud.host", value, true);
  }
  
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void setEumSyntheticShepherdHostName(String value) throws ServerException {
    if (value== null) {
      throw new NullPointerException("EUM Synthetic shepherd host name cannot be null");
    }
    configMgr.setConfigurationValueInternal("eum.synthetic.shepherd.host", value, true);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void setEumSyntheticSchedulerHostName(String value) throws ServerException {
    if (value== null) {
      throw new NullPointerException("EUM Synthetic scheduler host name cannot be null");
    }
    configMgr.setConfigurationValueInternal("eum.synthetic.scheduler.host", value, true);
  }

  /**
   * Requires EDIT on the application. The upload runs outside a transaction, and any failure,
   * including building the client or reading credentials, is logged and wrapped in
   * InternalServerException.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void uploadDSymFile(long applicationId, File dSymFile) throws ServerException {

    checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.EDIT, true);

    try {
      new MobileCrashSymMappingFileUploader(getEumClient(),getCurrentAccountCredentials()).uploadDSymFile(dSymFile);
    } catch (Exception e) {
      logException(e, "FailedToUploadDsymFile", "Failed to upload dSym file");
      throw new InternalServerException(e);
    }
  }

  /**
   * Same flow as the dSym upload, but the failure is logged directly at SEVERE rather than through
   * logException.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void uploadProguardFile(long applicationId, String androidPackageName, String versionCode, File proguardFile) throws ServerException {

    checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.EDIT, true);

    try {
      new MobileCrashSymMappingFileUploader(getEumClient(),getCurrentAccountCredentials()).uploadProguardFile(androidPackageName, versionCode, proguardFile);
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Failed to upload ProGuard file", e);
      throw new InternalServerException(e);
    }
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void uploadNdkSymFile(long applicationId, File file) throws ServerException {
    checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.EDIT, true);
    try {
      new MobileCrashSymMappingFileUploader(getEumClient(),getCurrentAccountCredentials()).uploadNdkSymFile(file);
    } catch (Exception e) {
      logException(e, "FailedToUploadNdkSymFile", "Failed to upload ndkSym file");
      throw new InternalServerException(e);
    }
  }

  /**
   * Aggregator REST client on the high-frequency HTTP client; it is rebuilt on every call, so it
   * always uses the current host.
   */
  private RESTClient getRestClient() {
    return getRestClientInternal(EUMHttpClient.getHighFrequencyHttpClient());
  }

  private RESTClient getRestClientInternal(CloseableHttpClient httpClient) {
    RESTClient restClient = new RESTClient(getEUMCloudHostName() + "/eumaggregator", configMgr.getSchemaVersion(), 10, httpClient);
    return restClient;
  }

	/**
	 * True when the DIS license service reports either the account or its license invalid for
	 * controller "default". Every background loop uses this to skip applications, and it needs
	 * initEumDis to have set licenseService.
	 */
	private boolean isLicenseExpiredOrDeleted(long accountId) {
		return !licenseService.isAccountValid("default",accountId)
				|| !licenseService.isLicenseValid("default",accountId);
	}

  /**
   * To get the timeSkew delta between the controller time and the EUM time on the cloud.
   *
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public boolean timeSkew() {
    // Measures the cloud clock against the local one. With no registered applications nothing is
    // measured, and the call still counts as a success.
    Collection<RegisteredApplicationInfo> eumRegisteredApplicationIdVsKeyUsed = getAllRegisteredApplications();
    try {

      if (eumRegisteredApplicationIdVsKeyUsed.isEmpty()) {
        return true;
      }

      // Timestamps on both sides of the request bound the delay; a slow reply is skipped because
      // its reported time may be stale by up to that delay.
      long beforeRequestTS = ClockUtils.getCurrentTime();
      long response = getRegistrationEumClient().fetchCurrentTime();
      long afterRequestTS = ClockUtils.getCurrentTime();
      long requestDelayMS = (afterRequestTS - beforeRequestTS);
      if (requestDelayMS > MAX_TIME_SKEW_DELAY) {
        // ignore it
        logger.log(Level.INFO, "Ignoring eum cloud time skew request, since it took more than " + MAX_TIME_SKEW_DELAY + " ms. It was "+requestDelayMS+" ms.");
        return true;
      }
      // get the skew delta and then we'll adjust the following requests
      long eumCloudTimeSkewMS = response - afterRequestTS;
      // The skew is the cloud time minus the local time once the reply arrived. Example: before
      // 1000, after 1300 (a 300 ms delay, within MAX_TIME_SKEW_DELAY), cloud 5300, skew 4000.
      // EUMEventsWriter later subtracts this skew from each downloaded event's timestamp.
      TimeSkewAdjuster.setEumCloudTimeSkewMS(eumCloudTimeSkewMS);
      if (logger.isLoggable(Level.FINE)) {
        logger.log(Level.FINE, "Time skew set to " + eumCloudTimeSkewMS);
      }
      return true;
    } catch (Exception e) {
      // Any failure, including building the registration client, is logged against every
      // registered application id and reported as false; the previous skew stays in force.
      ArrayList<Long> appIds = new ArrayList<Long>(eumRegisteredApplicationIdVsKeyUsed.size());
      for (RegisteredApplicationInfo info : eumRegisteredApplicationIdVsKeyUsed) {
        appIds.add(info.getAppId());
      }
      logException(e, "TimeSkewFailure", "Failed to complete currentTime", appIds.toArray(new Long[appIds.size()]));
      return false;
    }
  }

  private boolean isDownloadSyntheticEvents() {
    return ControllerFlags.getInstance().isDownloadSyntheticEvents();
  }

  /**
   * Runs registration for all pending applications through the shared registration manager;
   * failures are only logged, so a scheduled caller never sees an exception.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public void registration() {
    try {
      eumCloudRegistrationManager.registration(getRegistrationPersistor(), getRegistrationEumClient());
      logger.log(Level.FINE, "EUM registration done");
    } catch (Exception e) {
      logException(e, "EUMRegistrationFailed", "EUM registration failed");
    }
  }

  /**
   * Clears all registration state before registering the single application, so other applications
   * stay unregistered until the next full registration() run.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void resetAndRegisterOneAppOnly(long appId) {
    try {
      eumCloudRegistrationManager.reset();
      eumCloudRegistrationManager.registrationForOneApp(getRegistrationPersistor(), getRegistrationEumClient(), appId);
      logger.log(Level.FINE, "EUM registration for app " + appId + " done");
    } catch (Exception e) {
      logException(e, "EUMRegistartionFailed", "EUM registration failed", appId);
    }
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void resetRegistration() {
    eumCloudRegistrationManager.reset();
  }

  /**
   * Adapter that lets the registration manager read and write controller data without depending on
   * this bean: application writes go to applicationMgr, id lists come from JPA queries and
   * application details from the metadata cache.
   */
  private EUMCloudRegistrationManager.IPersistor getRegistrationPersistor() {

    // Captured so the anonymous class can reach the bean's private license and logging helpers.
    final EUMCloudManagerBean eumCloudMgr = this;

    return new EUMCloudRegistrationManager.IPersistor() {
      @Override
      public void synchronousUpdateEumApplicationKey(long appId, String applicationKey) throws Exception {
        applicationMgr.synchronousUpdateEumApplicationKey(appId, applicationKey);
      }

      @Override
      public void setEumAppName(long appId, String eumAppName) throws Exception {
        applicationMgr.setEumAppName(appId, eumAppName);
      }

      @Override
      public boolean isEumAppNameAvailable(long accountId, String eumAppName) throws Exception {
        return applicationMgr.isEumAppNameAvailable(accountId, eumAppName);
      }

      // Copies the query result into a fresh list, so the caller gets a mutable collection
      // independent of the entity manager.
      @Override
      public Collection<Long> getAllEumEnabledAppIdsFromDB() throws Exception {
        ArrayList<Long> results = new ArrayList<Long>(10);
        EntityManager entityManager = getEntityManager();
        results.addAll(ApplicationEntity.getAllEUMEnabledApplicationsIds(entityManager));
        return results;
      }

      @Override
      public Collection<Long> getUnregisteredEumAppIdsFromDB() throws Exception {
        ArrayList<Long> results = new ArrayList<Long>(10);
        EntityManager entityManager = getEntityManager();
        results.addAll(ApplicationEntity.getUnregisteredEUMApplicationIds(entityManager));
        return results;
      }

      // Returns null when either the application or its account is missing from the metadata
      // cache, which callers such as uploadBTInfo treat as unknown.
      @Override
      public EUMCloudRegistrationManager.AppInfo getAppInfoByAppId(long appId) throws Exception {
        ApplicationProto.Application app = metadataCache.getApplicationById(appId);
        if (app == null) {
          return null;
        }
        AccountProto.Account account = metadataCache.getAccountById(app.getAccount());
        if (account == null) {
          return null;
        }

        // Protobuf optional fields are checked with has..., so an unset field becomes null instead
        // of the protobuf default value.
        String eumAppName = app.hasEumAppName() ? app.getEumAppName() : null;
        String displayName = account.hasDisplayName() ? account.getDisplayName() : null;
        String accountName = account.hasName() ? account.getName() : null;
        String accountKey = account.hasKey() ? account.getKey() : null;
        String eumAccountName = account.hasEumAccountName() ? account.getEumAccountName() : null;
        String eumCloudLicenseKey = account.hasEumCloudLicenseKey() ? account.getEumCloudLicenseKey()
                                                                    : null;
        String globalAccountName = account.hasGlobalAccountName() ? account.getGlobalAccountName()
                                                                  : null;
        // The license-expired flag is worked out here from the DIS license service when the app
        // info is built, not stored with the account.
        return new EUMCloudRegistrationManager.AppInfo(app.getName(), eumAppName, app.getId(), app.getEumEnabled(), account.getId(),
            displayName, eumAccountName, eumCloudLicenseKey, eumCloudMgr.isLicenseExpiredOrDeleted(account.getId()),
                                                       globalAccountName, app.getEumWebEnabled(), app.getEumMobileEnabled(),
                                                       accountKey, accountName);
      }

      // Long-term state is always created for controller "default".
      @Override
      public RegisteredApplicationInfo.LongTermInfo createInitialLongTermInfo(long appId) throws Exception {
        return eumCloudMgr.createInitialLongTermInfo(appId, "default");
      }

      // Reads the stored ADD counts through the DIS ADD service, which must already be set by
      // initEumDis.
      @Override
      public Map<EumADDsCounting.Bucket, Integer> readADDsCountsFromDB(long applicationId) throws Exception {
        return EumADDsCounting.readADDsCountsFromDB(
            addService, applicationId, "default");
        }

      // Routes registration errors to the bean's logger, tagged with the application id.
      @Override
      public void logAndRecordRegistrationException(String message, Exception ex, long appId) {
        eumCloudMgr.logException(ex, "RegistrationError", message, appId);
      }

    };
  }

  /**
   * Refreshes the in-memory metrics counts of every registered application from the DB.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void refreshEumMetricsCountsFromDB() {
    // Does nothing unless the internal metrics count limit feature flag is on.
    if (!ControllerFlags.getInstance().isEumInternalMetricsCountLimitEnabled()) {
      return;
    }
    if (logger.isLoggable(Level.FINE)) {
      logger.log(Level.FINE,"Refreshing EUM metrics counts from DB");
    }

    // Iterates the DIS RegAppInfoManager's view of registered applications, not the registration
    // manager used elsewhere in this class.
    for (com.appdynamics.eum.dis.core.metadata.RegisteredApplicationInfo regAppInfo : regAppInfoManager.findAllRegAppInfos()) {
      // Locks each application's metricsCountLimits while it is reloaded, so other code that takes
      // the same lock sees either the old or the new counts, not a mix. A failure for one
      // application is logged and reported for that application, and the loop moves on.
      synchronized (regAppInfo.longTermInfo.metricsCountLimits) {
        try {
          eumMetricCountHelper.initializeMetricsCountsFromDB(regAppInfo.longTermInfo.metricsCountLimits,
              "default");
        } catch (Exception e) {
          String msg = "Could not refresh metrics counts from DB";
          logger.log(Level.WARNING, msg, e);
          reportEumInternalError(e, "CouldNotRefreshMetricsCountsFromDB", msg, regAppInfo.getAppId());
        }
      }
    }
  }

  /**
   * Refreshes the app info cache for applications registered in EUM DIS.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void refreshEUMDisCache() {
    try {
      regAppInfoManager.refreshAllRegAppInfos();
    } catch (Exception e) {
      String msg = "Failure in refreshing EUM DIS regAppInfo cache";
      logger.log(Level.SEVERE, msg, e);
    }
  }
  /**
   * Takes all queued snapshot correlation entries grouped by application id and uploads each group
   * on its own worker thread, then waits for the pool to finish or time out.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void uploadBTInfo() {
    long currentTimestampMS_ = ClockUtils.getCurrentTime();
    if (logger.isLoggable(Level.FINE)) {
      logger.log(Level.FINE, "Upload BT info at " + new Date());
    }
    // The entries of an application that is later skipped (no app info, no EUM account or expired
    // license) are not put back in the queue here.
    Map<Long,List<EumSnapshotCorrelationQueueEntry>> btInformationByApps = RequestMemoryDataStore.getMemoryDataStore().
                                                                                                  getEumSnapshotCorrelationQueue()
                                                                                                  .pollAll();
    if (btInformationByApps.size() == 0) {
      logger.log(Level.FINE, "No new BT info for EUM, abort uploadBTInfo()");
      return;
    }

    final int totalNumApplications = btInformationByApps.size();

    // Thread count depends on CPUs, application count and the min/max flags (see
    // determineUploadThreadCount) and is then capped by the upload connection count. Example: 5
    // from the helper and 4 connections give 4 threads. The connection count flag must be at least
    // 1, since newFixedThreadPool rejects a size below 1.
    int nWorkerThreads = determineUploadThreadCount(ControllerFlags.getInstance(), totalNumApplications);
    int connectionCount = ControllerFlags.getInstance().getEumCloudUploadConnectionsCount();
    nWorkerThreads = nWorkerThreads > connectionCount ?  connectionCount : nWorkerThreads;
    // Daemon threads with a recognisable name pattern, so a stuck upload thread does not keep the
    // JVM alive.
    ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("eum-bt-info-upload-%s").setDaemon(true).build();
    ExecutorService executorService = Executors.newFixedThreadPool(nWorkerThreads, threadFactory);
    // Built once on the calling thread and shared by all tasks; its methods keep no per-call
    // state.
    final EUMCloudRegistrationManager.IPersistor persistor = getRegistrationPersistor();

    for (final Map.Entry<Long, List<EumSnapshotCorrelationQueueEntry>> entry : btInformationByApps.entrySet()) {
      final Long appId = entry.getKey();
      final List<EumSnapshotCorrelationQueueEntry> btCorrelationEntries = entry.getValue();

      Runnable btCorrelationUploadTask = new Runnable() {
        @Override
        public void run() {
          // The work runs through RequestOrigin.runAsTimer, which takes a value-returning lambda,
          // hence the return null statements.
          RequestOrigin.runAsTimer(() -> {
            try {
              final EUMCloudRegistrationManager.AppInfo appInfo = persistor.getAppInfoByAppId(appId);
              if (appInfo == null) {
                logger.log(Level.WARNING, "Failed to find appInfo for app " + appId);
                return null;
              }
              // An application with no EUM account name or an expired license is skipped quietly
              // at FINE level.
              if (appInfo.getEumAccountName() == null || appInfo.isLicenseExpired()) {
                logger.log(Level.FINE, "Skip uploading BT for app " + appId + "as either it has no eum acct or its license has expired!");
                return null;
              }
              // Authenticates with the application's EUM account name and cloud license key taken
              // from its app info.
              Credentials credentials = new BasicAuthCredentials(appInfo.getEumAccountName(), appInfo.getEumCloudLicenseKey());
              EUMBTCorrelationItems eumbtCorrelationItems = getEUMBTCorrelationItems(btCorrelationEntries);
              getBTUploadEUMClient().uploadBTInfo(credentials, eumbtCorrelationItems);
              if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "Completed upload " +  btCorrelationEntries.size() + " bt info to EUM for application " + appId + " at " + new Date());
              }
            } catch (Exception e) {
              logException(e, "uploadBTInfo", "Error uploading bt info for application " + appId, appId);
            }
            return null;
          });
        }
      };
      executorService.submit(btCorrelationUploadTask);
    }

    // The shutdown context shuts the pool down and waits up to the upload timeout flag; the final
    // INFO line counts every polled application, uploaded or not.
    int timeoutSec = ControllerFlags.getInstance().getEumUploadTimeoutSec();
    UploadTaskShutdownContext uploadShutdownContext = new UploadTaskShutdownContext(currentTimestampMS_, null, totalNumApplications, nWorkerThreads, executorService,
        timeoutSec, "EUM BT info. upload", logger);
    uploadShutdownContext.shutdownExecutorService();

    logger.log(Level.INFO, "Uploaded BT info. for " + totalNumApplications + " apps!");


  }

  /**
   * One BT entry per queued item, carrying its cguid, the server snapshot cg and the server
   * snapshot error, in queue order.
   */
  private EUMBTCorrelationItems getEUMBTCorrelationItems(List<EumSnapshotCorrelationQueueEntry> eumCorrelationEntries) {
    EUMBTCorrelationItems eumBTCorrelationItems = new EUMBTCorrelationItems();
    for (EumSnapshotCorrelationQueueEntry entry : eumCorrelationEntries) {
      eumBTCorrelationItems.addABTInfo(entry.getCguid(), entry.getServerSnapshotCg(), entry.getServerSnapshotError());
    }

    return eumBTCorrelationItems;
  }
  /**
   * To upload the application configuration to the cloud. If there was any change in the configuration or the keep
   * alive time is passed for each application.
   *
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void uploadAppConfiguration() {
    // One timestamp is taken for the whole pass and used for every application, both in the
    // interval checks and as the stored success or error time.
    long currentTime = ClockUtils.getCurrentTime();

    // Collects display names of expired accounts so that one summary line is logged instead of one
    // per application.
    Set<String> skippedAccounts = new HashSet<String>();

    for (RegisteredApplicationInfo info : getAllRegisteredApplications()) {
      long applicationId = info.getAppId();

      // check if the config was changed
      long configInvalidationsRequestedSnapshot = info.longTermInfo.configInvalidationsRequested
          .get();
      // The requested counter is read once here; that same value is later stored as served. An
      // invalidation that arrives during the upload raises requested above served and forces
      // another upload on the next pass.
      boolean configChanged = info.getConfigInvalidationsServed() < configInvalidationsRequestedSnapshot;

      // Keep-alive fires after 7200000 ms (two hours) without a successful upload. Example: last
      // upload at 0 and now 7300000 makes timeToKeepAlive true even without a config change.
      long timeSinceLastConfigurationMS = currentTime - info.getLastConfigTimestamp();
      // keep alive every two hours
      boolean timeToKeepAlive = timeSinceLastConfigurationMS > 7200000L;
      if (!configChanged && !timeToKeepAlive) {
        logger.log(Level.FINER, "Skipped. No reason to update configuration at this time for appId="
            + applicationId);
        continue;
      }

      // check if last error non-zero
      long timeSinceLastConfigurationErrorMS = currentTime - info.getLastConfErrorTimestamp();
      // An application whose last failure was under 60000 ms ago is skipped. Example: failure at
      // 1000000 and now 1030000 is 30000 ms, so it waits for a later pass.
      if (timeSinceLastConfigurationErrorMS < 60000L) {
        // avoid repeatedly calling with errors too soon
        logger.log(Level.FINER, "Skipped because last configuration error too soon, appId="
            + applicationId);
        continue;
      }

      // check the license
      if (isLicenseExpiredOrDeleted(info.getAccountID())) {
        // Expired or deleted licenses skip the upload without touching any timestamps, so the
        // upload is retried once the license is valid again.
        skippedAccounts.add(info.getAccountDisplayName());
        continue;
      }

      // we are going to submit configuration now
      logger.log(Level.INFO, "Updating application configuration, appId=" + applicationId
          + ", appKey="+info.getApplicationKey()+", configChanged=" + configChanged + ", timeToKeepAlive="
          + timeToKeepAlive);
      try {
        EntityManager entityManager = getEntityManager();
        ApplicationEntity applicationEntity = entityManager.find(ApplicationEntity.class,
            applicationId);
        // A missing application entity sends nothing and leaves the timestamps and counters as
        // they were, so the application is tried again on the next pass.
        if (applicationEntity != null) {
          EUMApplicationConfiguration request = prepareAppConfigurationRequest(applicationEntity);
          if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE,"Sending application configuration request to url " +
                getEUMCloudHostName() + ", " + request.toString());
          }
          // Background credentials come from the registration info, not from a user session; they
          // are null when the account name or key is missing.
          getRegistrationEumClient().uploadApplicationConfiguration(
              getCredentialsDuringBackgroundTask(info),
              info.getApplicationKey(), request);
          if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE,"Processed application configuration for appId=" + applicationId);
          }

          // at last, set the last configuration timestamp
          info.setLastConfigTimestamp(currentTime);
          // Both values are stored only after a successful upload; on failure configChanged stays
          // true for the next pass.
          info.setConfigInvalidationsServed(configInvalidationsRequestedSnapshot);
        }
      } catch (Exception e) {
        // set the last error timestamp so the next time we try to upload configure, we don't do
        // it too soon
        info.setLastConfErrorTimestamp(currentTime);
        // The error time stored just above arms the 60000 ms back-off for this application.
        logException(e, "FailedToCompleteApplicationConfiguration",
            "Failed to complete application configuration for " + applicationId, applicationId);
      }
    }
    // Logged once per pass, listing each distinct expired account name.
    if (skippedAccounts.size() > 0) {
      logger.log(Level.INFO, "License has Expired for Account [" + skippedAccounts +
          "], skipping EUM Cloud App Config request.");
    }
  }

  /**
   * Starts each mobile app with empty include and exclude arrays, which stay if no ADD belongs to
   * that app.
   */
  private EUMCloudMobileAppConfig createEUMCloudMobileAppConfig(MobileApplication mobileApp){
    EUMCloudMobileAppConfig config = new EUMCloudMobileAppConfig();
    config.setAppName(mobileApp.getInternalName());
    config.setPlatform(mobileApp.getPlatform());
    config.setExcludedNetworkRequests(new String[0]);
    config.setIncludedNetworkRequests(new String[0]);
    return config;
  }

  /**
   * Builds the full configuration for one application: page, AJAX, iframe, virtual-page and
   * per-mobile-app include/exclude lists from its EUM ADDs, plus limits from ControllerFlags and
   * page, mobile and IoT settings from the application manager.
   */
  private EUMApplicationConfiguration prepareAppConfigurationRequest(ApplicationEntity application)
      throws ServerException {

    EUMConfigurationEntity eumConfiguration = application.getApplicationConfiguration()
        .getEumConfiguration();
    // TreeMaps keyed by mobile app id keep the mobile configs in ascending id order in the final
    // array.
    Map<Long,EUMCloudMobileAppConfig> mobileAppConfig = new TreeMap<Long, EUMCloudMobileAppConfig>();
    Map<Long,List<String>> mobileIncludes = new TreeMap<Long, List<String>>();
    Map<Long,List<String>> mobileExcludes = new TreeMap<Long, List<String>>();
    for (MobileApplication mobileApp : mobileApplicationMgr.getAllMobileApplicationsInternal(application.getId())) {
      long mobileAppId = mobileApp.getId();
      EUMCloudMobileAppConfig config = createEUMCloudMobileAppConfig(mobileApp);
      mobileAppConfig.put(mobileAppId, config);
      mobileIncludes.put(mobileAppId, new LinkedList<String>());
      mobileExcludes.put(mobileAppId, new LinkedList<String>());
    }

    List<String> includePages = new LinkedList<String>();
    List<String> excludePages = new LinkedList<String>();
    List<String> includeVirtualPages = new LinkedList<String>();
    List<String> excludeVirtualPages = new LinkedList<String>();

    List<String> includeAjax = new LinkedList<String>();
    List<String> excludeAjax = new LinkedList<String>();
    List<String> includeIframes = new LinkedList<String>();
    List<String> excludeIframes = new LinkedList<String>();

    // Each ADD's key goes to the include or exclude list of its type depending on isExcluded().
    for (ApplicationDiagnosticDataEntity add : addMgr.getEUMCloudADDsInternal(application.getId())) {

      // SYNTH_JOB_REF entries are neither included nor excluded
      List<String> excludes = null;
      List<String> includes = null;

      // Any ADD type not listed here throws IllegalStateException, so adding a new EUM ADD type
      // requires a case here or configuration uploads fail for applications that use it.
      switch(add.getDiagnosticType()) {
        case BASE_PAGE:
          includes = includePages;
          excludes = excludePages;
          break;
        case AJAX_REQUEST:
          includes = includeAjax;
          excludes = excludeAjax;
          break;
        case IFRAME:
          includes = includeIframes;
          excludes = excludeIframes;
          break;
        case SYNTH_JOB_REF:
          break;
        case MOBILE_REQUEST:
          // A mobile request whose entity id is not one of this application's mobile apps gets
          // null lists from the maps and is silently dropped below.
          long mobileAppId = add.getEntityId();
          includes = mobileIncludes.get(mobileAppId);
          excludes = mobileExcludes.get(mobileAppId);
          break;
        case VIRTUAL_PAGE:
          includes = includeVirtualPages;
          excludes = excludeVirtualPages;
          break;
        default:
          throw new IllegalStateException();
      }

      // Null lists come from SYNTH_JOB_REF entries and unknown mobile apps; they add nothing.
      List<String> cludes = add.isExcluded() ? excludes : includes;
      if (cludes != null){
        String itemToClude = add.getKey(); 
        cludes.add(itemToClude);
      }

      // The mobile configs are rewritten from the current lists after every ADD, so after the last
      // ADD they hold the complete lists. With no ADDs at all they keep the empty arrays from
      // createEUMCloudMobileAppConfig.
      for (long mobileAppId : mobileAppConfig.keySet()) {
        EUMCloudMobileAppConfig config = mobileAppConfig.get(mobileAppId);
        List<String> mobileAppConfigIncludes = mobileIncludes.get(mobileAppId);
        List<String> mobileAppConfigExcludes = mobileExcludes.get(mobileAppId);
        config.setIncludedNetworkRequests(mobileAppConfigIncludes.toArray(new String[mobileAppConfigIncludes.size()]));
        config.setExcludedNetworkRequests(mobileAppConfigExcludes.toArray(new String[mobileAppConfigExcludes.size()]));
      }
    }

    // Limits come from ControllerFlags at build time, and the web, mobile and IoT switches come
    // from the application's EUM configuration entity.
    return new EUMApplicationConfiguration().withPageLimit(ControllerFlags.getInstance().getEumCloudPageLimit())
        .withAjaxLimit(ControllerFlags.getInstance().getEumCloudAjaxLimit())
        .withIncludePages(includePages.toArray(new String[includePages.size()]))
        .withExcludePages(excludePages.toArray(new String[excludePages.size()]))

        .withIncludeVirtualPages(includeVirtualPages.toArray(new String[includeVirtualPages.size()]))
        .withExcludeVirtualPages(excludeVirtualPages.toArray(new String[excludeVirtualPages.size()]))

        .withIncludeIFrames(includeIframes.toArray(new String[includeIframes.size()]))
        .withExcludeIFrames(excludeIframes.toArray(new String[excludeIframes.size()]))

        .withIncludeAJAX(includeAjax.toArray(new String[includeAjax.size()]))
        .withExcludeAJAX(excludeAjax.toArray(new String[excludeAjax.size()]))

        .withPageConfig(applicationMgr.getEumCloudPageConfigInternal(application))
        .withWebEnabled(eumConfiguration.isWebEnabled())
        .withMobileNetworkRequestLimit(ControllerFlags.getInstance().getEumCloudMobileNetworkRequestLimit())
        .withMobileNetworkRequestPerMobileAppLimit(ControllerFlags.getInstance().getEumCloudMobileNetworkRequestPerMobileAppLimit())
        .withMobilePageConfig(applicationMgr.getEumCloudMobileConfigInternal(application))
        .withMobileAgentConfig(applicationMgr.getEumMobileAgentConfigInternal(application))
        .withMobileAppConfig(mobileAppConfig.values().toArray(new EUMCloudMobileAppConfig[mobileAppConfig.values().size()]))
        .withMobileEnabled(eumConfiguration.isMobileEnabled())
        .withIotEnabled(eumConfiguration.isIotEnabled())
        .withIotPageConfig(applicationMgr.getEumCloudIotConfigInternal(application))
        .withMobileAppBasedNetworkRequestLimit(true);
  }

  /**
   * Fresh long-term state for a newly registered application: an AtomicLong starting at 1, new
   * crash-detail, event-detail, crash-alert, resource-snapshot and on-demand synthetic managers.
   * The controllerId argument is not read here.
   */
  private RegisteredApplicationInfo.LongTermInfo createInitialLongTermInfo(long applicationId, String controllerId) throws ServerException {
    return new RegisteredApplicationInfo.LongTermInfo(new AtomicLong(1), new MobileCrashDetailsManager(ControllerFlags.getInstance(), applicationId),
            new EventDetailsManager(ControllerFlags.getInstance(), applicationId),
            new MobileCrashAlertEventManager(ControllerFlags.getInstance()),
            new ResourceSnapshotManager(ControllerFlags.getInstance(), applicationId),
            new SyntheticOnDemandManager(ClockUtils.SYSTEM_CLOCK, new SynthDTOMapper()));
  }

  /**
   * Requires VIEW on the application and a registration, otherwise InternalServerException. The
   * fetcher is built per call while the application's long-term crash details manager is reused,
   * which lets that manager serve repeated requests for the same crash.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public EUMMobileCrashDetailsData getMobileCrashDetailsData(long applicationId, String crashId)
      throws Exception {
    checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);
    // get registered application info
    RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationInfoOrDie(applicationId);

    // prepare the fetcher for crashes
    MobileCrashDetailsFetcher fetcher = new MobileCrashDetailsFetcher(getEumClient(),getCurrentAccountCredentials(), regAppInfo);

    // get mobile crash details by crash id
    return regAppInfo.longTermInfo.mobileCrashDetailsManager.getCrashDetails(fetcher, crashId);
  }

  /**
   * Same flow as the crash details call, returning the crash snapshot instead.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public EUMMobileCrashDetailsData getMobileCrashSnapshotData(long applicationId, String crashId) throws Exception {
    checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.VIEW, true);

    // get registered application info
    RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationInfoOrDie(applicationId);

    // prepare the fetcher for crashes
    MobileCrashDetailsFetcher fetcher = new MobileCrashDetailsFetcher(getEumClient(),getCurrentAccountCredentials(), regAppInfo);

    // get mobile crash snapshot by crash id
    return regAppInfo.longTermInfo.mobileCrashDetailsManager.getCrashSnapshot(fetcher, crashId);
  }

  /**
   * Same flow again; symbolicate is passed through to the crash report request.
   */
  @AS3CodeGen(exclude=true)
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public EUMMobileCodeEventReportData getMobileCrashReportData(
      long applicationId, String crashId, boolean symbolicate) throws Exception {
    checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.VIEW, true);
    // get registered application info
    RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationInfoOrDie(applicationId);

    // prepare the fetcher for crashes
    MobileCrashDetailsFetcher fetcher = new MobileCrashDetailsFetcher(getEumClient(), getCurrentAccountCredentials(), regAppInfo);

    // get mobile crash report by crash id
    return regAppInfo.longTermInfo.mobileCrashDetailsManager.getCrashReport(fetcher, crashId, symbolicate);
  }

  /**
   * Unlike crash details, the groups manager is built fresh on every call, so nothing about groups
   * is kept between requests.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public EUMEventGroups getMobileEventGroups(long applicationId, String[] requestGroupIds, String eventType) throws Exception {

    checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);

    // get registered application info
    RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationInfoOrDie(applicationId);

    EventGroupsManager eventGroupsManager = new EventGroupsManager(regAppInfo, getEumClient(), getCurrentAccountCredentials());

    return eventGroupsManager.getGroups(requestGroupIds, eventType);
  }

  /**
   * Goes through the application's long-term resource snapshot manager with a per-call fetcher.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public EUMCloudEventResTimeSnapshot getResourceSnapshotData(long applicationId, String snapshotId) throws Exception {
    checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);

    // get registered application info
    RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationInfoOrDie(applicationId);

    ResourceSnapshotFetcher fetcher = new ResourceSnapshotFetcher(getEumClient(), getCurrentAccountCredentials(), regAppInfo);

    return regAppInfo.longTermInfo.resourceSnapshotManager.getResourceSnapshot(fetcher,
      snapshotId);
  }

  /**
   * Uses the screenshot-service client, which targets the screenshot host, and the image hash
   * chosen by the caller.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public byte[] fetchMobileScreenshotTile(long applicationId, String imageHash) throws Exception {
    checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);
    RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationInfoOrDie(applicationId);
    MobileScreenshotTileFetcher fetcher = new MobileScreenshotTileFetcher(getScreenshotServiceClient(), getCurrentAccountCredentials(), regAppInfo);
    return fetcher.fetchMobileScreenshotTileByHash(applicationId, imageHash);
  }

  /**
   * Same pattern as the crash calls, backed by the application's long-term event details manager.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public EUMEventDetails getEventDetails(long applicationId, String eventId) throws Exception {
    checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.VIEW, true);

    // get registered application info
    RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationInfoOrDie(applicationId);

    // prepare the fetcher for event details
    EventDetailsFetcher fetcher =
        new EventDetailsFetcher(getEumClient(),getCurrentAccountCredentials(), regAppInfo);

    // get event detail data by event id
    return regAppInfo.longTermInfo.eventDetailsManager.getEventDetails(fetcher, eventId);
  }

  /**
   * Downloads metric data from EUM Cloud when metric processing is embedded. Return true if the download of metric
   * data from EUM Cloud succeeded.
   *
   * @return true if the task succeeded.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public boolean downloadMetricData() {
    // Only EMBEDDED processing ingests metrics here; in any other mode the method reports success
    // without work.
    if(ControllerFlags.getInstance().getEumDisMetricProcessingMode().equals(MetricProcessingMode.EMBEDDED.toString())){
      // While cloud data download is switched off, every download method returns true so the
      // caller does not treat the pause as a failure.
      if(!eumCloudDataDownloadEnabled) return true;

      // The ingestion task is taken from the DIS injector each run; a missing injector is logged
      // and counts as failure.
      Optional<Injector> injectorHolderOptional = EUMDisInjectorHolder.getInjector();
      if (injectorHolderOptional.isPresent()) {
        MetricIngestionTask metricIngestionTask = injectorHolderOptional.get().getInstance(MetricIngestionTask.class);
        return metricIngestionTask.ingest();
      }
      logger.log(Level.SEVERE, "EUMDisInjectorHolder is not initialized");
      return false;
    } else {
      // If EUM Dis Microservice is managing the ingestion, we do nothing here
      return true;
    }
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public boolean downloadEventData() {
    // Downloads browser and mobile events for every valid application in parallel and returns true
    // only if no application task threw.
    if(!eumCloudDataDownloadEnabled) return true;

    final long currentTimestampMS_ = ClockUtils.getCurrentTime();
    // The aligned cloud timestamp is computed once and shared by all tasks, so every application
    // asks the cloud for the same point in time.
    final long eumCloudTimeStampMSAligned = TimeSkewAdjuster.getEumCloudTimeStampMSAligned(
        currentTimestampMS_, "event data", 1);

    // validateApplications fills this set with licensed, EUM-enabled applications and counts the
    // rest; with none valid the run succeeds at once.
    Collection<RegisteredApplicationInfo> validApplications = new HashSet<RegisteredApplicationInfo>();
    final Counters counters = validateApplications(validApplications, "EUM Cloud Download Event Request");
    if (validApplications.size() == 0) {
      return true;
    }
    // The total includes expired and disabled applications so the shutdown context can report
    // skipped ones next to processed ones.
    final int totalNumApplications = validApplications.size() + counters.getTotalCount();

    // Thread count is sized from the DIS config service and the number of valid applications.
    int nWorkerThreads = NumberOfWorkerThreadsHelper.determineNumberOfDownloadWorkerThreads(configService, validApplications.size());
    ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("eum-events-download-%s")
                                                            .setDaemon(true)
                                                            .build();
    ExecutorService executorService = Executors.newFixedThreadPool(nWorkerThreads, threadFactory);
    // Shared across tasks; the return value after shutdown depends on it reaching zero.
    final AtomicInteger failedAppsCounter = new AtomicInteger(0);

    for (final RegisteredApplicationInfo regAppInfo : validApplications) {

      Runnable applicationEventDataDownoadTask = new Runnable() {
        @Override
        public void run() {
          RequestOrigin.runAsTimer(() -> {
            try {
              // Browser download runs before mobile; if the browser download throws, the mobile
              // download for that application is not tried, and the application counts as one
              // failure.
              if (regAppInfo.isWebEnabled()) {
                downloadEventDataForApplication(regAppInfo, eumCloudTimeStampMSAligned, "download-browser-events");
              }
              if (regAppInfo.isMobileEnabled()) {
                downloadEventDataForApplication(regAppInfo, eumCloudTimeStampMSAligned, "download-mobile-events");
              }
            } catch (Exception e) {
              logException(e, "ErrorDownloadingEventDataForApplication", "Error downloading event data for application " + regAppInfo.getAppId(), regAppInfo.getAppId());
              failedAppsCounter.incrementAndGet();
            }
            return null;
          });
        }
      };

      executorService.submit(applicationEventDataDownoadTask);
    }

    final int timeoutSec = ControllerFlags.getInstance().getEumDownloadTimeoutSec();
    DownloadTaskShutdownContext downloadShutdownContext = new DownloadTaskShutdownContext(currentTimestampMS_, eumCloudTimeStampMSAligned, totalNumApplications, nWorkerThreads, executorService,
        counters.expiredAppsCounter, counters.disabledAppsCounter, failedAppsCounter, timeoutSec, "EUM event data", logger);
    // Blocks until the tasks finish or the download timeout flag elapses. A task still running at
    // that point has not yet raised the counter, so it cannot turn the result to false.
    downloadShutdownContext.shutdownExecutorService();

    return failedAppsCounter.get() == 0;
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public boolean downloadCrashAlertEvents() {
    if(!eumCloudDataDownloadEnabled) return true;

    final long currentTimestampMS_ = ClockUtils.getCurrentTime();
    final long eumCloudTimeStampMSAligned = TimeSkewAdjuster.getEumCloudTimeStampMSAligned(
            currentTimestampMS_, "crash alert event data", 2);

    Collection<RegisteredApplicationInfo> validApplications = new HashSet<RegisteredApplicationInfo>();
    final Counters counters = validateApplications(validApplications, "EUM Cloud Crash Alert Event Request");
    if (validApplications.size() == 0) {
      return true;
    }
    final int totalNumApplications = validApplications.size() + counters.getTotalCount();

    int nWorkerThreads = NumberOfWorkerThreadsHelper.determineNumberOfDownloadWorkerThreads(configService, validApplications.size());
    ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("eum-crashalerts-download-%s")
            .setDaemon(true)
            .build();
    ExecutorService executorService = Executors.newFixedThreadPool(nWorkerThreads, threadFactory);
    final AtomicInteger failedAppsCounter = new AtomicInteger(0);
    for (final RegisteredApplicationInfo regAppInfo : validApplications) {
      // Only mobile-enabled applications get a crash alert task, while totalNumApplications still
      // counts every valid application.
      if (regAppInfo.isMobileEnabled()) {
        Runnable applicationEventDataDownoadTask = new Runnable() {
          @Override
          public void run() {
            RequestOrigin.runAsTimer(() -> {
              try {
                downloadCrashAlertEventDataForApplication(regAppInfo, eumCloudTimeStampMSAligned);
              } catch (Exception e) {
                logException(e,"ErrorDownloadingEventDataForApplication", "Error crash alert event for application " + regAppInfo.getAppId(), regAppInfo.getAppId());
                failedAppsCounter.incrementAndGet();
              }
              return null;
            });
          }
        };
        executorService.submit(applicationEventDataDownoadTask);
      }
    }

    int timeoutSec = ControllerFlags.getInstance().getEumDownloadTimeoutSec();
    DownloadTaskShutdownContext downloadShutdownContext = new DownloadTaskShutdownContext(currentTimestampMS_, eumCloudTimeStampMSAligned, totalNumApplications, nWorkerThreads, executorService,
            counters.expiredAppsCounter, counters.disabledAppsCounter, failedAppsCounter, timeoutSec, "EUM crash alert event data", logger);
    downloadShutdownContext.shutdownExecutorService();
    return failedAppsCounter.get() == 0;
  }

  /**
   * This method is responsible for downloading synthetic data from eumcloud.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public boolean downloadSynthEvents() {
    // Downloads synthetic coordinate events for each valid application that is licensed for
    // synthetic and has at least one synthetic job; returns true only if no task threw.
    if(!eumCloudDataDownloadEnabled) return true;

    if(logger.isLoggable(Level.FINE)) {
      logger.log(Level.FINE,"Downloading eum synth events");
    }

    final long currentTimestampMS_ = ClockUtils.getCurrentTime();

    Collection<RegisteredApplicationInfo> validApplications = new HashSet<RegisteredApplicationInfo>();
    final Counters counters = validateApplications(validApplications, "EUM Cloud Download Synth Event Request");
    if (validApplications.size() == 0) {
      return true;
    }
    final int totalNumApplications = validApplications.size() + counters.getTotalCount();

    int nWorkerThreads = NumberOfWorkerThreadsHelper.determineNumberOfDownloadWorkerThreads(configService, validApplications.size());
    int connectionCount = ControllerFlags.getInstance().getEumCloudSynthEventDownloadConnectionsCount();
    // Worker threads are capped by the synthetic download connection count. Example: 8 from the
    // helper and 4 connections give 4 threads.
    nWorkerThreads = nWorkerThreads > connectionCount ? connectionCount : nWorkerThreads;
    ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("eum-synthevents-download-%s").setDaemon(true).build();
    ExecutorService executorService = Executors.newFixedThreadPool(nWorkerThreads, threadFactory);
    final AtomicInteger failedAppsCounter = new AtomicInteger(0);
    for (final RegisteredApplicationInfo regAppInfo : validApplications) {
      Runnable applicationSynthEventDownoadTask = new Runnable() {
        @Override
        public void run() {
          RequestOrigin.runAsTimer(() -> {
            try {
              // The global synthetic download flag is re-read inside each task, so turning it off
              // stops tasks that have not started yet.
              if (isDownloadSyntheticEvents()) {
                // Check synth license
                boolean doDownload = EUMLicenseModuleHelper.isSynthOrSynthPrivateAgentPro(
                    licenseModules, regAppInfo.getAccountID());

                // If licensed and the application has synthetic jobs then download
                if (doDownload) {
                  ApplicationDiagnosticDataFilter filter = new ApplicationDiagnosticDataFilter();
                  filter.setApplicationId(regAppInfo.getAppId());
                  filter.setType(ApplicationDiagnosticDataType.SYNTH_JOB_REF);
                  List<ApplicationDiagnosticDataEntity> synthJobs = addMgr
                          .getApplicationDiagnosticDataEntitiesInternal(filter, filter.getApplicationId());
                  // An application with no SYNTH_JOB_REF ADD has no synthetic jobs, so no request
                  // is sent for it.
                  if (synthJobs != null && synthJobs.size() > 0) {
                    downloadSynthEventDataForApplication(regAppInfo,
                        "synthetic/download-coordinate-events");
                  }
                }
              }
            } catch (Exception e) {
              logException(e, "ErrorDownloadingSynthEventsForApplication",
                  "Error downloading synth events for application " + regAppInfo.getAppId(),
                  regAppInfo.getAppId());
              failedAppsCounter.incrementAndGet();
            }
            return null;
          });
        }
      };
      executorService.submit(applicationSynthEventDownoadTask);
    }
    int timeoutSec = ControllerFlags.getInstance().getEumDownloadSynthEventsTimeoutSec();
    // No aligned cloud timestamp is passed, because synthetic downloads continue from the last
    // stored event id instead of a time point.
    DownloadTaskShutdownContext downloadShutdownContext = new DownloadTaskShutdownContext(currentTimestampMS_, null, totalNumApplications, nWorkerThreads, executorService, 
        counters.expiredAppsCounter, counters.disabledAppsCounter, failedAppsCounter, timeoutSec, "EUM synth events", logger);
    downloadShutdownContext.shutdownExecutorService();

    return failedAppsCounter.get() == 0;
  }



  /**
   * Live view from the registration manager; entries can come and go while callers iterate.
   */
  @Override
  public Collection<RegisteredApplicationInfo> getAllRegisteredApplications() {
    return eumCloudRegistrationManager.getAllRegisteredApplications();
  }

  /**
   * Sorts registered applications into the caller's collection (valid) or the returned counters
   * (expired, disabled). The license check comes first, so an application that is both expired and
   * disabled counts only as expired.
   */
  private Counters validateApplications(Collection<RegisteredApplicationInfo> validApplications, String requestName) {
    Collection<RegisteredApplicationInfo> eumRegisteredApplications = getAllRegisteredApplications();
    final Counters counter = new Counters();
    boolean fineLoggingEnabled = logger.isLoggable(Level.FINE);
    for (RegisteredApplicationInfo regAppInfo : eumRegisteredApplications) {
      if (isLicenseExpiredOrDeleted(regAppInfo.getAccountID())) {
        if(fineLoggingEnabled)
          logger.log(Level.FINE,
            "License has Expired for Application [" + regAppInfo.getAppId() + "], for Account ["
            + regAppInfo.getAccountDisplayName() + "]. Skipping " + requestName + "." );
        counter.expiredAppsCounter++;
      } else if(!regAppInfo.isEUMFunctionEnabled()) {
        if(fineLoggingEnabled) {
          logger.log(Level.FINE, "EUM function not enabled for Application [" + regAppInfo.getAppId() + "], for Account ["
              + regAppInfo.getAccountDisplayName() + "]. Skipping " + requestName + ".");
        }
        counter.disabledAppsCounter++;
      } else {
        validApplications.add(regAppInfo);
      }
    }
    return counter;
  }

  /**
   * Starts from twice the CPU count, caps it by the number of applications and then by the max
   * flag, raises it to the min flag, and finally to at least 1. The min is applied last, so it
   * wins over both caps. Example: 8 CPUs gives 16, 5 apps gives 5, max 10 keeps 5, min 2 keeps 5.
   */
  private static int determineUploadThreadCount(ControllerFlags.DTO cf, int numberOfApps) {
    int threadCount = 2 * Runtime.getRuntime().availableProcessors();
    if (threadCount > numberOfApps) {
      threadCount = numberOfApps;
    }

    if (threadCount > cf.getEumCloudDataUploadThreadCountMax()) {
      threadCount = cf.getEumCloudDataUploadThreadCountMax();
    }

    if (threadCount < cf.getEumCloudDataUploadThreadCountMin()) {
      threadCount = cf.getEumCloudDataUploadThreadCountMin();
    }

    if (threadCount < 1) {
      threadCount = 1;
    }
    return threadCount;
  }

  /**
   * Fetches one batch of events for the given method name, drops items dated more than ten minutes
   * ahead of local time, converts the rest and saves them in one batch. A conversion failure skips
   * only that item.
   */
  private void downloadEventDataForApplication(RegisteredApplicationInfo regAppInfo,
      long eumCloudTimeStampMSAligned,String methodName) throws Exception {
    EUMEventsWriter eventsWriter = new EUMEventsWriter(regAppInfo.getAppId());

    // The cloud reply is optional; absent, or a null item list, means nothing is saved.
    Optional<EUMEventItems> eventItems = getDownloadEventDataEumClient().fetchEvents(getCredentialsDuringBackgroundTask(regAppInfo),
        regAppInfo.getApplicationKey(), methodName,
        eumCloudTimeStampMSAligned);
    // Local time is read once per batch for the future-timestamp check.
    if (eventItems.isPresent() && eventItems.get().eventItems != null) {
      long currentTime = ClockUtils.getCurrentTime();
      for (EUMCloudEventDataItem event : eventItems.get().eventItems) {
        try {
          if (event != null) {
            // Example: local time 1000000 and an event stamped 1700000 is 700000 ms ahead, over
            // the 600000 ms limit, so it is dropped. The warning is throttled to one per 600000 ms
            // per application.
            if (event.getTimestamp()-currentTime > 600000L) {
              // drop snapshots timestamped more than ten minutes in the future
              if (EUMLoggerHelper.tryTakeThrottledTicketToLog(regAppInfo.longTermInfo.logThrottlers,
                  "droppedSnapshotFromTheFuture", 600000L, 1l)) {
                logger.log(Level.WARNING, "EUM snapshot timestamp from the future, dropping, app="
                    + regAppInfo + ", event=" + event);
              }
              continue;
            }
            // A non-null event marks the application as instrumented, which may send a tracking
            // event once.
            instrumentEumApp(regAppInfo);
          }
          // A null item skips the future check and instrumentation and goes straight to
          // conversion; any exception there is logged and the item skipped.
          eventsWriter.addEvent(handleEventDataItem(regAppInfo, event, methodName));
        } catch (Exception e) {
          logEventException(event, e);
        }
      }

      // All collected events are saved in one call; an empty batch still goes through saveEvents.
      eventsWriter.persistCollectedEvents();
    }
  }

  /**
   * Sends the instrumented tracking event at most once per RegisteredApplicationInfo and only when
   * configuration enables it. The flag lives in memory, so a rebuilt registration info can send it
   * again.
   */
  @VisibleForTesting
  protected void instrumentEumApp(RegisteredApplicationInfo registeredApplicationInfo) {
    if (configManager.isSendEumAppInstrumentedTrackEventEnabled() && !registeredApplicationInfo.isInstrumented()) {
      eumEventTrackingHelper.sendEumAppInstrumentedTrackEvent(registeredApplicationInfo);
      registeredApplicationInfo.setIsInstrumented(true);
    }
  }

  /**
   * Each alert already known to the application's crash alert manager is skipped; new ones are
   * recorded there by findOrAddAlertEvent and queued for saving.
   */
  private void downloadCrashAlertEventDataForApplication(RegisteredApplicationInfo regAppInfo,
                                                         long eumCloudTimeStampMSAligned) throws Exception {

    EUMEventsWriter eventsWriter = new EUMEventsWriter(regAppInfo.getAppId());

    Optional<EUMEventItems> eventItems = getDownloadCrashAlertEventDataEumClient().fetchCrashAlertEvents(
        getCredentialsDuringBackgroundTask(regAppInfo), regAppInfo.getApplicationKey(),
        eumCloudTimeStampMSAligned);
    if (eventItems.isPresent() && eventItems.get().eventItems != null) {
      // findOrAddAlertEvent returns true for an alert it already holds, so an alert that the cloud
      // returns again on a later pass is not saved twice.
      for (EUMCloudEventDataItem event : eventItems.get().eventItems) {
        // if the alert event is already known, skip this.
        if (!regAppInfo.longTermInfo.mobileCrashAlertEventManager.findOrAddAlertEvent(event)) {
          try {
            eventsWriter.addEvent(EventInternalHelper.convertEUMCloudCrashAlertEventDataToAgentEventData(event));
          } catch (Exception e) {
            logEventException(event, e);
          }
        }
      }

      eventsWriter.persistCollectedEvents();
    }
  }

  /**
   * Continues from the last synthetic event id stored on the application, saves the new events,
   * then stores the cloud's new last id.
   */
  private void downloadSynthEventDataForApplication(RegisteredApplicationInfo regAppInfo, String methodName) throws Exception {

    EUMEventsWriter eventsWriter = new EUMEventsWriter(regAppInfo.getAppId());

    ApplicationProto.Application app = metadataCache.getApplicationById(regAppInfo.getAppId());
    if (app == null) {
      throw new ObjectNotFoundException("Invalid application id: " + regAppInfo.getAppId() + " specified");
    }
    // With no stored id the fetch starts without a cursor.
    String eumLastSynthEventId = app.hasEumLastSynthEventId() ?  app.getEumLastSynthEventId() : null;
    EUMCloudSynthEvents eumCloudSynthEvents = syntheticManager.fetchCoordinateEvents(getDownloadSynthEventEumClient(),
        new BasicAuthCredentials(regAppInfo.getEumAccountName(),
            regAppInfo.getEumLicenseKey()), regAppInfo.getApplicationKey(),Optional.fromNullable(eumLastSynthEventId));

    // Each item is converted through handleEventDataItem, which also registers or updates the
    // job's SYNTH_JOB_REF ADD.
    for (EUMCloudEventDataItem responseItem : eumCloudSynthEvents.getEvents()) {
      try {
        eventsWriter.addEvent(handleEventDataItem(regAppInfo, responseItem, methodName));
      } catch (Exception e) {
        logEventException(responseItem, e);
      }
    }

    // Saving comes before storing the new last id, so a save failure throws before the cursor
    // moves and the same events are fetched again next time.
    eventsWriter.persistCollectedEvents();

    applicationMgr.synchronousUpdateEumLastSynthEventId(regAppInfo.getAppId(), eumCloudSynthEvents.getLastEventId());
  }

  /**
   * Chooses the converter by the download method name; the synthetic branch first maps the event's
   * job id to an ADD id. Any other name throws IllegalArgumentException.
   */
  private AgentEventData handleEventDataItem(RegisteredApplicationInfo regAppInfo, EUMCloudEventDataItem responseItem, String methodName) throws Exception {
    if(methodName.equals("download-browser-events")) {
      return EventInternalHelper.convertEUMCloudBrowserEventDataToAgentEventData(responseItem);
    } else if(methodName.equals("download-mobile-events")) {
      return EventInternalHelper.convertEUMCloudMobileEventDataToAgentEventData(responseItem);
    } else if(methodName.equals("synthetic/download-coordinate-events")) {
      String eventId = EventInternalHelper.getStringPropertyOrException(responseItem, "event.id");
      String eventName = EventInternalHelper.getStringPropertyOrException(responseItem, "event.name");
      // Looks up, registers or updates the SYNTH_JOB_REF ADD keyed by the event id, with the event
      // name as its description when present.
      long addId = eumCloudADDProcessor.lookupOrRegisterOrUpdateADD(regAppInfo.getAppId(), "default", 0l,
              ADDType.SYNTH_JOB_REF, eventId, Optional.fromNullable(eventName), Optional.<String>absent());
      return EventInternalHelper.convertEUMCloudSynthEventDataToAgentEventData(responseItem, addId);
    } else {
      throw new IllegalArgumentException("Unsupported methodName " + methodName);
    }
  }

  /**
   * Serialises the item into the log line so the skipped payload can be inspected.
   */
  private static void logEventException(EUMCloudEventDataItem responseItem, Exception e) {
    logger.log(Level.SEVERE, "Skipped handling event data " + RESTClient.serialize(responseItem), e);
  }

  /**
   * This class is responsible for storing EUM event data to the controller in a batch mode.
   */
  class EUMEventsWriter {
    /**
     * Inner, non-static class: it saves through the enclosing bean's eventReceiver, so it can only
     * be created from a bean instance.
     */
    final long applicationId;
    /**
     * Replaced with a new list after each save, so one writer can collect and save several
     * batches.
     */
    private List<AgentEventData> agentEventDataList = new ArrayList<AgentEventData>();

    EUMEventsWriter(long applicationId) {
      this.applicationId = applicationId;
    }

    /**
     * Moves the timestamp from cloud time to controller time using the current skew. Example: skew
     * 4000 turns 10000 into 6000. The event object passed in is changed in place.
     */
    public void addEvent(AgentEventData agentEventData) {
      // adjust the event timestamp by the EUM Cloud - controller time skew
      agentEventData.setTimestamp(agentEventData.getTimestamp() - TimeSkewAdjuster.getEumCloudTimeSkewMS());
      agentEventDataList.add(agentEventData);
    }

    /**
     * If saveEvents throws, the list is kept and the same events are sent again on the next save
     * by this writer.
     */
    public void persistCollectedEvents() throws ServerException  {
      eventReceiver.saveEvents(agentEventDataList, applicationId, 0l, 0l, iLogger);
      agentEventDataList = new ArrayList<AgentEventData>();
    }
  }

  /**
   * Only in-memory registration state changes here; nothing is written to the database.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void invalidateRegistrationStateForAccount(long accountId) {
    // Drop the registration of every application of the account. The registration
    // is re-created by a later cloud registration request.
    for (ApplicationEntity application : applicationMgr.getAllApplicationsForAccountInternal(accountId)) {
      long appId = application.getId();
      eumCloudRegistrationManager.invalidateRegistrationStateForApplicationId(appId);
      logger.info(
          "EUM Cloud Registration state invalidated for application " + appId +
              " because account " + accountId + " changed. This will trigger a cloud" +
              " registration request");
    }
  }

  /**
   * Single-application form of the account-wide invalidation above.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void invalidateRegistrationStateForApplication(long applicationId) {
    eumCloudRegistrationManager.invalidateRegistrationStateForApplicationId(applicationId);
    logger.info("EUM Cloud Registration state invalidated for application " + applicationId
        + ". This will trigger a cloud registration request");
  }

  /**
   * Raises the requested counter so the next uploadAppConfiguration pass sees configChanged for
   * this application, and resyncs its ADD counts with the database. An unregistered application is
   * ignored.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void invalidateAppConfigurationState(long applicationId) {
    RegisteredApplicationInfo info = lookupRegisteredApplicationById(applicationId);
    if (info != null) {
      // Locks on the info object, the same lock syncEUMADDsCountsWithDB takes, so both cannot
      // resync the same application at once.
      synchronized(info) {
        info.longTermInfo.configInvalidationsRequested.incrementAndGet();
        // Resync the ADDs counts with the DB.
        eumADDMeter.syncADDsCountsWithDB((int)info.getAppId(), "default");
      }
      if (logger.isLoggable(Level.FINE)) {
        logger.fine("Invalidated Application Configuration State " +
            "for AppId[" + applicationId + "], EUM App Key["
            + info.getApplicationKey() + "], in Account["
            + info.getAccountDisplayName() + "]");
      }
    }
  }

  /**
   * Both lookups return null for an unknown id or key; lookupRegisteredApplicationInfoOrDie wraps
   * this with an exception.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public RegisteredApplicationInfo lookupRegisteredApplicationById(long applicationId) {
    return eumCloudRegistrationManager.lookupRegisteredApplicationById(applicationId);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public RegisteredApplicationInfo lookupRegisteredApplicationByKey(String appKey) {
    return eumCloudRegistrationManager.lookupRegisteredApplicationByAppKey(appKey);
  }

  /**
   * The cloud's answer is returned as is; any exception, including one from building the client,
   * becomes InternalServerException with a fixed message.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public boolean validateEUMLicenseKey(String accountName, String eumLicenseKey) throws ServerException {
    try {
      Credentials credentials = new BasicAuthCredentials(accountName, eumLicenseKey);
      return getEumClient().validateAccount(credentials);
    } catch (Exception e) {
      logException(e, "CantConnectToCloud", "Unable to connect to EUM Cloud");
      throw new InternalServerException("Unable to connect to EUM Cloud");
    }
  }

  /**
   * Dirty while requested invalidations exceed those served. Example: requested 5 and served 4 is
   * dirty until the next successful upload stores 5. An unregistered application is never dirty.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public boolean isAppConfigurationStateDirty(long applicationId) {
    RegisteredApplicationInfo info = lookupRegisteredApplicationById(applicationId);
    if (info != null) {
      return info.longTermInfo.configInvalidationsRequested.get() > info.getConfigInvalidationsServed();
    }
    return false;
  }

  /**
   * Reads the skew that timeSkew last stored in TimeSkewAdjuster.
   */
  public static long getEumCloudTimeSkewMS() {
    return TimeSkewAdjuster.getEumCloudTimeSkewMS();
  }

  public static boolean isEumCloudDataDownloadEnabled() {
    return eumCloudDataDownloadEnabled;
  }

  /**
   * Volatile static switch read at the start of each download method; true lets the next timer run
   * fetch data.
   */
  public static void setEumCloudDataDownloadEnabled(
      boolean eumCloudDataDownloadEnabled) {
    EUMCloudManagerBean.eumCloudDataDownloadEnabled = eumCloudDataDownloadEnabled;
  }

  protected void logWarning(String message) {
    logger.log(Level.WARNING, message);
  }

  /**
   * Passes only the exception and message to the shared logger helper; the category and
   * application ids are not part of what it logs.
   */
  protected void logException(Exception ex, String subCategory, String message,
      Long... appIds) {
    eumLoggerHelper.logException(ex, message);
  }

  /**
   * Reports an EUM internal error through a per-application reporter, which dispatches it later as a summary event.
   * Multi-tenant controllers skip this.
   */
  private void reportEumInternalError(Exception ex, String subCategory, String message, long appId) {
    // Queues an internal error on the application's reporter unless the controller is
    // multi-tenant; dispatchEUMInternalErrorEvent later sends each reporter's summary.
    if (multiTenantController) {
      return;
    }
    // putIfAbsent followed by get keeps one reporter per application even when two threads create
    // one at the same time: the loser's reporter is thrown away and both use the winner's.
    EUMInternalErrorEventReporter reporter = eumInternalErrorEventReporterMap.get(appId);
    if (reporter == null) {
      eumInternalErrorEventReporterMap.putIfAbsent(appId, new EUMInternalErrorEventReporter(ControllerFlags.getInstance(), appId));
      reporter = eumInternalErrorEventReporterMap.get(appId);
    }
    reporter.reportCommunicationError(ex, subCategory, message);
  }

  // dispatches the collected internal error summaries as events
  @Override
  @TransactionAttribute(TransactionAttributeType.NEVER)
  public void dispatchEUMInternalErrorEvent(){
    // Asks every reporter created so far to dispatch its summary; the reporters stay in the map
    // afterwards.
    for (EUMInternalErrorEventReporter reporter : eumInternalErrorEventReporterMap.values()) {
      reporter.dispatchSummaryEvent(eventReceiver,iLogger);
    }
  }

  /**
   * Turns a missing registration into InternalServerException naming the application id.
   */
  private RegisteredApplicationInfo lookupRegisteredApplicationInfoOrDie(
      long applicationId) throws InternalServerException {
    RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationById(applicationId);
    if (regAppInfo == null) {
      throw new InternalServerException("Application not registered: " + applicationId);
    }
    return regAppInfo;
  }

  /*
   * Transform the exception that came from cloud code into something that can be displayed
   */
  private UserFriendlyServerException convertToUserFriendlyServerException(Exception e) {
    // Checked first so an HTTP error gets the status-code message even if the exception also
    // matches the general client or IO branch after it. Anything unmatched becomes the generic
    // message that points to server.log.
    if (e instanceof RESTClientHttpErrorException) {
      RESTClientHttpErrorException specificEx = (RESTClientHttpErrorException)e;
      return new UserFriendlyServerException("EUM cloud returned HTTP error " + specificEx.getHttpStatusCode(), e);
    }
    else if (e instanceof RESTClientException || (e instanceof IOException)) {
      return new UserFriendlyServerException("EUM cloud communication error", e);
    } else if (e instanceof EUMCloudErrorResponseException) {
      return new UserFriendlyServerException(((EUMCloudErrorResponseException) e).getResponseStatus().getStatusMessage(), e);
    } else if (e instanceof PermissionException) {
      return new UserFriendlyServerException(e.getMessage(), e);
    } else if (e instanceof SynthRequestValidationException) {
      return new UserFriendlyServerException(((SynthRequestValidationException) e).error.getUserMessage(), e);
    } else if(e instanceof ConcurrentUpdateException) {
      return new UserFriendlyServerException("Could not save the change due to a concurrent edit (for example, by another user or in another tab). Please refresh the UI and try again.", e);
    } else if(e instanceof EUMNotEnabledException){
      return new UserFriendlyServerException(e.getMessage(),e);
    } else if(e instanceof UserErrorClientException) {
        return new UserFriendlyServerException(((UserErrorClientException) e).error.getUserMessage(), e);
    } else {
      return new UserFriendlyServerException("Internal server error. See server.log for details.", e);
    }
  }

  /**
   * The three capability checks ask the cached configuration store through the short-timeout
   * capabilities client; block is passed through to the store. A failure is logged and rethrown as
   * a user-readable exception.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public boolean isSyntheticOnDemandSupported(boolean block) throws ServerException{
    try {
      return configStore.isSyntheticOnDemandSupported(getCapabilitiesEumClient(),block);
    } catch (Exception e) {
      logException(e,"synthetic:isSyntheticOnDemandSupported", "Error determining if synthetic on demand is supported");
      throw convertToUserFriendlyServerException(e);
    }
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public boolean isSyntheticSupported(boolean block) throws ServerException{
    try {
      return configStore.isSyntheticSupported(getCapabilitiesEumClient(),block);
    } catch (Exception e) {
      logException(e,"synthetic:isSyntheticSupported", "Error determining if synthetic is supported");
      throw convertToUserFriendlyServerException(e);
    }
  }
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public boolean isSessionsSupported(boolean block) throws ServerException {
    try {
      return configStore.isSessionsSupported(getCapabilitiesEumClient(), block);
    } catch (Exception e) {
      logException(e, "synthetic:isSessionsSupported", "Error determining if sessions are supported");
      throw convertToUserFriendlyServerException(e);
    }
  }
  /**
   * Forces a capability refresh only when at least one EUM-enabled account has a valid license;
   * failures are logged and otherwise ignored.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void refreshCloudConfiguration() {
    boolean controllerHasAtLeastOneAliveEUMAccount = false;
    Set<EnabledEUMAccount> enabledEUMAccounts = getAccountsWithEUMEnabled();

    // Forcing a refresh (if necessary) only if controller has at least one active EUM enabled account
    for (EnabledEUMAccount account : enabledEUMAccounts) {
      if (!isLicenseExpiredOrDeleted(account.getAccountId())) {
        controllerHasAtLeastOneAliveEUMAccount = true;
        break;
      }
    }

    if (controllerHasAtLeastOneAliveEUMAccount) {
      try {
        configStore.forceRefresh(getCapabilitiesEumClient());
      } catch (Exception e) {
        logException(e, "synthetic:refreshCloudConfiguration","Error prefetching configuration from cloud");
      }
    }
  }

  /**
   * Requires EDIT. It creates the schedule in the cloud, then registers it locally as a
   * SYNTH_JOB_REF ADD keyed by the new schedule id, with the description used for both optional
   * values. If that registration throws, the cloud schedule already exists but the caller gets an
   * error.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public EUMCloudSynthScheduleConfig createSyntheticSchedule(long applicationId, EUMCloudSynthScheduleConfig createSchedule) throws ServerException {
    try {
      checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.EDIT, true);
      RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationInfoOrDie(applicationId);
      EUMCloudSynthScheduleConfig scheduleResponse = syntheticManager.createSchedule(getEumClient(), createSchedule, regAppInfo.getApplicationKey(),getCurrentAccountCredentials());
      eumCloudADDProcessor.lookupOrRegisterOrUpdateADD(regAppInfo.getAppId(), "default", 0l,
              ADDType.SYNTH_JOB_REF, scheduleResponse.getId(), Optional.fromNullable(scheduleResponse.getDescription()),
              Optional.fromNullable(scheduleResponse.getDescription()));
      return scheduleResponse;
    } catch(Exception e) {
      logException(e, "synthetic:scheduler:createSyntheticSchedule", "Error creating synthetic schedule config, appId=" + applicationId + ", createSchedule=" + createSchedule, applicationId);
      throw convertToUserFriendlyServerException(e);
    }
  }


  /**
   * Both screenshot calls need VIEW and go through the main client with the current account's
   * credentials.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public byte[] fetchScreenshot(long applicationId, String imageHash) throws ServerException {
    try {
      checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);
      return syntheticManager.fetchScreenshot(getEumClient(), getCurrentAccountCredentials(),imageHash);
    } catch(Exception e) {
      logException(e, "synthetic:shepherd:getScreenshot", "Error retrieving synthetic Script output, appId=" + applicationId + ", imageHash=" + imageHash, applicationId);
      throw convertToUserFriendlyServerException(e);
    }

  }

  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public byte[] fetchScreenshotThumbnail(long applicationId, String imageHash, int width) throws ServerException {
    try {
      checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);
      return syntheticManager.fetchScreenshotThumbnail(getEumClient(), getCurrentAccountCredentials(),imageHash,width);
    } catch(Exception e) {
      logException(e, "synthetic:shepherd:getScreenshotThumbnail", "Error retrieving synthetic Script output, appId=" + applicationId + ", imageHash=" + imageHash + ", width=" + width, applicationId);
      throw convertToUserFriendlyServerException(e);
    }
  }


  /**
   * Requires EDIT. After the cloud update, the ADD keyed by the schedule id is refreshed with the
   * updated description and URL.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public EUMCloudSynthScheduleConfig updateSyntheticSchedule(long applicationId, EUMCloudSynthScheduleConfig schedule) throws ServerException {
    try {
      checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.EDIT, true);
      RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationInfoOrDie(applicationId);
      EUMCloudSynthScheduleConfig updated = syntheticManager.updateSchedule(getEumClient(), getCurrentAccountCredentials(),schedule, regAppInfo.getApplicationKey());
      eumCloudADDProcessor.lookupOrRegisterOrUpdateADD(regAppInfo.getAppId(), "default", 0l,
              ADDType.SYNTH_JOB_REF, schedule.getId(), Optional.fromNullable(updated.getDescription()),
              Optional.fromNullable(updated.getUrl()));
      return updated;
    } catch(Exception e) {
      logException(e, "synthetic:scheduler:updateSyntheticSchedule", "Error updating synthetic schedule config, appId=" + applicationId + ", schedule=" + schedule, applicationId);
      throw convertToUserFriendlyServerException(e);
    }
  }

  /**
   * Fetches with VIEW; callers without EDIT get the script body replaced by a notice, so only
   * editors see script text.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public EUMCloudSynthScheduleConfig getSyntheticSchedule(long applicationId, String scheduleId) throws ServerException {

    try {
      checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);
      EUMCloudSynthScheduleConfig schedule = syntheticManager.fetchSyntheticSchedule(getEumClient(), getCurrentAccountCredentials(),scheduleId);
      // The false flag makes the EDIT check return its result instead of failing the call.
      if (schedule.getScript() != null && !checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.EDIT, false)) {
        schedule.getScript().setScript("Sorry, your account does not have the permission to edit scripts");
      }
      return schedule;
    } catch(Exception e) {
      logException(e, "synthetic:scheduler:getSyntheticSchedule", "Error retrieving synthetic schedule config, appId=" + applicationId + ", scheduleId=" + scheduleId, applicationId);
      throw convertToUserFriendlyServerException(e);
    }
  }

  /**
   * Account limit, network profiles and device emulation profiles are account-wide lookups that
   * still need VIEW on the given application.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public EUMCloudSynthAccountLimit getSyntheticAccountLimit(long applicationId) throws ServerException {

    try {
      checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);
      return syntheticManager.fetchSchedulerAccountLimit(getEumClient(), getCurrentAccountCredentials());
    } catch(Exception e) {
      logException(e, "synthetic:shepherd:EUMCloudSynthAccountLimit", "Error retrieving synthetic account limit", applicationId);
      throw convertToUserFriendlyServerException(e);
    }
  }


  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public EUMCloudSynthNetworkProfile[] getSyntheticNetworkProfiles(long applicationId) throws ServerException {

    try {
      checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);
      return syntheticManager.fetchNetworkProfiles(getEumClient(),getCurrentAccountCredentials());
    } catch(Exception e) {
      logException(e, "synthetic:shepherd:getSyntheticNetworkProfiles", "Error retrieving synthetic network profiles", applicationId);
      throw convertToUserFriendlyServerException(e);
    }
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public EUMCloudSynthDeviceEmulationProfile[] getSyntheticDeviceEmulationProfiles(long applicationId) throws ServerException {

    try {
      checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);
      return syntheticManager.fetchDeviceEmulationProfiles(getEumClient(),getCurrentAccountCredentials());
    } catch(Exception e) {
      logException(e, "synthetic:shepherd:getSyntheticDeviceEmulationProfiles", "Error retrieving synthetic device emulation profiles", applicationId);
      throw convertToUserFriendlyServerException(e);
    }
  }

  /**
   * Requires DELETE on the application and removes the schedule only in the cloud; the matching
   * SYNTH_JOB_REF ADD is not touched here.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void deleteSyntheticSchedule(long applicationId, String scheduleId) throws ServerException {
    try {
      checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.DELETE, true);
      syntheticManager.deleteSyntheticSchedule(getEumClient(),getCurrentAccountCredentials(),scheduleId);
    } catch(Exception e) {
      logException(e, "synthetic:scheduler:deleteSyntheticSchedule", "Error deleting synthetic schedule config, appId=" + applicationId + ", scheduleId=" + scheduleId, applicationId);
      throw convertToUserFriendlyServerException(e);
    }
  }

  // Deletes all the synthetic schedules of the application, if the account has a synthetic pro license.
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void deleteAllSyntheticSchedulesForApplication(long applicationId) throws ServerException {
    //we don't delete synthetic schedules if the user doesn't have synthetic licenses.
    Optional<AccountLicenseModule> syntheticLicenseModule = licenseModules.get(_getCurrentAccount().getId(), "SYNTHETIC");
    // Only a pro SYNTHETIC module counts; a missing module or a non-pro one makes the method
    // return without deleting anything.
    boolean isSyntheticEnabled = syntheticLicenseModule.isPresent() && syntheticLicenseModule.get().isProLicense();
    try {
      // All failures below are logged and never rethrown, so callers cannot tell whether schedules
      // were removed.
      if (!isSyntheticEnabled) return;
      checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.DELETE, true);
      //first check if EUM has been configured for this application
      RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationById(applicationId);
      if (regAppInfo == null ) {
        //not registered, so there are no schedules to delete
        return;
      }
      // Goes through the EUM-required listing, so an application with EUM disabled fails the
      // listing and deletes nothing.
      EUMCloudSynthScheduleConfig[] schedules = getAllSyntheticSchedules(applicationId, true);
      // A schedule that fails to delete is logged and the loop continues with the rest.
      for (EUMCloudSynthScheduleConfig schedule : schedules) {
        try {
          syntheticManager.deleteSyntheticSchedule(getEumClient(), getCurrentAccountCredentials(), schedule.getId());
        } catch (Exception e) {
          logException(e, "synthetic:scheduler:deleteAllSyntheticSchedulesForApplication",
                       "Error deleting synthetic schedule configs for appId=" + applicationId + ", scheduleId=" + schedule.getId());
        }
      }
    } catch (Exception e) {
      logException(e, "synthetic:scheduler:deleteAllSyntheticSchedulesForApplication",
                       "Error deleting synthetic schedule configs for appId=" + applicationId);
    }

  }

  /**
   * Listing that throws EUMNotEnabledException when the application has EUM disabled; scripts are
   * hidden from callers without EDIT.
   */
  @Override
  public EUMCloudSynthScheduleConfig[] getAllSyntheticSchedulesRequireEumBeEnabled(long applicationId) throws ServerException {
    EUMCloudSynthScheduleConfig[] scheduleConfigs = getAllSyntheticSchedules(applicationId, true);
    hideSyntheticScriptsIfNecessary(scheduleConfigs, applicationId);
    return scheduleConfigs;
  }

  /**
   * Listing that also works for unregistered applications by falling back to the stored EUM
   * application key.
   */
  @Override
  public EUMCloudSynthScheduleConfig[] getAllSyntheticSchedules(long applicationId) throws ServerException {
    EUMCloudSynthScheduleConfig[] scheduleConfigs = getAllSyntheticSchedules(applicationId, false);
    hideSyntheticScriptsIfNecessary(scheduleConfigs, applicationId);
    return scheduleConfigs;
  }

  /**
   * Needs VIEW; returns private agent utilisation for the given schedule ids, using the registered
   * key or, when unregistered, the key stored in the application's EUM configuration.
   */
  @Override
  public EUMCloudSynthPAScheduleUtilization[] getAllSyntheticScheduleUtilizations(
      long applicationId,
      Set<String> scheduleIds) throws ServerException {

    try {
      checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);

      //first check if EUM has been configured for this application
      RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationById(applicationId);
      if (regAppInfo == null ) {
        //if not registered, use the eum application key stored in the application configuration
        ApplicationEntity applicationEntity = applicationDao.findById(applicationId);
        if (applicationEntity == null) {
          throw new InternalServerException("Application not found: " + applicationId);
        }
        EUMConfigurationEntity eumConfiguration = applicationEntity.getApplicationConfiguration().getEumConfiguration();
        return syntheticManager.fetchSchedulePAUtilizations(getEumClient(), getCurrentAccountCredentials(),
            eumConfiguration.getEumCloudApplicationKey(), scheduleIds);
      }
      return syntheticManager.fetchSchedulePAUtilizations(getEumClient(), getCurrentAccountCredentials(),
          regAppInfo.getApplicationKey(), scheduleIds);
    } catch (Exception e) {
      logException(e, "synthetic:scheduler:getAllSyntheticSchedulesUtilization",
                   "Error downloading synthetic schedules' utilization, appId=" + applicationId, applicationId);
      throw convertToUserFriendlyServerException(e);
    }
  }

  /**
   * The EUM-required and plain listings share this masking; the array elements are changed in
   * place.
   */
  private void hideSyntheticScriptsIfNecessary(EUMCloudSynthScheduleConfig[] scheduleConfigs, long applicationId) throws ServerException {
    if(!checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.EDIT, false)){
      for(int i=0;i<scheduleConfigs.length;i++) {
        if (scheduleConfigs[i].getScript() != null) {
          scheduleConfigs[i].getScript().setScript("Sorry, your account does not have the permission to edit scripts");
        }
      }
    }
  }

  /**
   * With requireEUM, the application must have EUM enabled and be registered. Without it, an
   * unregistered application falls back to the EUM application key in its stored configuration,
   * and a missing application entity gives InternalServerException.
   */
  private EUMCloudSynthScheduleConfig[] getAllSyntheticSchedules(long applicationId, boolean requireEUM) throws ServerException {

    try {
      checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);

      if (requireEUM) {
        EUMCloudRegistrationManager.AppInfo appInfo = getRegistrationPersistor().getAppInfoByAppId(applicationId);
        if (!appInfo.isEUMEnabled()) {
          throw new EUMNotEnabledException("This page is unavailable because EUM has been disabled in this application. You can enable it on the Configuration page. Historical data is still accessible on other pages.");
        }

        RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationInfoOrDie(applicationId);
        return syntheticManager.fetchSyntheticSchedules(getEumClient(), getCurrentAccountCredentials(), regAppInfo.getApplicationKey());
      }

      //first check if EUM has been configured for this application
      RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationById(applicationId);
      if (regAppInfo == null ) {
        //if not registered, use the eum application key stored in the application configuration
        ApplicationEntity applicationEntity = applicationDao.findById(applicationId);
        if (applicationEntity == null) {
          throw new InternalServerException("Application not found: " + applicationId);
        }
        EUMConfigurationEntity eumConfiguration = applicationEntity.getApplicationConfiguration().getEumConfiguration();
        return syntheticManager.fetchSyntheticSchedules(getEumClient(), getCurrentAccountCredentials(), eumConfiguration.getEumCloudApplicationKey());
      }

      return syntheticManager.fetchSyntheticSchedules(getEumClient(),getCurrentAccountCredentials(), regAppInfo.getApplicationKey());
    } catch(Exception e) {
      logException(e, "synthetic:scheduler:getAllSyntheticSchedules", "Error downloading synthetic schedule config, appId=" + applicationId, applicationId);
      throw convertToUserFriendlyServerException(e);
    }
  }

  /**
   * Requires EDIT and a registration; the request goes through the application's long-term
   * on-demand manager, which is also passed to itself as the last argument.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public EUMCloudSynthMeasurementId requestSyntheticMeasurement(long applicationId, EUMCloudSynthMeasurementSpec synthMeasurementSpec)
      throws ServerException {
    try {
      checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.EDIT, true);
      RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationInfoOrDie(applicationId);
      return regAppInfo.longTermInfo.syntheticOnDemandManager.requestSingleMeasurement(
          getEumClient(), getCurrentAccountCredentials(), synthMeasurementSpec, regAppInfo.getApplicationKey(),
          regAppInfo.longTermInfo.syntheticOnDemandManager);
    } catch(Exception e) {
      logException(e, "synthetic:onDemand:requestSingleMeasurement", "Error requesting single synthetic measurement, appId=" + applicationId + ", spec=" + synthMeasurementSpec, applicationId);
      throw convertToUserFriendlyServerException(e);
    }
  }

  /**
   * Removes a measurement only from the application's in-memory on-demand manager; no cloud call
   * is made.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public boolean deleteSyntheticMeasurementBySnapshotId(long applicationId, long snapshotId) throws ServerException {
    try {
      checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.EDIT, true);
      RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationInfoOrDie(applicationId);
      SyntheticOnDemandManager syntheticManager = regAppInfo.longTermInfo.syntheticOnDemandManager;
      return syntheticManager.deleteMeasurementBySnapshotId(snapshotId);
    } catch (Exception e) {
      logException(e, "synthetic:onDemand:deleteSyntheticMeasurementBySnapshotId", "Error deleting synthetic measurement, appId=" + applicationId + ", snapshotId=" + snapshotId, applicationId);
      throw convertToUserFriendlyServerException(e);
    }
  }

  /**
   * Both status reads take VIEW and answer from the application's on-demand manager, without a
   * cloud call.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public EUMSyntheticEventStatus getOnDemandSyntheticEventStatus(long applicationId, EUMCloudSynthMeasurementId measurementId)
      throws ServerException {
    try{
      checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);
      RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationInfoOrDie(applicationId);
      SyntheticOnDemandManager syntheticManager = regAppInfo.longTermInfo.syntheticOnDemandManager;
      return syntheticManager.getEventStatus(measurementId);
    } catch(Exception e) {
      logException(
          e,
          "synthetic:onDemand:getOneStatus",
          "Error getting one on-demand synthetic measurement status, appId=" + applicationId + ", measurementId=" + measurementId,
          applicationId);
      throw convertToUserFriendlyServerException(e);
    }
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public EUMSyntheticEventStatus[] getLatestOnDemandSyntheticEventsStats(long applicationId, int maxResults)
      throws ServerException {
    try {
      checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);

      // A disabled application fails with EUMNotEnabledException, which the catch turns into a
      // message carrying that same text.
      EUMCloudRegistrationManager.AppInfo appInfo = getRegistrationPersistor().getAppInfoByAppId(applicationId);
      if (!appInfo.isEUMEnabled()) {
        throw new EUMNotEnabledException("This page is unavailable because EUM has been disabled in this application. You can enable it on the Configuration page. Historical data is still accessible on other pages.");
      }

      RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationInfoOrDie(applicationId);
      SyntheticOnDemandManager syntheticManager = regAppInfo.longTermInfo.syntheticOnDemandManager;
      return syntheticManager.getLatestEventsStats(maxResults);
    } catch(Exception e) {
      logException(
          e,
          "synthetic:onDemand:getLatestStats",
          "Error getting latest on-demand synthetic measurements, appId=" + applicationId + ", maxResults=" + maxResults,
          applicationId);
      throw convertToUserFriendlyServerException(e);
    }
  }

  /**
   * Runs outside any transaction and updates on-demand status for every registered application,
   * using the aggregator REST client as downloader and a fresh SyntheticPersistor per application.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NEVER)
  public void pollOnDemandSyntheticEvents() throws ServerException {
    if(logger.isLoggable(Level.FINE)) {
      logger.log(Level.FINE, "Polling on demand synthetic events");
    }
    // One application's failure is logged and does not stop the others.
    for(RegisteredApplicationInfo regAppInfo : getAllRegisteredApplications()) {
      try {
        SyntheticOnDemandManager syntheticManager = regAppInfo.longTermInfo.syntheticOnDemandManager;
        SyntheticOnDemandManager.ISyntheticDownloader downloader =
            new SyntheticClient(regAppInfo, getRestClient());
        SyntheticOnDemandManager.ISyntheticPersistor persistor = new SyntheticPersistor(regAppInfo.getAppId());
        // The application id is passed as a string label to the status update.
        syntheticManager.totalStatusUpdate(downloader, persistor, Long.toString(regAppInfo.getAppId()));
      } catch (Exception e) {
        logException(e, "synthetic:onDemand:majorStatusUpdate", "Error polling on-demand synthetic events, appId=" + regAppInfo.getAppId(), regAppInfo.getAppId());

      }
    }
  }

  /**
   * Needs VIEW and returns the synthetic location and browser configurations for the current
   * account.
   */
  @Override
  public EUMCloudSynthConfiguration[] getSynthConfigurations(long applicationId) throws ServerException {
    if(logger.isLoggable(Level.FINE)) {
      logger.log(Level.FINE, "Downloading location/browser configurations");
    }
    try {
      checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);
      return syntheticManager.fetchConfigurations(getEumClient(), getCurrentAccountCredentials());
    } catch (Exception e) {
      logException(e, "synthetic:onDemand:getSynthConfigurations","Error getting latest synthetic configurations, appId=" + applicationId, applicationId);
      throw convertToUserFriendlyServerException(e);
    }
  }

  /**
   * Collects on-demand synthetic events of an application, writes them in a batch and
   * looks them up again once they are persisted.
   */
  public class SyntheticPersistor implements SyntheticOnDemandManager.ISyntheticPersistor {
    /**
     * Bound to one application; each persistor has its own writer, so queued events of different
     * applications never share a batch.
     */
    final long applicationId;
    private final EUMEventsWriter eumEventsWriter;

    public SyntheticPersistor(long applicationId) {
      this.applicationId = applicationId;
      eumEventsWriter = new EUMEventsWriter(applicationId);
    }

    /**
     * Conversion failures are logged and the event dropped; nothing is thrown back to the
     * on-demand manager.
     */
    @Override
    public void enqueueEventForWrite(EUMCloudSynthMeasurementId id, EUMCloudEventDataItem eventDataItem) {
      try {
        eumEventsWriter.addEvent(EventInternalHelper.makeSyntheticAgentEventData(eventDataItem, id));
      } catch (Exception e) {
        logEventException(eventDataItem, e);
      }
    }

    @Override
    public void asyncWriteQueuedEvents() {
      try {
        eumEventsWriter.persistCollectedEvents();
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Failed to persist synthetic events", e);
      }
    }

    /**
     * Returns the stored event id once the measurement's event can be found, or null while it is
     * not there yet or the query fails.
     */
    @Override
    public Long getEventIdIfAsyncWriteComplete(EUMCloudSynthMeasurementId id) {
      try {
        // Searches only synthetic browser events of this application within the persist window
        // before now, filtered on the measurement id.
        EventQueryScope scope = new EventQueryScope();
        scope.setAffectedEntities(new EntityDefinition[]{new EntityDefinition(EntityType.APPLICATION, applicationId)});
        // If actually present in the store as an EUM event, there should only be one event.
        scope.setMaxRows(1);
        // Query synthetic browser events and filter on the measurementId.
        scope.setEventTypes(new EventType[]{EventType.EUM_CLOUD_SYNTHETIC_BROWSER_EVENT});
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setDurationInMinutes(SynthMeasurementState.PERSIST_TIME_WINDOW_IN_MINUTES);
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
        scope.setTimeRange(timeRangeSpecifier);
        FilterProperty filter = FilterProperty.createEquals(EUMCloudEventConstants.SYNTH_MEASUREMENT_ID, id.getId());
        scope.setFilterProperties(new FilterProperty[]{filter});
        // Uses the no-auth query because this runs from a background poll without a user session.
        EventSummary[] summaries = eventMgr.getEventSummariesNoAuth(new EventOwner(EntityType.APPLICATION, applicationId), scope);
        if (summaries == null || summaries.length < 1) {
          return null;
        }
        return summaries[0].getId();
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Failed to check if synthetic event has been persisted", e);
        return null;
      }
    }
  }

  /**
   * Both bulk methods share doIncludeExclude; false means exclude, true means include again.
   */
  @Override
  public long[] excludeEumApplicationDiagnosticDatas(long ... aDDIds) throws ServerException {
    return doIncludeExclude(aDDIds, false);
  }

  /**
   * Returns an empty list while the geo-map microservice flag is off, and also when the cloud
   * returns no result object.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public List<GeoMappingResult> fetchGeoMappingResults(GeoMappingQuery geoMappingQuery) throws ServerException {
    List<GeoMappingResult> geoMappingResults = new ArrayList<GeoMappingResult>();
    if(!ControllerFlags.getInstance().isEumGeoMapMicroserviceEnabled()){
      return geoMappingResults;
    }
    GeoMappingResults results;
    try{
      results = getEumClient().fetchGeoMappingResults(getCurrentAccountCredentials(), geoMappingQuery);
      if (results != null) {
        geoMappingResults = results.geoMappingResults;
      }
      return geoMappingResults;
    }catch (Exception ex) {
      logException(ex, "fetchGeomapDatas", "Failed to fetch geomap data. Query: " + geoMappingQuery);
      throw convertToUserFriendlyServerException(ex);
    }
  }

  /**
   * The credential methods all go through getSyntheticManager, so tests can replace the manager,
   * and use the current account's credentials; every failure is logged and rethrown as a
   * user-readable exception.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void saveCredential(SynthCredential request) throws ServerException {
    try {
      getSyntheticManager().saveCredential(getEumClient(), getCurrentAccountCredentials(), request);
    } catch (Exception e) {
      logException(e, "synthetic:encryptedCredentials:saveCredential", "Error saving a synthetic encrypted credential");
      throw convertToUserFriendlyServerException(e);
    }
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void saveCredentials(Set<SynthCredential> request) throws ServerException {
    try {
      getSyntheticManager().saveCredentials(getEumClient(), getCurrentAccountCredentials(), request);
    } catch (Exception e) {
      logException(e, "synthetic:encryptedCredentials:saveCredentials", "Error saving synthetic encrypted credentials");
      throw convertToUserFriendlyServerException(e);
    }
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public SynthCredential fetchCredential(String key) throws ServerException {
    try {
      return getSyntheticManager().fetchCredential(getEumClient(), getCurrentAccountCredentials(), key);
    } catch (Exception e) {
      logException(e, "synthetic:encryptedCredentials:fetchCredential", "Error fetching a synthetic encrypted credential, key=" + key);
      throw convertToUserFriendlyServerException(e);
    }
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public Map<String, String> fetchCredentialList() throws ServerException {
    try {
      return getSyntheticManager().fetchCredentialList(getEumClient(), getCurrentAccountCredentials());
    } catch (Exception e) {
      logException(e, "synthetic:encryptedCredentials:fetchCredentialList", "Error fetching a list of synthetic encrypted credentials");
      throw convertToUserFriendlyServerException(e);
    }
  }

  /**
   * Paging, sorting, search and redaction are passed to the cloud unchanged; the log line on
   * failure records all of them.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public Pageable<SynthCredential> fetchCredentials(boolean redacted, SynthCredentialSortField sort, boolean ascending,
    java.util.Optional<String> search, java.util.Optional<String> pageId) throws ServerException {
    try {
      return getSyntheticManager().fetchCredentials(getEumClient(), getCurrentAccountCredentials(), redacted, sort,
        ascending, search, pageId);
    } catch (Exception e) {
      logException(e, "synthetic:encryptedCredentials:fetchCredentials", "Error fetching synthetic encrypted credentials, "
        + "redacted=" + redacted + ", sort=" + sort + ", ascending=" + ascending + ", search=" + search + ", pageId=" + pageId);
      throw convertToUserFriendlyServerException(e);
    }
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void updateCredential(SynthCredential request) throws ServerException {
    try {
      getSyntheticManager().updateCredential(getEumClient(), getCurrentAccountCredentials(), request);
    } catch (Exception e) {
      logException(e, "synthetic:encryptedCredentials:updateCredential", "Error updating a synthetic encrypted credential");
      throw convertToUserFriendlyServerException(e);
    }
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void deleteCredentials(Set<String> keys) throws ServerException {
    try {
      getSyntheticManager().deleteCredentials(getEumClient(), getCurrentAccountCredentials(), keys);
    } catch (Exception e) {
      logException(e, "synthetic:encryptedCredentials:deleteCredentials", "Error deleting synthetic encrypted credentials, keys=" + keys);
      throw convertToUserFriendlyServerException(e);
    }
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public long[] unExcludeEumApplicationDiagnosticDatas(long ... aDDIds) throws ServerException {
    return doIncludeExclude(aDDIds, true);
  }

  /**
   * return a collection of EUMMobileMobileAppBuildData without dsym file.
   * @param applicationId the application id
   * @param platform the mobile platform
   * @param mobileAppId the appd mobile application id
   * @return a collection of {@link EUMMobileMobileAppBuildData} without dsym file
   * @throws ServerException
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public Collection<EUMMobileMobileAppBuildData> getEumMobileAppBuildsWithoutDSYMFile(long applicationId, String platform, long mobileAppId)
      throws ServerException {
    checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.VIEW, true);
    RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationInfoOrDie(applicationId);
    // Looked up before the try block, so an exception here reaches the caller unconverted.
    MobileApplication mobileApplication = mobileApplicationMgr.getMobileApplicationById(mobileAppId);
    try {
      MobileAppBuildsFetcher fetcher = new MobileAppBuildsFetcher(getEumClient(), getCurrentAccountCredentials(), regAppInfo);
      return fetcher.fetchMobileAppBuildsWithoutDysm(platform,mobileApplication.getInternalName());
    } catch (Exception e) {
      logException(e, "FailedToFetchMobileApplicationBuilds", "Failed to fetch mobile application builds without dysm files.");
      throw convertToUserFriendlyServerException(e);
    }
  }

  /**
   * Requires VIEW on the dashboard entity whose id is the current account id. Without EUM
   * credentials nothing happens; otherwise each cloud mobile app whose key matches a registered
   * application is registered.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void registerNewMobileApplications() throws ServerException {
    try {
      AccountEntity account = _getCurrentAccount();
      checkPermission(EntityType.DASHBOARD, account.getId(), PermissionAction.VIEW, true);
      Credentials credentials = getCurrentAccountCredentials();
      if (credentials != null) {
        EUMMobileApplications eumMobileApplications = getEumClient().fetchLatestMobileApplications(credentials);
        checkAndRegisterApplications(eumMobileApplications);
      }
    } catch (Exception e) {
      logException(e, "FailedToRegisterMobileApplications", "Failed to fetch and register latest mobile applications");
      // Every failure is hidden behind the generic internal error message.
      throw new UserFriendlyServerException("Internal server error. See server.log for details.", e);
    }
  }

  /**
   * Null unless the current account has both an EUM account name and a license key; callers pass
   * that null to the client as is.
   */
  @VisibleForTesting
  Credentials getCurrentAccountCredentials() throws UnauthorizedAccessException {
    String eumAccount = accountManager.getCurrentAccountEntity().getEumAccountName();
    String eumLicenseKey = accountManager.getCurrentAccountEntity().getEUMCloudLicenseKey();
    if (eumAccount != null && eumLicenseKey != null){
      return new BasicAuthCredentials(eumAccount, eumLicenseKey);
    }
    return null;
  }

  /**
   * Same rule as above, reading from the registration info so that background tasks need no user
   * session.
   */
  private Credentials getCredentialsDuringBackgroundTask(RegisteredApplicationInfo regInfo) {
    String eumAccount = regInfo.getEumAccountName();
    String eumLicenseKey = regInfo.getEumLicenseKey();
    if (eumAccount != null && eumLicenseKey != null){
      return new BasicAuthCredentials(eumAccount, eumLicenseKey);
    }
    return null;
  }

  /**
   * Cloud mobile apps whose EUM key matches no registered application are ignored; the mobile app
   * name is passed both as name and as the last argument.
   */
  private void checkAndRegisterApplications(EUMMobileApplications eumMobileApplications) throws ServerException {
    for (EUMMobileApplication eumMobileApplication : eumMobileApplications.mobileApplications) {
      RegisteredApplicationInfo regAppInfo = eumCloudRegistrationManager.lookupRegisteredApplicationByAppKey(eumMobileApplication.eumAppKey);
      if (regAppInfo != null) {
        mobileApplicationMgr.helpRegisterMobileApplication(
            regAppInfo.getAppId(), eumMobileApplication.mobileAppName, eumMobileApplication.eumMobilePlatform, eumMobileApplication.mobileAppName);
      }
    }
  }

  private long[] doIncludeExclude(long[] aDDId, boolean includeIfTrueExcludeIfFalse) throws ServerException {
    // permission check. Checks that the user actually has permission to edit all supplied ADD IDs.
    eumMgr.checkApplicationEditPermissionForADDs(aDDId);
    // Checks edit permission for all ids first, then handles each id on its own. Failed ids are
    // logged and left out of the result. Example: ids 4, 7, 9 with 7 failing return 4 and 9.
    ArrayList<Long> succeeded = new ArrayList<Long>(aDDId.length);
    for (long id : aDDId) {
      try {
        doIncludeExcludeOne(id, includeIfTrueExcludeIfFalse);
        succeeded.add(id);
        logger.log(Level.INFO, (includeIfTrueExcludeIfFalse ? "Included":"Excluded") + " " + id);
      }
      catch (Exception e) {
        logger.log(Level.SEVERE, "Problem with excluding/including EUM ADD " + id + ", includeIfTrueExcludeIfFalse=" + includeIfTrueExcludeIfFalse, e);
      }
    }
    return arrayListToPrimitiveArray(succeeded);
  }

  /**
   * Unboxes in list order.
   */
  private static long[] arrayListToPrimitiveArray(ArrayList<Long> arrayList) {
    long[] primitiveArray = new long[arrayList.size()];
    for (int i=0; i < arrayList.size(); i++) {
      primitiveArray[i] = arrayList.get(i);
    }
    return primitiveArray;
  }

  /**
   * Checks, in order: the ADD exists, is an EUM type, its application is registered, and it is not
   * already in the requested state. It then checks and bumps the ADD count limit before changing
   * the entity, and requires the change to report exactly this id.
   */
  private void doIncludeExcludeOne(long aDDId, boolean includeIfTrueExcludeIfFalse) throws ServerException {
    EntityManager entityManager = getEntityManager();
    ApplicationDiagnosticDataEntity aDDEntity = entityManager.find(ApplicationDiagnosticDataEntity.class, aDDId);
    if (aDDEntity == null) {
      throw new UserFriendlyServerException("Trying to include/exclude non-existent page " + aDDId);
    }
    // Converts the entity's type to a DIS ADD type and checks it against the full set of EUM ADD
    // types.
    if (!EUMCloudManagerADDHelper.getAllEumAddTypes().contains(ADDConvertHelper.convert(aDDEntity.getDiagnosticType()))) {
      throw new UserFriendlyServerException("ADD " + aDDId + " is not an EUM type");
    }
    long appId = aDDEntity.getApplication(entityManager).getId();
    RegisteredApplicationInfo regAppInfo = lookupRegisteredApplicationInfoOrDie(appId);
    if (!includeIfTrueExcludeIfFalse && aDDEntity.isExcluded()) {
      throw new InternalServerException("Page already excluded");
    }
    if (includeIfTrueExcludeIfFalse && !aDDEntity.isExcluded()) {
      throw new InternalServerException("Page already included");
    }
    // Only mobile request ADDs carry a mobile app id to the meter; every other type passes 0.
    long mobileApplicationId = 0;
    if (ApplicationDiagnosticDataType.MOBILE_REQUEST ==
        aDDEntity.getDiagnosticType()) {
      mobileApplicationId = aDDEntity.getEntityId();
    }

    // A false answer from the meter means the limit is reached, and nothing is changed.
    if(!eumADDMeter.checkADDsLimitAndBumpCountOrFalse(regAppInfo.getAppId(),
            "default",
            mobileApplicationId,
            ADDConvertHelper.convert(aDDEntity.getDiagnosticType()),
            includeIfTrueExcludeIfFalse)) {
      throw new InternalServerException("The limit of excluded pages has been reached");
    }
    long[] result;
    if (includeIfTrueExcludeIfFalse) {
      result = addMgr.unExcludeApplicationDiagnosticDatasInternal(new long[]{aDDId});
    }
    else {
      result = addMgr.excludeApplicationDiagnosticDatasInternal(aDDId);
    }
    // The ADD manager must return exactly one id equal to the requested one; anything else counts
    // as a failure.
    if (!(result.length == 1 && result[0] == aDDId)) {
      throw new InternalServerException("Internal problem with excluding ADD");
    }

  }

  /**
   * For each account with a valid license: if its id, EUM name and key match an enabled EUM
   * account, the cloud license terms are mirrored into its modules; otherwise its browser, mobile,
   * unified, synthetic and private agent modules are deleted. Expired accounts are left alone.
   */
  @Override
  public void refreshEUMLicenseModule(Collection<AccountProto.Account> allAccounts) {

    Set<EnabledEUMAccount> accountsWithEUMEnabled = getAccountsWithEUMEnabled();
    for (AccountProto.Account account : allAccounts) {
      // Built for set lookup: equality covers all three fields, so an account whose EUM name or
      // key differs from the enabled record falls into the delete branch.
      EnabledEUMAccount testAccount = new EnabledEUMAccount(account.getId(), account.getEumAccountName(), account.getEumCloudLicenseKey());
      try {
        if (!isLicenseExpiredOrDeleted(testAccount.getAccountId())) {
          if (accountsWithEUMEnabled.contains(testAccount)) {
            final EUMLicense license = getEumClient().getLicense(new BasicAuthCredentials(
                    account.getEumAccountName(), account.getEumCloudLicenseKey()));
            updateEUMLicenseModule(license.terms, account.getId());
          } else {
            licenseModules.delete(account.getId(), "BROWSER_RUM");
            licenseModules.delete(account.getId(), "MOBILE_RUM");
            licenseModules.delete(account.getId(), "UNIFIED_RUM");
            licenseModules.delete(account.getId(), "SYNTHETIC");
            licenseModules.delete(account.getId(), "SYNTHETIC_PRIVATE_AGENT");
          }
        }
      } catch (Exception e) {
        logException(e,"FailedToRefreshEUMLicenseModule", "Unable to fetch/update information for EUM account with name: " + account.getEumAccountName());
      }
    }
  }

  /**
   * Mirrors each module type in the cloud terms into the account's license modules: a non-null
   * license type creates or updates the module, a null type deletes it. Unit counts are clamped to
   * int with Ints.saturatedCast, so 5000000000 becomes 2147483647.
   */
  @Override
  public void updateEUMLicenseModule(EUMLicense.Terms license, long accountId) throws Exception {
    AccountLicenseModule webModule;
    AccountLicenseModule mobileModule;
    AccountLicenseModule syntheticModule;
    if (license.webLicenseType != null) {
      
      // Browser, mobile, synthetic and private agent modules use the same value for the license
      // count and its maximum.
      int webLicenseUnits = Ints.saturatedCast(license.webLicenseUnits);
      webModule = new AccountLicenseModuleBuilder()
          .type(LicenseModuleType.BROWSER_RUM.name())
          .edition(EUMLicenseModuleHelper.mapEUMLicenseTypeToLicenseModuleEdition(license.webLicenseType))
          .licensingModel(EUMLicenseModuleHelper.mapEUMOveragesToLicensingModel(license.webLicenseAllowsOverages))
          .numberOfLicenses(webLicenseUnits)
          .expiryDate(license.webTrialExpirationDate).create();
      webModule.setMaxNumberOfLicenses(webLicenseUnits);
      updateEUMLicenseModuleIfChanged(accountId, webModule);
    } else {
        licenseModules.delete(accountId, "BROWSER_RUM");
    }

    if (license.mobileLicenseType != null) {
      int mobileLicenseUnits = Ints.saturatedCast(license.mobileLicenseUnits);

      mobileModule = new AccountLicenseModuleBuilder()
          .type(LicenseModuleType.MOBILE_RUM.name())
          .edition(EUMLicenseModuleHelper.mapEUMLicenseTypeToLicenseModuleEdition(license.mobileLicenseType))
          .licensingModel(EUMLicenseModuleHelper.mapEUMOveragesToLicensingModel(license.mobileLicenseAllowsOverages))
          .numberOfLicenses(mobileLicenseUnits)
          .expiryDate(license.mobileTrialExpirationDate).create();
      mobileModule.setMaxNumberOfLicenses(mobileLicenseUnits);
      updateEUMLicenseModuleIfChanged(accountId, mobileModule);
    } else {
      licenseModules.delete(accountId, "MOBILE_RUM");
    }

    if (license.syntheticLicenseType != null) {
      int syntheticLicenseUnits = Ints.saturatedCast(license.syntheticLicenseUnits);
      syntheticModule = new AccountLicenseModuleBuilder()
          .type(LicenseModuleType.SYNTHETIC.name())
          .edition(EUMLicenseModuleHelper.mapEUMLicenseTypeToLicenseModuleEdition(license.syntheticLicenseType))
          .licensingModel(LicenseModel.FIXED)
          .numberOfLicenses(syntheticLicenseUnits)
          .expiryDate(license.syntheticTrialExpirationDate).create();
      syntheticModule.setMaxNumberOfLicenses(syntheticLicenseUnits);
      updateEUMLicenseModuleIfChanged(accountId, syntheticModule);
    } else {
      licenseModules.delete(accountId, "SYNTHETIC");
    }

    if (license.syntheticPrivateAgentLicenseType != null) {
      int syntheticPrivateAgentLicenseUnits = Ints.saturatedCast(license.syntheticPrivateAgentLicenseUnits);

      AccountLicenseModule syntheticPrivateAgentModule = new AccountLicenseModuleBuilder()
          .type("SYNTHETIC_PRIVATE_AGENT")
          .edition(EUMLicenseModuleHelper.mapEUMLicenseTypeToLicenseModuleEdition(license.syntheticPrivateAgentLicenseType))
          .licensingModel(LicenseModel.FIXED)
          .numberOfLicenses(syntheticPrivateAgentLicenseUnits)
          .expiryDate(license.syntheticPrivateAgentTrialExpirationDate).create();
      syntheticPrivateAgentModule.setMaxNumberOfLicenses(syntheticPrivateAgentLicenseUnits);
      updateEUMLicenseModuleIfChanged(accountId, syntheticPrivateAgentModule);
    } else {
      licenseModules.delete(accountId, "SYNTHETIC_PRIVATE_AGENT");
    }

    if (license.unifiedLicenseType != null) {
      AccountLicenseModule unifiedModule = new AccountLicenseModuleBuilder()
          .type(LicenseModuleType.UNIFIED_RUM.name())
          .edition(EUMLicenseModuleHelper.mapEUMLicenseTypeToLicenseModuleEdition(license.unifiedLicenseType))
          .licensingModel(EUMLicenseModuleHelper.mapEUMOveragesToLicensingModel(license.unifiedLicenseAllowsOverages))
          .numberOfLicenses(Ints.saturatedCast(license.unifiedLicenseUnits))
          .expiryDate(license.unifiedTrialExpirationDate).create();
      // The unified module alone has a separate maximum taken from unifiedLicenseMaxUnits.
      unifiedModule.setMaxNumberOfLicenses(Ints.saturatedCast(license.unifiedLicenseMaxUnits));
      updateEUMLicenseModuleIfChanged(accountId, unifiedModule);
    } else {
      licenseModules.delete(accountId, "UNIFIED_RUM");
    }

    // IoT is recorded as one licence with overages off, whatever the cloud reports as units.
    if (license.iotLicenseType != null) {
      AccountLicenseModule iotModule = new AccountLicenseModuleBuilder()
          .type(LicenseModuleType.IOT.name())
          .edition(EUMLicenseModuleHelper.mapEUMLicenseTypeToLicenseModuleEdition(license.iotLicenseType))
          .numberOfLicenses(1)
          .licensingModel(EUMLicenseModuleHelper.mapEUMOveragesToLicensingModel(false))
          .expiryDate(license.iotLicenseExpirationDate).create();
      iotModule.setMaxNumberOfLicenses(1);
      updateEUMLicenseModuleIfChanged(accountId, iotModule);
    } else {
      licenseModules.delete(accountId, "IOT");
    }
  }

  /**
   * Writes only when the module is missing or differs from the cached one, so unchanged terms
   * cause no store update.
   */
  private void updateEUMLicenseModuleIfChanged(long accountId, AccountLicenseModule accountLicenseModule) throws ServerException {
    final Optional<AccountLicenseModule> cachedModule = licenseModules.get(accountId, accountLicenseModule.getType());
    if (!cachedModule.isPresent() || !cachedModule.get().equals(accountLicenseModule)){
      licenseModules.createOrUpdate(accountId, accountLicenseModule);
    }
  }

  /**
   * Absent when either the EUM name or key is null, or when the cloud call fails, which is logged.
   */
  @Override
  public Optional<EUMLicense> fetchEUMLicenseUsageAndTermsForAccount(final Account account) {
    if (account.getEumAccountName() != null && account.getEumCloudLicenseKey() != null){
      try {
        EUMLicense license = getEumClient().getLicense(new BasicAuthCredentials(
                account.getEumAccountName(), account.getEumCloudLicenseKey()));
        return Optional.of(license);
      } catch (Exception e) {
        logException(e, "FailedToFetchEUMInformation", "Unable to fetch/update information for EUM account with name: " + account.getEumAccountName());
        return Optional.absent();
      }
    }
    return Optional.absent();
  }

  @Override
  public Optional<EUMLicense> fetchEUMLicenseUsageAndTermsForCurrentAccount() throws ServerException {
    return fetchEUMLicenseUsageAndTermsForAccount(_getCurrentAccount().toDTO());
  }

  /**
   * Any failure, including client creation, becomes the generic internal error message;
   * updateEUMEventServiceKey relies on this throwing to skip an account.
   */
  @Override
  public String getEUMEventServiceKey(String accountName, String eumLicenseKey) throws ServerException {
    try {
      Credentials credentials = new BasicAuthCredentials(accountName, eumLicenseKey);
      EUMEventServiceKey dto = getEumClient().getEUMEventServiceKey(credentials);
      return dto.eventServiceKey;
    } catch (Exception e) {
      logException(e, "FailedToGetEUMServiceKey", "Failed to get EUM event service key");
      throw new UserFriendlyServerException("Internal server error. See server.log for details.", e);
    }
  }

  @Override
  public List<EUMUnifiedLicenseUsageData> fetchEUMUnifiedLicenseUsageTrendForCurrentAccount
      (long startTime, long endTime, String agentType) throws ServerException {

    Account account = accountManager.getCurrentAccountDetails();
    return fetchEUMUnifiedLicenseUsageTrendForAccount(account, startTime, endTime, agentType);
  }

  /**
   * A null list from the cloud gives an empty result; otherwise each usage record is copied into
   * the controller DTO in order.
   */
  private List<EUMUnifiedLicenseUsageData> fetchEUMUnifiedLicenseUsageTrendForAccount
      (Account account, long startTime, long endTime, String agentType) throws ServerException {
    try {
      List<EUMUnifiedLicenseUsageData> result = new ArrayList<EUMUnifiedLicenseUsageData>();
      String accountName = account.getEumAccountName();
      String eumCloudLicenseKey = account.getEumCloudLicenseKey();
      List<EUMUnifiedLicenseUsage> usages = getEumClient().fetchEUMUnifiedLicenseUsageTrendForAccount(
          new BasicAuthCredentials(accountName, eumCloudLicenseKey), startTime, endTime, agentType);

      if(usages == null){
        return result;
      }
      for (EUMUnifiedLicenseUsage usage : usages) {
        result.add(toUnifiedLicenseUsageData(usage));
      }

      return result;
    } catch (Exception e) {
      logException(e, "FailedToFetchEUMUnifiedLicenseUsageTrendForAccount",
          "Failed to fetch EUM unified licenseUsage trend for account" + account.getEumAccountName());
      throw new UserFriendlyServerException("Internal server error. See server.log for details.", e);
    }
  }

  /**
   * Base class for cloud calls wrapped in Hystrix: all share one command group and a thread pool
   * of core size 5 per JVM. The circuit breaker is off, so every execution tries run() and only
   * the timeout and pool limits apply.
   */
  private static abstract class EUMCloudManagerBeanHystrixCommand<T> extends HystrixCommand<T> {
    private static final String HYSTRIX_GROUP_NAME = "EUMCloudManagerBeanHystrixCommandGroup";
    private static final int defaultTimeoutInMilliSeconds = 15000;
    /**
     * Per JVM rather than per account or application, so at most this many wrapped calls run at
     * once.
     */
    private static final int threadPoolSize = 5; //size/concurrency is per jvm

    protected EUMCloudManagerBeanHystrixCommand() {
      this(defaultTimeoutInMilliSeconds);
    }

    protected EUMCloudManagerBeanHystrixCommand(int timeoutInMilliSeconds) {
      super(HystrixCommand.Setter.withGroupKey(HystrixCommandGroupKey.Factory.asKey(HYSTRIX_GROUP_NAME))
                                 .andThreadPoolPropertiesDefaults(
                                     HystrixThreadPoolProperties.Setter().withCoreSize(threadPoolSize))
                                 .andCommandPropertiesDefaults(
                                     HystrixCommandProperties.Setter()
                                                             .withExecutionTimeoutInMilliseconds(timeoutInMilliSeconds)
                                                             .withCircuitBreakerEnabled(false /* set the hystrix circuit breaker off */)));
    }
  }

  /**
   * Asks the cloud whether resource timing is on for the application within 5000 ms; any timeout,
   * rejection or failure gives false instead of an exception.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public Boolean fetchResourceTimingEnabled(long applicationId) throws ServerException {
    try {
      int timeoutInMilliSeconds = 5000;
      final RegisteredApplicationInfo app = lookupRegisteredApplicationById(applicationId);
      final String appKey = app.getApplicationKey();

      // Credentials are built inside run(), on the Hystrix thread, from the captured registration
      // info.
      HystrixCommand<Boolean> hystrixCommand = new EUMCloudManagerBeanHystrixCommand<Boolean>(timeoutInMilliSeconds) {
        @Override
        protected Boolean run() throws Exception {
          String accountName = app.getEumAccountName();
          String eumLicenseKey = app.getEumLicenseKey();
          Credentials credentials = new BasicAuthCredentials(accountName, eumLicenseKey);
          EUMGetResourceTiming dto = getEumClient().getResourceTiming(credentials, appKey);
          return dto.resourceTiming;
        }

        @Override
        protected Boolean getFallback() {
          // A thrown run() is logged with its exception; a timeout or pool rejection has no
          // execution exception and only logs a warning naming the app key.
          if (isFailedExecution()) {
            logException(getExceptionFromThrowable(getFailedExecutionException()), "FailedToEUMGetResourceTiming", "Failed to get EUM resource timing");
          } else {
            logWarning("Failed to get EUM resource timing for appKey: " + appKey);
          }
          return false;
        }
      };

      // execute() blocks until run() returns or the fallback takes over. Exceptions outside the
      // command, including any from the registration lookup before it, are logged and also
      // answered with false.
      return hystrixCommand.execute();
    } catch (Exception e) {
      logException(e, "FailedToEUMGetResourceTiming", "Failed to get EUM resource timing");
      return false;
    }
  }

  /**
   * The resource timing violation, config, put and reset calls share one pattern: credentials from
   * the registered application's info and any failure rethrown as the generic internal error.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public Violation[] fetchResourceTimingViolations(long applicationId) throws ServerException {
    try {
      RegisteredApplicationInfo app = lookupRegisteredApplicationById(applicationId);
      String appKey = app.getApplicationKey();
      String accountName = app.getEumAccountName();
      String eumLicenseKey = app.getEumLicenseKey();
      Credentials credentials = new BasicAuthCredentials(accountName, eumLicenseKey);
      EUMGetResourceTimingViolations dto = getEumClient().getResourceTimingViolations(credentials, appKey);
      return dto.violations;
    } catch (Exception ex) {
      logException(ex, "FailedToEUMGetResourceTimingViolations", "Failed to get EUM resource timing violations");
      throw new UserFriendlyServerException("Internal server error. See server.log for details.", ex);
    }
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public RTAConfig fetchResourceTimingConfig(long applicationId) throws ServerException {
    try {
      RegisteredApplicationInfo app = lookupRegisteredApplicationById(applicationId);
      String appKey = app.getApplicationKey();
      String accountName = app.getEumAccountName();
      String eumLicenseKey = app.getEumLicenseKey();
      Credentials credentials = new BasicAuthCredentials(accountName, eumLicenseKey);
      EUMResourceTimingConfig dto = getEumClient().getResourceTimingConfig(credentials, appKey);
      return dto.rtaConfig;
    } catch (Exception ex) {
      logException(ex, "FailedToEUMFetchResourceTimingConfig", "Failed to fetch EUM resource timing config");
      throw new UserFriendlyServerException("Internal server error. See server.log for details.", ex);
    }
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void putResourceTimingConfig(long applicationId, RTAConfig rtaConfig) throws ServerException {
    try {
      RegisteredApplicationInfo app = lookupRegisteredApplicationById(applicationId);
      String appKey = app.getApplicationKey();
      String accountName = app.getEumAccountName();
      String eumLicenseKey = app.getEumLicenseKey();
      Credentials credentials = new BasicAuthCredentials(accountName, eumLicenseKey);
      EUMResourceTimingConfig eumResourceTimingAppConfig = new EUMResourceTimingConfig()
          .withRTAConfig(rtaConfig);
      getEumClient().putResourceTimingConfig(credentials, appKey, eumResourceTimingAppConfig);
    } catch (Exception ex) {
      logException(ex, "FailedToEUMPublishResourceTimingConfig", "Failed to publish EUM resource timing config");
      throw new UserFriendlyServerException("Internal server error. See server.log for details.", ex);
    }
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public RTAConfig resetResourceTimingConfig(long applicationId, List<ViolationType> violationTypes) throws ServerException {
    try {
      RegisteredApplicationInfo app = lookupRegisteredApplicationById(applicationId);
      String appKey = app.getApplicationKey();
      String accountName = app.getEumAccountName();
      String eumLicenseKey = app.getEumLicenseKey();
      Credentials credentials = new BasicAuthCredentials(accountName, eumLicenseKey);
      EUMResetResourceTimingConfig eumResetResourceTimingConfig =
          new EUMResetResourceTimingConfig().withViolationTypes(violationTypes);
      EUMResourceTimingConfig dto = getEumClient().resetResourceTimingConfig(
          credentials, appKey, eumResetResourceTimingConfig);
      return dto.rtaConfig;
    } catch (Exception ex) {
      logException(ex, "FailedToEUMResetResourceTimingConfig", "Failed to reset EUM resource timing config");
      throw new UserFriendlyServerException("Internal server error. See server.log for details.", ex);
    }
  }

  /**
   * Updates each account's eum event service key in a new transaction.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void updateEUMEventServiceKey() throws ServerException {
    // One entity manager for the whole pass, flushed after each changed account so each update
    // reaches the database before the next cloud call.
    EntityManager entityManager = getEntityManager();
    Set<EnabledEUMAccount> eumEnabledAccounts = getAccountsWithEUMEnabled();
    for (EnabledEUMAccount enabledEUMAccount : eumEnabledAccounts) {
      Account account = accountManager.getAccountByIdInternal(enabledEUMAccount.getAccountId());
      // Re-checks the name and license even though the enabled set is already filtered, because
      // the account is reloaded here.
      if (account.getEumAccountName() != null && !account.getEumAccountName().isEmpty() && !isLicenseExpiredOrDeleted(account.getId())) {

        String eumAccountName = account.getEumAccountName();
        String eumLicenseKey = account.getEumCloudLicenseKey();
        String eumEventServiceKey;
        // An account whose key cannot be fetched is skipped without logging here;
        // getEUMEventServiceKey has already logged the failure.
        try {
          eumEventServiceKey = getEUMEventServiceKey(eumAccountName, eumLicenseKey);
        } catch (Exception e) {
          continue;
        }
        String currentEumEventServiceKey = account.getEumEventServiceKey();
        // Updates only when no key is stored or the new key differs ignoring case, so a case-only
        // difference is not written.
        if (currentEumEventServiceKey == null || !currentEumEventServiceKey.equalsIgnoreCase(eumEventServiceKey)) {
          account.setEumEventServiceKey(eumEventServiceKey);
          accountManager.updateAccountInternal(account);
          entityManager.flush();
        }
      }
    }
  }

  /**
   * This method sync the ADDs counts in cache with ADDs counts in the DB.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void syncEUMADDsCountsWithDB() throws ServerException {
    Collection<RegisteredApplicationInfo> applications = getAllRegisteredApplications();
    for (RegisteredApplicationInfo info : applications) {
      if (info != null) {
        // Null entries are skipped; each sync holds the info's lock, the same lock
        // invalidateAppConfigurationState takes.
        synchronized (info) {
          eumADDMeter.syncADDsCountsWithDB((int) info.getAppId(), "default");
        }
      }
    }
  }

  /**
   * This method is responsible for checking if the current account has a synthetic or a synthetic private agent pro,
   * and returning the appropriate boolean.
   * @return if the account has synthetic pro
   */
  @Override
  public boolean checkIfCurrentAccountHasSyntheticPro() {
    try {
      // Pro SYNTHETIC is checked first, then pro SYNTHETIC_PRIVATE_AGENT; either one is enough. An
      // unauthorized current-account lookup is logged and gives false.
      Optional<AccountLicenseModule> syntheticLicenseModule = licenseModules.get(_getCurrentAccountProto().getId(), "SYNTHETIC");
      if (syntheticLicenseModule.isPresent() && syntheticLicenseModule.get().isProLicense()) {
        return true;
      }

      Optional<AccountLicenseModule> syntheticPrivateAgentLicenseModule = licenseModules.get(_getCurrentAccountProto().getId(), "SYNTHETIC_PRIVATE_AGENT");
      if (syntheticPrivateAgentLicenseModule.isPresent() && syntheticPrivateAgentLicenseModule.get().isProLicense()) {
        return true;
      }
    } catch (UnauthorizedAccessException ex) {
      logException(ex, "FailedToCheckSynthPro", "Attempt to access current account was unauthorized while trying to fetch synthetic license terms");
    }
    return false;
  }

  /**
   * This method is responsible for checking if the current account has mobile eum feature
   * @return if the account has eum mobile feature
   */
  @Override
  public boolean checkIfEumMobileEnabled() {
    try {
      // Only the presence of a MOBILE_RUM module counts, unlike isModuleLicensed, which also needs
      // a non-zero license count.
      Optional<AccountLicenseModule> mobileLicenseModule = licenseModules.get(_getCurrentAccount().getId(), "MOBILE_RUM");
      return mobileLicenseModule.isPresent();
    } catch (UnauthorizedAccessException ex) {
      logException(ex, "FailedToCheckEUMMobileEnabled", "Attempt to access current account was unauthorized while trying to fetch mobile license terms");
      return false;
    }
  }

  /**
   * Query the database for accounts that have EUM enabled for at least one application
   *
   * @return Set<EnabledEUMAccount> containing a simple wrapper class with Controller Account Id, EUM Account Name, and EUM License Key
   */
  public Set<EnabledEUMAccount> getAccountsWithEUMEnabled() {
    // Skips accounts with no EUM account name or an expired or deleted license; an exception for
    // one account is logged and the rest are still processed. Equal entries merge in the set.
    Set<EnabledEUMAccount> accounts = new HashSet<EnabledEUMAccount>();
    Collection<AccountEntity> eumEnabledAccounts = getAccountDao().getAllActiveEUMAccountsWithAtLeastOneEumEnabledApp();
    for (AccountEntity accountEntity : eumEnabledAccounts) {
      try {
        if(accountEntity.getEumAccountName() != null && !accountEntity.getEumAccountName().isEmpty() && !isLicenseExpiredOrDeleted(accountEntity.getId())) {
          accounts.add(new EnabledEUMAccount(accountEntity.getId(), accountEntity.getEumAccountName(), accountEntity.getEUMCloudLicenseKey()));
        }
      } catch (Exception e) {
        String accountId = (accountEntity != null ? accountEntity.getId()+"" : "<null AccountEntity>");
        logException(e,"FailedToGetAccountsWithEUMEnabled", "Exception occurred while processing accountId " + accountId);
      }
    }
    return accounts;
  }

  /**
   * A null dataPoints list leaves the DTO's data points unset rather than empty.
   */
  private EUMUnifiedLicenseUsageData toUnifiedLicenseUsageData(EUMUnifiedLicenseUsage unifiedLicenseUsage) {

    EUMUnifiedLicenseUsageData data = new EUMUnifiedLicenseUsageData();
    data.consumer = unifiedLicenseUsage.consumer;
    data.unitsConsumedInThisBillingCycle = unifiedLicenseUsage.unitsConsumedInThisBillingCycle;
    if (unifiedLicenseUsage.dataPoints != null) {
      Collection<EUMUnifiedLicenseUsageData.DataPoint> dataPointsDataList = new ArrayList<EUMUnifiedLicenseUsageData.DataPoint>();
      for (EUMUnifiedLicenseUsage.DataPoint dataPoint : unifiedLicenseUsage.dataPoints) {
        EUMUnifiedLicenseUsageData.DataPoint dataPointData =
            new EUMUnifiedLicenseUsageData.DataPoint(dataPoint.timestamp, dataPoint.numberOfUnits);
        dataPointsDataList.add(dataPointData);
      }
      data.dataPoints =
          dataPointsDataList.toArray(new EUMUnifiedLicenseUsageData.DataPoint[dataPointsDataList.size()]);
    }

    return data;
  }
  
  @VisibleForTesting
  protected AccountDao getAccountDao() {
    return accountDao;
  }

  /**
   * Static access to the shared registration manager for code outside this bean.
   */
  public static EUMCloudRegistrationManager getEumCloudRegistrationManager() {
    return eumCloudRegistrationManager;
  }

  @VisibleForTesting
  SyntheticManager getSyntheticManager() {
    return syntheticManager;
  }
  
  /**
   * Value holder for an EUM-enabled account. Equality and hashing cover id, EUM account name and
   * license key, so two records for the same account with different keys are different set
   * entries.
   */
  public static class EnabledEUMAccount {
    private long accountId;
    private String eumAccountName;
    private String eumLicenseKey;

    public EnabledEUMAccount(long accountId, String eumAccountName, String eumLicenseKey) {
      this.accountId = accountId;
      this.eumAccountName = eumAccountName;
      this.eumLicenseKey = eumLicenseKey;
    }

    public long getAccountId() {
      return accountId;
    }

    public String getEumAccountName() {
      return eumAccountName;
    }

    public String getEumLicenseKey() {
      return eumLicenseKey;
    }

    /**
     * Null-safe field-by-field comparison; a subclass instance never equals a base instance
     * because the classes must match exactly.
     */
    @Override
    public boolean equals(Object o) {
      if(this == o) return true;
      if(o == null || getClass() != o.getClass()) return false;

      EnabledEUMAccount that = (EnabledEUMAccount) o;

      if(accountId != that.accountId) return false;
      if(eumAccountName != null ? !eumAccountName.equals(that.eumAccountName) : that.eumAccountName != null)
        return false;
      return !(eumLicenseKey != null ? !eumLicenseKey.equals(that.eumLicenseKey) : that.eumLicenseKey != null);

    }

    @Override
    public int hashCode() {
      // Folds the 64-bit id into 32 bits by XORing its halves, then mixes in the name and key
      // hashes with the usual factor 31 and 0 for null.
      int result = (int) (accountId ^ (accountId >>> 32));
      result = 31 * result + (eumAccountName != null ? eumAccountName.hashCode() : 0);
      result = 31 * result + (eumLicenseKey != null ? eumLicenseKey.hashCode() : 0);
      return result;
    }
  }

  /**
   * Filled by validateApplications; the shutdown contexts receive both counters, and getTotalCount
   * is added to the valid count to get each run's total.
   */
  private static class Counters {
    private int expiredAppsCounter = 0;
    private int disabledAppsCounter = 0;
    Counters() {
    }

    int getTotalCount() {
      return expiredAppsCounter + disabledAppsCounter;
    }
  }
}
