package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;

/*
 * This class maintains a local cache of infopoint configurations
 * together with the time they were last set.
 */
public class InfoPointConfigsCache {

	//The cached configurations
    private AgentSpecificInfoPointGathererConfig[] allConfigs;

    //The time at which configurations were last set inside this instance.
    private long timestamp;

    public AgentSpecificInfoPointGathererConfig[] getAllConfigs() {
		return allConfigs;
	}

	public void setAllConfigs(AgentSpecificInfoPointGathererConfig[] allConfigs) {
		this.allConfigs = allConfigs;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
