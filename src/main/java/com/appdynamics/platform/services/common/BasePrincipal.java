/*
 * Shared immutable base for the principal types: it validates the required fields at construction,
 * exposes them through getters, and bases identity on the concrete class plus id and account id,
 * leaving subclasses to supply only getType.
 */
package com.appdynamics.platform.services.common;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Objects;

abstract class BasePrincipal implements Principal {
    private final String id;
    private final String accountId;
    private final String name;
    private final String accountName;

    public BasePrincipal(String id, String accountId, String name, String accountName) {
        // A null id, account id or name throws NullPointerException with a message naming the
        // concrete subclass; only the account name may be null.
        Preconditions.checkNotNull(id, "ID000372: id cannot be null for " + getClass().getName());
        Preconditions.checkNotNull(accountId, "ID000372: account id cannot be null for " + getClass().getName());
        Preconditions.checkNotNull(name, "ID000372: name cannot be null for " + getClass().getName());

        this.id = id;
        this.accountId = accountId;
        this.name = name;
        this.accountName = accountName;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAccountName() {
        return accountName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BasePrincipal other = (BasePrincipal) o;
        // Name and account name are ignored, so two principals of the same class with equal ids
        // and equal account ids are equal.
        return Objects.equals(id, other.id) && Objects.equals(accountId, other.accountId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("accountId", accountId)
                .toString();
    }

    @Override
    public int hashCode() {
        // Hashes getType alongside id and account id; name and account name stay out, matching
        // equals.
        return Objects.hash(getType(), id, accountId);
    }
}
