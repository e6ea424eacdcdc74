/*
 * Immutable natural key made of an account id, a user name and a security provider type. The
 * constructor rejects a null account, a null or empty name and a null type. equals compares the
 * account with UuidEntityId.equals, the type by identity and the name ignoring case, and hashCode
 * lowercases the name to stay consistent with that.
 */
package com.appdynamics.platform.services.auth.impl.persistenceapi.model;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.StringUtils;

/**
 * Natural key of a user: the account, the user name and the security provider type. The same name
 * may exist once per provider type (an internal user and an LDAP user called "bob" are different
 * users). Names compare ignoring case.
 */
public class NameAndSecurityProviderNaturalKey extends NaturalKey {

    private static final long serialVersionUID = 1L;

    private final UuidEntityId accountId;
    private final String name;
    private final Model.SecurityProviderType securityProviderType;

    @JsonCreator
    public NameAndSecurityProviderNaturalKey(@JsonProperty("accountId") UuidEntityId accountId,
                                             @JsonProperty("name") String name,
                                             @JsonProperty("securityProviderType") Model.SecurityProviderType securityProviderType) {
        // Each part is checked before any field is assigned, so a partly built key never exists.
        if (accountId == null) {
            throw new IllegalArgumentException("null account");
        }
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("null name");
        }
        if (securityProviderType == null) {
            throw new IllegalArgumentException("null security provider type");
        }
        this.accountId = accountId;
        this.name = name;
        this.securityProviderType = securityProviderType;
    }

    public UuidEntityId getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public Model.SecurityProviderType getSecurityProviderType() {
        return securityProviderType;
    }

    @Override
    public String toString() {
        // The printed order is account, provider type, name, which differs from the constructor's
        // argument order. The name keeps its original case.
        return accountId.getIdString() + SEPARATOR + securityProviderType.name() + SEPARATOR + name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NameAndSecurityProviderNaturalKey that = (NameAndSecurityProviderNaturalKey) o;
        // Only the name is case-folded: "Bob" and "bob" under the same account and provider type
        // are one key, while different accounts or types stay distinct.
        return accountId.equals(that.accountId) && securityProviderType == that.securityProviderType
                && name.equalsIgnoreCase(that.name);
    }

    @Override
    public int hashCode() {
        // Lowercasing the name matches equalsIgnoreCase, so "Bob" and "bob" with the same account
        // and type hash alike.
        int result = accountId.hashCode();
        result = 31 * result + securityProviderType.hashCode();
        return 31 * result + name.toLowerCase().hashCode();
    }
}
