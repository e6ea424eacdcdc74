/*
 * Adds a latest request time and a filtered lookup of cached request ids to the snapshot store
 * contract.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;

import java.util.Set;

public interface IRequestMemoryDataStore extends ISnapshotMemoryDataStore
	{
		int getLatestRequestTime ();
		Set<Long> getCachedRequests(RequestSegmentDataFilter filter);
	}
