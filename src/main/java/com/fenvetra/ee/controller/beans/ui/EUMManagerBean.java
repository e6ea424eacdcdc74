package com.fenvetra.ee.controller.beans.ui;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.controller.api.licensing.EUMUnifiedLicenseUsageData;
import com.appdynamics.eum.dto.EUMLicense;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeSnapshot;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageConfig;
import com.appdynamics.eumcloud.synthetic.EUMSyntheticEventStatus;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricDataConversionUtil;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricQueryService;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EUMEventTypeHelper;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.constants.PolicyTemplateType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.MobileEventCounts;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.preferences.GeneralUserPreferences;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.NamedPerformanceValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.dto.ui.EUMConfiguredPercentileNames;
import com.fenvetra.ee.controller.api.dto.ui.EUMCurrentLicenseUsage;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventDetails;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventGroups;
import com.fenvetra.ee.controller.api.dto.ui.EUMIdentifer;
import com.fenvetra.ee.controller.api.dto.ui.EUMLicenseAndPercentileInfo;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventReportData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventSummaryData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileConfiguredPercentileNames;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCrashDetailsData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCustomDataConfiguredPercentileNames;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCustomPerformanceData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCustomPerformanceDataAndPercentileInfo;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileHealthRuleViolationStatus;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileMobileAppBuildData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileSnapshotData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPageCompositionData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPercentileInformation;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceDataAndPercentileInfo;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceDataAveraged;
import com.fenvetra.ee.controller.api.dto.ui.EUMSnapshotData;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IEventManager;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IUserManager;
import com.fenvetra.ee.controller.api.services.ui.IEUMManager;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.eumcloud.IEUMCloudManagerInternal;
import com.fenvetra.ee.controller.beans.eumcloud.IEUMManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.model.FileManagerBean;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.MobileApplicationEntity;
import com.fenvetra.ee.util.collections.CollectionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang.ArrayUtils;
import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;

@Stateless
@Local(IEUMManager.class)
@Interceptors(GuiceInterceptor.class)
public class EUMManagerBean extends AControllerSessionBean implements IEUMManager, IEUMManagerInternal
{
    /**
     * Used only when fetching license usage fails in getLicenseUsageAndPercentileInfo, where the
     * exception is logged at WARNING and the method carries on with percentile data.
     */
    private static final Logger logger = Logger.getLogger(EUMManagerBean.class.getName());
    /**
     * Static, so one value is shared by every instance of this bean and by any code that reads
     * EUMManagerBean.resetAnalyticsConfig. It starts false, and within this class it is only ever
     * set to true, by resetEUMUIAnalyticsConfigure after the analytics host name is written.
     */
    public static Boolean resetAnalyticsConfig = Boolean.valueOf(false);

    /**
     * Passed as the max-data-points argument wherever rollup is true. In getEUMPerformanceData
     * that argument is read only on the non-rollup branch, and in getPageCompositionData only when
     * sliced data is requested. So -1 never reaches a metric query: getPageCompositionDataAveraged
     * passes it with getSlicedMetricDatas false, and every caller passing it to
     * getEUMPerformanceData also passes rollup true.
     */
    private static final int DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM = -1;

    /**
     * Older metric-data path used by getEUMPerformanceData and getMobileCustomPerformanceData when
     * configManager.isMetricQueryServiceEnabledWithGranularity() is false. Those methods then call
     * getMetricDataForMetricDefinitions with the definitions resolved by metricBrowserInternal.
     */
    @EJB
    private IMetricQueryManager metricQueryManager;

    /**
     * Used only by getPageCompositionData. It supplies the id-to-name map of non-excluded chain
     * metrics for an ADD, and it fetches their data without a permission check when the metric
     * query service flag is off.
     */
    @EJB
    private IMetricQueryManagerInternal metricQueryManagerInternal;

    /**
     * Source of event summaries, event details and event counts for the snapshot, crash-summary
     * and mobile event-count methods.
     */
    @EJB
    private IEventManager eventManager;
    /**
     * Most cloud-side work is forwarded to this manager unchanged: crash details, reports and
     * snapshots, event groups, screenshot tiles, symbol-file uploads, cloud host name, license
     * checks and synthetic status.
     */
    @EJB
    private IEUMCloudManagerInternal eumCloudManager;

    /**
     * Looks up MobileApplication by id when a query path must include a specific mobile app.
     * CachedMobileAppDisplayNameResolver also receives it to fill in display names on mobile
     * snapshots and crash summaries.
     */
    @EJB
    private IMobileApplicationManagerInternal mobileAppMgr;

    /**
     * Provides the per-application EUM cloud page config and mobile config, whose percentile
     * definitions drive getWebPercentileInformation and getMobilePercentileInformation.
     */
    @EJB
    private IApplicationManager applicationManager;

    @EJB
    private IUserManager userManager;

    /**
     * Source of the current user's GeneralUserPreferences, from which the preferred web, mobile
     * and master percentiles are read.
     */
    @EJB
    private IUIManager uiManager;

    /**
     * Lists ADD entities by filter and application for the mobile network-request counts, and
     * loads ADD entities by id for the permission check in checkApplicationEditPermissionForADDs.
     */
    @EJB
    private IApplicationDiagnosticDataManagerInternal applicationDiagnosticDataManagerInternal;

    /**
     * Returns a SeveritySummary per affected entity for a time range. Both
     * getPerformanceStatesForADDs and populateMobileHealthRuleViolationStatuses turn these
     * summaries into PerformanceState values, and treat an entity with no summary as NORMAL.
     */
    @Inject
    private IncidentQueryService incidentQueryService;

    /**
     * Resolves a metric query path to a map from each matching MetricDefinition to its full path
     * split into segments. Every metric-based method here starts from this map, and the segments
     * are what the results are grouped by.
     */
    @Inject
    private MetricBrowserService metricBrowserInternal;

    /** Guice injects */
    @Inject
    private MetricQueryService metricQueryService;

    /**
     * Returns a two-slot array in which slot 0 holds the non-synthetic series for the page and
     * slot 1 holds the synthetic series. Either slot may be null if no matching metrics came back.
     * A null pageData returns null rather than an empty array.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceData[] getPageGraphData(long applicationId, ApplicationDiagnosticData pageData,
        TimeRangeSpecifier timeRange, int maxDataPointsPerMetric) throws ServerException
    {

        if (pageData == null)
        {
            return null;
        }

        // The page path is the default. The chain below replaces it for AJAX requests, iframes and
        // virtual pages, and a diagnostic type matching none of the four branches keeps the page
        // path.
        String metricQuery = EUMUtil.getPageMetricQueryPath(pageData.getName());
        if (pageData.getDiagnosticType() == ApplicationDiagnosticDataType.BASE_PAGE)
        {
            metricQuery = EUMUtil.getPageMetricQueryPath(pageData.getName());
        }
        else if (pageData.getDiagnosticType() == ApplicationDiagnosticDataType.AJAX_REQUEST)
        {
            metricQuery = EUMUtil.getAJAXRequestMetricQueryPath(pageData.getName());
        }
        else if (pageData.getDiagnosticType() == ApplicationDiagnosticDataType.IFRAME)
        {
            metricQuery = EUMUtil.getIframeMetricQueryPath(pageData.getName());
        }
        else if (pageData.getDiagnosticType() == ApplicationDiagnosticDataType.VIRTUAL_PAGE)
        {
            metricQuery = EUMUtil.getVirtualPageQueryPath(pageData.getName());
        }

        // rollup is false, so the entries are plain EUMPerformanceData time series limited by
        // maxDataPointsPerMetric. Only web percentile names are applied, and each entry's
        // identifier carries the ADD entity definition built here.
        Collection<EUMPerformanceData> perfDataCollection = this.getEUMPerformanceData(applicationId, "TYPE_AD_ENTITY",
                new EntityDefinition(EntityType.APPLICATION_DIAGNOSTIC_DATA, pageData.getId()), metricQuery,
                timeRange, false, maxDataPointsPerMetric, getWebPercentileInformation(applicationId), null);

        // Entries are sorted by identifier subtype: getEUMPerformanceData marks metrics whose last
        // path segment starts with "Synthetic" as SUBTYPE_SYNTHETIC, and those go to slot 1. If
        // two entries of the same kind arrive, the one iterated later replaces the earlier one.
        EUMPerformanceData[] perfDatas = new EUMPerformanceData[2];
        if (perfDataCollection != null && perfDataCollection.size() > 0)
        {
            for (EUMPerformanceData performanceData : perfDataCollection)
            {
                if ("SUBTYPE_SYNTHETIC".equals(performanceData.getIdentifier().getSubType()))
                {
                    perfDatas[1] = performanceData;
                }
                else
                {
                    perfDatas[0] = performanceData;
                }
            }
        }
        return perfDatas;
    }

    /**
     * Mobile network-request counterpart of getPageGraphData: it returns one time-series entry
     * instead of a pair and applies mobile percentiles only.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceData getRequestGraphData(long applicationId, ApplicationDiagnosticData pageData,
        TimeRangeSpecifier timeRange, int maxDataPointsPerMetric) throws ServerException
    {

        if (pageData == null)
        {
            return null;
        }

        EntityManager entityMgr = this.getEntityManager();
        // The ADD is loaded as an entity so that its owning MobileApplicationEntity can be
        // reached, because the query path needs the mobile app's platform and name as well as the
        // request name.
        ApplicationDiagnosticDataEntity pageDataEnt = entityMgr.find(ApplicationDiagnosticDataEntity.class, pageData.getId());
        MobileApplicationEntity mobileApp = pageDataEnt.getMobileApplication(entityMgr);

        // The path combines mobile platform, mobile app name and network request name. Two
        // requests with the same name under different apps therefore resolve to different metric
        // folders.
        String metricQuery = EUMUtil.getMobileNetworkRequestMetricQueryPath(mobileApp.getPlatform(), mobileApp.getName(), pageData.getName());

        Collection<EUMPerformanceData> perfDataCollection = this.getEUMPerformanceData(applicationId, "TYPE_AD_ENTITY",
                new EntityDefinition(EntityType.APPLICATION_DIAGNOSTIC_DATA, pageData.getId()), metricQuery,
                timeRange, false, maxDataPointsPerMetric, null, getMobilePercentileInformation(applicationId));
        EUMPerformanceData perfData = null;
        // A result is returned only when the grouping produced exactly one entry. Zero entries, or
        // several distinct folders, give null.
        if (perfDataCollection != null)
        {
            EUMPerformanceData[] perfDataArray = perfDataCollection.toArray(new EUMPerformanceData[perfDataCollection.size()]);
            if (perfDataArray != null && perfDataArray.length == 1)
            {
                perfData = perfDataArray[0];
            }
        }
        return perfData;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getPageAverageData(long,
     *      com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData,
     *      com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceDataAveraged[] getPageAverageData(long applicationId, ApplicationDiagnosticData pageData,
        TimeRangeSpecifier timeRange) throws ServerException
    {

        // Null pageData returns null, as in the graph variant.
        if (pageData == null)
        {
            return null;
        }

        String metricQuery = EUMUtil.getPageMetricQueryPath(pageData.getName());
        if (pageData.getDiagnosticType() == ApplicationDiagnosticDataType.BASE_PAGE)
        {
            metricQuery = EUMUtil.getPageMetricQueryPath(pageData.getName());
        }
        else if (pageData.getDiagnosticType() == ApplicationDiagnosticDataType.AJAX_REQUEST)
        {
            metricQuery = EUMUtil.getAJAXRequestMetricQueryPath(pageData.getName());
        }
        else if (pageData.getDiagnosticType() == ApplicationDiagnosticDataType.IFRAME)
        {
            metricQuery = EUMUtil.getIframeMetricQueryPath(pageData.getName());
        }
        else if (pageData.getDiagnosticType() == ApplicationDiagnosticDataType.VIRTUAL_PAGE)
        {
            metricQuery = EUMUtil.getVirtualPageQueryPath(pageData.getName());
        }

        // Same path selection as getPageGraphData, but with rollup true. That makes
        // getEUMPerformanceData build EUMPerformanceDataAveraged entries, and it is why the
        // max-data-points argument can be the unused -1 placeholder.
        Collection<EUMPerformanceData> perfDataCollection = this.getEUMPerformanceData(applicationId, "TYPE_AD_ENTITY",
                new EntityDefinition(EntityType.APPLICATION_DIAGNOSTIC_DATA, pageData.getId()), metricQuery,
                timeRange, true, DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, getWebPercentileInformation(applicationId), null);

        EUMPerformanceDataAveraged[] perfDatas = new EUMPerformanceDataAveraged[2];
        if (perfDataCollection != null && perfDataCollection.size() > 0)
        {
            for (EUMPerformanceData performanceData : perfDataCollection)
            {
                if ("SUBTYPE_SYNTHETIC".equals(performanceData.getIdentifier().getSubType()))
                {
                    // The casts hold because rollup true is passed above, so every entry in the
                    // collection was created as EUMPerformanceDataAveraged.
                    perfDatas[1] = (EUMPerformanceDataAveraged) performanceData;
                }
                else
                {
                    perfDatas[0] = (EUMPerformanceDataAveraged) performanceData;
                }
            }
        }
        return perfDatas;
    }

    /**
     * Averaged counterpart of getRequestGraphData: one rolled-up entry for a mobile network
     * request, with mobile percentiles. It gives null when pageData is null or when the grouping
     * did not yield exactly one entry.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceDataAveraged getRequestAverageData(long applicationId, ApplicationDiagnosticData pageData,
        TimeRangeSpecifier timeRange) throws ServerException
    {

        if (pageData == null)
        {
            return null;
        }

        EntityManager entityMgr = this.getEntityManager();
        ApplicationDiagnosticDataEntity pageDataEnt = entityMgr.find(ApplicationDiagnosticDataEntity.class, pageData.getId());
        MobileApplicationEntity mobileApp = pageDataEnt.getMobileApplication(entityMgr);

        String metricQuery = EUMUtil.getMobileNetworkRequestMetricQueryPath(mobileApp.getPlatform(), mobileApp.getName(), pageData.getName());

        Collection<EUMPerformanceData> perfDataCollection = this.getEUMPerformanceData(applicationId, "TYPE_AD_ENTITY",
                new EntityDefinition(EntityType.APPLICATION_DIAGNOSTIC_DATA, pageData.getId()), metricQuery,
                timeRange, true, DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, null, getMobilePercentileInformation(applicationId));
        EUMPerformanceData perfData = null;
        if (perfDataCollection != null)
        {
            EUMPerformanceData[] perfDataArray = perfDataCollection.toArray(new EUMPerformanceData[perfDataCollection.size()]);
            if (perfDataArray != null && perfDataArray.length == 1)
            {
                perfData = perfDataArray[0];
            }
        }
        // The cast is on a value built with rollup true, or on null, which casts without error.
        return (EUMPerformanceDataAveraged) perfData;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getBrowsersData(long,
     *      com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceDataAndPercentileInfo getBrowsersData(long applicationId, TimeRangeSpecifier timeRange)
            throws ServerException
    {

        // Browsers are fetched in two passes with different identifier types, TYPE_BROWSER for
        // major browsers and TYPE_BROWSER_VERSION for versions. The UI can therefore tell the two
        // levels apart in the single merged array.
        Collection<EUMPerformanceData> majorBrowserData = this.getEUMPerformanceData(applicationId,
                "TYPE_BROWSER", null, EUMUtil.getBrowsersQueryPath(), timeRange, true,
                DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, getWebPercentileInformation(applicationId), null);
        Collection<EUMPerformanceData> minorBrowserData = this.getEUMPerformanceData(applicationId,
                "TYPE_BROWSER_VERSION", null, EUMUtil.getBrowserVersionsQueryPath(), timeRange, true,
                DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, getWebPercentileInformation(applicationId), null);

        EUMPerformanceData[] majorBrowserDataArray = majorBrowserData
                .toArray(new EUMPerformanceData[majorBrowserData.size()]);
        EUMPerformanceData[] minorBrowserDataArray = minorBrowserData
                .toArray(new EUMPerformanceData[minorBrowserData.size()]);

        // commons-lang ArrayUtils.addAll makes its result with the first array's component type,
        // so the cast to EUMPerformanceData[] holds. Major browsers come first, then versions.
        EUMPerformanceData[] allBrowserDataArray = (EUMPerformanceData[]) ArrayUtils.addAll(
                majorBrowserDataArray, minorBrowserDataArray);

        // getWebPercentileInformation is called a third time here. Each call reads the app config
        // and user preferences again, and the returned info travels with the data so the UI can
        // label percentile values.
        return new EUMPerformanceDataAndPercentileInfo(allBrowserDataArray, getWebPercentileInformation(applicationId));
    }

    /**
     * Per-metric browser series: both percentile arguments are null, so only base metric values
     * are filled in, without percentile fields.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceData[] getBrowsersDataForMetric(long applicationId, TimeRangeSpecifier timeRange, String metricName)
            throws ServerException
    {
        Collection<EUMPerformanceData> perfDataCollection = this.getEUMPerformanceData(applicationId,
                "TYPE_BROWSER", null, EUMUtil.getBrowsersQueryPathForMetric(metricName), timeRange, true,
                DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, null, null);
        return perfDataCollection.toArray(new EUMPerformanceData[perfDataCollection.size()]);
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getDevicesData(long,
     *      com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceData[] getDevicesData(long applicationId, TimeRangeSpecifier timeRange)
            throws ServerException
    {

        // Operating-system breakdown for web users, rolled up over the time range, with web
        // percentiles applied.
        Collection<EUMPerformanceData> osOrSpecificDeviceData = this.getEUMPerformanceData(applicationId,
                "TYPE_OS", null, EUMUtil.getOSQueryPath(), timeRange, true,
                DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, getWebPercentileInformation(applicationId), null);

        return osOrSpecificDeviceData.toArray(new EUMPerformanceData[osOrSpecificDeviceData.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceData[] getDevicesDataForMetric(long applicationId, TimeRangeSpecifier timeRange, String metricName)
            throws ServerException
    {
        // Like getDevicesData but narrowed to a single metric name, with no percentile processing.
        Collection<EUMPerformanceData> perfDataCollection = this.getEUMPerformanceData(applicationId,
                "TYPE_OS", null, EUMUtil.getOSQueryPathForMetric(metricName), timeRange, true,
                DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, null, null);
        return perfDataCollection.toArray(new EUMPerformanceData[perfDataCollection.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceData[] getBrowserDistributionByCountry(long applicationId, TimeRangeSpecifier timeRange)
            throws ServerException
    {
        // Rolled-up breakdown by country using the TYPE_DEVICE_TYPE identifier type. The null
        // check means a null collection would give a null array instead of a NullPointerException.
        Collection<EUMPerformanceData> collection = getEUMPerformanceData(applicationId, "TYPE_DEVICE_TYPE", null,
                EUMUtil.getBrowsersByCountryPath(), timeRange, true, DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM,
                getWebPercentileInformation(applicationId), null);

        EUMPerformanceData[] data = null;
        if (collection != null)
        {
            data = collection.toArray(new EUMPerformanceData[collection.size()]);
        }

        return data;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getDeviceDistributionByCountry(long,
     *      com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceData[] getDeviceDistributionByCountry(long applicationId, TimeRangeSpecifier timeRange)
            throws ServerException
    {
        // Same shape as getBrowserDistributionByCountry, differing only in the query path, which
        // here comes from getDevicesByCountryPath.
        Collection<EUMPerformanceData> collection = getEUMPerformanceData(applicationId, "TYPE_DEVICE_TYPE", null,
                EUMUtil.getDevicesByCountryPath(), timeRange, true, DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM,
                getWebPercentileInformation(applicationId), null);

        EUMPerformanceData[] data = null;
        if (collection != null)
        {
            data = collection.toArray(new EUMPerformanceData[collection.size()]);
        }

        return data;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getMobileCarriersData(long,
     *      long, java.lang.String, com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceDataAndPercentileInfo getMobileCarriersData(long applicationId, long mobileApplicationId,
        String mobilePlatform, TimeRangeSpecifier timeRange) throws ServerException
    {

        // A mobileApplicationId of 0 selects the platform-wide carrier path. Any other id must
        // name an existing mobile app, or the call fails with InternalServerException before any
        // metric query runs.
        String queryPath = null;
        if (mobileApplicationId == 0)
        {
            queryPath = EUMUtil.getMobileCarriersQueryPath(mobilePlatform);
        }
        else
        {
            MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);
            if (mobileApp == null)
                throw new InternalServerException("Failed to find mobileApplication");
            queryPath = EUMUtil.getMobileCarriersQueryPath(mobilePlatform, mobileApp);
        }

        // Mobile percentiles only, rolled up. The same percentile info is fetched again for the
        // returned wrapper.
        Collection<EUMPerformanceData> carriersData = this.getEUMPerformanceData(applicationId,
                "TYPE_MOBILE_DEVICE", null, queryPath, timeRange, true,
                DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, null, getMobilePercentileInformation(applicationId));

        EUMPerformanceData[] carriersDataArray = carriersData.toArray(new EUMPerformanceData[carriersData.size()]);

        return new EUMPerformanceDataAndPercentileInfo(carriersDataArray, getMobilePercentileInformation(applicationId));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceData[] getMobileCarriersDataForMetric(long applicationId, long mobileApplicationId,
            String mobilePlatform, TimeRangeSpecifier timeRange, String metricName) throws ServerException
    {
        // Unlike getMobileCarriersData, the per-metric variants have no platform-wide branch: the
        // id is always looked up, and if no app is found the call fails.
        MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);
        if (mobileApp == null)
        {
            throw new InternalServerException("Failed to find mobileApplication");
        }
        String queryPath = EUMUtil.getMobileCarriersQueryPathForMetric(mobilePlatform, mobileApp, metricName);
        Collection<EUMPerformanceData> perfDataCollection = getEUMPerformanceData(applicationId,
                "TYPE_MOBILE_DEVICE", null, queryPath, timeRange, true,
                DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, null, null);
        return perfDataCollection.toArray(new EUMPerformanceData[perfDataCollection.size()]);
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getMobileDevicesData(long,
     *      long, java.lang.String, com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceDataAndPercentileInfo getMobileDevicesData(long applicationId, long mobileApplicationId,
        String mobilePlatform, TimeRangeSpecifier timeRange) throws ServerException
    {
        // Same 0-means-platform-wide rule as the carriers method, applied to the device path.
        String queryPath = null;
        if (mobileApplicationId == 0)
        {
            queryPath = EUMUtil.getMobileDevicesQueryPath(mobilePlatform);
        }
        else
        {
            MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);
            if (mobileApp == null)
                throw new InternalServerException("Failed to find mobileApplication");
            queryPath = EUMUtil.getMobileDevicesQueryPath(mobilePlatform, mobileApp);
        }
        Collection<EUMPerformanceData> devicesData = this.getEUMPerformanceData(applicationId,
                "TYPE_MOBILE_DEVICE", null, queryPath, timeRange, true,
                DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, null, getMobilePercentileInformation(applicationId));

        EUMPerformanceData[] devicesDataArray = devicesData.toArray(new EUMPerformanceData[devicesData.size()]);

        return new EUMPerformanceDataAndPercentileInfo(devicesDataArray, getMobilePercentileInformation(applicationId));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceData[] getMobileDevicesDataForMetric(long applicationId, long mobileApplicationId,
            String mobilePlatform, TimeRangeSpecifier timeRange, String metricName) throws ServerException
    {
        // Per-metric device series for one mobile app. Both percentile arguments are null, so no
        // percentile fields are filled.
        MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);
        if (mobileApp == null)
        {
            throw new InternalServerException("Failed to find mobileApplication");
        }
        String queryPath = EUMUtil.getMobileDevicesQueryPathForMetric(mobilePlatform, mobileApp, metricName);
        Collection<EUMPerformanceData> perfDataCollection = getEUMPerformanceData(applicationId,
                "TYPE_MOBILE_DEVICE", null, queryPath, timeRange, true,
                DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, null, null);
        return perfDataCollection.toArray(new EUMPerformanceData[perfDataCollection.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceData[] getTotalStartsAndCrashesForMobileDevices(long applicationId, long mobileApplicationId,
            String mobilePlatform, TimeRangeSpecifier timeRange) throws ServerException
    {
        MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);
        if (mobileApp == null)
        {
            throw new InternalServerException("Failed to find mobileApplication");
        }
        // Starts and crashes per minute are requested through a single call to the array form of
        // getEUMPerformanceData. Their definitions therefore share one map and one grouping pass,
        // and metrics that resolve to the same folder key land in one entry.
        String[] queryPaths = new String[2];
        queryPaths[0] = EUMUtil.getMobileDevicesQueryPathForMetric(mobilePlatform, mobileApp, "App Starts per Minute");
        queryPaths[1] = EUMUtil.getMobileDevicesQueryPathForMetric(mobilePlatform, mobileApp, "App Crashes per Minute");

        Collection<EUMPerformanceData> perfDataCollection = getEUMPerformanceData(applicationId,
                "TYPE_MOBILE_DEVICE", null, queryPaths, timeRange, true, DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, null, null);
        return perfDataCollection.toArray(new EUMPerformanceData[perfDataCollection.size()]);
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getMobileConnectionTypesData(long,
     *      long, java.lang.String, com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceDataAndPercentileInfo getMobileConnectionTypesData(long applicationId,
        long mobileApplicationId, String mobilePlatform, TimeRangeSpecifier timeRange) throws ServerException
    {

        // Connection-type breakdown, using the same 0-means-platform-wide selection of the query
        // path.
        String queryPath = null;
        if (mobileApplicationId == 0)
        {
            queryPath = EUMUtil.getMobileConnectionTypesQueryPath(mobilePlatform);
        }
        else
        {
            MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);
            if (mobileApp == null)
                throw new InternalServerException("Failed to find mobileApplication");
            queryPath = EUMUtil.getMobileConnectionTypesQueryPath(mobilePlatform, mobileApp);
        }

        Collection<EUMPerformanceData> connectionTypesData = this.getEUMPerformanceData(applicationId,
                "TYPE_MOBILE_DEVICE", null, queryPath, timeRange, true,
                DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, null, getMobilePercentileInformation(applicationId));

        EUMPerformanceData[] connectionTypesDataArray = connectionTypesData
                .toArray(new EUMPerformanceData[connectionTypesData.size()]);

        return new EUMPerformanceDataAndPercentileInfo(connectionTypesDataArray, getMobilePercentileInformation(applicationId));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceData[] getMobileConnectionTypesDataForMetric(long applicationId, long mobileApplicationId,
            String mobilePlatform, TimeRangeSpecifier timeRange, String metricName) throws ServerException
    {
        // Per-metric connection-type series for a specific mobile app; an unknown id throws
        // InternalServerException.
        MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);
        if (mobileApp == null)
        {
            throw new InternalServerException("Failed to find mobileApplication");
        }
        String queryPath = EUMUtil.getMobileConnectionTypesQueryPathForMetric(mobilePlatform, mobileApp, metricName);
        Collection<EUMPerformanceData> perfDataCollection = getEUMPerformanceData(applicationId,
                "TYPE_MOBILE_DEVICE", null, queryPath, timeRange, true,
                DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, null, null);
        return perfDataCollection.toArray(new EUMPerformanceData[perfDataCollection.size()]);
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getMobileOSVersionsData(long,
     *      long, java.lang.String, com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceDataAndPercentileInfo getMobileOSVersionsData(long applicationId, long mobileApplicationId,
        String mobilePlatform, TimeRangeSpecifier timeRange) throws ServerException
    {

        // OS-version breakdown, again with 0 meaning the whole platform.
        String queryPath = null;
        if (mobileApplicationId == 0)
        {
            queryPath = EUMUtil.getMobileOSVersionsQueryPath(mobilePlatform);
        }
        else
        {
            MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);
            if (mobileApp == null)
                throw new InternalServerException("Failed to find mobileApplication");
            queryPath = EUMUtil.getMobileOSVersionsQueryPath(mobilePlatform, mobileApp);
        }

        Collection<EUMPerformanceData> osVersionsData = this.getEUMPerformanceData(applicationId,
                "TYPE_MOBILE_DEVICE", null, queryPath, timeRange, true,
                DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, null, getMobilePercentileInformation(applicationId));

        EUMPerformanceData[] osVersionsDataArray = osVersionsData.toArray(new EUMPerformanceData[osVersionsData.size()]);

        return new EUMPerformanceDataAndPercentileInfo(osVersionsDataArray, getMobilePercentileInformation(applicationId));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceData[] getMobileOSVersionsDataForMetric(long applicationId, long mobileApplicationId,
            String mobilePlatform, TimeRangeSpecifier timeRange, String metricName) throws ServerException
    {
        // Per-metric OS-version series for one mobile app, with no percentile processing.
        MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);
        if (mobileApp == null)
        {
            throw new InternalServerException("Failed to find mobileApplication");
        }
        String queryPath = EUMUtil.getMobileOSVersionsQueryPathForMetric(mobilePlatform, mobileApp, metricName);
        Collection<EUMPerformanceData> perfDataCollection = getEUMPerformanceData(applicationId,
                "TYPE_MOBILE_DEVICE", null, queryPath, timeRange, true,
                DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, null, null);
        return perfDataCollection.toArray(new EUMPerformanceData[perfDataCollection.size()]);
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getMobileVersionsData(long,
     *      long, java.lang.String, com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceDataAndPercentileInfo getMobileVersionsData(long applicationId, long mobileApplicationId,
        String mobilePlatform, TimeRangeSpecifier timeRange) throws ServerException
    {

        // Mobile app-version breakdown; a nonzero id narrows the path to that app.
        String queryPath = null;
        if (mobileApplicationId == 0)
        {
            queryPath = EUMUtil.getMobileVersionsQueryPath(mobilePlatform);
        }
        else
        {
            MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);
            if (mobileApp == null)
                throw new InternalServerException("Failed to find mobileApplication");
            queryPath = EUMUtil.getMobileVersionsQueryPath(mobilePlatform, mobileApp);
        }

        Collection<EUMPerformanceData> versionsData = this.getEUMPerformanceData(applicationId,
                "TYPE_MOBILE_DEVICE", null, queryPath, timeRange, true,
                DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, null, getMobilePercentileInformation(applicationId));

        EUMPerformanceData[] versionsDataArray = versionsData
                .toArray(new EUMPerformanceData[versionsData.size()]);

        return new EUMPerformanceDataAndPercentileInfo(versionsDataArray, getMobilePercentileInformation(applicationId));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceData[] getMobileAppVersionsDataForMetric(long applicationId, long mobileApplicationId,
            String mobilePlatform, TimeRangeSpecifier timeRange, String metricName) throws ServerException
    {
        // Per-metric app-version series for one mobile app.
        MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);
        if (mobileApp == null)
        {
            throw new InternalServerException("Failed to find mobileApplication");
        }
        String queryPath = EUMUtil.getMobileAppVersionsQueryPathForMetric(mobilePlatform, mobileApp, metricName);
        Collection<EUMPerformanceData> perfDataCollection = getEUMPerformanceData(applicationId,
                "TYPE_MOBILE_DEVICE", null, queryPath, timeRange, true,
                DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, null, null);
        return perfDataCollection.toArray(new EUMPerformanceData[perfDataCollection.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceData[] getTotalStartsAndCrashesForMobileAppVersions(long applicationId, long mobileApplicationId,
            String mobilePlatform, TimeRangeSpecifier timeRange) throws ServerException
    {
        // App-version counterpart of getTotalStartsAndCrashesForMobileDevices: two metric paths go
        // through one grouping pass.
        MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);
        if (mobileApp == null)
        {
            throw new InternalServerException("Failed to find mobile application");
        }
        String[] queryPaths = new String[2];
        queryPaths[0] = EUMUtil.getMobileAppVersionsQueryPathForMetric(mobilePlatform, mobileApp, "App Starts per Minute");
        queryPaths[1] = EUMUtil.getMobileAppVersionsQueryPathForMetric(mobilePlatform, mobileApp, "App Crashes per Minute");
        Collection<EUMPerformanceData> perfDataCollection = getEUMPerformanceData(applicationId,
                "TYPE_MOBILE_DEVICE", null, queryPaths, timeRange, true, DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, null, null);
        return perfDataCollection.toArray(new EUMPerformanceData[perfDataCollection.size()]);
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getMobileAppsData(long,
     *      long, java.lang.String, com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPerformanceDataAndPercentileInfo getMobileAppsData(long applicationId, long mobileApplicationId,
        String mobilePlatform, TimeRangeSpecifier timeRange) throws ServerException
    {

        // The path is built from the platform alone. The mobileApplicationId parameter does not
        // affect the query, so every mobile app of the platform is returned.
        String queryPath = EUMUtil.getMobileAppsQueryPath(mobilePlatform);

        Collection<EUMPerformanceData> mobileAppsData = this.getEUMPerformanceData(applicationId,
                "TYPE_MOBILE_DEVICE", null, queryPath, timeRange, true,
                DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM, null, getMobilePercentileInformation(applicationId));

        EUMPerformanceData[] mobileAppsDataArray = mobileAppsData.toArray(new EUMPerformanceData[mobileAppsData
                .size()]);

        return new EUMPerformanceDataAndPercentileInfo(mobileAppsDataArray, getMobilePercentileInformation(applicationId));
    }

    /**
     * Fetches the composition data for a particular request.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    private EUMPageCompositionData getPageCompositionData(long applicationId, ApplicationDiagnosticDataType addType,
            long addId, TimeRangeSpecifier timeRange, boolean getAveragedValues, boolean getSlicedMetricDatas, int maxDataPointsPerSlicedData)
            throws ServerException
    {

        // The result always carries the application, ADD type and ADD id. The averaged values and
        // sliced series are set only when their flags ask for them, so the other fields stay at
        // whatever EUMPerformanceDataComposition's constructor leaves.
        EUMPageCompositionData pcData = new EUMPageCompositionData(applicationId, addType, addId);
        // Map keys are the metric ids to query and values are display names. An ADD with no such
        // metrics gives an empty id array, which is still passed to the queries below.
        Map<Long, String> metricIdsAndNames = metricQueryManagerInternal.getNonExcludedEUMChainMetricsForADD(applicationId, addType, addId);

        EntityDefinition scope = new EntityDefinition(EntityType.APPLICATION, pcData.getApplicationId());
        long[] metricIds = CollectionHelper.collectionToLongArray(metricIdsAndNames.keySet());
        // The flag is read once, so both passes in one call use the same backend even if the
        // configuration changes during the call.
        boolean isMetricQueryServiceEnabledWithGranularity = configManager.isMetricQueryServiceEnabledWithGranularity();

        if (getAveragedValues)
        {
            MetricData[] metricDatas;

            if (isMetricQueryServiceEnabledWithGranularity)
            {
                // Metric ids are wrapped in a one-entry map keyed by the scope's entity id, the
                // application id. The service's result is keyed the same way, hence the
                // .get(scope.getEntityId()) that follows.
                Map<Long, Collection<Long>> metricIdsByAppId = toSingletonMapOfMetricIds(scope, metricIds);
                List<MetricDataV2> metricDataV2s = metricQueryService.getMetricDataRollup(metricIdsByAppId, scope.getEntityType(), timeRange)
                        .get(scope.getEntityId());
                metricDatas = MetricDataConversionUtil.toMetricDataArray(metricDataV2s);
            }
            else
            {
                // The older path takes the rollup choice as its last argument: true here for
                // averaged values, false in the sliced pass below.
                metricDatas = metricQueryManagerInternal.getMetricDataNoPermCheck(metricIds, scope, timeRange, true);
            }

            // Names returned by the query are replaced with the names from the chain-metrics map
            // wherever the map has an entry for that metric id. Ids the map lacks keep the name
            // they came back with.
            overwriteMetricDataNames(metricDatas, metricIdsAndNames);

            // Convert each MetricData to a NamedPerformanceValue
            NamedPerformanceValue[] performanceValues = new NamedPerformanceValue[metricDatas.length];
            for (int i = 0; i < metricDatas.length; i++)
            {
                // Each averaged value comes from the first timeslice of the rolled-up result. The
                // array keeps the order of metricDatas.
                performanceValues[i] = NamedPerformanceValue.getNamedPerformanceValueForFirstTimeslice(metricDatas[i]);
            }
            pcData.setAverageValues(performanceValues);
        }

        if (getSlicedMetricDatas)
        {
            MetricData[] metricDatas;

            if (isMetricQueryServiceEnabledWithGranularity)
            {
                Map<Long, Collection<Long>> metricIdsByAppId = toSingletonMapOfMetricIds(scope, metricIds);
                List<MetricDataV2> metricDataV2s = metricQueryService
                        .getMetricDataByMaxDataPoints(metricIdsByAppId, scope.getEntityType(), timeRange, maxDataPointsPerSlicedData).get(scope.getEntityId());
                metricDatas = MetricDataConversionUtil.toMetricDataArray(metricDataV2s);
            }
            else
            {
                // The older path has no max-data-points parameter, so maxDataPointsPerSlicedData
                // only limits the series when the metric query service is enabled.
                metricDatas = metricQueryManagerInternal.getMetricDataNoPermCheck(metricIds, scope, timeRange, false);
            }

            overwriteMetricDataNames(metricDatas, metricIdsAndNames);
            pcData.setSlicedMetricDatas(metricDatas);
        }

        return pcData;
    }

    /**
     * Builds the single-entry map the metric query service expects: key is the scope's entity id,
     * value is the list of boxed metric ids in the same order as the array.
     */
    private Map<Long, Collection<Long>> toSingletonMapOfMetricIds(EntityDefinition scope, long[] metricIds) {
        return Collections.singletonMap(scope.getEntityId(),
                Arrays.stream(metricIds).boxed().collect(Collectors.toList()));
    }

    /**
     * Replaces the metric names with the names from the given map, where the map has an entry.
     */
    private void overwriteMetricDataNames(MetricData[] metricDatas, Map<Long, String> metricIdsAndNames) {
        // Works in place on the returned MetricData objects, so callers see the new names without
        // a new array.
        for (MetricData metricData : metricDatas) {
            String metricNameFromMap = metricIdsAndNames.get(metricData.getMetricId());
            if (metricNameFromMap != null) {
                metricData.setMetricName(metricNameFromMap);
            }
        }
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getPageCompositionDataAveraged(long,
     *      com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType,
     *      long, com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier)
     */
    @Override
    public EUMPageCompositionData getPageCompositionDataAveraged(long applicationId, ApplicationDiagnosticDataType addType,
            long addId, TimeRangeSpecifier timeRange) throws ServerException
    {
        // Averaged values only. The -1 placeholder is never read because the sliced pass is
        // skipped.
        return getPageCompositionData(applicationId, addType, addId, timeRange, true, false, DUMMY_VALUE_FOR_MAX_DATA_POINTS_PARAM);
    }

    @Override
    public EUMPageCompositionData getPageCompositionDataSliced(long applicationId, ApplicationDiagnosticDataType addType,
            long addId, TimeRangeSpecifier timeRange, int maxDataPointsPerSlicedData)
            throws ServerException
    {
        // Sliced series only, limited to maxDataPointsPerSlicedData points per metric when the
        // metric query service is enabled.
        return getPageCompositionData(applicationId, addType, addId, timeRange, false, true, maxDataPointsPerSlicedData);
    }

    @Override
    public EUMPageCompositionData getPageCompositionDataAveragedAndSliced(long applicationId,
            ApplicationDiagnosticDataType addType, long addId, TimeRangeSpecifier timeRange, int maxDataPointsPerSlicedData)
            throws ServerException
    {
        // Runs both passes, which means two separate metric queries for the same ids.
        return getPageCompositionData(applicationId, addType, addId, timeRange, true, true, maxDataPointsPerSlicedData);
    }

    /**
     * Single-path entry point: wraps the path in a one-element array and delegates, so single-path
     * and multi-path callers share one grouping implementation.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<EUMPerformanceData> getEUMPerformanceData(long applicationId, String eumIdentifierType,
            EntityDefinition entityDefinition, String metricQueryPath, TimeRangeSpecifier timeRange, boolean rollup,
            int maxDataPointsPerMetricForNonRollup, EUMPercentileInformation webPercentileInformation,
            EUMPercentileInformation mobilePercentileInformation)
            throws ServerException
    {
        String[] metricQueryPaths = new String[1];
        metricQueryPaths[0] = metricQueryPath;
        return getEUMPerformanceData(applicationId, eumIdentifierType, entityDefinition,
                metricQueryPaths, timeRange, rollup, maxDataPointsPerMetricForNonRollup,
                webPercentileInformation, mobilePercentileInformation);
    }

    /**
     * Core of the metric-based views. It resolves every path to definitions, fetches data for all
     * of them in one query, then groups each returned metric by folder (plus a synthetic suffix)
     * into one EUMPerformanceData per group. Percentile fields are filled only for the percentile
     * info that is non-null.
     */
    private Collection<EUMPerformanceData> getEUMPerformanceData(long applicationId, String eumIdentifierType,
        EntityDefinition entityDefinition, String[] metricQueryPaths, TimeRangeSpecifier timeRange, boolean rollup, int maxDataPointsPerMetricForNonRollup,
        EUMPercentileInformation webPercentileInformation,
        EUMPercentileInformation mobilePercentileInformation) throws ServerException
    {

        // The configured percentile names are derived once per call from the percentile info. A
        // null info argument skips all percentile setup for that kind of metric.
        EUMConfiguredPercentileNames configuredWebPercentileNames = (webPercentileInformation != null)?
            EUMUtil.getConfiguredWebPercentileNames(webPercentileInformation) : null;

        EUMMobileConfiguredPercentileNames mobileConfiguredPercentileNames = (mobilePercentileInformation != null)?
            EUMUtil.getConfiguredMobilePercentileNames(mobilePercentileInformation) : null;

        // Definitions from all paths are merged here, so the later query and the grouping loop see
        // the combined set.
        Map<MetricDefinition, List<String>> totalMetricDefToMetricPathMap = new HashMap<MetricDefinition, List<String>>();

        for (int i=0;i<metricQueryPaths.length; i++) {
            String metricQueryPath = metricQueryPaths[i];
            Map<MetricDefinition, List<String>> metricDefToMetricPathMap_raw = metricBrowserInternal
                .getMetricDefinitionsOfPath(applicationId, metricQueryPath, null);

            // For AD entities, point every metric definition at the application itself
            final Map<MetricDefinition, List<String>> metricDefToMetricPathMap;
            // For ADD-level views, each definition is copied and rebound to the application entity
            // with the given applicationId, so the data is fetched at application scope. The path
            // segments for each definition are carried over unchanged.
            if (eumIdentifierType.equals("TYPE_AD_ENTITY")) {
                metricDefToMetricPathMap = new HashMap<MetricDefinition, List<String>>();
                for (MetricDefinition def : metricDefToMetricPathMap_raw.keySet()) {
                    // The rebinding is done on def.copy() rather than on def itself.
                    MetricDefinition fixedAppIdDef = def.copy();
                    EntityDefinition entityDef = new EntityDefinition();
                    entityDef.setEntityType(EntityType.APPLICATION);
                    entityDef.setEntityId(applicationId);
                    fixedAppIdDef.setEntityDefinition(entityDef);
                    List<String> value = metricDefToMetricPathMap_raw.get(def);
                    metricDefToMetricPathMap.put(fixedAppIdDef, value);
                }
            } else {
                metricDefToMetricPathMap = metricDefToMetricPathMap_raw;
            }

            // putAll replaces the path list for a definition that equals one already present, so
            // overlapping paths add each definition only once.
            totalMetricDefToMetricPathMap.putAll(metricDefToMetricPathMap);

            }

            // This array fixes the order of the definitions. The query results are matched back to
            // it by position in the loop below.
            MetricDefinition[] metricDefs = totalMetricDefToMetricPathMap.keySet().toArray(new MetricDefinition[totalMetricDefToMetricPathMap.size()]);

            MetricData[] metricDatas;

            // When the metric query service is enabled, rollup selects between a rollup query and
            // a max-data-points query. Both results are keyed by applicationId and converted to
            // MetricData.
            if (configManager.isMetricQueryServiceEnabledWithGranularity()) {
                Map<Long, Collection<Long>> metricIdsByAppId = toSingletonMapOfMetricIds(applicationId, metricDefs);
                List<MetricDataV2> metricDataV2s;
                if (rollup) {
                    metricDataV2s = metricQueryService.getMetricDataRollup(metricIdsByAppId, EntityType.APPLICATION, timeRange)
                            .get(applicationId);
                } else {
                    metricDataV2s = metricQueryService
                            .getMetricDataByMaxDataPoints(metricIdsByAppId, EntityType.APPLICATION, timeRange, maxDataPointsPerMetricForNonRollup)
                            .get(applicationId);
                }
                metricDatas = MetricDataConversionUtil.toMetricDataArray(metricDataV2s);
            } else {
                // Otherwise the older manager is called with the definitions, the rollup flag and
                // false as its last argument.
                metricDatas = metricQueryManager.getMetricDataForMetricDefinitions(metricDefs, timeRange, rollup,
                        false);
            }


            // Keyed by folder string, with "|Synthetic" appended for synthetic metrics. Every
            // metric that maps to the same key adds its values to the same entry.
            Map<String, EUMPerformanceData> metricFolderToEUMEntryMap = new HashMap<String, EUMPerformanceData>();
            for (int i = 0; i < metricDatas.length; i++)
            {
                // The loop pairs metricDatas[i] with metricDefs[i] to find its path. Both query
                // branches must therefore return one result per definition, in the order of
                // metricDefs.
                List<String> fullMetricPathList = totalMetricDefToMetricPathMap.get(metricDefs[i]);
                String[] metricPathToFolder = EUMUtil.getMetricPathArrayToNearestFolder(fullMetricPathList);
                String key = EUMUtil.getMetricFolderKey(metricPathToFolder);
                // A metric counts as synthetic when the last segment of its path starts with
                // "Synthetic". For example, two metrics in folder F, one synthetic and one not,
                // produce keys F and F|Synthetic and so two separate entries.
                Boolean isSynthetic = fullMetricPathList.get(fullMetricPathList.size() - 1)
                        .startsWith("Synthetic");
                if (isSynthetic)
                {
                    key += "|Synthetic";
                }
                EUMPerformanceData perfData = metricFolderToEUMEntryMap.get(key);
                if (perfData == null)
                {
                    // Rollup results become EUMPerformanceDataAveraged and time series become
                    // plain EUMPerformanceData. The averaged callers' casts depend on this choice.
                    if (rollup)
                    {
                        perfData = new EUMPerformanceDataAveraged();
                    }
                    else
                    {
                        perfData = new EUMPerformanceData();
                    }
                    // The identifier is built only when a group is first seen. Later metrics in
                    // the same group reuse it, so its type, subtype, folder path and optional
                    // entity definition come from the first metric of the group.
                    EUMIdentifer identifier = new EUMIdentifer();
                    identifier.setType(eumIdentifierType);
                    if (isSynthetic)
                    {
                        identifier.setSubType("SUBTYPE_SYNTHETIC");
                    }
                    identifier.setMetricFolderPath(metricPathToFolder);
                    if (entityDefinition != null)
                    {
                        identifier.setEntityDefinition(entityDefinition);
                    }
                    perfData.setIdentifier(identifier);
                    metricFolderToEUMEntryMap.put(key, perfData);
                }

                MetricData aMetricData = metricDatas[i];

                String metricName = aMetricData.getMetricName();
                // The metric name decides which field of the entry EUMUtil fills from this
                // MetricData. Each metric of a group therefore adds its own field to the shared
                // entry.
                EUMUtil.setupEUMPerformanceData(metricName, perfData, aMetricData);

                // Web and mobile percentile fields are added independently. A caller passing both
                // infos gets both sets, and a caller passing neither gets plain values only.
                if (configuredWebPercentileNames != null)
                {
                    EUMUtil.setupWebPercentileEUMPerformanceData(metricName, perfData, aMetricData, configuredWebPercentileNames);
                }
                if (mobileConfiguredPercentileNames != null)
                {
                    EUMUtil.setupMobilePercentileEUMPerformanceData(metricName, perfData, aMetricData, mobileConfiguredPercentileNames);
                }

                // The averages are recomputed after every metric is added, so the entry is
                // consistent once the last metric of its group is processed.
                if (perfData instanceof EUMPerformanceDataAveraged)
                {
                    ((EUMPerformanceDataAveraged) perfData).setupAverageData();
                }
            }
            // Returns the HashMap's value view, so the order of entries is not fixed. Callers that
            // need a given entry pick it out by identifier.
            return metricFolderToEUMEntryMap.values();
    }

    /**
     * Builds the metric-query-service argument from definitions, keyed by applicationId, with
     * metric ids in the same order as metricDefs.
     */
    private Map<Long, Collection<Long>> toSingletonMapOfMetricIds(long applicationId, MetricDefinition[] metricDefs) {
        Collection<Long> metricIds = Arrays.stream(metricDefs).mapToLong(MetricDefinition::getMetricId).boxed()
                .collect(Collectors.toList());
        return Collections.singletonMap(applicationId, metricIds);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    private Collection<EUMMobileCustomPerformanceData> getMobileCustomPerformanceData(long applicationId, String eumIdentifierType,
        EntityDefinition entityDefinition, String metricQueryPath, TimeRangeSpecifier timeRange, String customPerformanceDataType,
        EUMPercentileInformation mobilePercentileInformation) throws ServerException {

        // Custom-data counterpart of getEUMPerformanceData for a single path. It always uses
        // rolled-up data, does not split out synthetic metrics, and labels every entry with the
        // given custom type.
        EUMMobileCustomDataConfiguredPercentileNames mobileCustomTimerConfiguredPercentileNames = (mobilePercentileInformation != null)?
            EUMUtil.getConfiguredMobileCustomDataPercentileNames(mobilePercentileInformation) : null;

            Map<MetricDefinition, List<String>> metricDefToMetricPathMap = metricBrowserInternal
                    .getMetricDefinitionsOfPath(applicationId, metricQueryPath, null);

            MetricDefinition[] metricDefs = metricDefToMetricPathMap.keySet().toArray(new MetricDefinition[metricDefToMetricPathMap.size()]);

            MetricData[] metricDatas;

            // Both branches request rollup data, so custom timers, custom metrics and info points
            // are always shown as averages over the time range.
            if (configManager.isMetricQueryServiceEnabledWithGranularity()) {
                Map<Long, Collection<Long>> metricIdsByAppId = toSingletonMapOfMetricIds(applicationId, metricDefs);
                List<MetricDataV2> metricDataV2s = metricQueryService.getMetricDataRollup(metricIdsByAppId,
                        EntityType.APPLICATION, timeRange).get(applicationId);
                metricDatas = MetricDataConversionUtil.toMetricDataArray(metricDataV2s);
            } else {
                metricDatas = metricQueryManager.getMetricDataForMetricDefinitions(metricDefs, timeRange, true,
                        false);
            }

            Map<String, EUMMobileCustomPerformanceData> metricFolderToEUMEntryMap = new HashMap<String, EUMMobileCustomPerformanceData>();
            for (int i = 0; i < metricDatas.length; i++)
            {
                // Data is matched to definitions by position here too, so results must come back
                // in the order of metricDefs.
                List<String> fullMetricPathList = metricDefToMetricPathMap.get(metricDefs[i]);
                String[] metricPathToFolder = EUMUtil.getMetricPathArrayToNearestFolder(fullMetricPathList);
                String key = EUMUtil.getMetricFolderKey(metricPathToFolder);
                // Grouping uses only the folder key, so all metrics under one folder feed a single
                // EUMMobileCustomPerformanceData.
                EUMMobileCustomPerformanceData mobileCustomData = metricFolderToEUMEntryMap.get(key);

                if (mobileCustomData == null)
                {
                    mobileCustomData = new EUMMobileCustomPerformanceData(customPerformanceDataType);
                    EUMIdentifer identifier = new EUMIdentifer();
                    identifier.setType(eumIdentifierType);

                    identifier.setMetricFolderPath(metricPathToFolder);
                    if (entityDefinition != null)
                    {
                        identifier.setEntityDefinition(entityDefinition);
                    }
                    mobileCustomData.setIdentifier(identifier);
                    metricFolderToEUMEntryMap.put(key, mobileCustomData);
                }

                MetricData aMetricData = metricDatas[i];

                String metricName = aMetricData.getMetricName();
                // Base values come first, then percentile fields, but only when mobile percentile
                // info was supplied.
                EUMUtil.setupEUMMobileCustomPerformanceData(metricName, mobileCustomData, aMetricData);
                if (mobileCustomTimerConfiguredPercentileNames != null) {
                    EUMUtil.setupEUMMobileCustomPerformancePercentileData(metricName, mobileCustomData, aMetricData, mobileCustomTimerConfiguredPercentileNames);
                }
            }
            return metricFolderToEUMEntryMap.values();
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getBrowserIdentifiers(long)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMIdentifer[] getBrowserIdentifiers(long applicationId) throws ServerException
    {

        // Identifiers are found through the "Requests per Minute" metric path for browsers and
        // browser versions. A browser folder with no such metric therefore produces no identifier.
        Collection<EUMIdentifer> majorBrowserData = this.getEUMIdentifiersForPath(applicationId,
                "TYPE_BROWSER", null, EUMUtil
                        .getBrowsersQueryPathForMetric("Requests per Minute"));
        Collection<EUMIdentifer> minorBrowserData = this.getEUMIdentifiersForPath(applicationId,
                "TYPE_BROWSER_VERSION", null, EUMUtil
                        .getBrowserVersionsQueryPathForMetric("Requests per Minute"));

        EUMIdentifer[] majorBrowserDataArray = majorBrowserData
                .toArray(new EUMIdentifer[majorBrowserData.size()]);
        EUMIdentifer[] minorBrowserDataArray = minorBrowserData
                .toArray(new EUMIdentifer[minorBrowserData.size()]);

        // As in getBrowsersData, ArrayUtils.addAll makes the result with the first array's
        // component type, so the cast holds. Major browsers are listed before versions.
        EUMIdentifer[] allBrowserDataArray = (EUMIdentifer[]) ArrayUtils.addAll(majorBrowserDataArray,
                minorBrowserDataArray);

        return allBrowserDataArray;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getDeviceIdentifiers(long)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMIdentifer[] getDeviceIdentifiers(long applicationId) throws ServerException
    {

        // Device identifiers combine device-type folders (TYPE_DEVICE_TYPE) and operating-system
        // folders (TYPE_OS), both found through the "Requests per Minute" path.
        Collection<EUMIdentifer> majorDevicesCategoryData = this.getEUMIdentifiersForPath(applicationId,
                "TYPE_DEVICE_TYPE", null, EUMUtil
                        .getDevicesQueryPathForMetric("Requests per Minute"));
        Collection<EUMIdentifer> osOrSpecificDeviceData = this.getEUMIdentifiersForPath(applicationId,
                "TYPE_OS", null, EUMUtil
                        .getOSQueryPathForMetric("Requests per Minute"));

        EUMIdentifer[] majorDevicesCategoryDataArray = majorDevicesCategoryData
                .toArray(new EUMIdentifer[majorDevicesCategoryData.size()]);
        EUMIdentifer[] osOrSpecificDeviceDataArray = osOrSpecificDeviceData
                .toArray(new EUMIdentifer[osOrSpecificDeviceData.size()]);

        EUMIdentifer[] allDeviceDataArray = (EUMIdentifer[]) ArrayUtils.addAll(majorDevicesCategoryDataArray,
                osOrSpecificDeviceDataArray);

        return allDeviceDataArray;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getCarrierIdentifiersForPlatform(long,
     *      java.lang.String)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMIdentifer[] getCarrierIdentifiersForPlatform(long applicationId, String platform) throws ServerException
    {

        // Lists carrier folders for a whole platform. Only metric definitions are read; no metric
        // values are queried.
        Collection<EUMIdentifer> carrierCategoryData = this.getEUMIdentifiersForPath(applicationId,
                "TYPE_MOBILE_CARRIER", null, EUMUtil.getMobileCarriersQueryPath(platform));

        EUMIdentifer[] carrierDataArray = carrierCategoryData.toArray(new EUMIdentifer[carrierCategoryData.size()]);

        return carrierDataArray;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getCarrierIdentifiersForMobileApp(long,
     *      long, java.lang.String)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMIdentifer[] getCarrierIdentifiersForMobileApp(long applicationId, long mobileApplicationId,
        String platform) throws ServerException
    {

        // The looked-up mobile app is passed straight into the path builder to narrow the carrier
        // folders to that app.
        MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);

        Collection<EUMIdentifer> carrierCategoryData = this.getEUMIdentifiersForPath(applicationId,
                "TYPE_MOBILE_CARRIER", null, EUMUtil.getMobileCarriersQueryPath(platform, mobileApp));

        EUMIdentifer[] carrierDataArray = carrierCategoryData.toArray(new EUMIdentifer[carrierCategoryData.size()]);

        return carrierDataArray;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getConnectionTypeIdentifiersForPlatform(long,
     *      java.lang.String)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMIdentifer[] getConnectionTypeIdentifiersForPlatform(long applicationId, String platform)
            throws ServerException
    {

        // Connection-type folders for a platform, identified as TYPE_MOBILE_CONNECTION_TYPE.
        Collection<EUMIdentifer> connectionTypeCategoryData = this.getEUMIdentifiersForPath(applicationId,
                "TYPE_MOBILE_CONNECTION_TYPE", null, EUMUtil.getMobileConnectionTypesQueryPath(platform));

        EUMIdentifer[] connectionTypeDataArray = connectionTypeCategoryData
                .toArray(new EUMIdentifer[connectionTypeCategoryData.size()]);

        return connectionTypeDataArray;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getConnectionTypeIdentifiersForMobileApp(long,
     *      long, java.lang.String)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMIdentifer[] getConnectionTypeIdentifiersForMobileApp(long applicationId, long mobileApplicationId,
        String platform) throws ServerException
    {
        // App-specific connection-type folders; the query path includes the looked-up mobile app.
        MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);

        Collection<EUMIdentifer> connectionTypeCategoryData = this.getEUMIdentifiersForPath(applicationId,
                "TYPE_MOBILE_CONNECTION_TYPE", null, EUMUtil
                        .getMobileConnectionTypesQueryPath(platform, mobileApp));

        EUMIdentifer[] connectionTypeDataArray = connectionTypeCategoryData
                .toArray(new EUMIdentifer[connectionTypeCategoryData.size()]);

        return connectionTypeDataArray;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getOSVersionIdentifiersForPlatform(long,
     *      java.lang.String)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMIdentifer[] getOSVersionIdentifiersForPlatform(long applicationId, String platform)
            throws ServerException
    {

        // OS-version folders for a platform, identified as TYPE_MOBILE_VERSION.
        Collection<EUMIdentifer> osVersionCategoryData = this.getEUMIdentifiersForPath(applicationId,
                "TYPE_MOBILE_VERSION", null, EUMUtil.getMobileOSVersionsQueryPath(platform));

        EUMIdentifer[] osVersionDataArray = osVersionCategoryData
                .toArray(new EUMIdentifer[osVersionCategoryData.size()]);

        return osVersionDataArray;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getOSVersionIdentifiersForMobileApp(long,
     *      long, java.lang.String)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMIdentifer[] getOSVersionIdentifiersForMobileApp(long applicationId, long mobileApplicationId,
        String platform) throws ServerException
    {

        // OS-version folders for one mobile app.
        MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);

        Collection<EUMIdentifer> osVersionCategoryData = this.getEUMIdentifiersForPath(applicationId,
                "TYPE_MOBILE_VERSION", null, EUMUtil.getMobileOSVersionsQueryPath(platform, mobileApp));

        EUMIdentifer[] osVersionDataArray = osVersionCategoryData
                .toArray(new EUMIdentifer[osVersionCategoryData.size()]);

        return osVersionDataArray;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getAppVersionIdentifiersForPlatform(long,
     *      java.lang.String)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMIdentifer[] getAppVersionIdentifiersForPlatform(long applicationId, String platform)
            throws ServerException
    {
        // App-version folders for a platform use the mobile versions path with identifier type
        // TYPE_MOBILE_APP_VERSION.
        Collection<EUMIdentifer> osVersionCategoryData = this.getEUMIdentifiersForPath(applicationId,
                "TYPE_MOBILE_APP_VERSION", null, EUMUtil.getMobileVersionsQueryPath(platform));

        EUMIdentifer[] osVersionDataArray = osVersionCategoryData
                .toArray(new EUMIdentifer[osVersionCategoryData.size()]);

        return osVersionDataArray;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getAppVersionIdentifiersForMobileApp(long,
     *      long, java.lang.String)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMIdentifer[] getAppVersionIdentifiersForMobileApp(long applicationId, long mobileApplicationId,
        String platform) throws ServerException
    {

        // App-version folders for one mobile app, from the app-specific versions path.
        MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);

        Collection<EUMIdentifer> osVersionCategoryData = this.getEUMIdentifiersForPath(applicationId,
                "TYPE_MOBILE_APP_VERSION", null, EUMUtil.getMobileVersionsQueryPath(platform, mobileApp));

        EUMIdentifer[] osVersionDataArray = osVersionCategoryData
                .toArray(new EUMIdentifer[osVersionCategoryData.size()]);

        return osVersionDataArray;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getMobileDeviceIdentifiersForPlatform(long,
     *      java.lang.String)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMIdentifer[] getMobileDeviceIdentifiersForPlatform(long applicationId, String platform)
            throws ServerException
    {

        // Mobile-device folders for a platform, identified as TYPE_MOBILE_DEVICE.
        Collection<EUMIdentifer> mobileDeviceCategoryData = this.getEUMIdentifiersForPath(applicationId,
                "TYPE_MOBILE_DEVICE", null, EUMUtil.getMobileDevicesQueryPath(platform));

        EUMIdentifer[] mobileDeviceDataArray = mobileDeviceCategoryData
                .toArray(new EUMIdentifer[mobileDeviceCategoryData.size()]);

        return mobileDeviceDataArray;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getMobileDeviceIdentifiersForMobileApp(long,
     *      long, java.lang.String)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMIdentifer[] getMobileDeviceIdentifiersForMobileApp(long applicationId, long mobileApplicationId,
        String platform) throws ServerException
    {

        // Mobile-device folders narrowed to the looked-up mobile app.
        MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);

        Collection<EUMIdentifer> mobileDeviceCategoryData = this.getEUMIdentifiersForPath(applicationId,
                "TYPE_MOBILE_DEVICE", null, EUMUtil.getMobileDevicesQueryPath(platform, mobileApp));

        EUMIdentifer[] mobileDeviceDataArray = mobileDeviceCategoryData
                .toArray(new EUMIdentifer[mobileDeviceCategoryData.size()]);

        return mobileDeviceDataArray;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getCountryIdentifiersForPlatform(long,
     *      java.lang.String)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMIdentifer[] getCountryIdentifiersForPlatform(long applicationId, String platform)
            throws ServerException
    {
        // Country folders for a platform, identified as TYPE_GEO.
        String queryPath = EUMUtil.getGeoCountriesQueryPath(platform);
        Collection<EUMIdentifer> geoCountryCategoryData = this.getEUMIdentifiersForPath(applicationId,
                "TYPE_GEO", null, queryPath);

        EUMIdentifer[] geoCountryDataArray = geoCountryCategoryData
                .toArray(new EUMIdentifer[geoCountryCategoryData.size()]);

        return geoCountryDataArray;
    }

    /**
     * @see com.fenvetra.ee.controller.api.services.ui.IEUMManager#getCountryIdentifiersForMobileApp(long,
     *      java.lang.String, java.lang.String)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMIdentifer[] getCountryIdentifiersForMobileApp(long applicationId, String mobileApplicationName,
        String platform) throws ServerException
    {

        // The app-specific geo path is built from the mobile app's name and platform, so this
        // variant takes the name directly and does no lookup by id.
        String queryPath = EUMUtil.getGeoCountriesQueryPath(mobileApplicationName, platform);

        Collection<EUMIdentifer> geoCountryCategoryData = this.getEUMIdentifiersForPath(applicationId,
                "TYPE_GEO", null, queryPath);

        EUMIdentifer[] geoCountryDataArray = geoCountryCategoryData
                .toArray(new EUMIdentifer[geoCountryCategoryData.size()]);

        return geoCountryDataArray;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Analytics Config Reset
    //
    ///////////////////////////////////////////////////////////////////////

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void resetEUMUIAnalyticsConfigure(String eumAnalyticsServiceHostName) throws ServerException
    {
        // Writes the new host name under the "eum.es.host" key first, then raises the static flag.
        // Code reading the flag can therefore expect the new host value to be stored already.
        configManager.setConfigurationValueInternal("eum.es.host", eumAnalyticsServiceHostName, true);
        resetAnalyticsConfig = true;
    }

    @Override
    public String getEUMAnalyticsServiceHostName()
    {
        // Reads the host name back from configManager rather than from the flag or any field of
        // this bean.
        return configManager.getEumAnalyticsServiceHostName();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMMobileCustomPerformanceDataAndPercentileInfo getCustomDataForMobileApp(long applicationId, long mobileApplicationId, TimeRangeSpecifier timeRangeSpecifier)
            throws ServerException {

        // Percentile info is fetched once and shared by both custom-data queries and by the result
        // wrapper.
        MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);
        EUMPercentileInformation mobilePercentileInformation = getMobilePercentileInformation(applicationId);

        // Custom timers go first and custom metrics second. The combined array keeps that order,
        // and each entry is tagged with its type string.
        Collection<EUMMobileCustomPerformanceData> customTimerPerformanceData = this.getMobileCustomPerformanceData(applicationId, "TYPE_AD_ENTITY",
                new EntityDefinition(EntityType.APPLICATION, applicationId), EUMUtil.getMobileCustomTimerForMobileAppQuery(mobileApp),
                timeRangeSpecifier, "CUSTOM_TIMER", mobilePercentileInformation);

        Collection<EUMMobileCustomPerformanceData> customMetricPerformanceData = this.getMobileCustomPerformanceData(applicationId, "TYPE_AD_ENTITY",
                new EntityDefinition(EntityType.APPLICATION, applicationId), EUMUtil.getMobileCustomMetricForMobileAppQuery(mobileApp),
                timeRangeSpecifier, "CUSTOM_METRIC", mobilePercentileInformation);

        ArrayList<EUMMobileCustomPerformanceData> allPerformanceData = new ArrayList<EUMMobileCustomPerformanceData>();
        allPerformanceData.addAll(customTimerPerformanceData);
        allPerformanceData.addAll(customMetricPerformanceData);

        EUMMobileCustomPerformanceDataAndPercentileInfo results = new EUMMobileCustomPerformanceDataAndPercentileInfo();

        results.setCustomPerformanceData(allPerformanceData.toArray(new EUMMobileCustomPerformanceData[allPerformanceData.size()]));
        results.setPercentileInfo(mobilePercentileInformation);

        return results;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMMobileCustomPerformanceDataAndPercentileInfo getInfoPointsForMobileApp(long applicationId, long mobileApplicationId, TimeRangeSpecifier timeRangeSpecifier)
            throws ServerException {

        // Info points for one mobile app. Unlike getCustomDataForMobileApp, timers and custom
        // metrics are left out.
        MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileApplicationId);
        EUMPercentileInformation mobilePercentileInformation = getMobilePercentileInformation(applicationId);

        Collection<EUMMobileCustomPerformanceData> staticInfoPointPerformanceData = this.getMobileCustomPerformanceData(applicationId, "TYPE_AD_ENTITY",
                new EntityDefinition(EntityType.APPLICATION, applicationId), EUMUtil.getMobileInfoPointForMobileAppQuery(mobileApp),
                timeRangeSpecifier, "INFO_POINT", mobilePercentileInformation);

        ArrayList<EUMMobileCustomPerformanceData> allPerformanceData = new ArrayList<EUMMobileCustomPerformanceData>();
        allPerformanceData.addAll(staticInfoPointPerformanceData);

        EUMMobileCustomPerformanceDataAndPercentileInfo results = new EUMMobileCustomPerformanceDataAndPercentileInfo();

        results.setCustomPerformanceData(allPerformanceData.toArray(new EUMMobileCustomPerformanceData[allPerformanceData.size()]));
        results.setPercentileInfo(mobilePercentileInformation);

        return results;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMMobileCustomPerformanceDataAndPercentileInfo getCustomDataForPlatform(long applicationId, String platform, TimeRangeSpecifier timeRangeSpecifier) throws ServerException {

        EUMPercentileInformation mobilePercentileInformation = getMobilePercentileInformation(applicationId);

        // The platform view gathers info points, custom timers and custom metrics, and
        // concatenates them in that order.
        Collection<EUMMobileCustomPerformanceData> infoPointPerformanceData = this.getMobileCustomPerformanceData(applicationId, "TYPE_AD_ENTITY",
                new EntityDefinition(EntityType.APPLICATION, applicationId), EUMUtil.getMobileInfoPointForPlatformQuery(platform),
                timeRangeSpecifier, "INFO_POINT", mobilePercentileInformation);

        Collection<EUMMobileCustomPerformanceData> customTimerPerformanceData = this.getMobileCustomPerformanceData(applicationId, "TYPE_AD_ENTITY",
                new EntityDefinition(EntityType.APPLICATION, applicationId), EUMUtil.getMobileCustomTimerForPlatformQuery(platform),
                timeRangeSpecifier, "CUSTOM_TIMER", mobilePercentileInformation);

        Collection<EUMMobileCustomPerformanceData> customMetricPerformanceData = this.getMobileCustomPerformanceData(applicationId, "TYPE_AD_ENTITY",
                new EntityDefinition(EntityType.APPLICATION, applicationId), EUMUtil.getMobileCustomMetricForPlatformQuery(platform),
                timeRangeSpecifier, "CUSTOM_METRIC", mobilePercentileInformation);

        ArrayList<EUMMobileCustomPerformanceData> allPerformanceData = new ArrayList<EUMMobileCustomPerformanceData>();

        allPerformanceData.addAll(infoPointPerformanceData);
        allPerformanceData.addAll(customTimerPerformanceData);
        allPerformanceData.addAll(customMetricPerformanceData);

        EUMMobileCustomPerformanceDataAndPercentileInfo results = new EUMMobileCustomPerformanceDataAndPercentileInfo();

        results.setCustomPerformanceData(allPerformanceData.toArray(new EUMMobileCustomPerformanceData[allPerformanceData.size()]));
        results.setPercentileInfo(mobilePercentileInformation);

        return results;
    }

    /**
     * Builds one identifier per distinct metric folder under the path, without fetching any metric
     * values. Folders are compared by the string form of their path segments.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<EUMIdentifer> getEUMIdentifiersForPath(long applicationId, String eumIdentifierType,
        EntityDefinition entityDefinition, String metricQuery) throws ServerException
    {

        Map<MetricDefinition, List<String>> metricDefToMetricPathMap = metricBrowserInternal
            .getMetricDefinitionsOfPath(applicationId, metricQuery, null);

        Map<String, EUMIdentifer> metricFolderToEUMIdMap = new HashMap<String, EUMIdentifer>();

        // Only the path lists are needed; the definitions themselves are ignored.
        Collection<List<String>> allMetrciPaths = metricDefToMetricPathMap.values();

        for (List<String> aPath : allMetrciPaths)
        {
            String[] metricPathToFolder = EUMUtil.getMetricPathArrayToNearestFolder(aPath);
            String metricPathToFolderString = EUMIdentifer.getPathAsString(metricPathToFolder);
            // The first path seen for a folder creates the identifier. Later paths in the same
            // folder are skipped, so each folder appears once.
            if (metricFolderToEUMIdMap.get(metricPathToFolderString) == null)
            {
                EUMIdentifer identifier = new EUMIdentifer();
                identifier.setType(eumIdentifierType);

                identifier.setMetricFolderPath(metricPathToFolder);
                if (entityDefinition != null)
                {
                    identifier.setEntityDefinition(entityDefinition);
                }
                metricFolderToEUMIdMap.put(metricPathToFolderString, identifier);
            }
        } // for
        // Returns the HashMap's value view, so the order of identifiers is not fixed.
        return metricFolderToEUMIdMap.values();
    }

    ///////////////////////////////////////////
    //
    // Web browser events
    //
    ///////////////////////////////////////////

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public EUMSnapshotData[] getSnapshots(EventQueryScope eventQueryScope) throws ServerException
    {
        // Returns null, not an empty array, when no summaries match. Callers must handle both null
        // and a filled array.
        EUMSnapshotData[] eumBrowserEvents = null;

        try
        {
            // The browser snapshot event types are the allowed set that the caller's scope is
            // checked against.
            EventSummary[] eventSummaries = getEventSummaries(eventQueryScope, EUMEventTypeHelper.getBrowserSnapshotEventTypes());

            if (eventSummaries != null && eventSummaries.length > 0)
            {
                int index = 0;
                eumBrowserEvents = new EUMSnapshotData[eventSummaries.length];

                for (EventSummary event : eventSummaries)
                {
                    // Each summary is converted one by one, so the output array keeps the order of
                    // the summaries.
                    eumBrowserEvents[index] = EUMUtil.getEUMSnapshotData(event);
                    index++;
                }
            }

            return eumBrowserEvents;
        }
        catch (Exception ex)
        {
            // Any exception, including a ServerException thrown by the event manager, is rethrown
            // as InternalServerException with the original kept as the cause.
            throw new InternalServerException("Failed retreiving events", ex);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public EUMSnapshotData getSnapshotById(long eventSummaryId, TimeRangeSpecifier timeRange) throws ServerException
    {
        try
        {
            // A missing event gives null. An event of a non-browser type is rejected by the
            // helper's type check and surfaces as InternalServerException.
            EventSummary eventSummary = getEventSummaryByIdWithPropertiesAttached(eventSummaryId, timeRange,
                    EUMEventTypeHelper.getBrowserSnapshotEventTypes());
            if (eventSummary == null)
                return null;
            return EUMUtil.getEUMSnapshotData(eventSummary);
        }
        catch (Exception ex)
        {
            throw new InternalServerException("Failed retrieving browser events", ex);
        }
    }

    /////////////////////////////////////////////////
    //
    // Mobile application events
    //
    /////////////////////////////////////////////////

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public EUMMobileSnapshotData[] getMobileSnapshots(EventQueryScope eventQueryScope) throws ServerException
    {
        EUMMobileSnapshotData[] eumMobileEvents = null;

        try
        {
            // Same flow as getSnapshots, but with the mobile snapshot event types as the allowed
            // set.
            EventSummary[] eventSummaries = getEventSummaries(eventQueryScope, EUMEventTypeHelper.getMobileSnapshotEventTypes());

            if (eventSummaries != null && eventSummaries.length > 0)
            {
                int index = 0;
                eumMobileEvents = new EUMMobileSnapshotData[eventSummaries.length];

                // used for resolving display names
                CachedMobileAppDisplayNameResolver cachedMobileAppDisplayNameResolver = new CachedMobileAppDisplayNameResolver(mobileAppMgr);

                // One resolver instance serves every event of the batch, and each converted
                // snapshot has its mobile app display name set before it is stored.
                for (EventSummary event : eventSummaries)
                {
                    EUMMobileSnapshotData data = EUMUtil.getEUMMobileSnapshotData(event);
                    cachedMobileAppDisplayNameResolver.resolveAndSetMobileAppDisplayName(data);
                    eumMobileEvents[index] = data;
                    index++;
                }
            }

            return eumMobileEvents;
        }
        catch (Exception ex)
        {
            throw new InternalServerException("Failed retrieving mobile events", ex);
        }
    }

    /**
     * Runs the scope's event-type check against the allowed set before any query. The
     * ControllerFlags switch then chooses the time-bucket retrieval or the plain getEventSummaries
     * call.
     */
    private EventSummary[] getEventSummaries(EventQueryScope eventQueryScope, Collection<EventType> eventTypeOuterScope) throws Exception
    {
        eventQueryScope.eventTypeScopeFitsIntoOuterScopeOrDie(eventTypeOuterScope);
        // The time-bucket call is passed null as its first argument, and only the summaries are
        // taken from its result.
        return ControllerFlags.getInstance().shouldUseEventRetrievalOptimization()
                ? eventManager.getEventSummariesByTimeBuckets(null, eventQueryScope).getEventSummaries()
                        : eventManager.getEventSummaries(eventQueryScope);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public EUMMobileSnapshotData getMobileSnapshotById(long eventSummaryId, TimeRangeSpecifier timeRange) throws ServerException
    {
        try
        {
            EventSummary eventSummary = getEventSummaryByIdWithPropertiesAttached(eventSummaryId, timeRange, EUMEventTypeHelper.getMobileSnapshotEventTypes());
            if (eventSummary == null)
                return null;

            // A single snapshot gets a fresh resolver, because there is no batch to share lookups
            // across.
            EUMMobileSnapshotData data = EUMUtil.getEUMMobileSnapshotData(eventSummary);

            // used for resolving display names
            new CachedMobileAppDisplayNameResolver(mobileAppMgr).resolveAndSetMobileAppDisplayName(data);
            return data;
        }
        catch (Exception ex)
        {
            throw new InternalServerException("Failed retrieving mobile events", ex);
        }
    }

    ////////////////////////////////////////////////////////
    //
    // Mobile application crash events
    //
    ///////////////////////////////////////////////////////

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public EUMMobileCodeEventSummaryData[] getEumMobileCrashSummaries(EventQueryScope eventQueryScope) throws ServerException
    {
        try
        {
            EventSummary[] eventSummaries = getEventSummaries(eventQueryScope, EUMEventTypeHelper.getMobileCrashEventTypes());
            // Unlike the snapshot methods, only a null result gives null here. An empty result
            // gives an empty array.
            if (eventSummaries == null)
                return null;

            EUMMobileCodeEventSummaryData[] eumMobileEvents = new EUMMobileCodeEventSummaryData[eventSummaries.length];

            // used for resolving display names
            CachedMobileAppDisplayNameResolver cachedMobileAppDisplayNameResolver = new CachedMobileAppDisplayNameResolver(mobileAppMgr);

            for (int i = 0; i < eventSummaries.length; i++)
            {
                // Crash summaries are converted and given display names in index order, matching
                // the input array.
                EUMMobileCodeEventSummaryData data = EUMUtil.getEUMMobileCrashSummaryData(eventSummaries[i]);
                cachedMobileAppDisplayNameResolver.resolveAndSetMobileAppDisplayName(data);
                eumMobileEvents[i] = data;
            }
            return eumMobileEvents;
        }
        catch (Exception ex)
        {
            throw new InternalServerException("Failed retrieving mobile crash events", ex);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public EUMMobileCodeEventSummaryData getEumMobileCrashSummaryById(long eventSummaryId, TimeRangeSpecifier timeRange) throws ServerException
    {
        try
        {
            // Crash events are checked against the crash event types, so an id for another kind of
            // event is rejected rather than converted.
            EventSummary eventSummary = getEventSummaryByIdWithPropertiesAttached(eventSummaryId, timeRange, EUMEventTypeHelper.getMobileCrashEventTypes());
            if (eventSummary == null)
                return null;
            EUMMobileCodeEventSummaryData data = EUMUtil.getEUMMobileCrashSummaryData(eventSummary);

            // used for resolving display names
            new CachedMobileAppDisplayNameResolver(mobileAppMgr).resolveAndSetMobileAppDisplayName(data);
            return data;
        }
        catch (Exception ex)
        {
            throw new InternalServerException("Failed retreiving events", ex);
        }
    }

    /**
     * @return the event summary with its properties attached, or null if no event summary was found
     */
    private EventSummary getEventSummaryByIdWithPropertiesAttached(long eventSummaryId, TimeRangeSpecifier timeRange, Collection<EventType> validEventTypes)
        throws Exception {

        // Two event-manager calls: the summary first, then its details, whose properties are
        // copied onto the summary. A null summary ends the method before the type check and the
        // details call.
        EventSummary eventSummary = eventManager.getEventSummaryById(eventSummaryId, timeRange);
        if (eventSummary == null)
            return null;

        // The type check runs before the details are fetched, so no details are loaded for an
        // event of a type that is not allowed.
        EUMEventTypeHelper.validateEventTypeOrDie(eventSummary.getEventType(), validEventTypes);

        EventDetails eventDetails = eventManager.getEventDetails(eventSummaryId, timeRange);
        eventSummary.setProperties(eventDetails.getEventProperties());

        return eventSummary;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMMobileCrashDetailsData getEumMobileCrashDetails(long applicationId, String crashId) throws Exception {
        // Crash details, snapshots, reports and event groups are returned as produced by the EUM
        // cloud manager, with exceptions passed through unchanged.
        return eumCloudManager.getMobileCrashDetailsData(applicationId, crashId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMMobileCrashDetailsData getEumMobileCrashSnapshot(long applicationId, String crashId) throws Exception {
        return eumCloudManager.getMobileCrashSnapshotData(applicationId, crashId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @AS3CodeGen(exclude = true)
    public EUMMobileCodeEventReportData getEumMobileCrashReport(long applicationId, String crashId, boolean symbolicate) throws Exception {
        return eumCloudManager.getMobileCrashReportData(applicationId, crashId, symbolicate);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @AS3CodeGen(exclude = true)
    public EUMEventGroups getEumMobileEventGroups(long applicationId, String[] requestGroupIds, String eventType) throws Exception {
        return eumCloudManager.getMobileEventGroups(applicationId, requestGroupIds, eventType);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMMobileMobileAppBuildData[] getEumMobileAppBuildsWithoutDSYMFile(long applicationId, String platform, long mobileAppId) throws Exception {
        // The cloud manager's collection is copied into a list and then into an array for the
        // interface's return type.
        ArrayList<EUMMobileMobileAppBuildData> mobileCrashGroupDataArrayList = new ArrayList<EUMMobileMobileAppBuildData>();
        mobileCrashGroupDataArrayList.addAll(eumCloudManager.getEumMobileAppBuildsWithoutDSYMFile(applicationId, platform, mobileAppId));
        return mobileCrashGroupDataArrayList.toArray(new EUMMobileMobileAppBuildData[mobileCrashGroupDataArrayList.size()]);
    }

    /////////////////////////////////////////////////
    //
    // Javascript events
    //
    ////////////////////////////////////////////////

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMEventDetails getEventDetails(long applicationId, String eventId) throws Exception
    {
        // JavaScript event details and resource snapshots both come straight from the EUM cloud
        // manager by application and string id.
        return eumCloudManager.getEventDetails(applicationId, eventId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMCloudEventResTimeSnapshot getResourceSnapshot(long applicationId, String snapshotId) throws Exception
    {
        return eumCloudManager.getResourceSnapshotData(applicationId, snapshotId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public byte[] fetchMobileScreenshotTile(long applicationId, String imageHash) throws Exception
    {
        // Returns the raw bytes of the screenshot tile identified by the image hash.
        return eumCloudManager.fetchMobileScreenshotTile(applicationId, imageHash);
    }

    @Override
    public boolean validateEUMLicenseKey(String accountName, String eumLicenseKey) throws ServerException
    {
        // License-key validation and cloud host name access are forwarded unchanged.
        return eumCloudManager.validateEUMLicenseKey(accountName, eumLicenseKey);
    }

    @Override
    public String getEUMCloudHostName() throws ServerException
    {
        return eumCloudManager.getEUMCloudHostName();
    }

    @Override
    public void setEUMCloudHostName(String hostName) throws ServerException
    {
        eumCloudManager.setEUMCloudHostName(hostName);
    }

    @Override
    public int getEUMCloudPageLimit()
    {
        // The page, AJAX and mobile network-request limits live in the ControllerFlags singleton,
        // so a setter here changes the value for every caller in the process, not just this bean.
        return ControllerFlags.getInstance().getEumCloudPageLimit();
    }

    @Override
    public void setEUMCloudPageLimit(int pageLimit)
    {
        ControllerFlags.getInstance().setEumCloudPageLimit(pageLimit);
    }

    @Override
    public int getEUMCloudAjaxLimit()
    {
        return ControllerFlags.getInstance().getEumCloudAjaxLimit();
    }

    @Override
    public void setEUMCloudAjaxLimit(int ajaxLimit)
    {
        ControllerFlags.getInstance().setEumCloudAjaxLimit(ajaxLimit);
    }

    @Override
    public int getEUMCloudMobileNetworkRequestLimit()
    {
        return ControllerFlags.getInstance().getEumCloudMobileNetworkRequestLimit();
    }

    @Override
    public int getEUMCloudMobileNetworkRequestPerMobileAppLimit()
    {
        return ControllerFlags.getInstance().getEumCloudMobileNetworkRequestPerMobileAppLimit();
    }

    @Override
    public void setEUMCloudMobileNetworkRequestLimit(int eumCloudMobileNetworkRequestLimit)
    {
        ControllerFlags.getInstance().setEumCloudMobileNetworkRequestLimit(eumCloudMobileNetworkRequestLimit);
    }

    @Override
    public void setEUMCloudMobileNetworkRequestPerMobileAppLimit(int eumCloudMobileNetworkRequestPerMobileAppLimit)
    {
        ControllerFlags.getInstance().setEumCloudMobileNetworkRequestPerMobileAppLimit(eumCloudMobileNetworkRequestPerMobileAppLimit);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void uploadDSymFile(String token, long applicationId) throws ServerException
    {
        // The token is exchanged for the uploaded temporary file before any cloud call.
        File fileUploadContents = FileManagerBean.getFileUploadContents(token);

        try
        {
            eumCloudManager.uploadDSymFile(applicationId, fileUploadContents);
        }
        finally
        {
            // The temporary file is deleted in finally, so it is removed whether the upload
            // succeeds or throws.
            fileUploadContents.delete();
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void uploadProguardFile(String token, long applicationId, String androidPackageName,
        String versionCode) throws ServerException
    {
        // Proguard uploads also pass the Android package name and version code to the cloud
        // manager. Cleanup of the temporary file is the same.
        File fileUploadContents = FileManagerBean.getFileUploadContents(token);

        try
        {
            eumCloudManager.uploadProguardFile(applicationId, androidPackageName, versionCode, fileUploadContents);
        }
        finally
        {
            fileUploadContents.delete();
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void uploadNdkSymFile(String token, long applicationId) throws ServerException
    {
        // NDK symbol upload uses the same token-to-file, upload, delete-in-finally sequence.
        File fileUploadContents = FileManagerBean.getFileUploadContents(token);

        try
        {
            eumCloudManager.uploadNdkSymFile(applicationId, fileUploadContents);
        }
        finally
        {
            fileUploadContents.delete();
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMLicenseAndPercentileInfo getLicenseUsageAndPercentileInfo(long applicationId) throws ServerException
    {
        // The returned object is filled in stages: license usage, then web and mobile percentiles,
        // then the master percentile built from both.
        EUMLicenseAndPercentileInfo licenseAndPercentileInfo = new EUMLicenseAndPercentileInfo();

        try {
            Optional<EUMLicense> optionalLicense = eumCloudManager.fetchEUMLicenseUsageAndTermsForCurrentAccount();
            // When no license is present the method returns at once, so the web, mobile and master
            // percentile fields of the result are not filled in. A thrown exception, by contrast,
            // is logged and the method goes on to fill them.
            if ( !optionalLicense.isPresent() ) {
                return licenseAndPercentileInfo;
            }
            EUMLicense license = optionalLicense.get();
            EUMCurrentLicenseUsage results = new EUMCurrentLicenseUsage();
            // Usage fields are copied one by one, with web page-view fields taken from the
            // webAllocatedPageViews and webConsumedPageViews state fields.
            results.setAllocatedMobileAgents(license.state.allocatedMobileAgents);
            results.setConsumedMobileAgents(license.state.consumedMobileAgents);
            results.setMobileLicenseAllowsOverages(license.terms.mobileLicenseAllowsOverages);
            results.setAllocatedPageViews(license.state.webAllocatedPageViews);
            results.setConsumedPageViews(license.state.webConsumedPageViews);
            results.setLicenseAllowsOverages(license.terms.webLicenseAllowsOverages);
            results.setSynthSchedulingEnabled(license.terms.synthSchedulingEnabled);
            results.setAllocatedSyntheticTime(license.state.allocatedSyntheticTime);
            results.setConsumedSyntheticTime(license.state.consumedSyntheticTime);
            licenseAndPercentileInfo.setLicenseUsage(results);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Unable to fetch EUM license usage information to verify if Synthetic is enabled, probably error getting the current account from controller  ", e);
        }
        // Each of these calls reads the app config and user preferences separately.
        licenseAndPercentileInfo.setWebPercentileInfo(getWebPercentileInformation(applicationId));
        licenseAndPercentileInfo.setMobilePercentileInfo(getMobilePercentileInformation(applicationId));

        GeneralUserPreferences generalUserPreferences = uiManager.getGeneralUserPreferences();
        double preferredPercentile = -1;
        int preferredPercentileIndex = -1;
        if (generalUserPreferences != null){

            NameValuePair nameValuePair = NameValuePair.getByName(generalUserPreferences.getPreferences(), "EUM_MASTER_PREFFERED_PERCENTILE");
            // A missing preference gives -1. A stored value that is not a number makes
            // Double.parseDouble throw NumberFormatException out of this method.
            preferredPercentile = (nameValuePair == null) ? (-1d) : Double.parseDouble(nameValuePair.getValue());
        }

        // The master percentile combines the web and mobile infos already stored on the result
        // with the master preference read above.
        EUMPercentileInformation masterPercentileInfo = EUMPercentileInformation.getMasterPercentileInformation(
            licenseAndPercentileInfo.getWebPercentileInfo(), licenseAndPercentileInfo.getMobilePercentileInfo(), preferredPercentile);
        licenseAndPercentileInfo.setMasterPercentileInfo(masterPercentileInfo);

        return licenseAndPercentileInfo;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPercentileInformation getWebPercentileInformation(long applicationId) throws ServerException
    {
        // Percentiles come from the app's EUM cloud page config. A missing config or missing
        // definitions gives an empty percentile array.
        EUMCloudPageConfig webConfig = applicationManager.getEumCloudPageConfig(applicationId);

        EUMPercentileInformation webPercentileInformation = new EUMPercentileInformation();

        // Array length follows the number of percentile definitions, for example 3 for definitions
        // 50, 90 and 95.
        double[] webPercentiles = new double[(webConfig == null || webConfig.getPercentileDefinitions() == null)? 0 : webConfig.getPercentileDefinitions().length];

        double preferredPercentile = -1;
        int preferredPercentileIndex = -1;

        GeneralUserPreferences generalUserPreferences = uiManager.getGeneralUserPreferences();
        if (generalUserPreferences != null){

            NameValuePair nameValuePair = NameValuePair.getByName(generalUserPreferences.getPreferences(), "EUM_WEB_PREFFERED_PERCENTILE");
            // The preference "EUM_WEB_PREFFERED_PERCENTILE" is looked up by that exact key. If it
            // is missing, or there are no preferences, the preferred value stays -1.
            preferredPercentile = (nameValuePair == null) ? (-1d) : Double.parseDouble(nameValuePair.getValue());
        }

        if (webConfig != null && webConfig.getPercentileDefinitions() != null)
        {
            for (int i = 0; i < webConfig.getPercentileDefinitions().length; i++)
            {
                webPercentiles[i] = webConfig.getPercentileDefinitions()[i].getPercentile();
                // Exact double comparison: with percentiles [50, 90, 95] and a preference of "90",
                // the preferred index is 1. A preference of "85" leaves the index at -1 while
                // still reporting 85 as the preferred percentile, and a value listed twice keeps
                // the later index.
                if (webPercentiles[i] == preferredPercentile)
                    preferredPercentileIndex = i;
            }
        }
        webPercentileInformation.setPercentiles(webPercentiles);
        webPercentileInformation.setPreferredPercentileIndex(preferredPercentileIndex);
        webPercentileInformation.setPreferredPercentile(preferredPercentile);

        return webPercentileInformation;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMPercentileInformation getMobilePercentileInformation(long applicationId) throws ServerException
    {
        // Mobile counterpart of getWebPercentileInformation. It reads the mobile config and the
        // "EUM_MOBILE_PREFFERED_PERCENTILE" preference and uses the same matching rules.
        EUMCloudPageConfig mobileConfig = applicationManager.getEumCloudMobileConfig(applicationId);

        EUMPercentileInformation mobilePercentileInformation = new EUMPercentileInformation();

        double[] mobilePercentiles = new double[(mobileConfig == null || mobileConfig.getPercentileDefinitions() == null) ? 0 : mobileConfig.getPercentileDefinitions().length];

        double preferredPercentile = -1;
        int preferredPercentileIndex = -1;

        GeneralUserPreferences generalUserPreferences = uiManager.getGeneralUserPreferences();
        if (generalUserPreferences != null){
            NameValuePair nameValuePair = NameValuePair.getByName(generalUserPreferences.getPreferences(), "EUM_MOBILE_PREFFERED_PERCENTILE");
            preferredPercentile = (nameValuePair == null) ? (-1d) : Double.parseDouble(nameValuePair.getValue());
        }

        if (mobileConfig != null && mobileConfig.getPercentileDefinitions() != null)
        {
            for (int i = 0; i < mobileConfig.getPercentileDefinitions().length; i++)
            {
                mobilePercentiles[i] = mobileConfig.getPercentileDefinitions()[i].getPercentile();
                // For example, with mobile percentiles [50, 95] and a preference of 95, the index
                // becomes 1. With no preference, the value and index both stay -1.
                if (mobilePercentiles[i] == preferredPercentile)
                    preferredPercentileIndex = i;
            }
        }
        mobilePercentileInformation.setPercentiles(mobilePercentiles);
        mobilePercentileInformation.setPreferredPercentileIndex(preferredPercentileIndex);
        mobilePercentileInformation.setPreferredPercentile(preferredPercentile);

        return mobilePercentileInformation;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EUMSyntheticEventStatus[] getLatestOnDemandSyntheticEventsStats(long applicationId, int maxResults)
            throws ServerException
    {
        // Returns up to maxResults recent on-demand synthetic event statuses for the application.
        return eumCloudManager.getLatestOnDemandSyntheticEventsStats(applicationId, maxResults);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public boolean checkIfCurrentAccountHasSyntheticPro() {
        // NOT_SUPPORTED runs these checks outside any caller transaction; the result comes from
        // the cloud manager as is.
        return eumCloudManager.checkIfCurrentAccountHasSyntheticPro();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public boolean checkIfEumMobileEnabled() {
        return eumCloudManager.checkIfEumMobileEnabled();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MobileEventCounts getMobileEventCounts(long applicationId, EntityDefinition entityDef, TimeRangeSpecifier timeRangeSpecifier)
            throws ServerException
    {

        // The two PerformanceStateSummary holders are created first because the helpers below call
        // setters on the objects returned by these getters.
        MobileEventCounts mobileEventCounts = new MobileEventCounts();
        mobileEventCounts.setMobileApplicationPolicyViolations(new PerformanceStateSummary());
        mobileEventCounts.setMobileNetworkRequestPolicyViolations(new PerformanceStateSummary());

        // Three independent count groups are filled into the same object: mobile-app policy
        // violations, network-request policy violations and new crash events.
        setMobileApplicationHealthRuleViolationEventCounts(entityDef, timeRangeSpecifier, mobileEventCounts);

        setNetworkRequestHealthRuleViolationEventCounts(applicationId, entityDef, timeRangeSpecifier, mobileEventCounts);

        setMobileNewCrashEventCounts(entityDef, timeRangeSpecifier, mobileEventCounts);

        return mobileEventCounts;
    }

    private void setNetworkRequestHealthRuleViolationEventCounts(long applicationId, EntityDefinition entityDef,
            TimeRangeSpecifier timeRangeSpecifier, MobileEventCounts mobileEventCounts) throws ServerException
    {

        // Starts from the MOBILE_REQUEST ADDs of the application, then narrows them by owner.
        List<ApplicationDiagnosticDataEntity> adds = getMobileNetworkRequestADDEntities(applicationId);

        List<ApplicationDiagnosticDataEntity> filteredADDs = new ArrayList<ApplicationDiagnosticDataEntity>();

        for (ApplicationDiagnosticDataEntity add : adds)
        {
            // With an entity definition, only ADDs whose entity id equals its id are kept; the
            // entity type is not compared. Without one, every network-request ADD of the
            // application counts.
            if (entityDef != null)
            {
                if (add.getEntityId() == entityDef.getEntityId())
                {
                    filteredADDs.add(add);
                }
            }
            else
            {
                filteredADDs.add(add);
            }
        }

        // With no matching ADDs, both counts are set to 0 and the method returns without querying
        // events.
        if (filteredADDs.isEmpty())
        {
            mobileEventCounts.getMobileNetworkRequestPolicyViolations().setCritical(0);
            mobileEventCounts.getMobileNetworkRequestPolicyViolations().setWarning(0);
            return;
        }

        EntityDefinition[] networkRequestEntities = new EntityDefinition[filteredADDs.size()];

        for (int i = 0; i < networkRequestEntities.length; ++i)
        {
            EntityType entityType = EntityType.APPLICATION_DIAGNOSTIC_DATA;
            long entityId = filteredADDs.get(i).getId();
            networkRequestEntities[i] = new EntityDefinition(entityType, entityId);
        }

        // Both queries cover the opening of warning and critical policy events for these ADD
        // entities. They differ only in severity: ERROR counts as critical, WARN as warning.
        int countNetworkRequestPolicyCritical = eventManager.queryEventCount(timeRangeSpecifier, new EventType[]
        { EventType.POLICY_OPEN_WARNING, EventType.POLICY_OPEN_CRITICAL }, networkRequestEntities, null,
                new NotificationSeverity[]
                { NotificationSeverity.ERROR });
        mobileEventCounts.getMobileNetworkRequestPolicyViolations().setCritical(countNetworkRequestPolicyCritical);

        int countNetworkRequesPolicyWarning = eventManager.queryEventCount(timeRangeSpecifier, new EventType[]
        { EventType.POLICY_OPEN_WARNING, EventType.POLICY_OPEN_CRITICAL }, networkRequestEntities, null,
                new NotificationSeverity[]
                { NotificationSeverity.WARN });
        mobileEventCounts.getMobileNetworkRequestPolicyViolations().setWarning(countNetworkRequesPolicyWarning);
    }

    private void setMobileApplicationHealthRuleViolationEventCounts(EntityDefinition entityDef,
            TimeRangeSpecifier timeRangeSpecifier, MobileEventCounts mobileEventCounts) throws ServerException
    {

        // Mobile-app policy counts are limited to the MOBILE_APPLICATION policy template and to
        // the given entity. Severity again separates ERROR (critical) from WARN (warning).
        int countMobileApplicationPolicyCritical = eventManager
                .queryEventCount(timeRangeSpecifier,
                        new EventType[]
                        { EventType.POLICY_OPEN_WARNING, EventType.POLICY_OPEN_CRITICAL },
                        new EntityDefinition[]
                        { entityDef },
                        new String[]
                        { PolicyTemplateType.MOBILE_APPLICATION.name() },
                        new NotificationSeverity[]
                        { NotificationSeverity.ERROR });
        mobileEventCounts.getMobileApplicationPolicyViolations().setCritical(countMobileApplicationPolicyCritical);

        int countMobileApplicationPolicyWarning = eventManager
                .queryEventCount(timeRangeSpecifier,
                        new EventType[]
                        { EventType.POLICY_OPEN_WARNING, EventType.POLICY_OPEN_CRITICAL },
                        new EntityDefinition[]
                        { entityDef },
                        new String[]
                        { PolicyTemplateType.MOBILE_APPLICATION.name() },
                        new NotificationSeverity[]
                        { NotificationSeverity.WARN });
        mobileEventCounts.getMobileApplicationPolicyViolations().setWarning(countMobileApplicationPolicyWarning);
    }

    private void setMobileNewCrashEventCounts(EntityDefinition entityDef,
            TimeRangeSpecifier timeRangeSpecifier, MobileEventCounts mobileEventCounts) throws ServerException
    {

        // Counts MOBILE_NEW_CRASH_EVENT events for the entity, with no template or severity
        // filter.
        int countMobileNewCrash = eventManager.queryEventCount(timeRangeSpecifier,
                        new EventType[]
                        { EventType.MOBILE_NEW_CRASH_EVENT },
                        new EntityDefinition[]
                        { entityDef },
                        null, null);
        mobileEventCounts.setMobileNewCrashCount(countMobileNewCrash);
    }

    @Override
    public void populateMobileHealthRuleViolationStatuses(
            Map<Long, Map<Long, EUMMobileHealthRuleViolationStatus>> healthRulesStatusesByMobileAppByApp, TimeRangeSpecifier timeRange)
            throws ServerException
    {
        // Network-request counts are filled first because the loop below reads the critical and
        // warning counts that this call stores on each status.
        populateMobileNetworkRequestHealthRuleViolationStatuses(healthRulesStatusesByMobileAppByApp, timeRange);

        // Mobile app ids are collected across all applications so that incident severity is
        // fetched in one call.
        Set<Long> mobileAppIds = new HashSet<Long>();
        for (Map<Long, EUMMobileHealthRuleViolationStatus> healthRulesStatusesByMobileApp : healthRulesStatusesByMobileAppByApp
                .values())
        {
            mobileAppIds.addAll(healthRulesStatusesByMobileApp.keySet());
        }

        Map<Long, SeveritySummary> severitySummariesByMobileAppId = incidentQueryService.getSeverityLevelForAffectedEntities(
                timeRange.getTimeRange(), EntityType.MOBILE_APPLICATION, mobileAppIds);

        for (Map<Long, EUMMobileHealthRuleViolationStatus> healthRulesStatusesByMobileApp : healthRulesStatusesByMobileAppByApp
                .values())
        {
            for (Map.Entry<Long, EUMMobileHealthRuleViolationStatus> entry : healthRulesStatusesByMobileApp.entrySet())
            {

                EUMMobileHealthRuleViolationStatus healthRuleViolationStatus = entry.getValue();
                // Precedence: any critical network request makes the app CRITICAL; otherwise a
                // CRITICAL incident severity does. Next, any warning request or a WARNING severity
                // gives WARNING, and everything else is NORMAL. For example, 0 critical and 2
                // warning requests with no severity summary gives WARNING.
                if (healthRuleViolationStatus.getNumNRCriticalViolations() > 0)
                {
                    healthRuleViolationStatus.setOverallPerformanceState(PerformanceState.CRITICAL);
                    continue;
                }

                SeveritySummary severitySummary = severitySummariesByMobileAppId.get(entry.getKey());

                PerformanceState mobileAppPerformanceState;

                if (severitySummary != null)
                {
                    mobileAppPerformanceState = severitySummary.getPerformanceState();
                }
                else
                {
                    // A mobile app with no severity summary is treated as NORMAL.
                    mobileAppPerformanceState = PerformanceState.NORMAL;
                }

                if (mobileAppPerformanceState == PerformanceState.CRITICAL)
                {
                    healthRuleViolationStatus.setOverallPerformanceState(PerformanceState.CRITICAL);
                    continue;
                }

                if (healthRuleViolationStatus.getNumNRWarningViolations() > 0
                        || mobileAppPerformanceState == PerformanceState.WARNING)
                {
                    healthRuleViolationStatus.setOverallPerformanceState(PerformanceState.WARNING);
                    continue;
                }

                healthRuleViolationStatus.setOverallPerformanceState(PerformanceState.NORMAL);
            }
        }
    }

    private void populateMobileNetworkRequestHealthRuleViolationStatuses(
            Map<Long, Map<Long, EUMMobileHealthRuleViolationStatus>> healthRulesStatusesByMobileAppByApp,
            TimeRangeSpecifier timeRange)
    {

        // Maps each mobile app id to the ids of its network-request ADDs, so the counts can be
        // computed per app later.
        Map<Long, List<Long>> addIdsPerMobileAppId = new HashMap<Long, List<Long>>();

        Set<Long> applicationIds = healthRulesStatusesByMobileAppByApp.keySet();

        // Application ids are unboxed to fit the varargs helper, which queries each application in
        // turn.
        List<ApplicationDiagnosticDataEntity> adds = getMobileNetworkRequestADDEntities(ArrayUtils
                .toPrimitive(applicationIds.toArray(new Long[applicationIds.size()])));
        Set<Long> addIds = new HashSet<Long>();
        for (ApplicationDiagnosticDataEntity add : adds)
        {

            // Only ADDs owned by a mobile application are used; others are neither counted nor
            // looked up.
            if (add.getEntityType().equals(EntityType.MOBILE_APPLICATION))
            {
                addIds.add(add.getId());

                List<Long> addIdList = addIdsPerMobileAppId.get(add.getEntityId());
                if (addIdList == null)
                {
                    addIdList = new LinkedList<Long>();
                    addIdsPerMobileAppId.put(add.getEntityId(), addIdList);
                }
                addIdList.add(add.getId());
            }
        }

        // All relevant ADD states are fetched in one call, and ADDs without a severity summary
        // come back as NORMAL.
        Map<Long, PerformanceState> performanceStateMap = this.getPerformanceStatesForADDs(addIds, timeRange);

        for (long appId : applicationIds)
        {
            for (Map.Entry<Long, EUMMobileHealthRuleViolationStatus> entry : healthRulesStatusesByMobileAppByApp
                    .get(appId).entrySet())
            {
                List<Long> addsForMobileApp = addIdsPerMobileAppId.get(entry.getKey());
                // Each ADD starts out as normal and is moved to critical or warning by its state.
                // For example, 4 ADDs with states CRITICAL, WARNING, NORMAL, NORMAL give critical
                // 1, warning 1, normal 2. An app with no ADDs gets all zeros.
                int normal = 0;
                int warning = 0;
                int critical = 0;

                if (addsForMobileApp != null)
                {
                    normal = addsForMobileApp.size();
                    for (long addId : addsForMobileApp)
                    {
                        // States other than CRITICAL and WARNING match no case, so those ADDs stay
                        // counted as normal.
                        switch (performanceStateMap.get(addId))
                        {
                        case CRITICAL:
                            ++critical;
                            --normal;
                            break;
                        case WARNING:
                            ++warning;
                            --normal;
                            break;
                        }
                    }
                }

                EUMMobileHealthRuleViolationStatus healthRuleViolationStatus = entry.getValue();
                healthRuleViolationStatus.setNumNRCriticalViolations(critical);
                healthRuleViolationStatus.setNumNRWarningViolations(warning);
                healthRuleViolationStatus.setNumNRNormal(normal);
            }
        }
    }

    /**
     * Collects MOBILE_REQUEST ADD entities for each application in turn, appending them in
     * argument order. No ids gives an empty list.
     */
    private List<ApplicationDiagnosticDataEntity> getMobileNetworkRequestADDEntities(long... applicationIds)
    {
        List<ApplicationDiagnosticDataEntity> addEntities = new LinkedList<ApplicationDiagnosticDataEntity>();
        ApplicationDiagnosticDataFilter filter = new ApplicationDiagnosticDataFilter();
        filter.setTypes(new String[]
        { ApplicationDiagnosticDataType.MOBILE_REQUEST.toString() });
        filter.setExcludeMode(ApplicationDiagnosticDataFilter.ExcludeMode.FILTER_EXCLUDED);
        for (long applicationId : applicationIds)
        {
            addEntities.addAll(applicationDiagnosticDataManagerInternal
                    .getApplicationDiagnosticDataEntitiesInternal(filter, applicationId));
        }
        return addEntities;
    }

    @Override
    public PerformanceState getPerformanceStateForADD(long addId, TimeRangeSpecifier timeRangeSpecifier)
    {
        // Wraps the id in a singleton set. The result is NORMAL when the ADD has no severity
        // summary.
        Map<Long, PerformanceState> performanceStateByAddId = getPerformanceStatesForADDs(
                Collections.singleton(addId), timeRangeSpecifier);
        PerformanceState performanceState = performanceStateByAddId.get(addId);
        return performanceState;
    }

    @Override
    public Map<Long, PerformanceState> getPerformanceStatesForADDs(Set<Long> addIds,
            TimeRangeSpecifier timeRangeSpecifier)
    {
        // Null or empty input gives an immutable empty map without querying the incident service.
        if (addIds != null && !addIds.isEmpty())
        {

            Map<Long, SeveritySummary> severitySummariesByAddId = incidentQueryService
                    .getSeverityLevelForAffectedEntities(timeRangeSpecifier.getTimeRange(), EntityType.APPLICATION_DIAGNOSTIC_DATA,
                            addIds);

            // Every requested id gets an entry: its summary's state, or NORMAL when the incident
            // service returned nothing for it.
            Map<Long, PerformanceState> performanceStatesByAddId = new HashMap<Long, PerformanceState>(addIds.size());
            for (Long addId : addIds)
            {
                SeveritySummary severitySummary = severitySummariesByAddId.get(addId);
                PerformanceState performanceState;
                if (severitySummary != null)
                {
                    performanceState = severitySummary.getPerformanceState();
                }
                else
                {
                    performanceState = PerformanceState.NORMAL;
                }
                performanceStatesByAddId.put(addId, performanceState);
            }
            return performanceStatesByAddId;
        }
        return Collections.emptyMap();
    }

    @Override
    public EUMLicense fetchEUMLicenseUsageAndTermsForCurrentAccount() throws ServerException {
        // An absent license is turned into IllegalStateException, which is unchecked, rather than
        // a ServerException.
        Optional<EUMLicense> license = eumCloudManager.fetchEUMLicenseUsageAndTermsForCurrentAccount();
        if ( !license.isPresent() ) {
            throw new IllegalStateException("A problem occurred while fetching the EUM license usage.");
        }
        return license.get();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void checkApplicationEditPermissionForADDs(long... addIds) throws ServerException
    {
        // Loads the ADDs by id and collects the distinct owning application ids, so each
        // application is checked once however many of its ADDs are passed.
        List<ApplicationDiagnosticDataEntity> adds = applicationDiagnosticDataManagerInternal
                .getApplicationDiagnosticDataEntitiesByIdsInternal(addIds);
        Set<Long> applicationIdsToCheck = new HashSet<Long>();
        EntityManager entityManager = getEntityManager();
        for (ApplicationDiagnosticDataEntity add : adds)
        {
            long applicationId = add.getApplication(entityManager).getId();
            applicationIdsToCheck.add(applicationId);
        }
        for (long applicationId : applicationIdsToCheck)
        {
            // Checks EDIT permission on each owning application in turn; the first check that
            // fails stops the loop.
            this.checkPermission(EntityType.APPLICATION, applicationId, PermissionAction.EDIT, true);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Map<Long, String> getAppKeysForApplications(Application... applications) throws ServerException
    {
        if (applications == null)
        {
            // Avoid a NullPointerException on null input
            return new HashMap<Long, String>();
        }
        // Ids are collected into a set, so an application passed twice is queried once.
        Collection<Long> applicationIds = Arrays.stream(applications).map(APersistentObject::getId).collect(Collectors.toSet());

        return getAppKeysForApplications(applicationIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Optional<String> getAppKeyForApplication(long applicationId) throws ServerException
    {
        // Absent when the user has no permission on the application, when no row is found, or when
        // the stored key is null.
        Map<Long, String> resultMap = getAppKeysForApplications(Collections.singleton(applicationId));
        return Optional.fromNullable(resultMap.get(applicationId));
    }

    private Map<Long, String> getAppKeysForApplications(Collection<Long> applicationIds) throws ServerException
    {
        // Applications where the user has no permission at all are dropped before the query, so
        // they are missing from the result rather than reported as errors.
        Collection<Long> appIdsToQuery = new HashSet<Long>();
        // We will query for those applications where the user has any permission
        for (long appId : applicationIds)
        {
            if (this.permissionManager.isAnyPermissionAvailable(EntityType.APPLICATION, appId))
            {
                appIdsToQuery.add(appId);
            }
        }
        if (!appIdsToQuery.isEmpty())
        {
            // Joins application to its configuration and on to the EUM configuration to read each
            // application's cloud key for the permitted ids.
            Query query = this.getEntityManager()
                    .createNativeQuery("select a.id, ec.eum_cloud_application_key from application a "
                            + " join application_configuration ac on a.application_configuration_id = ac.id "
                            + " join eum_configuration ec on ac.eum_configuration_id = ec.id "
                            + "where a.id in (:appIds)");
            query.setParameter("appIds", appIdsToQuery);
            // addScalar declares the id column as Long and the key column as String, which the
            // casts in the result loop rely on.
            SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
            sqlQuery.addScalar("id", LongType.INSTANCE);
            sqlQuery.addScalar("eum_cloud_application_key", StringType.INSTANCE);
            List<Object[]> resultList = query.getResultList();
            Map<Long, String> resultMap = new HashMap<Long, String>();
            for (Object[] objects : resultList)
            {
                Long applicationId = (Long) objects[0];
                String appKey = (String) objects[1];
                resultMap.put(applicationId, appKey);

            }
            return resultMap;
        }
        // When no application passes the permission filter, an empty map is returned without
        // querying.
        return new HashMap<Long, String>();

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Map<String, Long> getAppIdsForAppKeys(Collection<String> appKeys) throws ServerException
    {
        if (appKeys == null)
        {
            // Avoid a NullPointerException on null input
            return new HashMap<String, Long>();
        }
        // Null keys are dropped and duplicates merged, so a collection holding only nulls returns
        // an empty map without querying.
        Collection<String> appKeysForQuery = appKeys.stream().filter(appKey -> appKey != null).collect(Collectors.toSet());
        if (!appKeysForQuery.isEmpty())
        {
            Query query = this.getEntityManager()
                    .createNativeQuery("select a.id, ec.eum_cloud_application_key from application a "
                            + " join application_configuration ac on a.application_configuration_id = ac.id "
                            + " join eum_configuration ec on ac.eum_configuration_id = ec.id "
                            + "where ec.eum_cloud_application_key in (:appKeys)");
            // The query is the reverse of the id-to-key lookup, filtering on the cloud key column
            // instead of the application id.
            query.setParameter("appKeys", appKeysForQuery);
            SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
            sqlQuery.addScalar("id", LongType.INSTANCE);
            sqlQuery.addScalar("eum_cloud_application_key", StringType.INSTANCE);
            List<Object[]> resultList = query.getResultList();
            Map<String, Long> resultMap = new HashMap<String, Long>();
            for (Object[] objects : resultList)
            {
                Long applicationId = (Long) objects[0];
                String appKey = (String) objects[1];
                // The permission check runs after the query, so keys of applications the user may
                // not see are read but left out of the result.
                if (this.permissionManager.isAnyPermissionAvailable(EntityType.APPLICATION, applicationId))
                {
                    resultMap.put(appKey, applicationId);
                }
            }
            return resultMap;
        }
        return new HashMap<String, Long>();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Object getAppIdsForAppKeysFlex(String[] appKeys) throws ServerException
    {
        if (appKeys == null)
        {
            // Avoid a NullPointerException on null input
            return new Object();
        }
        // The array is viewed as a list and passed to getAppIdsForAppKeys, so the null-key
        // filtering and permission rules apply; the result is returned as a plain Object.
        List<String> arrayList = Arrays.asList(appKeys);
        return getAppIdsForAppKeys(arrayList);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Optional<Long> getAppIdForAppKey(String appKey) throws ServerException
    {
        // A null key is answered with absent before any query.
        if (appKey == null)
        {
            return Optional.absent();
        }
        // Absent also when no application has this key or the user has no permission on it.
        Map<String, Long> resultMap = getAppIdsForAppKeys(Collections.singleton(appKey));
        return Optional.fromNullable(resultMap.get(appKey));
    }

    @Override
    public List<EUMUnifiedLicenseUsageData> fetchEumUnifiedLicenseUsageTrendForCurrentAccount(long startTime, long endTime, String agentType)
        throws ServerException {
        // The start and end times and the agent type go to the EUM cloud manager unchanged.
        return eumCloudManager.fetchEUMUnifiedLicenseUsageTrendForCurrentAccount(startTime, endTime, agentType);
    }
}
