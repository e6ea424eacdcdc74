/*
 * Immutable natural key built from an account id string, a host and a port. The constructor
 * rejects a null or empty account id or host, and it does not check the port. Both equals and
 * hashCode fold the case of the account id and the host and compare the port exactly, so the two
 * stay consistent. toString joins the three parts with the SEPARATOR inherited from NaturalKey.
 */
package com.appdynamics.platform.services.auth.impl.persistenceapi.model;

import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.StringUtils;

/**
 * Natural key of an LDAP configuration: the id string of the account it belongs to and the LDAP
 * server (host and port) it points at. Host names compare ignoring case.
 */
public class LdapConfigNaturalKey extends NaturalKey {

    private static final long serialVersionUID = 1L;

    private final String accountId;
    private final String host;
    private final int port;

    @JsonCreator
    public LdapConfigNaturalKey(@JsonProperty("accountId") String accountId, @JsonProperty("host") String host,
                                @JsonProperty("port") int port) {
        // StringUtils.isEmpty covers both null and "", so either one throws here.
        if (StringUtils.isEmpty(accountId)) {
            throw new IllegalArgumentException("null account id");
        }
        if (StringUtils.isEmpty(host)) {
            throw new IllegalArgumentException("null host");
        }
        this.accountId = accountId;
        this.host = host;
        this.port = port;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        // The original case is kept, so two keys that are equal can still print differently.
        return accountId + SEPARATOR + host + SEPARATOR + port;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LdapConfigNaturalKey that = (LdapConfigNaturalKey) o;
        // The account id is case-folded as well as the host, so "Acc"/"Dir1"/389 equals
        // "acc"/"dir1"/389.
        return port == that.port && accountId.equalsIgnoreCase(that.accountId) && host.equalsIgnoreCase(that.host);
    }

    @Override
    public int hashCode() {
        // Lowercasing both strings keeps the hash consistent with equalsIgnoreCase, so the two
        // keys in the example above hash alike.
        return 31 * (31 * accountId.toLowerCase().hashCode() + host.toLowerCase().hashCode()) + port;
    }
}
