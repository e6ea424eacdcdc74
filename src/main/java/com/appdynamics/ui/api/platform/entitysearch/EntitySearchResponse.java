/*
 * Carries one page of entity search results together with an integer offset for the next page.
 */
package com.appdynamics.ui.api.platform.entitysearch;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EntitySearchResponse {
    /**
     * Package-private and 0 until set.
     */
    int nextOffset;
    /**
     * Starts as an empty synchronized list, so concurrent adds to the default list are serialized;
     * setSearchResults swaps in the caller's list as given, which is synchronized only if the
     * caller's list already is.
     */
    List<EntitySearchResult> searchResults = Collections.synchronizedList(new ArrayList<>());

    public int getNextOffset() {
        return nextOffset;
    }

    public void setNextOffset(int nextOffset) {
        this.nextOffset = nextOffset;
    }

    public List<EntitySearchResult> getSearchResults() {
        return searchResults;
    }

    public void setSearchResults(List<EntitySearchResult> searchResults) {
        this.searchResults = searchResults;
    }
}
