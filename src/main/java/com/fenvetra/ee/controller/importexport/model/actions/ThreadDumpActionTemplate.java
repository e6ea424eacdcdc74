/*
 * Holds a thread-dump action's sample count, sampling interval and adjudication settings for
 * import and export, leaving all entity conversion to the inherited ActionTemplate methods and
 * naming ThreadDumpActionEntity through getEntityClass.
 */
package com.fenvetra.ee.controller.importexport.model.actions;

import com.fenvetra.ee.controller.entity.ThreadDumpActionEntity;

public class ThreadDumpActionTemplate extends ActionTemplate<ThreadDumpActionEntity> {

    private int numberOfSamples;
    /**
     * An int like numberOfSamples, so both stay 0 when never set.
     */
    private int samplingIntervalMills;
    private boolean adjudicate;
    private String adjudicatorEmail;

    public int getNumberOfSamples() {
        return numberOfSamples;
    }

    public void setNumberOfSamples(int numberOfSamples) {
        this.numberOfSamples = numberOfSamples;
    }

    public int getSamplingIntervalMills() {
        return samplingIntervalMills;
    }

    public void setSamplingIntervalMills(int samplingIntervalMills) {
        this.samplingIntervalMills = samplingIntervalMills;
    }

    public boolean isAdjudicate() {
        return adjudicate;
    }

    public void setAdjudicate(boolean adjudicate) {
        this.adjudicate = adjudicate;
    }

    public String getAdjudicatorEmail() {
        return adjudicatorEmail;
    }

    public void setAdjudicatorEmail(String adjudicatorEmail) {
        this.adjudicatorEmail = adjudicatorEmail;
    }

    @Override
    protected Class getEntityClass() {
        return ThreadDumpActionEntity.class;
    }
}
