/*
 * Request parameters for fetching page data: application id, add id, a time range string and
 * whether synthetic data is wanted. Defaults are 0, 0, null and false until the setters are
 * called.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMPageDataQuery {
	private long applicationId=0;
	private long addId=0;
	private String timeRangeString=null;
	private boolean fetchSyntheticData=false;

	public long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}

	public long getAddId() {
		return addId;
	}

	public void setAddId(long addId) {
		this.addId = addId;
	}

	public String getTimeRangeString() {
		return timeRangeString;
	}

	public void setTimeRangeString(String timeRangeString) {
		this.timeRangeString = timeRangeString;
	}

	/**
	 * Boolean accessor uses the get prefix rather than is.
	 */
	public boolean getFetchSyntheticData() {
		return fetchSyntheticData;
	}

	public void setFetchSyntheticData(boolean fetchSyntheticData) {
		this.fetchSyntheticData = fetchSyntheticData;
	}
	
}
