/*
 * Local-style interface for a cache of backend resolution configuration keyed by application id.
 * It answers agent lookups in two forms, and extends the application cache refresher so the cache
 * can be refreshed through that shared contract.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;
import com.fenvetra.ee.rest.controller.request.AppAgentExitCallInfo;
import com.fenvetra.ee.rest.controller.request.MachinesIPPortConfig;

import java.util.Set;

/**
 * Annotated so that AS3 code generation skips this interface.
 */
@AS3CodeGen(exclude = true)
public interface BackendConfigCacheService extends IApplicationCacheRefresher {

	public void setNewAgentBackendResolutionEnabled(boolean newAgentBackendResolutionEnabled);

	public boolean doesBackendResolutionConfigExistsInCache(Long appId);

	/**
	 * Takes the backend ids the agent wants resolved plus the reporting node's machine, id and
	 * configuration timestamp, whereas the OldWay lookup below takes no backend ids.
	 */
	public AppAgentExitCallInfo getResolvedBackendConfigFromCacheNewWay(long[] backendIdsToResolve, long machineId,
			long componentNodeId, long configurationTimeStamp, boolean useTierConfigs) throws ServerException;

	/**
	 * Returns MachinesIPPortConfig rather than AppAgentExitCallInfo, so the two lookups give
	 * callers different result types.
	 */
	public MachinesIPPortConfig getResolvedBackendConfigFromCacheOldWay(long machineId, long componentNodeId, long configurationTimeStamp) throws ServerException;

	/**
	 * Takes and returns a boxed Boolean, so null is a possible argument and result.
	 */
	public Boolean setTierSpecificBackendResolutionConfigSentToAgents(Boolean sendToAgents) throws IllegalOperationException;

	public void reportMetrics();

	/**
	 * Receives one entity class and a set of its ids, so one call covers a batch of objects of a
	 * single type.
	 */
	public void onBeforeDelete(Class<? extends APersistentObject> entityClass, Set<Long> ids);

}
