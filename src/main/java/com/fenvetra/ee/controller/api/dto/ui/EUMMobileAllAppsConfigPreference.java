package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.preferences.AUserPreferenceValue;

/**
 * Per-user preference made of boolean display toggles. Every flag starts as true, so an instance
 * whose setters are never called shows every option and column.
 */
@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMMobileAllAppsConfigPreference extends AUserPreferenceValue{

	/**
	 * These defaults are field initializers. They apply to every new instance before any setter
	 * runs, and changing one changes what a preference that never set it reports.
	 */
	private boolean mobileShowSparkChartsOption = true;
	private boolean mobileTotalSessionsColumn = true;
	private boolean mobileTotalCrashesColumn = true;
	private boolean mobileCrashRateColumn = true;
	private boolean mobileTotalNetworkRequestsColumn = true;
	private boolean mobileNetworkRequestsPerMinColumn = true;
	private boolean mobileErrorsPerMinColumn = true;
	/**
	 * Each flag has an "is" getter and a "set" setter under the same property name. Renaming one
	 * without the other splits the property for bean-style tooling.
	 */
	private boolean mobileNetworkRequestsScorecardColumn = true;

	/**
	 * If mobileShowSparkChartsOption is enabled.
	 * @return mobileShowSparkChartsOption
	 */
	public boolean isMobileShowSparkChartsOption() {
		return mobileShowSparkChartsOption;
	}

	/**
	 * Set EUM MobileShowSparkCharts Option.
	 * @param mobileShowSparkChartsOption
	 */
	public void setMobileShowSparkChartsOption(boolean mobileShowSparkChartsOption) {
		// Setters only change this instance. Nothing here validates, saves or links the flags to
		// one another, so any combination, including all false, is allowed.
		this.mobileShowSparkChartsOption = mobileShowSparkChartsOption;
	}

	/**
	 * If mobileTotalSessionsColumn is enabled.
	 * @return mobileTotalSessionsColumn
	 */
	public boolean isMobileTotalSessionsColumn() {
		return mobileTotalSessionsColumn;
	}

	/**
	 * Set EUM MobileTotalSessionsColumn Option.
	 * @param mobileTotalSessionsColumn
	 */
	public void setMobileTotalSessionsColumn(boolean mobileTotalSessionsColumn) {
		this.mobileTotalSessionsColumn = mobileTotalSessionsColumn;
	}

	/**
	 * If mobileTotalCrashesColumn is enabled.
	 * @return mobileTotalCrashesColumn
	 */
	public boolean isMobileTotalCrashesColumn() {
		return mobileTotalCrashesColumn;
	}

	/**
	 * Set EUM MobileTotalCrashesColumn Option.
	 * @param mobileTotalCrashesColumn
	 */
	public void setMobileTotalCrashesColumn(boolean mobileTotalCrashesColumn) {
		this.mobileTotalCrashesColumn = mobileTotalCrashesColumn;
	}

	/**
	 * If mobileCrashRateColumn is enabled.
	 * @return mobileCrashRateColumn
	 */
	public boolean isMobileCrashRateColumn() {
		return mobileCrashRateColumn;
	}

	/**
	 * Set EUM MobileCrashRateColumn Option.
	 * @param mobileCrashRateColumn
	 */
	public void setMobileCrashRateColumn(boolean mobileCrashRateColumn) {
		this.mobileCrashRateColumn = mobileCrashRateColumn;
	}

	/**
	 * If mobileTotalNetworkRequestsColumn is enabled.
	 * @return mobileTotalNetworkRequestsColumn
	 */
	public boolean isMobileTotalNetworkRequestsColumn() {
		return mobileTotalNetworkRequestsColumn;
	}

	/**
	 * Set EUM MobileTotalNetworkRequestsColumn Option.
	 * @param mobileTotalNetworkRequestsColumn
	 */
	public void setMobileTotalNetworkRequestsColumn(boolean mobileTotalNetworkRequestsColumn) {
		this.mobileTotalNetworkRequestsColumn = mobileTotalNetworkRequestsColumn;
	}

	/**
	 * If mobileNetworkRequestsPerMinColumn is enabled.
	 * @return mobileNetworkRequestsPerMinColumn
	 */
	public boolean isMobileNetworkRequestsPerMinColumn() {
		return mobileNetworkRequestsPerMinColumn;
	}

	/**
	 * Set EUM MobileNetworkRequestsPerMinColumn Option.
	 * @param mobileNetworkRequestsPerMinColumn
	 */
	public void setMobileNetworkRequestsPerMinColumn(boolean mobileNetworkRequestsPerMinColumn) {
		this.mobileNetworkRequestsPerMinColumn = mobileNetworkRequestsPerMinColumn;
	}

	/**
	 * If mobileErrorsPerMinColumn is enabled.
	 * @return mobileErrorsPerMinColumn
	 */
	public boolean isMobileErrorsPerMinColumn() {
		return mobileErrorsPerMinColumn;
	}

	/**
	 * Set EUM MobileErrorsPerMinColumn Option.
	 * @param mobileErrorsPerMinColumn
	 */
	public void setMobileErrorsPerMinColumn(boolean mobileErrorsPerMinColumn) {
		this.mobileErrorsPerMinColumn = mobileErrorsPerMinColumn;
	}

	/**
	 * If mobileNetworkRequestsScorecardColumn is enabled.
	 * @return mobileNetworkRequestsScorecardColumn
	 */
	public boolean isMobileNetworkRequestsScorecardColumn() {
		return mobileNetworkRequestsScorecardColumn;
	}

	/**
	 * Set EUM MobileNetworkRequestsScorecardColumn Option.
	 * @param mobileNetworkRequestsScorecardColumn
	 */
	public void setMobileNetworkRequestsScorecardColumn(boolean mobileNetworkRequestsScorecardColumn) {
		this.mobileNetworkRequestsScorecardColumn = mobileNetworkRequestsScorecardColumn;
	}
}
