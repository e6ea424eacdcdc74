package com.fenvetra.ee.controller.api.dto;

public abstract class ARunBookAction extends Action
{
    private static final long serialVersionUID = 1L;

    /**
     * The email of the person who must approve the action before it runs.
     */
    public abstract String getAdjudicatorEmail();

    public abstract void setAdjudicatorEmail(String adjudicatorEmail);

    /**
     * Whether the action waits for approval before it runs.
     */
    public abstract boolean isAdjudicate();

    public abstract void setAdjudicate(boolean adjudicate);
}
