/*
 * Holds one per-device-type row of an IoT app list: device count, event and network-request
 * counts, average request duration, and the owning app's key, id and container name. Fields are
 * public and are written either directly or through the full constructor.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.iot;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EumIotAllAppListDeviceData {
    public String deviceType;
    public long numOfDevices;
    public String appKey;
    public long appId;
    public long numOfEvents;
    public long numOfNetworkRequests;
    public double avgNetworkRequestDuration;
    public String containerAppName;

    /**
     * Leaves every string null and every number zero until the public fields are set.
     */
    public EumIotAllAppListDeviceData() {
    }

    public EumIotAllAppListDeviceData(String deviceType, long numOfDevices, String appKey, long appId, long numOfEvents, long numOfNetworkRequests, double avgNetworkRequestDuration, String containerAppName) {
        this.deviceType = deviceType;
        this.numOfDevices = numOfDevices;
        this.appKey = appKey;
        this.appId = appId;
        this.numOfEvents = numOfEvents;
        this.numOfNetworkRequests = numOfNetworkRequests;
        this.avgNetworkRequestDuration = avgNetworkRequestDuration;
        this.containerAppName = containerAppName;
    }
}
