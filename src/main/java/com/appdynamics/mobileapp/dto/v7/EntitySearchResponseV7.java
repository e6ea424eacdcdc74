/*
 * Search result page with a next offset and results, both write-only here. nextOffset reads 0 when
 * unset.
 */
package com.appdynamics.mobileapp.dto.v7;

import java.io.Serializable;

public class EntitySearchResponseV7 implements Serializable {

    private static final long serialVersionUID = 1L;

    private int nextOffset;
    private EntitySearchResultV7[] searchResults;

    public void setNextOffset(int nextOffset) {
        this.nextOffset = nextOffset;
    }

    public void setSearchResults(EntitySearchResultV7[] searchResults) {
        this.searchResults = searchResults;
    }
}
