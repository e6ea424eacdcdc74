/*
 * Stateless bean that creates, reads, updates, deletes and registers mobile applications belonging
 * to a parent application. Writes go through inherited persistence helpers, then enqueue a
 * metric-tree event (ADD, RENAME or DELETE) on the event processor. Create and delete also
 * register a listener so the metadata cache is only changed once the transaction completes
 * successfully. Deleting first notifies the diagnostic-data and metric managers, and this bean's
 * own onBeforeDelete cascades an application's deletion to each of its mobile applications.
 * Registration finds a mobile application by platform and internal name, or creates one with a
 * display name unique within the application.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metricbrowser.api.MobileApplicationPathBuilder;
import com.appdynamics.metricbrowser.constant.MobileApplicationMetricTreeEvent;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.IMobileApplicationService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IMobileApplicationManager;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.MobileApplicationEntity;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

@Stateless
@Local({IMobileApplicationManager.class, IMobileApplicationManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class MobileApplicationManagerBean extends AAppConfigObjectPersistorBean<MobileApplication, MobileApplicationEntity> implements IMobileApplicationManagerInternal
{
    private static final Logger logger = Logger.getLogger(MobileApplicationManagerBean.class.getName());

    // Told through onBeforeDelete about each mobile application being deleted, before its row is
    // removed.
    @EJB
    private IApplicationDiagnosticDataManagerInternal addMgr;

    // Also told through onBeforeDelete, right after addMgr and before the row is removed.
    @EJB
    private IMetricQueryManagerInternal metricManager;

    // Serves the count and by-id reads instead of the inherited finders.
    @Inject
    private IMobileApplicationService mobileApplicationService;

    // Used to attach the entity to the audit session before it is deleted.
    @Inject
    private AuditLogService auditLogService;

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public MobileApplication createMobileApplicationInternal(final MobileApplication mobileApplication) throws ObjectNotFoundException, ObjectAlreadyExistsException, IllegalObjectStateException, ServerException
    {
        // The returned DTO carries the generated id that the cache update, the metric path and the
        // caller all need.
        final MobileApplication createdMobileApp = this._createInternal(mobileApplication);
        // The account id comes from the cached parent application, so that application must
        // already be in the metadata cache.
        final long accountId = metadataCache.getApplicationById(createdMobileApp.getApplicationId()).getAccount();
        // Deferred until successful completion so a rolled-back create never leaves the cache
        // listing a mobile application that was not stored.
        registerTransactionListener(new SuccessfulTransactionListener()
        {
            protected void doSuccessfulAfterCompletion()
            {
                metadataCache.addMobileApplicationToApp(createdMobileApp.getApplicationId(), createdMobileApp.getId());
            }
        });
        // The metric path is built from platform, id and name, and the name is passed again as the
        // node's display value.
        this.eventProcessor.enqueueEvent(new MobileApplicationMetricTreeEvent(ApplicationMetricTreeEventType.ADD, accountId, createdMobileApp.getApplicationId(), MobileApplicationPathBuilder.buildMobileApplicationPath(createdMobileApp.getPlatform(), createdMobileApp.getId(), createdMobileApp.getName()), createdMobileApp.getName()));
        return createdMobileApp;
    }

    // Has no transaction attribute, so the EJB default of REQUIRED applies.
    public MobileApplication getMobileApplicationByIdInternal(long mobileAppId) throws ServerException
    {
        return this._getById(mobileAppId);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public MobileApplication[] getAllMobileApplicationsInternal(long applicationId)
            throws ServerException
    {
        // Runs in a required transaction, unlike getAllMobileApplications, which only supports
        // one.
        return this._getAllForApplicationInternal(applicationId, false);
    }

    // SUPPORTS joins the caller's transaction when there is one and otherwise runs without a
    // transaction.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<MobileApplicationEntity> getAllMobileApplicationEntities(long applicationId)
    {
        return this._getAllEntitiesForApplication(applicationId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<MobileApplicationEntity> getMobileApplicationEntitiesById(long applicationId, long... entityIds)
            throws ServerException
    {
        return this._getAllEntitiesById(applicationId, entityIds);
    }

    // The public delete entry point, which always checks EDIT permission on the parent
    // application.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteMobileApplication(long mobileApplicationId)
            throws ObjectNotFoundException, IllegalOperationException, ServerException
    {
        deleteMobileApplicationInternal(mobileApplicationId, true);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteMobileApplicationInternal(final long mobileApplicationId, boolean doCheckPermission)
            throws ServerException
    {
        // A missing id is reported as an internal server error, not ObjectNotFoundException.
        MobileApplicationEntity mobileApp = getEntityManager().find(MobileApplicationEntity.class, mobileApplicationId);
        if (mobileApp == null) {
            throw new InternalServerException("Cannot delete mobile application " + mobileApplicationId + ", does not exist");
        }
        this.auditLogService.attachAuditSession(mobileApp);
        // The parent id is read while the entity is loaded, because the permission check, the
        // listener and the event all need it after the delete.
        final long applicationId = mobileApp.getApplication().getId().longValue();
        if (doCheckPermission) {
            checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.EDIT, true);
        }
        // The account id is looked up before the delete, while the parent is still known to the
        // cache.
        long accountId = this.metadataCache.getApplicationById(applicationId).getAccount();

        // The delete hooks take a set of ids, so the single id is wrapped in a one-element set.
        Set<Long> ids = Collections.singleton(Long.valueOf(mobileApplicationId));
        // Both managers are told before _deleteInternal so they act while the mobile application
        // row still exists.
        this.addMgr.onBeforeDelete(MobileApplication.class, ids);
        this.metricManager.onBeforeDelete(MobileApplication.class, ids);
        _deleteInternal(mobileApplicationId);
        // Invalidation is deferred until the transaction completes, so the EUM cloud config state
        // is not dropped for a change that may still roll back.
        this.applicationManager.invalidateEUMCloudAppConfigStateAfterTXCompletion(applicationId);
        // Cache removal waits for a successful commit, so a rollback keeps the cache consistent
        // with the stored rows.
        registerTransactionListener(new SuccessfulTransactionListener()
        {
            protected void doSuccessfulAfterCompletion()
            {
                metadataCache.removeMobileApplicationFromApp(applicationId, mobileApplicationId);
            }
        });
        // The event is built from the fields of the entity already in memory after the delete, and
        // passes null as the display name.
        this.eventProcessor.enqueueEvent(new MobileApplicationMetricTreeEvent(ApplicationMetricTreeEventType.DELETE, accountId, mobileApp.getApplication().getId().longValue(), MobileApplicationPathBuilder.buildMobileApplicationPath(mobileApp.getPlatform(), mobileApp.getId().longValue(), mobileApp.getName()), null));
    }

    // Called before applications are deleted; for each application id it deletes every mobile
    // application of that application without a permission check. These are plain self-calls, so
    // they run in the caller's transaction and skip this bean's own transaction attributes. An
    // empty id set deletes nothing, and any class other than Application raises InternalError.
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> ids)
            throws ServerException
    {
        if (objectClass == Application.class) {
            for (Long id : ids) {
                long applicationId = id.longValue();

                MobileApplication[] mobileApps = getAllMobileApplicationsInternal(applicationId);
                for (MobileApplication mobileApp : mobileApps) {
                    deleteMobileApplicationInternal(mobileApp.getId(), false);
                }
            }

            return; }
        throw new InternalError("Unexpected object class: " + objectClass);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MobileApplication[] getAllMobileApplications(long applicationId)
            throws ServerException
    {
        return this._getAllForApplication(applicationId, false);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MobileApplication[] getAllMobileApplicationsForApps(long[] applicationIds)
            throws ServerException
    {
        // An empty array returns an empty result without querying.
        if (applicationIds.length == 0) {
            return new MobileApplication[0];
        }

        // The set removes duplicate ids, so {5, 5, 7} queries applications 5 and 7 once each.
        Set<Long> set = new HashSet<>(ArrayUtils.primitiveArrayToList(applicationIds));
        return AEntity.toDTOs(getEntitiesForApplications(set), MobileApplication.class);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMobileApplicationsCount(long applicationId)
            throws ServerException
    {
        return this.mobileApplicationService.getMobileApplicationsCount(applicationId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MobileApplication getMobileApplicationById(long mobileApplicationId)
            throws ServerException
    {
        return this.mobileApplicationService.getMobileApplicationById(mobileApplicationId);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public MobileApplication updateMobileApplication(MobileApplication mobileApplication) throws ServerException {
        // Permission is checked against the application id carried in the incoming DTO, before
        // anything is written.
        checkPermission(new EntityDefinition(EntityType.APPLICATION, mobileApplication.getApplicationId()), PermissionAction.EDIT, true);
        MobileApplication updatedMobileApp = _update(mobileApplication);
        long accountId = this.metadataCache.getApplicationById(updatedMobileApp.getApplicationId()).getAccount();
        // A RENAME event is enqueued on every successful update, whether or not the name changed.
        this.eventProcessor.enqueueEvent(new MobileApplicationMetricTreeEvent(ApplicationMetricTreeEventType.RENAME, accountId, updatedMobileApp.getApplicationId(), MobileApplicationPathBuilder.buildMobileApplicationPath(updatedMobileApp), updatedMobileApp.getName()));
        this.applicationManager.invalidateEUMCloudAppConfigStateAfterTXCompletion(updatedMobileApp.getApplicationId());
        return updatedMobileApp;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MobileApplicationEntity getMobileApplicationEntityByName(long applicationId, String name) throws ServerException
    {
        return _getEntityByNameForApplication(applicationId, name);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MobileApplication getMobileApplicationByName(long applicationId, String name) throws ServerException
    {
        MobileApplicationEntity mobileApplicationEntity = _getEntityByNameForApplication(applicationId, name);
        // Returns null rather than throwing when no mobile application has that name.
        return mobileApplicationEntity != null ? mobileApplicationEntity.toDTO() : null;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MobileApplication getMobileApplicationByInternals(long applicationId, String platform, String internalName) throws ServerException
    {
        // Matches on platform and internal name, not on display name, so two mobile applications
        // may share an internal name on different platforms.
        MobileApplicationEntity mobileApplicationEntity = MobileApplicationEntity.getByPlatformAndInternalName(applicationId, platform, internalName, getEntityManager());
        return mobileApplicationEntity != null ? mobileApplicationEntity.toDTO() : null;
    }

    // Returns the id of the existing mobile application for this platform and internal name,
    // creating one only when none exists, so repeated calls with the same arguments give the same
    // id. The create is a self-call and runs inside this method's transaction.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public long helpRegisterMobileApplication(long applicationId, String internalName, String platformAsString, String displayName)
            throws ServerException
    {
        MobileApplication mobileApp = getMobileApplicationByInternals(applicationId, platformAsString, internalName);
        if (mobileApp == null) {
            MobileApplication newMobileApp = new MobileApplication();
            newMobileApp.setApplicationId(applicationId);
            newMobileApp.setPlatform(platformAsString);

            newMobileApp.setInternalName(internalName);

            // The display name comes from the caller's displayName argument, or from the internal
            // name when the caller gives none (a registration without one), made unique within the
            // application.
            newMobileApp.setName(findDisplayName(applicationId,
                    displayName == null || displayName.isEmpty() ? internalName : displayName, platformAsString));

            mobileApp = createMobileApplicationInternal(newMobileApp);
        }
        return mobileApp.getId();
    }

    // Tries three sources in order. For internal name com.example.App: App if free, else App1;
    // then com.example.App, else com.example.App1; if all four are taken, the platform default
    // name. Here internalName holds whatever name the caller chose, which may be the caller's
    // display name.
    private String findDisplayName(long applicationId, String internalName, String platformAsString)
            throws ServerException
    {
        String displayName = MobileApplicationHelper.makeDisplayNameFromInternalName(internalName);
        // Two attempts means the candidate itself, then the candidate with suffix 1.
        displayName = findUniqueDisplayName(applicationId, displayName, 2);
        if (displayName != null) {
            return displayName;
        }

        displayName = findUniqueDisplayName(applicationId, internalName, 2);
        if (displayName != null) {
            return displayName;
        }

        // The final fallback is not checked for uniqueness.
        return MobileApplication.generateDefaultDisplayName(platformAsString, internalName);
    }

    // Tries the initial candidate, then the candidate with suffixes 1, 2 and so on, up to attempts
    // names in all. Returns the first name no mobile application in the application uses, or null
    // if all are taken. With attempts of 0 it returns null at once.
    private String findUniqueDisplayName(long applicationId, String initialCandidateForName, int attempts)
            throws ServerException
    {
        String candidateForName = initialCandidateForName;
        for (int i = 0; i < attempts; i++) {
            if (getMobileApplicationByName(applicationId, candidateForName) == null) {
                return candidateForName;
            }
            // The suffix is always appended to the initial candidate, so the names tried are App,
            // App1, App2, never App12.
            candidateForName = initialCandidateForName + (i + 1);
        }
        return null;
    }
}
