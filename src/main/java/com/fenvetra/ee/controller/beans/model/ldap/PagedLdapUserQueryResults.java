/*
 * A mutable holder that pairs a query cursor and a user list with the raw search results. Its
 * plain accessors do no validation or copying, and each field stays null until its setter is
 * called.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.dto.LDAPUser;
import com.fenvetra.ee.controller.api.dto.ldap.LdapQueryCursor;

import java.util.List;

public class PagedLdapUserQueryResults {
	private LdapQueryCursor cursor;
	private List<LDAPUser> users;
	private LdapSearchResults results; 
	public LdapQueryCursor getCursor() {
		return cursor;
	}
	public void setCursor(LdapQueryCursor cursor) {
		this.cursor = cursor;
	}
	public List<LDAPUser> getUsers() {
		return users;
	}
	public void setUsers(List<LDAPUser> users) {
		this.users = users;
	}
	public LdapSearchResults getResults() {
		return results;
	}
	public void setResults(LdapSearchResults results) {
		this.results = results;
	}
}
