package com.appdynamics.ui.api.eum.common.waterfall;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A {@code WaterfallElementBtData} class is the data transfer object that carries the associated BT (Business Transaction) details
 * for an element of an EUM Activity stream.
 */
@UiCodeGen
public class WaterfallElementBtData
{
	/**
	 * Field names match the correlated fields of WaterfallElement, so results can be copied onto
	 * the matching element.
	 */
	public boolean correlated;

	public Long snapshotTimestamp;

	public String correlationSnapshotGuid;

	public Long correlatedBtId;

	public Long correlatedBtAppId;

	public String correlatedBtName;

	public WaterfallElementBtData()
	{
	}
}
