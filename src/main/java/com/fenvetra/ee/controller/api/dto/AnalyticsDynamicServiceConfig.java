/*
 * Holds the settings for an analytics dynamic service as six position-numbered fields: a
 * timestamp, flags for enabled, agentless and auto data collection, an event service URL and a
 * global account name. Every field has a plain getter and setter, and toString prints all six.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

@AS3CodeGen(exclude = true)
@GenProto
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsDynamicServiceConfig implements SingularitySerializable {
    /**
     * serialVersionUID is marked IgnoreProtoGen and carries no position, so positions 1 to 6 cover
     * only the data fields.
     */
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    @FieldPosition(1)
    private long analyticsDynamicServiceConfigTimestamp;
    @FieldPosition(2)
    private boolean enabled;
    @FieldPosition(3)
    private boolean agentless;
    @FieldPosition(4)
    private String eventServiceURL;
    @FieldPosition(5)
    private boolean autoDataCollection;
    @FieldPosition(6)
    private String globalAccountName;

    public long getAnalyticsDynamicServiceConfigTimestamp() {
        return analyticsDynamicServiceConfigTimestamp;
    }

    public void setAnalyticsDynamicServiceConfigTimestamp(long analyticsDynamicServiceConfigTimestamp) {
        this.analyticsDynamicServiceConfigTimestamp = analyticsDynamicServiceConfigTimestamp;
    }

    /**
     * Boolean getters use the get prefix rather than is. Jackson accepts both for a boolean, so
     * the property names stay enabled, agentless and autoDataCollection.
     */
    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getAgentless() {
        return agentless;
    }

    public void setAgentless(boolean agentless) {
        this.agentless = agentless;
    }

    public String getEventServiceURL() {
        return eventServiceURL;
    }

    public void setEventServiceURL(String eventServiceURL) {
        this.eventServiceURL = eventServiceURL;
    }

    public boolean getAutoDataCollection() {
        return autoDataCollection;
    }

    public void setAutoDataCollection(boolean autoDataCollection) {
        this.autoDataCollection = autoDataCollection;
    }

    public String getGlobalAccountName() {
        return globalAccountName;
    }

    public void setGlobalAccountName(String globalAccountName) {
        this.globalAccountName = globalAccountName;
    }

    /**
     * Prints the fields in position order, 1 through 6. agentless carries the label (**not in
     * use**), so any code that parses this text must expect that label.
     */
    @Override
    public String toString() {
        return "AnalyticsDynamicServiceConfig{" +
                "analyticsDynamicServiceConfigTimestamp=" + analyticsDynamicServiceConfigTimestamp +
                ", enabled=" + enabled +
                ", agentless(**not in use**)=" + agentless +
                ", eventServiceURL =" + eventServiceURL +
                ", autoDataCollection=" + autoDataCollection +
                ", globalAccountName=" + globalAccountName +
                '}';
    }
}
