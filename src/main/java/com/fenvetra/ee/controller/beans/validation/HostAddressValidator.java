package com.fenvetra.ee.controller.beans.validation;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Rejects host names that resolve to reserved address ranges, so that a configured URL cannot point
 * the controller at its own machine or its private network. The ranges to reject are given as a
 * bit mask of the *_RESERVED constants; every address the host resolves to is checked.
 */
public class HostAddressValidator {

    public static final int LOOP_BACK_ADDRESS_RESERVED = 1;
    public static final int SITE_LOCAL_ADDRESS_RESERVED = 1 << 1;
    public static final int LINK_LOCAL_ADDRESS_RESERVED = 1 << 2;
    public static final int ANY_LOCAL_ADDRESS_RESERVED = 1 << 3;
    public static final int MULTICAST_ADDRESS_RESERVED = 1 << 4;

    private final int reservedAddresses;

    public HostAddressValidator(int reservedAddresses) {
        this.reservedAddresses = reservedAddresses;
    }

    public HostAddressValidationResult validateHostAddress(String host) {
        if (host == null || host.trim().isEmpty()) {
            return HostAddressValidationResult.UNABLE_TO_RESOLVE_HOST;
        }
        InetAddress[] addresses;
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (UnknownHostException | SecurityException e) {
            return HostAddressValidationResult.UNABLE_TO_RESOLVE_HOST;
        }
        for (InetAddress address : addresses) {
            HostAddressValidationResult result = validate(address);
            if (result != HostAddressValidationResult.VALID_ADDRESS) {
                return result;
            }
        }
        return HostAddressValidationResult.VALID_ADDRESS;
    }

    private HostAddressValidationResult validate(InetAddress address) {
        if (isReserved(LOOP_BACK_ADDRESS_RESERVED) && address.isLoopbackAddress()) {
            return HostAddressValidationResult.LOOP_BACK_ADDRESS;
        }
        if (isReserved(SITE_LOCAL_ADDRESS_RESERVED) && (address.isSiteLocalAddress() || isUniqueLocal(address))) {
            return HostAddressValidationResult.SITE_LOCAL_ADDRESS;
        }
        if (isReserved(LINK_LOCAL_ADDRESS_RESERVED) && address.isLinkLocalAddress()) {
            return HostAddressValidationResult.LINK_LOCAL_ADDRESS;
        }
        if (isReserved(ANY_LOCAL_ADDRESS_RESERVED) && address.isAnyLocalAddress()) {
            return HostAddressValidationResult.ANY_LOCAL_ADDRESS;
        }
        if (isReserved(MULTICAST_ADDRESS_RESERVED) && address.isMulticastAddress()) {
            return HostAddressValidationResult.MULTICAST_ADDRESS;
        }
        return HostAddressValidationResult.VALID_ADDRESS;
    }

    /**
     * IPv6 unique local addresses (fc00::/7) play the part of the IPv4 private ranges.
     */
    private static boolean isUniqueLocal(InetAddress address) {
        byte[] bytes = address.getAddress();
        return bytes.length == 16 && (bytes[0] & 0xfe) == 0xfc;
    }

    private boolean isReserved(int range) {
        return (reservedAddresses & range) != 0;
    }
}
