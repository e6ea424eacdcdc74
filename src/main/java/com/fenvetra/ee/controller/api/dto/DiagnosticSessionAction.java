/*
 * Runbook action holding diagnostic session settings: target businessTransactionIds, a duration in
 * minutes, snapshots per minute, and an adjudicate flag with an adjudicator email. deepCopy builds
 * a new action, lets the ARunBookAction base copy its own state against the given application, and
 * then copies these five fields.
 */
package com.fenvetra.ee.controller.api.dto;

public class DiagnosticSessionAction extends ARunBookAction
{
    private static final long serialVersionUID = 1L;

    private boolean adjudicate;
    private String adjudicatorEmail;
    private long[] businessTransactionIds;
    /**
     * Both ints default to 0 and are copied as they are, with no range checks.
     */
    private int durationInMinutes;
    private int numberOfSnapshotsPerMinute;

    /**
     * The base fields are copied by super.deepCopy; this action's own fields are copied by value.
     */
    @Override
    public Action deepCopy(Application application)
    {
        DiagnosticSessionAction newItem = new DiagnosticSessionAction();
        // Base state is copied before this class's fields; the application argument is only passed
        // through to the base copy.
        super.deepCopy(newItem, application);
        copyFieldsTo(newItem);
        return newItem;
    }

    /**
     * Any field added to this class must also be copied here, or deepCopy will leave it at its
     * default on the copy.
     */
    private void copyFieldsTo(DiagnosticSessionAction target)
    {
        target.setAdjudicate(this.adjudicate);
        target.setAdjudicatorEmail(this.adjudicatorEmail);
        target.setBusinessTransactionIds(this.businessTransactionIds);
        target.setDurationInMinutes(this.durationInMinutes);
        target.setNumberOfSnapshotsPerMinute(this.numberOfSnapshotsPerMinute);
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

    public long[] getBusinessTransactionIds()
    {
        return businessTransactionIds;
    }

    public void setBusinessTransactionIds(long[] businessTransactionIds)
    {
        this.businessTransactionIds = businessTransactionIds;
    }

    public int getDurationInMinutes()
    {
        return durationInMinutes;
    }

    public void setDurationInMinutes(int durationInMinutes)
    {
        this.durationInMinutes = durationInMinutes;
    }

    public int getNumberOfSnapshotsPerMinute()
    {
        return numberOfSnapshotsPerMinute;
    }

    public void setNumberOfSnapshotsPerMinute(int numberOfSnapshotsPerMinute)
    {
        this.numberOfSnapshotsPerMinute = numberOfSnapshotsPerMinute;
    }
}
