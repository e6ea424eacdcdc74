package com.appdynamics.platform.services.auth.impl.ldap.command;

import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter helpers of the search commands.
 */
final class LdapFilters {

    private LdapFilters() {
    }

    /**
     * The configured filter, or a filter matching every entry when none is configured.
     */
    static Filter parse(String configuredFilter) throws LDAPException {
        if (configuredFilter == null || configuredFilter.trim().isEmpty()) {
            return Filter.createPresenceFilter("objectClass");
        }
        return Filter.create(configuredFilter.trim());
    }

    /**
     * The base filter alone when there are no extra conditions, otherwise the AND of the base
     * filter and the extra conditions.
     */
    static Filter and(Filter base, List<Filter> conditions) {
        if (conditions.isEmpty()) {
            return base;
        }
        List<Filter> components = new ArrayList<>(conditions.size() + 1);
        components.add(base);
        components.addAll(conditions);
        return Filter.createANDFilter(components);
    }

    static boolean isSet(String value) {
        return value != null && !value.isEmpty();
    }
}
