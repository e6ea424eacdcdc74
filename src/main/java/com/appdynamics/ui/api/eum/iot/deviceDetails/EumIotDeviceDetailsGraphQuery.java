/*
 * Request body for getDeviceGraph. It names the graph field, the application, the device type and
 * GUID, and the time range string to plot.
 */
package com.appdynamics.ui.api.eum.iot.deviceDetails;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EumIotDeviceDetailsGraphQuery
{
	public IotGraphField field;

	public long applicationId;

	public String deviceType;
	public String deviceGuid;

	public String timeRangeString;

}
