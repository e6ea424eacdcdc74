/*
 * Adds a retention period read and cache clearing to ArchiveSupport.
 */
package com.fenvetra.ee.controller.beans.agent.db;

public interface ISnapshotMemoryDataStore extends ArchiveSupport
	{	
		int getRetentionPeriod ();
		void clearCache();
	}
