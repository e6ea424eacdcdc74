/*
 * Host check outcomes: valid, unresolvable, or the first reserved range that one of the host's
 * addresses falls in.
 */
package com.fenvetra.ee.controller.beans.validation;

/**
 * Outcome of {@link HostAddressValidator#validateHostAddress(String)}.
 */
public enum HostAddressValidationResult {
    VALID_ADDRESS,
    /**
     * Also returned for a null or blank host.
     */
    UNABLE_TO_RESOLVE_HOST,
    LOOP_BACK_ADDRESS,
    SITE_LOCAL_ADDRESS,
    LINK_LOCAL_ADDRESS,
    ANY_LOCAL_ADDRESS,
    MULTICAST_ADDRESS
}
