/*
 * Points the shared mapping consistency check at the controller's account table, so account rows
 * are compared with their MDS mapping rows while the base class does the comparison.
 */
package com.appdynamics.controller.mds.auth.consistency;

import com.appdynamics.controller.mds.base.consistency.MappingConsistencyChecker;
import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Checks the accounts of the controller against their MDS mapping rows.
 */
public class AccountConsistencyChecker extends MappingConsistencyChecker {

    public AccountConsistencyChecker(BridgeUpgradeConfiguration bridgeUpgradeConfiguration) {
        super(bridgeUpgradeConfiguration);
    }

    @Override
    protected Map<EntityType, String> getCheckedTables() {
        // Maps each checked entity type to its controller table; here only ACCOUNT, backed by the
        // account table, is checked.
        Map<EntityType, String> tables = new LinkedHashMap<>();
        tables.put(EntityType.ACCOUNT, "account");
        return tables;
    }
}
