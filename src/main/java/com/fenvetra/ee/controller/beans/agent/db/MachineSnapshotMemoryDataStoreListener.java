/*
 * Receives snapshot summary messages, accepts only those carrying at least one machine snapshot
 * summary, and passes their summary list to the single MachineSnapshotMemoryDataStore cache.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.dis.snapshots.messages.SnapshotSummary;
import com.appdynamics.snapshots.dis.SnapshotSummaryListener;
import com.google.inject.Singleton;

@Singleton
public class MachineSnapshotMemoryDataStoreListener implements SnapshotSummaryListener {

    @Override
    public void onMessage(SnapshotSummary packet) {
        MachineSnapshotMemoryDataStore.getMemoryDataStore().addSnapshotToCache(packet.getMsdSummariesList());
    }

    @Override
    public boolean isInterestedIn(SnapshotSummary packet) {
        return packet.getMsdSummariesCount() > 0;
    }

    @Override
    public String getName() {
        return "MachineSnapshotData";
    }
}
