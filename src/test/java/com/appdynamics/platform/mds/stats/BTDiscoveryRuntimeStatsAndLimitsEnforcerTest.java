/*
 * Fills account 7 to its session limit across two applications, removes one application and one of
 * its sessions, then adds a session for a third application, which must not throw.
 */
package com.appdynamics.platform.mds.stats;

import org.testng.annotations.Test;

public class BTDiscoveryRuntimeStatsAndLimitsEnforcerTest {

    @Test
    public void testSessionsOfRemovedApplicationFreeTheAccount() throws Exception {
        BTDiscoveryRuntimeStatsAndLimitsEnforcer enforcer = new BTDiscoveryRuntimeStatsAndLimitsEnforcer();
        for (long appId = 1; appId <= 2; appId++) {
            for (int i = 0; i < BTDiscoveryRuntimeStatsAndLimitsEnforcer.MAX_SESSIONS_PER_APPLICATION; i++) {
                // Each array gives the account id 7 followed by an application id, in the same
                // shape the removal call below uses.
                enforcer.updateStatsOnObjectAddition(new Object[] {7L, appId});
            }
        }
        enforcer.updateStatsOnApplicationRemoval(1L);
        enforcer.updateStatsOnObjectRemoval(new Object[] {7L, 1L});

        // The account is below its limit again, so a session of another application is allowed.
        enforcer.updateStatsOnObjectAddition(new Object[] {7L, 3L});
    }
}
