/*
 * Drives the "applicationManagerUiBean" service: it looks up applications and tiers, sets agent
 * properties and instrumentation levels, deletes applications and edits per-business-transaction
 * dev mode node lists. Most name-based methods first call getApplicationIdByName, which throws
 * when the lookup returns null. The dev mode methods also use node and business transaction
 * clients from a new ClientFactory on each call. Both setDevModeConfig and resetDevModeConfig post
 * a node id array to the same "setdevModeConfig/{appId}/{btId}" path.
 */
package com.appdynamics.restuiserviceclient.components;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ClientFactory;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.bt.BusinessTransactionUiServiceClient;
import com.google.common.primitives.Longs;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.InstrumentationLevel;
import com.fenvetra.ee.controller.api.dto.AllApplications;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.DevModeConfigBTEntry;
import com.fenvetra.ee.controller.api.dto.DevModeConfigNodeEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApplicationUiServiceClient extends AControllerRestServiceClient {

  private AppInfraUiServiceClient appInfraUiServiceClient;

  public ApplicationUiServiceClient(ControllerInfo controllerInfo) {
    super(controllerInfo);
  }

  @Override
  public String getServiceUrl() {
    return "applicationManagerUiBean";
  }

  public Application getApplicationByName(String applicationName) {
    Application application = readGetUrl("applicationByName?applicationName=" + applicationName, new Application());
    return application;
  }

  public long getApplicationIdByName(String applicationName) {
    Application application = getApplicationByName(applicationName);
    // A null lookup becomes an exception, so callers always get a real id or a failure.
    if (application == null) {
      throw new RuntimeException("Application " + applicationName + "not found");
    }
    return application.getId();
  }

  public long getTierIdByApplicationComponentName(String applicationName,
                                                  String tierName) {
    long applicationId = getApplicationIdByName(applicationName);
    // Fetches every tier of the application; names are compared with equals, so matching is exact
    // and case-sensitive, and the first match wins.
    ApplicationComponent[] applicationComponents = readGetUrl("applicationComponents/" + applicationId, new ApplicationComponent[] {});
    if (applicationComponents != null) {
       for (ApplicationComponent component : applicationComponents) {
        if (component.getName().equals(tierName))
          return component.getId();
      }
      // Thrown when a reply came back but no tier matched, including an empty array.
      throw new RuntimeException("Tier " + tierName + " not found in application " + applicationName);
    }

    // Thrown only when the tier reply itself is null.
    throw new RuntimeException("No components found in application " + applicationName);
  }

  public boolean setApplicationLevelAgentProperty(String applicationName, String property, String value, String propertyType) {
    // Here the reply is read as an HTTP status code, and all parameters are sent in the query
    // string with no body.
    int statusCode = readPostUrl(
        "setAgentProperty?application="
            + applicationName + "&agent-type=" + AgentType.APP_AGENT.toString()
            + "&name=" + property + "&value=" + value + "&type=" + propertyType, null, null);
    // 204 No Content
    return statusCode == 204;
  }

  public AllApplications getApplicationsAllTypes(){
    AllApplications allApplications = readGetUrl("getApplicationsAllTypes", new AllApplications());
    return allApplications;
  }

  public Application[] getApmApplications() {
    Application[] allApmApplications = readGetUrl("applications", new Application[0]);
    return allApmApplications;
  }

  public void setInstrumentationLevel(String applicationName, InstrumentationLevel level) {
    long applicationId = getApplicationIdByName(applicationName);
    readPostUrl("instrumentationLevel/" + applicationId + "/" + level, null, null);
  }

  public InstrumentationLevel getInstrumentationLevel(String applicationName) {
    long applicationId = getApplicationIdByName(applicationName);
    String instrumentationLevel = readGetUrl("instrumentationLevel/" + applicationId, new String());
    // valueOf throws IllegalArgumentException if the returned text does not match a constant
    // exactly.
    return InstrumentationLevel.valueOf(instrumentationLevel);
  }

  /**
   * Each node name costs one lookup, and the ids keep the order of nodeNames, so duplicate names
   * give duplicate ids. With no node names an empty array is posted. The posted array is also
   * returned.
   */
  public long[] setDevModeConfig(String applicationName, String btName, String tierName, String... nodeNames) {
    long applicationId = getApplicationIdByName(applicationName);
    List<Long> nodeIdsList = new ArrayList<>();
    for(String nodeName : nodeNames) {
      long nodeId = -1;
      nodeId = new ClientFactory().getNodeUiServiceClient().getNodeIdByApplicationComponentName(applicationName, tierName, nodeName);
      nodeIdsList.add(nodeId);
    }
    long[] nodeIds = Longs.toArray(nodeIdsList);

    long btId = getBtId(applicationName, btName);

    readPostUrl("setdevModeConfig/" + applicationId + "/" + btId, nodeIds, null);
    return nodeIds;
  }

  private long getBtId(String applicationName, String btName) {
    BusinessTransactionUiServiceClient btUiServiceClient = new ClientFactory().getBtUiServiceClient();
    long btId = btUiServiceClient.getBtId(applicationName, btName);
    return btId;
  }

  /**
   * Keeps the nodes that are enabled now, minus the named ones, and posts that list. For example,
   * enabled nodes 1, 2 and 3 with nodeNames resolving to 2 post [1, 3] and return [2]. If the
   * business transaction has no dev mode entry, an empty array is posted.
   */
  public long[] resetDevModeConfig(String applicationName, String btName, String tierName, String... nodeNames) {
    long applicationId = getApplicationIdByName(applicationName);
    DevModeConfigBTEntry btEntry = getDevModeConfigForBT(applicationName, btName);
    DevModeConfigNodeEntry[] nodeEntries = btEntry == null ? new DevModeConfigNodeEntry[0] : btEntry.getChildren();
    List<Long> disableNodeIdsList = new ArrayList<>();
    for(String nodeName : nodeNames) {
      long nodeId = -1;
      nodeId = new ClientFactory().getNodeUiServiceClient().getNodeIdByApplicationComponentName(applicationName, tierName, nodeName);
      disableNodeIdsList.add(nodeId);
    }
    List<Long> enabledNodeIdsList = new ArrayList<>();
    for (DevModeConfigNodeEntry nodeEntry:nodeEntries){
      // keep enabled nodes that are not being disabled
      if (nodeEntry.isEnabled() && !disableNodeIdsList.contains(nodeEntry.getId())) {
        enabledNodeIdsList.add(nodeEntry.getId());
      }
    }
    long[] nodeIds = Longs.toArray(enabledNodeIdsList);
    long[] disableNodeIds = Longs.toArray(disableNodeIdsList);

    long btId = getBtId(applicationName, btName);

    readPostUrl("setdevModeConfig/" + applicationId + "/" + btId, nodeIds, null);
    return disableNodeIds;
  }

  /**
   * Returns null when the business transaction has no dev mode entry, while
   * getOriginatingNodesForBT returns an empty set in that case, so callers must handle both. The
   * set removes repeated tier names across nodes.
   */
  public Set<String> getOriginatingTiersForBT(String applicationName, String btName) {
    Set<String> tierNames = new HashSet<>();
    DevModeConfigBTEntry btEntry = getDevModeConfigForBT(applicationName, btName);
    if(btEntry == null) {
      return null;
    }
    DevModeConfigNodeEntry[] nodeEntries = btEntry.getChildren();
    for(DevModeConfigNodeEntry nodeEntry : nodeEntries) {
      tierNames.add(nodeEntry.getComponentName());
    }
    return tierNames;
  }

  public Set<String> getOriginatingNodesForBT(String applicationName, String btName) {
    Set<String> nodeNames = new HashSet<>();
    DevModeConfigBTEntry btEntry = getDevModeConfigForBT(applicationName, btName);
    if (btEntry == null) {
      return nodeNames;
    }
    DevModeConfigNodeEntry[] nodeEntries = btEntry.getChildren();
    for(DevModeConfigNodeEntry nodeEntry : nodeEntries) {
      nodeNames.add(nodeEntry.getName());
    }
    return nodeNames;
  }
  public void deleteApplicationByName(String applicationName) {
    readPostUrl("delete/"+applicationName, null, null);
  }

  /**
   * The list is fetched once, then one delete is sent per application by name; if a delete throws,
   * the later applications stay in place.
   */
  public void deleteAllAPMApplications() {
    Application[] applications = getApmApplications();
    for (Application application: applications) {
      deleteApplicationByName(application.getName());
    }
  }

  public ApplicationComponent[] getAllApplicationComponents(long applicationId) {

    return readGetUrl("applicationComponents/" + applicationId, new ApplicationComponent[] {});
  }

  /**
   * Costs an id lookup plus one GET on every call, and each dev mode helper repeats both.
   */
  private DevModeConfigBTEntry[] getDevModeConfig(String applicationName) {
    long applicationId = getApplicationIdByName(applicationName);
    DevModeConfigBTEntry[] devModeConfigs = readGetUrl("getDevModeConfig/" + applicationId, new DevModeConfigBTEntry[0]);
    return devModeConfigs;
  }

  /**
   * Matches the business transaction name exactly; null means the transaction has no dev mode
   * entry.
   */
  private DevModeConfigBTEntry getDevModeConfigForBT(String applicationName, String btName) {
    DevModeConfigBTEntry[] devModeConfigs = getDevModeConfig(applicationName);
    for(DevModeConfigBTEntry config : devModeConfigs) {
      if(config.getName().equals(btName)) {
        return config;
      }
    }
    return null;
  }
}
