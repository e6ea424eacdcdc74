package com.appdynamics.ui.api.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.analytics.UiEumBtDataRecord;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

/**
 * A {@code WaterfallElementBtDataRequest} class is a list of records from the activity stream whose
 * associated BT details are to be fetched.
 */
@UiCodeGen
public class WaterfallElementBtDataRequest
{
	public String clientRequestGuid;

	public List<UiEumBtDataRecord> uiEumBtDataRecords;

	/**
	 * This is a primitive long, so an omitted value arrives as 0 rather than null.
	 */
	public long absoluteTimestamp;

	public WaterfallElementBtDataRequest()
	{
	}
}
