/*
 * Supplies the map from entity type to controller table that the inherited mapping checker asks
 * for through getCheckedTables. It covers the five topology types.
 */
package com.appdynamics.controller.mds.topology.consistency;

import com.appdynamics.controller.mds.base.consistency.MappingConsistencyChecker;
import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Checks applications, tiers, nodes, machines and business transactions against their MDS mapping rows.
 */
public class TopologyConsistencyChecker extends MappingConsistencyChecker {

    public TopologyConsistencyChecker(BridgeUpgradeConfiguration bridgeUpgradeConfiguration) {
        super(bridgeUpgradeConfiguration);
    }

    @Override
    protected Map<EntityType, String> getCheckedTables() {
        // LinkedHashMap keeps insertion order, so iteration sees applications first, then tiers,
        // nodes, machines and business transactions. A new map is built on each call.
        Map<EntityType, String> tables = new LinkedHashMap<>();
        tables.put(EntityType.APPLICATION, "application");
        tables.put(EntityType.APPLICATION_COMPONENT, "application_component");
        tables.put(EntityType.APPLICATION_COMPONENT_NODE, "application_component_node");
        tables.put(EntityType.MACHINE_INSTANCE, "machine_instance");
        tables.put(EntityType.BUSINESS_TRANSACTION, "business_transaction");
        return tables;
    }
}
