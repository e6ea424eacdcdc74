package com.appdynamics.platform.services.auth.impl.ldap.paging;

/**
 * The LDAP controls that can be used to page through large search results. The configuration
 * stores the constant name as a string (see {@link #fromName(String)}).
 */
public enum PagingControlType {
    /** RFC 2696 simple paged results control. */
    SIMPLE_PAGED_RESULTS_CONTROL,
    /** Virtual list view control (draft-ietf-ldapext-ldapv3-vlv), used together with server side sorting. */
    VIRTUAL_LIST_VIEW_CONTROL;

    /**
     * Looks up a control type by its name, ignoring case and surrounding blanks.
     *
     * @return the matching type, or {@code null} when the name is null, empty or unknown
     */
    public static PagingControlType fromName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        String n = name.trim();
        for (PagingControlType t : values()) {
            if (t.name().equalsIgnoreCase(n)) {
                return t;
            }
        }
        return null;
    }
}
