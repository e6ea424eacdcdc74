/*
 * Extends LdapSearchResults with a paging cursor, so SimplePagedResultsControl's single-page
 * search can return its entries together with the next cookie and the more-results flag.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.dto.ldap.SimplePagedResultsControlCursor;

public class SimplePagedResultsControlResults extends LdapSearchResults {
	protected SimplePagedResultsControlCursor cursor; 

	public SimplePagedResultsControlCursor getCursor() {
		return cursor;
	}

	public void setCursor(SimplePagedResultsControlCursor cursor) {
		this.cursor = cursor;
	}
}
