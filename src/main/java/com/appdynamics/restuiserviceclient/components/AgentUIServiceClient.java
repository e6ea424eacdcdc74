/*
 * Manages agents through the "agent" service: it lists machine and database agents, reads one
 * machine, enables, disables or toggles agents, requests reregistration and reads the status of an
 * agent operation for a node. Reads use readGetUrl with a typed target. Changes use readPostUrl
 * with a null response type because their replies are not used.
 */
package com.appdynamics.restuiserviceclient.components;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AppAgentOperation;
import com.fenvetra.ee.controller.api.dto.MachineAgent;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.dbmon.DBAgentListItem;

import java.util.List;

public class AgentUIServiceClient extends AControllerRestServiceClient {
  public AgentUIServiceClient(ControllerInfo controllerInfo) {
    super(controllerInfo);
  }

  @Override
  public String getServiceUrl() {
    return "agent";
  }

  public List<MachineAgent> getAllMachineAgents() {
    // The TypeReference keeps the generic List element type so Jackson builds MachineAgent
    // objects, not maps.
    List<MachineAgent> machineAgents = readGetUrl("setting/allMachineAgents", new TypeReference<List<MachineAgent>>() {});
    return machineAgents;
  }

  public MachineInstance getMachineInstance(Long id) {
    MachineInstance machineInstance = readGetUrl("setting/machine/" + id, new MachineInstance());
    return machineInstance;
  }

  /**
   * enabledFlag and the enum constant name of entityType go into the query string; the entity ids
   * are sent as the POST body.
   */
  public void toggleMachineAgent(long[] entityIds, boolean enabledFlag, EntityType entityType) {
    readPostUrl("setting/toggleMachineAgentEnable?enabledFlag=" + enabledFlag + "&entityType=" + entityType.name(), entityIds, null);
  }

  public void disableAppServerAgentForNode(long nodeId, boolean disableMonitoring) {
    // The node id is a path segment and disableMonitoring a query flag; nothing is posted as a
    // body.
    readPostUrl("setting/disableAppServerAgentForNode/" + nodeId + "?disableMonitoring=" + disableMonitoring, null, null);
  }

  public void enableAppServerAgentForNode(long nodeId) {
    readPostUrl("setting/enableAppServerAgentForNode/" + nodeId, null, null);
  }
  public void requestAgentReregistration(long nodeId) {
    // A GET is enough to trigger the request here; the reply is ignored.
    readGetUrl("setting/requestAgentReregistration?id=" + nodeId, null);
  }
  public List<DBAgentListItem> getDBAgents(){
    return readGetUrl("setting/getDBAgents", new TypeReference<List<DBAgentListItem>>(){});
  }
  public void requestAppServerAgentReregistrationForNodes(long[] applicationComponentNodeIds) {
    // All node ids travel in one POST body, so a single request covers every node.
    readPostUrl("setting/requestAppServerAgentReregistrationForNodes", applicationComponentNodeIds, null);
  }

  /**
   * Requires exactly one operation for the node: a reply with one operation returns its status,
   * while a reply with none or with two or more throws.
   */
  public AppAgentOperationStatus fetchAgentLogRequestStatus(long nodeId) {
    AppAgentOperationStatus status = null;
    AppAgentOperation[] appAgentOperations = readGetUrl("setting/fetchAppAgentOperations?nodeId=" + nodeId, new AppAgentOperation[]{});
    if(appAgentOperations.length == 1){
      status = appAgentOperations[0].getStatus();
    } else {
      // One message covers both the empty case and the multiple case.
      throw new RuntimeException("Multiple or no app agent operations found");
    }
    return status;
  }
}
