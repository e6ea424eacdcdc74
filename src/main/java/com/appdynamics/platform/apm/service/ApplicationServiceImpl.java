/*
 * Loads the applications of the current request's account, narrows them by permission and
 * optionally by liveness in a time range, and classifies each one into application types.
 * setApplicationTypeInfos fetches the account-wide EUM flags and the set of applications with EUM
 * web diagnostic data once, then builds a type info for each application through
 * getApplicationTypeInfo. The private getApplicationsAllTypes runs that classification and sorts
 * the resulting objects into the buckets and single slots of an AllApplications.
 * getApplicationDtos then picks buckets by requested type. The remaining methods are thin DAO
 * lookups plus a combined permission and account-ownership check; the DAO, permission manager and
 * metadata cache come from the parent class.
 */
package com.appdynamics.platform.apm.service;

import com.appdynamics.controller.sim.internal.ISimApplicationManagerInternal;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.apm.IApplicationDiagnosticDataService;
import com.appdynamics.platform.apm.IApplicationService;
import com.appdynamics.platform.apm.IMobileApplicationService;
import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AllApplications;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.dto.ApplicationTypeInfo;
import com.fenvetra.ee.controller.api.dto.EUMEnabledInfo;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.analytics.AnalyticsNameUtils;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.EUMConfigurationEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.lang.ArrayUtils;

/**
 * Application service implementation
 *
 */
@Singleton
public class ApplicationServiceImpl extends APMServiceImpl implements IApplicationService {

    /**
     * Provides the account id of the current request, which scopes the account queries and the
     * ownership check below.
     */
    @Inject
    private RequestContextProvider<RequestContext> requestContext;

    /**
     * Supplies the current account's protobuf record, whose key is stamped on each classified
     * application, and tells whether the caller is the system account.
     */
    @Inject
    private IControllerRequestContextService controllerRequestContextService;

    /**
     * Consulted during classification: a positive answer makes the application INFRA and skips the
     * EUM path.
     */
    @Inject
    private ISimApplicationManagerInternal simApplicationManager;

    /**
     * Reports which of a set of application ids have EUM web diagnostic data; membership
     * contributes the WEB type.
     */
    @Inject
    private IApplicationDiagnosticDataService applicationDiagnosticDataService;

    /**
     * Gives the number of mobile applications under an application; any count above zero
     * contributes the MOBILE type.
     */
    @Inject
    private IMobileApplicationService mobileApplicationService;

    /**
     * Narrows an application array to those live in a given time range before classification.
     */
    @Inject
    private EntityLivenessTracker entityLivenessTracker;


    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute
    public Application[] getApplications(List<Long> applicationIds) {
        // The second argument is passed as false. The array is sized from what the DAO returns
        // rather than from the requested ids, and it keeps the DAO's order.
        List<ApplicationEntity> applicationEntities = applicationDao.batchFindById(applicationIds, false);
        Application[] applications = new Application[applicationEntities.size()];
        int i = 0;
        for (ApplicationEntity applicationEntity : applicationEntities) {
            applications[i] = applicationEntity.toDTO();
            i++;
        }
        return applications;
    }

    @Override
    @TransactionAttribute
    public Application getApplication(long applicationId) {
        // Returns null instead of throwing when no entity has this id.
        ApplicationEntity applicationEntity = applicationDao.findById(applicationId);
        if (applicationEntity == null)
            return null;
        return applicationEntity.toDTO();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> getAllApplicationIdsSortedByName(int sortOrdering, Account.Status... avoidStatuses) {
        return applicationDao.getAllApplicationIdsSortedByName(sortOrdering, avoidStatuses);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> sortAppsByNames(List<Long> applicationIds, boolean ascendingOrder) {
        // Only the ids are kept, in the order the DAO returns the sorted entities.
        List<ApplicationEntity> applicationEntities = applicationDao.sortAppsByNames(applicationIds, ascendingOrder);
        List<Long> ids = new ArrayList<>(applicationEntities.size());
        for (ApplicationEntity applicationEntity : applicationEntities)
            ids.add(applicationEntity.getId());
        return ids;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> filterApplicationsBy(List<Long> appIds, List<DomainColumn> disColumns, List<String> filterValues) {
        // Null or empty input returns an immutable empty list without querying the DAO.
        if (appIds == null || appIds.isEmpty())
            return Collections.emptyList();
        List<Long> applicationIds = applicationDao.filterApplications(appIds, disColumns, filterValues);
        return applicationIds;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute
    public Application[] getApplicationsByTypes(ApplicationType... appTypes) throws ServerException {
        // Classifies every visible application and then keeps those in any requested bucket. An
        // application that falls in several requested buckets is returned only once.
        AllApplications allApplications = getApplicationsAllTypes();
        return getApplicationDtos(allApplications, appTypes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute
    public AllApplications getApplicationsAllTypes() throws ServerException {
        // Hidden applications are included, and the permission filter is the only narrowing
        // applied before classification.
        Application[] allApplicationsArray = getAllApplicationsIncludingHidden();
        return getApplicationsAllTypes(allApplicationsArray);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute
    public AllApplications getLiveApplicationsAllTypes(TimeRangeSpecifier timeRange) throws ServerException {
        // Liveness filtering happens before classification, so type infos are computed only for
        // applications live in the time range.
        Application[] applications = entityLivenessTracker.filterObjects(EntityType.APPLICATION,
                getAllApplicationsIncludingHidden(), Application.class, true, timeRange);
        // Applications that are not live in the range are absent from every bucket and slot of the
        // result.
        return getApplicationsAllTypes(applications);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute
    public Application[] getLiveApplicationsByType(ApplicationType applicationType, TimeRangeSpecifier timeRange)
        throws ServerException {
        // Every call reclassifies the live set; no result is kept between calls.
        AllApplications allApplications = getLiveApplicationsAllTypes(timeRange);
        return getApplicationDtos(allApplications, applicationType);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute
    public Application[] getAllApplicationsIncludingHidden() throws ServerException {
        // Loads every application of the request's account, then keeps only those the caller has
        // permission on, and only then converts them to DTOs.
        List<ApplicationEntity> appEntities = applicationDao.findByAccount(requestContext.get().getAccountId());
        appEntities = permissionManager.filter(EntityType.APPLICATION, appEntities);
        return AEntity.toDTOs(appEntities, Application.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute
    public Map<Long, EUMEnabledInfo> getEumEnabledInfoForAllApplications() throws ServerException {
        // Keyed by application id. If two entries share an id, the later one in the array wins.
        EUMEnabledInfo[] eumarray = getEumEnabledInfoForAllApplicationsIncludingHidden();
        Map<Long, EUMEnabledInfo> ret = new HashMap<>(eumarray.length);
        for (EUMEnabledInfo eumEnabledInfo : eumarray) {
            ret.put(eumEnabledInfo.getApplicationId(), eumEnabledInfo);
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute
    public EUMEnabledInfo[] getEumEnabledInfoForAllApplicationsIncludingHidden() throws ServerException {
        // Scoped by the request's account id; no permission filter is applied here.
        return applicationDao.getEumEnabledInfoForAllApplicationsIncludingHidden(requestContext.get().getAccountId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setApplicationTypeInfos(Application[] applications) throws ServerException {
        // Null or empty input returns before the account-wide EUM query and the diagnostic-data
        // query are made.
        if (applications == null || applications.length == 0) {
            return;
        }

        // Both lookups run once for the whole array rather than once per application, and every
        // application in the loop reads from them.
        Map<Long, EUMEnabledInfo> eumEnabledInfoMap = getEumEnabledInfoForAllApplications();
        Set<Long> appsHavingEumWebEntities = fetchAppsHavingEumWebEntities(applications);

        for (Application application : applications) {
            long applicationId = application.getId();
            // An application has tiers when the metadata cache lists at least one tier id for it.
            boolean hasTiers = !metadataCache.getTierIdsByAppId(applicationId).isEmpty();

            // A missing map entry arrives as null, and getApplicationTypeInfo then falls back to a
            // lookup for that single application.
            ApplicationTypeInfo applicationTypeInfo = getApplicationTypeInfo(application,
                eumEnabledInfoMap.get(applicationId), hasTiers, appsHavingEumWebEntities.contains(applicationId));
            application.setApplicationTypeInfo(applicationTypeInfo);
        }
    }

    /**
     * Retrieve the applicationTypes.
     *
     * @param application    Application.
     * @param eumEnabledInfo object.
     * @param hasTier        boolean value to indicate is tier is present or not.
     * @return Returns the {@link ApplicationTypeInfo} object
     * @throws ServerException server exception
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    ApplicationTypeInfo getApplicationTypeInfo(Application application, EUMEnabledInfo eumEnabledInfo, boolean hasTier,
        boolean hasEumWebEntities) throws ServerException {
        ApplicationTypeInfo applicationTypeInfo = new ApplicationTypeInfo();
        List<ApplicationType> applicationTypes = new ArrayList<>();
        long applicationId = application.getId();

        // The database, analytics, INFRA and cloud-monitoring checks run in a fixed order, and the
        // first match yields exactly one type with the EUM fields left unset. Only the final
        // branch can yield several types. For example, an application with tiers and EUM web
        // enabled gets [APM, WEB].
        if (isDbMonApplication(application)) {
            applicationTypes.add(ApplicationType.DATABASE);
        } else if (isAnalyticsApplication(application)) {
            applicationTypes.add(ApplicationType.ANALYTICS);
        } else if (simApplicationManager.isSimApplication(applicationId)) {
            applicationTypes.add(ApplicationType.INFRA);
        } else if (isCloudMonitoringApplication(application)) {
            applicationTypes.add(ApplicationType.CLOUD_MONITORING);
        } else {
            // Fallback when the caller's map had no entry. That lookup returns all-false flags if
            // the caller lacks permission or the application has no EUM configuration.
            if (eumEnabledInfo == null) {
                eumEnabledInfo = getEumEnabledInfoForApplication(applicationId);
            }

            applicationTypeInfo.setEumEnabled(eumEnabledInfo.isEumEnabled());
            applicationTypeInfo.setEumWebEnabled(eumEnabledInfo.isWebEnabled());
            applicationTypeInfo.setEumMobileEnabled(eumEnabledInfo.isMobileEnabled());
            applicationTypeInfo.setEumIotEnabled(eumEnabledInfo.isIotEnabled());

            applicationTypeInfo.setHasEumWebEntities(hasEumWebEntities);

            // The mobile count is fetched with one service call per application classified through
            // this branch.
            int mobileApps = mobileApplicationService.getMobileApplicationsCount(applicationId);
            applicationTypeInfo.setHasMobileApps(mobileApps > 0);
            applicationTypeInfo.setNumberOfMobileApps(mobileApps);

            applicationTypeInfo.setHasTiers(hasTier);

            if (applicationTypeInfo.isHasTiers()) {
                applicationTypes.add(ApplicationType.APM);
            }
            if (applicationTypeInfo.isHasEumWebEntities() || applicationTypeInfo.isEumWebEnabled()) {
                applicationTypes.add(ApplicationType.WEB);
            }
            if (applicationTypeInfo.isHasMobileApps() || applicationTypeInfo.isEumMobileEnabled()) {
                applicationTypes.add(ApplicationType.MOBILE);
            }

            if (applicationTypeInfo.isEumIotEnabled()) {
                applicationTypes.add(ApplicationType.IOT);
            }
            // Example: EUM is enabled, the web, mobile and IoT flags are false, there are no web
            // entities, no mobile apps and no tiers. Nothing was added above, so this check adds
            // WEB and the result is [WEB].
            if (applicationTypes.indexOf(ApplicationType.WEB) == -1 &&
                applicationTypes.indexOf(ApplicationType.MOBILE) == -1 &&
                applicationTypes.indexOf(ApplicationType.IOT) == -1) {
                // If EUM is enabled but no entities are reporting, then that means its EUM Web
                if (applicationTypeInfo.isEumEnabled()) {
                    applicationTypes.add(ApplicationType.WEB);
                }
            }

        }

        // For example, an application with no tiers, EUM disabled and no mobile apps reaches here
        // with an empty list and ends up as [APM].
        if (applicationTypes.size() == 0) {
            // this is the default option
            applicationTypes.add(ApplicationType.APM);
        }
        applicationTypeInfo.setApplicationTypes(applicationTypes.toArray(new ApplicationType[applicationTypes.size()]));
        return applicationTypeInfo;
    }

    @Override
    public EUMEnabledInfo getEumEnabledInfoForApplication(long applicationId) throws ServerException {
        // When no permission of any kind is available on the application, the method returns
        // all-false flags instead of an error.
        if (permissionManager.isAnyPermissionAvailable(EntityType.APPLICATION, applicationId)) {
            ApplicationEntity app = applicationDao.getApplicationEntity(requestContext.get().getAccountId(), applicationId);
            EUMConfigurationEntity ec = app.getApplicationConfiguration().getEumConfiguration();
            if (ec != null) {
                // IoT counts as enabled either from the EUM configuration or from an
                // "IotApplication" key in the application's environment properties.
                return new EUMEnabledInfo(applicationId, ec.isEnabled(), ec.isWebEnabled(), ec.isMobileEnabled(),
                    ec.isIotEnabled() || app.getEnvironmentProperties().containsKey("IotApplication"));
            }
        }
        // Also reached when the application exists but has no EUM configuration.
        return new EUMEnabledInfo(applicationId, false, false, false, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Optional<Long> getAccountIdForApplication(long applicationId) {
        // The result is empty when the application, its account or that account's id is missing.
        ApplicationEntity applicationEntity = applicationDao.findById(applicationId);
        if (applicationEntity != null && applicationEntity.getAccount() != null
            && applicationEntity.getAccount().getId() != null) {
            return Optional.of(applicationEntity.getAccount().getId());
        } else {
            return Optional.empty();
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void checkPermissionsForApplication(long applicationId, long accountIdOfApplication) throws
        PermissionException, ObjectNotFoundException, UnauthorizedAccessException, IllegalOperationException,
        ServerException {
        // Requests that originate from a timer skip both the permission check and the ownership
        // check.
        if (RequestOrigin.isTimer()) {
            return;
        }
        // Permission is checked before ownership, so a caller without permission gets
        // PermissionException even for an application in another account.
        if (!permissionManager.isAnyPermissionAvailable(EntityType.APPLICATION, applicationId)) {
            throw new PermissionException("Permission not available to get application");
        }
        // An account mismatch is reported as not found rather than forbidden. The system account
        // is exempt and may reach any account's applications.
        if (accountIdOfApplication != requestContext.get().getAccountId() && !controllerRequestContextService
            .isSystemAccount()) {
            throw new ObjectNotFoundException("Invalid application id: " + applicationId + " specified");
        }
    }

    private Boolean isDbMonApplication(final Application application) {
        // Exact, case-sensitive match on the application name.
        return application.getName().equals("Database Monitoring");
    }

    private Boolean isAnalyticsApplication(final Application application) throws ServerException {
        return AnalyticsNameUtils.isAnalyticsAppName(application.getName());
    }

    private Boolean isCloudMonitoringApplication(final Application application) throws ServerException {
        // Exact, case-sensitive match on the application name, like the database check.
        return application.getName().equals("Cloud Monitoring");
    }

    private Set<Long> fetchAppsHavingEumWebEntities(final Application[] applications) {
        final Set<Long> appIds = new HashSet<>();
        // Ids are gathered into a set so that duplicates in the input collapse before the
        // diagnostic-data query.
        Arrays.stream(applications).forEach(app -> appIds.add(app.getId()));
        return applicationDiagnosticDataService.applicationsHavingEumWebADDTypes(appIds);
    }

    private Application[] getApplicationDtos(final AllApplications allApplications,
        final ApplicationType... applicationTypes) {

        List<Application> apps = new ArrayList<>();
        Set<Application> applicationHashSet = new HashSet<>();

        // Buckets are merged through a HashSet, so an application in two selected buckets appears
        // once. The result order follows the set's iteration order, not the bucket order.
        if (ArrayUtils.contains(applicationTypes, ApplicationType.APM)) {
            applicationHashSet.addAll(Arrays.asList(allApplications.getApmApplications()));
        }
        if (ArrayUtils.contains(applicationTypes, ApplicationType.WEB)) {
            applicationHashSet.addAll(Arrays.asList(allApplications.getEumWebApplications()));
        }
        if (ArrayUtils.contains(applicationTypes, ApplicationType.MOBILE)) {
            applicationHashSet.addAll(Arrays.asList(allApplications.getMobileAppContainers()));
        }
        if (ArrayUtils.contains(applicationTypes, ApplicationType.ANALYTICS)) {
            // Single-application slots can be null when no application of that kind exists.
            applicationHashSet.add(allApplications.getAnalyticsApplication());
        }
        if (ArrayUtils.contains(applicationTypes, ApplicationType.DATABASE)) {
            applicationHashSet.add(allApplications.getDbMonApplication());
        }
        if (ArrayUtils.contains(applicationTypes, ApplicationType.INFRA)) {
            applicationHashSet.add(allApplications.getSimApplication());
        }
        if (ArrayUtils.contains(applicationTypes, ApplicationType.IOT)) {
            applicationHashSet.addAll(Arrays.asList(allApplications.getIotApplications()));
        }
        // Removes the null that an unfilled single slot may have added, so callers never receive
        // null elements.
        applicationHashSet.remove(null);
        apps.addAll(applicationHashSet);

        return apps.toArray(new Application[apps.size()]);
    }

    @TransactionAttribute
    private AllApplications getApplicationsAllTypes(Application[] applications) throws
        ServerException {
        AllApplications allApplications = new AllApplications();

        ArrayList<Application> apmApps = new ArrayList<>();
        ArrayList<Application> webApps = new ArrayList<>();
        ArrayList<Application> mobileAppContainers = new ArrayList<>();
        ArrayList<Application> iotApps = new ArrayList<>();

        // Fetched once for the whole array, not once per application.
        AccountProto.Account accountProto = controllerRequestContextService.getCurrentAccountProto();
        // Without an account record, accountGuid stays null and the applications keep their
        // existing account GUID.
        String accountGuid = accountProto != null ? accountProto.getKey() : null;

        //Set application type info
        setApplicationTypeInfos(applications);

        // Relies on setApplicationTypeInfos having just set a type info on every element. Each
        // Application is updated in place, and the same object may be placed in several buckets.
        for (Application application : applications) {
            if (accountGuid != null) {
                application.setAccountGuid(accountGuid);
            }
            ApplicationType[] applicationTypes = application.getApplicationTypeInfo().getApplicationTypes();
            if (ArrayUtils.contains(applicationTypes, ApplicationType.DATABASE)) {
                // Single slots keep the last matching application when more than one application
                // carries that type.
                allApplications.setDbMonApplication(application);
            }
            if (ArrayUtils.contains(applicationTypes, ApplicationType.ANALYTICS)) {
                allApplications.setAnalyticsApplication(application);
            }

            if (ArrayUtils.contains(applicationTypes, ApplicationType.INFRA)) {
                allApplications.setSimApplication(application);
            }
            if (ArrayUtils.contains(applicationTypes, ApplicationType.WEB)) {
                webApps.add(application);
            }
            if (ArrayUtils.contains(applicationTypes, ApplicationType.MOBILE)) {
                mobileAppContainers.add(application);
            }
            if (ArrayUtils.contains(applicationTypes, ApplicationType.APM)) {
                apmApps.add(application);
            }
            if (ArrayUtils.contains(applicationTypes, ApplicationType.IOT)) {
                iotApps.add(application);
            }
            if (ArrayUtils.contains(applicationTypes, ApplicationType.CLOUD_MONITORING)) {
                allApplications.setCloudMonitoringApplication(application);
            }
        }

        // The bucket lists become arrays only after the loop, so each bucket keeps the input order
        // of its applications.
        allApplications.setApmApplications(apmApps.toArray(new Application[apmApps.size()]));
        allApplications.setEumWebApplications(webApps.toArray(new Application[webApps.size()]));
        allApplications.setMobileAppContainers(mobileAppContainers.toArray(new Application[mobileAppContainers.size()]));
        allApplications.setIotApplications(iotApps.toArray(new Application[iotApps.size()]));
        return allApplications;
    }

}
