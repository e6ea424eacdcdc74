/*
 * Local EJB for AgentSpecificInfoPointGathererConfig records. Callers create, update and delete
 * them, look them up by id or by name within an application, and list them or their names per
 * application. It also returns InfoPointObjectPerformanceSummary rows for an application over a
 * TimeRangeSpecifier. Stale entries can be listed per application or for the current account.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.InfoPointObjectPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

@javax.ejb.Local
public interface IInfoPointGathererConfigManager {

	public AgentSpecificInfoPointGathererConfig createInfoPointGathererConfig
		(AgentSpecificInfoPointGathererConfig config) throws IllegalObjectStateException, ServerException;
	public AgentSpecificInfoPointGathererConfig updateInfoPointGathererConfig
	(AgentSpecificInfoPointGathererConfig config) throws ObjectNotFoundException, IllegalObjectStateException, ServerException;
	/**
	 * Declares ObjectNotFoundException, as update does; create declares
	 * IllegalObjectStateException but not ObjectNotFoundException.
	 */
	public void deleteInfoPointGathererConfig(long idOfConfig)
	throws ObjectNotFoundException, ServerException;
	
	public AgentSpecificInfoPointGathererConfig getInfoPointGathererConfigById(long idOfConfig)
	throws ServerException;
	
	/**
	 * A name lookup needs the application id, unlike the lookup by config id above.
	 */
	public AgentSpecificInfoPointGathererConfig getInfoPointGathererConfigByNameForApplication(long applicationId, String name)
	throws ServerException;
	
	public AgentSpecificInfoPointGathererConfig[] getAllInfoPointGathererConfigsForApplication
		(long applicationId)
		throws ServerException;

	public String[] getAllInfoPointGathererConfigNamesForApplication
		(long applicationId)
		throws ServerException;
	
	public InfoPointObjectPerformanceSummary[] getInfoPointObjectPerformanceSummaries
		(long applicationId, TimeRangeSpecifier range)
		throws ServerException;
	
	/**
	 * Takes a boxed Long, unlike the primitive long ids elsewhere here, so the compiler accepts
	 * null; check the implementation before passing it.
	 */
	public AgentSpecificInfoPointGathererConfig[] getStaleInfoPointsByApplication(
			Long applicationId) throws ServerException;

	/**
	 * Account-wide form of getStaleInfoPointsByApplication; it takes no argument, so the
	 * implementation decides which account applies.
	 */
	public AgentSpecificInfoPointGathererConfig[] getStaleInfoPointsForCurrentAccount()
			throws ServerException;

}
