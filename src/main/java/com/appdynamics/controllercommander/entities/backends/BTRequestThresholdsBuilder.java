/*
 * Fills in a request-threshold object, starting from the library defaults and overwriting parts of
 * it. Each add method builds one RequestThreshold and stores it in the slow or the very-slow slot
 * that ThresholdType selects. The stall methods replace the stall configuration. Later calls for
 * the same slot win, and build hands back the one shared object.
 */
package com.appdynamics.controllercommander.entities.backends;

import com.fenvetra.ee.controller.api.dto.StallConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.RequestThreshold;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ThresholdEvaluationType;

public class BTRequestThresholdsBuilder {

	private BTRequestThresholds btRequestThresholds;

	/**
	 * Selects the slot an add method fills: SLOW goes to the starting-node slow threshold and
	 * VERY_SLOW to the extremely slow one.
	 */
	public enum ThresholdType {
		SLOW, VERY_SLOW
	};

	public BTRequestThresholdsBuilder() {
		// Every slot this builder never sets keeps whatever getDefaultThresholds put there.
		btRequestThresholds = BTRequestThresholds.getDefaultThresholds();
	}

	public BTRequestThresholdsBuilder addStaticSlowThreshold(ThresholdType thresholdType, int staticThresholdInMillis) {
		RequestThreshold requestThreshold = new RequestThreshold();
		requestThreshold.setEvaluationType(ThresholdEvaluationType.STATIC);
		requestThreshold.setStaticThresholdInMillis(staticThresholdInMillis);
		// A null thresholdType matches neither branch, so the threshold built above is dropped and
		// the call only returns this.
		if (thresholdType == ThresholdType.SLOW) {
			btRequestThresholds.setStartingNodeSlowThreshold(requestThreshold);
		} else if (thresholdType == ThresholdType.VERY_SLOW) {
			btRequestThresholds.setStartingNodeExtremelySlowThreshold(requestThreshold);
		}
		return this;
	}

	public BTRequestThresholdsBuilder addPercentageSlowThreshold(ThresholdType thresholdType,
			int percentageThreshold, int percentageThresholdEvaluationMinutes) {
		// The three values go straight to a RequestThreshold constructor, instead of the setter
		// style used by the other two add methods.
		RequestThreshold requestThreshold = new RequestThreshold(ThresholdEvaluationType.PERCENTAGE_DEVIATION,
				percentageThreshold, percentageThresholdEvaluationMinutes);
		if (thresholdType == ThresholdType.SLOW) {
			btRequestThresholds.setStartingNodeSlowThreshold(requestThreshold);
		} else if (thresholdType == ThresholdType.VERY_SLOW) {
			btRequestThresholds.setStartingNodeExtremelySlowThreshold(requestThreshold);
		}
		return this;
	}

	public BTRequestThresholdsBuilder addStandardDeviationSlowThreshold(ThresholdType thresholdType,
			float standardDeviationThreshold, int percentageThresholdEvaluationMinutes) {
		RequestThreshold requestThreshold = new RequestThreshold();
		// The evaluation-minutes value is passed through unchanged, so it holds for both SLOW and
		// VERY_SLOW.
		requestThreshold.setEvaluationType(ThresholdEvaluationType.STANDARD_DEVIATION);
		requestThreshold.setStandardDeviationThreshold(standardDeviationThreshold);
		requestThreshold.setPercentageThresholdEvaluationMinutes(percentageThresholdEvaluationMinutes);
		if (thresholdType == ThresholdType.SLOW) {
			btRequestThresholds.setStartingNodeSlowThreshold(requestThreshold);
		} else if (thresholdType == ThresholdType.VERY_SLOW) {
			btRequestThresholds.setStartingNodeExtremelySlowThreshold(requestThreshold);
		}
		return this;
	}

	/**
	 * Example: addStallConfigAsDeviations(3) stores absolute false, absolute time 0 and multiplier
	 * 3, replacing any stall setting made earlier.
	 */
	public BTRequestThresholdsBuilder addStallConfigAsDeviations(int btSLAViolationMultiplier) {
		StallConfiguration stallConfiguration = new StallConfiguration();
		stallConfiguration.setAbsolute(false);
		stallConfiguration.setAbsoluteTimeInSecs(0);
		stallConfiguration.setBtSLAViolationMultiplier(btSLAViolationMultiplier);

		btRequestThresholds.setStallConfig(stallConfiguration);
		return this;
	}

	/**
	 * This writes the same shape as addStallConfigAsDeviations with a multiplier of 0, so
	 * whichever of the two is called last decides the stored setting.
	 */
	public BTRequestThresholdsBuilder disableStallConfig() {
		StallConfiguration stallConfiguration = new StallConfiguration();
		stallConfiguration.setAbsolute(false);
		stallConfiguration.setAbsoluteTimeInSecs(0);
		stallConfiguration.setBtSLAViolationMultiplier(0);

		btRequestThresholds.setStallConfig(stallConfiguration);
		return this;
	}

	public BTRequestThresholds build() {
		return btRequestThresholds;
	}
}
