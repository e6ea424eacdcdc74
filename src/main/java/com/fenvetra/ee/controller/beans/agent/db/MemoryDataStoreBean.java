/*
 * Stateless local EJB that exposes the static refresh and clear operations of MemoryDataStore and
 * the baseline store to container callers. Every method is open to any role and runs with
 * transactions not supported, so the container suspends a caller's transaction while caches
 * reload. The entity manager comes from the base class and each retention period is read from the
 * injected configuration manager at call time, so a changed setting applies on the next refresh.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.baselines.cache.BaselineMemoryDataStore;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.logging.Logger;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * EJB for the MemoryDataStore
 */
@Stateless
@Local(value = IMemoryDataStore.class)
public class MemoryDataStoreBean extends AControllerSessionBean implements IMemoryDataStore {
	private static Logger logger = Logger.getLogger(MemoryDataStoreBean.class.getName());

    @EJB
    private IConfigurationManagerInternal configMgr;

	@PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public void refreshMetricCache(MetricDataFrequency frequency) throws ServerException {
        MemoryDataStore.refreshMetricCache(configMgr, frequency);
	}

    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void refreshBaselineCache() throws ServerException {

        // MemoryDataStore.initializeCaches assigns this Factory's store from the injector.
        BaselineMemoryDataStore.Factory.getMemoryDataStore().refreshCache();

    }

	@PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void refreshRSDAndEventCaches() throws ServerException {
        // The four refreshes run in this fixed order: requests, events, process snapshots, machine
        // snapshots; a ServerException from one propagates and skips those after it.
        MemoryDataStore.refreshRSDCache(this.getEntityManager(), configMgr.getRequestCacheRetentionPeriod(), configMgr.getSnapshotsRetentionPeriod());
        MemoryDataStore.refreshEventsCache(this.getEntityManager(), configMgr.getEventsCacheRetentionPeriod(), configMgr.getEventCountsCacheRetentionPeriod());
        MemoryDataStore.refreshPSDCache(this.getEntityManager(), configMgr.getProcessSnapshotCacheRetentionPeriod(), configMgr.getProcessSnapshotsRetentionPeriod());
        MemoryDataStore.refreshMSDCache(this.getEntityManager(), configMgr.getMachineSnapshotCacheRetentionPeriod(), configMgr.getMachineSnapshotsRetentionPeriod());
    }

    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void clearStore() throws ServerException {
        MemoryDataStore.clearStore();
    }

}
