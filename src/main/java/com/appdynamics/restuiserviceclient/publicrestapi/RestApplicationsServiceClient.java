/*
 * Looks up ids in the controller's REST API under the rest base with an empty service path, so
 * each request path starts at applications. Each lookup fetches a whole JSON array, scans it in
 * response order and returns the first match. It returns null when nothing matches or the array is
 * empty, and a null name filter means take the first element. The getAll methods instead copy one
 * field per element into arrays sized to the response.
 */
package com.appdynamics.restuiserviceclient.publicrestapi;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RestApplicationsServiceClient extends AControllerRestServiceClient {


  public RestApplicationsServiceClient(ControllerInfo controllerInfo) {
    super(controllerInfo);
  }

  @Override
  public String getServiceUrl() {
    return "";
  }

  @Override
  public String getBaseUrl() {
    return "rest";
  }

  public String[] getAppInfo(String appName) {
    // Returns {id, name}. When appName is null the name comes from the response; otherwise the
    // argument itself is reused.
    JsonArray applicationsJsonArray = (JsonArray) readGetUrl("applications?output=json", new JsonArray());
    for (JsonElement applicationJsonElement : applicationsJsonArray) {
      if (appName == null) {
        return new String[]{applicationJsonElement.getAsJsonObject().getAsJsonPrimitive("id").getAsString(),
            applicationJsonElement.getAsJsonObject().getAsJsonPrimitive("name").getAsString()};
      } else if (applicationJsonElement.getAsJsonObject().getAsJsonPrimitive("name").getAsString().equals(appName)) {
        return new String[]{applicationJsonElement.getAsJsonObject().getAsJsonPrimitive("id").getAsString(), appName};
      }
    }
    return null;
  }

  public String[][] getAllAppInfo() {
    JsonArray applicationsJsonArray = (JsonArray) readGetUrl("applications?output=json", new JsonArray());
    // Each row is {id, name} in response order, and an empty list yields a zero-length array.
    String[][] allAppInfo = new String[applicationsJsonArray.size()][2];
    for (int i = 0; i < applicationsJsonArray.size(); i++) {
      JsonElement applicationJsonElement = applicationsJsonArray.get(i);
      allAppInfo[i][0] = applicationJsonElement.getAsJsonObject().getAsJsonPrimitive("id").getAsString();
      allAppInfo[i][1] = applicationJsonElement.getAsJsonObject().getAsJsonPrimitive("name").getAsString();
    }
    return allAppInfo;
  }

  public String[] getTierInfo(String appId, String tierName) {
    // Follows the same pattern as getAppInfo over the tiers of appId, returning {id, name}.
    JsonArray tiersJsonArray = (JsonArray) readGetUrl("applications/" + appId + "/tiers?output=json", new JsonArray());
    for (JsonElement tierJsonElement : tiersJsonArray) {
      if (tierName == null) {
        return new String[]{tierJsonElement.getAsJsonObject().getAsJsonPrimitive("id").getAsString(),
            tierJsonElement.getAsJsonObject().getAsJsonPrimitive("name").getAsString()};
      } else if (tierJsonElement.getAsJsonObject().getAsJsonPrimitive("name").getAsString().equals(tierName)) {
        return new String[]{tierJsonElement.getAsJsonObject().getAsJsonPrimitive("id").getAsString(), tierName};
      }
    }
    return null;
  }

  public String[] getSnapshotEntities(String appId, String durationInMins, String guid) {
    // Requests snapshots with time-range-type BEFORE_NOW and durationInMins inserted as given, so
    // "15" gives duration-in-mins=15.
    JsonArray snapshotsJsonArray = (JsonArray) readGetUrl("applications/" + appId + "/request-snapshots?time-range-type=BEFORE_NOW&output=json&duration-in-mins=" + durationInMins, new JsonArray());
    for (JsonElement snapshotJsonElement : snapshotsJsonArray) {
      JsonObject requestSegment = snapshotJsonElement.getAsJsonObject();
      if (guid == null) {
        // Results are ordered as {requestGUID, serverStartTime, businessTransactionId,
        // applicationComponentId, applicationComponentNodeId}. JsonObject.get returns null for an
        // absent member, so a snapshot missing any of these throws NullPointerException.
        String resultGuid = requestSegment.get("requestGUID").getAsString();
        String serverStartTime = requestSegment.get("serverStartTime").getAsString();
        String btId = requestSegment.get("businessTransactionId").getAsString();
        String tierId = requestSegment.get("applicationComponentId").getAsString();
        String nodeId = requestSegment.get("applicationComponentNodeId").getAsString();
        return new String[]{resultGuid, serverStartTime, btId, tierId, nodeId};
      } else if (requestSegment.get("requestGUID").getAsString().equals(guid)) {
        String resultGuid = requestSegment.get("requestGUID").getAsString();
        String serverStartTime = requestSegment.get("serverStartTime").getAsString();
        String btId = requestSegment.get("businessTransactionId").getAsString();
        String tierId = requestSegment.get("applicationComponentId").getAsString();
        String nodeId = requestSegment.get("applicationComponentNodeId").getAsString();
        return new String[]{resultGuid, serverStartTime, btId, tierId, nodeId};
      }
    }
    return null;
  }

  public String getBtId(String appId, String tierId, String btName) {
    JsonArray btJsonArray = (JsonArray) readGetUrl("applications/" + appId + "/business-transactions?output=json", new JsonArray());
    for (JsonElement btJsonElement : btJsonArray) {
      // With a null btName, the first transaction of any tier is returned and tierId is ignored;
      // otherwise both name and tierId must match.
      if (btName == null) {
        return btJsonElement.getAsJsonObject().getAsJsonPrimitive("id").getAsString();
      } else if (btJsonElement.getAsJsonObject().getAsJsonPrimitive("name").getAsString().equals(btName) && btJsonElement.getAsJsonObject().getAsJsonPrimitive("tierId").getAsString().equals(tierId)) {
        return btJsonElement.getAsJsonObject().getAsJsonPrimitive("id").getAsString();
      }
    }
    return null;
  }

  public String getBTIDsStartingAtTier(String appId, String tierId, String btName) {
    JsonArray btJsonArray = (JsonArray) readGetUrl("applications/" + appId + "/business-transactions?output=json", new JsonArray());
    for (JsonElement btJsonElement : btJsonArray) {
      // Unlike getBtId, the tier filter is applied first, so a null btName gives the first
      // transaction on tierId. Only one id is returned, as a single string.
      if (btJsonElement.getAsJsonObject().getAsJsonPrimitive("tierId").getAsString().equals(tierId)) {
        if (btName == null) {
          return btJsonElement.getAsJsonObject().getAsJsonPrimitive("id").getAsString();
        } else if (btJsonElement.getAsJsonObject().getAsJsonPrimitive("name").getAsString().equals(btName)) {
          return btJsonElement.getAsJsonObject().getAsJsonPrimitive("id").getAsString();
        }
      }
    }
    return null;
  }

  public String getBackendIdsForApp(String appId, String backendName) {
    JsonArray backendJsonArray = (JsonArray) readGetUrl("applications/" + appId + "/backends?output=json", new JsonArray());
    for (JsonElement backendJsonElement : backendJsonArray) {
      // A null backendName returns the first backend's id; otherwise the first exact name match is
      // used.
      if (backendName == null) {
        return backendJsonElement.getAsJsonObject().getAsJsonPrimitive("id").getAsString();
      } else if (backendJsonElement.getAsJsonObject().getAsJsonPrimitive("name").getAsString().equals(backendName)) {
        return backendJsonElement.getAsJsonObject().getAsJsonPrimitive("id").getAsString();
      }
    }
    return null;
  }

  public String[] getNodeAndMachineId(String appId, String tierId, String nodeName) {
    // Returns {nodeId, machineId} for the tier's first node, or for the first node named nodeName.
    JsonArray nodeJsonArray = (JsonArray) readGetUrl("applications/" + appId + "/tiers/" + tierId + "/nodes?output=json", new JsonArray());
    for (JsonElement nodeJsonElement : nodeJsonArray) {
      if (nodeName == null) {
        String nodeId = nodeJsonElement.getAsJsonObject().getAsJsonPrimitive("id").getAsString();
        String machineId = nodeJsonElement.getAsJsonObject().getAsJsonPrimitive("machineId").getAsString();
        return new String[]{nodeId, machineId};
      } else if (nodeJsonElement.getAsJsonObject().getAsJsonPrimitive("name").getAsString().equals(nodeName)) {
        String nodeId = nodeJsonElement.getAsJsonObject().getAsJsonPrimitive("id").getAsString();
        String machineId = nodeJsonElement.getAsJsonObject().getAsJsonPrimitive("machineId").getAsString();
        return new String[]{nodeId, machineId};
      }
    }
    return null;
  }

  public String[] getAllNodeIds(String appId) {
    // Uses the application-wide nodes path rather than a tier's, so nodes of every tier are
    // included.
    JsonArray nodeJsonArray = (JsonArray) readGetUrl("applications/" + appId + "/nodes?output=json", new JsonArray());
    String[] allNodeIds = new String[nodeJsonArray.size()];
    for (int i = 0; i < nodeJsonArray.size(); i++) {
      JsonElement nodeJsonElement = nodeJsonArray.get(i);
      // Each element must be an object with a primitive id, or the getAsJsonObject and
      // getAsJsonPrimitive chain throws.
      allNodeIds[i] = nodeJsonElement.getAsJsonObject().getAsJsonPrimitive("id").getAsString();
    }
    return allNodeIds;
  }

  public String[] getAllTierIds(String appId) {
    JsonArray tierJsonArray = (JsonArray) readGetUrl("applications/" + appId + "/tiers?output=json", new JsonArray());
    // Holds one tier id per element in response order; an empty list gives an empty array.
    String[] allTierIds = new String[tierJsonArray.size()];
    for (int i = 0; i < tierJsonArray.size(); i++) {
      JsonElement nodeJsonElement = tierJsonArray.get(i);
      allTierIds[i] = nodeJsonElement.getAsJsonObject().getAsJsonPrimitive("id").getAsString();
    }
    return allTierIds;
  }

  public String getMachineId(String appId, String tierId, String nodeId) {
    // A null or empty nodeId returns null without sending any request.
    if (nodeId == null || nodeId.length() == 0) {
      return null;
    }
    JsonArray nodeJsonArray = (JsonArray) readGetUrl("applications/" + appId + "/tiers/" + tierId + "/nodes?output=json", new JsonArray());
    for (JsonElement nodeJsonElement : nodeJsonArray) {
      String localNodeId = nodeJsonElement.getAsJsonObject().getAsJsonPrimitive("id").getAsString();
      // Matches on node id rather than name and returns that node's machineId.
      if (localNodeId != null && localNodeId.equals(nodeId)) {
        return nodeJsonElement.getAsJsonObject().getAsJsonPrimitive("machineId").getAsString();
      }
    }
    return null;
  }

  public void createEventForApplication(Long appId, String eventType, String severity) {
    // Posts an event with a fixed summary of test1. The severity and eventType values go into the
    // query as given.
    readPostUrl("applications/" + appId + "/events?severity=" + severity + "&summary=test1&eventtype=" + eventType, null, null);
  }
}
