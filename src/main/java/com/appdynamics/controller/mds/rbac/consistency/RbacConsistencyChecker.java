package com.appdynamics.controller.mds.rbac.consistency;

import com.appdynamics.controller.mds.base.consistency.MappingConsistencyChecker;
import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Checks users against their MDS mapping rows. Groups and roles are not checked: MDS keeps no role
 * store in this controller, they stay with the controller only.
 */
public class RbacConsistencyChecker extends MappingConsistencyChecker {

    public RbacConsistencyChecker(BridgeUpgradeConfiguration bridgeUpgradeConfiguration) {
        super(bridgeUpgradeConfiguration);
    }

    @Override
    protected Map<EntityType, String> getCheckedTables() {
        Map<EntityType, String> tables = new LinkedHashMap<>();
        // the users written to the metadata services: the active ones, but for the controller's own system user
        // (the upgrade writes those outside the system account; the root user and the other users the system
        // account gets later are written when they are made)
        tables.put(EntityType.USER, "(select u.id from user u join account a on a.id = u.account_id"
                + " where u.deleted = false and not (a.name = 'system' and u.name = 'system'))");
        return tables;
    }
}
