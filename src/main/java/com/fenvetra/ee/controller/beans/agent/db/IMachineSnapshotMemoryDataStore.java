/*
 * Extends the snapshot store contract for machine snapshots with removal by id, caching a summary,
 * filtered lookup of cached ids, the latest snapshot time and dumping the cache to a writer.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.agent.api.AgentAPI;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotFilter;

import java.io.PrintWriter;
import java.util.Set;

public interface IMachineSnapshotMemoryDataStore extends ISnapshotMemoryDataStore
	{
	
		void removeSnapshot(long snapshotId);
	
		void addSnapshotToCache(AgentAPI.MachineSnapshotDataSummary snapshotSummary);
		
		Set<Long> getCachedSnapshotIds(MachineSnapshotFilter filter);
		
		int getLatestSnapshotTime();
		
		void dumpCache(MachineSnapshotFilter filter, PrintWriter console);
		
	}
