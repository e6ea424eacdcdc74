/*
 * Accumulates call, error and time figures for a flow item in mutable fields. Counts grow through
 * the add methods, and time moves through add and subtract. errorsPercentage is refreshed only
 * when calculateErrorsPercentage is called, so that call must follow any change to the counts it
 * depends on.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Calls, errors and time of a flow item per business transaction.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransactionStats implements Serializable {
    private static final long serialVersionUID = 1L;

    private int numberOfCalls;
    private int numberOfErrors;
    private float errorsPercentage;
    private float callsPerTransaction;
    private float timeConsumedPerTransaction;

    public TransactionStats() {
    }

    public int getNumberOfCalls() {
        return numberOfCalls;
    }

    public void setNumberOfCalls(int numberOfCalls) {
        this.numberOfCalls = numberOfCalls;
    }

    public int getNumberOfErrors() {
        return numberOfErrors;
    }

    public void setNumberOfErrors(int numberOfErrors) {
        this.numberOfErrors = numberOfErrors;
    }

    public float getErrorsPercentage() {
        return errorsPercentage;
    }

    public void setErrorsPercentage(float errorsPercentage) {
        this.errorsPercentage = errorsPercentage;
    }

    public float getCallsPerTransaction() {
        return callsPerTransaction;
    }

    public void setCallsPerTransaction(float callsPerTransaction) {
        this.callsPerTransaction = callsPerTransaction;
    }

    public float getTimeConsumedPerTransaction() {
        return timeConsumedPerTransaction;
    }

    public void setTimeConsumedPerTransaction(float timeConsumedPerTransaction) {
        this.timeConsumedPerTransaction = timeConsumedPerTransaction;
    }

    /**
     * Counts start at 0 here, so a later calculateErrorsPercentage resets the given percentage to
     * 0 until calls are added.
     */
    public TransactionStats(float timeConsumedPerTransaction, float errorsPercentage, float callsPerTransaction) {
        this.timeConsumedPerTransaction = timeConsumedPerTransaction;
        this.errorsPercentage = errorsPercentage;
        this.callsPerTransaction = callsPerTransaction;
    }

    public void addToNumberOfCalls(int calls) {
        // A negative argument lowers the count; int addition wraps past Integer.MAX_VALUE.
        numberOfCalls += calls;
    }

    public void addToNumberOfErrors(int errors) {
        numberOfErrors += errors;
    }

    public void addToTimeConsumedPerTransaction(float time) {
        timeConsumedPerTransaction += time;
    }

    public void subtractFromTimeConsumedPerTransaction(float time) {
        // No floor here: the time can go below zero.
        timeConsumedPerTransaction -= time;
    }

    /**
     * Subtracts the time; with floorAtZero the result does not go below zero.
     */
    public void subtractFromTimeConsumedPerTransaction(float time, boolean floorAtZero) {
        timeConsumedPerTransaction -= time;
        // Example: 2.0 minus 3.5 leaves -1.5 without the floor and 0 with it.
        if (floorAtZero && timeConsumedPerTransaction < 0) {
            timeConsumedPerTransaction = 0;
        }
    }

    /**
     * Sets the errors percentage from the numbers of calls and errors; 0 without calls.
     */
    public void calculateErrorsPercentage() {
        // Float division keeps the fraction: 3 errors in 12 calls gives 0.25 * 100 = 25.0, where
        // int division would give 0. Zero or negative calls yield 0 rather than NaN or Infinity.
        errorsPercentage = numberOfCalls <= 0 ? 0f : ((float) numberOfErrors / (float) numberOfCalls) * 100;
    }
}
