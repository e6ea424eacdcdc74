/*
 * Mutable holder that pairs one business transaction with an array of its metric values.
 */
package com.fenvetra.ee.controller.beans.agent.bt;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;

public class BusinessTransactionMetricsInfo {

	private BusinessTransaction transaction;
	/**
	 * The array is stored and returned by reference, so changes a caller makes to it after
	 * construction show through the getter.
	 */
	private long[] transactionMetrics;

	public BusinessTransactionMetricsInfo(BusinessTransaction transaction, long[] transactionMetrics) {
		this.transaction = transaction;
		this.transactionMetrics = transactionMetrics;
	}

	public BusinessTransaction getTransaction() {
		return transaction;
	}

	public void setTransaction(BusinessTransaction transaction) {
		this.transaction = transaction;
	}

	public long[] getTransactionMetrics() {
		return transactionMetrics;
	}

	public void setTransactionMetrics(long[] transactionMetrics) {
		this.transactionMetrics = transactionMetrics;
	}

}
