/*
 * Feeds request segment data from incoming SnapshotSummary messages into the shared
 * RequestMemoryDataStore cache, and accepts only messages carrying at least one RSD.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.dis.snapshots.messages.SnapshotSummary;
import com.appdynamics.snapshots.dis.SnapshotSummaryListener;
import com.google.inject.Singleton;

@Singleton
public class RequestMemoryDataStoreListener implements SnapshotSummaryListener {

	@Override
	public void onMessage(SnapshotSummary snapshots) {
		RequestMemoryDataStore.getMemoryDataStore().addToCache(snapshots.getRsdsList());
	}

	@Override
	public boolean isInterestedIn(SnapshotSummary packet) {
		return packet.getRsdsCount() > 0;
	}

	@Override
	public String getName() {
		return "RequestSegmentData";
	}

}
