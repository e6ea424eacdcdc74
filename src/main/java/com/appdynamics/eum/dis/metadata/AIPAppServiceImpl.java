/*
 * Serves EUM application lookups from two cache-backed entity stores and registers mobile
 * applications through the controller's mobile application manager. Both stores are built in the
 * constructor from named caches, and findEumAppById and findById read the same by-id store.
 * Registration failures reach callers as AIPServiceException.
 */
package com.appdynamics.eum.dis.metadata;

import com.appdynamics.dis.caching.CacheName;
import com.appdynamics.dis.metadata.EntityStore;
import com.appdynamics.dis.metadata.EntityStoreFactory;
import com.appdynamics.dis.metrics.Application;
import com.appdynamics.eum.dis.metadata.api.AIPAppService;
import com.appdynamics.eum.dis.metadata.api.AIPServiceException;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;

import java.util.List;

public class AIPAppServiceImpl implements AIPAppService {

    private final EntityStore<Integer, Application> eumAppByIdStore;
    /**
     * Keyed by a String: findAllEumEnabledApps passes controllerId both as the scope and as the
     * key, so each controller has one list entry.
     */
    private final EntityStore<String, List<Application>> allEumAppsByBackendIdStore;
    private final IMobileApplicationManagerInternal mobileAppMgr;

    @Override
    public Optional<Application> findEumAppById(String controllerId, int appId) {
        return eumAppByIdStore.find(controllerId, appId);
    }

    @Inject
    public AIPAppServiceImpl(EntityStoreFactory<Integer, Application> appByIdStoreFactory,
                             EntityStoreFactory<String, List<Application>> allEumAppsByBackendIdStoreFactory,
                             IMobileApplicationManagerInternal mobileAppMgr) {
        this.eumAppByIdStore = appByIdStoreFactory.build(CacheName.EUM_APP_BY_APP_ID);
        this.allEumAppsByBackendIdStore = allEumAppsByBackendIdStoreFactory.build(CacheName.ALL_EUM_APPS_BY_BACKEND_ID);
        this.mobileAppMgr = mobileAppMgr;
    }

    @Override
    public Optional<Application> findById(String controllerId, int appId) {
        return eumAppByIdStore.find(controllerId, appId);
    }

    @Override
    public Optional<List<Application>> findAllEumEnabledApps(String controllerId) {
        return allEumAppsByBackendIdStore.find(controllerId, controllerId);
    }

    @Override
    public long registerMobileApp(String controllerId, String accountName, String accountKey, long applicationId, String internalName, String platformAsString, String displayName) throws AIPServiceException {
        try {
            // The manager returns the new mobile application id, and this method returns it
            // unchanged.
            long mobileAppId = mobileAppMgr.helpRegisterMobileApplication(applicationId,internalName,platformAsString,displayName);
            return mobileAppId;
        } catch (ServerException e) {
            // The message includes internalName, and the wrapped cause is the ServerException's
            // own cause, not the ServerException itself.
            throw new AIPServiceException("Failed to register mobile app: "+internalName,e.getCause());
        }
    }

}
