/*
 * Abstract base for LDAP search commands. It holds the configuration, a query string and an
 * ordered list of attribute names that subclasses fill before they build a request. Subclasses
 * supply the logger and the filter. logRequestDetails builds the filter only when FINE logging is
 * on, so parsing errors surface there only at that level.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public abstract class ALDAPSearchCommand {

	protected LDAPConfiguration configuration;
	protected String queryString;
	protected List<String> attributes = new LinkedList<String>();

	protected abstract Logger getLogger();

	protected abstract Filter buildFilter() throws LDAPException;

	protected void logRequestDetails(String baseDN) throws LDAPException{

		if(this.getLogger().isLoggable(Level.FINE)){
			getLogger().log(Level.FINE, " Search base DN "+baseDN);
			getLogger().log(Level.FINE, " Search attributes "+getAttributes());
			getLogger().log(Level.FINE, " Search filter "+buildFilter());
		}
	}

	/**
	 * Null or empty names are skipped, so optional attributes left unset in the configuration
	 * never reach the requested attribute list.
	 */
	protected void addAttribute(String attribute) {
		if(StringUtils.isEmpty(attribute)){
			return;
		}
		attributes.add(attribute);
	}

	protected String[] getAttributes() {
		return attributes.toArray(new String[this.attributes.size()]);
	}

	public LDAPConfiguration getConfiguration() {
		return configuration;
	}

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String query) {
		this.queryString = query;
	}
}
