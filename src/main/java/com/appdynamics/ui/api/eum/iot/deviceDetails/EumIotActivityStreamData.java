package com.appdynamics.ui.api.eum.iot.deviceDetails;

import com.appdynamics.ui.api.eum.common.EumBusinessTransaction;
import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

/**
 * Data from the Activity Stream for a particular IoT device
 */

@UiCodeGen
@TSCodeGen(exclude = true)
public class EumIotActivityStreamData {
    /**
     * Duration of the Activity Stream
     */
    public long activityStreamDuration;
    /**
     * Start time of the Activity Stream
     */
    public long activityStreamStartTime;
    public long lastUpdated;

    public String deviceType;
    public String deviceName;
    public String firmwareVersion;
    public String hardwareVersion;
    public String operatingSystemVersion;
    public String softwareVersion;

    public List<IotGraphField> graphOptions;
    /**
     * May hold ErrorWaterfallElement or other subclasses. Each element carries its own sub-type in
     * type.
     */
    public WaterfallElement[] waterfallElements;
    public List<String> waterfallElementTypes;

    /**
     * Uses the same EumBusinessTransaction type as EumIotActivityStreamBtData.
     */
    public List<EumBusinessTransaction> btData;
}
