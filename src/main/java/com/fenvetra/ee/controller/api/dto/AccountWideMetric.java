/*
 * Named config object that records a metric by account id and fully qualified name. The inherited
 * deepCopy copies only the name and the uniqueness flag, not these two fields.
 */
package com.fenvetra.ee.controller.api.dto;

public class AccountWideMetric extends AConfigObject
{
    private static final long serialVersionUID = 1L;

    private long accountId;
    private String fullyQualifiedName;

    public long getAccountId()
    {
        return accountId;
    }

    public void setAccountId(long accountId)
    {
        this.accountId = accountId;
    }

    public String getFullyQualifiedName()
    {
        return fullyQualifiedName;
    }

    public void setFullyQualifiedName(String fullyQualifiedName)
    {
        this.fullyQualifiedName = fullyQualifiedName;
    }
}
