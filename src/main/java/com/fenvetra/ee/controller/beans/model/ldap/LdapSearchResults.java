package com.fenvetra.ee.controller.beans.model.ldap;

import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.List;

/**
 * The entries an LDAP search returned. Subclasses add what a paged search needs to go on.
 */
public class LdapSearchResults {

    protected List<SearchResultEntry> results;

    public LdapSearchResults() {
    }

    public LdapSearchResults(List<SearchResultEntry> results) {
        this.results = results;
    }

    public List<SearchResultEntry> getResults() {
        return results;
    }

    public void setResults(List<SearchResultEntry> results) {
        this.results = results;
    }
}
