/*
 * Holds shared comparators that order business transaction performance summaries by calls per
 * minute or by number of calls, ascending, plus descending variants built by reversing them; the
 * private constructor keeps the class from being instantiated.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Collections;
import java.util.Comparator;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public final class KBusinessTransactionObjectPerformanceSummaryComporators {
	
	private KBusinessTransactionObjectPerformanceSummaryComporators() {
		
	}

	public static final Comparator<BusinessTransactionObjectPerformanceSummary> CALLS_PER_MINUTE_COMPARATOR = new Comparator<BusinessTransactionObjectPerformanceSummary>() {
		@Override
		public int compare(BusinessTransactionObjectPerformanceSummary obj1,
						   BusinessTransactionObjectPerformanceSummary obj2) {
			// Both values are read through getStats() and the metric's getValue() as floats, so
			// each summary needs stats with that metric set before it can be compared.
			float cpm1 = obj1.getStats().getCallsPerMinute().getValue();
			float cpm2 = obj2.getStats().getCallsPerMinute().getValue();

			// NaN values have no ordering, so a NaN compares as equal to any value
			if (cpm1 > cpm2) {
				// A larger rate sorts later: 5.0 against 3.0 returns 1, so an ascending sort puts
				// the 3.0 summary first.
				return 1;
			} else if (cpm1 < cpm2) {
				return -1;
			} else {
				return 0;
			}
		}
	};
	
	public static final Comparator<BusinessTransactionObjectPerformanceSummary> NUMBER_OF_CALLS_COMPARATOR = new Comparator<BusinessTransactionObjectPerformanceSummary>() {
		@Override
		public int compare(BusinessTransactionObjectPerformanceSummary obj1,
						   BusinessTransactionObjectPerformanceSummary obj2) {
			// Call counts are compared as floats, by the same three-way rule as the rate
			// comparator.
			float numberOfCalls1 = obj1.getStats().getNumberOfCalls().getValue();
			float numberOfCalls2 = obj2.getStats().getNumberOfCalls().getValue();

			// NaN values have no ordering, so a NaN compares as equal to any value
			if (numberOfCalls1 > numberOfCalls2) {
				return 1;
			} else if (numberOfCalls1 < numberOfCalls2) {
				return -1;
			} else {
				return 0;
			}
		}
	};

	/**
	 * Reverses the ascending rate comparator, so 5.0 against 3.0 yields a negative result and the
	 * higher rate sorts first.
	 */
	public static final Comparator<BusinessTransactionObjectPerformanceSummary> CALLS_PER_MINUTE_DESC_COMPARATOR =
		  Collections.reverseOrder(KBusinessTransactionObjectPerformanceSummaryComporators.CALLS_PER_MINUTE_COMPARATOR);

	public static final Comparator<BusinessTransactionObjectPerformanceSummary> NUMBER_OF_CALLS_DESC_COMPARATOR =
		  Collections.reverseOrder(KBusinessTransactionObjectPerformanceSummaryComporators.NUMBER_OF_CALLS_COMPARATOR);
}
