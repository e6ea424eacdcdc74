/*
 * Holds session details shared by session kinds: user data tuples, duration, geographic location,
 * IP, device, OS and start time, all as public fields. EUMWebSessionDetailsData extends it.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common;

import com.appdynamics.ui.api.eum.common.EUMSessionDetailsUserDataTuple;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMSessionDetailsBase {
	public List<EUMSessionDetailsUserDataTuple> userData;
	/**
	 * Boxed Long, unlike a primitive, lets this field and startTime hold null when no value was
	 * supplied.
	 */
	public Long sessionDuration;

	public String geoCity;
	public String geoCountry;
	public String geoRegion;

	public String ip;
	public String device;
	public String deviceOS;

	public Long startTime;
}
