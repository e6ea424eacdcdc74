/*
 * Declares the container-local EJB view over applications, extending the public application
 * manager with creation variants, entity and DTO lookups by id, name or account, purge support,
 * per-application setting reads and EUM cloud configuration calls. Several entity lookups take a
 * boolean flag named for locking. The collection-of-ids queries return Collection or List without
 * declaring checked exceptions, while most single-application operations declare ServerException.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.eumcloud.configuration.dto.EUMCloudMobileAgentConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageConfig;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.config.xml.ApplicationReader;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.security.PermitAll;
import javax.ejb.Local;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.servlet.ServletContext;

/**
 * Local makes this view reachable only from inside the same application, with arguments passed by
 * reference.
 */
@Local
public interface IApplicationManagerInternal extends IApplicationManager {


    /**
     * Overloaded with the next method, which adds a forAnalytics flag; this one takes only the
     * application DTO.
     */
    Application createApplicationWithoutRetry(Application application) throws ServerException;

    Application createApplicationWithoutRetry(Application application, boolean forAnalytics) throws ServerException;

    Application createApplicationNewTx(Application application) throws ServerException;

    /**
     * The boolean chooses locking for the returned entity, matching the locking parameter of the
     * Internal variant below.
     */
    ApplicationEntity getApplicationEntity(long operationId,
                                           boolean shouldLockEntity) throws ServerException;

    ApplicationEntity getApplicationEntityInternal(long entityId, boolean locking) throws ServerException;

    ApplicationEntity getApplicationEntityByName(String name) throws ServerException;

    /**
     * Overloaded by getApplicationInternal taking a List of ids, which returns an array of
     * Application instead of one.
     */
    Application getApplicationInternal(long id) throws ServerException;

    Application getAppByNameForAccountInternal(String applicationName, long accountId) throws ServerException;

    /**
     * Returns an array of entities rather than a List, with a locking flag chosen by the caller.
     */
    ApplicationEntity[] getAllVisibleApplicationsInternal(boolean locking) throws ServerException;

    /**
     * statuses is varargs, so calling with no arguments passes an empty Account.Status array.
     */
    Collection<Long> getAllApplicationIds(Account.Status... statuses);

    Collection<Long> getAllActiveApplicationIds();

    Collection<Long> getAllActiveApplicationIdsForAccount(long accountId);

    /**
     * The annotations declare REQUIRED transaction semantics, meaning the call joins the caller's
     * transaction or the container starts one, and PermitAll, meaning no role check.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    Application createApplicationInternal(Application application)
            throws ServerException;

    Application updateApplicationInternal(Application applicationDTO)
            throws ServerException;

    void deleteApplicationInternal(long applicationId)
            throws ServerException;

    String getInjectedJSTemplate();

    void setPurgeErrorMessage(final long applicationId,
                                     final String msg) throws ServerException;

    /**
     * The EUM config getters take an ApplicationEntity rather than an id and declare
     * InternalServerException instead of ServerException.
     */
    EUMCloudPageConfig getEumCloudPageConfigInternal(ApplicationEntity app) throws InternalServerException;

    EUMCloudMobileAgentConfig getEumMobileAgentConfigInternal(ApplicationEntity app) throws InternalServerException;

    boolean purgeApplications();

    /**
     * maxQuerySize is an int cap passed by the caller; the result is an array of purge info
     * records.
     */
    ApplicationPurgeInfo[] getApplicationsToPurge(int maxQuerySize);

    /**
     * Returns the same EUMCloudPageConfig type as the page config getter above, not the mobile
     * agent config type.
     */
    EUMCloudPageConfig getEumCloudMobileConfigInternal(ApplicationEntity app) throws InternalServerException;

    EUMCloudPageConfig getEumCloudIotConfigInternal(ApplicationEntity app) throws InternalServerException;

    Application createDBMonitoringApplication() throws ServerException;

    void createAnalyticsApplication(AccountEntity account) throws ServerException;

    Collection<Long> getAllAnalyticsApplicationIds() throws ServerException;

    void updateDataGathererConfigTimestamp(final long applicationId) throws ServerException;

    long getDataGathererConfigUpdateTimestamp(final long applicationId) throws ServerException;

    boolean isApmApplication(long applicationId);

    /**
     * Takes the protobuf-generated application message rather than a DTO or entity.
     */
    boolean isAnalyticsApplication(ApplicationProto.Application app);

    /**
     * Overloaded with the long-id version below, so either an entity or a numeric id selects the
     * matching check.
     */
    boolean isDBMonitoringApplication(ApplicationEntity app);

    boolean isDBMonitoringApplication(long appId);

    String getApplicationNameByIdInternal(long appId) throws ServerException;

    boolean canShowAppDetailsInFlowMapToCurrentUser(long appID) throws ServerException;

    boolean isApplicationBTDiscoveryLockedInternal(long appID)
            throws ServerException;

    /**
     * These settings come back as primitive ints, so callers never see null.
     */
    int getBtCleanupTimeframeInMinutesInternal(long appID)
            throws ServerException;

    int getBtCleanupCallCountThresholdInternal(long appID)
            throws ServerException;

    int getBtRetentionPeriodInHoursInternal(long appID)
            throws ServerException;

    boolean isHotspotEnabledInternal(long appId) throws ServerException;

    Collection<ApplicationEntity> getAllApplicationsForAccountInternal(long accountId);

    List<Long> getAllApplicationIdsForAccountByIdIncludeDeleted(long accountId);

    void synchronousUpdateEumApplicationKey(long applicationId, String applicationKey) throws ServerException;

    void setEumAppName(long applicationId, String eumApplicationName) throws ServerException;

    boolean isEumAppNameAvailable(long accountId, String eumApplicationName) throws ServerException;

    void synchronousUpdateEumLastSynthEventId(long applicationId, String eumLastSynthEventId) throws ServerException;

    void disableEumForAllApplications();

    void invalidateEUMCloudRegistrationStateAfterTXCompletionForAccount(long id);

    void invalidateEUMCloudRegistrationStateAfterTXCompletionForApplication(long appId);

    void invalidateEUMCloudAppConfigStateAfterTXCompletion(long appId);

    /**
     * Wraps the List in a Guava Optional, so an absent result differs from an empty list.
     */
    Optional<List<ApplicationEntity>> getApplicationsForEumCloudApplicationKey(String key);

    Application[] getApplicationInternal(List<Long> applicationIds);

    void updateThresholdsForDefaultBusinessTransactionConfig(long applicationId, BTRequestThresholds btRequestThresholds) throws ServerException;

    /**
     * idGenerator maps each persistent object class to a Map, alongside the servlet context and
     * XML writer the reader is built from.
     */
    ApplicationReader getApplicationReader(final ServletContext context, final Map<Class<? extends APersistentObject>, Map> idGenerator, final XMLWriter xmlWriter) throws ServerException;

    void translateConfigDataToMdsAndPopulate(long applicationId) throws ServerException;

    void init();

    ApplicationConfiguration getApplicationConfigNoPermCheck(long applicationId);

    ApplicationConfiguration getAppConfigFromCache(long applicationId);

    Set<Application> getByIds(Set<Long> applicationIds);

    boolean isAnalyticsApplicationPresent(String applicationName);

    boolean isApplicationOfType(ApplicationProto.Application application, ApplicationType applicationType);

    boolean doesAccountHasEUMApp(long accountId);

    boolean wasApplicationAlive(long applicationId, TimeRangeSpecifier timeRangeSpecifier);

    /**
     * updateTs is a long timestamp passed with the application id.
     */
    ApplicationConfiguration getApplicationConfigurationAfterTimestamp(long applicationId, long updateTs) throws ServerException;
}
