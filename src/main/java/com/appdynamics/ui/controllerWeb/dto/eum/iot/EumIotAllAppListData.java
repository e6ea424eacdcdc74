/*
 * Holds one application row for an IoT app list: its name, key and id, with child rows of
 * per-device-type data.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.iot;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EumIotAllAppListData {
    public String name;
    public String appKey;
    public long appId;
    public List<EumIotAllAppListDeviceData> children;

    public EumIotAllAppListData(String name, String appKey, long appId, List<EumIotAllAppListDeviceData> children) {
        this.name = name;
        this.appKey = appKey;
        this.appId = appId;
        // The list is stored as passed, not copied, so later changes by the caller show here.
        this.children = children;
    }
}
