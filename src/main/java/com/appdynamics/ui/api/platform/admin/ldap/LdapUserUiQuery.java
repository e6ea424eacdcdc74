/*
 * Carries an LDAP user search: the user name to look for and the largest number of results wanted.
 */
package com.appdynamics.ui.api.platform.admin.ldap;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Search for LDAP users by name.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class LdapUserUiQuery {

    private String userName;
    /**
     * Stays 0 when not set; no bound, and no special meaning for 0, is fixed here.
     */
    private int maxResults;

    public LdapUserUiQuery() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }
}
