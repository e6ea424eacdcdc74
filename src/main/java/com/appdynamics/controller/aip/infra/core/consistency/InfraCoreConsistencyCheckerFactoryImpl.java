/*
 * Produces a MappingConsistencyChecker for a given bridge upgrade configuration, narrowed by an
 * anonymous subclass to check one entity type against one table.
 */
package com.appdynamics.controller.aip.infra.core.consistency;

import com.appdynamics.controller.mds.base.consistency.ConsistencyChecker;
import com.appdynamics.controller.mds.base.consistency.MappingConsistencyChecker;
import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.Collections;
import java.util.Map;

/**
 * Creates the checker of the infrastructure servers (SIM machines) against their MDS mapping
 * rows.
 */
@Singleton
public class InfraCoreConsistencyCheckerFactoryImpl implements InfraCoreConsistencyCheckerFactory {

    @Override
    public ConsistencyChecker create(BridgeUpgradeConfiguration bridgeUpgradeConfiguration) {
        // Each call builds a new checker, even though the factory itself is a singleton.
        return new MappingConsistencyChecker(bridgeUpgradeConfiguration) {
            @Override
            protected Map<EntityType, String> getCheckedTables() {
                // The only checked pair maps SIM_MACHINE to the sim_machine table; the singleton
                // map is immutable, so checking more entity types means returning a larger map
                // here.
                return Collections.singletonMap(EntityType.SIM_MACHINE, "sim_machine");
            }
        };
    }
}
