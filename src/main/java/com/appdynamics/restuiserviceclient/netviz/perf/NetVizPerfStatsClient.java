/*
 * Reads two maps of named Long values from the netviz/testperf service, one from its stats path
 * and one from entitycount. Each goes through the inherited readGetUrl with a Jackson
 * TypeReference and an unchecked cast to Map<String, Long>. The class keeps no state of its own
 * beyond what the base client holds.
 */
package com.appdynamics.restuiserviceclient.netviz.perf;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

public class NetVizPerfStatsClient extends AControllerRestServiceClient {

  public NetVizPerfStatsClient(ControllerInfo controllerInfo) {
    super(controllerInfo);
  }

  @Override
  public String getServiceUrl() {
    return "netviz/testperf";
  }

  @Override
  protected String getBaseUrl() {
    return "";
  }

  public Map<String, Long> getNetVizPerfStats() {
    Object object = readGetUrl("stats",
        new TypeReference<Map<String, Long>>() {
        });
    return ((Map<String, Long>) object);
  }

  public Map<String, Long> getEntityCount() {
    Object object = readGetUrl("entitycount",
        new TypeReference<Map<String, Long>>() {
        });
    return ((Map<String, Long>) object);
  }

}
