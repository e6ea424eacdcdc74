/*
 * Holds license limits and analytics retention periods as plain int fields, each read and written
 * through its own getter and setter. No setter validates its input: every value is stored as
 * given, and any field never set reads as the Java default of 0. Only the two EUM getters change
 * what they return, turning a negative stored value into 0. Every other getter hands back the raw
 * value, negatives included, so callers must not assume a floor of zero there.
 */
package com.appdynamics.ui.common.api.account;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class LicenseInfoUI {
	// APM
	private int maxNoOfApmAppAgents;
	
	/**
	 * LU-based limits are kept apart from maxNoOfApmAppAgents; no method here derives one from the
	 * other or sums them.
	 */
	private int maxNoOfAppAgentLUs;
	private int maxNoOfDotNETLUs;

	/**
	 * Per-agent-type limits from here on are stored and returned unchanged, so a negative value
	 * set on any of them is read back negative.
	 */
	private int maxNoOfPHPAgents;
	private int maxNoOfNodeJSAgents;
	private int maxNoOfPythonAgents;
	private int maxNoOfRubyAgents;
	private int maxNoOfNativeAgents;
	private int maxNoOfNativeSDKAgents;
	private int maxNoOfNativeDynamicAgents;
	private int maxNoOfNativeWebServerAgents;
	private int maxNoOfGolangSDKAgents;
	private int maxNoOfWMBAgents;
	
	/**
	 * No method ties this count to maxNoOfApmMachineAgents or maxNoOfSimMachineAgents; each of the
	 * three is set and read on its own.
	 */
	private int maxNoOfMachineAgents;
	// EUM
	private int maxNoOfEUMAgentsLicensed;
	/**
	 * Like the browser EUM count, this field may hold a negative value, because its setter stores
	 * input raw and only its getter floors it to 0.
	 */
	private int maxNoOfEUMMobileAgentsLicensed;

	// DB
	private int maxNoOfDBAgentsLicensed;
	
	// Analytics
	private int maxNoOfTransactionAnalyticsLicensed ;
	/**
	 * Each retention period is stored separately from the matching license count, and no check
	 * ties a retention value to its count or to a range.
	 */
	private int maxNoOfLogAnalyticsLicensed;
	private int maxNoOfBrowserAnalyticsLicensed;
	private int maxNoOfMobileAnalyticsLicensed;
	private int retentionPeriodOfTransactionAnalytics;
	private int retentionPeriodOfLogAnalytics;
	private int retentionPeriodOfMobileAnalytics;
	private int retentionPeriodOfBrowserAnalytics;
	
	private int maxNoOfApmMachineAgents;
	private int maxNoOfSimMachineAgents;
	private int maxNoOfServiceAvailMon;

    /**
     * Read and written only through the last getter and setter pair, and it reads as 0 until that
     * setter is called.
     */
    private int maxNoOfNetVizAgentsLicensed;

	/**
	 * Plain getter that returns the field exactly as stored, unlike getMaxNoOfEUMAgentsLicensed,
	 * which floors negatives.
	 */
	public int getMaxNoOfApmAppAgents() {
		return maxNoOfApmAppAgents;
	}
	public void setMaxNoOfApmAppAgents(int maxNoOfApmAppAgents) {
		this.maxNoOfApmAppAgents = maxNoOfApmAppAgents;
	}
	public int getMaxNoOfAppAgentLUs() {
		return maxNoOfAppAgentLUs;
	}
	public void setMaxNoOfAppAgentLUs(int maxNoOfAppAgentLUs) {
		this.maxNoOfAppAgentLUs = maxNoOfAppAgentLUs;
	}
	public int getMaxNoOfDotNETLUs() {
		return maxNoOfDotNETLUs;
	}
	public void setMaxNoOfDotNETLUs(int maxNoOfDotNETLUs) {
		this.maxNoOfDotNETLUs = maxNoOfDotNETLUs;
	}
	public int getMaxNoOfPHPAgents() {
		return maxNoOfPHPAgents;
	}
	/**
	 * Floors the stored value at zero on every read: a stored -1 returns 0, 0 returns 0, and 25
	 * returns 25. Its setter sits further down and keeps negatives, so the field itself can still
	 * be negative.
	 */
	public int getMaxNoOfEUMAgentsLicensed() {
		return maxNoOfEUMAgentsLicensed < 0 ? 0 : maxNoOfEUMAgentsLicensed;
	}
	public void setMaxNoOfPHPAgents(int maxNoOfPHPAgents) {
		this.maxNoOfPHPAgents = maxNoOfPHPAgents;
	}
	public int getMaxNoOfNodeJSAgents() {
		return maxNoOfNodeJSAgents;
	}
	public void setMaxNoOfNodeJSAgents(int maxNoOfNodeJSAgents) {
		this.maxNoOfNodeJSAgents = maxNoOfNodeJSAgents;
	}
	public int getMaxNoOfPythonAgents() {
		return maxNoOfPythonAgents;
	}
	public void setMaxNoOfPythonAgents(int maxNoOfPythonAgents) {
		this.maxNoOfPythonAgents = maxNoOfPythonAgents;
	}
	public int getMaxNoOfRubyAgents() {
		return maxNoOfRubyAgents;
	}
	public void setMaxNoOfRubyAgents(int maxNoOfRubyAgents) {
		this.maxNoOfRubyAgents = maxNoOfRubyAgents;
	}
	public int getMaxNoOfNativeAgents() {
		return maxNoOfNativeAgents;
	}
	public void setMaxNoOfNativeAgents(int maxNoOfNativeAgents) {
		this.maxNoOfNativeAgents = maxNoOfNativeAgents;
	}
	public int getMaxNoOfNativeSDKAgents() {
		return maxNoOfNativeSDKAgents;
	}
	public void setMaxNoOfNativeSDKAgents(int maxNoOfNativeSDKAgents) {
		this.maxNoOfNativeSDKAgents = maxNoOfNativeSDKAgents;
	}
	public int getMaxNoOfNativeDynamicAgents() {
		return maxNoOfNativeDynamicAgents;
	}
	public void setMaxNoOfNativeDynamicAgents(
											  int maxNoOfNativeDynamicAgents) {
		this.maxNoOfNativeDynamicAgents = maxNoOfNativeDynamicAgents;
	}
	public int getMaxNoOfNativeWebServerAgents() {
		return maxNoOfNativeWebServerAgents;
	}
	public void setMaxNoOfNativeWebServerAgents(
												int maxNoOfNativeWebServerAgents) {
		this.maxNoOfNativeWebServerAgents = maxNoOfNativeWebServerAgents;
	}
	public int getMaxNoOfGolangSDKAgents() {
		return maxNoOfGolangSDKAgents;
	}
	public void setMaxNoOfGolangSDKAgents(int maxNoOfGolangSDKAgents) {
		this.maxNoOfGolangSDKAgents = maxNoOfGolangSDKAgents;
	}
	public int getMaxNoOfWMBAgents() {
		return maxNoOfWMBAgents;
	}
	public void setMaxNoOfWMBAgents(int maxNoOfWMBAgents) {
		this.maxNoOfWMBAgents = maxNoOfWMBAgents;
	}
	public int getMaxNoOfMachineAgents() {
		return maxNoOfMachineAgents;
	}
	public void setMaxNoOfMachineAgents(int maxNoOfMachineAgents) {
		this.maxNoOfMachineAgents = maxNoOfMachineAgents;
	}
	/**
	 * Stores the value raw, negatives included; clamping happens only when
	 * getMaxNoOfEUMAgentsLicensed reads it.
	 */
	public void setMaxNoOfEUMAgentsLicensed(int maxNoOfEUMAgentsLicensed) {
		this.maxNoOfEUMAgentsLicensed = maxNoOfEUMAgentsLicensed;
	}
	public int getMaxNoOfEUMMobileAgentsLicensed() {
		// Applies the same floor as the browser EUM getter, so a stored -5 returns 0 and a stored
		// 3 returns 3.
		return maxNoOfEUMMobileAgentsLicensed < 0 ? 0 : maxNoOfEUMMobileAgentsLicensed;
	}
	public void setMaxNoOfEUMMobileAgentsLicensed(int maxNoOfEUMMobileAgentsLicensed) {
		// Keeps negatives as they are; only the getter above reads them as 0.
		this.maxNoOfEUMMobileAgentsLicensed = maxNoOfEUMMobileAgentsLicensed;
	}
	public int getMaxNoOfDBAgentsLicensed() {
		return maxNoOfDBAgentsLicensed;
	}
	public void setMaxNoOfDBAgentsLicensed(int maxNoOfDBAgentsLicensed) {
		this.maxNoOfDBAgentsLicensed = maxNoOfDBAgentsLicensed;
	}
	public int getMaxNoOfTransactionAnalyticsLicensed() {
		return maxNoOfTransactionAnalyticsLicensed;
	}
	public void setMaxNoOfTransactionAnalyticsLicensed(
													   int maxNoOfTransactionAnalyticsLicensed) {
		this.maxNoOfTransactionAnalyticsLicensed = maxNoOfTransactionAnalyticsLicensed;
	}
	public int getMaxNoOfLogAnalyticsLicensed() {
		return maxNoOfLogAnalyticsLicensed;
	}
	public void setMaxNoOfLogAnalyticsLicensed(int maxNoOfLogAnalyticsLicensed) {
		this.maxNoOfLogAnalyticsLicensed = maxNoOfLogAnalyticsLicensed;
	}
	public int getMaxNoOfBrowserAnalyticsLicensed() {
		return maxNoOfBrowserAnalyticsLicensed;
	}
	public void setMaxNoOfBrowserAnalyticsLicensed(
												   int maxNoOfBrowserAnalyticsLicensed) {
		this.maxNoOfBrowserAnalyticsLicensed = maxNoOfBrowserAnalyticsLicensed;
	}
	public int getMaxNoOfMobileAnalyticsLicensed() {
		return maxNoOfMobileAnalyticsLicensed;
	}
	public void setMaxNoOfMobileAnalyticsLicensed(
												  int maxNoOfMobileAnalyticsLicensed) {
		this.maxNoOfMobileAnalyticsLicensed = maxNoOfMobileAnalyticsLicensed;
	}
	/**
	 * Returned exactly as stored, with no unit conversion and no floor applied.
	 */
	public int getRetentionPeriodOfBrowserAnalytics() {
		return retentionPeriodOfBrowserAnalytics;
	}
	public void setRetentionPeriodOfBrowserAnalytics(
													 int retentionPeriodOfBrowserAnalytics) {
		this.retentionPeriodOfBrowserAnalytics = retentionPeriodOfBrowserAnalytics;
	}
	public int getRetentionPeriodOfMobileAnalytics() {
		return retentionPeriodOfMobileAnalytics;
	}
	public void setRetentionPeriodOfMobileAnalytics(
													int retentionPeriodOfMobileAnalytics) {
		this.retentionPeriodOfMobileAnalytics = retentionPeriodOfMobileAnalytics;
	}
	public int getRetentionPeriodOfTransactionAnalytics() {
		return retentionPeriodOfTransactionAnalytics;
	}
	public void setRetentionPeriodOfTransactionAnalytics(
														 int retentionPeriodOfTransactionAnalytics) {
		this.retentionPeriodOfTransactionAnalytics = retentionPeriodOfTransactionAnalytics;
	}
	public int getRetentionPeriodOfLogAnalytics() {
		return retentionPeriodOfLogAnalytics;
	}
	public void setRetentionPeriodOfLogAnalytics(int retentionPeriodOfLogAnalytics) {
		this.retentionPeriodOfLogAnalytics = retentionPeriodOfLogAnalytics;
	}
	public int getMaxNoOfApmMachineAgents() {
		return maxNoOfApmMachineAgents;
	}
	public void setMaxNoOfApmMachineAgents(int maxNoOfApmMachineAgents) {
		this.maxNoOfApmMachineAgents = maxNoOfApmMachineAgents;
	}
	public int getMaxNoOfSimMachineAgents() {
		return maxNoOfSimMachineAgents;
	}
	public void setMaxNoOfSimMachineAgents(int maxNoOfSimMachineAgents) {
		this.maxNoOfSimMachineAgents = maxNoOfSimMachineAgents;
	}
	public int getMaxNoOfServiceAvailMon() {
		return maxNoOfServiceAvailMon;
	}
	public void setMaxNoOfServiceAvailMon(int maxNoOfServiceAvailMon) {
		this.maxNoOfServiceAvailMon = maxNoOfServiceAvailMon;
	}
	public int getMaxNoOfNetVizAgentsLicensed() {
		return maxNoOfNetVizAgentsLicensed;
	}
	public void setMaxNoOfNetVizAgentsLicensed(int maxNoOfNetVizAgentsLicensed) {
		this.maxNoOfNetVizAgentsLicensed = maxNoOfNetVizAgentsLicensed;
	}
}
