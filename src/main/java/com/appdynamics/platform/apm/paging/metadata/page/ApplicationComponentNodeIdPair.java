/*
 * Immutable value pairing an application component node's numeric id with its IP address. Because
 * equals and hashCode both cover the two fields, a pair can serve as a map key or set member.
 */
package com.appdynamics.platform.apm.paging.metadata.page;

import java.util.Objects;

/**
 * Id of an application component node with its IP address.
 */
public class ApplicationComponentNodeIdPair {

    private final long id;
    private final String ipAddress;

    public ApplicationComponentNodeIdPair(long id, String ipAddress) {
        this.id = id;
        this.ipAddress = ipAddress;
    }

    public long getId() {
        return id;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ApplicationComponentNodeIdPair that = (ApplicationComponentNodeIdPair) o;
        // The getClass check means an instance of a subclass never equals a plain pair. The
        // address is compared with Objects.equals, so two pairs with the same id and both
        // addresses null are equal.
        return id == that.id && Objects.equals(ipAddress, that.ipAddress);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, ipAddress);
    }

    @Override
    public String toString() {
        return "ApplicationComponentNodeIdPair{id=" + id + ", ipAddress=" + ipAddress + '}';
    }
}
