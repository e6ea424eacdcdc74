/*
 * Fetches the flow graph of one distributed snapshot from the snapshotFlowmap service. One method
 * returns it as a MainDashboardGraph, and the other reads the same data as raw JSON and reduces it
 * to node names. Both build the same distributedSnapshotFlow query from six parameters, in the
 * same order, and throw a RuntimeException when the read yields null.
 */
package com.appdynamics.restuiserviceclient.flowmaps;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SnapshotFlowmapUiServiceClient extends AControllerRestServiceClient {
    public SnapshotFlowmapUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "snapshotFlowmap";
    }

    public MainDashboardGraph getDistributedSnapshotFlow(String applicationId, String businessTransactionId,
            String requestGUID, String eventType, String timeRange, String mapId) {

        // Query order is applicationId, businessTransactionId, requestGUID, eventType, timeRange,
        // mapId, and the result is cast to the type of the empty MainDashboardGraph passed with
        // it.
        MainDashboardGraph graph = (MainDashboardGraph) readGetUrl("distributedSnapshotFlow" + "?applicationId=" +
                        applicationId + "&businessTransactionId=" + businessTransactionId + "&requestGUID=" + requestGUID +
                        "&eventType=" +
                        eventType +
                        "&timeRange=" +
                        timeRange +
                        "&mapId=" +
                        mapId,
                new MainDashboardGraph());
        // A null read becomes an exception, so this method never returns null.
        if (graph == null) {
            throw new RuntimeException("Null graph was returned");
        }
        return graph;
    }

    public String[] getNodesInDistributedSnapshotFlow(String applicationId, String businessTransactionId,
            String requestGUID, String eventType, String timeRange, String mapId) {

        // This is the same query string as getDistributedSnapshotFlow, but it is read as a
        // JsonObject so the node list can be walked directly.
        JsonObject mainDashboardGraphJson = (JsonObject) readGetUrl("distributedSnapshotFlow" + "?applicationId=" +
                        applicationId + "&businessTransactionId=" + businessTransactionId + "&requestGUID=" + requestGUID +
                        "&eventType=" + eventType + "&timeRange=" + timeRange + "&mapId=" + mapId,
                new JsonObject());

        if (mainDashboardGraphJson == null) {
            throw new RuntimeException("Null graph was returned");
        }

        // A nodes array must be present; if the key is absent, get returns null and the chained
        // call throws a NullPointerException.
        JsonArray nodesJsonArray = mainDashboardGraphJson.get("nodes").getAsJsonArray();

        // Array order is kept, so nodes [{name:A},{name:B}] give [A, B]; an empty array gives a
        // zero-length result, and a node without a name throws.
        String[] nodes = new String[nodesJsonArray.size()];
        for (int i = 0; i < nodesJsonArray.size(); i++) {

            JsonElement jsonElement = nodesJsonArray.get(i);
            nodes[i] = jsonElement.getAsJsonObject().getAsJsonPrimitive("name").getAsString();
        }

        return nodes;
    }
}
