package com.appdynamics.controller.mds.rbac.consistency;

import com.appdynamics.controller.mds.base.consistency.MappingConsistencyChecker;
import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Checks users, groups and roles against their MDS mapping rows.
 */
public class RbacConsistencyChecker extends MappingConsistencyChecker {

    public RbacConsistencyChecker(BridgeUpgradeConfiguration bridgeUpgradeConfiguration) {
        super(bridgeUpgradeConfiguration);
    }

    @Override
    protected Map<EntityType, String> getCheckedTables() {
        Map<EntityType, String> tables = new LinkedHashMap<>();
        tables.put(EntityType.USER, "user");
        tables.put(EntityType.GROUP, "user_group");
        tables.put(EntityType.ACCOUNT_ROLE, "role");
        return tables;
    }
}
