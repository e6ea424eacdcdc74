/*
 * Feeds process snapshot summaries from incoming SnapshotSummary messages into the shared
 * ProcSnapMemoryDataStore cache, and accepts only messages that carry at least one such summary.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.dis.snapshots.messages.SnapshotSummary;
import com.appdynamics.snapshots.dis.SnapshotSummaryListener;
import com.google.inject.Singleton;

@Singleton
public class ProcSnapMemoryDataStoreListener implements SnapshotSummaryListener {

	@Override
	public void onMessage(SnapshotSummary packet) {
		ProcSnapMemoryDataStore.getMemoryDataStore().addProcSnapshotToCache(packet.getPsdSummariesList());
	}

	@Override
	public boolean isInterestedIn(SnapshotSummary packet) {
		return packet.getPsdSummariesCount() > 0;
	}

	@Override
	public String getName() {
		return "ProcessSnapshotData";
	}

}
