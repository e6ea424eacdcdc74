/*
 * Runs the auth part of the MDS bridge upgrade. As the system identity, it syncs accounts, then
 * LDAP configurations, then SAML configurations through their dual-write resources, writing only
 * entities that lack a mapping row. Failures within each type are logged as warnings rather than
 * thrown. Afterwards it checks the account mapping rows against the account table and logs the
 * outcome with the time taken in milliseconds.
 */
package com.appdynamics.controller.mds.auth.upgrade;

import com.appdynamics.auth.SecurityContextHelper;
import com.appdynamics.controller.mds.auth.MdsAccountDualWriteResource;
import com.appdynamics.controller.mds.auth.MdsLdapConfigDualWriteResource;
import com.appdynamics.controller.mds.auth.MdsSamlConfigDualWriteResource;
import com.appdynamics.controller.mds.auth.consistency.AccountConsistencyChecker;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.controller.mds.base.upgrade.BaseBridgeUpgrade;
import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Brings the accounts of the controller and their LDAP and SAML settings into the auth service:
 * what has no MDS counterpart yet is written there, accounts first, and the account mapping rows
 * are then checked against the controller tables.
 */
@Singleton
public class MdsAuthUpgradeImpl extends BaseBridgeUpgrade<BridgeUpgradeConfiguration> implements MdsAuthUpgrade {

    private static final Logger log = LoggerFactory.getLogger(MdsAuthUpgradeImpl.class);

    private final MdsAccountDualWriteResource accountResource;
    private final MdsLdapConfigDualWriteResource ldapConfigResource;
    private final MdsSamlConfigDualWriteResource samlConfigResource;
    private final SecurityContextHelper securityContextHelper;

    @Inject
    public MdsAuthUpgradeImpl(SystemTime systemTime, MdsAccountDualWriteResource accountResource,
                              MdsLdapConfigDualWriteResource ldapConfigResource,
                              MdsSamlConfigDualWriteResource samlConfigResource,
                              SecurityContextHelper securityContextHelper) {
        super(systemTime, null);
        this.accountResource = accountResource;
        this.ldapConfigResource = ldapConfigResource;
        this.samlConfigResource = samlConfigResource;
        this.securityContextHelper = securityContextHelper;
    }

    @Override
    public void upgrade(BridgeUpgradeConfiguration config) {
        // Taken before the syncs, so the logged time covers both the writes and the consistency
        // check.
        long start = systemTime.getSystemTime();
        // The metadata resources ask for the caller, and the upgrade runs without a login.
        securityContextHelper.runAsSystem(() -> {
            // forceUpdate is false, so entities already mapped are left untouched and a repeated
            // run writes only new ones.
            logSummary(accountResource.syncAllEntities(false));
            logSummary(ldapConfigResource.syncAllEntities(false));
            logSummary(samlConfigResource.syncAllEntities(false));
            return null;
        });

        // The check runs outside the system context, and its result is only logged; an
        // inconsistent outcome does not fail the upgrade.
        boolean consistent = new AccountConsistencyChecker(config).checkConsistency();
        log.info("ID000543 {} done in {} ms, controller and MDS accounts {}", getUpgradeName(),
                systemTime.getSystemTime() - start, consistent ? "consistent" : "inconsistent");
    }

    /**
     * Only failures are logged here; the counts of synced entities are logged by the base sync
     * loop.
     */
    private static void logSummary(EntityDataSyncSummary summary) {
        if (summary.getFailedCount() > 0) {
            log.warn("ID000543 {} {} entities could not be written to MDS", summary.getFailedCount(),
                    summary.getEntityType());
        }
    }
}
