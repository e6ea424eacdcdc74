/*
 * Pairs an application's information point configurations with a change time, as a serializable
 * value filled through setters.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.InfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The information point configurations of an application, with the time they last changed.
 */
public class InfoPointGathererConfigs implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    private long timestamp;
    /**
     * Starts as an empty ArrayList. The setter stores the given collection by reference, including
     * null, so the getter may return null after a setter call.
     */
    private Collection<InfoPointGathererConfig> infoPointGathererConfigs = new ArrayList<>();

    public InfoPointGathererConfigs() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Collection<InfoPointGathererConfig> getInfoPointGathererConfigs() {
        return infoPointGathererConfigs;
    }

    public void setInfoPointGathererConfigs(Collection<InfoPointGathererConfig> infoPointGathererConfigs) {
        this.infoPointGathererConfigs = infoPointGathererConfigs;
    }

    @Override
    public String toString() {
        return "InfoPointGathererConfigs{" + "timestamp=" + timestamp + ", " + "infoPointGathererConfigs=" + infoPointGathererConfigs + "}";
    }
}
