/*
 * A run-book action that holds thread-dump settings: whether to adjudicate, an adjudicator email,
 * a sample count and a sampling interval. deepCopy builds a fresh instance and first lets
 * ARunBookAction copy the inherited fields against the given Application. It then copies the four
 * fields of this class through copyFieldsTo, so the copy shares no mutable state with this action.
 */
package com.fenvetra.ee.controller.api.dto;

public class ThreadDumpAction extends ARunBookAction
{
    private static final long serialVersionUID = 1L;

    private boolean adjudicate;
    private String adjudicatorEmail;
    private int numberOfSamples;
    private int samplingIntervalMills;

    /**
     * The base fields are copied by super.deepCopy; this action's own fields are copied by value.
     */
    @Override
    public Action deepCopy(Application application)
    {
        ThreadDumpAction newItem = new ThreadDumpAction();
        super.deepCopy(newItem, application);
        copyFieldsTo(newItem);
        return newItem;
    }

    /**
     * Copies the four fields of this class by value; the email reference is shared, and a String
     * cannot change. A field added to this class must also be copied here, or deep copies will
     * lose it.
     */
    private void copyFieldsTo(ThreadDumpAction target)
    {
        target.setAdjudicate(this.adjudicate);
        target.setAdjudicatorEmail(this.adjudicatorEmail);
        target.setNumberOfSamples(this.numberOfSamples);
        target.setSamplingIntervalMills(this.samplingIntervalMills);
    }

    public boolean isAdjudicate()
    {
        return adjudicate;
    }

    public void setAdjudicate(boolean adjudicate)
    {
        this.adjudicate = adjudicate;
    }

    public String getAdjudicatorEmail()
    {
        return adjudicatorEmail;
    }

    public void setAdjudicatorEmail(String adjudicatorEmail)
    {
        this.adjudicatorEmail = adjudicatorEmail;
    }

    public int getNumberOfSamples()
    {
        return numberOfSamples;
    }

    public void setNumberOfSamples(int numberOfSamples)
    {
        this.numberOfSamples = numberOfSamples;
    }

    public int getSamplingIntervalMills()
    {
        return samplingIntervalMills;
    }

    public void setSamplingIntervalMills(int samplingIntervalMills)
    {
        this.samplingIntervalMills = samplingIntervalMills;
    }
}
