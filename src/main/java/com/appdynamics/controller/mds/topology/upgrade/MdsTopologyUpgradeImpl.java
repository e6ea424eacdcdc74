/*
 * Runs the copy of controller topology into MDS and then reports whether the two sides agree.
 * upgrade syncs machines, applications, tiers and nodes through their dual-write resources, then
 * creates the business transactions that have no MDS GUID yet, all inside a system security
 * context. The consistency check and the timing log follow outside that context. The order
 * matters: tiers need their application mapped and nodes need their tier mapped, and those
 * resources throw for an unmapped parent.
 */
package com.appdynamics.controller.mds.topology.upgrade;

import com.appdynamics.auth.SecurityContextHelper;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.base.upgrade.BaseBridgeUpgrade;
import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;
import com.appdynamics.controller.mds.topology.BusinessTransactionEntityLoader;
import com.appdynamics.controller.mds.topology.MdsApplicationDualWriteResource;
import com.appdynamics.controller.mds.topology.MdsBusinessTransactionDualWriteResource;
import com.appdynamics.controller.mds.topology.MdsMachineDualWriteResource;
import com.appdynamics.controller.mds.topology.MdsNodeDualWriteResource;
import com.appdynamics.controller.mds.topology.MdsTierDualWriteResource;
import com.appdynamics.controller.mds.topology.consistency.TopologyConsistencyChecker;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Brings the topology of the controller into MDS: machines, applications, tiers, nodes and business
 * transactions that have no MDS counterpart yet are written there, parents before children, and the
 * mapping rows are then checked against the controller tables.
 */
@Singleton
public class MdsTopologyUpgradeImpl extends BaseBridgeUpgrade<BridgeUpgradeConfiguration> implements MdsTopologyUpgrade {

    private static final Logger log = LoggerFactory.getLogger(MdsTopologyUpgradeImpl.class);

    private final MdsMachineDualWriteResource machineResource;
    private final MdsApplicationDualWriteResource applicationResource;
    private final MdsTierDualWriteResource tierResource;
    private final MdsNodeDualWriteResource nodeResource;
    private final MdsBusinessTransactionDualWriteResource businessTransactionResource;
    private final BusinessTransactionEntityLoader businessTransactionEntityLoader;
    private final MdsMappingRowManager mdsMappingRowManager;
    private final SecurityContextHelper securityContextHelper;

    @Inject
    public MdsTopologyUpgradeImpl(SystemTime systemTime,
                                  MdsMachineDualWriteResource machineResource,
                                  MdsApplicationDualWriteResource applicationResource,
                                  MdsTierDualWriteResource tierResource,
                                  MdsNodeDualWriteResource nodeResource,
                                  MdsBusinessTransactionDualWriteResource businessTransactionResource,
                                  BusinessTransactionEntityLoader businessTransactionEntityLoader,
                                  MdsMappingRowManager mdsMappingRowManager,
                                  SecurityContextHelper securityContextHelper) {
        // The clock is kept by the base class; upgrade reads it through the inherited systemTime
        // field.
        super(systemTime, null);
        this.machineResource = machineResource;
        this.applicationResource = applicationResource;
        this.tierResource = tierResource;
        this.nodeResource = nodeResource;
        this.businessTransactionResource = businessTransactionResource;
        this.businessTransactionEntityLoader = businessTransactionEntityLoader;
        this.mdsMappingRowManager = mdsMappingRowManager;
        this.securityContextHelper = securityContextHelper;
    }

    @Override
    public void upgrade(BridgeUpgradeConfiguration config) {
        // Timing starts before the sync and is read again after the consistency check, so the
        // logged duration covers both.
        long start = systemTime.getSystemTime();
        // The metadata resources ask for the caller, and the upgrade runs without a login.
        securityContextHelper.runAsSystem(() -> {
            // All four syncs pass false for forceUpdate. Running machines, applications, tiers and
            // then nodes puts each parent's mapping in place before its children are built.
            machineResource.syncAllEntities(false);
            applicationResource.syncAllEntities(false);
            tierResource.syncAllEntities(false);
            nodeResource.syncAllEntities(false);
            // Business transactions use the local loop instead of syncAllEntities, so only missing
            // ones are created and existing ones are never updated.
            syncBusinessTransactions();
            // runAsSystem takes a value-returning lambda, so null is returned only to complete it.
            return null;
        });

        // The checker runs once the sync is over. Its verdict is only logged, so an inconsistent
        // result does not fail the upgrade.
        boolean consistent = new TopologyConsistencyChecker(config).checkConsistency();
        log.info("ID000543 {} done in {} ms, controller and MDS topology {}", getUpgradeName(),
                systemTime.getSystemTime() - start, consistent ? "consistent" : "inconsistent");
    }

    private void syncBusinessTransactions() {
        // Example: with 10 IDs of which 3 are already mapped, 7 are loaded. If one of those
        // throws, 6 are created, the loop carries on, and the summary reports 1.
        int failed = 0;
        for (Long btId : businessTransactionEntityLoader.getAllIds()) {
            // An existing GUID means the business transaction is already in MDS. Skipping it means
            // a rerun writes only what is still missing.
            if (mdsMappingRowManager.getMdsGuidForEntity(EntityType.BUSINESS_TRANSACTION, btId) != null) {
                continue;
            }
            try {
                BusinessTransaction bt = businessTransactionEntityLoader.getById(btId);
                // An ID whose business transaction no longer loads is skipped and does not count
                // as a failure.
                if (bt != null) {
                    businessTransactionResource.createMdsEntity(bt);
                }
            } catch (RuntimeException e) {
                // Only RuntimeExceptions are caught. Each one is counted and logged with its ID
                // and stack trace, and the loop moves on to the next ID.
                failed++;
                log.warn("ID000543 Failed to write business transaction {} to MDS", btId, e);
            }
        }
        if (failed > 0) {
            log.warn("ID000543 {} business transactions could not be written to MDS", failed);
        }
    }
}
