/*
 * Answers mobile application queries, checking the caller's permissions on the parent application
 * before returning data. The count path reads from the metadata cache inherited from
 * APMServiceImpl, and the lookup path loads the entity through the DAO. Both paths delegate the
 * permission check to the application service. The paths report failure differently: the count
 * throws not-found for a missing application or a denied permission, while the lookup returns
 * null.
 */
package com.appdynamics.platform.apm.service;

import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.platform.apm.IApplicationService;
import com.appdynamics.platform.apm.IMobileApplicationService;
import com.appdynamics.platform.apm.db.MobileApplicationDao;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.entity.MobileApplicationEntity;

import java.util.Optional;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Singleton
public class MobileApplicationServiceImpl extends APMServiceImpl implements IMobileApplicationService {

    @Inject
    private MobileApplicationDao mobileApplicationDao;
    @Inject
    private IApplicationService applicationService;

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMobileApplicationsCount(long applicationId) throws ServerException {
        // With the mobile flag off, the count is 0 without any lookup or permission check.
        if (!ControllerFlags.getInstance().isEumMobileEnabled()) {
            return 0;
        }

        Optional<Long> accountId = this.applicationService.getAccountIdForApplication(applicationId);
        // An application id with no account fails as not found before any permission check.
        if (!accountId.isPresent()) {
            throw new ObjectNotFoundException("Application with id:" + applicationId + " does not exist");
        }

        // check priviledges to see if successful or exception is thrown.
        try {
            this.applicationService.checkPermissionsForApplication(applicationId, accountId.get());
        } catch (ServerException e) {
            throw new ObjectNotFoundException("Application with id:" + applicationId + " does not exist");
        }

        ApplicationProto.Application application = this.metadataCache.getApplicationById(applicationId);
        // The application can still be absent from the cache after the account lookup succeeded;
        // that case counts as zero rather than failing.
        if (application == null) {
            return 0;
        }

        Set<Long> mobileAppIds = this.metadataCache.getMobileApplicationsByAppId(applicationId);
        // The count is the size of the set of mobile application ids that the cache holds for this
        // application.
        return mobileAppIds.size();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MobileApplication getMobileApplicationById(long mobileApplicationId) {
        MobileApplicationEntity entity = this.mobileApplicationDao.findById(mobileApplicationId);

        // A missing entity, parent application or account yields null before any permission check
        // is made.
        if (entity == null || entity.getApplication() == null || entity.getApplication().getAccount() == null) {
            return null;
        }

        // check priviledges to see if successful or exception is thrown.
        long appId = entity.getApplication().getId();
        long accountId = entity.getApplication().getAccount().getId();
        try {
            this.applicationService.checkPermissionsForApplication(appId, accountId);
        } catch (ServerException e) {
            return null;
        }

        return entity.toDTO();
    }
}
