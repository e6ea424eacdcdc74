package com.appdynamics.ui.api.eum.iot.deviceDetails;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A Graph field for IoT Analytics
 */

@UiCodeGen
public class IotGraphField {
    /**
     * Used both in the graph options of the activity stream and as the field of a device graph
     * query.
     */
    public String fieldName;
}
