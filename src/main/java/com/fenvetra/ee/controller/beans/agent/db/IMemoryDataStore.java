/*
 * Declares refreshes of the metric cache for a given frequency, the baseline cache and the RSD and
 * event caches, plus clearing the store.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IMemoryDataStore
	{	
		void refreshMetricCache (
				MetricDataFrequency frequency) throws ServerException;	
		void refreshBaselineCache() throws ServerException;
		void refreshRSDAndEventCaches() throws ServerException;
		void clearStore() throws ServerException;
	}
