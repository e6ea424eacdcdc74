/*
 * Builds the application-wide configuration that an agent asks for. For one application id it
 * queries each configuration source with the matching last-seen timestamp from the request, then
 * collects the answers into a single AppWideConfiguration. The instance holds only the
 * collaborators passed to its constructor, so a caller can create one for each request. Two parts
 * depend on the agent version, and for older agents those fields are left unset.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.appdynamics.apm.bt.api.AgentTransactionMatchPointConfigService;
import com.appdynamics.apm.bt.api.AsyncTransactionConfigService;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.IServiceEndpointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IBackendMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IDataGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.rest.controller.request.AgentAppWideConfigurationRequestTimestamps;
import com.fenvetra.ee.rest.controller.request.AppWideConfiguration;
import com.fenvetra.ee.util.version.AgentVersion;

public class AgentAppWideConfigRequestUtil
{

  private final IApplicationManagerInternal applicationManager;
  private final AgentTransactionMatchPointConfigService agentTransactionMatchPointConfigService;
  private final IDataGathererConfigManagerInternal dataGathererConfigMgr;
  private final IInfoPointGathererConfigManagerInternal infoPointGathererConfigMgr;
  private final IBackendMatchPointConfigManagerInternal bmpcMgr;
  private final IServiceEndpointConfigManagerInternal sepMgr;
  private final AsyncTransactionConfigService asyncTransactionConfigService;

  private final static AgentVersion VERSION_3_9_0_0 = new AgentVersion(3, 9, 0, 0);
  private final static AgentVersion VERSION_4_2_0_0 = new AgentVersion(4, 2, 0, 0);

  public AgentAppWideConfigRequestUtil(
      IApplicationManagerInternal applicationManager, AgentTransactionMatchPointConfigService agentTransactionMatchPointConfigService,
      IDataGathererConfigManagerInternal dataGathererConfigMgr,
      IInfoPointGathererConfigManagerInternal infoPointGathererConfigMgr,
      IBackendMatchPointConfigManagerInternal bmpcMgr,
      IServiceEndpointConfigManagerInternal sepMgr,
      AsyncTransactionConfigService asyncTransactionConfigService)
  {
    this.applicationManager = applicationManager;
    this.agentTransactionMatchPointConfigService = agentTransactionMatchPointConfigService;
    this.dataGathererConfigMgr = dataGathererConfigMgr;
    this.infoPointGathererConfigMgr = infoPointGathererConfigMgr;
    this.bmpcMgr = bmpcMgr;
    this.sepMgr = sepMgr;
    this.asyncTransactionConfigService = asyncTransactionConfigService;
  }

  /**
   * The bgid is passed through as the application id to every source. Both timeStamps and
   * agentVersion are dereferenced, so neither may be null.
   */
  public AppWideConfiguration getAppWideConfiguration(long bgid, AgentAppWideConfigurationRequestTimestamps timeStamps, AgentType agentType, AgentVersion agentVersion) throws ServerException {
    AppWideConfiguration configuration = new AppWideConfiguration();

    // When this returns null, the error configuration and the application configuration timestamp
    // keep the values a new AppWideConfiguration starts with.
    ApplicationConfiguration appConfig = applicationManager.getApplicationConfigurationAfterTimestamp(bgid,
        timeStamps.getApplicationConfigurationTimestamp());

    if (appConfig != null)
    {
      configuration.setErrorConfiguration(appConfig.getDotNetErrorConfig());
      configuration.setApplicationConfigurationTimestamp(appConfig.getLastModificationTimestamp());
    }

    configuration.setDataGathererConfigurations(dataGathererConfigMgr
        .getCachedLatestConfigForApplication(bgid, timeStamps.getDataGathererConfigTimestamp()));

    // Only the info point lookup is filtered by agent type.
    configuration.setInfoPointGathererConfigurations(infoPointGathererConfigMgr
        .getCachedLatestConfigForApplication(bgid, timeStamps.getInfoPointGathererConfigTimestamp(), agentType));

    if (agentVersion.greaterOrEqualsTo(VERSION_4_2_0_0)) {
      configuration.setAsyncTransactionConfigurations(asyncTransactionConfigService
          .getLatestAsyncTransactionConfigsForApp(bgid, timeStamps.getAsyncTransactionConfigChangeTimestamp()));
    }

    // Transaction match point configs and custom exit points are keyed by tier, and each uses the
    // tier-keyed timestamp from the request.
    configuration.setTierVsTransactionConfigs(agentTransactionMatchPointConfigService
        .getTransactionMatchPointConfigsForTiersAfterTimestamps(bgid, timeStamps
        .getTierVsTransactionConfigTimestamp()));

    configuration.setTierVsCustomExitPointDefinitions(bmpcMgr.getCachedCustomExitPointConfigs(bgid,
        timeStamps.getTierVsCustomExitPointDefinitionTimestamp()));

    // Service endpoint definitions are added only when the agent version passes the check against
    // 3.9.0.0.
    if (agentVersion.greaterOrEqualsTo(VERSION_3_9_0_0))
    {
      configuration.setTierVsServiceEndpointDefinitionsWrapper(sepMgr.getCachedServiceEndpointDefinitionsForApp(bgid,
          timeStamps.getTierVsServiceEndpointTimestamp()));
    }

    return configuration;
  }
}
