/*
 * Extends the page performance summary and percentile result with the mobile request limit data.
 * The summaries and percentile information are handed to the superclass, and this class only adds
 * the limit field.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.eumcloud.PagePerformanceSummary;

/**
 * Page performance summaries and percentile information together with the mobile request limit data.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class MobileRequestPagePerformanceSummaryAndPercentileInfo extends PagePerformanceSummaryAndPercentileInfo {

	
	private EUMMobileRequestLimit limitData;
	
	public MobileRequestPagePerformanceSummaryAndPercentileInfo() {
		super();
	}

	/**
	 * The no-argument constructor leaves limitData null until setLimitData is called.
	 */
	public MobileRequestPagePerformanceSummaryAndPercentileInfo(PagePerformanceSummary[] pagePerformanceSummaries,
			EUMPercentileInformation percentileInfo, EUMMobileRequestLimit limitData) {
		super(pagePerformanceSummaries, percentileInfo);
		this.limitData = limitData;
	}

	public EUMMobileRequestLimit getLimitData() {
		return limitData;
	}

	public void setLimitData(EUMMobileRequestLimit limitData) {
		this.limitData = limitData;
	}


}
