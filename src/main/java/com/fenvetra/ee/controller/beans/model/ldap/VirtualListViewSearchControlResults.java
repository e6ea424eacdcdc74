/*
 * Holds one virtual-list-view page of entries together with its cursor, so a caller gets the
 * entries and the next page's position in one object.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.dto.ldap.VirtualListViewSearchControlCursor;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.List;

public class VirtualListViewSearchControlResults extends LdapSearchResults {

    /**
     * Offset, next offset and content count for this page.
     */
    private VirtualListViewSearchControlCursor cursor;

    public VirtualListViewSearchControlResults(List<SearchResultEntry> results, VirtualListViewSearchControlCursor cursor) {
        super(results);
        this.cursor = cursor;
    }

    public VirtualListViewSearchControlCursor getCursor() {
        return cursor;
    }

    public void setCursor(VirtualListViewSearchControlCursor cursor) {
        this.cursor = cursor;
    }

}
