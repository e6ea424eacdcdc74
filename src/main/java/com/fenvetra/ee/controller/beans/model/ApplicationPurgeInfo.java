/*
 * Immutable record of one application's id and name plus its account's name and id, set once in
 * the constructor and then only read.
 */
package com.fenvetra.ee.controller.beans.model;

public class ApplicationPurgeInfo {
    private final long applicationId;
    private final String applicationName;
    private final String accountName;
    private final long accountId;

    public ApplicationPurgeInfo(long applicationId, String applicationName, String accountName, long accountId) {
        this.applicationId = applicationId;
        this.applicationName = applicationName;
        this.accountName = accountName;
        this.accountId = accountId;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getAccountName() {
        return accountName;
    }

    public long getAccountId() {
        return accountId;
    }

    @Override
    public String toString() {
        // The account id is quoted like the names, for example
        // ApplicationPurgeInfo{applicationId=5, applicationName='shop', accountName='acct1',
        // accountId='7'}.
        return "ApplicationPurgeInfo{" +
                "applicationId=" + applicationId +
                ", applicationName='" + applicationName + '\'' +
                ", accountName='" + accountName + '\'' +
                ", accountId='" + accountId + '\'' +
                '}';
    }
}
