package com.fenvetra.ee.controller.beans.events;

/**
 * Fired when an account is added, updated or deleted. With allAccountsStateChanged set the
 * handlers resync every account rather than the one given.
 */
public class AccountLifecycleEvent extends AEvent {

    private final String accountName;
    private final boolean allAccountsStateChanged;

    /**
     * An event that has the handlers load every account, as at controller start.
     */
    public AccountLifecycleEvent() {
        this(ApplicationMetricTreeEventType.ADD, -1L, null, true);
    }

    public AccountLifecycleEvent(ApplicationMetricTreeEventType type, long accountId, String accountName,
                                 boolean allAccountsStateChanged) {
        super(type, accountId, 0L);
        this.accountName = accountName;
        this.allAccountsStateChanged = allAccountsStateChanged;
    }

    public String getAccountName() {
        return accountName;
    }

    public boolean isAllAccountsStateChanged() {
        return allAccountsStateChanged;
    }

    @Override
    public boolean handleSynchronously() {
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + ", account name: " + accountName + ", all accounts: " + allAccountsStateChanged;
    }
}
