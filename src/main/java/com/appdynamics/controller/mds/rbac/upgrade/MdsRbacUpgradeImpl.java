package com.appdynamics.controller.mds.rbac.upgrade;

import com.appdynamics.auth.SecurityContextHelper;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.controller.mds.base.upgrade.BaseBridgeUpgrade;
import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;
import com.appdynamics.controller.mds.rbac.MdsRoleResource;
import com.appdynamics.controller.mds.rbac.MdsUserGroupResource;
import com.appdynamics.controller.mds.rbac.MdsUserResource;
import com.appdynamics.controller.mds.rbac.consistency.RbacConsistencyChecker;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Brings the users of the controller into MDS (roles and user groups stay with the controller, as
 * MDS keeps no role store here): a user with no MDS counterpart yet is written there, and the
 * mapping rows are then checked against the controller tables.
 */
@Singleton
public class MdsRbacUpgradeImpl extends BaseBridgeUpgrade<BridgeUpgradeConfiguration> implements MdsRbacUpgrade {

    private static final Logger log = LoggerFactory.getLogger(MdsRbacUpgradeImpl.class);

    private final MdsRoleResource roleResource;
    private final MdsUserGroupResource userGroupResource;
    private final MdsUserResource userResource;
    private final SecurityContextHelper securityContextHelper;

    @Inject
    public MdsRbacUpgradeImpl(SystemTime systemTime, MdsRoleResource roleResource,
                              MdsUserGroupResource userGroupResource, MdsUserResource userResource,
                              SecurityContextHelper securityContextHelper) {
        super(systemTime, null);
        this.roleResource = roleResource;
        this.userGroupResource = userGroupResource;
        this.userResource = userResource;
        this.securityContextHelper = securityContextHelper;
    }

    @Override
    public void upgrade(BridgeUpgradeConfiguration config) {
        long start = systemTime.getSystemTime();
        // The metadata resources ask for the caller, and the upgrade runs without a login.
        securityContextHelper.runAsSystem(() -> {
            logSummary(roleResource.syncAllEntities(false));
            logSummary(userGroupResource.syncAllEntities(false));
            logSummary(userResource.syncAllEntities(false));
            return null;
        });

        boolean consistent = new RbacConsistencyChecker(config).checkConsistency();
        log.info("ID000543 {} done in {} ms, controller and MDS users {}", getUpgradeName(),
                systemTime.getSystemTime() - start, consistent ? "consistent" : "inconsistent");
    }

    private static void logSummary(EntityDataSyncSummary summary) {
        if (summary.getFailedCount() > 0) {
            log.warn("ID000543 {} {} entities could not be written to MDS", summary.getFailedCount(),
                    summary.getEntityType());
        }
    }
}
