/*
 * Body of the ldap/testquery endpoint: a user query bundled with an LDAPConfiguration sent
 * alongside it.
 */
package com.appdynamics.ui.api.platform.admin.ldap;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;

@UiCodeGen
@TSCodeGen(exclude = true)
public class TestLdapUiQuery {

    /**
     * Protected, so subclasses and same-package code can read these without the accessors; the
     * setters keep the given references as is, null included.
     */
    protected LdapUserUiQuery query;
    protected LDAPConfiguration testConfiguration;

    public LdapUserUiQuery getQuery() {
        return query;
    }

    public void setQuery(LdapUserUiQuery query) {
        this.query = query;
    }

    public LDAPConfiguration getTestConfiguration() {
        return testConfiguration;
    }

    public void setTestConfiguration(LDAPConfiguration testConfiguration) {
        this.testConfiguration = testConfiguration;
    }
}
