/*
 * Identifies an entity by its owning account plus a name, with the name compared
 * case-insensitively. Jackson builds it from the accountId and name properties through the
 * validating constructor.
 */
package com.appdynamics.platform.services.entitystore.model.key;

import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.StringUtils;

public class AccountAndNameNaturalKey extends NaturalKey {

    private UuidEntityId accountId;
    private String name;

    @JsonCreator
    public AccountAndNameNaturalKey(@JsonProperty("accountId") UuidEntityId accountId, @JsonProperty("name") String name) {
        if(accountId == null) {
            throw new IllegalArgumentException("null account");
        }
        // isEmpty is true for both null and "", so an empty name is refused with the same message
        // as a null one.
        if(StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("null name");
        }
        this.accountId = accountId;
        this.name = name;
    }

    public UuidEntityId getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Renders as the account UUID text, the separator, then the name exactly as given, for
        // example "...:Orders". NaturalKey.compareTo orders keys by this text.
        return accountId.getIdString() + SEPARATOR + name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccountAndNameNaturalKey that = (AccountAndNameNaturalKey) o;
        if(!accountId.equals(that.accountId)) { return false; }
        return name.equalsIgnoreCase(that.name);
    }

    @Override
    public int hashCode() {
        int result = accountId.hashCode();
        // Lowercasing the name keeps the hash in step with equalsIgnoreCase, so "Orders" and
        // "ORDERS" under one account hash alike.
        result = 31 * result + name.toLowerCase().hashCode();
        return result;
    }
}
