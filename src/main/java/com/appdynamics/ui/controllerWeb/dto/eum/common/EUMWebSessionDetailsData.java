/*
 * Adds browser session fields to EUMSessionDetailsBase: page views, browser name and version,
 * referrer, order info and carrier. EUMSyntheticSessionDetailsData extends it further.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common;

import com.appdynamics.ui.api.eum.common.EUMSessionOrderInfo;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMWebSessionDetailsData extends EUMSessionDetailsBase{
	/**
	 * Null until assigned; nothing here creates an empty list.
	 */
	public List<EUMSessionPageViewData> pageViews;
	
	public String browser;
	public String browserVersion;
	public String referrer;
	
	public EUMSessionOrderInfo sessionOrderInfo;
	public String geoCarrier;
}
