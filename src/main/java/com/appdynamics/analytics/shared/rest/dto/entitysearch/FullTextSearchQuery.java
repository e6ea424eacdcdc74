/*
 * A full-text search request: the account to search, the entity types to limit it to, and the
 * text. The bean checks nothing, so a null or empty entityTypes list is passed on as given.
 */
package com.appdynamics.analytics.shared.rest.dto.entitysearch;

import java.io.Serializable;
import java.util.List;

public class FullTextSearchQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    private String accountId;
    private List<String> entityTypes;
    private String searchText;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public List<String> getEntityTypes() {
        return entityTypes;
    }

    public void setEntityTypes(List<String> entityTypes) {
        this.entityTypes = entityTypes;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
}
