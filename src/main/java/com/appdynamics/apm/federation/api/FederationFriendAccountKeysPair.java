/*
 * Value object pairing a local account key with a friend account key. equals and hashCode cover
 * both keys, so it can key a map or a set.
 */
package com.appdynamics.apm.federation.api;

public class FederationFriendAccountKeysPair {
    /**
     * There are no setters, so the hash code stays stable while a pair sits in a hash-based
     * collection.
     */
    private String accountKey;
    private String friendAccoutKey;

    public FederationFriendAccountKeysPair(String accountKey, String friendAccoutKey) {
        this.accountKey = accountKey;
        this.friendAccoutKey = friendAccoutKey;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public String getFriendAccoutKey() {
        return friendAccoutKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FederationFriendAccountKeysPair)) {
            return false;
        }
        FederationFriendAccountKeysPair that = (FederationFriendAccountKeysPair) o;
        // Order matters: (A, B) and (B, A) are different pairs, so the two directions between two
        // accounts are distinct keys.
        return java.util.Objects.equals(accountKey, that.accountKey)
                && java.util.Objects.equals(friendAccoutKey, that.friendAccoutKey);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(accountKey, friendAccoutKey);
    }

    @Override
    public String toString() {
        return "FederationFriendAccountKeysPair{accountKey=" + accountKey + ", friendAccoutKey=" + friendAccoutKey + "}";
    }
}
