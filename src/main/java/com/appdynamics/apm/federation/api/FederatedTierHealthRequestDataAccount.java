/*
 * Holds the inputs of an account-level flow map health query: a set of local app ids, a local and
 * a friend account key, and a time range.
 */
package com.appdynamics.apm.federation.api;

import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import java.util.Set;

public class FederatedTierHealthRequestDataAccount {
    private String federatedAccountKey;
    private String accountKey;
    private Set<Long> federatedAppIds;
    private TimeRangeSpecifier timeRangeSpecifier;
    private Set<Long> localAppIds;
    private String string;
    private String string2;

    public FederatedTierHealthRequestDataAccount() {
    }

    /**
     * The local and friend account keys go into string and string2, not into accountKey and
     * federatedAccountKey. With this constructor those two fields and federatedAppIds stay null,
     * so the keys are read back through getString and getString2.
     */
    public FederatedTierHealthRequestDataAccount(Set<Long> localAppIds, String localAccountKey, String friendAccountKey, TimeRangeSpecifier timeRangeSpecifier) {
        this.localAppIds = localAppIds;
        this.string = localAccountKey;
        this.string2 = friendAccountKey;
        this.timeRangeSpecifier = timeRangeSpecifier;
    }

    public String getFederatedAccountKey() {
        return federatedAccountKey;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public Set<Long> getFederatedAppIds() {
        return federatedAppIds;
    }

    public TimeRangeSpecifier getTimeRangeSpecifier() {
        return timeRangeSpecifier;
    }

    public Set<Long> getLocalAppIds() {
        return localAppIds;
    }

    public String getString() {
        return string;
    }

    public String getString2() {
        return string2;
    }
}
